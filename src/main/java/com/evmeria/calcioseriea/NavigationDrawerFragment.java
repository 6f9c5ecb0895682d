package com.evmeria.calcioseriea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evmeria.calcioseriea.data.PrimaryChoices;

/**
 * Drawer delle sezioni: elenca le voci di PrimaryChoices e comunica all'activity la posizione
 * scelta. Gestisce anche le voci del menu "main".
 */
public class NavigationDrawerFragment extends Fragment {

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		} else {
			// Al primo avvio si apre la prima sezione, la classifica
			selectItem(mCurrentSelectedPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = creaLista(inflater, container, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mDrawerListView.setAdapter(new ArrayAdapter<PrimaryChoices.DummyItem>(getActivity(),
				android.R.layout.simple_list_item_activated_1, android.R.id.text1, PrimaryChoices.ITEMS));
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		return mDrawerListView;
	}

	/**
	 * La lista di un drawer (anche di NavigationDrawerFragment2): ogni voce toccata va a listener.
	 */
	static ListView creaLista(LayoutInflater inflater, ViewGroup container, AdapterView.OnItemClickListener listener) {
		ListView lista = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		lista.setOnItemClickListener(listener);
		return lista;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Aperto o chiuso il drawer, il menu dell'action bar viene ricostruito
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// L'icona segue solo questo drawer, non quello delle pagine
				if (drawerView == mFragmentContainerView) {
					super.onDrawerSlide(drawerView, slideOffset);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
			// Il titolo della nuova sezione va nell'action bar
			getActivity().getSupportFragmentManager().executePendingTransactions();
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.action_info:
				startActivity(new Intent(getActivity(), InfoActivity.class));
				return true;
			case R.id.action_settings:
				startActivity(new Intent(getActivity(), PreferenzeActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
