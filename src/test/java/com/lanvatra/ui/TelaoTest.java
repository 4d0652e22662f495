package com.lanvatra.ui;

import com.meldarex.mobile.game.Motor;
import com.meldarex.mobile.game.SAMP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelaoTest {

    @Test
    public void telaoDeVideoHttpSemORenderizadorVoltaParaAJanela() throws Exception {
        SAMP jogo = Cidade.abrir();
        try (Motor motor = new Motor()) {
            // Um painel e o endereço do vídeo em pedaços, como o servidor os manda.
            Cidade.hud(jogo, "{\"tvp0\":[10,20,15,30,20,15,6,0,0],\"tvu0\":\"http://localhost:8090/\"}",
                    "{\"tvu1\":\"telao.mp4\",\"tv\":{\"on\":1,\"np\":1,\"nu\":2,\"t\":12}}");
            Cidade.esperar(() -> motor.recebeu().contains("chat: /telao mundo 0\n"));
        }
    }
}
