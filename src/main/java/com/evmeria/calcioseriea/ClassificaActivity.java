package com.evmeria.calcioseriea;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Persistenza;
import com.evmeria.calcioseriea.data.StatistichePersistenza;
import com.evmeria.calcioseriea.util.LogGT;
import com.evmeria.calcioseriea.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassificaActivity extends Fragment {
	private static final String TAG = "ClassificaActivity";
	/**
	 * Negative direction means upward. Below ICE_CREAM_SANDWICH the view can scroll up when its
	 * first child's top lies above the top padding, e.g. top 0 with padding 8.
	 */
	private static boolean canListViewScrollUp(ScrollView scrollView) {
	    boolean canScroll = false;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	canScroll = ViewCompat.canScrollVertically(scrollView, -1);
	    } else {
	        if (scrollView.getChildCount() > 0) {
	            int top = scrollView.getChildAt(0).getTop();
	            int paddingTop = scrollView.getPaddingTop();
	            canScroll = top < paddingTop;
	        }
	    }
	    return canScroll;
	}
	private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Fetches the standings. When a channel is available it downloads them and overwrites
     * classifica.json, unless the download gave an error; offline it returns the cached copy,
     * which may be null or empty.
     */
    public class Classifica extends AsyncTask<String, Integer, String> {
    	public static final String navMsg = "classifica=1";
		@Override
		protected String doInBackground(String... params) {
			String out;
			Persistenza cacheFisica = new Persistenza(Costanti.FILE_CACHE_CLASSIFICA);
            // Loads the feed.
            if(Applicazione.mApplication.isCanaleDatiDisponibile(ClassificaActivity.this.getActivity(), false) ) {
            	out = Util.getUrlContent(ClassificaActivity.this.getActivity(), "http://calcio.example/app2015/?lega=21&classifica=1");
            	out = Util.pulisciDaHtml(out);
            	cacheFisica.save(out);
            } else {
            	// LOAD FILE 
            	out = cacheFisica.load();
            }
			return out;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
	    protected void onPostExecute(String result) {
	        // Only non-empty results are passed to Util.contentEvaluate, but onRefreshComplete
	        // always runs so the indicator can stop.
	        if (result != null && result.length() > 0) {
	        	Util.contentEvaluate(ClassificaActivity.this.getActivity(), result);
	        }
	        ClassificaActivity.this.onRefreshComplete(result);
		}
	}
	ViewPager mViewPager;
    private AdView mAdView = null;
    View mRootView = null;

    public ClassificaActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogGT.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogGT.d(TAG, "onCreateView");
        
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.classifica,container,false);
        
    	// The ad view is paused, resumed and destroyed in the matching lifecycle callbacks below,
    	// so it must exist before they run.
    	if (mAdView != null) mAdView.destroy();
    	mAdView = (AdView) mRootView.findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        
        /* Fine del codice per l'ADS */
        
        // Now create a SwipeRefreshLayout to wrap the fragment's content view
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        
        // Add the fragment's content view to the SwipeRefreshLayout, making sure that it fills
        // the SwipeRefreshLayout
        mSwipeRefreshLayout.addView(mRootView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // Make sure that the SwipeRefreshLayout will fill the fragment
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Colors of the refreshing indicator
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        
        // Now return the SwipeRefreshLayout as this fragment's content view
        return mSwipeRefreshLayout;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // BEGIN_INCLUDE (setup_refreshlistener)
        /**
         * Implement {@link SwipeRefreshLayout.OnRefreshListener}. When users do the "swipe to
         * refresh" gesture, SwipeRefreshLayout invokes
         * {@link SwipeRefreshLayout.OnRefreshListener#onRefresh onRefresh()}. In
         * {@link SwipeRefreshLayout.OnRefreshListener#onRefresh onRefresh()}, call a method that
         * refreshes the content.
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogGT.i(TAG, "onRefresh called from SwipeRefreshLayout");

                // Vai a fare il refresh 
                initiateRefresh();
            }
        });
        // END_INCLUDE (setup_refreshlistener)

        initiateRefresh();
    }
    
    /**
     * By abstracting the refresh process to a single method, both the first load and the
     * SwipeRefreshLayout onRefresh() method refresh the content the same way.
     */
    private void initiateRefresh() {
        LogGT.i(TAG, "initiateRefresh");

        /**
         * Execute the background task, which uses {@link AsyncTask} to load the data. 
         * When the task is complete, it will inform the
         * {@link SwipeRefreshLayout} that the refresh has completed. This is done
         * within the onRefreshComplete()method.
         */
        new Classifica().execute();
    }
    
    
    /**
     * When the AsyncTask finishes, it calls onRefreshComplete(), which fills the table
     * with the standings and turns off the refreshing indicator.
     */
    private void onRefreshComplete(String result) {
        LogGT.i(TAG, "onRefreshComplete");

        try {
        	mRootView.findViewById(R.id.scroll_classsifica).setVisibility(View.VISIBLE);
	
			TableLayout table = (TableLayout) mRootView.findViewById(R.id.tabella_classifica);
			// Keep the first two rows (header), remove the old rows
			while (table.getChildCount() > 2) {
    			table.removeViewAt(2);
			}
			LogGT.json(TAG,result);
			JSONArray estrazioniArr = new JSONArray(result);
			
			int len = estrazioniArr.length();
			// A new instance is created on each refresh, so teams missing from this result do not
			// linger.
			Applicazione.statistiche = new StatistichePersistenza();
			
			for(int i = 0; i < len; i++){
				JSONObject obj = estrazioniArr.getJSONObject(i);
				
				Applicazione.statistiche.arr.put(obj.getString("id"), obj);
				TableRow child = (TableRow) LayoutInflater.from(this.getActivity()).inflate(R.layout.classifica_row_lay,null);
				((TextView)child.findViewById(R.id.pos)).setText( obj.getString("position"));
				((TextView)child.findViewById(R.id.squadra)).setText( obj.getString("name") );
				((TextView)child.findViewById(R.id.gio)).setText( obj.getString("giocate") );
				((TextView)child.findViewById(R.id.vin)).setText( obj.getString("vinte"));
				((TextView)child.findViewById(R.id.par)).setText( obj.getString("pareggiate") );
				((TextView)child.findViewById(R.id.sco)).setText( obj.getString("perse") );
				((TextView)child.findViewById(R.id.golf)).setText( obj.getString("golfatti") );
				((TextView)child.findViewById(R.id.gols)).setText( obj.getString("golsubiti") );
				((TextView)child.findViewById(R.id.difr)).setText( obj.getString("differenzareti"));
				((TextView)child.findViewById(R.id.punti)).setText( obj.getString("points") );
					
				ImageView bandiera = ((ImageView)child.findViewById(R.id.bandiera));
				// A team without a matching flag gets a null bitmap.
				bandiera.setImageBitmap(Applicazione.flags.immagini.get(Utility.nomeSquadra2flag(obj.getString("name"))));
				bandiera.setVisibility(View.VISIBLE);

				// Odd rows get gray and even rows dark gray, e.g. row 0 dark gray, row 1 gray.
				if(i%2 > 0)
					child.setBackgroundColor(this.getActivity().getResources().getColor(R.color.backgroud_gray));
				else
					child.setBackgroundColor(this.getActivity().getResources().getColor(R.color.backgroud_dark_gray));

				// The tag carries the team id to the click handler, which opens the team detail in
				// place of this fragment.
				child.setTag(obj.getString("id"));
				child.setOnClickListener(new View.OnClickListener() {

				         @Override
				         public void onClick(View v) {
							 String idStr = (String) v.getTag();
							 if(idStr != null) {

								 Bundle arguments = new Bundle();
								 arguments.putString("idSquadra", idStr);

								 SquadreActivity fragment = new SquadreActivity();
								 fragment.setArguments(arguments);

								 ClassificaActivity.this.getActivity().getSupportFragmentManager().beginTransaction()
										 .replace(R.id.container, fragment)
										 .commit();
							 }

				     }
				});

				table.addView(child ); 
			}
        } catch ( Exception e ) {
        	LogGT.e(TAG, "Errore Spacchettamento json Classifiche");
            LogGT.e(TAG,e.getStackTrace());
        }
        // Stop the refreshing indicator
        mSwipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onAttach(Activity activity) {
        LogGT.d(TAG, "onAttach");
        super.onAttach(activity);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogGT.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
	public void stopProgressBar() {
        if( this.getView().findViewById(R.id.progress) != null) {
        	this.getView().findViewById(R.id.progress).setVisibility(View.GONE);
        }
	}
	
	/**
     * {@link SwipeRefreshLayout} that allows the swipe-to-refresh gesture only when the
     * standings ScrollView cannot scroll up any further.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }


        /**
         * We need to override this method to properly signal when a
         * 'swipe-to-refresh' is possible.
         *
         * @return true if the {@link android.widget.ScrollView} is visible and can scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
        	ScrollView view = (ScrollView) mRootView.findViewById(R.id.scroll_classsifica);
        	if( view.getVisibility() == View.VISIBLE )
        		return canListViewScrollUp(view);
    		return false;
        }
    }
   
    
}
