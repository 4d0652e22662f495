package com.lanvatra.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evdedor.game.R;
import com.meldarex.mobile.game.SAMP;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

/** The game activity with the HUD started by the engine's first dialog (answered), fed by chat-log lines. */
final class HudNoJogo {
    private HudNoJogo() {}

    static SAMP abrir() {
        // Frames come at their vsync on the looper's clock, so the HUD's endless frame loops let idle() end.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
        jogo.getDialogManager().show(1, 0, "Aviso", "Bem-vindo", "OK", "");
        shadowOf(Looper.getMainLooper()).idle();
        jogo.findViewById(R.id.dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return jogo;
    }

    /** Appends a line to SAMP/chatlog.txt, as the engine does, then waits until ok holds. */
    static void linha(SAMP jogo, String linha, BooleanSupplier ok) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(jogo.getExternalFilesDir(null), "SAMP/chatlog.txt"), true)) {
            out.write((linha + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        esperar(ok);
    }

    /** Lets real and looper time pass (at most 5 s) until ok holds. */
    static void esperar(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 50 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ok.getAsBoolean());
    }

    /** The views of the activity whose class, or a class it extends, has a name ending so, in tree order. */
    static List<View> vistas(SAMP jogo, String classe) {
        List<View> achadas = new ArrayList<>();
        juntar(jogo.getWindow().getDecorView(), classe, achadas);
        return achadas;
    }

    private static void juntar(View v, String classe, List<View> achadas) {
        for (Class<?> k = v.getClass(); k != View.class; k = k.getSuperclass())
            if (k.getName().endsWith(classe)) {
                achadas.add(v);
                break;
            }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), classe, achadas);
    }
}
