package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldarex.mobile.game.SAMP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffMenuCurrentServerTest {

    @Test
    public void aListedServerWithoutPortIsTheCurrentOneOnTheDefaultPort() throws Exception {
        SAMP jogo = HudNoJogo.abrir();
        jogo.getSharedPreferences("bc_lancador", 0).edit().putString("host", "127.0.0.1").putInt("porta", 7777).commit();
        Files.write(new File(jogo.getExternalFilesDir(null), "bc_servidores_teste.json").toPath(),
                "[{\"nome\": \"Cidade\", \"host\": \"127.0.0.1\"}]".getBytes(StandardCharsets.UTF_8));
        View botao = HudNoJogo.vistas(jogo, ".StaffMenu").get(0);
        HudNoJogo.linha(jogo, "§HUD§{\"adm\": 1}", () -> botao.getVisibility() == View.VISIBLE && botao.getHeight() > 0);
        float x = botao.getHeight() * 0.19f, y = botao.getHeight() * 0.485f;
        long t = SystemClock.uptimeMillis();
        botao.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        botao.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        HudNoJogo.esperar(() -> HudNoJogo.vistas(jogo, "TextView").stream()
                .anyMatch(v -> "Cidade".contentEquals(((TextView) v).getText())));
        assertEquals(1, HudNoJogo.vistas(jogo, "TextView").stream()
                .filter(v -> "VOCÊ ESTÁ AQUI".contentEquals(((TextView) v).getText())).count());
    }
}
