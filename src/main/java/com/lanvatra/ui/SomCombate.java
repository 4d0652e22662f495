package com.lanvatra.ui;

import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ponte Java dos sons de combate: repassa ao nativo os tiros distantes e os
 * danos que o servidor manda, com limite de quantos tocam por segundo.
 */
final class SomCombate {
    private static final String TAG = "BCUI";

    // limitadores: mensagem ilimitada do servidor não vira metralhadora de som
    private static long janela, janelaDano;
    private static int naJanela, naJanelaDano;

    static native void nLigar(boolean ligar);
    static native void nTiroDistante(int arma, float x, float y, float z, int altura);
    static native void nDano(int armadura, int del, float x, float y, float z, boolean posicional);
    static native void nDanoServidor(boolean voce);
    static native int nDanoPronto();
    static native void nVolume(int categoria, int pct);
    static native int nLerVolume(int categoria);

    /** Volume por categoria, repassado ao nativo. */
    static void volume(int categoria, int pct) { try { nVolume(categoria, pct); } catch (Throwable e) { Log.w(TAG, "volume: " + e); } }
    /** Volume da categoria, ou -1 se o nativo falhar. */
    static int lerVolume(int categoria) { try { return nLerVolume(categoria); } catch (Throwable e) { return -1; } }

    /** {"td":[...]}: tiro distante, no máximo 6 por segundo. */
    static synchronized void dados(JSONObject s) {
        JSONArray td = s.optJSONArray("td");
        // Needs weapon and x, y, z; altura defaults to 0 when absent.
        if (td == null || td.length() < 4) return;
        long agora = SystemClock.uptimeMillis();
        // The window is fixed, starting at the first shot after the previous one expired. Dropped
        // shots still count, so 10 shots within a second play the first 6.
        if (agora - janela > 1000) { janela = agora; naJanela = 0; }
        if (++naJanela > 6) return; // ouve os primeiros, basta
        try {
            nTiroDistante(td.optInt(0), (float) td.optDouble(1), (float) td.optDouble(2),
                          (float) td.optDouble(3), td.optInt(4, 0));
        } catch (Throwable t) { Log.w(TAG, "tiro distante", t); }
    }

    /** {"sd":[[...], ...]}: até 4 danos por linha; com 5 valores o som é posicional. */
    static synchronized void dano(JSONObject s) {
        JSONArray sd = s.optJSONArray("sd");
        if (sd == null) return;
        long agora = SystemClock.uptimeMillis();
        if (agora - janelaDano > 1000) { janelaDano = agora; naJanelaDano = 0; }
        // Only the first 4 tuples of a line are read.
        for (int i = 0; i < sd.length() && i < 4; i++) {
            JSONArray tupla = sd.optJSONArray(i);
            if (tupla == null) continue;
            if (tupla.length() < 1) continue;
            // Only tuples that reach the native call count; null or empty entries do not use up
            // the limit.
            if (++naJanelaDano > 16) return; // no máximo 16 por segundo
            // With fewer than 5 values, position is sent as zeros and marked non-positional.
            boolean posicional = tupla.length() >= 5;
            try {
                nDano(tupla.optInt(0), tupla.optInt(1, 0),
                      posicional ? (float) tupla.optDouble(2) : 0f,
                      posicional ? (float) tupla.optDouble(3) : 0f,
                      posicional ? (float) tupla.optDouble(4) : 0f, posicional);
            } catch (Throwable t) { Log.w(TAG, "som de dano", t); return; }
        }
    }

    /** Repassa ao nativo o aviso de dano vindo do servidor. */
    static void danoServidor(boolean voce) {
        try { nDanoServidor(voce); } catch (Throwable t) { Log.w(TAG, "sons de dano: " + t); }
    }

    /** Se o nativo já tem os sons de dano prontos. */
    static boolean danoPronto() {
        try { return nDanoPronto() > 0; } catch (Throwable t) { return false; }
    }

    /** Linha que só traz sd/sdl/td: toca os sons e devolve true.
     *  Qualquer outra chave (ou linha vazia) devolve false sem tocar nada. */
    static boolean linhaSoDeSom(JSONObject s) {
        // An empty object is not treated as a sound line.
        if (s.length() == 0) return false;
        for (Iterator<String> it = s.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"sd".equals(k) && !"sdl".equals(k) && !"td".equals(k)) return false;
        }
        // All keys are checked before any sound plays, so a line mixing other keys plays nothing
        // here.
        if (s.has("sd")) dano(s);
        if (s.has("sdl")) danoServidor(s.optInt("sdl", 0) == 1);
        if (s.has("td")) dados(s);
        return true;
    }
}
