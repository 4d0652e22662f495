package com.meldarex.mobile.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameChatTest {

    @Test
    public void typedLinesReachTheEngineAndTheChatLogShowsInTheChat() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
        try (Motor motor = new Motor()) {
            jogo.findViewById(R.id.chat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(jogo.chatAberto());
            EditText campo = jogo.findViewById(R.id.keyboard_input);
            campo.setText("Olá, você aí?");
            campo.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertFalse(jogo.chatAberto());
            assertTrue(motor.recebeu(), motor.recebeu().contains("chat: Ola, voce ai?\n"));
        }

        // The first dialog that is not a login starts the chat mirror 6 s later.
        jogo.getDialogManager().show(1, 0, "Aviso", "Bem-vindo", "OK", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The mirror reads from the end of the log: a line counts once it has looked and sleeps.
        for (int i = 0; i < 80 && Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getName().equals("bc-chat") && t.getState() == Thread.State.TIMED_WAITING); i++) {
            Thread.sleep(100);
        }
        File log = new File(jogo.getExternalFilesDir(null), "SAMP/chatlog.txt");
        try (FileOutputStream out = new FileOutputStream(log, true)) {
            out.write("[12:00:00] Bem-vindo a cidade\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        RecyclerView chat = jogo.findViewById(R.id.recyclerview_chat);
        for (int i = 0; i < 40 && chat.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        chat.measure(0, 0);
        chat.layout(0, 0, 400, 400);
        assertEquals("[12:00:00] Bem-vindo a cidade", ((TextView) chat.getChildAt(0).findViewById(R.id.textview_message)).getText().toString());
    }
}
