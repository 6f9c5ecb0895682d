package com.evmeria.calcioseriea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evmeria.calcioseriea.data.Costanti;
import com.evmeria.calcioseriea.util.Utility;

import java.util.LinkedList;

/**
 * Impostazioni: notifica e controllo automatico, lette da Applicazione.
 */
public class PreferenzeActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferenze);
	}

	/**
	 * Id dei widget salvati, separati da virgola; null se non ce ne sono.
	 */
	public static LinkedList<Integer> getWidgetIdPref(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Costanti.PREFS_WIDGET_NAME, Context.MODE_PRIVATE);
		String lista = prefs.getString(Costanti.PREF_WIDGET_LIST_KEY, null);
		if (lista == null) {
			return null;
		}
		return Utility.getStringTokenListAsInt(lista, ",");
	}
}
