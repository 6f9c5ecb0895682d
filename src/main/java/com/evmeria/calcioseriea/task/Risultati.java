/*
 * Loads one matchday's results as JSON and hands the HTML-stripped text to a
 * RisultatiIncontroFragment before refreshing it. It looks in the shared Applicazione.giornate
 * store first and downloads only when that returns null. numPaginaRichiesto is a zero-based page
 * index, and the service receives it plus one.
 */
package com.evmeria.calcioseriea.task;

import android.support.v4.app.FragmentActivity;
import android.os.AsyncTask;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.RisultatiIncontroFragment;
import com.evmeria.calcioseriea.Util;
import com.evmeria.calcioseriea.util.LogGT;

public class Risultati extends AsyncTask<String, Integer, String> {
    private final static String TAG = "Risultati";
    private static String navMsg = "&risultati=";
    private RisultatiIncontroFragment fragment;

    public int numPaginaRichiesto;

    Applicazione app;

    public Risultati(Applicazione app, RisultatiIncontroFragment fragment, int numPag) {
        this.numPaginaRichiesto = numPag;
        this.app = app;
        this.fragment = fragment;
    }


    protected String doInBackground(String... v) {
        // Scarico dati se non li ho già scaricati
        String jsonRisposta = Applicazione.giornate.get(numPaginaRichiesto);

        if (jsonRisposta == null) {
            // For page 0 the query becomes "lega=21&&risultati=1&turno=1". For -1 it ends
            // "&risultati=0" with no turno parameter.
            String url = "http://data.host.example/app2015/?lega=21&" + navMsg + (numPaginaRichiesto + 1);
            if (numPaginaRichiesto > -1) {
                url += "&turno=" + (numPaginaRichiesto + 1);
            }
            LogGT.json(TAG, "doInBackground - " + url);
            jsonRisposta = Util.getUrlContent(app, url);

        }
        return jsonRisposta;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String jsonRisposta) {
        LogGT.json(TAG, jsonRisposta);

        // On a null reply, or when contentEvaluate returns false, the fragment gets no data and
        // its progress bar is left as it was.
        if (jsonRisposta != null) {
            FragmentActivity activity = fragment.getActivity();
            if (Util.contentEvaluate(activity, jsonRisposta)) {
                String linea = Util.pulisciDaHtml(jsonRisposta);
                fragment.setJsonString(linea);
                fragment.stopProgressBar();
                fragment.refresh();
            }
        }
    }
}
