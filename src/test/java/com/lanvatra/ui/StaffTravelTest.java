/*
 * Runs the staff travel flow end to end in landscape. A local HTTP server serves servidores.json
 * where Espelhos fetches it, and a GameServerStub answers the query for the one listed server.
 * After a HUD line grants staff rights, the test taps the globe, waits for the row showing the
 * stub's 12/50 player count, and taps twice. It then checks the travel notice, the port written to
 * the game settings, and the server StaffMenu now reports.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import core.GameSettings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StaffTravelTest {

    @Test
    public void theStaffMenuListsTheServersWithTheirAnswersAndTravels() throws Exception {
        try (GameServerStub cidade = new GameServerStub("Cidade 2", "rp", "pt", 12, 50, false)) {
            // servidores.json where Espelhos looks for files asked by name; each row names its port.
            HttpServer espelho = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            byte[] lista = ("[{\"nome\":\"Cidade 2\",\"host\":\"127.0.0.1\",\"porta\":" + cidade.port() + "}]")
                    .getBytes(StandardCharsets.UTF_8);
            espelho.createContext("/dados/servidores.json", troca -> {
                troca.sendResponseHeaders(200, lista.length);
                troca.getResponseBody().write(lista);
                troca.close();
            });
            espelho.start();
            // A static field, set before the menu asks for the list, so the request reaches this
            // server.
            Espelhos.base = "http://127.0.0.1:" + espelho.getAddress().getPort() + "/dados/";
            try {
                Jogador j = new Jogador();
                // Saved before entrar so the current server is port 7777, not the stub's; the
                // travel has to change it.
                GameSettings.saveServer(j.jogo, "127.0.0.1", 7777, "Ana");
                j.entrar().servidor("§HUD§{\"v\":1,\"adm\":1,\"nk\":\"Ana\"}");
                // The globe (VIAJAR) at its default spot opens the list; each server is queried.
                View globo = j.vistas("StaffMenu").get(0);
                float h = globo.getHeight();
                Jogador.toque(globo, h * 0.19f, h * 0.485f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
                TextView online = null;
                // Polls up to 50 times, about 5 s of real time plus looper time, because the row
                // fills in only after the stub answers over a real socket.
                for (int i = 0; i < 50 && online == null; i++) {
                    Thread.sleep(100);
                    Jogador.esperar(50);
                    for (View v : j.vistas("TextView")) {
                        if (((TextView) v).getText().toString().startsWith("12/50   ")) online = (TextView) v;
                    }
                }
                assertNotNull(online);
                // Two taps on its row travel: the same map, so the game reconnects to the new server.
                ((View) online.getParent()).performClick();
                ((View) j.texto("Cidade 2").getParent().getParent()).performClick();
                Jogador.esperar(100);
                assertTrue(j.texto("Viajando para Cidade 2...").isShown());
                // The saved settings now carry the stub's port, showing the travel rewrote the
                // launcher's choice.
                assertEquals(cidade.port(), GameSettings.read(j.jogo).getJSONObject("client").getJSONObject("server").getInt("port"));
                assertEquals("127.0.0.1:" + cidade.port(), StaffMenu.nServidor());
            } finally {
                espelho.stop(0);
            }
        }
    }
}
