package com.lanvatra.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaponsEditorPreviewTest {

    @Test
    public void theEditorPreviewShowsOnlyTheFistAsHeldAndLarge() throws Exception {
        Jogador j = new Jogador().entrar();
        // The engine's stand-in player holds the M4: its card is the held one in the dock, shown
        // once the server's HUD data comes.
        j.servidor("§HUD§{}", () -> cartoes(j).size() == 2);
        new Ponte.Js().editarHud();
        Jogador.esperar(HudEditor::aberto);
        List<View> c = cartoes(j);
        View m4 = c.get(0), soco = c.get(1);
        Field naMao = m4.getClass().getDeclaredField("naMao");
        naMao.setAccessible(true);
        assertTrue(naMao.getBoolean(soco));
        assertFalse(naMao.getBoolean(m4));
        assertTrue(soco.getLayoutParams().width > m4.getLayoutParams().width);
    }

    /** The weapon cards on screen, left to right (the fist last). */
    private static List<View> cartoes(Jogador j) {
        return j.vistas("Armas$Cartao").stream().filter(v -> v.getVisibility() == View.VISIBLE)
                .collect(Collectors.toList());
    }
}
