/*
 * Opens the third team's page in the teams section and checks what it shows: its row in the
 * standings table, its scorers, own goals and yellow and red cards. It then draws the same page
 * again and checks that no row is added twice. The standings are loaded first through
 * ClassificaTest.tabella, because the team pages read those rows.
 */
package com.evmeria.calcioseriea;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SquadraTest extends Feed {

    @Test
    public void teamPageShowsItsRowScorersAndCards() {
        MainActivity activity = Feed.avviaApp();
        ClassificaTest.tabella(activity); // the standings rows the team pages read
        SquadreActivity squadre = (SquadreActivity) sezione(activity, 2, SquadreActivity.class);
        // Switching to item 2 brings up the SquadraFragment whose ARG_SECTION_NUMBER is 2, the one
        // the condition below looks for.
        squadre.switchCurrentItem(2);
        // A one-slot array lets the lambda hand back the page view, since a lambda can only
        // capture locals that are never reassigned.
        View[] pagina = new View[1];
        aspetta(() -> {
            for (Fragment f : squadre.getChildFragmentManager().getFragments()) {
                // A fragment counts only once its view exists and its section argument is 2,
                // because the pager also keeps the pages next to it.
                if (f instanceof SquadraFragment && f.getView() != null && f.getArguments().getInt(SquadraFragment.ARG_SECTION_NUMBER) == 2) {
                    pagina[0] = f.getView();
                }
            }
            // The page is ready only when its data block is visible, so every read below sees
            // filled lists.
            return pagina[0] != null && pagina[0].findViewById(R.id.squadra_dati).getVisibility() == View.VISIBLE;
        });

        View riga = ((TableLayout) pagina[0].findViewById(R.id.tabella_classifica)).getChildAt(1); // Lupi
        assertEquals("3", testo(riga, R.id.pos));
        assertEquals("4", testo(riga, R.id.punti));
        LinearLayout marcatori = (LinearLayout) pagina[0].findViewById(R.id.marcatori);
        // The scorers list has 2 rows, and the first shows 3 goals for Neri.
        assertEquals(2, marcatori.getChildCount());
        assertEquals("3", testo(marcatori.getChildAt(0), R.id.gol));
        assertEquals("Neri", testo(marcatori.getChildAt(0), R.id.giocatore_cognome));
        assertEquals(1, ((LinearLayout) pagina[0].findViewById(R.id.autogol)).getChildCount());
        // Red cards are checked as an empty list, so an empty section must add no rows at all.
        assertEquals(0, ((LinearLayout) pagina[0].findViewById(R.id.cartellini_rossi)).getChildCount());
        assertEquals(2, ((LinearLayout) pagina[0].findViewById(R.id.cartellini_gialli)).getChildCount());

        for (Fragment f : squadre.getChildFragmentManager().getFragments()) {
            // The fragment is found again by its view so that refresh redraws exactly the page
            // whose layouts were counted.
            if (f.getView() == pagina[0]) {
                ((SquadraFragment) f).refresh(1); // drawn again on the same view: no row twice
            }
        }
        // marcatori is the same LinearLayout that was counted before, so the count of 2 proves the
        // old rows were cleared before drawing again.
        assertEquals(2, marcatori.getChildCount());
        assertEquals(2, ((LinearLayout) pagina[0].findViewById(R.id.cartellini_gialli)).getChildCount());
    }
}
