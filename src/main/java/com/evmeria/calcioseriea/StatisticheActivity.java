/*
 * Shows the scorers section. Each time its view is created it sets the title, inflates the layout
 * and starts a Statistiche task with this fragment; the task later passes the two JSON strings to
 * setJsonString. setJsonString hides the progress view and fills two lists, scorers and own goals.
 * Each list is parsed in its own try, so a bad array only leaves its own list empty.
 */
package com.evmeria.calcioseriea;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evmeria.calcioseriea.task.Statistiche;
import com.evmeria.calcioseriea.util.LogGT;

import org.json.JSONArray;

/**
 * Sezione marcatori: la classifica dei marcatori e l'elenco degli autogol del campionato.
 */
public class StatisticheActivity extends Fragment {
	private static final String TAG = "StatisticheActivity";
	private View mRootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.marcatori_title);
		mRootView = inflater.inflate(R.layout.statistiche, container, false);

		new Statistiche(this).execute();

		return mRootView;
	}

	/**
	 * [0] marcatori, [1] autogol, come li scarica task.Statistiche.
	 */
	public void setJsonString(String[] jsonString) {
		// The answer can arrive after the fragment has left its activity, and then nothing is
		// touched. Only the scorers string goes through Util.contentEvaluate; when it is rejected,
		// ErroriTest shows an ErrorFragment taking the container.
		if (getActivity() == null || !Util.contentEvaluate(getActivity(), jsonString[0])) {
			return;
		}
		mRootView.findViewById(R.id.progress).setVisibility(View.GONE);
		try {
			ListView marcatori = (ListView) mRootView.findViewById(R.id.marcatori);
			marcatori.setAdapter(new MyMarcatoriAdapter(getActivity(), new JSONArray(jsonString[0])));
		} catch (Exception e) {
			LogGT.e(TAG, "Errore Spacchettamento json Marcatori");
		}
		// Runs even if the scorers array failed to parse.
		try {
			ListView autogol = (ListView) mRootView.findViewById(R.id.autogol);
			autogol.setAdapter(new MyBaseAdapter(getActivity(), new JSONArray(jsonString[1])));
		} catch (Exception e) {
			LogGT.e(TAG, "Errore Spacchettamento json Autogol");
		}
	}
}
