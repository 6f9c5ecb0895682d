/*
 * Static helpers for the app's network access. getUrlContent checks connectivity, then sends an
 * HTTP GET with a daily token appended to the query and returns the body or a marker string.
 * contentEvaluate turns those markers into an ErrorFragment placed in R.id.container. The class
 * also has an installed-package check and a pass-through text hook.
 */
package com.evmeria.calcioseriea;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evmeria.calcioseriea.util.LogGT;

import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("SimpleDateFormat")
public class Util {

    /**
     * The token is the MD5 of a fixed prefix followed by today's date as yyyyMMdd in the device
     * time zone, as 32 hex characters, then "&l=" and the language code. It changes at local
     * midnight and is null if MD5 is unavailable.
     */
    public static String getTodayToken(){
    	Date date = new Date();
    	
    	// Use a SimpleDateFormat to specify how the date 
    	// appears in the string.
    	Format formatter = new SimpleDateFormat("yyyyMMdd"); 
             
    	String dateText = formatter.format(date);  

    	StringBuffer sb = new StringBuffer();
    	sb.append("TOKEN_SALT_PLACEHOLDER");
    	sb.append(dateText); 
    	String me = sb.toString();

    String hashtext = null;
    MessageDigest digest;
	try {
		digest = java.security.MessageDigest.getInstance("MD5");

		digest.update(me.getBytes(), 0, me.length());

		String lang = Locale.getDefault().getLanguage();
		TimeZone tz = TimeZone.getDefault();
		Integer tzTxt = tz.getRawOffset();
		int versionSdk  = Build.VERSION.SDK_INT;
		// Language, raw offset in milliseconds and SDK level are only logged; the language is the
		// only one of them that goes into the result.
		LogGT.i("G3ThPlugin v2: tk", lang + "###" + tzTxt + "###" + versionSdk);
		hashtext = toHex(digest.digest())  + "&l="  + lang;

	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
    	return hashtext; 
    } 


	/**
	 * Each byte is masked to 0–255 and padded to two digits: byte -1 gives 255, written "ff"; 10
	 * gives "a", padded to "0a".
	 */
	public static String toHex(byte[] data) {	StringBuffer ret = new StringBuffer();	for (int i = 0; i < data.length; i++) {
		String h = Integer.toHexString(data[i] & 0xFF);while (h.length() < 2)h = "0" + h;
		ret.append(h);	}	return ret.toString(); 	
		}

	/**
	 * Returns null when offline or when the response has no entity, the body on success, and
	 * "connectionError" on any exception. The url must already contain a query string, because the
	 * token is appended with "&".
	 */
	public static String getUrlContent(Context mContext, String url) {

		String content = null;
		if(!isOnline(mContext))
			return content;

		String token = getTodayToken();
		try {
			HttpClient client = new DefaultHttpClient();
			String strUrl = url + "&k="+token+"&hack=1";

					URI getURL = new URI(strUrl);
					HttpGet get = new HttpGet(getURL);
					HttpResponse responseGet = client.execute(get); 
					HttpEntity resEntityGet = responseGet.getEntity();  
					if (resEntityGet != null) {  
						content = EntityUtils.toString(resEntityGet);
					}
		} catch (Exception e) {
			e.printStackTrace();
			content = "connectionError";

		}

		return content;
	}
	
	public static boolean isOnline(Context mContext) {
        // A null context falls back to Applicazione.mApplication.
        ConnectivityManager cm = (ConnectivityManager) (mContext==null ? Applicazione.mApplication: mContext)
          .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        	return true;
        } else {
        	return false;
        }
	}
	
	
	/**
	 * Exact matches on the markers from getUrlContent, plus the server reply "unauthorized!", each
	 * open their own error screen. It returns true only for any other content.
	 */
	public static boolean contentEvaluate(FragmentActivity fragAct, String content){
		boolean ok = false;
		if( content == null){
 			errorMessage(fragAct, "missingconnection");
        } else if(content.contentEquals("unauthorized!")){
        	errorMessage(fragAct, "unauthorized");
        } else if(content.contentEquals("connectionError")){
        	errorMessage(fragAct, "connectionError");
        } else {
        	ok = true;
        }
		
		return ok;
	}
	
	/**
	 * The error type travels in the "error" argument of the ErrorFragment.
	 */
	public static void errorMessage(FragmentActivity fragAct, String errorType) {
		Bundle args = new Bundle();
		args.putString("error", errorType);

		ErrorFragment fragment = new ErrorFragment();
		fragment.setArguments(args);

		// An answer can arrive after the activity saved its state (the user left the app): the
		// error screen is then still shown, when the user comes back.
		fragAct.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
	}

    public static String pulisciDaHtml(String content){
		// Returns its input unchanged.
		return content;
    }

	/**
	 * uri is a package name; the result is true only when PackageManager finds that package.
	 */
	public static boolean appInstalledOrNot(Context ctx, String uri) {
		PackageManager packageManager = ctx.getPackageManager();
        boolean app_installed = false;
        try {
               packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
               app_installed = false;
        }
        return app_installed ;
	}

}
