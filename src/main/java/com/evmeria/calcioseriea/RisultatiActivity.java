package com.evmeria.calcioseriea;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmeria.calcioseriea.util.LogGT;

import java.util.Locale;

/*
 * @brief È il Fragment di "Risultati"
 * 
 *     è un viewpager dove ad ogni pagina aziona un fragment per caricare il contenuto di una griglia
 *     contenente i risultati.
 */
public class RisultatiActivity extends Fragment {

	private static final String TAG = "RisultatiActivity";

	public SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	boolean refreshing;

	private AdView mAdView = null;

	/**
	 * -1 means no round chosen yet. onPause stores the shown page; setJsonString and onResume
	 * restore it.
	 */
	private int mCurrentPage = -1;

	View mRootView = null;

	private String[] mTitoloPagine= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogGT.d(TAG, "onCreate - " + mCurrentPage);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogGT.d(TAG, "onCreateView - " + mCurrentPage);
		
		mRootView = inflater.inflate(R.layout.activity_pager, container, false);

		// The rounds cache is reset each time the view is built, before the pager adapter is
		// created.
		Applicazione.giornate.resetCache();
		setJsonString();

		// Look up the AdView as a resource and load a request. A view built again first destroys
		// the ad view of the old one.
		if (mAdView != null) mAdView.destroy();
		mAdView = (AdView) mRootView.findViewById(R.id.adView);
		// The AdView must exist in activity_pager; onPause, onResume and onDestroy forward to it.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		return mRootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.risultati_menu, menu);
	}

	private void onRefreshComplete() {
		LogGT.i(TAG, "onRefreshComplete");
		
		setRefreshing(false);
	}

	public void setRefreshing(boolean _refreshing) {
		refreshing = _refreshing;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
										
		boolean result = true;
		
		switch (item.getItemId()) {

			case R.id.menu_refresh:
				LogGT.i(TAG, "Refresh menu item selected");
	
				// Set the refreshing flag
				if (!isRefreshing())
				{
					// The flag is cleared again at once by initiateRefresh, which only starts the
					// rounds' downloads.
					setRefreshing(true);
				}
	
				initiateRefresh();
	
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	public boolean isRefreshing()
	{
		return refreshing;
	}
	
	private void initiateRefresh() {
		LogGT.i(TAG, "initiateRefresh");
		
		// Come in onCreateView: giornate riscaricate e pager ricostruito, sul turno mostrato
		mCurrentPage = mViewPager.getCurrentItem();
		Applicazione.giornate.resetCache();
		setJsonString();
		
		onRefreshComplete();
	}

	@Override
	public void onAttach(Activity activity) {
		LogGT.d(TAG, "onAttach - " + mCurrentPage);
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		LogGT.d(TAG, "onPause - " + mCurrentPage);
		mAdView.pause();
		try {
			// Exceptions here are only logged, and mCurrentPage keeps its earlier value.
			mCurrentPage = mViewPager.getCurrentItem();
		}catch (Exception e){
			LogGT.e(TAG, e.getStackTrace());
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		LogGT.d(TAG, "onResume - " + mCurrentPage);

		super.onResume();

		mAdView.resume();

		// With -1, the pager keeps the page set in setJsonString.
		if (mCurrentPage != -1) {
			mViewPager.setCurrentItem(mCurrentPage, false);
		}
	}

	@Override
	public void onDestroy() {
		LogGT.d(TAG, "onDestroy - " + mCurrentPage);

		mAdView.destroy();

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogGT.d(TAG, "onActivityCreated - " + mCurrentPage);

		super.onActivityCreated(savedInstanceState);
	}

	public void setJsonString() {
		// Create the adapter that will return a fragment for each round.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) mRootView.findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Se è la prima volta, parti dalla giornata corrente
		if (mCurrentPage == -1) {
			// pagCorrente is 1-based while pager positions are 0-based: pagCorrente 12 opens
			// position 11, titled "12° " plus the upper-cased turno string.
			mCurrentPage = Applicazione.giornate.pagCorrente - 1;
		}

		mViewPager.setCurrentItem(mCurrentPage, false);
	}

	public void stopProgressBar() {
		if (getView().findViewById(R.id.progress) != null) {
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}

	/*
	 * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter
	{
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			return RisultatiIncontroFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Page count is Applicazione.giornate.numeroPagine, one page per round.
			return Applicazione.giornate.numeroPagine;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return RisultatiActivity.this.getPageTitle(position);
		}
	}

	public void switchCurrentItem(int pos) {
		try {
			mViewPager.setCurrentItem(pos, false);
		}catch (Exception e){
			LogGT.e(TAG, " switchCurrentItem:" + pos);
			e.printStackTrace();
		}
	}

	public String getPageTitle(int position) {
		Locale l = Locale.getDefault();
		// Upper-casing uses the device's default locale.
		return (position + 1) + "\u00b0 " + Applicazione.mApplication.getString(R.string.turno).toUpperCase(l);
	}

	/**
	 * Titles of all pages, built on first use.
	 */
	public String[] getSubMenu() {

		// Built once; a later change to numeroPagine does not resize the cached titles.
		if (mTitoloPagine == null) {
			mTitoloPagine = new String[Applicazione.giornate.numeroPagine];
			for (int i = 0; i < Applicazione.giornate.numeroPagine ; i++) {
				mTitoloPagine[i] = getPageTitle(i);
			}
		}
		return mTitoloPagine;
	}

	
	public void showPageByPosition(int posizione) {
		// Calls made before onCreateView are ignored.
		if (mViewPager != null) 
		{
			mViewPager.setCurrentItem(posizione, false);
		}
		
	}
	
	
}
