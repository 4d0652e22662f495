package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.meldarex.mobile.game.Motor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HudStartTest {

    @Test
    public void theHudStartsAfterTheFirstDialogAndShowsWhatTheServerSends() throws Exception {
        Jogador j = new Jogador().entrar();
        j.servidor("[12:00:00] §HUD§{\"v\":1,\"hp\":80,\"ar\":50,\"fo\":70,\"se\":60,\"d\":1500,\"pr\":3,"
                + "\"t\":\"Pizza entregue\",\"tt\":1,\"mi\":{\"t\":\"Entrega\",\"c\":\"Leve a pizza\"}}");
        j.servidor("§HUD§{\"d\":1700}");
        // Vitals: health and armour, hunger and thirst once sent; the notice; the wanted level.
        assertEquals(4, j.vistas("Hud$Barra").stream().filter(View::isShown).count());
        assertTrue(j.texto("Pizza entregue").isShown());
        assertTrue(j.texto("3").isShown());
        // Money with its change and the mission card, drawn by Celeste.
        String celeste = j.desenho("Celeste");
        assertTrue(celeste, celeste.contains("R$ 1.700\n+ R$ 200\nENTREGA\nLeve a pizza\n"));
        // The top bar's first button asks the server for the rewards screen.
        try (Motor motor = new Motor()) {
            View premios = (View) j.vistas("BarraCelestial$Bola").get(0).getParent();
            Jogador.toque(premios, 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            assertTrue(motor.recebeu(), motor.recebeu().contains("chat: /hud recompensas\n"));
        }
        // Dark mode and a narrower window in the middle of a game: the same game and its HUD stay.
        Configuration c = new Configuration(j.jogo.getResources().getConfiguration());
        c.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        c.smallestScreenWidthDp -= 100;
        j.controle.configurationChange(c);
        assertSame(j.jogo, j.controle.get());
        assertTrue(j.texto("Pizza entregue").isShown());
    }
}
