/*
 * Checks voice access by HUD level. At nv 2 the voice layer shows, but its buttons stay gone and
 * no WebView exists. At nv 3 the buttons show and a voice page loads from the bc.voz base with
 * room, token and nick. A short mic tap asks the page to toggle, and when the page reports through
 * BCVozNative that the mic is open, Motor receives the /hud voz 1 chat command.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.meldarex.mobile.game.Motor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VozTest {

    @Test
    public void nivelTresGanhaAVozComAPaginaDoTokenEOMicAlterna() throws Exception {
        // Set before entrar so the voice page address is built from this base.
        System.setProperty("bc.voz", "http://localhost:8095/voz/");
        Jogador j = new Jogador().entrar();
        // Read by reflection from private static fields of Hud, so these names must match Hud's
        // fields.
        View camada = Jogador.campo(Hud.class, "vozCamada"), botoes = Jogador.campo(Hud.class, "vozBox");
        // Nível 2: sem voz, nem botão nem página.
        j.servidor("§HUD§{\"nv\":2,\"nk\":\"Ana\",\"vz\":\"t.k.2.x\"}", () -> camada.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, botoes.getVisibility());
        assertTrue(j.vistas("WebView").isEmpty());

        j.servidor("§HUD§{\"nv\":3,\"vz\":\"t.k.3.x\"}", () -> botoes.getVisibility() == View.VISIBLE);
        WebView pagina = (WebView) j.vistas("WebView").get(0);
        assertEquals("http://localhost:8095/voz/voz.html?hud=1&room=cidade&token=t.k.3.x&nick=Ana",
                shadowOf(pagina).getLastLoadedUrl());
        try (Motor motor = new Motor()) {
            // Um toque curto no mic: a página alterna, e o mic aberto que ela avisa vai ao servidor.
            View mic = Jogador.campo(Hud.class, "botaoVoz");
            long t = SystemClock.uptimeMillis();
            mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Down and up 80 ms apart, at the same point; the page is expected to receive the
            // toggle script.
            mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
            Jogador.esperar(() -> "window.bcVoz&&window.bcVoz.alternar()".equals(shadowOf(pagina).getLastEvaluatedJavascript()));
            ((Voz.Bridge) shadowOf(pagina).getJavascriptInterface("BCVozNative")).estado(true);
            Jogador.esperar(() -> motor.recebeu().contains("chat: /hud voz 1\n"));
        }
    }
}
