/*
 * Plays a video on the panels the game engine draws in the world. Server messages carry panel
 * geometry, a URL or an 11-character video id, and a playback position; dados collects them and
 * hands them to a dedicated handler thread. On that thread, receber sets up an EGL context that
 * shares objects with the game's context, asks the native engine for NBUF textures, and starts
 * either a MediaPlayer or a WebView page shown through a Presentation on a VirtualDisplay, both
 * drawing into one SurfaceTexture. Each new frame is copied by quadro into the next engine texture
 * in rotation and brought to the front, while VIGIA runs every 300 ms to pause, set the volume
 * from distance and resync. ligar must store the activity first, because the EGL handles, the
 * WebView and the chat notices all go through it.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.app.Presentation;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdedor.game.SAMP;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * TelaoMundo: o telão desenhado nos painéis do mundo. O vídeo (MediaPlayer, ou uma página do
 * YouTube num WebView dentro de um VirtualDisplay) vai para uma textura OES e é copiado, num
 * contexto EGL compartilhado com o do jogo, para as texturas que o motor desenha nos painéis.
 * Qualquer falha avisa o servidor ("/telao mundo 0") e o telão fica na janela.
 */
final class TelaoMundo {
    private static final String TAG = "BCUI";

    /** Endereço da cidade (configurável). */
    private static final String CIDADE = System.getProperty("bc.cidade", "http://localhost:8080/cidade/");
    /** Página hospedada do player do YouTube, tentada quando a página local não serve. */
    private static final String YT_URL = CIDADE + "telao/yt.html";
    /** Resolução da textura do mundo. */
    private static final int TW = 1024, TH = 512;
    /** Tamanho do VirtualDisplay da página do YouTube. */
    private static final int YTW = 1024, YTH = 576;
    /** Distâncias do som (volume cheio / zero) e a partir da qual o vídeo pausa. */
    private static final float SOM_CHEIO = 18f, SOM_ZERO = 95f, LONGE = 170f;

    // nomes de textura do motor usados em rodízio
    private static final int NBUF = 3;

    // GL compartilhado com o jogo
    private static HandlerThread thread;
    /**
     * Handler of the BCTelao thread. The EGL context is made current there, so every GL call and
     * every media callback is posted to it.
     */
    private static Handler gl;
    private static EGLDisplay dpy;
    /**
     * Non-null once contexto has succeeded. desligar does not release it, so later screens reuse
     * the same context, FBO, program and SurfaceTexture.
     */
    private static EGLContext ctx;
    private static EGLSurface surf;
    private static javax.microedition.khronos.egl.EGL10 egl;
    /**
     * Read by distancia. If the player's reading flags an interior and this is false, the distance
     * counts as 9999, which mutes and pauses.
     */
    private static volatile boolean interiorOk;     // o servidor confirmou o telão em interior
    /**
     * Built once in contexto: the copy program, the framebuffer whose color attachment is swapped
     * between engine textures, and the external texture fed by the SurfaceTexture.
     */
    private static int prog, fbo, oes;
    /**
     * Locations of the quad attribute and of the transform and sampler uniforms in prog.
     */
    private static int aPos, uSt, uTex;
    /**
     * Updated from the player or set to YTW/YTH for the page. reportarOrientacao compares them to
     * tell portrait from landscape.
     */
    private static int videoW = 16, videoH = 9;     // estimativa até o player informar o tamanho
    /**
     * Written in receber as the summed horizontal panel width divided by the largest value at
     * index 6.
     */
    private static float aspectoTela = 2.75f;       // w/h médio dos painéis
    /**
     * Transform matrix of the SurfaceTexture, refreshed for every frame in quadro and uploaded as
     * the st uniform.
     */
    private static final float[] mat = new float[16];
    /**
     * Filled by Minimapa.nLer. distancia reads indices 0–2 as the player position, index 5 as an
     * interior flag and index 7 as nonzero when the reading is usable.
     */
    private static final float[] lido = new float[8];
    /**
     * Four clip-space corners in triangle-strip order covering the whole viewport.
     */
    private static FloatBuffer quad;
    private static SurfaceTexture st;

    // painéis recebidos do servidor, float*9 cada
    private static final float[][] pedPainel = new float[4][];
    /**
     * URL pieces keyed tvu0..tvu7, with pedPainel holding panels tvp0..tvp3. Both persist across
     * partial messages until a message with "tv" assembles them and clears them.
     */
    private static final String[] pedUrl = new String[8];
    /**
     * Panels last handed to the engine, nine floats each, with np of them valid.
     */
    private static float[] paineis = new float[0];
    private static int np;
    /**
     * Average panel centre, used only as the sound and pause reference point in distancia.
     */
    private static float cx, cy, cz;                // centro médio: distância do som
    /**
     * Position reported by the server. alvoMs adds the time elapsed since tRecebido.
     */
    private static double tServidor;                // posição do vídeo em segundos
    /**
     * elapsedRealtime taken in dados when the message arrived.
     */
    private static long tRecebido;
    /**
     * Live media has no position: sincronizar returns at once, and the MediaPlayer does not loop.
     */
    private static boolean vivo;

    // mídia: MediaPlayer tocando direto na SurfaceTexture OES
    private static String url = "";
    /**
     * Current player. It is set to null before release so that late callbacks from an old player
     * can be recognised.
     */
    private static MediaPlayer mp;
    /**
     * Surface over st, shared as the output of the MediaPlayer and of the VirtualDisplay.
     */
    private static Surface sf;
    /**
     * True only between onPrepared and soltarPlayer. Seeks, volume changes and pause/start wait
     * for it.
     */
    private static boolean preparado;

    // página do YouTube (WebView num VirtualDisplay + ponte JS)
    private static volatile boolean ytPronto;       // o player da página ficou pronto
    /**
     * Stays 0 until the page reports a duration, and alvoMs does not wrap positions while it is 0.
     */
    private static volatile double ytDur;           // duração do vídeo informada pela página
    /**
     * Limits the fallback to the hosted page to one attempt per video.
     */
    private static boolean ytTentouUrl;             // a URL hospedada já foi tentada?
    /**
     * Deadline in elapsedRealtime for the page to become ready; 0 means no deadline.
     */
    private static long ytTimeout;
    /**
     * Assigned on the UI thread in criarPresentation and read on the GL thread to choose between
     * the page and the MediaPlayer paths.
     */
    private static WebView ytWeb;
    private static Presentation apresentacao;
    private static VirtualDisplay vdisplay;

