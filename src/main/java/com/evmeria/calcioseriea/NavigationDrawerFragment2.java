package com.evmeria.calcioseriea;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Secondo drawer, sul lato destro: elenca le pagine (turni o squadre) della sezione mostrata e
 * comunica all'activity la posizione scelta. Nelle sezioni senza pagine resta chiuso.
 */
public class NavigationDrawerFragment2 extends Fragment {

	public interface NavigationDrawer2Callbacks {
		void onNavigationDrawer2ItemSelected(int position);
	}

	private NavigationDrawer2Callbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawer2Callbacks) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = NavigationDrawerFragment.creaLista(inflater, container, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		setDimMenuRigt(0);
	}

	/**
	 * Larghezza del drawer in pixel; con 0 il drawer non si vede e non si apre.
	 */
	public void setDimMenuRigt(int px) {
		ViewGroup.LayoutParams lp = mFragmentContainerView.getLayoutParams();
		lp.width = px;
		mFragmentContainerView.setLayoutParams(lp);
		mDrawerLayout.setDrawerLockMode(px > 0 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				mFragmentContainerView);
	}

	/**
	 * Elenca i titoli delle pagine del fragment della sezione (RisultatiActivity o SquadreActivity).
	 */
	public void setSubFragmentDx(Fragment fragment) {
		String[] voci = new String[0];
		if (fragment instanceof RisultatiActivity) {
			voci = ((RisultatiActivity) fragment).getSubMenu();
		} else if (fragment instanceof SquadreActivity) {
			voci = ((SquadreActivity) fragment).getSubMenu();
		}
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, android.R.id.text1, voci));
	}

	private void selectItem(int position) {
		mDrawerListView.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawer2ItemSelected(position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
