/*
 * Checks a server list row that has a host but no port. When the launcher settings hold that same
 * host on port 7777, the row counts as the current server, so exactly one row carries the here
 * label.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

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
        Jogador j = new Jogador().entrar();
        // commit writes synchronously, so host and port are stored before the list is opened.
        j.jogo.getSharedPreferences("bc_lancador", 0).edit().putString("host", "127.0.0.1").putInt("porta", 7777).commit();
        Files.write(new File(j.jogo.getExternalFilesDir(null), "bc_servidores_teste.json").toPath(),
                "[{\"nome\": \"Cidade\", \"host\": \"127.0.0.1\"}]".getBytes(StandardCharsets.UTF_8));
        View botao = j.vistas(".StaffMenu").get(0);
        // adm 1 shows the staff button. Its height must be laid out, because the tap point below
        // is a fraction of it.
        j.servidor("§HUD§{\"adm\": 1}", () -> botao.getVisibility() == View.VISIBLE && botao.getHeight() > 0);
        Jogador.toque(botao, botao.getHeight() * 0.19f, botao.getHeight() * 0.485f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Jogador.esperar(() -> j.texto("Cidade") != null);
        assertEquals(1, j.textos("VOCÊ ESTÁ AQUI").size());
    }
}
