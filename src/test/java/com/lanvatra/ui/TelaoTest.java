/*
 * Checks a video panel whose HTTP address arrives in two HUD pieces, tvu0 then tvu1, with no
 * renderer present. The test passes once Motor receives the chat command /telao mundo 0.
 */
package com.lanvatra.ui;

import com.meldarex.mobile.game.Motor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelaoTest {

    @Test
    public void telaoDeVideoHttpSemORenderizadorVoltaParaAJanela() throws Exception {
        Jogador j = new Jogador().entrar();
        try (Motor motor = new Motor()) {
            // Um painel e o endereço do vídeo em pedaços, como o servidor os manda.
            j.servidor("§HUD§{\"tvp0\":[10,20,15,30,20,15,6,0,0],\"tvu0\":\"http://localhost:8090/\"}\n"
                    + "§HUD§{\"tvu1\":\"telao.mp4\",\"tv\":{\"on\":1,\"np\":1,\"nu\":2,\"t\":12}}",
                    () -> motor.recebeu().contains("chat: /telao mundo 0\n"));
        }
    }
}
