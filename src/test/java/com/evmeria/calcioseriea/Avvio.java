package com.evmeria.calcioseriea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app as a phone starts it, against the feed stand-in. It waits for the start-up
 * downloads, goes through the five sections with the section drawer and writes a PNG of each
 * screen under target/screens. Not part of the test run: `mvn -B test -Dtest=Avvio`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio extends Feed {

    @Test
    public void sezioni() throws Exception {
        MainActivity activity = avviaApp();
        Class<?>[] sezioni = {ClassificaActivity.class, RisultatiActivity.class, SquadreActivity.class,
                StatisticheActivity.class, MainActivity.PlaceholderFragment.class};
        File cartella = new File("target/screens");
        cartella.mkdirs();
        for (int i = 0; i < sezioni.length; i++) {
            sezione(activity, i, sezioni[i]);
            long fine = System.currentTimeMillis() + 2000;
            aspetta(() -> System.currentTimeMillis() > fine);
            ExpandableListView partite = (ExpandableListView) activity.findViewById(R.id.list);
            if (partite != null && partite.getExpandableListAdapter().getGroupCount() > 0) {
                partite.expandGroup(0);
                aspetta(() -> true);
            }
            View schermo = activity.getWindow().getDecorView();
            Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
            schermo.draw(new Canvas(immagine));
            File png = new File(cartella, "sezione" + (i + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Schermata: " + png.getAbsolutePath());
        }
    }
}
