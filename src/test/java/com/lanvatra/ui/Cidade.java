package com.lanvatra.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/** O jogo com a HUD ligada como o servidor a liga: um diálogo que não é login, respondido, e 6 s. */
final class Cidade {
    private Cidade() {}

    static SAMP abrir() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Os quadros só andam com o relógio: a linha dos botões (ToqueBotoes) pede um quadro atrás
        // do outro, e com quadros por conta própria a thread da tela nunca fica ociosa.
        ShadowChoreographer.setPaused(true);
        SAMP jogo = Robolectric.buildActivity(SAMP.class).setup().get();
        jogo.getDialogManager().show(1, 0, "Aviso", "Bem-vindo", "OK", "");
        shadowOf(Looper.getMainLooper()).idle();
        jogo.findViewById(R.id.dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // O espelho começa do fim do chatlog: as linhas valem depois que ele olhou o arquivo e dorme.
        esperar(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().equals("bc-chat") && t.getState() == Thread.State.TIMED_WAITING));
        return jogo;
    }

    /** Linhas §HUD§ do servidor, no fim do chatlog que o ChatEspelho acompanha. */
    static void hud(SAMP jogo, String... json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(jogo.getExternalFilesDir(null), "SAMP/chatlog.txt"), true)) {
            for (String j : json) out.write(("§HUD§" + j + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Deixa o tempo andar, de 100 em 100 ms no relógio do Robolectric (o das threads que dormem) e
     * no de verdade, até a condição valer (no máximo 8 s).
     */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 80 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condicao.getAsBoolean());
    }

    /** As views de um tipo, e de um texto quando dado, sob a raiz. */
    static <T extends View> List<T> achar(View raiz, Class<T> tipo, String texto) {
        List<T> achadas = new ArrayList<>();
        if (tipo.isInstance(raiz) && (texto == null || texto.equals(((TextView) raiz).getText().toString())))
            achadas.add(tipo.cast(raiz));
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++)
                achadas.addAll(achar(((ViewGroup) raiz).getChildAt(i), tipo, texto));
        return achadas;
    }

    /** Um campo estático privado de uma classe da HUD (as views que ela guarda). */
    @SuppressWarnings("unchecked")
    static <T> T campo(Class<?> classe, String nome) throws ReflectiveOperationException {
        java.lang.reflect.Field f = classe.getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(null);
    }
}
