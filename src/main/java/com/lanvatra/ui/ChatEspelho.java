/*
 * Tails a chat log file on a background daemon thread and copies each new line into the game's
 * chat object. ligar finds the chat, its addMessage method, its message list and
 * FiltroChat.filtrar by reflection, then starts one thread running run. run reads appended bytes,
 * splits complete lines, drops empty ones and those Hud or Mira claim, and passes the rest through
 * semSamp and mostrar. mostrar swaps emoji codes, then on the UI thread consults the filter and
 * the last six messages before adding the line.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.text.SpannableString;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

/*
 *  ESPELHO DO CHAT: acompanha SAMP/chatlog.txt e manda cada linha nova pro chat
 *  do jogo via chat.addMessage, passando antes pelo FiltroChat.filtrar.
 *  Tudo por reflexão.
 */
final class ChatEspelho implements Runnable {

    private static final String TAG = "BCUI";

    /**
     * Set only after the thread starts, so a failed ligar can be retried and a successful one
     * never starts a second thread.
     */
    private static boolean ligado = false;

    private final Activity act;
    private final Object chat;
    private final Method addMessage;
    private final Field lista;
    private final Method filtrar;
    private final File arquivo;

    private ChatEspelho(Activity a, Object chat, Method addMessage, Field lista, Method filtrar, File arquivo) {
        this.act = a; this.chat = chat; this.addMessage = addMessage;
        this.lista = lista; this.filtrar = filtrar; this.arquivo = arquivo;
    }

    static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            // "ui" must be a public field of the activity; "chat" and "messageList" use
            // getDeclaredField, so they must be declared on that exact class. Any missing member
            // throws into the catch below.
            Object ui = a.getClass().getField("ui").get(a);
            if (ui == null) return;
            Field fchat = ui.getClass().getDeclaredField("chat");
            fchat.setAccessible(true);
            Object chat = fchat.get(ui);
            if (chat == null) return;

            Method addMessage = chat.getClass().getMethod("addMessage", SpannableString.class);
            Field fmsgs = chat.getClass().getDeclaredField("messageList");
            fmsgs.setAccessible(true);
            // filtrar is later invoked with a null receiver, so it must be static.
            Method filtrar = Class.forName("com.lanvatra.FiltroChat").getMethod("filtrar", SpannableString.class);

            File f = new File(a.getExternalFilesDir(null), "SAMP/chatlog.txt");

