/*
 * Checks MainActivity's sections through the Feed helpers: the fragment and title each drawer
 * position shows, the second drawer that lists rounds or teams and moves the section's pager, the
 * width that closes that drawer where there are no pages, the scorers and past-winners lists, the
 * two menu items and the notification setting. Each test starts the app afresh with Feed.avviaApp.
 * The counts and names it expects come from the data the tests are fed, so changing that data
 * means changing these numbers.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SezioniTest extends Feed {

    @Test
    public void eachSectionShowsItsFragmentAndTitle() {
        MainActivity activity = Feed.avviaApp();
        Class<?>[] tipi = {ClassificaActivity.class, RisultatiActivity.class, SquadreActivity.class,
                StatisticheActivity.class, MainActivity.PlaceholderFragment.class};
        String[] titoli = {"Classifica", "Risultati", "Squadre", "Marcatori", "Albo d'oro"};
        // The sections are opened from the last to the first, so each one is reached from a later
        // one and the loop ends on position 0; mNumberCurrentSection counts from 1, so position i
        // must give i + 1.
        for (int i = tipi.length - 1; i >= 0; i--) {
            sezione(activity, i, tipi[i]);
            assertEquals(titoli[i], activity.getSupportActionBar().getTitle());
            assertEquals(i + 1, MainActivity.mNumberCurrentSection);
        }
        // the pages of rounds and teams left with their section: two drawers and the standings
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void secondDrawerListsRoundsAndMovesThePagerAfterTeams() {
        MainActivity activity = Feed.avviaApp();
        // Teams is opened before results, so the result pager is checked right after leaving the
        // teams section.
        sezione(activity, 2, SquadreActivity.class);
        RisultatiActivity risultati = (RisultatiActivity) sezione(activity, 1, RisultatiActivity.class);
        ListView drawer2 = (ListView) activity.findViewById(R.id.navigation_drawer2);
        assertEquals(6, drawer2.getAdapter().getCount());
        assertEquals("1\u00b0 TURNO", drawer2.getAdapter().getItem(0));
        // The result pager starts on item 4 before any click in the drawer.
        assertEquals(4, risultati.mViewPager.getCurrentItem());
        // Drawer position 1 must move the pager to item 1: the list position is used directly as
        // the pager index.
        drawer2.performItemClick(null, 1, 1);
        assertEquals(1, risultati.mViewPager.getCurrentItem());
    }

    @Test
    public void secondDrawerListsTeamsAndMovesThePager() {
        MainActivity activity = Feed.avviaApp();
        SquadreActivity squadre = (SquadreActivity) sezione(activity, 2, SquadreActivity.class);
        ListView drawer2 = (ListView) activity.findViewById(R.id.navigation_drawer2);
        // The team drawer lists names in pager order, so entry 3 and page 3 are the same team.
        assertEquals("Orsi", drawer2.getAdapter().getItem(3));
        drawer2.performItemClick(null, 3, 3);
        assertEquals(3, squadre.mViewPager.getCurrentItem());
    }

    @Test
    public void secondDrawerIsClosedWhereThereAreNoPages() {
        MainActivity activity = Feed.avviaApp();
        // Width 0 is how the second drawer is kept closed: 0 on the opening section, above 0 on
        // results, and 0 again on scorers.
        assertEquals(0, activity.findViewById(R.id.navigation_drawer2).getLayoutParams().width);
        sezione(activity, 1, RisultatiActivity.class);
        assertTrue(activity.findViewById(R.id.navigation_drawer2).getLayoutParams().width > 0);
        sezione(activity, 3, StatisticheActivity.class);
        assertEquals(0, activity.findViewById(R.id.navigation_drawer2).getLayoutParams().width);
    }

    @Test
    public void scorersScreenFillsBothLists() {
        MainActivity activity = Feed.avviaApp();
        sezione(activity, 3, StatisticheActivity.class);
        ListView marcatori = (ListView) activity.findViewById(R.id.marcatori);
        ListView autogol = (ListView) activity.findViewById(R.id.autogol);
        // The adapter is set only once the list is filled, so the test passes a not-null adapter
        // check to Feed.aspetta before counting rows.
        Feed.aspetta(() -> marcatori.getAdapter() != null);
        assertEquals(8, marcatori.getAdapter().getCount());
        TextView giocatore = (TextView) marcatori.getAdapter().getView(0, null, marcatori).findViewById(R.id.giocatore);
        // The player cell shows the surname, then a tab, then the name.
        assertEquals("Rossi\tMario", giocatore.getText().toString());
        for (int volta = 0; volta < 2; volta++) { // rows drawn again, in any order, as on scrolling back
            // Each call passes null as convertView, so every row is inflated anew and its goal
            // text and background must come from its own position alone.
            assertEquals("4", testo(marcatori.getAdapter().getView(0, null, marcatori), R.id.gol));
            View terzo = marcatori.getAdapter().getView(3, null, marcatori); // 2 goals, as the row above
            // A row whose goal count equals the row above shows an empty goal cell and a dark grey
            // background.
            assertEquals("", testo(terzo, R.id.gol));
            assertEquals(Color.DKGRAY, ((ColorDrawable) terzo.getBackground()).getColor());
        }
        // The own-goal list is filled in the same screen with its own adapter.
        assertEquals(2, autogol.getAdapter().getCount());
    }

    @Test
    public void palmaresListsPastWinners() {
        MainActivity activity = Feed.avviaApp();
        sezione(activity, 4, MainActivity.PlaceholderFragment.class);
        ListView lista = (ListView) activity.findViewById(R.id.palmares_lista);
        Feed.aspetta(() -> lista.getAdapter() != null);
        // Past winners come out as 3 rows, and row 0 holds the first season of the data.
        assertEquals(3, lista.getAdapter().getCount());
        TextView stagione = (TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.stagione);
        assertEquals("2022 - 2023", stagione.getText().toString());
    }

    @Test
    public void menuItemsOpenInfoAndSettings() {
        MainActivity activity = Feed.avviaApp();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        // getNextStartedActivity pops the started intents in order, so each click is checked
        // against the activity it started.
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(PreferenzeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsNotificationIsWhatTheAppReads() {
        // setupActivity creates, starts and resumes the settings screen, so its preferences are
        // bound before they are read.
        PreferenzeActivity preferenze = Robolectric.setupActivity(PreferenzeActivity.class);
        // The notification setting reads false before the box is checked.
        assertFalse(Applicazione.mApplication.isNotificationEnabled());
        ((CheckBoxPreference) preferenze.findPreference("notification")).setChecked(true);
        assertTrue(Applicazione.mApplication.isNotificationEnabled());
        // With the box checked, isManual is expected to read true as well.
        assertTrue(Applicazione.mApplication.isManual());
    }
}
