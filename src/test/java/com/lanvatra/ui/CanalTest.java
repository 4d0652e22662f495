package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
        SAMP jogo = Cidade.abrir();
        View tela = jogo.getWindow().getDecorView();
        try (Motor motor = new Motor()) {
            // As pílulas sob o chat do Android, que a Ponte liga com a HUD.
            Cidade.achar(tela, TextView.class, "GLOBAL").get(0).performClick();
            // As do chat que o motor desenha, ligadas pela atividade dessa variante (por cima de tudo).
            ChatAbasNativo.ligar(jogo);
            List<TextView> vip = Cidade.achar(tela, TextView.class, "VIP");
            vip.get(vip.size() - 1).performClick();
            // O livro de comandos na barra do chat: USAR manda o comando.
            jogo.findViewById(R.id.chat).performClick();
            ViewGroup barra = jogo.findViewById(R.id.keyboard_input_layout);
            barra.getChildAt(0).performClick();
            Cidade.achar(tela, TextView.class, "▶ USAR").get(0).performClick();
            String recebeu = motor.recebeu();
            assertTrue(recebeu, recebeu.contains("chat: /canal global\n") && recebeu.contains("chat: /canal vip\n")
                    && recebeu.contains("chat: /hud menu\n"));
        }
        // PREENCHER, na categoria CHAT, deixa o comando no campo do chat para completar.
        ((ViewGroup) jogo.findViewById(R.id.keyboard_input_layout)).getChildAt(0).performClick();
        Cidade.achar(tela, TextView.class, "CHAT").get(0).performClick();
        Cidade.achar(tela, TextView.class, "✎ PREENCHER").get(0).performClick();
        assertEquals("/emote ", ((EditText) jogo.findViewById(R.id.keyboard_input)).getText().toString());
    }
}
