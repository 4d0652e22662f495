/*
 * Checks telemetry against a MockWebServer. Its dispatcher records each request as the X-BC header
 * plus the body, and answers 410 to an event of type fim and 200 to everything else. The test
 * waits for a heartbeat after 20 s of main-looper time, sends fim, then lets 100 s pass and sends
 * another event. No further request may arrive, so a 410 must stop all later reports.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldarex.mobile.game.SAMP;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetriaTest {

    @Test
    public void batidaEEventoChegamEO410Desliga() throws Exception {
        // A thread-safe list, because MockWebServer dispatches on its own threads while the test
        // reads the list.
        List<String> recebidos = new CopyOnWriteArrayList<>();
        try (MockWebServer servidor = new MockWebServer()) {
            // O servidor de telemetria: guarda cada relatório e desliga a telemetria no evento "fim".
            servidor.setDispatcher(new Dispatcher() {
                @Override public MockResponse dispatch(RecordedRequest r) {
                    recebidos.add(r.getHeader("X-BC") + " " + r.getBody().readUtf8());
                    return new MockResponse().setResponseCode(recebidos.get(recebidos.size() - 1).contains("\"tipo\":\"fim\"") ? 410 : 200);
                }
            });
            // Set before the game starts, so Telemetria reports to this server's /bctel path.
            System.setProperty("bc.telemetria", servidor.url("/bctel").toString());
            SAMP jogo = new Jogador().entrar().jogo;
            // A primeira batida vem 20 s depois de ligar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Jogador.esperar(() -> recebidos.stream().anyMatch(r -> r.contains("\"tipo\":\"batida\"")));
            // The first request must start with the expected X-BC value followed by a JSON body.
            assertTrue(recebidos.get(0), recebidos.get(0).startsWith("YOUR_TELEMETRY_TOKEN {"));

            Telemetria.evento(jogo, "fim", new JSONObject().put("motivo", "teste"));
            Jogador.esperar(() -> recebidos.stream().anyMatch(r -> r.contains("\"motivo\":\"teste\"")));
            // Counts the requests once fim has been answered. The 100 s of looper time would cover
            // further heartbeats, and the sleeps give any sender real time to reach the server.
            int antes = recebidos.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
            Thread.sleep(500);
            Telemetria.evento(jogo, "depois", null);
            Thread.sleep(500);
            assertEquals(antes, recebidos.size());
        }
    }
}
