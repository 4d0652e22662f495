package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.meldarex.mobile.game.SAMP;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceReconnectTest {

    @Test
    public void aReconnectLoadsTheNewTokenAndAWithdrawnRightStopsTheVoicePage() throws Exception {
        SAMP jogo = HudNoJogo.abrir();
        HudNoJogo.linha(jogo, "§HUD§{\"nv\": 5, \"vz\": \"a.b.5.velho\"}", () -> paginas(jogo).size() == 1);
        assertTrue(paginas(jogo).get(0), paginas(jogo).get(0).contains("token=a.b.5.velho"));
        // A new connection: the server's "preparar" makes Ponte reset the HUD, then its new token comes.
        jogo.getDialogManager().show(2, 0, "BCUI", "preparar", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        HudNoJogo.linha(jogo, "§HUD§{\"vz\": \"c.d.5.novo\"}", () -> paginas(jogo).stream().anyMatch(u -> u.contains("token=c.d.5.novo")));
        assertEquals(1, paginas(jogo).size());
        // The right withdrawn: no voice page is left running.
        HudNoJogo.linha(jogo, "§HUD§{\"vz\": \"c.d.2.novo\"}", () -> paginas(jogo).isEmpty());
    }

    /** The addresses loaded by the voice WebViews on screen (the HUD page's carries no token). */
    private static List<String> paginas(SAMP jogo) {
        return HudNoJogo.vistas(jogo, "WebView").stream().map(v -> shadowOf((WebView) v).getLastLoadedUrl())
                .filter(u -> u != null && u.contains("token=")).collect(Collectors.toList());
    }
}
