/*
 * Downloads two JSON lists, scorers and own goals, in a single background call and passes them
 * HTML-stripped to the StatisticheActivity. Index 0 holds scorers and index 1 own goals on both
 * sides of the task.
 */
package com.evmeria.calcioseriea.task;

import android.os.AsyncTask;

import com.evmeria.calcioseriea.StatisticheActivity;
import com.evmeria.calcioseriea.Util;
import com.evmeria.calcioseriea.util.LogGT;

public class Statistiche extends AsyncTask<String,Integer,String[]> {
    private final static String TAG = "Statistiche";
    private static String marcatoriUrl = "marcatori=-1";
    private static String autogolUrl = "autogol=-1";

    StatisticheActivity statisticheActivity;

    public Statistiche(StatisticheActivity statisticheActivity) {
        this.statisticheActivity = statisticheActivity;
    }

    protected String[] doInBackground(String... v) {
        // The two requests run one after the other on the same worker thread, and both send -1 as
        // their query value.
        return new String[] {Util.getUrlContent(statisticheActivity.getActivity(), "http://data.host.example/app2015/?lega=21&" + marcatoriUrl), Util.getUrlContent(statisticheActivity.getActivity(), "http://data.host.example/app2015/?lega=21&" + autogolUrl)};
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String[] jsonString) {
        LogGT.json("Statistiche marcatori", jsonString[0]);
        LogGT.json("Statistiche autogol", jsonString[1]);
        // Stripping happens after logging, so the logs show the raw server text.
        jsonString[0] = Util.pulisciDaHtml(jsonString[0]);
        jsonString[1] = Util.pulisciDaHtml(jsonString[1]);
        statisticheActivity.setJsonString(jsonString);
    }

}
