/*
 * Fetches the season configuration and writes the total and current matchday into the shared
 * Applicazione.giornate state, then clears its page cache. With an activity present and a cache
 * file on disk, the file is read. Otherwise the web service is called, and its HTML-stripped reply
 * is saved to that file. The reset drops pages cached under the previous configuration.
 */
package com.evmeria.calcioseriea.task;

import android.os.AsyncTask;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.RisultatiActivity;
import com.evmeria.calcioseriea.Util;
import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Persistenza;
import com.evmeria.calcioseriea.util.LogGT;

import org.json.JSONException;
import org.json.JSONObject;

public class RisultatiConf extends AsyncTask<String, Integer, String> {
    private final static String TAG = "RisultatiConf";
    RisultatiActivity risultatiActivity;
    private static String navMsg = "current=1";

    public RisultatiConf(RisultatiActivity risultatiActivity) {
        this.risultatiActivity = risultatiActivity;
    }

    protected String doInBackground(String... v) {
        Persistenza cacheFisica = new Persistenza(Costanti.FILE_CACHE_RISULTATI_CONF);
        String jsonRisposta;
        // se mi hanno passato un contesto opero su cache altrimenti scarico da web
        if (risultatiActivity != null && cacheFisica.exists()) {
            jsonRisposta = cacheFisica.load();

        } else {
            String url = "http://data.host.example/app2015/?lega=21&" + navMsg;
            jsonRisposta = Util.pulisciDaHtml(Util.getUrlContent(null, url));
            cacheFisica.save(jsonRisposta);
        }
        return jsonRisposta;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String jsonRisposta) {
        LogGT.json(TAG, jsonRisposta);
        if (jsonRisposta != null) {
            caricaDatiApplicativi(jsonRisposta);
        }
    }

    /**
     * A reply that is not a JSON object returns early and leaves giornate untouched, cache
     * included. A missing key only logs, then the cache is still reset; if "totaldays" fails,
     * "matchday" is not read because both share one try.
     */
    void caricaDatiApplicativi(String jsonRisposta) {
        /// Carico dati generali
        JSONObject json;
        try {
            json = new JSONObject(jsonRisposta);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        try {

            Applicazione.giornate.numeroPagine = json.getInt("totaldays");
            Applicazione.giornate.pagCorrente = json.getInt("matchday");

        } catch (JSONException e) {
            LogGT.e(TAG, e.getStackTrace());
        }
        Applicazione.giornate.resetCache();
    }
}
