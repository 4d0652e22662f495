/*
 * Checks what happens when the keyboard-and-mouse setting is turned on through the page bridge,
 * called from a thread named like the WebView's bridge thread. The call must answer with the
 * updated values, switch the input mode on, and make the HUD show its key-hint card.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFromThePageTest {

    @Test
    public void keyboardAndMouseTurnedOnFromThePagesThreadShowTheKeyHints() throws Exception {
        Jogador j = new Jogador().entrar();
        // The page calls the bridge on the WebView's own JavaBridge thread.
        AtomicReference<String> resposta = new AtomicReference<>();
        // cfgMudar runs off the main thread here, so the card can only appear once the main looper
        // runs, which the wait below advances.
        Thread pagina = new Thread(() -> resposta.set(new Ponte.Js().cfgMudar("teclado_mouse", "1")), "JavaBridge");
        pagina.start();
        Jogador.esperar(() -> !pagina.isAlive());
        // The answer is JSON whose v object holds the settings after the change.
        assertEquals(1, new JSONObject(resposta.get()).getJSONObject("v").getInt("teclado_mouse"));
        assertTrue(TecladoMouse.ativo());
        Jogador.esperar(() -> j.vistas("TecladoDicas$Cartao").stream()
                .anyMatch(v -> v.getVisibility() == View.VISIBLE));
    }
}
