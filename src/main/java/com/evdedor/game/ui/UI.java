/*
 * Forwards chat and keyboard text to native code and answers keyboard and dialog state queries.
 * Both send methods share one path that filters, converts and encodes text before the native call.
 * State checks consult the SAMP instance first, and native errors are swallowed.
 */
package com.evdedor.game.ui;

import android.app.Activity;

import com.lanvatra.ui.Texto;
import com.meldarex.mobile.game.SAMP;

import java.nio.charset.StandardCharsets;

public class UI {

    /** O chat do jogo; ChatEspelho e ChatAbas o acham por reflexão. */
    private final Chat chat;

    public UI(Activity activity) {
        chat = new Chat(activity);
    }

    public void _chatSend(String msg) { enviar(msg); }
    public void _keyboardSend(String msg) { enviar(msg); }

    public boolean getKeyboardState() {
        // Chat aberto no SAMP conta como teclado aberto; caso contrario
        // consulta o estado nativo do teclado.
        SAMP s = SAMP.getInstance();
        if (s != null && s.chatAberto()) {
            return true;
        }
        try {
            // If the native query throws, the method falls through and reports the keyboard
            // closed.
            return nTecladoAberto();
        } catch (Throwable ignored) {}

        return false;
    }

    public boolean getDialogState() {
        SAMP s = SAMP.getInstance();
        return s != null && s.dialogoAberto();
    }

    public void _sendButtonPanelKey(int key) {
        try { nTeclaPainel(key); } catch (Throwable ignored) {}
    }

    private static void enviar(String msg) {
        // Null or empty text is dropped before any conversion or native call.
        if (msg == null || msg.isEmpty()) return;
        // If Texto.semAcento throws, the unconverted text is still sent.
        try { msg = Texto.semAcento(msg); } catch (Throwable ignored) {}
        // ISO-8859-1 encoding turns characters outside Latin-1 into '?' bytes.
        try { nChat(msg.getBytes(StandardCharsets.ISO_8859_1)); } catch (Throwable ignored) {}
    }

    private static native void nChat(byte[] bytes);
    private static native boolean nTecladoAberto();
    private static native void nTeclaPainel(int key);
    public static native void nChatOcultar(boolean ocultar);

}
