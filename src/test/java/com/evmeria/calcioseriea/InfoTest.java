/*
 * Checks InfoActivity: the version text, the left image swapping after repeated taps, and the
 * address each link button opens. aperto reads the data URI of the next activity the shadowed
 * activity was asked to start. Each call uses up one started intent, so every link tap is followed
 * by exactly one aperto. The shadowed package manager can install the Facebook package or register
 * a browser for a page. That changes which address the link code opens.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends Feed {

    @Test
    public void showsTheVersion() {
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Version = 1.0", ((TextView) info.findViewById(R.id.txtNote)).getText().toString());
    }

    @Test
    public void thirteenQuickTapsSwapTheLeftImage() {
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        ImageView immagine = (ImageView) info.findViewById(R.id.flag_sx);
        // Twelve taps still leave the launcher icon, and the thirteenth swaps in the other
        // drawable.
        for (int i = 0; i < 12; i++) {
            immagine.performClick();
        }
        assertEquals(R.drawable.ic_launcher, shadowOf(immagine.getDrawable()).getCreatedFromResId());
        immagine.performClick();
        assertEquals(R.drawable.g3t_logo, shadowOf(immagine.getDrawable()).getCreatedFromResId());
    }

    static String aperto(InfoActivity info) {
        return shadowOf(info).getNextStartedActivity().getData().toString();
    }

    @Test
    public void linksOpenTheSiteTheAppOrItsWebPage() {
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        info.goToWebSite(null);
        assertEquals("http://calcio.example/", aperto(info));
        info.goToFacebook(null);
        assertEquals("http://www.facebook.com/exampleteam", aperto(info));

        // Once a package named com.facebook.katana is installed, the same button opens an fb:
        // profile address instead of the web page.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(info.getPackageManager()).installPackage(facebook);
        info.goToFacebook(null);
        assertEquals("fb://profile/000000000000000", aperto(info));
    }

    @Test
    public void aMissingAppActivityFallsBackToTheWebPage() {
        InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
        // With checkActivities on, starting an intent that no activity resolves fails. The test
        // registers a browser only for the VIEW intent of this page, and goToGooglePlus is
        // expected to end up opening that page.
        shadowOf(Applicazione.mApplication).checkActivities(true);
        String pagina = "https://plus.google.com/000000000000000000000";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pagina)), browser);
        info.goToGooglePlus(null);
        assertEquals(pagina, aperto(info));
    }
}
