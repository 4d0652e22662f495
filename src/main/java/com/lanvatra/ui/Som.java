/*
 * Plays background music through MediaPlayer in two modes that exclude each other: a radio that
 * runs a random search, resolves each track's audio on a worker thread and plays the results in
 * order, and a "world" track picked by a place id with a suffix. Worker threads only resolve URLs
 * and then post back to the main-looper handler, where the players, flags, queue index and volumes
 * are changed. Starting a world track fades the radio out, and the radio will not start while a
 * world player exists. A mute flag kept in shared preferences blocks the radio, and a user volume
 * scales both outputs.
 */
package com.lanvatra.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Música da cidade (rádio + mundo): resolve o áudio e toca com MediaPlayer,
 * avisando o ouvinte da música que está tocando.
 */
public final class Som {
    public interface Ouvinte { void tocando(String musicandoJson); }

    private static final String BASE = "http://203.0.113.10/bcsom/";
    private static final String TAG = "BCSom";
    /**
     * Bound to the main looper, so retries, fades, ramps and resolved results all run one after
     * another on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Som() {}

    /**
     * If the audio attributes cannot be set, the error is swallowed and the player is still
     * returned.
     */
    private static MediaPlayer novo() {
        MediaPlayer m = new MediaPlayer();
        try { m.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()); }
        catch (Throwable ignored) {}
        return m;
    }
    /**
     * Stop and release are guarded separately, so a player whose stop throws is still released;
     * null is accepted.
     */
    private static void soltar(MediaPlayer m) {
        if (m == null) return;
        try { m.stop(); } catch (Throwable ignored) {}
        try { m.release(); } catch (Throwable ignored) {}
    }

    // ===== MUDO DO USUÁRIO =====
    public static boolean mudo(Context ctx) {
        // Any failure, such as a null context, reads as not muted.
        try { return ctx.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE).getBoolean("radio_mudo", false); }
        catch (Throwable e) { return false; }
    }
    public static void definirMudo(Context ctx, boolean mudo) {
        try { ctx.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE).edit().putBoolean("radio_mudo", mudo).apply(); } catch (Throwable ignored) {}
        // Muting cuts the radio at once, with no fade; unmuting restarts it with the stored
        // listener, unless a world player exists.
        if (mudo) radioParar(false); else radioLigar(ctx, ouvinte);
    }

    private static Context app;
    private static Ouvinte ouvinte;
    /**
     * A listener set mid-song is handed the current track info at once.
     */
    public static void ouvinte(Ouvinte o) { ouvinte = o; if (o != null && radioInfo.length() > 0) o.tocando(radioInfo); }

    // estado da rádio
    private static MediaPlayer radio;
    /**
     * Intent flag: each async callback checks it, so results arriving after radioParar are
     * dropped.
     */
    private static boolean radioLigada;
    /**
     * Base radio level; the player gets radioVol * usuario, e.g. 0.55 * 0.5 = 0.275.
     */
    private static float radioVol = 0.55f;
    private static String radioInfo = "";
    // estado do mundo
    private static MediaPlayer mundo;
    private static String mundoAtual = "";
    /**
     * mundoVol is the current ramp level, mundoAlvo the level the ramp moves toward.
     */
    private static float mundoVol = 0f, mundoAlvo = 1f;
    /**
     * Keeps a single ramp runnable looping at a time.
     */
    private static boolean rampando;
    private static float usuario = 1f; // volume geral do usuário

    /** Volume geral do usuário (0..1) — aplica na rádio e no mundo já. */
    public static void volumeUsuario(final float v) {
        // Clamped, so 1.4 becomes 1 and -0.2 becomes 0; a radio being faded (radioLigada false) is
        // left to its fade.
        handler.post(new Runnable() { @Override public void run() {
            usuario = Math.max(0f, Math.min(1f, v));
            try { if (radio != null && radioLigada) radio.setVolume(radioVol * usuario, radioVol * usuario); } catch (Throwable ignored) {}
            try { if (mundo != null) mundo.setVolume(mundoVol * usuario, mundoVol * usuario); } catch (Throwable ignored) {}
        }});
    }

    // ================= RÁDIO =================

    public static void radioLigar(Context ctx, Ouvinte o) {
        if (ctx != null) app = ctx.getApplicationContext();
        if (o != null) ouvinte = o;
        Log.i(TAG, "radioLigar: mudo=" + (app != null && mudo(app)) + " mundo=" + (mundo!=null) + " jaLigada=" + radioLigada);
        if (app == null || mudo(app)) return;     // o usuário mandou ficar de bico fechado
        // The context and listener are still stored before this return, so a later call can start
        // the radio.
        if (mundo != null) return;                // o mundo toca SOZINHO
        if (radioLigada && radio != null) return;
        radioLigada = true;
        radioVol = 0.55f;
        proximaFaixa();
    }

    // fila da rádio: buscas aleatórias e a lista resolvida
    private static final String[] RADIO_QUERIES = { // rádio CONTEMPORÂNEA: o que tá tocando agora, não clássica
        "as mais tocadas do momento brasil", "funk 2025 2026 mais tocadas",
        "sertanejo sucessos 2025 2026", "pagode as melhores 2025 2026",
        "pop nacional sucessos" };
    /**
     * Entries are {videoId, title, author}; the worker and main threads share it under its own
     * lock.
     */
    private static final List<String[]> radioLista = new ArrayList<String[]>(); // [videoId, titulo, autor]
    /**
     * Starts at -1 so the first advance lands on index 0.
     */
    private static int radioIdx = -1;

    /**
     * Releases the current player, then advances the index; past the end of the queue a new one is
     * fetched, e.g. with 3 entries index 2 becomes 3 and carregarRadio runs.
     */
    private static void proximaFaixa() {
        if (!radioLigada) return;
        soltar(radio); radio = null;
        String[] faixa = null;
        synchronized (radioLista) {
            radioIdx++;
            if (radioIdx >= 0 && radioIdx < radioLista.size()) faixa = radioLista.get(radioIdx);
        }
        if (faixa != null) tocarFaixaRadio(faixa);
        else carregarRadio(); // sem fila ainda, ou chegou no fim dela: monta outra
    }

    // Puxa uma fila NOVA (query aleatória, no próprio aparelho) e começa a tocar a 1ª.
    private static void carregarRadio() {
        new Thread(new Runnable() { @Override public void run() {
            String q = RADIO_QUERIES[(int)(Math.random() * RADIO_QUERIES.length)];
            String lista = YouTubeResolver.buscar(q);
            Log.i(TAG, "rádio: buscou \"" + q + "\" -> " + (lista==null?"null":(lista.length()+" chars")));
            final List<String[]> novas = new ArrayList<String[]>();
            try {
                // A null or malformed result throws here, leaves novas empty and takes the retry
                // path below.
                JSONArray arr = new JSONArray(lista);
                for (int n = 0; n < arr.length(); n++) {
                    JSONObject t = arr.getJSONObject(n);
                    String id = t.optString("i", "");
                    // Only 11-character ids are kept; a missing title becomes "Rádio BC" and a
                    // missing author an empty string.
                    if (id.length() == 11) novas.add(new String[]{ id, t.optString("t","Rádio BC"), t.optString("a","") });
                }
            } catch (Throwable e) { Log.w(TAG, "rádio: lista " + e); }
            Log.i(TAG, "rádio: " + novas.size() + " faixas");
            handler.post(new Runnable() { @Override public void run() {
                if (!radioLigada) return;
                // An empty result retries the fetch after 10 s, as long as the radio is still on.
                if (novas.isEmpty()) { handler.postDelayed(new Runnable(){@Override public void run(){ if(radioLigada) carregarRadio(); }}, 10000); return; }
                // The whole queue is replaced and the index set to 0, because the first entry is
                // played directly here.
                synchronized (radioLista) { radioLista.clear(); radioLista.addAll(novas); radioIdx = 0; }
                tocarFaixaRadio(novas.get(0));
            }});
        }}).start();
    }

    // Resolve o ÁUDIO e toca a faixa do momento, reportando título/autor ao ouvinte.
    private static void tocarFaixaRadio(final String[] faixa) {
        // A bad entry is skipped by advancing again after 800 ms.
        if (faixa == null || faixa[0] == null || faixa[0].length() != 11) { handler.postDelayed(new Runnable(){@Override public void run(){ if(radioLigada) proximaFaixa(); }}, 800); return; }
        // JSON is built by hand; escapeJson keeps quotes and backslashes in titles from breaking
        // it.
        radioInfo = "{\"t\":\"" + escapeJson(faixa.length>1?faixa[1]:"Rádio BC") + "\",\"a\":\"" + escapeJson(faixa.length>2?faixa[2]:"") + "\"}";
        // The listener is told before the audio is resolved.
        if (ouvinte != null) ouvinte.tocando(radioInfo);
        new Thread(new Runnable() { @Override public void run() {
            final String url = YouTubeResolver.resolver(faixa[0]);
            handler.post(new Runnable() { @Override public void run() {
                if (!radioLigada) return;
                // When resolution fails, the next track is tried after 1.2 s.
                if (url == null) { handler.postDelayed(new Runnable(){@Override public void run(){ if(radioLigada) proximaFaixa(); }}, 1200); return; }
                iniciarRadio(url);
            }});
        }}).start();
    }

    private static void iniciarRadio(String url) {
        Log.i(TAG, "rádio: iniciando player");
        try {
            final MediaPlayer m = novo();
            m.setDataSource(url);
            m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer p) {
                    // A player that finished preparing after the radio stopped or was replaced is
                    // released instead of played.
                    if (!radioLigada || radio != p) { soltar(p); return; }
                    p.setVolume(radioVol * usuario, radioVol * usuario);
                    p.start();
                }
            });
            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer p) {
                    // No flag check is needed here, because proximaFaixa returns at once when the
                    // radio is off.
                    handler.postDelayed(new Runnable(){@Override public void run(){ proximaFaixa(); }}, 300); // emenda a PRÓXIMA da lista
                }
            });
            m.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override public boolean onError(MediaPlayer p, int w, int e) { Log.w(TAG, "rádio: erro " + w + "/" + e);
                    // Returning true marks the error handled, so no completion callback follows;
                    // the skip only happens if this player is still the current one 2 s later.
                    handler.postDelayed(new Runnable(){@Override public void run(){ if(radio==p) proximaFaixa(); }}, 2000); return true; }
            });
            // A second start while a track was resolving gives two players: the one before is let go.
            soltar(radio); radio = m; m.prepareAsync();
        } catch (Throwable e) { Log.w(TAG, "rádio", e); }
    }

    /**
     * Turns He said "hi" into He said \"hi\"; line breaks and tabs become spaces.
     */
    private static String escapeJson(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace("\r", " ").replace("\t", " ");
    }

    public static void radioParar(boolean devagar) {
        // Already off with no player: returns without telling the listener again.
        if (!radioLigada && radio == null) return;
        radioLigada = false; radioInfo = ""; if (ouvinte != null) ouvinte.tocando("{}");
        final MediaPlayer m = radio; radio = null;
        if (m == null) return;
        if (!devagar) { soltar(m); return; }
        // Fade from radioVol 0.55 in steps of 0.05 every 120 ms: about eleven steps, roughly 1.3
        // s.
        handler.post(new Runnable() { float v = radioVol; @Override public void run() {
            v -= 0.05f;
            if (v <= 0f) { soltar(m); return; }
            try { m.setVolume(v * usuario, v * usuario); } catch (Throwable t) { return; }
            handler.postDelayed(this, 120);
        }});
    }

    // ================= MUNDO =================

    /** Toca o áudio do lugar atual (id do vídeo + _fone/_jbl/_carro) ou para.
     *  segundo > 0 começa a tocar nesse ponto. */
    public static void mundo(String funcId, int segundo) {
        if (funcId == null) funcId = "";
        // Any non-empty id fades the radio out, even one that fails the format check below.
        if (funcId.length() > 0) radioParar(true);   // o mundo toca SOZINHO: a rádio sai de cena
        // The same place already playing with no seek requested is kept; a positive segundo
        // restarts it at that point.
        if (funcId.equals(mundoAtual) && mundo != null && segundo <= 0) return;
        soltar(mundo); mundo = null; mundoAtual = funcId;
        if (funcId.length() == 0) return;
        // Expects an 11-character id plus a suffix, e.g. "abcdefghijk_jbl" gives videoId
        // "abcdefghijk"; a rejected id stays in mundoAtual with no player.
        if (!funcId.matches("[A-Za-z0-9_-]{11}_(fone|jbl|carro)")) return;
        final String videoId = funcId.substring(0, 11);
        final String pedido = funcId;
        new Thread(new Runnable() { @Override public void run() {
            final String url = YouTubeResolver.resolver(videoId);
            handler.post(new Runnable() { @Override public void run() {
                // The place changed while this resolved, so the URL is dropped.
                if (!pedido.equals(mundoAtual)) return; // o lugar mudou no meio
                if (url == null) { Log.w(TAG, "mundo: sem áudio pra " + videoId); return; }
                tocarMundo(url, segundo);
            }});
        }}).start();
    }

    private static void tocarMundo(String url, final int segundo) {
        try {
            final MediaPlayer m = novo();
            m.setDataSource(url);
            m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer p) {
                    // A player replaced while it was preparing is released.
                    if (mundo != p) { soltar(p); return; }
                    // Seconds become milliseconds: 90 seeks to 90000.
                    try { if (segundo > 0) p.seekTo(segundo * 1000); } catch (Throwable s) {}
                    // Starts silent and ramps up to mundoAlvo, so there is no jump in volume.
                    mundoVol = 0f; p.setVolume(0, 0); p.start();
                    rampa();
                }
            });
            m.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Errors are only logged; returning true stops a completion callback from
                // following.
                @Override public boolean onError(MediaPlayer p, int w, int e) { Log.w(TAG, "mundo: erro " + w + "/" + e); return true; }
            });
            // Two requests for the same place may both resolve: the earlier player is let go.
            soltar(mundo); mundo = m; m.prepareAsync();
        } catch (Throwable e) { Log.w(TAG, "mundo", e); }
    }

    /** Volume do mundo (0..100): rampa subindo ou descendo (nada aos pulos) */
    public static void mundoVolume(int pct) {
        // Percent is clamped and scaled: 150 gives 1.0, 40 gives 0.4.
        mundoAlvo = Math.max(0, Math.min(100, pct)) / 100f;
        rampa();
    }
    /**
     * Moves at most 0.06 every 60 ms and snaps once within 0.02; going from 0 to 1 takes about 17
     * ticks, roughly one second.
     */
    private static void rampa() {
        if (rampando) return;
        rampando = true;
        handler.post(new Runnable() { @Override public void run() {
            MediaPlayer m = mundo;
            // With no world player the ramp ends and mundoVol keeps its last value.
            if (m == null) { rampando = false; return; }
            float d = mundoAlvo - mundoVol;
            if (Math.abs(d) < 0.02f) mundoVol = mundoAlvo;
            else mundoVol += Math.signum(d) * Math.min(Math.abs(d), 0.06f);
            try { m.setVolume(mundoVol * usuario, mundoVol * usuario); } catch (Throwable t) {}
            if (mundoVol != mundoAlvo) handler.postDelayed(this, 60);
            else rampando = false;
        }});
    }

    public static void pausarTudo() {
        radioParar(false);
        // mundoAtual is cleared, so a later call with the same id starts playback again.
        soltar(mundo); mundo = null; mundoAtual = "";
    }
}
