/*
 * Checks both directions of the game's chat on one SAMP activity: a line typed into the chat field
 * must reach the engine, read back from Motor's capture of System.out, and a line from the server
 * must appear as the first row of the chat list.
 */
package com.meldarex.mobile.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.R;
import com.lanvatra.ui.Jogador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameChatTest {

    @Test
    public void typedLinesReachTheEngineAndTheChatLogShowsInTheChat() throws Exception {
        Jogador j = new Jogador();
        SAMP jogo = j.jogo;
        // Only this block's output is captured; the server half below runs after close, so its
        // output is not caught.
        try (Motor motor = new Motor()) {
            jogo.findViewById(R.id.chat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(jogo.chatAberto());
            EditText campo = jogo.findViewById(R.id.keyboard_input);
            campo.setText("Olá, você aí?");
            campo.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertFalse(jogo.chatAberto());
            // The expected line has the accents of the typed text removed.
            assertTrue(motor.recebeu(), motor.recebeu().contains("chat: Ola, voce ai?\n"));
        }

        // The first dialog that is not a login starts the chat mirror 6 s later.
        j.entrar();
        RecyclerView chat = jogo.findViewById(R.id.recyclerview_chat);
        j.servidor("[12:00:00] {FFFFFF}Ganhou 100 reais", () -> chat.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass the RecyclerView creates no child views, so
        // getChildAt(0) would have nothing to read.
        chat.measure(0, 0);
        chat.layout(0, 0, 400, 400);
        assertEquals("[12:00:00] {FFFFFF}Ganhou 100 reais", ((TextView) chat.getChildAt(0).findViewById(R.id.textview_message)).getText().toString());
    }
}
