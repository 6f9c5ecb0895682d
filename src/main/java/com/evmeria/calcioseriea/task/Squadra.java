package com.evmeria.calcioseriea.task;

import android.os.AsyncTask;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.SquadraFragment;
import com.evmeria.calcioseriea.Util;
import com.evmeria.calcioseriea.util.LogGT;

/**
 * Loads the detail of one team. The result is cached in Applicazione.squadre by page index.
 */
public class Squadra extends AsyncTask<String, Integer, String> {
    private final static String TAG = "Squadre";
    private static String navMsg = "squadradettaglio=";
    private SquadraFragment fragment;

    public int numPaginaRichiesto;

    Applicazione app;

    public Squadra(Applicazione app, SquadraFragment fragment, int numPag) {
        this.numPaginaRichiesto = numPag;
        this.app = app;
        this.fragment = fragment;
    }


    protected String doInBackground(String... v) {
        // Scarico dati se non li ho già scaricati
        String jsonRisposta = Applicazione.squadre.get(numPaginaRichiesto);

        if (jsonRisposta == null) {
            // numPaginaRichiesto must be a valid index into nomeSquadre. That entry's id selects
            // the team on the server.
            String url = "http://data.host.example/app2015/?lega=21&" + navMsg + Applicazione.squadre.nomeSquadre.get(numPaginaRichiesto).id;

            LogGT.d(TAG, "URL SQUADRA - DOMAND" + url);
            jsonRisposta = Util.pulisciDaHtml(Util.getUrlContent(app, url));
            // The response is stored back cleaned of HTML, as the team page reads it, so later
            // requests for the same index skip the download.
            Applicazione.squadre.setStr(numPaginaRichiesto, jsonRisposta);
        }
        LogGT.json(TAG, "URL SQUADRA RISP" + jsonRisposta);

        return jsonRisposta;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String jsonRisposta) {
        // The progress bar is stopped and the fragment refreshed even when the response is null.
        fragment.stopProgressBar();
        fragment.refresh(0);
    }
}
