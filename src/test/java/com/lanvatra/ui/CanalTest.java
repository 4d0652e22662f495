package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdedor.game.R;
import com.meldarex.mobile.game.Motor;
import com.meldarex.mobile.game.SAMP;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanalTest {

    @Test
    public void pilulasMandamOCanalEOLivroUsaEPreencheComandos() throws Exception {
        Jogador j = new Jogador().entrar();
        SAMP jogo = j.jogo;
        try (Motor motor = new Motor()) {
            // As pílulas sob o chat do Android, que a Ponte liga com a HUD.
            j.texto("GLOBAL").performClick();
            // As do chat que o motor desenha, ligadas pela atividade dessa variante (por cima de tudo).
            ChatAbasNativo.ligar(jogo);
            List<TextView> vip = j.textos("VIP");
            vip.get(vip.size() - 1).performClick();
            // O livro de comandos na barra do chat: USAR manda o comando.
            jogo.findViewById(R.id.chat).performClick();
            ViewGroup barra = jogo.findViewById(R.id.keyboard_input_layout);
            barra.getChildAt(0).performClick();
            j.texto("▶ USAR").performClick();
            String recebeu = motor.recebeu();
            assertTrue(recebeu, recebeu.contains("chat: /canal global\n") && recebeu.contains("chat: /canal vip\n")
                    && recebeu.contains("chat: /hud menu\n"));
        }
        // PREENCHER, na categoria CHAT, deixa o comando no campo do chat para completar.
        ((ViewGroup) jogo.findViewById(R.id.keyboard_input_layout)).getChildAt(0).performClick();
        j.texto("CHAT").performClick();
        j.texto("✎ PREENCHER").performClick();
        assertEquals("/emote ", ((EditText) jogo.findViewById(R.id.keyboard_input)).getText().toString());
    }
}