            Thread t = new Thread(new ChatEspelho(a, chat, addMessage, fmsgs, filtrar, f), "bc-chat");
            // Daemon, so the polling loop never keeps the process alive.
            t.setDaemon(true);
            t.start();
            ligado = true;
            Log.i(TAG, "espelho do chat ligado (" + f + ")");
        } catch (Throwable t) {
            Log.e(TAG, "espelho do chat não ligou", t);
        }
    }

    /**
     * Polls the file size; new bytes go into buf and only complete lines are taken out, so a line
     * half-written when read waits in buf for its newline.
     */
    @Override public void run() {
        long pos = arquivo.length();   // começa do FIM: não repinta o log velho
        StringBuilder buf = new StringBuilder();
        byte[] bloco = new byte[8192];
        for (;;) {
            try {
                long tam = arquivo.length();
                if (tam < pos) pos = 0;   // arquivo truncado: volta ao início
                if (tam > pos) {
                    // Reads to the current end, not just to tam, so pos counts every byte actually
                    // consumed.
                    RandomAccessFile raf = new RandomAccessFile(arquivo, "r");
                    try {
                        raf.seek(pos);
                        int lidos;
                        while ((lidos = raf.read(bloco)) > 0) {
                            // ISO-8859-1 maps each byte to one char, so a block boundary never
                            // splits a character and buf stays in step with pos.
                            buf.append(new String(bloco, 0, lidos, LATIN1));
                            pos += lidos;
                        }
                    } finally { raf.close(); }
                    int nl;
                    while ((nl = buf.indexOf("\n")) >= 0) {
                        // Strips carriage returns so CRLF-terminated lines are classified like LF
                        // ones.
                        String ln = buf.substring(0, nl).replace("\r", "");
                        buf.delete(0, nl + 1);
                        // linhas vazias e de sistema (Hud/Mira) não vão pro chat
                        if (ln.trim().isEmpty() || Hud.linha(ln) || Mira.linha(ln)) continue;
                        String puro = semSamp(ln);
                        if (puro != null) mostrar(puro);
                    }
                }
                // Polls every 50 ms while Mira.pressa() is true, otherwise every 250 ms.
                Thread.sleep(Mira.pressa() ? 50 : 250);
            } catch (InterruptedException ie) {
                // Interruption is the only way out of the loop.
                return;
            } catch (Throwable t) {
                // Any other error is logged and the loop resumes after one second with the same
                // pos and buf.
                Log.w(TAG, "espelho do chat: " + t);
                try { Thread.sleep(1000); } catch (InterruptedException ie) { return; }
            }
        }
    }

    /**
     * Declared after run but, being static, it is set when the class loads, before any thread
     * runs.
     */
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** Tira o carimbo "[...] " do início e as cores {RRGGBB} iniciais só pra classificar:
     *  mensagens do próprio cliente SA-MP somem (null), avisos de conexão viram texto
     *  traduzido e o resto volta intacto. */
    static String semSamp(String ln) {
        // The stamp is stripped only when "] " sits at index 1 to 12; e.g. "[22:15:03]
        // {FFFFFF}Connected to x" has r = 9, loses the stamp and the color, matches and yields
        // null.
        String resto = ln;
        if (ln.startsWith("[")) {
            int r = ln.indexOf("] ");
            if (r > 0 && r <= 12) resto = ln.substring(r + 2);
        }
        while (resto.length() >= 8 && resto.charAt(0) == '{' && resto.charAt(7) == '}') resto = resto.substring(8);
        String t = resto.trim();
        if (t.startsWith("SAMP ANDROID") || t.startsWith("SA-MP ") || t.startsWith("Connected to ")
                || t.startsWith("Connecting to ") || t.startsWith("Connected. Joining")
                || t.startsWith("Wrong server password")) {
            return null;
        }
        if (t.startsWith("Server closed the connection")) {
            return "{FFB45A}| BLACK CITY | {FFFFFF}A cidade fechou a conexao.";
        }
        if (t.startsWith("Lost connection to the server")) {
            return "{FFB45A}| BLACK CITY | {FFFFFF}A conexao caiu. Reconectando...";
        }
        if (t.startsWith("The server didn't respond")) {
            return "{FFC83C}| BLACK CITY | {FFFFFF}A cidade nao respondeu. Tentando de novo...";
        }
        if (t.startsWith("The server is full")) {
            return "{FFC83C}| BLACK CITY | {FFFFFF}A cidade esta lotada. Tentando de novo...";
        }
        if (t.startsWith("You are banned")) {
            return "{FFB45A}| BLACK CITY | {FFFFFF}Voce esta banido desta cidade.";
        }
        if (t.startsWith("Server restarting") || t.startsWith("The server is restarting")) {
            return "{FFC83C}| BLACK CITY | {FFFFFF}A cidade esta reiniciando. Ja volta.";
        }
        // Unmatched lines come back as the original ln, with the stamp and colors that were
        // stripped only for the test.
        return ln;
    }

    /**
     * Emoji codes are swapped on the reading thread; filtering, the list read and addMessage all
     * run on the UI thread via runOnUiThread.
     */
    private void mostrar(final String texto) {
        final String linha = Emojis.trocar(texto);   // :código: → emoji de cor
        act.runOnUiThread(new Runnable() { public void run() {
            try {
                SpannableString ss = new SpannableString(linha);
                Object res = filtrar.invoke(null, ss);
                if (res == null) return;   // mensagem oculta pelo filtro
                // já está entre as últimas 6 do chat? não repete
                String dita = res.toString();
                List<?> msgs = (List<?>) lista.get(chat);
                // Walks back over at most the last six entries, e.g. size 10 checks indices 9 down
                // to 4, comparing text only.
                for (int i = msgs.size() - 1; i >= 0 && i >= msgs.size() - 6; i--) {
                    if (dita.equals(String.valueOf(msgs.get(i)))) return;
                }
                // Adds a fresh SpannableString of the emoji-swapped line; the filter result only
                // decides whether it is shown and what the duplicate check compares.
                addMessage.invoke(chat, new SpannableString(linha));
            } catch (Throwable t) {
                Log.w(TAG, "espelho do chat: " + t);
            }
        }});
    }
}
