/*
 * Checks Model on the app's database: inserting a match, listing it, refusing duplicates and
 * deleting by id, and copying the database to the public downloads folder only when
 * Costanti.isDebugMode is set. partita builds the match both tests store, with a fixed time and
 * the team ids "1" and "2".
 */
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
    public void insertsListsAndDeletesAMatchOnce() {
        Model model = new Model(Applicazione.mApplication);
        assertEquals(0, model.lista().size());
        Partita p = partita();
        p.goal1 = "2";
        assertTrue(model.insertUpdate(p));
        // insertUpdate writes the new row id back into the object it was given, and the first row
        // gets id 1.
        assertEquals(1, p._id);
        Partita letta = model.lista().get(0);
        assertEquals(1, letta._id);
        assertEquals("2", letta.goal1);
        // Passing the same object again, now carrying id 1, returns false.
        assertFalse(model.insertUpdate(p)); // stored already
        assertFalse(model.insertUpdate(partita())); // same time and teams: the key refuses it
        // null is refused with false rather than an exception.
        assertFalse(model.insertUpdate(null));
        // Deleting an id that does not exist returns false, and deleting the stored one returns
        // true.
        assertFalse(model.deletePartita(0));
        assertTrue(model.deletePartita(1));
        assertEquals(0, model.lista().size());
    }

    @Test
    public void debugCopyGoesToDownloadsOnlyInDebugMode() {
        Model model = new Model(Applicazione.mApplication);
        model.insertUpdate(partita());
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "smartbrother.sqlite");
        // The downloads folder is created first so that only the debug check can decide whether
        // the copy appears.
        copia.getParentFile().mkdirs();
        model.debugDB();
        // Without isDebugMode, debugDB writes nothing there.
        assertFalse(copia.exists());
        Costanti.isDebugMode = true;
        try {
            model.debugDB();
        } finally {
            // The static flag is put back in finally so later tests run with debug mode off.
            Costanti.isDebugMode = false;
        }
        // A length above zero shows the copy holds data, which needs the match inserted above.
        assertTrue(copia.length() > 0);
    }
}
