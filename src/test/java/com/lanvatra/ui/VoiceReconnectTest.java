package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceReconnectTest {

    @Test
    public void aReconnectLoadsTheNewTokenAndAWithdrawnRightStopsTheVoicePage() throws Exception {
        Jogador j = new Jogador().entrar();
        j.servidor("§HUD§{\"nv\": 5, \"vz\": \"a.b.5.velho\"}", () -> paginas(j).size() == 1);
        assertTrue(paginas(j).get(0), paginas(j).get(0).contains("token=a.b.5.velho"));
        // A new connection: the server's "preparar" makes Ponte reset the HUD, then its new token comes.
        j.jogo.getDialogManager().show(2, 0, "BCUI", "preparar", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        j.servidor("§HUD§{\"vz\": \"c.d.5.novo\"}", () -> paginas(j).stream().anyMatch(u -> u.contains("token=c.d.5.novo")));
        assertEquals(1, paginas(j).size());
        // The right withdrawn: no voice page is left running.
        j.servidor("§HUD§{\"vz\": \"c.d.2.novo\"}", () -> paginas(j).isEmpty());
    }

    /** The addresses loaded by the voice WebViews on screen (the HUD page's carries no token). */
    private static List<String> paginas(Jogador j) {
        return j.vistas("WebView").stream().map(v -> shadowOf((WebView) v).getLastLoadedUrl())
                .filter(u -> u != null && u.contains("token=")).collect(Collectors.toList());
    }
}
