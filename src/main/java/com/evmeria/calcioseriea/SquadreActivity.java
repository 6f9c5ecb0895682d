/*
 * Hosts a ViewPager with one SquadraFragment page per team in Applicazione.squadre.nomeSquadre,
 * plus an ad banner. onCreateView resets the team cache, attaches the pager adapter through
 * setJsonString and loads an ad. The pause, resume and destroy callbacks are passed on to the
 * AdView, so they rely on onCreateView having already run. getSubMenu gives the team names for a
 * menu.
 */
package com.evmeria.calcioseriea;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmeria.calcioseriea.util.LogGT;

public class SquadreActivity extends Fragment {
	private static final String TAG = "SquadreActivity";
	public static final String ARG_PAGE_ID = "page_id";


	public SectionsPagerAdapter mSectionsPagerAdapter;
	private AdView mAdView = null;

	/**
	 * The ViewPager that will host the section contents.
	 */
	ViewPager mViewPager;
	View mRootView = null;

	private String[] mSquadrePagine = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.squadre_pager, container, false);

		// Runs before setJsonString, so the reset happens before the pager is given its adapter
		// and creates pages.
		Applicazione.squadre.resetCache();

		setJsonString();

		
		// When the view is recreated, the AdView from the previous view is destroyed before the
		// field is replaced.
		if (mAdView != null) mAdView.destroy();
		mAdView = (AdView)mRootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		return mRootView;

	}

@Override
public void onPause() {
	LogGT.d(TAG, "onPause");
	mAdView.pause();
	super.onPause();
	

}

@Override
public void onResume() {
	LogGT.d(TAG, "onResume");
	super.onResume();
	mAdView.resume();
}

@Override
public void onDestroy() {
	LogGT.d(TAG, "onDestroy");
	mAdView.destroy();
	super.onDestroy();

}


	/**
	 * Does nothing while detached. Pages are managed through this fragment's child fragment manager.
	 */
	public void setJsonString() {
 
		if(getActivity() !=null){

			// The child fragment manager makes the pages belong to this fragment, so they are
			// removed together with it.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
				getChildFragmentManager());

		mViewPager = (ViewPager) mRootView.findViewById(R.id.squadre_pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);


		// An "idSquadra" argument opens the pager directly on that team's position, without a
		// scroll animation.
		Bundle bd = getArguments();
		if(bd!=null){
			int pos = Applicazione.squadre.getPosSquadra(bd.getString("idSquadra"));
			mViewPager.setCurrentItem(pos, false);
		}

		}

	}

	/**
	 * Pages are created on demand from their position. Page count and titles are read live from
	 * nomeSquadre, so they follow its current size and order.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SquadraFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return Applicazione.squadre.nomeSquadre.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Applicazione.squadre.nomeSquadre.get(position).nome;
		}
	}

	public void stopProgressBar() {
	}

	public void switchCurrentItem(int pos) {
		// Exceptions, such as a call made before mViewPager is set, are logged and swallowed.
		try {
			mViewPager.setCurrentItem(pos, false);
		} catch (Exception e) {
			LogGT.e(TAG, " switchCurrentItem:" + pos);
			e.printStackTrace();

		}
	}

	public String[] getSubMenu() {
		// The names are built once and cached; later changes to nomeSquadre are not reflected.
		if (mSquadrePagine == null) {
			int num = Applicazione.squadre.nomeSquadre.size();
			mSquadrePagine = new String[num];
			for (int i = 0; i < num; i++) {
				mSquadrePagine[i] = Applicazione.squadre.nomeSquadre.get(i).nome;
			}

		}
		return mSquadrePagine;

	}

}
