/*
 * Checks how the app reports failures: every string Util.contentEvaluate rejects puts an
 * ErrorFragment in the container, each with its own title. The causes covered are no network, a
 * refused token and an error answer. senzaRete removes the active network from the shadowed
 * ConnectivityManager, and errore waits for the error screen. A refused token is produced by
 * restarting the feed server with another prefix. The finally block restores that prefix so later
 * tests get the normal feed.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ErroriTest extends Feed {

    static void senzaRete() {
        ConnectivityManager cm = (ConnectivityManager) Applicazione.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void errore(MainActivity activity) {
        aspetta(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ErrorFragment);
    }

    @Test
    public void contentEvaluateShowsTheScreenOfEachError() {
        MainActivity activity = Feed.avviaApp();
        String[][] casi = {{null, "Connessione assente"}, {"unauthorized!", "Non autorizzato"},
                {"connectionError", "Errore di connessione"}};
        for (String[] caso : casi) {
            // null, "unauthorized!" and "connectionError" are each rejected and each switches the
            // screen, while a JSON array string like "[]" is accepted.
            assertFalse(Util.contentEvaluate(activity, caso[0]));
            errore(activity);
            assertEquals(caso[1], activity.getTitle());
        }
        assertTrue(Util.contentEvaluate(activity, "[]"));
    }

    @Test
    public void offlineWithoutCacheShowsMissingConnection() {
        senzaRete();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Position 3 is the scorers section. With no network and no stored data, its task ends on
        // the missing-connection screen.
        sezione(activity, 3, StatisticheActivity.class);
        errore(activity);
        assertEquals("Connessione assente", activity.getTitle());
    }

    @Test
    public void wrongTokenShowsUnauthorized() throws Exception {
        Feed.avviaApp();
        avvia("un altro prefisso");
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            errore(activity);
            assertEquals("Non autorizzato", activity.getTitle());
        } finally {
            avvia();
        }
    }

    @Test
    public void anErrorAnsweredWhileTheAppIsInTheBackgroundShowsOnReturn() {
        // Waits for the start-up rounds itself instead of calling avviaApp, because the activity
        // must be built with a controller to take it through pause and stop.
        aspetta(() -> Applicazione.giornate.numeroPagine == 6);
        ActivityController<MainActivity> schermo = Robolectric.buildActivity(MainActivity.class).setup();
        schermo.pause().saveInstanceState(new Bundle()).stop();
        assertFalse(Util.contentEvaluate(schermo.get(), "unauthorized!")); // a download's answer, the app left
        // The rejection came while the activity was stopped. The test expects the error screen
        // once the activity is started and resumed again.
        schermo.start().resume();
        errore(schermo.get());
        assertEquals("Non autorizzato", schermo.get().getTitle());
    }

    @Test
    public void offlineWithCacheShowsCachedStandings() {
        MainActivity activity = Feed.avviaApp();
        ClassificaTest.tabella(activity);
        senzaRete();
        // Leaving to section 4 and coming back to 0 rebuilds the standings while offline. The
        // table therefore shows data kept from the first load.
        sezione(activity, 4, MainActivity.PlaceholderFragment.class);
        sezione(activity, 0, ClassificaActivity.class);
        TableLayout tabella = ClassificaTest.tabella(activity);
        assertEquals("Aquile", testo(tabella.getChildAt(2), R.id.squadra));
        assertFalse(Util.isOnline(activity));
    }
}
