package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meldarex.mobile.game.SAMP;

import core.GameSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonagensTest {

    @Test
    public void osDadosDoPersonagemFicamGuardadosPeloServidorAtual() throws Exception {
        SAMP jogo = Cidade.abrir();
        // O lançador guardou o servidor escolhido; a HUD traz os dados do personagem nele.
        GameSettings.saveServer(jogo, "127.0.0.1", 7777, "Ana");
        Cidade.hud(jogo, "{\"d\":1500,\"nv\":7,\"bc\":40,\"vp\":1,\"sv\":2,\"sk\":101}");
        Cidade.esperar(() -> Personagens.ler(jogo).contains("127.0.0.1:7777"));
        JSONObject salvo = new JSONObject(Personagens.ler(jogo)).getJSONObject("127.0.0.1:7777");
        assertEquals(7, salvo.getInt("nv"));
        assertEquals(2, salvo.getInt("sv"));
        assertEquals("Ana", salvo.getString("nick"));
        // O rodapé da HUD mostra o servidor atual.
        Cidade.esperar(() -> Cidade.achar(jogo.getWindow().getDecorView(), TextView.class, null).stream()
                .anyMatch(t -> t.getText().toString().startsWith("#2  ")));
    }
}
