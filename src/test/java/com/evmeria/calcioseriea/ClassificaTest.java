/*
 * Starts the app against the season file served by Feed and checks three things: the start-up
 * data, the standings table built from the results, and tapping a standings row. tabella polls
 * until the container holds ClassificaActivity and its table has more than two children, then
 * returns the table. Team rows are read from child index 2 on.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.support.v4.app.Fragment;
import android.widget.TableLayout;

import com.evmeria.calcioseriea.data.PrimaryChoices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassificaTest extends Feed {

    static TableLayout tabella(MainActivity activity) {
        Feed.aspetta(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ClassificaActivity
                && ((TableLayout) activity.findViewById(R.id.tabella_classifica)).getChildCount() > 2);
        return (TableLayout) activity.findViewById(R.id.tabella_classifica);
    }

    @Test
    public void startLoadsTeamsRoundsAndMenu() {
        Feed.avviaApp();
        assertEquals("Aquile", Applicazione.squadre.nomeSquadre.get(0).nome);
        assertEquals("Falchi", Applicazione.squadre.nomeSquadre.get(1).nome);
        assertEquals("Orsi", Applicazione.squadre.nomeSquadre.get(3).nome);
        // Agrees with RisultatiTest, where the results pager opens on index 4, the fifth round.
        assertEquals(5, Applicazione.giornate.pagCorrente);
        assertEquals(5, PrimaryChoices.ITEMS.size());
        assertEquals("MR", PrimaryChoices.ITEMS.get(3).id);
        assertTrue(Applicazione.flags.immagini.get("null.png") != null);
        // decoding the flags on the main thread leaves it at its own priority
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void opensOnStandingsComputedFromResults() {
        MainActivity activity = Feed.avviaApp();
        TableLayout tabella = tabella(activity);
        assertEquals("Classifica", activity.getSupportActionBar().getTitle());
        // Six children are two leading rows plus the four teams loaded at start-up, so Aquile at
        // index 2 is first and Orsi at index 5 is last.
        assertEquals(6, tabella.getChildCount());
        assertEquals("Aquile", testo(tabella.getChildAt(2), R.id.squadra));
        assertEquals("8", testo(tabella.getChildAt(2), R.id.punti));
        assertEquals("Orsi", testo(tabella.getChildAt(5), R.id.squadra));
        assertEquals("-3", testo(tabella.getChildAt(5), R.id.difr));
    }

    @Test
    public void tappingARowOpensThatTeam() {
        MainActivity activity = Feed.avviaApp();
        tabella(activity).getChildAt(4).performClick(); // Lupi, third
        Feed.aspetta(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SquadreActivity);
        Fragment squadre = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Table child 4 is the third team, so the team pager opens on index 2, which is the row
        // index minus the two leading rows.
        assertEquals(2, ((SquadreActivity) squadre).mViewPager.getCurrentItem());
    }
}
