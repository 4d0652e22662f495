/*
 * Keeps the latest values of a fixed set of integer HUD fields in memory and persists them as a
 * JSON file in app storage, with one record per server keyed by host:porta that carries the nick
 * and a timestamp. hud merges incoming values and marks changes, and novaConexao flushes pending
 * changes and then clears the fields. hud, servidor and novaConexao are synchronized on the class,
 * and gravar is only called from them.
 */
package com.lanvatra.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

final class Personagens {

    static final String ARQ = ".bc_personagens.json";
    private static final String TAG = "BCPersonagens";
    private static final String[] CAMPOS = {"d", "nv", "bc", "vp", "sv", "im", "au", "sk"};
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final JSONObject atual = new JSONObject();
    private static boolean mudou;
    private static long gravouEm;

    private Personagens() {}

    /**
     * A field counts as changed when it is new or differs; the Integer.MIN_VALUE default makes a
     * missing field always differ. A write happens at once when the update carries sv and
     * otherwise at most every 15 s, so a change 10 s after the last write waits for a later
     * update.
     */
    static synchronized void hud(Context ctx, JSONObject h) {
        try {
            for (String k : CAMPOS) {
                if (!h.has(k)) continue;
                if (atual.optInt(k, Integer.MIN_VALUE) != h.optInt(k)) {
                    atual.put(k, h.optInt(k));
                    mudou = true;
                }
            }
            if (ctx == null || !mudou) return;
            if (h.has("sv") || System.currentTimeMillis() - gravouEm > 15000) gravar(ctx);
        } catch (Throwable t) {
            Log.w(TAG, "hud: " + t);
        }
    }

    static synchronized int servidor() {
        int sv = atual.optInt("sv", 1);
        return sv >= 1 ? sv : 1;
    }

    static synchronized void novaConexao(Context ctx) {
        if (ctx != null && mudou) gravar(ctx);
        for (String k : CAMPOS) atual.remove(k);
        mudou = false;
    }

    /**
     * Does nothing until a host and a nonzero port are saved in preferences. Merges into the
     * existing file, writes a temp file and renames it over the target, deleting the target first
     * if the rename fails. mudou clears only on success, so a failed write is retried.
     */
    private static void gravar(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE);
            String host = sp.getString("host", "");
            int porta = sp.getInt("porta", 0);
            if (host.isEmpty() || porta == 0) return;

            JSONObject tudo = new JSONObject(ler(ctx));
            JSONObject registro = new JSONObject(atual.toString());
            registro.put("nick", sp.getString("nick", ""));
            registro.put("quando", System.currentTimeMillis());
            tudo.put(host + ":" + porta, registro);

            File arq = new File(ctx.getFilesDir(), ARQ);
            File tmp = new File(ctx.getFilesDir(), ARQ + ".tmp");
            FileOutputStream os = new FileOutputStream(tmp);
            try {
                os.write(tudo.toString().getBytes(UTF8));
            } finally {
                os.close();
            }
            if (!tmp.renameTo(arq)) { arq.delete(); tmp.renameTo(arq); }
            gravouEm = System.currentTimeMillis();
            mudou = false;
        } catch (Throwable t) {
            Log.w(TAG, "gravar: " + t);
        }
    }

    /**
     * Returns the file text only if the file exists, is at most 256 KiB and parses as a JSON
     * object; otherwise it returns "{}", so gravar can always parse the result.
     */
    static String ler(Context ctx) {
        File arq = new File(ctx.getFilesDir(), ARQ);
        if (arq.isFile() && arq.length() <= 256 * 1024) {
            try {
                FileInputStream is = new FileInputStream(arq);
                try {
                    byte[] b = new byte[(int) arq.length()];
                    int off = 0, n;
                    while (off < b.length && (n = is.read(b, off, b.length - off)) >= 0) off += n;
                    String txt = new String(b, 0, off, UTF8);
                    new JSONObject(txt);
                    return txt;
                } finally {
                    is.close();
                }
            } catch (Throwable ignore) {}
        }
        return "{}";
    }
}
