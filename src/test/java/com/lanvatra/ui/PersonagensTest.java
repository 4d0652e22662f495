/*
 * Checks three things: character data from a HUD line is stored by Personagens under the saved
 * server's host:port key, the nickname comes from the launcher settings, and the HUD footer shows
 * the server number.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import core.GameSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonagensTest {

    @Test
    public void osDadosDoPersonagemFicamGuardadosPeloServidorAtual() throws Exception {
        Jogador j = new Jogador().entrar();
        // O lançador guardou o servidor escolhido; a HUD traz os dados do personagem nele.
        GameSettings.saveServer(j.jogo, "127.0.0.1", 7777, "Ana");
        // The wait ends once Personagens.ler returns text holding that key.
        j.servidor("§HUD§{\"d\":1500,\"nv\":7,\"bc\":40,\"vp\":1,\"sv\":2,\"sk\":101}",
                () -> Personagens.ler(j.jogo).contains("127.0.0.1:7777"));
        // nv and sv come back as the line sent them; nick comes from saveServer, not from the HUD
        // line.
        JSONObject salvo = new JSONObject(Personagens.ler(j.jogo)).getJSONObject("127.0.0.1:7777");
        assertEquals(7, salvo.getInt("nv"));
        assertEquals(2, salvo.getInt("sv"));
        assertEquals("Ana", salvo.getString("nick"));
        // O rodapé da HUD mostra o servidor atual.
        Jogador.esperar(() -> j.vistas("TextView").stream()
                .anyMatch(t -> ((TextView) t).getText().toString().startsWith("#2  ")));
    }
}
