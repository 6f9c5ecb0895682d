/*
 * Drives the results section. It covers opening on the current round, a round's matches and
 * events, a match with empty team objects, adding a match to the calendar, and refreshing scores
 * after the served season changes. turno picks section 1, moves the pager to a page and calls
 * caricato. caricato polls until that page's ExpandableListView exists and has at least one group.
 * Page numbers are zero-based, so page 4 is round 5. A test that serves a changed season restarts
 * the feed server in a finally block, so later tests see the original file.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import feed.FeedServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RisultatiTest extends Feed {

    /** The list of a round's page (0 is round 1), once its matches are loaded. */
    static ExpandableListView turno(MainActivity activity, int pagina) {
        RisultatiActivity risultati = (RisultatiActivity) sezione(activity, 1, RisultatiActivity.class);
        risultati.switchCurrentItem(pagina);
        return caricato(activity, pagina);
    }

    static ExpandableListView caricato(MainActivity activity, int pagina) {
        ExpandableListView[] lista = new ExpandableListView[1];
        aspetta(() -> { // a page's list is tagged with its number and "1"
            // The tag is the page number joined as text with "1", so page 5 is found as "51". The
            // lookup is repeated on every poll because the page view may not exist yet.
            lista[0] = (ExpandableListView) activity.findViewById(R.id.pager).findViewWithTag(pagina + "1");
            return lista[0] != null && lista[0].getExpandableListAdapter().getGroupCount() > 0;
        });
        return lista[0];
    }

    @Test
    public void opensOnTheCurrentRound() {
        MainActivity activity = Feed.avviaApp();
        RisultatiActivity risultati = (RisultatiActivity) sezione(activity, 1, RisultatiActivity.class);
        // Index 4 is the fifth round, one less than the pagCorrente of 5 checked in
        // ClassificaTest.
        assertEquals(4, risultati.mViewPager.getCurrentItem());
        assertEquals("5\u00b0 TURNO", risultati.mViewPager.getAdapter().getPageTitle(4));
    }

    @Test
    public void roundListsItsMatchesWithGoalsAndCards() {
        ExpandableListView lista = turno(Feed.avviaApp(), 1);
        // Page 1, round 2, has two matches. Group 1 is the second one: Orsi at home, finished 0 -
        // 2.
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());
        View partita = lista.getExpandableListAdapter().getGroupView(1, false, null, lista);
        assertEquals("Orsi", testo(partita, R.id.squadra_sx));
        assertEquals("0 - 2", testo(partita, R.id.risultato));
        assertEquals("Full Time", testo(partita, R.id.stato));
        // The date of a finished match has no click listener. The tests below show that the date
        // of a match still to play does have one.
        assertFalse(partita.findViewById(R.id.data_ora).hasOnClickListeners());

        // Child 0 of a group is one LinearLayout with a row per event line. Row 0 pairs a home
        // goal at 88' with an away goal at 15'. Row 1 has only an away own goal, so its home cell
        // l1 is INVISIBLE.
        LinearLayout eventi = (LinearLayout) lista.getExpandableListAdapter().getChildView(1, 0, true, null, lista);
        assertEquals(2, eventi.getChildCount());
        assertEquals("88' Ferri", testo(eventi.getChildAt(0), R.id.txt_l1));
        assertEquals("15'Neri", testo(eventi.getChildAt(0), R.id.txt_l2));
        assertEquals("71'Costa (aut.)", testo(eventi.getChildAt(1), R.id.txt_l2));
        assertEquals(View.INVISIBLE, eventi.getChildAt(1).findViewById(R.id.l1).getVisibility());
    }

    @Test
    public void aMatchWithoutGoalArraysShowsItsTeamsAndItsDateAddsIt() {
        MainActivity activity = Feed.avviaApp();
        ExpandableListView lista = turno(activity, 4);
        // Replaces the stored JSON of page 4 with one not-started match whose teamhome and
        // teamaway objects are empty.
        Applicazione.giornate.setStr(4, "[{\"teamhome_name\":\"Lupi\",\"teamaway_name\":\"Orsi\",\"team1_nome\":\"Lupi\","
                + "\"team2_nome\":\"Orsi\",\"status\":\"NS\",\"period\":\"Not Started\",\"datelocal\":\"2026-09-28 15:00\","
                + "\"data_ora\":\"\",\"stadio\":\"Stadio del Bosco\",\"city\":\"Boscoalto\",\"teamhome\":{},\"teamaway\":{}}]");
        RisultatiActivity risultati = (RisultatiActivity) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The child fragment manager can hold several pages. Only the one whose ARG_SECTION_NUMBER
        // is 4 is refreshed, so its list rereads the new JSON.
        for (Fragment pagina : risultati.getChildFragmentManager().getFragments()) {
            if (pagina.getArguments().getInt(RisultatiIncontroFragment.ARG_SECTION_NUMBER) == 4) {
                ((RisultatiIncontroFragment) pagina).refresh();
            }
        }
        View partita = lista.getExpandableListAdapter().getGroupView(0, false, null, lista);
        assertEquals("Lupi", testo(partita, R.id.squadra_sx));
        // Without goal arrays the score reads 0 - 0, and tapping the date still starts a calendar
        // intent titled with both teams.
        assertEquals("0 - 0", testo(partita, R.id.risultato));
        partita.findViewById(R.id.data_ora).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(CalendarContract.Events.TITLE).startsWith("Lupi - Orsi"));
    }

    @Test
    public void tappingTheDateOfAMatchToPlayAddsItToTheCalendar() {
        MainActivity activity = Feed.avviaApp();
        RisultatiActivity risultati = (RisultatiActivity) sezione(activity, 1, RisultatiActivity.class);
        risultati.switchCurrentItem(5);
        risultati.switchCurrentItem(4); // makes the page of round 4 last; back on 6 it is dropped
        risultati.switchCurrentItem(5);
        ExpandableListView lista = caricato(activity, 5);
        View partita = lista.getExpandableListAdapter().getGroupView(0, false, null, lista);
        // Page 5 is round 6, whose first match has a date and time still to come in the served
        // season.
        assertEquals("2026-10-04 20:45", testo(partita, R.id.data_ora));
        partita.findViewById(R.id.data_ora).performClick();

        Intent evento = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, evento.getAction());
        // The title starts with the two teams and is followed directly by the stadium name, with
        // no separator between them.
        assertTrue(evento.getStringExtra(CalendarContract.Events.TITLE).startsWith("Orsi - AquileStadio del Lago"));
        assertEquals("Stadio del Lago", evento.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long inizio = evento.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // The event lasts 105 minutes: 105 × 60 × 1000 = 6,300,000 ms between begin and end.
        assertEquals(105 * 60 * 1000L, evento.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - inizio);
    }

    @Test
    public void refreshItemShowsTheNewScoresOfTheRoundShown() throws Exception {
        MainActivity activity = Feed.avviaApp();
        ExpandableListView lista = turno(activity, 5);
        assertEquals("Not Started", testo(lista.getExpandableListAdapter().getGroupView(0, false, null, lista), R.id.stato));
        // Writes a temporary copy of the season file. In it, "giocata" is appended to one match
        // line and a gol line is inserted after it, so the refreshed page should read 1 - 0.
        Path stagione = Files.createTempFile("stagione", ".txt");
        String testo = new String(Files.readAllBytes(STAGIONE), StandardCharsets.UTF_8);
        Files.write(stagione, testo.replace("partita|4|1|2026-10-04 20:45|",
                "partita|4|1|2026-10-04 20:45|giocata\ngol|9|4|Luigi|Ferri").getBytes(StandardCharsets.UTF_8));
        avvia(stagione, FeedServer.PREFISSO_TOKEN);
        try {
            // After the refresh, caricato waits again because the list may be rebuilt. The pager
            // must stay on page 5 rather than return to page 4, the current round.
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
            lista = caricato(activity, 5);
            assertEquals("1 - 0", testo(lista.getExpandableListAdapter().getGroupView(0, false, null, lista), R.id.risultato));
            RisultatiActivity risultati = (RisultatiActivity) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(5, risultati.mViewPager.getCurrentItem());
        } finally {
            // Serves the original season again even if an assertion failed.
            avvia();
        }
    }
}
