/*
 * Runs off the UI thread to fetch the trophy-list JSON from the web service, or reads it from a
 * file cache when no data channel is available. It then fills a ListView through a PalmaresAdapter
 * and requests a banner ad. The fragment supplies the activity for the connectivity check and the
 * adapter, and rootView supplies the context and every view looked up. Each download overwrites
 * the cache, so the offline path shows the last copy fetched.
 */
package com.evmeria.calcioseriea.task;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.PalmaresAdapter;
import com.evmeria.calcioseriea.R;
import com.evmeria.calcioseriea.Util;
import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Persistenza;
import com.evmeria.calcioseriea.util.LogGT;

import org.json.JSONArray;

public class Palmares extends AsyncTask<String, Integer, String> {
    private final static String TAG = "Palmares";
    private View rootView;
    private Fragment fragment;
    private static String navMsg = "palmares=1";

    public Palmares(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    protected String doInBackground(String... v) {
        Persistenza cacheFisica = new Persistenza(Costanti.FILE_CACHE_PALMARES);
        String jsonRisposta;
        if (Applicazione.mApplication.isCanaleDatiDisponibile(fragment.getActivity(), false)) {
            jsonRisposta = Util.getUrlContent(rootView.getContext(), "http://data.host.example/app2015/?lega=21&" + navMsg);
            // The reply is saved as soon as it arrives, whatever getUrlContent returned, so the
            // cache always mirrors the latest download rather than the latest valid list.
            cacheFisica.save(jsonRisposta);
        } else {
            jsonRisposta = cacheFisica.load();
        }
        return jsonRisposta;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String jsonRisposta) {
        LogGT.json(TAG, jsonRisposta);
        Util.contentEvaluate(fragment.getActivity(), jsonRisposta);
        try {
            ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.progress);
            // The bar is made visible before parsing and hidden again either after the adapter is
            // set or in the catch, so it ends up hidden on both paths.
            pb.setVisibility(View.VISIBLE);

            ListView lista = (ListView) rootView.findViewById(R.id.palmares_lista);

            String linea = Util.pulisciDaHtml(jsonRisposta);
            // The text is stripped of HTML before being parsed as a JSONArray. Any exception here
            // skips setting the adapter; the progress bar is hidden in the catch.
            JSONArray listPalmares = new JSONArray(linea);

            PalmaresAdapter adapterPalmares = new PalmaresAdapter(fragment.getActivity(), listPalmares);
            lista.setAdapter(adapterPalmares);

            pb.setVisibility(View.GONE);
        } catch (Exception e) {
            LogGT.e("Risultati", "Errore Spacchettamento json Palmares, " + e.getStackTrace());
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        // The ad request sits outside the try/catch, so an ad is loaded whether or not the list
        // parsed.
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
}
