/*
 * Hosts two navigation drawers that share one DrawerLayout and shows the chosen section in
 * R.id.container. Choosing an item in the left drawer puts in a PlaceholderFragment carrying a
 * 1-based section number. On attach, that fragment records the number and title in the activity.
 * When its view is built, it hands the container to the section's own fragment and gives the right
 * drawer that fragment and a size. The right drawer then only moves pages inside the section
 * shown. A broadcast receiver, live only while the activity is in the foreground, can reload the
 * section through refreshLista.
 */
package com.evmeria.calcioseriea;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evmeria.calcioseriea.reciver.CalcioReciver;
import com.evmeria.calcioseriea.task.Palmares;

import java.util.List;

/**
 * Serves as the callback target of both drawer fragments: the left one picks the section, the
 * right one picks a page inside it.
 */
public class MainActivity extends AppCompatActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, NavigationDrawerFragment2.NavigationDrawer2Callbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Public so that PlaceholderFragment can reach the right drawer through a cast of
	 * getActivity().
	 */
	public NavigationDrawerFragment2 mNavigationDrawerFragment2;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	/**
	 * Static and set only by onSectionAttached. onNavigationDrawer2ItemSelected and refreshLista
	 * use it as the section number.
	 */
	public static int mNumberCurrentSection;

    /**
     * Size passed to setDimMenuRigt for sections 1, 4 and 5; sections 2 and 3 pass the drawer
     * width instead.
     */
    private final static int sizeZero = 0;

	/**
	 * Built once in onCreate with this activity, then registered and unregistered in step with
	 * onResume and onPause.
	 */
	private CalcioReciver mReciver;

	/**
	 * Short-lived host whose only job is to read its section number and set up the screen for that
	 * section.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";
		private ClassificaActivity classificaActivity = null;
        private SquadreActivity squadreActivity = null;
        private RisultatiActivity risultatiFragment = null;

		/**
		 * Keeps the number in the arguments Bundle rather than a field, so onAttach and
		 * onCreateView can both read it and it is restored with the fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
			
			// This layout is returned as is for sections 1 to 4, whose content goes into
			// R.id.container through separate transactions; section 5 swaps it below for the
			// palmares layout.
			View rootView = inflater.inflate(
					R.layout.fragment_main, container, false);
			
			// method of attribution fragment, depending on the value of the selected section
			int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			
			if (sectionNumber == 1) { //classifica
				getActivity().setTitle(R.string.classifica_title);
				if (classificaActivity != null) {
					getActivity().getSupportFragmentManager().beginTransaction().remove(classificaActivity);
				}
				classificaActivity = new ClassificaActivity();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, classificaActivity).commit();
				
				((MainActivity) getActivity()).mNavigationDrawerFragment2.setDimMenuRigt(sizeZero);
				
			} else if (sectionNumber == 2) { //risultati
				getActivity().setTitle(R.string.risultati_title);
                if (risultatiFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(risultatiFragment);
                }
                risultatiFragment = new RisultatiActivity();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, risultatiFragment).commit();

                ((MainActivity) getActivity()).mNavigationDrawerFragment2.setSubFragmentDx(risultatiFragment);

				// getDimension gives pixels as a float; the cast drops the fraction before the
				// value reaches the right drawer.
				int padding = (int) getActivity().getResources().getDimension(R.dimen.navigation_drawer_width);
				((MainActivity) getActivity()).mNavigationDrawerFragment2.setDimMenuRigt(padding);
				
			} else if (sectionNumber == 3) { //squadre
				getActivity().setTitle(R.string.squadre_title);
                if (squadreActivity != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(risultatiFragment);
                }
                squadreActivity = new SquadreActivity();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, squadreActivity).commit();

                ((MainActivity) getActivity()).mNavigationDrawerFragment2.setSubFragmentDx(squadreActivity);

                int padding = (int) getActivity().getResources().getDimension(R.dimen.navigation_drawer_width);
				((MainActivity) getActivity()).mNavigationDrawerFragment2.setDimMenuRigt(padding);
				
			} else if (sectionNumber == 4) { //marcatori
				StatisticheActivity fragment = new StatisticheActivity();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
				
				((MainActivity) getActivity()).mNavigationDrawerFragment2.setDimMenuRigt(sizeZero);
				
			} else if (sectionNumber == 5) { //palmares
				getActivity().setTitle(R.string.palmares_title);
				rootView = inflater.inflate(R.layout.palmares_fragment, container, false);
				// The task gets both this fragment and the palmares view that is returned below,
				// so it fills that same view rather than a container fragment.
				new Palmares(this, rootView).execute();
				
				((MainActivity) getActivity()).mNavigationDrawerFragment2.setDimMenuRigt(sizeZero);
			}
			
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			// onAttach runs before onCreateView, so mNumberCurrentSection and mTitle already name
			// this section when the view is built and when either drawer callback reads them.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Both drawer fragments come from the activity_main layout by id, so setContentView has to
		// run first or the lookups find nothing.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment2 = (NavigationDrawerFragment2)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer2);
		mTitle = getTitle();
		// Both drawers are set up against the same DrawerLayout, one at each edge, each told its
		// own fragment id.
		mNavigationDrawerFragment2.setUp(R.id.navigation_drawer2,
										((DrawerLayout) findViewById(R.id.drawer_layout)));
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					((DrawerLayout) findViewById(R.id.drawer_layout)));

		mReciver = new CalcioReciver(this);
	}

	// Il receiver ricarica la sezione solo mentre l'activity è in primo piano
	@Override
	protected void onResume() {
		super.onResume();
		// Only broadcasts whose action is CalcioReciver.REFRESH_STATE_ID reach the receiver.
		registerReceiver(mReciver, new IntentFilter(CalcioReciver.REFRESH_STATE_ID));
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause, matching the single registration made in onResume.
		unregisterReceiver(mReciver);
		super.onPause();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Drawer positions start at 0 and sections at 1, so for example position 2 becomes section
		// 3, squadre.
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
				.commit();
	}

    /**
     * Sincronizza l'ActionBarDrawerToggle con il drawer
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mNavigationDrawerFragment.mDrawerToggle.syncState();
    }


    @Override
	public void onNavigationDrawer2ItemSelected(int position) {
		// switch the page shown by the current section
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The rounds pager is the fragment shown in R.id.container. For section 3 the whole list
		// is scanned instead, and the first SquadreActivity found gets the position.
		Fragment fragmentChild = fragmentManager.findFragmentById(R.id.container);

		// In any section other than 2 or 3, for example 1, 4 or 5, the position is ignored.
		if (fragmentChild instanceof RisultatiActivity) {
			((RisultatiActivity) fragmentChild).switchCurrentItem(position);
		} else if (mNumberCurrentSection == 3) {
			List<Fragment> lista = fragmentManager.getFragments();
			for (Fragment fragment : lista) {
				if (fragment instanceof SquadreActivity) {
					((SquadreActivity) fragment).switchCurrentItem(position);
					return;
				}
			}
		}
	}

	public void onSectionAttached(int number) {
		// A static field, so its value outlives this activity instance and is what refreshLista
		// reloads.
		mNumberCurrentSection = number;
		// A number outside 1 to 5 is still stored above but leaves mTitle as it was.
		switch (number) {
		case 1:
			mTitle = getString(R.string.classifica_title);
			break;
		case 2:
			mTitle = getString(R.string.risultati_title);
			break;
		case 3:
			mTitle = getString(R.string.squadre_title);
			break;
		case 4:
			mTitle = getString(R.string.marcatori_title);
			break;
		case 5:
			mTitle = getString(R.string.palmares_title);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// Applies the title chosen in onSectionAttached; called only from onCreateOptionsMenu
		// while the left drawer is closed.
		actionBar.setTitle(mTitle);
	}
	
	/**
	 * Ricarica la sezione mostrata, come sceglierla di nuovo nel drawer; id non è usato.
	 */
	public void refreshLista(int id) {
		// Turns the section back into a drawer position: section 2 gives position 1, which builds
		// a new PlaceholderFragment for section 2. If no section has attached yet, the value is 0,
		// which gives section 0; no branch matches it, so only the plain fragment_main view is
		// shown.
		onNavigationDrawerItemSelected(mNumberCurrentSection - 1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			
			return true;
		}

		// While the left drawer is open, this activity's menu is not inflated and the title is not
		// restored.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The activity handles no item of its own and returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

}
