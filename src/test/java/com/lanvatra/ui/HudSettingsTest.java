/*
 * Checks that the settings page's bridge reads and writes the game's own files, and that the HUD
 * editor saves a dragged button. The test writes a server entry and a menu ini, opens the config
 * BCUI page, and changes the camera sensitivity and FPS through Ponte.Js. It then checks the ini,
 * Ajustes and GameSettings. The editor part drags the first handle and checks both Adjustable.cfg
 * and bc_hud_layout.json.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import core.GameSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HudSettingsTest {

    @Test
    public void settingsReachTheGameAndItsFilesAndTheEditorSavesTheLayout() throws Exception {
        Jogador j = new Jogador();
        File pasta = j.jogo.getExternalFilesDir(null);
        // The game's files as the launcher and the update leave them.
        GameSettings.saveServer(j.jogo, "127.0.0.1", 7777, "Ana");
        File menu = new File(pasta, "SAMP/menu_settings.ini");
        Files.write(menu.toPath(), "sensitivity=1.000\ndraw_distance=500.0\n".getBytes(StandardCharsets.UTF_8));
        j.entrar();
        j.jogo.getDialogManager().show(2, 0, "BCUI", "config|{}", "", "");
        Ponte.Js pagina = (Ponte.Js) shadowOf((WebView) j.vistas("WebView").get(0)).getJavascriptInterface("BCBridge");
        // sensitivity=1.000 in the ini reads back as 50 on the page's scale.
        assertEquals(50, new JSONObject(pagina.cfgLer()).getJSONObject("v").getInt("cam_sens"));
        // Changing the sensitivity returns the label text. Per the next checks, the ini is
        // rewritten with sensitivity=70.000 and the draw_distance line kept as it was.
        assertEquals("Câmera: 70", new JSONObject(pagina.cfgMudar("cam_sens", "70")).getString("t"));
        pagina.cfgMudar("fps_valor", "90");
        assertEquals(70f, Ajustes.nLer(0), 0f);
        assertEquals("sensitivity=70.000\ndraw_distance=500.0\n", new String(Files.readAllBytes(menu.toPath()), StandardCharsets.UTF_8));
        // fps_valor lands in the client settings as fps_limit.
        assertEquals(90, GameSettings.read(j.jogo).getJSONObject("client").getJSONObject("settings").getInt("fps_limit"));

        // The HUD editor: the first on-foot button dragged up-left, then SALVAR.
        pagina.editarHud();
        Jogador.esperar(500);
        HudEditor.Alca alca = (HudEditor.Alca) j.vistas("HudEditor$Alca").get(0);
        View area = (View) alca.getParent();
        float x = alca.cxPx(), y = alca.cyPx();
        Jogador.toque(area, x, y, MotionEvent.ACTION_DOWN);
        // Moves 40 px left and 30 px up before lifting the finger.
        Jogador.toque(area, x - 40, y - 30, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        j.texto("SALVAR").performClick();
        assertFalse(HudEditor.aberto());
        String cfg = new String(Files.readAllBytes(new File(pasta, "Adjustable.cfg").toPath()), StandardCharsets.UTF_8);
        // From 560, 330 on the 640x448 grid: 40 and 30 px of the 470x320 screen.
        assertTrue(cfg, cfg.contains("\r\nPositionAndScale 506, 288, 30, 30 ; WIDGET_POSITION_TARGETING_AND_ATTACK\r\n"));
        JSONObject layout = new JSONObject(new String(Files.readAllBytes(new File(pasta, "bc_hud_layout.json").toPath()), StandardCharsets.UTF_8));
        // The layout file stores x as a fraction of the 640 grid: 506 / 640 ≈ 0.79.
        assertEquals(506 / 640.0, layout.getJSONObject("widgets").getJSONObject("WIDGET_POSITION_TARGETING_AND_ATTACK").getDouble("x"), 0.01);
    }
}
