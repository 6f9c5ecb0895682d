package com.evmeria.calcioseriea.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evmeria.calcioseriea.Applicazione;
import com.evmeria.calcioseriea.Feed;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The given SQL lists and deletes by an _id column that its table has no: lista() on a table with
 * rows and deletePartita() fail (reported, not changed); these tests cover what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest extends Feed {

    static Partita partita() {
        Partita p = new Partita();
        p.ts = "2026-08-23 20:45";
        p.team1 = "1";
        p.team2 = "2";
        return p;
    }

    @Test
    public void insertsAMatchOnceAndListsNoneWhenEmpty() {
        Model model = new Model(Applicazione.mApplication);
        assertEquals(0, model.lista().size());
        Partita p = partita();
        assertTrue(model.insertUpdate(p));
        assertEquals(1, p._id);
        assertFalse(model.insertUpdate(p)); // stored already
        assertFalse(model.insertUpdate(partita())); // same time and teams: the key refuses it
        assertFalse(model.insertUpdate(null));
        assertFalse(model.deletePartita(0));
    }

    @Test
    public void debugCopyGoesToDownloadsOnlyInDebugMode() {
        Model model = new Model(Applicazione.mApplication);
        model.insertUpdate(partita());
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "smartbrother.sqlite");
        copia.getParentFile().mkdirs();
        model.debugDB();
        assertFalse(copia.exists());
        Costanti.isDebugMode = true;
        try {
            model.debugDB();
        } finally {
            Costanti.isDebugMode = false;
        }
        assertTrue(copia.length() > 0);
    }
}