    // vigia da thread GL (~300 ms): texturas do motor, pausa, volume e sincronia
    private static final Runnable VIGIA = new Runnable() {
        public void run() {
            // Returning without reposting ends the loop once the screen is off.
            if (!ativo) return;
            try {
                if (!nomesOk) {
                    // nNomes fills nomes and returns how many exist. A negative result is a
                    // failure, and fewer than NBUF means the next run checks again.
                    int g = nNomes(nomes);
                    if (g < 0) { falhar("o motor não criou as texturas"); desligar("falhou"); return; }
                    // as texturas do motor têm que ser visíveis neste contexto
                    if (g == NBUF) {
                        boolean ver = true;
                        // glIsTexture only recognises the engine's names if this context really
                        // shares objects with the game's context.
                        for (int n : nomes) ver &= android.opengl.GLES20.glIsTexture(n);
                        if (!ver) { falhar("o contexto não enxerga as texturas do jogo (sem compartilhamento)"); desligar("falhou"); return; }
                        nomesOk = true;
                        Log.i(TAG, "telão no mundo: texturas do motor " + nomes[0] + "/" + nomes[1] + "/" + nomes[2] + " compartilhadas");
                        // pinta as texturas de escuro até o primeiro quadro
                        android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, fbo);
                        for (int n : nomes) {
                            android.opengl.GLES20.glFramebufferTexture2D(android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_COLOR_ATTACHMENT0, android.opengl.GLES20.GL_TEXTURE_2D, n, 0);
                            android.opengl.GLES20.glViewport(0, 0, TW, TH);
                            android.opengl.GLES20.glClearColor(0.02f, 0.02f, 0.05f, 1f);
                            android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
                        }
                        // Detaching the last texture keeps it from staying bound as a render
                        // target while the engine samples it.
                        android.opengl.GLES20.glFramebufferTexture2D(android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_COLOR_ATTACHMENT0, android.opengl.GLES20.GL_TEXTURE_2D, 0, 0);
                        android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, 0);
                        // Waits until the clears are finished before the engine can display these
                        // textures.
                        android.opengl.GLES20.glFinish();
                        // If no video frame has been copied yet, slot 0, now dark, is brought to
                        // the front.
                        if (quadrosDesenhados == 0) nFrente(0);
                    }
                }
                // jogo sem desenhar quadros por mais de 1,2 s: pausa
                long agora = SystemClock.elapsedRealtime();
                // The engine's frame counter. If it has not changed for more than 1200 ms, the
                // game is considered not drawing; for example, a counter stuck since 10 000 ms
                // gives embaixo at 11 300 ms.
                int gQ = nQuadros();
                if (gQ != ultimoQuadroJogo) { ultimoQuadroJogo = gQ; jogoParadoDesde = agora; }
                boolean embaixo = agora - jogoParadoDesde > 1200;
                // An unknown position counts as 9999, which is beyond LONGE, so playback pauses.
                boolean longe = distancia() > LONGE;
                if (ytWeb != null) {
                    if (ytPronto) {
                        // JavaScript is sent only when a pause reason changes, not on every 300 ms
                        // pass.
                        boolean mudou = (embaixo != pausadoJogo) || (longe != pausadoLonge);
                        if (embaixo || longe) {
                            if (mudou) ytJs("bcPausa(true)");
                        } else {
                            // On resume the position is forced to the server's target, since time
                            // kept running while paused.
                            if (mudou) { ytJs("bcPausa(false)"); sincronizar(true); }
                        }
                        pausadoJogo = embaixo; pausadoLonge = longe;
                        volume();
                        // A soft resync every 5 s while playing. The page only seeks when the
                        // drift exceeds 1.5 s.
                        if (!embaixo && !longe && agora - ultimaSincronia > 5_000) { ultimaSincronia = agora; sincronizar(false); }
                    } else if (ytTimeout > 0 && agora > ytTimeout) {
                        // The page missed its deadline. The hosted page is tried once; after that,
                        // the screen falls back to the window.
                        caiuOuJanela("YouTube não ficou pronto a tempo", true);
                    }
                } else if (mp != null && preparado) {
                    // isPlaying guards make repeated passes harmless. A resume first seeks to the
                    // target and then starts.
                    if (embaixo || longe) { if (mp.isPlaying()) mp.pause(); }
                    else if (!mp.isPlaying()) { sincronizar(true); mp.start(); }
                    pausadoJogo = embaixo; pausadoLonge = longe;
                    volume();
                    if (!embaixo && !longe && agora - ultimaSincronia > 5_000) { ultimaSincronia = agora; sincronizar(false); }
                }
            } catch (Throwable t) { Log.w(TAG, "telão vigia: " + t); }
            gl.postDelayed(this, 300);
        }
    };
    private static long ultimaSincronia;
    private static boolean pausadoJogo, pausadoLonge;
    /**
     * Starts at -1 so the first counter read always counts as a change and starts the 1.2 s clock.
     */
    private static int ultimoQuadroJogo = -1;
    private static long jogoParadoDesde;
    /**
     * Once true, VIGIA stops checking the engine names and quadro starts copying frames.
     */
    private static boolean nomesOk;

    private static final int[] nomes = new int[NBUF];
    /**
     * Slot in nomes that the next frame is written to, cycling 0, 1, 2.
     */
    private static int escrever;                    // qual dos nomes o fbo pinta
    /**
     * Frames copied so far. While it is zero, quadro checks framebuffer completeness and VIGIA may
     * front slot 0.
     */
    private static int quadrosDesenhados;
    /**
     * desligar resets it so the next video's orientation is always reported.
     */
    private static int orientEnv = -1;              // última orientação avisada ao servidor (0 deitado/1 em pé, -1 nenhuma)
    private static Activity act;
    private static boolean ativo;
    /**
     * Once set, receber only repeats the failure notice and never starts GL again.
     */
    private static boolean falhou;                  // GL caiu nesta sessão: fica na janela sem tentar de novo
    /**
     * novaConexao clears it, so each server connection gets at most one notice from avisarFalha.
     */
    private static boolean avisouFalha;             // o servidor já foi avisado com "/telao mundo 0"

    /**
     * Static-only holder; never instantiated.
     */
    private TelaoMundo() {}

    /**
     * Called with each server JSON message. Pieces are stored on every call, but work happens only
     * when "tv" is present. Example: one message with tvp0, tvp1, then one with tvu0, tvu1 and tv
     * {on:1, np:2, nu:2, t:30} gives a joined URL and 18 panel floats.
     */
    static void dados(final org.json.JSONObject t) {
        try {
            // painéis e pedaços da url acumulam entre mensagens parciais
            for (int i = 0; i < pedPainel.length; i++) {
                org.json.JSONArray a = t.optJSONArray("tvp" + i);
                // Arrays shorter than 9 are ignored. Elements that cannot be read as numbers
                // become 0.
                if (a != null && a.length() >= 9) { float[] v = new float[9]; for (int j = 0; j < 9; j++) v[j] = (float) a.optDouble(j, 0); pedPainel[i] = v; }
            }
            // has() is checked so that pieces absent from this message keep their earlier values.
            for (int i = 0; i < pedUrl.length; i++) if (t.has("tvu" + i)) pedUrl[i] = t.optString("tvu" + i, "");
            if (!t.has("tv")) return;
            final org.json.JSONObject tv = t.optJSONObject("tv");
            final boolean on = tv != null && tv.optInt("on") == 1;
            // Counts are clamped to the array sizes (4 panels, 8 URL pieces), so a bad count
            // cannot index out of range.
            final int np = tv == null ? 0 : Math.max(0, Math.min(4, tv.optInt("np")));
            final int nu = tv == null ? 0 : Math.max(0, Math.min(8, tv.optInt("nu")));
            final double t1 = tv == null ? 0 : tv.optDouble("t", 0);
            final boolean vivo = tv != null && tv.optInt("vivo") == 1; // mídia ao vivo, sem posição
            final boolean interior = tv != null && tv.optInt("int") == 1;
            StringBuilder urlJuntas = new StringBuilder();
            for (int i = 0; i < nu; i++) if (pedUrl[i] != null) urlJuntas.append(pedUrl[i]);
            final float[] pn = new float[np * 9];
            int n = 0;
            // Only panels that arrived are packed, so n can be below np. pn keeps np*9 floats, but
            // only the first n panels are passed on.
            for (int i = 0; i < np; i++) if (pedPainel[i] != null) { System.arraycopy(pedPainel[i], 0, pn, n * 9, 9); n++; }
            final String url = urlJuntas.toString();
            // Taken before the thread hop, so the time spent waiting in the queue still counts
            // toward the video position.
            final long agora = android.os.SystemClock.elapsedRealtime();
            // Pieces are cleared after every "tv" message, so the next screen must send its pieces
            // again.
            for (int i = 0; i < pedPainel.length; i++) pedPainel[i] = null;
            for (int i = 0; i < pedUrl.length; i++) pedUrl[i] = null;
            // An "off" message before any screen ever started creates no thread.
            if (!on && thread == null) return;       // nunca trouxe telão: não sobe thread à toa
            garantirThread();
            final int npOk = n;
            gl.post(new Runnable() { public void run() {
                // Starts only if the screen is on, at least one panel arrived and the URL starts
                // with "http" or is a video id. Anything else, including "on" with no panels,
                // turns the screen off.
                if (on && npOk > 0 && (url.startsWith("http") || ehYoutube(url))) { interiorOk = interior; receber(url, pn, npOk, t1, agora, vivo); }
                else                      { desligar("o servidor desligou"); }
            }});
        } catch (Throwable e) { Log.w(TAG, "telão no mundo: " + e); }
    }

    /** Conexão nova com o servidor: libera um novo aviso de falha e desliga o telão. */
    static void novaConexao() {
        // Before the first screen there is no thread and nothing to reset.
        if (gl == null) return;
        gl.post(new Runnable() { public void run() {
            // falhou is left as is, so a GL failure still keeps the screen in the window after
            // reconnecting.
            avisouFalha = false; desligar("conexão nova");
        }});
    }

    /**
     * Starts the thread once. From then on gl is non-null and is used by every later post.
     */
    private static void garantirThread() {
        if (thread != null) return;
        thread = new HandlerThread("BCTelao"); thread.start();
        gl = new Handler(thread.getLooper());
    }

    // --- na thread GL ----------------------------------------------------------------
    private static void receber(String u, float[] novos, int n, double t0, long r, boolean v) {
        // After a GL failure each new request only re-sends the notice, which avisarFalha limits
        // to once per connection.
        if (falhou) { avisarFalha(); return; }       // GL caiu: telão na janela, sem tentar de novo
        paineis = novos; np = n; tServidor = t0; tRecebido = r; vivo = v;
        // centro médio dos painéis (distância do som) e proporção média
        float sx = 0, sy = 0, sz = 0, maxW = 0, sm = 0;
        // Each panel is nine floats: indices 0–2 are one end, 3–5 the other, and 6 is added as
        // half a height to z. Example: (0,0,10)–(8,0,10) with 4 at index 6 gives centre (4,0,12)
        // and width 8.
        for (int i = 0; i < n; i++) {
            float x0 = novos[i * 9], y0 = novos[i * 9 + 1], z0 = novos[i * 9 + 2];
            float x1 = novos[i * 9 + 3], y1 = novos[i * 9 + 4], z1 = novos[i * 9 + 5];
            float lg = novos[i * 9 + 6];
            sx += (x0 + x1) * 0.5f; sy += (y0 + y1) * 0.5f; sz += (z0 + z1) * 0.5f + lg * 0.5f;
            sm += (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
            maxW = Math.max(maxW, lg);
        }
        // n is at least 1 here because dados requires npOk > 0, so the division is defined.
        cx = sx / n; cy = sy / n; cz = sz / n;
        // Example: two panels 8 wide with 4 at index 6 give 16/4 = 4. Values at or below 0.1 leave
        // the previous ratio in place instead of dividing by a tiny number.
        if (maxW > 0.1f) aspectoTela = sm / maxW;
        // Only the first activation builds the bridge and context. On failure ativo stays false
        // and nothing reaches the engine.
        if (!ativo && !iniciar()) return;
        ativo = true;
        nPaineis(novos, n);
        nLigar(true);
        // If the same media is already loaded, only the position is corrected. Any other URL, or
        // no player, restarts playback.
        if (u.equals(url) && temMidia()) sincronizar(true);   // mesma mídia: só confere a posição
        else { url = u; tocar(); }
        Log.i(TAG, "telão no mundo: " + n + " painéis, " + (vivo ? "ao vivo" : "t=" + (int) t0 + " s") + ", " + u);
    }

    /** Sobe a ponte nativa e o contexto GL e pede as texturas ao motor. */
    private static boolean iniciar() {
        try {
            // Both the HudEditor bridge and nIniciar must succeed. falhar returns false, so the
            // result can be returned directly.
            if (!HudEditor.ponte(act) || !nIniciar()) return falhar("sem a ponte nativa do telão");
            if (!contexto()) return false;
            // Asks the engine for textures at TW×TH. VIGIA later polls nNomes until they appear.
            nPedir(TW, TH);
            // Removing first ensures only one VIGIA loop runs even if iniciar is called again.
            gl.removeCallbacks(VIGIA); gl.postDelayed(VIGIA, 100);
            return true;
        } catch (Throwable t) { return falhar("não iniciou: " + t); }
    }

    /**
     * Marks the session as failed, notifies the server and returns false so callers can return its
     * result directly.
     */
    private static boolean falhar(String motivo) {
        Log.e(TAG, "telão no mundo: " + motivo + " (fica na janela)");
        falhou = true;
        avisarFalha();
        return false;
    }

    /** Avisa o servidor uma vez ("/telao mundo 0") para o telão voltar à janela. */
    private static void avisarFalha() {
        if (avisouFalha) return;
        avisouFalha = true;
        // act is copied to a local so the posted task uses the activity as it was when posted.
        final Activity atividade = act;
        if (atividade == null) return;
        atividade.runOnUiThread(new Runnable() { public void run() {
            try {
                // The activity must be a SAMP. A failed cast is caught and only logged.
                SAMP samp = (SAMP) atividade;
                if (samp.ui != null) samp.ui._chatSend("/telao mundo 0");
            }
            catch (Throwable t) { Log.w(TAG, "telão: aviso ao servidor: " + t); }
        }});
    }

    /** Avisa o servidor quando o vídeo passa a ser em pé (h > w) ou deitado. */
    private static void reportarOrientacao() {
        // Example: 1080×1920 gives 1 (portrait) and 1920×1080 gives 0. A value equal to the last
        // one reported sends nothing.
        final int v = (videoW > 0 && videoH > videoW) ? 1 : 0;
        if (v == orientEnv) return;
        orientEnv = v;
        final Activity atividade = act;
        if (atividade == null) return;
        atividade.runOnUiThread(new Runnable() { public void run() {
            try {
                SAMP samp = (SAMP) atividade;
                if (samp.ui != null) samp.ui._chatSend("/telao vert " + v);
                Log.i(TAG, "telão: orientacao " + (v == 1 ? "EM PE (drama vertical)" : "deitado") + " avisada ao servidor");
            } catch (Throwable t) { Log.w(TAG, "telão: aviso orientacao: " + t); }
        }});
    }

    // --- contexto EGL compartilhado com o do jogo -----------------
    private static Object campo(Object alvo, String nome) {
        // Walks up the class chain until a class declares the field. It returns null if none does
        // or if any other reflection error occurs.
        for (Class<?> k = alvo.getClass(); k != null; k = k.getSuperclass()) {
            try { java.lang.reflect.Field f = k.getDeclaredField(nome); f.setAccessible(true); return f.get(alvo); }
            catch (NoSuchFieldException e) { /* sobe */ } catch (Throwable t) { return null; }
        }
        return null;
    }

    /**
     * Takes the game's EGL objects from fields of the activity by reflection. Passing the game's
     * context as the share context is what lets this thread see the engine's textures.
     */
    private static boolean contexto() {
        if (ctx != null) return true;
        EGLContext c = (EGLContext) campo(act, "eglContext");
        EGLDisplay d = (EGLDisplay) campo(act, "eglDisplay");
        EGLConfig cfg = (EGLConfig) campo(act, "eglConfig");
        int[] caAttrs = (int[]) campo(act, "contextAttrs");
        if (c == null || c == EGL10.EGL_NO_CONTEXT || d == null || cfg == null) return falhar("sem o contexto EGL do jogo");
        egl = (javax.microedition.khronos.egl.EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        dpy = d;
        int versao = 2;
        // Reads key/value pairs for the client version and defaults to 2, so the new context
        // matches the game's GLES version.
        if (caAttrs != null) for (int i = 0; i + 1 < caAttrs.length; i += 2)
            if (caAttrs[i] == android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION) versao = caAttrs[i + 1];
        int[] ca = { android.opengl.EGL14.EGL_CONTEXT_CLIENT_VERSION, versao, android.opengl.EGL14.EGL_NONE };
        // config própria com pbuffer, usada se a do jogo não aceitar pbuffer
        int[] csAttrs = { android.opengl.EGL14.EGL_RED_SIZE, 8, android.opengl.EGL14.EGL_GREEN_SIZE, 8,
                android.opengl.EGL14.EGL_BLUE_SIZE, 8, android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT,
                android.opengl.EGL14.EGL_RENDERABLE_TYPE,
                versao >= 3 ? android.opengl.EGLExt.EGL_OPENGL_ES3_BIT_KHR : android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
                android.opengl.EGL14.EGL_NONE };
        javax.microedition.khronos.egl.EGLSurface s = null;
        // First tries the game's own config. A 16×16 pbuffer exists only so the context can be
        // made current; nothing is drawn to it.
        EGLContext criado = egl.eglCreateContext(dpy, cfg, c, ca);
        if (criado != null && criado != EGL10.EGL_NO_CONTEXT)
            s = egl.eglCreatePbufferSurface(dpy, cfg, new int[]{ android.opengl.EGL14.EGL_WIDTH, 16, android.opengl.EGL14.EGL_HEIGHT, 16, android.opengl.EGL14.EGL_NONE });
        // If the game's config cannot make a pbuffer, the context is discarded and rebuilt with a
        // chosen RGB888 config that supports pbuffers and the same GLES version.
        if (s == null || s == javax.microedition.khronos.egl.EGL10.EGL_NO_SURFACE) {
            if (criado != null && criado != EGL10.EGL_NO_CONTEXT) egl.eglDestroyContext(dpy, criado);
            javax.microedition.khronos.egl.EGLConfig[] cfgs = new javax.microedition.khronos.egl.EGLConfig[1];
            int[] n = new int[1];
            if (!egl.eglChooseConfig(dpy, csAttrs, cfgs, 1, n) || n[0] < 1)
                return falhar("sem configuração EGL com pbuffer");
            cfg = cfgs[0];
            criado = egl.eglCreateContext(dpy, cfg, c, ca);
            if (criado == null || criado == EGL10.EGL_NO_CONTEXT)
                return falhar("eglCreateContext (pbuffer) falhou: 0x" + Integer.toHexString(egl.eglGetError()));
            s = egl.eglCreatePbufferSurface(dpy, cfg, new int[]{ android.opengl.EGL14.EGL_WIDTH, 16, android.opengl.EGL14.EGL_HEIGHT, 16, android.opengl.EGL14.EGL_NONE });
            if (s == null || s == javax.microedition.khronos.egl.EGL10.EGL_NO_SURFACE) {
                egl.eglDestroyContext(dpy, criado);
                return falhar("eglCreatePbufferSurface falhou: 0x" + Integer.toHexString(egl.eglGetError()));
            }
        }
        // If the context cannot be made current, the surface and context are released and the
        // failure is recorded.
        if (!egl.eglMakeCurrent(dpy, s, s, criado)) {
            egl.eglDestroySurface(dpy, s); egl.eglDestroyContext(dpy, criado);
            return falhar("eglMakeCurrent falhou: 0x" + Integer.toHexString(egl.eglGetError()));
        }
        ctx = criado; surf = s;
        int[] t = new int[1];
        // External texture with linear filtering and edge clamping, which is what a SurfaceTexture
        // needs.
        android.opengl.GLES20.glGenTextures(1, t, 0);
        oes = t[0];
        android.opengl.GLES20.glBindTexture(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oes);
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, android.opengl.GLES20.GL_TEXTURE_MIN_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, android.opengl.GLES20.GL_TEXTURE_MAG_FILTER, android.opengl.GLES20.GL_LINEAR);
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, android.opengl.GLES20.GL_TEXTURE_WRAP_S, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glTexParameteri(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, android.opengl.GLES20.GL_TEXTURE_WRAP_T, android.opengl.GLES20.GL_CLAMP_TO_EDGE);
        android.opengl.GLES20.glGenFramebuffers(1, t, 0);
        fbo = t[0];
        // cópia da textura OES para a textura do motor, aplicando a matriz da SurfaceTexture
        prog = programa("attribute vec2 p; uniform mat4 st; varying vec2 uv;\n"
                + "void main() { gl_Position = vec4(p, 0.0, 1.0);\n"
                + "  uv = (st * vec4(p.x * 0.5 + 0.5, 0.5 - p.y * 0.5, 0.0, 1.0)).xy; }",
                "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float; uniform samplerExternalOES tex; varying vec2 uv;\n"
                + "void main() { gl_FragColor = vec4(texture2D(tex, uv).rgb, 1.0); }");
        if (prog == 0) return falhar("o programa de cópia do vídeo não compilou");
        aPos = android.opengl.GLES20.glGetAttribLocation(prog, "p");
        uSt = android.opengl.GLES20.glGetUniformLocation(prog, "st");
        uTex = android.opengl.GLES20.glGetUniformLocation(prog, "tex");
        // A direct buffer in native order, because glVertexAttribPointer reads this client-side
        // array directly.
        ByteBuffer b = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder());
        quad = b.asFloatBuffer();
        quad.put(new float[]{ -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f }); quad.position(0);
        st = new SurfaceTexture(oes);
        // The listener runs on the gl handler, so quadro always runs on the thread where this
        // context is current.
        st.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture s) { quadro(); }
        }, gl);
        // The one Surface given to both the MediaPlayer and the VirtualDisplay.
        sf = new Surface(st);
        Log.i(TAG, "telão no mundo: contexto EGL compartilhado com o do jogo (GLES " + versao + ")");
        return true;
    }

    /**
     * Returns 0 if either shader fails to compile or the link fails. contexto treats 0 as a
     * failure.
     */
    private static int programa(String vs, String fs) {
        int v = shader(android.opengl.GLES20.GL_VERTEX_SHADER, vs), fr = shader(android.opengl.GLES20.GL_FRAGMENT_SHADER, fs);
        if (v == 0 || fr == 0) return 0;
        int pr = android.opengl.GLES20.glCreateProgram();
        android.opengl.GLES20.glAttachShader(pr, v);
        android.opengl.GLES20.glAttachShader(pr, fr);
        android.opengl.GLES20.glLinkProgram(pr);
        int[] ok = new int[1];
        android.opengl.GLES20.glGetProgramiv(pr, android.opengl.GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0) { Log.e(TAG, "telão: link: " + android.opengl.GLES20.glGetProgramInfoLog(pr)); return 0; }
        return pr;
    }

    /**
     * Returns 0 and logs the info log on a compile error.
     */
    private static int shader(int tipo, String src) {
        int s = android.opengl.GLES20.glCreateShader(tipo);
        android.opengl.GLES20.glShaderSource(s, src);
        android.opengl.GLES20.glCompileShader(s);
        int[] ok = new int[1];
        android.opengl.GLES20.glGetShaderiv(s, android.opengl.GLES20.GL_COMPILE_STATUS, ok, 0);
        if (ok[0] == 0) { Log.e(TAG, "telão: shader: " + android.opengl.GLES20.glGetShaderInfoLog(s)); return 0; }
        return s;
    }

    /** onFrameAvailable: copia o quadro novo para o próximo nome do motor e o põe na frente. */
    private static void quadro() {
        // st is read into a local. Frames that arrive before contexto finishes are dropped.
        SurfaceTexture s = st;
        if (s == null) return;
        try {
            // The frame is latched and its matrix read before the checks, so a frame is consumed
            // even when it is not copied.
            s.updateTexImage();
            s.getTransformMatrix(mat);
            if (!nomesOk || !ativo) return;
            // Example: with escrever 2, nomes[2] is drawn, slot 2 goes to the front, and the next
            // frame uses slot 0.
            int nome = nomes[escrever];
            android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, fbo);
            android.opengl.GLES20.glFramebufferTexture2D(android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_COLOR_ATTACHMENT0, android.opengl.GLES20.GL_TEXTURE_2D, nome, 0);
            // Checked only on the first copy: an incomplete FBO means the engine texture cannot be
            // rendered into, so the screen falls back to the window.
            if (quadrosDesenhados == 0) { // o primeiro quadro prova que a textura do motor serve de alvo
                int st2 = android.opengl.GLES20.glCheckFramebufferStatus(android.opengl.GLES20.GL_FRAMEBUFFER);
                if (st2 != android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, 0);
                    falhar("a textura do motor não serve de alvo (FBO 0x" + Integer.toHexString(st2) + ")");
                    desligar("falhou");
                    return;
                }
            }
            // Turns off blending, depth, culling and scissor so the full-screen copy writes every
            // pixel unchanged.
            android.opengl.GLES20.glViewport(0, 0, TW, TH);
            android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_BLEND);
            android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_DEPTH_TEST);
            android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_CULL_FACE);
            android.opengl.GLES20.glDisable(android.opengl.GLES20.GL_SCISSOR_TEST);
            android.opengl.GLES20.glClearColor(0f, 0f, 0f, 1f);
            android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
            android.opengl.GLES20.glViewport(0, 0, TW, TH);
            android.opengl.GLES20.glUseProgram(prog);
            android.opengl.GLES20.glActiveTexture(android.opengl.GLES20.GL_TEXTURE0);
            android.opengl.GLES20.glBindTexture(android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oes);
            android.opengl.GLES20.glUniform1i(uTex, 0);
            android.opengl.GLES20.glUniformMatrix4fv(uSt, 1, false, mat, 0);
            // Buffer 0 must be bound so that the quad pointer is read as client memory.
            android.opengl.GLES20.glBindBuffer(android.opengl.GLES20.GL_ARRAY_BUFFER, 0);
            android.opengl.GLES20.glVertexAttribPointer(aPos, 2, android.opengl.GLES20.GL_FLOAT, false, 0, quad);
            android.opengl.GLES20.glEnableVertexAttribArray(aPos);
            android.opengl.GLES20.glDrawArrays(android.opengl.GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Detaches the texture before it goes to the front, as VIGIA also does.
            android.opengl.GLES20.glFramebufferTexture2D(android.opengl.GLES20.GL_FRAMEBUFFER, android.opengl.GLES20.GL_COLOR_ATTACHMENT0, android.opengl.GLES20.GL_TEXTURE_2D, 0, 0);
            android.opengl.GLES20.glBindFramebuffer(android.opengl.GLES20.GL_FRAMEBUFFER, 0);
            android.opengl.GLES20.glFinish();       // o quadro tem que estar pronto antes de ir para a frente
            // Passes the slot index (0..NBUF-1), not the texture name. desligar passes -1.
            nFrente(escrever);
            escrever = (escrever + 1) % NBUF;
            // Post-increment: the log fires only for the very first frame.
            if (quadrosDesenhados++ == 0)
                 Log.i(TAG, "telão no mundo: primeiro quadro do vídeo na tela (" + videoW + "x" + videoH + ")");
        } catch (Throwable t) { Log.w(TAG, "telão quadro: " + t); }
    }

    // --- mídia ---------------------------------------------------------------------------
    /** Solta a mídia anterior e toca a url atual (MediaPlayer ou YouTube). */
    private static void tocar() {
        // Both kinds of media are released before either is started, so only one producer ever
        // draws into sf.
        soltarPlayer();
        soltarYoutube();
        preparado = false; ytPronto = false;
        if (ehYoutube(url)) { tocarYoutube(url); return; }
        try {
            // mp is assigned before prepare, so the listeners can tell whether their player is
            // still the current one.
            MediaPlayer p = mp = new MediaPlayer();
            try { p.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()); }
            catch (Throwable ignore) {}
            p.setSurface(sf);
            p.setDataSource(url);
            // Recorded media loops, and alvoMs wraps the target by the duration to match.
            p.setLooping(!vivo);
            p.setVolume(0, 0);                       // o som entra no vigia (distância)
            p.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer m) {
                    // A player replaced during prepare is ignored and does not start.
                    if (m != mp) return;             // troca de mídia no meio do prepare
                    preparado = true;
                    if (m.getVideoWidth() > 0) { videoW = m.getVideoWidth(); videoH = m.getVideoHeight(); }
                    reportarOrientacao();
                    sincronizar(true);
                    ultimaSincronia = android.os.SystemClock.elapsedRealtime();
                    // Playback starts only if VIGIA's last pass found no pause reason.
                    if (!pausadoLonge && !pausadoJogo) m.start();
                    volume();
                    Log.i(TAG, "telão no mundo: tocando (" + videoW + "x" + videoH + ", " + m.getDuration() / 1000 + " s)");
                }
            });
            p.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer m, int w, int h) {
                    if (w > 0 && h > 0) { videoW = w; videoH = h; reportarOrientacao(); }
                }
            });
            p.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer m, int what, int extra) {
                    Log.w(TAG, "telão no mundo: erro do player " + what + "/" + extra + " (tenta de novo em 15 s)");
                    // Only the current player is released. The retry runs 15 s later only if the
                    // screen is still on and the server still asks for the same media.
                    final String era = url;
                    // Only the current player is released. The retry runs 15 s later only if the
                    // screen is still on and the server still asks for the same media.
                    if (m == mp) { soltarPlayer(); gl.postDelayed(new Runnable() { public void run() {
                        if (ativo && mp == null && era.equals(url)) tocar();
                    }}, 15_000); }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // report completion.
                    return true;
                }
            });
            // The player was created on the GL thread, which has a Looper, so its callbacks arrive
            // on that thread.
            p.prepareAsync();
        } catch (Throwable t) {
            Log.w(TAG, "telão no mundo: não tocou " + url + ": " + t);
            soltarPlayer();
        }
    }

    private static void soltarPlayer() {
        // The field is cleared before stop/release so callbacks still in flight see that their
        // player is no longer current.
        MediaPlayer p = mp; mp = null; preparado = false;
        if (p == null) return;
        try { p.stop(); } catch (Throwable ignore) {}
        try { p.release(); } catch (Throwable ignore) {}
    }

    // --- YouTube: WebView numa Presentation sobre um VirtualDisplay que desenha na SurfaceTexture -----
    /** 11 caracteres seguros de URL = id de um vídeo do YouTube. */
    static boolean ehYoutube(String u) {
        // Example: a string of 11 characters drawn from letters, digits, '_' and '-' matches.
        // Anything containing "/" or of a different length does not, and is treated as a plain
        // URL.
        return u != null && u.length() == 11 && u.matches("[A-Za-z0-9_-]{11}");
    }

    private static void tocarYoutube(String id) {
        try {
            // Devices that Graficos rejects send the screen to the window immediately.
            if (!Graficos.aguentaYoutube(act)) { pediuJanela("celular fraco: YouTube na janela"); return; }
            videoW = YTW; videoH = YTH;
            if (st == null || sf == null) { pediuJanela("telão YouTube sem superfície"); return; }
            ytTentouUrl = false;
            // The buffer size matches the VirtualDisplay so the page is captured at 1024×576.
            st.setDefaultBufferSize(YTW, YTH);
            android.hardware.display.DisplayManager dm = (android.hardware.display.DisplayManager) act.getSystemService(Activity.DISPLAY_SERVICE);
            if (dm == null) { pediuJanela("sem DisplayManager"); return; }
            // Density 160 and no flags; output goes straight into sf and therefore into the OES
            // texture.
            vdisplay = dm.createVirtualDisplay("bctelao", YTW, YTH, 160, sf, 0);
            if (vdisplay == null) { pediuJanela("VirtualDisplay não criou"); return; }
            final Display disp = vdisplay.getDisplay();
            // ytDur is still 0 here, so the start second is not wrapped by the duration.
            final String html = htmlYoutube(id, (int) (alvoMs() / 1000L));
            ytTimeout = android.os.SystemClock.elapsedRealtime() + 14_000;   // prazo para a página ficar pronta
            final Activity atividade = act;
            // A Presentation and a WebView must be built on the UI thread. The GL thread only
            // creates the VirtualDisplay.
            atividade.runOnUiThread(new Runnable() { public void run() { criarPresentation(atividade, disp, html); } });
            Log.i(TAG, "telão no mundo: YouTube " + id + " (VirtualDisplay " + YTW + "x" + YTH + ")");
        } catch (Throwable t) { pediuJanela("YouTube não iniciou: " + t); }
    }

    @SuppressWarnings("deprecation")
    private static void criarPresentation(Activity a, Display d, String html) {
        // The screen may have been turned off or switched on the GL thread before this ran.
        VirtualDisplay vd = vdisplay;
        // Skips the work if the VirtualDisplay was released or replaced between the post and this
        // run.
        if (vd == null || vd.getDisplay() != d) return;
        try {
            Presentation p = new Presentation(a, d);
            p.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            WebView wv = new WebView(p.getContext());
            android.webkit.WebSettings ws = wv.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setMediaPlaybackRequiresUserGesture(false); // autoplay
            // Wrapped in try so an unavailable setting does not stop the page from loading.
            try { ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); } catch (Throwable ignore) {}
            wv.setBackgroundColor(0xFF000000);
            // The page calls BCYT.pronto and BCYT.erro through this object.
            wv.addJavascriptInterface(new YtJs(), "BCYT");   // ponte da página: pronto/erro
            wv.setWebChromeClient(new WebChromeClient());
            wv.setWebViewClient(new WebViewClient() {
                // o processo do WebView morreu: solta o WebView e cai na janela
                @Override public boolean onRenderProcessGone(WebView v, android.webkit.RenderProcessGoneDetail d) {
                    try {
                        ViewGroup pai = (ViewGroup) v.getParent();
                        if (pai != null) pai.removeView(v);
                        v.destroy();
                    } catch (Throwable ignore) {}
                    if (v == ytWeb) ytWeb = null;
                    if (gl != null) gl.post(new Runnable() { public void run() { pediuJanela("o processo do YouTube caiu"); } });
                    return true;
                }
            });
            p.setContentView(wv, new android.view.ViewGroup.LayoutParams(YTW, YTH));
            p.show();
            apresentacao = p; ytWeb = wv;
            // Loading with CIDADE as the base URL gives the page the same origin that the player
            // is told to expect.
            wv.loadDataWithBaseURL(CIDADE, html, "text/html", "utf-8", null);
        } catch (Throwable t) {
            if (gl != null) gl.post(new Runnable() { public void run() { pediuJanela("Presentation falhou"); } });
            Log.w(TAG, "telão YouTube: Presentation " + t);
        }
    }

    // página só com o player, sem controles; bcVol/bcPausa/bcSync são chamadas pelo Java e
    // o estado do player volta pela ponte BCYT (pronto/erro).
    private static String htmlYoutube(String id, int startSeg) {
        // The id is filtered again here, so only id-safe characters reach the script.
        String vid = id.replaceAll("[^A-Za-z0-9_-]", "");
        // bcVol mutes at 0 and otherwise sets 1–100. bcPausa is ignored until onReady. bcSync acts
        // only while playing, skips when the duration differs by more than 3 s from the reported
        // one, and seeks only if the drift exceeds 1.5 s.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"referrer\" content=\"strict-origin-when-cross-origin\">"
            + "<meta name=\"viewport\" content=\"width=" + YTW + ",height=" + YTH + "\">"
            + "<style>html,body{margin:0;padding:0;background:#000;overflow:hidden}"
            + "#p{width:" + YTW + "px;height:" + YTH + "px}</style></head><body>"
            + "<div id=\"p\"></div>"
            + "<script src=\"" + System.getProperty("bc.videoUrl", "https://www.youtube.com") + "/iframe_api\"></script><script>"
            + "var player,pronto=false,tocando=false,durReal=0;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('p',{"
            + "width:" + YTW + ",height:" + YTH + ",videoId:'" + vid + "',"
            + "playerVars:{autoplay:1,playsinline:1,controls:0,rel:0,fs:0,disablekb:1,iv_load_policy:3,start:"
            + Math.max(0, startSeg) + ",origin:'" + Uri.parse(CIDADE).getScheme() + "://" + Uri.parse(CIDADE).getAuthority() + "'},"
            + "events:{onReady:function(e){pronto=true;durReal=e.target.getDuration()||0;try{e.target.playVideo();}catch(x){}if(window.BCYT)BCYT.pronto(durReal);},"
            + "onStateChange:function(e){tocando=(e.data==1);if(e.data==1&&durReal<=0)durReal=player.getDuration()||0;},"
            + "onError:function(e){if(window.BCYT)BCYT.erro(e.data);}}});}"
            + "function bcVol(v){try{if(!player)return;if(v<=0){player.mute();}else{player.unMute();player.setVolume(v);}}catch(x){}}"
            + "function bcPausa(p){try{if(!player||!pronto)return;if(p)player.pauseVideo();else player.playVideo();}catch(x){}}"
            + "function bcSync(s){try{if(!player||!tocando)return;var d=player.getDuration();if(durReal>0&&Math.abs(d-durReal)>3)return;var t=player.getCurrentTime();if(Math.abs(t-s)>1.5)player.seekTo(s,true);}catch(x){}}"
            + "</script></body></html>";
    }

    /**
     * Runs on the UI thread and reads ytWeb when it runs, so calls made after the page was
     * released do nothing.
     */
    private static void ytJs(final String js) {
        final Activity a = act;
        if (a == null) return;
        a.runOnUiThread(new Runnable() { public void run() {
            WebView wv = ytWeb;
            if (wv == null) return;
            try { wv.evaluateJavascript(js, null); } catch (Throwable ignore) {}
        }});
    }

    // o YouTube falhou: tenta uma vez a página hospedada no mesmo WebView, senão vai para a janela
    private static void caiuOuJanela(final String motivo, final boolean tentarHospedada) {
        // Only the first failure per video loads the hosted page, with a fresh 14 s deadline.
        // Later failures, or requests without a retry, go to the window.
        if (tentarHospedada && !ytTentouUrl && ytWeb != null) {
            ytTentouUrl = true;
            ytPronto = false;
            ytTimeout = android.os.SystemClock.elapsedRealtime() + 14_000;
            // The hosted page receives the id and the current start second as query parameters.
            final String u = YT_URL + "?v=" + url + "&t=" + Math.max(0L, alvoMs() / 1000L);
            Log.i(TAG, "telão YouTube: " + motivo + " -> tentando a página hospedada " + u);
            final Activity a = act;
            if (a != null) a.runOnUiThread(new Runnable() { public void run() {
                WebView wv = ytWeb;
                if (wv != null) try { wv.loadUrl(u); } catch (Throwable ignore) {}
            }});
            return;
        }
        pediuJanela(motivo);
    }

    /**
     * Always sends the window request and turns the screen off. falhou is not set, so a later
     * server message can start a screen again.
     */
    private static void pediuJanela(final String motivo) {
        Log.w(TAG, "telão YouTube: " + motivo + " -> janela");
        final Activity a = act;
        if (a != null) a.runOnUiThread(new Runnable() { public void run() {
            try {
                SAMP samp = (SAMP) a;
                if (samp.ui != null) samp.ui._chatSend("/telao mundo 0");
            }
            catch (Throwable t) { Log.w(TAG, "telão: aviso ao servidor: " + t); }
        }});
        desligar(motivo);
    }

    /**
     * The fields are cleared right away. Destroying the WebView and dismissing the Presentation
     * are posted to the UI thread.
     */
    private static void soltarYoutube() {
        ytPronto = false; ytDur = 0; ytTimeout = 0;
        final Presentation p = apresentacao; final WebView wv = ytWeb;
        apresentacao = null; ytWeb = null;
        if (p != null || wv != null) { final Activity a = act;
            if (a != null) a.runOnUiThread(new Runnable() { public void run() {
                // Loading a blank page first stops playback in the page before the view is
                // destroyed.
                try { if (wv != null) { wv.loadUrl("about:blank"); wv.destroy(); } } catch (Throwable ignore) {}
                try { if (p != null) p.dismiss(); } catch (Throwable ignore) {}
            }});
        }
        // Releasing the VirtualDisplay stops it from drawing into sf.
        VirtualDisplay vd = vdisplay; vdisplay = null;
        if (vd != null) try { vd.release(); } catch (Throwable ignore) {}
    }

    // --- posição do vídeo: a do servidor mais o tempo desde que chegou, dentro da duração ---------------------------
    private static long alvoMs() {
        // Example: server t=30 s with 2 500 ms elapsed gives 32 500 ms. With a 20 000 ms duration
        // the result is 12 500 ms.
        long n = (long) ((tServidor + (android.os.SystemClock.elapsedRealtime() - tRecebido) / 1000.0) * 1000);
        long total;
        // The duration comes from the page for YouTube and from the player otherwise. A missing
        // player gives -1, which disables wrapping.
        if (ytWeb != null) total = (long) (ytDur * 1000);
        else { MediaPlayer p = mp; total = p != null ? p.getDuration() : -1; }
        return total > 0 ? n % total : n;
    }

    // leva a mídia à posição do servidor (sempre, ou só se a diferença passar de 1,5 s)
    private static void sincronizar(boolean forcar) {
        // Live media has no position to follow.
        if (vivo) return;
        if (ytWeb != null) {
            // The page ignores forcar and applies its own 1.5 s threshold.
            if (ytPronto) ytJs("bcSync(" + alvoMs() / 1000.0 + ")");
            return;
        }
        if (mp != null && preparado) {
            try {
                long alvo = alvoMs();
                long pos = mp.getCurrentPosition();
                // Example: at 40 000 ms with a 42 000 ms target, forcar false gives a seek because
                // the gap is 2 000 ms; a 1 000 ms gap does not.
                if (forcar || Math.abs(pos - alvo) > 1500) mp.seekTo((int) alvo);
            } catch (Throwable ignore) {}
        }
    }

    // --- áudio: volume pela distância até o centro dos painéis -----------------------
    private static void volume() {
        // Example: d=56.5 gives 1-(38.5/77)=0.5, squared to 0.25, which is bcVol(25) or a player
        // volume of 0.25.
        float d = distancia();
        float g = d <= SOM_CHEIO ? 1f : d >= SOM_ZERO ? 0f : 1f - (d - SOM_CHEIO) / (SOM_ZERO - SOM_CHEIO);
        g *= g;                                      // curva quadrática
        if (ytWeb != null) { if (ytPronto) ytJs("bcVol(" + Math.round(g * 100f) + ")"); return; }
        MediaPlayer p = mp;
        if (p != null && preparado) try { p.setVolume(g, g); } catch (Throwable ignore) {}
    }

    /**
     * 9999 is returned when the position is unavailable or unusable, when the player is in an
     * interior the screen is not in, or on any error. That value is beyond both SOM_ZERO and
     * LONGE.
     */
    private static float distancia() {
        try {
            if (!Minimapa.nLer(lido) || lido[7] == 0) return 9999;
            if (lido[5] != 0 && !interiorOk) return 9999;  // jogador em interior e telão fora dele: sem som
            float dx = lido[0] - cx, dy = lido[1] - cy, dz = lido[2] - cz;
            return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        } catch (Throwable t) { return 9999; }
    }

    /**
     * Safe to call repeatedly. The log line appears only when the screen was on.
     */
    private static void desligar(String motivo) {
        boolean era = ativo;
        // Clearing url makes the next receber restart playback even for the same URL.
        ativo = false; url = ""; orientEnv = -1;
        soltarPlayer(); soltarYoutube();
        // Front slot -1 and nLigar(false) take the screen off in the engine.
        try { nLigar(false); nFrente(-1); } catch (Throwable ignore) {}
        if (gl != null) gl.removeCallbacks(VIGIA);
        if (era) Log.i(TAG, "telão no mundo: desligado (" + motivo + ")");
    }

    /** Guarda a activity do jogo. */
    static void ligar(Activity a) { act = a; }

    /**
     * True while either a player or a page is loaded, which receber uses to decide between resync
     * and restart.
     */
    private static boolean temMidia() {
        return mp != null || ytWeb != null;
    }

    // ponte nativa com o motor
    static native boolean nIniciar();
    /**
     * Asks the engine for textures of the given size.
     */
    static native void nPedir(int w, int h);
    /**
     * Turns the world screen on or off in the engine.
     */
    static native void nLigar(boolean ligado);
    /**
     * Passes n panels of nine floats each.
     */
    static native void nPaineis(float[] paineis, int n);
    /**
     * Selects which slot of nomes the engine shows; -1 selects none.
     */
    static native void nFrente(int nome);
    /**
     * Fills the array and returns how many textures exist; a negative value means failure.
     */
    static native int nNomes(int[] nomes);
    /**
     * Frame counter of the game. VIGIA watches it to detect when drawing stops.
     */
    static native int nQuadros();                    // quadros desenhados pelo jogo

    /** Ponte chamada pela página do YouTube. */
    public static final class YtJs {
        /**
         * Called from the page's JavaScript on a WebView thread, not the GL thread, so the state
         * change is posted to gl.
         */
        @JavascriptInterface
        public void pronto(final double dur) {
            // Without a thread there is no screen to update.
            if (gl == null) return;
            gl.post(new Runnable() { public void run() {
                ytDur = dur;
                ytPronto = true;
                ytTimeout = 0;
                sincronizar(true);
                volume();
                Log.i(TAG, "telão YouTube: pronto (" + (int) dur + " s)");
            }});
        }

        @JavascriptInterface
        public void erro(final int code) {
            Log.w(TAG, "telão YouTube: onError " + code);
            // Codes 153, 2 and 5 get one retry with the hosted page. Codes 100, 101 and 150 go
            // straight to the window. Any other code is only logged.
            if ((code == 101 || code == 150 || code == 153 || code == 100 || code == 2 || code == 5) && gl != null) {
                gl.post(new Runnable() { public void run() {
                    caiuOuJanela("embed " + code, code == 153 || code == 2 || code == 5);
                }});
            }
        }
    }
}
