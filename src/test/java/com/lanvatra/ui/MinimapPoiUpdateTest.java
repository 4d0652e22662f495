package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinimapPoiUpdateTest {

    @Test
    public void aStoredPoiMovesEvenWhenTheListIsFull() throws Exception {
        Jogador j = new Jogador().entrar();
        StringBuilder longe = new StringBuilder();
        for (int id = 0; id < 80; id++) longe.append(id).append(":0:0;");
        View mapa = j.vistas("Minimapa$Vista").get(0);
        j.servidor("§HUD§{\"mp\": \"" + longe + "\"}", () -> mapa.getVisibility() == View.VISIBLE && mapa.getWidth() > 0);
        assertEquals(0, pinosNoJogador(mapa));
        // POI 7 moves to the player's spot (the engine stand-in's): its pin is drawn at the centre.
        j.servidor("§HUD§{\"mp\": \"7:1544.7:-1675.5\"}", () -> pinosNoJogador(mapa) == 1);
    }

    /** The bitmaps that a frame of the minimap draws centred on its middle, where the player is. */
    private static int pinosNoJogador(View mapa) {
        int[] n = {0};
        mapa.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap b, float x, float y, Paint p) {
                if (x + b.getWidth() / 2f == mapa.getWidth() / 2f && y + b.getHeight() / 2f == mapa.getHeight() / 2f) n[0]++;
            }
        });
        return n[0];
    }
}
