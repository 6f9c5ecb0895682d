package com.evmeria.calcioseriea;

import static org.junit.Assert.assertTrue;

import com.evmeria.calcioseriea.data.RisultatiPersistenza;
import com.evmeria.calcioseriea.data.SquadrePersistenza;
import com.evmeria.calcioseriea.data.StatistichePersistenza;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import feed.FeedServer;

/**
 * Base of the tests that run the app: the feed stand-in on port 80, a fresh process's statics
 * after each test, waiting on the app's tasks and picking a section as a tap in the drawer does.
 */
public abstract class Feed {
    static FeedServer server;
    static final Path STAGIONE = Paths.get("stubs/feed/stagione.txt");

    /** Starts the stand-in with the app's prefix, or with another one (every token refused). */
    static void avvia(String prefisso) throws IOException {
        avvia(STAGIONE, prefisso);
    }

    /** Serves another season file. */
    static void avvia(Path stagione, String prefisso) throws IOException {
        if (server != null) {
            server.ferma();
        }
        try {
            server = new FeedServer(stagione, prefisso).avvia(80);
        } catch (BindException e) {
            server = null; // already served by another sandbox of this run
        }
    }

    static void avvia() throws IOException {
        avvia(FeedServer.PREFISSO_TOKEN);
    }

    @BeforeClass
    public static void feed() throws IOException {
        if (server == null) {
            avvia();
        }
    }

    /** What a new process starts with; Robolectric keeps the app's own statics between tests. */
    @After
    public void azzera() throws InterruptedException {
        CountDownLatch finiti = new CountDownLatch(1); // after the tasks this test queued
        AsyncTask.SERIAL_EXECUTOR.execute(finiti::countDown);
        finiti.await(20, TimeUnit.SECONDS);
        Applicazione.giornate = new RisultatiPersistenza(0);
        Applicazione.squadre = new SquadrePersistenza();
        Applicazione.statistiche = new StatistichePersistenza();
    }

    static void aspetta(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 20000;
        while (!condizione.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fine);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // and the frames it posted
    }

    /** Waits for the start-up downloads (teams and rounds), then starts MainActivity. */
    static MainActivity avviaApp() {
        aspetta(() -> Applicazione.squadre.nomeSquadre.size() == 4 && Applicazione.giornate.numeroPagine == 6);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The text of the view with this id inside a row. */
    static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    /** Picks a section in the first drawer, as a tap on its row does, and waits for its fragment. */
    static Fragment sezione(MainActivity activity, int posizione, Class<?> tipo) {
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, posizione, posizione);
        aspetta(() -> tipo.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
