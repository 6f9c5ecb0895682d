/*
 * Constants and process-wide flags shared across the app: the server address, preference names and
 * keys, cache file names and a notification delay.
 */
package com.evmeria.calcioseriea.data;

public class Costanti {

    public final static String urlBase = "http://api.example/app2015/?lega=21&";

    /**
     * Mutable at run time; Model copies its database to the Downloads folder only while this is
     * true.
     */
    public static boolean isDebugMode = false;
    public static boolean showJsonLogs = false;

    public final static String lega = "21";

    // preferenze persistenti
    public final static String PREF_WIDGET_LIST_KEY = "PREF_SERIE_A_WDGT_LIST";
    public final static String PREFS_WIDGET_NAME = "PREF_SERIE_A";

    public static final int OS_17 = 17;


    /**
     * Plain file names; Persistenza resolves any name it is given against the application cache
     * directory.
     */
    public final static String FILE_CACHE_PALMARES = "palmares.json";
    public final static String FILE_CACHE_CLASSIFICA = "classifica.json";
    public final static String FILE_CACHE_RISULTATI_CONF = "risultati_conf.json";
    public final static String FILE_CACHE_ELENCO_SQUADRE = "elenco_squadre.json";


    // definizioni delle chiavi per le preferenze
    public final static String KEY_NOTIFICATION = "notification";
    public final static String KEY_BATTERIA = "batteria";
    public final static String KEY_CONN_MOBILE = "conn_mobile";
    public final static String KEY_CONN_WIFI = "conn_wifi";
    public final static String KEY_CONTROLLO_AUTOMATICO = "controllo_automatico";
    public final static String KEY_SERVER_ATTIVO = "autoPingAttivo";


    // tempo di attesa tra la chiusura preferncences e l'aggiornamento della notifica
    public static long refresh_notification_delay = 1000;
}
