package com.evmeria.calcioseriea;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity {

	private int easterEgg = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		TextView txtNote = (TextView) findViewById(R.id.txtNote);
	      
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
	                getPackageName(), 0);
			txtNote.setText("Version = " + info.versionName);
	      } catch (PackageManager.NameNotFoundException e) {}
	}
	
	/**
	 * <b>public void easterEggActivator(View rootView)</b><br>
	 *  Evento che abilita l'Easter Egg per la selezione dell'icona Info.
	 *  Nella prima chiamata avvia un <i><b>Thread di circa 2 secondi</b></i>, il quale 
	 *  provvederà a 
	 *  <u>resettare la variabile
	 *  </u><i><b>easterEgg = 0</b></i>. Dato la <u>variabile inizializzata a 0</u> si 
	 *  potrà dare inizio alle <u>possibili pressioni su questo oggetto</u>, 
	 *  se quest'ultime dovessero
	 *  essere <u>maggiori a 2 secondi dalla prima pressione</u>, la pressione inizale
	 *  <u>decadrà</u> permettendo una <u>nuova
	 *  pressione inizale</u>. 
	 *  In sostanza verificàta la condizione corrispondente ad <u>N pressioni in 
	 *  2 secondi</u>, si modifica <u>permanentemente l'immagine 
	 *  di sinistra con la stringa di immagine personalizzata</u>
	 **/	
	public synchronized void easterEggActivator(final View rootView) {
					
		// The first press of a round starts the reset timer.
		if(easterEgg == 0) { 
			Thread azzeramento = new Thread()
			{
				@Override  
				public void run() {
					try
					{
						sleep(2222);
					}
					catch(InterruptedException ex)
					{}
					finally
					{
						// 99999 marks the unlocked state, so the timer never resets it. The lock keeps
						// this check and write apart from the presses on the UI thread.
						synchronized (InfoActivity.this) {
							if(easterEgg < 99999)
								easterEgg = 0;
						}
					}
				}
			};
			azzeramento.start();
		}
		// After unlocking, further presses change nothing.
		if(easterEgg < 99999) {
			easterEgg += 1;
			// Thirteen presses within about 2222 ms swap the left image for good.
			if(easterEgg >= 13) {
				ImageView iv = (ImageView) rootView.findViewById(R.id.flag_sx);
				iv.setImageDrawable(InfoActivity.this.getResources().getDrawable(R.drawable.g3t_logo));	
				easterEgg = 99999;
			}
		} 
	}
	



	    @Override
	    public View onCreateView(String name, Context context, AttributeSet attrs) {
			return super.onCreateView(name, context, attrs);
		}

	    public void goToWebSite(View view) {
	  	  Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_homeurl)));
	  	  startActivity(launchBrowser);
	    }
	    public void goToGooglePlay(View view) {
	  	  Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_repourl)));
	  	  startActivity(launchBrowser);
	    }
	    /**
	     * If the app's gateway activity is not installed, the same page is opened in the browser
	     * instead.
	     */
	    public void goToGooglePlus(View view) {
	    	String communityPage = "000000000000000000000";
	    	try {
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setClassName("com.google.android.apps.plus","com.google.android.apps.plus.phone.UrlGatewayActivity");
	    		intent.putExtra("customAppUri", communityPage);
	    		startActivity( intent );
	    	} catch(ActivityNotFoundException e) {
	    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://plus.google.com/" + communityPage)));
	    	}
	    }
	    public void goToFacebook(View view) {

	    	// The app URI is used only when the package is installed; otherwise the web page is
	    	// opened.
	    	boolean installed = Util.appInstalledOrNot(this.getApplicationContext(), "com.facebook.katana");
	    	if(installed){
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
	            startActivity(intent);
    	 	} else{
    	 		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/exampleteam"));
	       	  	startActivity(launchBrowser);
	       	}
	    }
	    public void goToTwitter(View view) {
	    	boolean installed = Util.appInstalledOrNot(this.getApplicationContext(), "com.twitter.android");
	    	if(installed){

	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=000000000"));
	            startActivity(intent);
    	 	} else{
    	 		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleTeam"));
	       	  	startActivity(launchBrowser);
    	 	}
	    }
}
