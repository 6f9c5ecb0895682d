/*
 * Holds the process-wide state of the app. The constructor stores the instance in a static field
 * before onCreate runs, so tasks and fragments can reach it. onCreate decodes the flag bitmaps,
 * starts background loads of the team list and the results, then registers five primary menu
 * entries. The static holders giornate, squadre and statistiche are filled by those tasks and by
 * the fragments. isCanaleDatiDisponibile decides whether a task downloads fresh data or reads its
 * cache file.
 */
package com.evmeria.calcioseriea;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.data.Persistenza;
import com.evmeria.calcioseriea.data.PrimaryChoices;
import com.evmeria.calcioseriea.data.RisultatiPersistenza;
import com.evmeria.calcioseriea.data.SquadrePersistenza;
import com.evmeria.calcioseriea.data.StatistichePersistenza;
import com.evmeria.calcioseriea.model.BaseSquadra;
import com.evmeria.calcioseriea.service.CalcioService;
import com.evmeria.calcioseriea.task.RisultatiConf;
import com.evmeria.calcioseriea.util.LogGT;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Applicazione  extends Application {
	private static final String TAG = "CalcioSerieAApplication";
	/**
	 * Created and filled in onCreate; its immagini map holds one bitmap per file in the "flags"
	 * assets folder, keyed by file name.
	 */
	public static Flags flags;
    /**
     * Set in the constructor, so it is already non-null when onCreate runs Flags.run, which reads
     * assets through it.
     */
    public static Applicazione mApplication;
	/**
	 * These holders are built when the class loads; the standings fragment replaces statistiche
	 * with a new instance on each refresh.
	 */
	public static RisultatiPersistenza giornate = new RisultatiPersistenza(0);
	public static SquadrePersistenza squadre = new SquadrePersistenza();
	public static StatistichePersistenza statistiche = new StatistichePersistenza();
	public boolean manual;
	
	/**
	 * Returns the inverse of the automatic-check preference; when the key was never saved the
	 * default false makes the result true.
	 */
	public boolean isManual() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean auto = app_preferences.getBoolean(Costanti.KEY_CONTROLLO_AUTOMATICO, false);
		return !auto;
    	
    }
	/**
	 * Defaults to false when the preference was never saved.
	 */
	public boolean isNotificationEnabled() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return app_preferences.getBoolean(Costanti.KEY_NOTIFICATION, false);
    	
    }

	/**
	 * commit() writes synchronously, so the disabled flag is stored before the stop request is
	 * sent.
	 */
	public void setDisableAndStopService() {
		//Imposta la preferenza del Servizio IN OFF
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = app_preferences.edit();
		ed.putBoolean(Costanti.KEY_SERVER_ATTIVO, false);
		ed.commit();
		
		//Esegue lo stop del Servizio IN OFF
		stopService();
	}

	/**
	 * Stop is sent as a SERVICE_STOP action on a startService intent, so the service receives it
	 * as a start command and not as a system stop.
	 */
	public void stopService() {
		//Ferma il servizio
		Intent i = new Intent(this, CalcioService.class);
		i.setAction(CalcioService.SERVICE_STOP);
		startService(i);
	}
	
	public Applicazione()
	{
		mApplication = this;
	}
	@Override
	public void onCreate() {
		
		/* SCARICO LE BANDIERE */
		flags = new Flags();
		// run() is called directly, not on a new thread, so every flag bitmap is decoded on the
		// thread running onCreate before the tasks below start.
		flags.run();

		PersistenzaElencoSquadreTask elencoSquadre = new PersistenzaElencoSquadreTask();
		elencoSquadre.execute();
        /* SCARICO LA TABELLA DEI RISULTATI */
        RisultatiConf Archivio_Risultati = new RisultatiConf(null);
        Archivio_Risultati.execute();

        // Each onCreate adds these five entries, each a short code paired with its localized
        // title.
        PrimaryChoices.addItem(new PrimaryChoices.DummyItem("CL", getResources().getString(R.string.classifica_title)));
        PrimaryChoices.addItem(new PrimaryChoices.DummyItem("RS", getResources().getString(R.string.risultati_title)));
        PrimaryChoices.addItem(new PrimaryChoices.DummyItem("SQ", getResources().getString(R.string.squadre_title)));
        PrimaryChoices.addItem(new PrimaryChoices.DummyItem("MR", getResources().getString(R.string.marcatori_title)));
        PrimaryChoices.addItem(new PrimaryChoices.DummyItem("PL", getResources().getString(R.string.palmares_title)));

        super.onCreate();
}

	/**
	 * Returns true only if the active network is connected, available, allowed background data and
	 * is of WiFi or mobile type. With toast_visibile true, the no-connection message uses act as
	 * context, while the other messages use the application.
	 */
	public boolean isCanaleDatiDisponibile(Context act, boolean toast_visibile) {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		app_preferences.getBoolean(Costanti.KEY_CONN_WIFI, false);
		app_preferences.getBoolean(Costanti.KEY_CONN_MOBILE, false);

		// Sempre attivi wifi e mobile: le preferenze lette sopra non sono usate
		boolean confWifi = true;
		boolean confMobile = true;

		boolean isCanaleDisponibile = false;
		boolean bEnabledWiFi = false;
		boolean bEnabledMobile = false;
		NetworkInfo info;
		
		// Si evita la ricerca dei canali fisici se non ho alcuna preferenza per
		// questioni di batteria
		if (!confWifi && !confMobile) {
			if (toast_visibile) {
				Toast.makeText(this,getResources().getString(R.string.msg_tipo_conf_connection_absent),Toast.LENGTH_LONG).show();
			}
			return false;
		}

		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (mConnectivity != null) {
			info = mConnectivity.getActiveNetworkInfo();
			boolean bBackgroundDataServiceAllowed = mConnectivity.getBackgroundDataSetting();

			// From the Costanti.OS_17 API level on, the background-data setting is ignored by
			// forcing it to true.
			if (Build.VERSION.SDK_INT >= Costanti.OS_17) {
				bBackgroundDataServiceAllowed = true;
			}

			// The null check comes first, so the short-circuit keeps the later calls off a null
			// info.
			if ((info == null) || (!info.isConnected()) || (!info.isAvailable())
					|| (!bBackgroundDataServiceAllowed)) {
				if (toast_visibile) {
					Toast.makeText(act,
							getResources().getString(R.string.msg_no_connection_active),
							Toast.LENGTH_LONG).show();
				}
				
				LogGT.d(TAG, "Nessuna Connessione Disponibile.");
				return false;
			}

			// Verifica del tipo di connesione
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// Connessione WiFi
				bEnabledWiFi = true;

			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Connessione Mobile
				bEnabledMobile = true;
			}

			LogGT.d(TAG, "Connessione WiFi  :" + bEnabledWiFi);
			LogGT.d(TAG, "Connessione Mobile:" + bEnabledMobile);

			// Example: a connected network of another type leaves both bEnabled flags false, so
			// the result is false and, with toasts on, msg_no_i_can_connect is shown.
			if ((confWifi && bEnabledWiFi) || (confMobile && bEnabledMobile)) {
				isCanaleDisponibile = true;
			}
		}

		// Non ho un canale dati disponibile
		if (!isCanaleDisponibile && toast_visibile) {
			Toast.makeText(this,R.string.msg_no_i_can_connect,Toast.LENGTH_LONG).show();
		}

		return isCanaleDisponibile;
	}
	
	public boolean batteryIsLow()
	{
        return false;
	}

	static class BatteryLevelReceiver extends BroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    }
	 }
	
	public class PersistenzaElencoSquadre implements Runnable
	{
		boolean fineCaricamento = false;
		public HashMap<String, Bitmap> immagini = new HashMap<String, Bitmap>(20);
		@Override
		public void run() {
		}
	}
	
	/**
	 * Builds squadre.nomeSquadre from a JSON array of objects with "id" and "name". Entries are
	 * appended without clearing, so each run adds to whatever the list already holds.
	 */
	class PersistenzaElencoSquadreTask extends AsyncTask<Void, Void, Void> {
		private Exception exception;
	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs the worker at foreground priority so the team list is ready sooner.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
				String out;
				Persistenza cacheFisica = new Persistenza(Costanti.FILE_CACHE_ELENCO_SQUADRE);
	            // Loads the feed.
	            if(isCanaleDatiDisponibile(Applicazione.this, false) ) {
	            	out = Util.getUrlContent(Applicazione.this, "http://calcio.example/app2015/?lega=21&squadreelenco=1");
					out = Util.pulisciDaHtml(out);
	            	// The cache is written before the content check below, so whatever the
	            	// download returns replaces the saved copy.
	            	cacheFisica.save(out);
	            } else {
	            	// LOAD FILE 
	            	out = cacheFisica.load();
	            }
	            // Skips null, empty and the "connectionError" marker, matched ignoring case,
	            // leaving squadre unchanged.
	            if( out != null && !out.isEmpty() && !"connectionError".equalsIgnoreCase(out) ) 
	            {
	            	Log.i(TAG, out);
					JSONArray estrazioniArr;
					try {
						estrazioniArr = new JSONArray(out);
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A text that is not a JSON array ends the task before anything is added.
						return null;
					}
					try {
	
						for(int i = 0; i < estrazioniArr.length(); i++){
							JSONObject obj = (JSONObject) estrazioniArr.get(i);
							BaseSquadra nomeSquadra = new BaseSquadra(obj.getString("id"),obj.getString("name"));
							
							squadre.nomeSquadre.add(nomeSquadra);
						}
					} catch (JSONException e) {
						// A malformed entry stops the loop, but the entries added before it stay
						// and are still sorted.
						e.printStackTrace();
					}
					BaseSquadra baseSquadra = new BaseSquadra();
					// The comparator is an inner class of BaseSquadra, so a throwaway instance is
					// needed to create it.
					Collections.sort(squadre.nomeSquadre, baseSquadra.new BaseSquadraComparator());
	            } 
	          
		       } catch (Exception e) {
		           // Other failures are kept in exception; onPostExecute does nothing, so they
		           // have no visible effect.
		           exception = e;
		       }
		       return null;
		   }
		
		   @Override
		   protected void onPostExecute(Void feed) {
		   }
	}
	
	
	/**
	 * Decodes every image under the "flags" assets folder into immagini, keyed by bare file name,
	 * for example "flags/a.png" under "a.png". fineCaricamento becomes true once the loop ends.
	 */
	public class Flags implements Runnable
	{
		boolean fineCaricamento = false;
		public HashMap<String, Bitmap> immagini = new HashMap<String, Bitmap>(20);
		@Override
		public void run() {

             // onCreate runs this on the main thread, which gets its own priority back at the end
             int priorita = android.os.Process.getThreadPriority(android.os.Process.myTid());
             // The saved priority lets the end of run() restore the caller's original value.
             android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // COPIO LE BANDIERE DA ASSETS
			String[] fileName = null;
			AssetManager mgr = Applicazione.mApplication.getAssets();
			
			try {
				// list() returns names relative to "flags", so each name must be prefixed again to
				// open it.
				fileName = mgr.list("flags");
			} catch (IOException e) {
				e.printStackTrace();
			}
			InputStream is = null;
			
			for(int i = 0; i < fileName.length; i++)
			{
				try {
					is = mgr.open("flags/"+fileName[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				immagini.put(fileName[i], BitmapFactory.decodeStream(is));
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			fineCaricamento = true;
			android.os.Process.setThreadPriority(priorita);
		}

	}

}
