package com.lanvatra.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdedor.game.R;
import com.meldarex.mobile.game.SAMP;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputEvent;

/**
 * Plays the game as a player would: the game activity, the server's dialogs and the lines it writes
 * to SAMP/chatlog.txt, touches and keys, and what the HUD shows or draws.
 */
public final class Jogador {
    /** A physical keyboard and mouse, as TecladoMouse wants them. */
    static final InputDevice TECLADO = new InputDevice.Builder().setId(7).setName("Teclado").setExternal(true)
            .setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_MOUSE)
            .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build();

    public final SAMP jogo;
    final ActivityController<SAMP> controle;

    public Jogador() {
        // The HUD draws a frame on every vsync while it shows: frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controle = Robolectric.buildActivity(SAMP.class).setup();
        jogo = controle.get();
    }

    /**
     * The server's first dialog, answered: Ponte starts the HUD 6 s later. ChatEspelho reads the chat
     * log from its end: lines count once its thread has looked at the file and sleeps.
     */
    public Jogador entrar() throws InterruptedException {
        jogo.getDialogManager().show(1, 0, "Aviso", "Bem-vindo", "OK", "");
        esperar(7000);
        jogo.findViewById(R.id.dialog_button1).performClick();
        esperar(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().equals("bc-chat") && t.getState() == Thread.State.TIMED_WAITING));
        return this;
    }

    /** Time passes on the main thread, a frame at a time, so that each frame draws what is due. */
    static void esperar(long ms) {
        for (long passou = 0; passou < ms; passou += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Real time and the main thread's time pass, 100 ms at a time, until ok holds (at most 8 s). */
    static void esperar(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 80 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
            esperar(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** Lines the server writes to the chat log, read by ChatEspelho on its own thread, until ok holds. */
    public void servidor(String linhas, BooleanSupplier ok) throws Exception {
        File log = new File(jogo.getExternalFilesDir(null), "SAMP/chatlog.txt");
        try (FileOutputStream out = new FileOutputStream(log, true)) {
            out.write((linhas + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        esperar(ok);
    }

    /** A line the server writes to the chat log, and time for the HUD to show it. */
    void servidor(String linha) throws Exception {
        servidor(linha, () -> true);
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            esperar(50);
        }
    }

    /** The views, shown or not, whose class, or a class it extends, has a name ending so, in tree order. */
    List<View> vistas(String classe) {
        List<View> achadas = new ArrayList<>();
        achar(jogo.getWindow().getDecorView(), classe, achadas);
        return achadas;
    }

    private static void achar(View v, String classe, List<View> achadas) {
        for (Class<?> k = v.getClass(); k != View.class; k = k.getSuperclass()) {
            if (k.getName().endsWith(classe)) {
                achadas.add(v);
                break;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) achar(((ViewGroup) v).getChildAt(i), classe, achadas);
        }
    }

    /** The text views that read exactly this, shown or not, in tree order. */
    List<TextView> textos(String texto) {
        List<TextView> achadas = new ArrayList<>();
        for (View v : vistas("TextView")) if (texto.contentEquals(((TextView) v).getText())) achadas.add((TextView) v);
        return achadas;
    }

    /** The first text view that reads exactly this, shown or not. */
    TextView texto(String texto) {
        List<TextView> achadas = textos(texto);
        return achadas.isEmpty() ? null : achadas.get(0);
    }

    /** A private static field of a HUD class (the views it keeps). */
    @SuppressWarnings("unchecked")
    static <T> T campo(Class<?> classe, String nome) throws ReflectiveOperationException {
        Field f = classe.getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    /** What a view draws on its canvas. */
    static ShadowCanvas desenhar(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c);
    }

    /** The texts that the views of this class on screen draw, one a line. */
    String desenho(String classe) {
        StringBuilder textos = new StringBuilder();
        for (View v : vistas(classe)) {
            if (!v.isShown()) continue;
            ShadowCanvas s = desenhar(v);
            for (int i = 0; i < s.getTextHistoryCount(); i++) textos.append(s.getDrawnTextEvent(i).text).append('\n');
        }
        return textos.toString();
    }

    /** A finger on a view, at x, y of the view: one event per action. */
    static void toque(View v, float x, float y, int... acoes) {
        for (int acao : acoes) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, x, y, 0));
            esperar(20);
        }
    }

    /** A finger held on the middle of a view until its wheel opens, then dragged dy and lifted. */
    static void segurar(View v, float dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        toque(v, x, y, MotionEvent.ACTION_DOWN);
        esperar(400);
        toque(v, x, y + dy, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    /** A key of the physical keyboard, pressed and released. */
    void tecla(int codigo) {
        for (int acao : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            KeyEvent e = new KeyEvent(t, t, acao, codigo, 0, 0, TECLADO.getId(), 0, 0, InputDevice.SOURCE_KEYBOARD);
            ((ShadowInputEvent) Shadow.extract(e)).setDevice(TECLADO);
            jogo.dispatchKeyEvent(e);
        }
        esperar(50);
    }
}
