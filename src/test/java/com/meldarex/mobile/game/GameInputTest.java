/*
 * Checks how key and panel input becomes engine lines: each test opens a SAMP activity with its
 * first dialog answered and wraps its actions in a Motor. It then asserts on the captured text, on
 * the activity not finishing and on which overlay is still open.
 */
package com.meldarex.mobile.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.evdedor.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameInputTest {

    /** The game, with the server's first dialog answered: from then on Ponte knows the game. */
    private static SAMP entrar() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the dialog is shown.
        SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
        jogo.getDialogManager().show(1, 0, "Aviso", "Bem-vindo", "OK", "");
        // Idling here lets anything that show posted to the main looper run before the button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        jogo.findViewById(R.id.dialog_button1).performClick();
        return jogo;
    }

    @Test
    public void panelKeysAndBackReachPonteAndTheEngine() {
        SAMP jogo = entrar();
        try (Motor motor = new Motor()) {
            jogo.findViewById(R.id.button_tab).performClick();
            jogo.findViewById(R.id.button_extend).performClick();
            assertEquals(View.GONE, jogo.findViewById(R.id.buttons_layout).getVisibility());
            // Back with nothing open: Ponte asks the server for the HUD menu.
            voltar(jogo, KeyEvent.KEYCODE_BACK);
            assertFalse(jogo.isFinishing());
            // Alt on a hardware keyboard: Ponte's shortcut for panel key 3.
            jogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT));
            String recebeu = motor.recebeu();
            // Back gives the menu line and Alt gives key 3, so "panel key: 2" must come from one
            // of the two panel clicks.
            assertTrue(recebeu, recebeu.contains("panel key: 2\n") && recebeu.contains("chat: /hud menu\n")
                    && recebeu.contains("panel key: 3\n"));
        }
    }

    private static void voltar(SAMP jogo, int tecla) {
        // Android's Activity acts on back at key up after a tracked key down, so both events are
        // sent, then the looper runs what they posted.
        jogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, tecla));
        jogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, tecla));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOverAListDialogAnswersItsSecondButtonAndTheGameStays() {
        SAMP jogo = entrar();
        try (Motor motor = new Motor()) {
            jogo.getDialogManager().show(4, 2, "Loja", "Pão\nÁgua", "Comprar", "");
            shadowOf(Looper.getMainLooper()).idle();
            voltar(jogo, KeyEvent.KEYCODE_BACK);
            assertFalse(jogo.isFinishing());
            assertFalse(jogo.dialogoAberto());
            // Back is expected to answer with button 0, list item 0 and an empty input, while the
            // activity stays open.
            assertTrue(motor.recebeu(), motor.recebeu().contains("dialog 4: button 0, item 0, input: \n"));
        }
    }

    @Test
    public void escClosesTheChatFieldAndSendsNothing() {
        SAMP jogo = entrar();
        try (Motor motor = new Motor()) {
            SAMP.bcPreencher("/me acena");
            shadowOf(Looper.getMainLooper()).idle();
            voltar(jogo, KeyEvent.KEYCODE_ESCAPE);
            assertFalse(jogo.chatAberto());
            assertFalse(jogo.isFinishing());
            // Nothing at all may be printed inside the block, so any engine line fails this, not
            // only the prefilled chat text.
            assertEquals("", motor.recebeu());
        }
    }
}
