/*
 * Starts the SAMP activity directly, without Jogador, and checks start-up and dialogs against
 * Motor. The first test saves a server and writes an empty VER2 archive, then waits for the state
 * file. It checks that settings.ini carries the host, port and name, and that the Y button sends
 * panel key 8. The second test answers a list dialog and two input dialogs, and checks the line
 * Motor records for each.
 */
package com.meldarex.mobile.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.R;

import core.GameSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void storage() {
        // Runs before each test, so the external files directory is available when the activity
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameStartsWithTheLaunchersServerItsDataAndWidgets() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saved on the application context before the activity is built, so start-up finds this
        // server.
        GameSettings.saveServer(app, "127.0.0.1", 7778, "Ana");
        // The game's files as the update leaves them: an empty VER2 archive.
        File img = new File(app.getExternalFilesDir(null), "texdb/gta3.img");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[] {'V', 'E', 'R', '2', 0, 0, 0, 0});
        try (Motor motor = new Motor()) {
            SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
            File raiz = app.getExternalFilesDir(null);
            File ini = new File(raiz, "SAMP/settings.ini");
            File estado = new File(raiz, ".bc2_estado");
            // Polls up to 100 times at 50 ms, about 5 s, for .bc2_estado; settings.ini is read
            // only after that.
            for (int i = 0; i < 100 && !estado.isFile(); i++) Thread.sleep(50);
            String texto = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
            assertTrue(texto, texto.contains("host = 127.0.0.1") && texto.contains("port = 7778") && texto.contains("name = Ana"));
            assertTrue(estado.isFile());

            assertEquals(View.VISIBLE, jogo.findViewById(R.id.chat).getVisibility());
            // At start, neither the chat input nor a dialog is open.
            assertFalse(jogo.chatAberto());
            assertFalse(jogo.dialogoAberto());
            jogo.findViewById(R.id.button_y).performClick();
            assertTrue(motor.recebeu(), motor.recebeu().contains("panel key: 8"));
        }
    }

    @Test
    public void listAndInputDialogsAnswerTheEngine() {
        SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
        try (Motor motor = new Motor()) {
            // The body's lines, split at newlines, become three list rows; the second row, index
            // 1, is picked below.
            jogo.getDialogManager().show(7, 2, "Loja", "Pão\nÁgua\nSuco", "Comprar", "Sair");
            idle();
            assertTrue(jogo.dialogoAberto());
            RecyclerView lista = jogo.findViewById(R.id.dialog_list_recycler);
            // Measuring and laying out the RecyclerView by hand creates its row views; otherwise
            // getChildAt(1) would find none.
            lista.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 400, 400);
            lista.getChildAt(1).performClick();
            jogo.findViewById(R.id.dialog_button1).performClick();
            assertFalse(jogo.dialogoAberto());
            // item is the tapped row's index, and input is empty for a list dialog.
            assertTrue(motor.recebeu(), motor.recebeu().contains("dialog 7: button 1, item 1, input: \n"));

            jogo.getDialogManager().show(8, 1, "Nome", "Qual o seu nome?", "OK", "Cancelar");
            idle();
            ((EditText) jogo.findViewById(R.id.dialog_input)).setText("Zé");
            jogo.findViewById(R.id.dialog_button1).performClick();
            jogo.getDialogManager().show(9, 1, "Nome", "Qual o seu nome?", "OK", "");
            idle();
            // An empty second button text hides that button's layout.
            assertEquals(View.GONE, jogo.findViewById(R.id.dialog_button2_layout).getVisibility());
            jogo.findViewById(R.id.dialog_button1).performClick();
            // Input dialogs report item -1. Dialog 8 sends the typed text, and dialog 9, left
            // untouched, sends empty text.
            assertTrue(motor.recebeu(), motor.recebeu().contains("dialog 8: button 1, item -1, input: Zé\n"));
            assertTrue(motor.recebeu(), motor.recebeu().contains("dialog 9: button 1, item -1, input: \n"));
        }
    }
}
