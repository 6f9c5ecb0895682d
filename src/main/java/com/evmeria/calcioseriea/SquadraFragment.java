/*
 * Shows one team's page inside a pager: its standings row, scorers, own goals, red cards and
 * yellow cards. onCreate takes the page index from the arguments. onCreateView builds the layout,
 * adds a header row to the table and starts a Squadra task for that index. refresh parses the
 * team's JSON string from Applicazione.squadre into mDati, then aggiornaFragmentView fills the
 * table row from Applicazione.statistiche and rebuilds the four lists through popolaLista.
 * stopProgressBar swaps the spinner for the content area.
 */
package com.evmeria.calcioseriea;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evmeria.calcioseriea.task.Squadra;
import com.evmeria.calcioseriea.util.LogGT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquadraFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * These four containers are emptied and refilled by popolaLista on each refresh whose JSON has
	 * the matching array.
	 */
	private LinearLayout mListCarGialliView;
	private LinearLayout mListCarRossiView;
	private LinearLayout mListAutogolView;
	private LinearLayout mListMarcatoriView;
	/**
	 * Child 0 is the header row added in onCreateView; child 1, when present, is the team's
	 * standings row added by aggiornaFragmentView.
	 */
	private TableLayout mTable;
	private String mTitolo;
	/**
	 * Parsed team data; aggiornaFragmentView reads the keys "id", "marcatori", "autogol",
	 * "redCard" and "yellowCards" from it.
	 */
	private JSONObject mDati;

	private static final String TAG = "SquadraFragment";
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER";
	public static final String ARG_JSON_STRING = "ARG_JSON_STRING";

	/**
	 * Pager position of this page, also used as the lookup index into Applicazione.squadre.
	 */
	private Integer mIdPage;
	private boolean isLoaded = false;

	/**
	 * Returns a new instance of this fragment for the given section number. The
	 * sectionNumber is the position inside the viewPager
	 */
	public static SquadraFragment newInstance(int sectionNumber) {
		SquadraFragment fragment = new SquadraFragment();
		Bundle args = new Bundle();
		// The index goes into the arguments rather than a field, because the framework restores
		// arguments when it recreates the fragment, and onCreate reads them back from there.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Interface used to communicate with the activity which holds this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(String id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mDati starts as an empty object, so lookups on it fail with a logged JSONException
		// instead of a null dereference.
		if (getArguments() != null) {
			mIdPage = getArguments().getInt(ARG_SECTION_NUMBER);

			if (mDati == null) {
				mDati = new JSONObject();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {

		LogGT.d(TAG, "onCreateView - " + mTitolo + " - " + mIdPage);

		View view = inflater.inflate(R.layout.squadre_fragment, container,	false);

		mListMarcatoriView = (LinearLayout) view
				.findViewById(R.id.marcatori);
		mListAutogolView = (LinearLayout) view
				.findViewById(R.id.autogol);
		mListCarRossiView = (LinearLayout) view
				.findViewById(R.id.cartellini_rossi);
		mListCarGialliView = (LinearLayout) view
				.findViewById(R.id.cartellini_gialli);

		mTable = (TableLayout) view.findViewById(R.id.tabella_classifica);
		// The header reuses the data row layout. The team column is GONE and the flag is
		// INVISIBLE, so the flag still takes up its width and the columns line up with the data
		// row.
		TableRow row = (TableRow) LayoutInflater.from(getActivity()).inflate(
				R.layout.classifica_row_lay, null);
		row.findViewById(R.id.squadra).setVisibility(View.GONE);
		row.findViewById(R.id.bandiera).setVisibility(View.INVISIBLE);

		mTable.addView(row);

		// The spinner stays visible until stopProgressBar hides it and shows the squadra_dati
		// area.
		if (!isLoaded) {
			view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}
		// A new task starts on every view creation, so each time the pager rebuilds this page's
		// view it requests the data again.
		new Squadra(Applicazione.mApplication, this, mIdPage).execute();

		return view;
	}


	@Override
	public void onDetach() {
		LogGT.d(TAG, "onPause - " + mTitolo + " - " + mIdPage);
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogGT.d(TAG, "onDetach" + mTitolo + " - " + mIdPage);

	}

	@Override
	public void onPause() {
		LogGT.d(TAG, "onPause - " + mTitolo + " - " + mIdPage);
		super.onPause();
	}

	@Override
	public void onResume() {
		LogGT.d(TAG, "onResume - " + mTitolo + " - " + mIdPage);
		super.onResume();
		// With data already loaded, the view is rebuilt from the cache and the spinner is hidden
		// straight away, without waiting for a task.
		if(isLoaded){
			refresh(1);
			stopProgressBar();
		}

	}

	@Override
	public void onDestroy() {
		LogGT.d(TAG, "onDestroy - " + mTitolo + " - " + mIdPage);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogGT.d(TAG, "onActivityCreated - " + mTitolo + " - " + mIdPage);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void refresh(int where) {
		// Returns without touching the view while the cache holds nothing for this page.
		if (Applicazione.squadre.get(mIdPage) == null) {
			return;
		}


		try {
			// If the string is not valid JSON, mDati falls back to an empty object. Every lookup
			// in aggiornaFragmentView then fails, and only the header stays in the table.
			mDati = new JSONObject(Applicazione.squadre.get(mIdPage.intValue()));
		} catch (JSONException e) {
			LogGT.e(TAG, e.getStackTrace());
			mDati = new JSONObject();
		}
		if (mDati == null)
			mDati = new JSONObject();


		aggiornaFragmentView(where);


	}

	/**
	 * Each section is fetched on its own. A missing key leaves that section null, and it is
	 * skipped, so its previous content stays on screen.
	 */
	private void aggiornaFragmentView(int where) {
		JSONObject stats = null;
		JSONArray marcatori = null;
		JSONArray autoreti = null;
		JSONArray rc = null;
		JSONArray yc = null;

		 try {
			 // Stats are keyed by the team's "id" string. A missing id throws, so stats stays null
			 // and the table row is not updated.
			 stats = Applicazione.statistiche.arr.get(mDati.getString("id"));
		 } catch (JSONException e1) {
			 LogGT.e(TAG, e1.getStackTrace());
		 }

		 try {
			marcatori = mDati.getJSONArray("marcatori");
		} catch (JSONException e1) {
			LogGT.e(TAG, e1.getStackTrace());
		}
		 
		 try {
			autoreti = mDati.getJSONArray("autogol");
		} catch (JSONException e1) {
			LogGT.e(TAG, e1.getStackTrace());
		}
		 
		 // Missing card arrays are ignored without logging, unlike the other sections.
		 try {
			 rc= mDati.getJSONArray("redCard");
		} catch (JSONException e1) {
		}
		 
		 try {
			 yc = mDati.getJSONArray("yellowCards");
		} catch (JSONException e1) {
		}
		 
		// An empty stats object (length 0) adds no row.
		if (stats != null && stats.length() > 0) {
			try {
				// getActivity is null once the fragment is detached. Returning here also skips the
				// four lists below.
				if(getActivity()==null)
					return;
				TableRow row = (TableRow) LayoutInflater.from(getActivity())
						.inflate(R.layout.classifica_row_lay, null);
				((TextView) row.findViewById(R.id.pos)).setText(stats
						.getString("position"));
				row.findViewById(R.id.squadra).setVisibility(View.GONE);
				((TextView) row.findViewById(R.id.gio)).setText(stats
						.getString("giocate"));
				((TextView) row.findViewById(R.id.vin)).setText(stats
						.getString("vinte"));
				((TextView) row.findViewById(R.id.par)).setText(stats
						.getString("pareggiate"));
				((TextView) row.findViewById(R.id.sco)).setText(stats
						.getString("perse"));
				((TextView) row.findViewById(R.id.golf)).setText(stats
						.getString("golfatti"));
				((TextView) row.findViewById(R.id.gols)).setText(stats
						.getString("golsubiti"));
				((TextView) row.findViewById(R.id.difr)).setText(stats
						.getString("differenzareti"));
				((TextView) row.findViewById(R.id.punti)).setText(stats
						.getString("points"));

				row.findViewById(R.id.bandiera).setVisibility(View.GONE);
				// Removing index 1 before adding keeps the table at header plus one row. After the
				// first refresh the count is 2; a second refresh removes index 1 and adds again,
				// so it is still 2.
				if (mTable.getChildCount() > 1) {
					mTable.removeViewAt(1);
				}
				mTable.addView(row);
			} catch (JSONException e) {
				LogGT.e(TAG, e.getStackTrace());
			} catch (Exception e) {
				LogGT.e(TAG, e.getStackTrace());
			}
		}

		// Lists are rebuilt only for arrays that were found.
		if (marcatori != null)
			popolaLista(marcatori, mListMarcatoriView);
		if (autoreti != null)
			popolaLista(autoreti, mListAutogolView);
		if (rc != null)
			popolaLista(rc, mListCarRossiView);
		if (yc != null)
			popolaLista(yc, mListCarGialliView);
		
	}

	/**
	 * Replaces the rows of mListLL with one squadre_item row per array entry. The count shows the first key
	 * present among golfatti, autogol and cartellini. If none is present, the layout default
	 * stays.
	 */
	private void popolaLista(JSONArray array, LinearLayout mListLL) {
		LayoutInflater inflater = LayoutInflater
				.from(getActivity());
		LinearLayout ll;

		// The container is cleared first, so repeated refreshes don't stack duplicate rows.
		mListLL.removeAllViews();
		for (int i = 0; i < array.length(); i++) {
			ll = (LinearLayout) inflater.inflate(
					R.layout.squadre_item, mListLL,
					false);
			TextView gol = (TextView) ll.findViewById(R.id.gol);
			TextView giocatore_nome = (TextView) ll
					.findViewById(R.id.giocatore_nome);
			TextView giocatore_cognome = (TextView) ll
					.findViewById(R.id.giocatore_cognome);
			JSONObject obj;
			try {
				// An entry that cannot be read becomes an empty object, so its row keeps the
				// layout's default texts.
				obj = (JSONObject) array.get(i);
			} catch (JSONException e2) {
				obj = new JSONObject();
			}
			
			if(obj.has("golfatti")){
				try {
					gol.setText(obj.getString("golfatti"));
				} catch (JSONException e) {
					gol.setText(" - ");
				}
			} else if(obj.has("autogol")){
				try {
					gol.setText(obj.getString("autogol"));
				} catch (JSONException e) {
					gol.setText(" - ");
				}
			} else if(obj.has("cartellini")){
				try {
					gol.setText(obj.getString("cartellini"));
				} catch (JSONException e) {
					gol.setText(" - ");
				}
			}

			

			// If "name" is missing, neither name field is set. If only "last" is missing, the
			// first name is set and the last name keeps its default.
			try {
				giocatore_nome.setText(obj.getString("name"));
				giocatore_cognome.setText(obj.getString("last"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			mListLL.addView(ll);
		}
	}

	public void stopProgressBar() {
		// getView is null before onCreateView and after the view is destroyed, so a late call does
		// nothing.
		if (getView() != null) {
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
			getView().findViewById(R.id.squadra_dati).setVisibility(View.VISIBLE);
		}
	}

}
