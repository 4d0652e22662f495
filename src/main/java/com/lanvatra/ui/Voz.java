package com.lanvatra.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Voz dentro do jogo — o chat de voz do site numa WebView quase invisível e pequena.
 */
final class Voz {
    private static final String TAG = "BCVoz";
    private static Activity act;
    private static WebView wv;
    private static boolean carregou;
    private static boolean ptt;
    // ligar() já guardou a Activity?
    private static boolean ligado;
    // credenciais do último login no chat
    private static String token = "", nick = "";
    private static int nivel = 0;
    private static boolean direito;  // nivel>=3 e token presente
    private static final Handler H = new Handler(Looper.getMainLooper());

    // quantas vezes já avisou que o sistema silenciou o mic (no máximo 3)
    private static int avisosMudo = 0;
    // até quando os erros vindos da página não geram aviso (mic bloqueado há pouco)
    private static volatile long micBloqueadoAte = 0;
    // volume das vozes (0..1)
    private static volatile float volume = 1f;

    /** Guarda a Activity do jogo. NÃO cria a WebView aqui. */
    static void ligar(Activity a) {
        // Only the first non-null Activity is kept. Later calls are ignored, even with a different
        // Activity.
        if (ligado || a == null) return;
        act = a;
        ligado = true;
        Log.i(TAG, "Voz.ligar OK (act=" + a.getClass().getSimpleName() + ")");
    }

    /** Credenciais do último login no chat. O direito a voz vem do nível do TOKEN
     *  (com fallback no nível informado) e exige token não vazio. */
    static void credenciais(final String tk, int nv, String nk) {
        token = tk != null ? tk : "";
        nivel = nv;
        nick = nk != null ? nk : "";
        int nt = nivelDoToken(token);
        // Voice is allowed when the level wins and the token is non-empty. The level from the
        // token wins whenever it parses to 0 or more, and nv is used only when it gives -1 or
        // another negative. For example, token "a.b.5.c" with nv=1 gives right to speak, and
        // "a.b.x.c" with nv=4 also does, through nv.
        direito = (nt >= 0 ? nt : nivel) >= 3 && !token.isEmpty();
        // ajuste "microfone" = 1 → começa no modo ptt
        if (Ajustes.valor("microfone") == 1) ptt = true;
        Log.i(TAG, "credenciais: nivel=" + nivel + " nivelToken=" + nt + " token.len=" + token.length() + " pode=" + direito);
        final boolean pode = direito;
        H.post(new Runnable() { public void run() {
            try {
                Hud.vozDisponivel(pode);
                if (pode) garantirWeb();   // WebView só quando PODE falar
                else { parar(); Log.w(TAG, "sem direito a voz (nivel<3 ou sem token): botao escondido"); }
            } catch (Throwable t) { Log.e(TAG, "credenciais erro", t); }
        }});
    }

    /** Nível do chat lido do próprio TOKEN (terceira parte separada por ponto); -1 se não houver. */
    static int nivelDoToken(String tk) {
        try {
            String[] partes = tk.split("\\.");
            // The token needs at least four dot-separated parts, and the third one is parsed, so
            // "x.y.4.z" gives 4. A non-numeric part throws and falls through to -1, the same as a
            // token with fewer parts.
            if (partes.length >= 4) return Integer.parseInt(partes[2]);
        } catch (Throwable ignore) {}
        return -1;
    }

    /** Cria a WebView de fundo, se ainda não existe, e carrega a página. */
    private static void garantirWeb() {
        if (wv != null) { Log.i(TAG, "garantirWeb: WebView ja existe"); return; }
        if (act == null) { Log.e(TAG, "garantirWeb: act==null!"); return; }
        if (token.isEmpty()) { Log.w(TAG, "garantirWeb: token vazio, nao carrega"); return; }
        try {
            Log.i(TAG, "garantirWeb: criando WebView de fundo...");
            // não aceita nenhum toque: o jogo continua recebendo o dedo
            WebView w = new WebView(act) {
                // Returning false means this view handles no touch, so the parent offers the event
                // to the game view underneath.
                @Override public boolean dispatchTouchEvent(MotionEvent e) { return false; }
            };
            // sem foco, para não tirar o foco do jogo
            w.setFocusable(false);
            w.setFocusableInTouchMode(false);
            WebSettings s = w.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            // The page can start audio without a gesture, because this WebView never receives a
            // touch.
            s.setMediaPlaybackRequiresUserGesture(false);
            s.setAllowFileAccess(true);
            // depuração remota só com o arquivo .bc_depurar presente
            try {
                if (new java.io.File(act.getExternalFilesDir(null), ".bc_depurar").exists())
                    WebView.setWebContentsDebuggingEnabled(true);
            } catch (Throwable ignore) {}
            w.setWebViewClient(new WebViewClient() {
                @Override public void onPageStarted(WebView v, String u, android.graphics.Bitmap f) {
                    Log.i(TAG, "pagina COMECOU a carregar");
                }
                @Override public void onPageFinished(WebView v, String u) {
                    // volume() only pushes JS live once this is true. recarregar sets it back to
                    // false before each load.
                    carregou = true;
                    Log.i(TAG, "pagina TERMINOU de carregar (bcVoz pronto)");
                    // aplica o modo guardado agora que o bcVoz existe na página
                    if (ptt) js("window.bcVoz&&window.bcVoz.modo('ptt')");
                    js(jsVolume()); // aplica o volume das vozes
                }
                @Override public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
                    try { Log.e(TAG, "ERRO ao carregar: " + e.getErrorCode() + " " + e.getDescription()
                            + " url=" + (r != null ? r.getUrl() : "?")); } catch (Throwable ignore) {}
                }
            });
            w.setWebChromeClient(new WebChromeClient() {
                @Override public boolean onConsoleMessage(ConsoleMessage cm) {
                    Log.i(TAG, "js: " + cm.message() + " (" + cm.sourceId() + ":" + cm.lineNumber() + ")");
                    return true;
                }
                @Override public void onPermissionRequest(PermissionRequest req) {
                    try {
                        String[] rs = req.getResources();
                        boolean audio = false;
                        for (String r : rs)
                            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) audio = true;
                        Log.i(TAG, "onPermissionRequest audio=" + audio);
                        // Only audio capture is granted. A request that does not include audio is
                        // denied as a whole.
                        if (!audio) { req.deny(); return; }
                        // Só concede se a permissão ANDROID já existe. Se não existe, NEGA e pede ao jogador.
                        if (act.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            Log.w(TAG, "RECORD_AUDIO ainda NAO concedida -> pedindo ao jogador e negando este pedido");
                            // The answer comes back through the Activity's permission result under
                            // request code 2828. Granting leads to permissaoMic(true), which
                            // reloads the page so that it asks again.
                            try { act.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2828); }
                            catch (Throwable ignore) {}
                            req.deny();
                            return;
                        }
                        Log.i(TAG, "concedendo microfone a WebView");
                        req.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    } catch (Throwable t) {
                        Log.e(TAG, "onPermissionRequest erro", t);
                        try { req.deny(); } catch (Throwable ignore) {}
                    }
                }
            });
            w.addJavascriptInterface(new Bridge(), "BCVozNative");
            // 140dp de lado
            int tam = px(140);
            act.addContentView(w, new ViewGroup.LayoutParams(tam, tam));
            w.setAlpha(0.012f); // quase invisível
            try { w.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false); } catch (Throwable ignore) {}
            // wv is assigned only after everything above succeeded. If any step throws, wv stays
            // null and the next garantirWeb starts over.
            wv = w;
            Log.i(TAG, "WebView criada; carregando voz.html");
            recarregar();
        } catch (Throwable t) { Log.e(TAG, "garantirWeb FALHOU", t); }
    }

    private static int px(int dp) {
        // Density 2 is used when no Activity is stored yet. The result is never below 1 px.
        float d = act != null ? act.getResources().getDisplayMetrics().density : 2f;
        return Math.max(1, Math.round(dp * d));
    }

    /** (Re)carrega a página de voz na sala cidade. */
    private static void recarregar() {
        if (wv == null || token.isEmpty()) return;
        // página de teste opcional: nome lido do arquivo .bc_voz_pagina
        String pagina = "voz.html";
        try {
            java.io.File f = new java.io.File(act.getExternalFilesDir(null), ".bc_voz_pagina");
            // The file must be under 64 bytes, and its trimmed text must match a 1–40 character
            // name plus ".html", such as "teste_2.html". Anything else, including an empty read (n
            // = -1 → 0), keeps voz.html.
            if (f.isFile() && f.length() < 64) {
                byte[] b = new byte[(int) f.length()];
                java.io.FileInputStream in = new java.io.FileInputStream(f);
                int n = in.read(b);
                in.close();
                String p = new String(b, 0, Math.max(0, n), "UTF-8").trim();
                if (p.matches("[A-Za-z0-9_.-]{1,40}\\.html")) { pagina = p; Log.i(TAG, "página de voz de TESTE: " + p); }
            }
        } catch (Throwable ignore) {}
        // Token and nick are URI-encoded, and the nick parameter is left out when nick is empty.
        String url = System.getProperty("bc.voz", "http://localhost:8080/voz/") + pagina + "?hud=1&room=cidade&token="
            + Uri.encode(token) + (nick.isEmpty() ? "" : "&nick=" + Uri.encode(nick));
        try {
            carregou = false;
            wv.loadUrl(url);
            Log.i(TAG, "loadUrl voz.html (room=cidade, nick=" + nick + ")");
        } catch (Throwable t) { Log.e(TAG, "loadUrl erro", t); }
    }

    /** Volume das vozes (0..1) via a propriedade .volume do <audio>.
     *  Aplica o volume em todos os elementos de audioEls e instala, uma vez só
     *  (flag window.__bcVolGancho), um gancho no srcObject que aplica o volume aos novos;
     *  a cada 3s reaplica em todos. O valor é sempre atualizado. */
    private static String jsVolume() {
        // Locale.ROOT keeps a dot as the decimal mark, so 0.5 becomes "0.500". A comma locale
        // would write "0,500", which would pass two arguments to the function.
        return "(function(v){window.__bcVolVoz=v;"
            + "function ap(a){try{a.volume=window.__bcVolVoz;}catch(e){}}"
            + "function todas(){try{if(typeof audioEls==='object'&&audioEls)for(var k in audioEls)ap(audioEls[k]);}catch(e){}}"
            + "if(!window.__bcVolGancho){window.__bcVolGancho=1;"
            + "try{var d=Object.getOwnPropertyDescriptor(HTMLMediaElement.prototype,'srcObject');"
            + "if(d&&d.set)Object.defineProperty(HTMLMediaElement.prototype,'srcObject',"
            + "{configurable:true,enumerable:d.enumerable,get:d.get,"
            + "set:function(x){d.set.call(this,x);ap(this);}});}catch(e){}"
            + "setInterval(todas,3000);}"
            + "todas();"
            + "return 1;})(" + String.format(java.util.Locale.ROOT, "%.3f", volume) + ")";
    }

    /** Guarda o volume das vozes (limitado a 0..1) e aplica ao vivo se a página já carregou. */
    static void volume(float v) {
        // The value is clamped, so 1.4 becomes 1 and -0.2 becomes 0. It is stored even before the
        // page exists and is applied in onPageFinished.
        volume = Math.max(0f, Math.min(1f, v));
        Log.i(TAG, "volume das vozes " + Math.round(volume * 100) + "%");
        if (wv != null && carregou) js(jsVolume());
    }

    /** TOQUE (modo aberto). Sem WebView, cria a WebView e pede um novo toque. */
    static void alternar() {
        Log.i(TAG, "alternar() [wv=" + (wv != null) + " carregou=" + carregou + "]");
        // The first tap only creates the WebView. The toggle itself is not queued, so the player
        // must tap again.
        if (wv == null) { garantirWeb(); Log.w(TAG, "alternar: WebView nao existia, criei agora (toque de novo)"); return; }
        js("window.bcVoz&&window.bcVoz.alternar()");
    }

    /** Escolha de modo: ptt=true → empurrar-pra-falar; false → aberto. */
    static void modoPtt(boolean ligar) {
        ptt = ligar;
        Log.i(TAG, "modo=" + (ligar ? "ptt" : "aberto"));
        js("window.bcVoz&&window.bcVoz.modo('" + (ligar ? "ptt" : "open") + "')");
    }

    /** SEGURAR (até soltar) = falar. Só age no modo ptt. */
    static void falarInicio() {
        Log.i(TAG, "pttDown");
        // In open mode a press does nothing here.
        if (ptt) js("window.bcVoz&&window.bcVoz.pttDown()");
    }

    static void falarFim() {
        Log.i(TAG, "pttUp");
        if (ptt) js("window.bcVoz&&window.bcVoz.pttUp()");
    }

    /** Resposta ao pedido de RECORD_AUDIO: se concedida, recarrega a voz. */
    static void permissaoMic(boolean concedida) {
        Log.i(TAG, "permissao do microfone: " + (concedida ? "CONCEDIDA (recarregando a voz)" : "negada"));
        if (!concedida) return;
        H.post(new Runnable() { public void run() { recarregar(); } });
    }

    static boolean ehPtt() { return ptt; }
    /** Tem direito a voz (nivel>=3 do chat e token)? */
    static boolean temDireito() { return direito; }

    /** Nova conexão: o token da anterior não vale mais; a voz para até o próximo vz. */
    static void relogou() {
        credenciais("", nivel, nick);
    }

    /** Tira a WebView (página e microfone param); o próximo direito cria outra com o token novo. */
    private static void parar() {
        if (wv == null) return;
        if (wv.getParent() instanceof ViewGroup) ((ViewGroup) wv.getParent()).removeView(wv);
        wv.destroy();
        wv = null;
        Hud.vozAtivo(false);
    }

    /**
     * Evaluation is always asynchronous and its result is discarded. Calls made before the page
     * has loaded reach whatever page is current at that moment.
     */
    private static void js(final String s) {
        H.post(new Runnable() { public void run() {
            try { if (wv != null) wv.evaluateJavascript(s, null); else Log.w(TAG, "js(): wv==null, ignorado: " + s); }
            catch (Throwable t) { Log.e(TAG, "js erro", t); }
        }});
    }

    // ── conferência do mic do sistema ────────────────────────────────

    /**
     * Confere, 1,5s depois (API 31+), se o sistema silenciou alguma gravação ativa
     * (isClientSilenced). Se silenciada, avisa na tela. Se ainda não há gravação,
     * tenta de novo até a tentativa 3.
     */
    static void conferirMicMudo(final int tentativa) {
        // Warnings are capped at 3 in total. Starting from attempt 0, up to four checks run 1.5 s
        // apart, the last one about 6 s after the call.
        if (Build.VERSION.SDK_INT < 31 || act == null || avisosMudo >= 3) return;
        H.postDelayed(new Runnable() { public void run() {
            try {
                android.media.AudioManager am = (android.media.AudioManager) act.getSystemService(Context.AUDIO_SERVICE);
                java.util.List<android.media.AudioRecordingConfiguration> vivas = am.getActiveRecordingConfigurations();
                boolean gravando = false, silenciado = false;
                for (android.media.AudioRecordingConfiguration c : vivas) {
                    gravando = true;
                    if (c.isClientSilenced()) silenciado = true;
                }
                Log.i(TAG, "mic do sistema: gravando=" + gravando + " silenciado=" + silenciado + " (tentativa " + tentativa + ")");
                if (silenciado) {
                    avisosMudo++;
                    // For 12 s after this warning, Bridge.erro shows nothing, so page errors do
                    // not cover the warning.
                    micBloqueadoAte = System.currentTimeMillis() + 12000;
                    Hud.avisoVoz("Microfone BLOQUEADO pelo Android: puxe as configurações rápidas e ligue o \"Acesso ao microfone\"");
                    return;
                }
                // ainda sem gravação ativa: tenta de novo
                if (!gravando && tentativa < 3) conferirMicMudo(tentativa + 1);
            } catch (Throwable t) { Log.w(TAG, "conferir mic", t); }
        }}, 1500);
    }

    /**
     * Sonda o mic DO PROCESSO (API 31+, com RECORD_AUDIO): abre um AudioRecord, lê 1600
     * amostras, espera 200ms, consulta o isClientSilenced e fecha. Roda em thread própria.
     */
    static void sondarMicPrivacidade() {
        if (Build.VERSION.SDK_INT < 31 || act == null || avisosMudo >= 3) return;
        if (act.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) return;
        new Thread(new Runnable() { public void run() {
            android.media.AudioRecord rec = null;
            try {
                int min = android.media.AudioRecord.getMinBufferSize(16000,
                    android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT);
                rec = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC,
                    16000, android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 6400));
                if (rec.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                    Log.i(TAG, "sonda do mic: AudioRecord não abriu");
                    return;
                }
                rec.startRecording();
                short[] buf = new short[1600];
                rec.read(buf, 0, buf.length);
                Thread.sleep(200);
                android.media.AudioRecordingConfiguration cfg = rec.getActiveRecordingConfiguration();
                boolean silenciado = cfg != null && cfg.isClientSilenced();
                Log.i(TAG, "sonda do mic: silenciado=" + silenciado + " (config " + (cfg != null) + ")");
                if (silenciado) {
                    avisosMudo++;
                    micBloqueadoAte = System.currentTimeMillis() + 12000;
                    H.post(new Runnable() { public void run() {
                        try { Hud.avisoVoz("Microfone BLOQUEADO pelo Android: puxe as configurações rápidas e ligue o \"Acesso ao microfone\""); }
                        catch (Throwable ignore) {}
                    }});
                }
            } catch (Throwable t) {
                Log.w(TAG, "sonda do mic", t);
            } finally {
                // Stop and release run on every exit path, including when the recorder never
                // initialized; a throwing stop is ignored.
                if (rec != null) {
                    try { rec.stop(); } catch (Throwable ignore) {}
                    try { rec.release(); } catch (Throwable ignore) {}
                }
            }
        }}, "bc-sonda-mic").start();
    }

    // ── ponte JS→Java (roda numa thread da WebView) ────────────────────────────

    static final class Bridge {
        /** Erro da voz: mostra o texto (ou o código) na tela, salvo se o mic foi dado como bloqueado há pouco. */
        @JavascriptInterface public void erro(final String codigo, final String texto) {
            Log.i(TAG, "erro da voz: " + codigo + " (" + texto + ")");
            // This runs on a WebView thread, so Hud calls are posted to the main looper.
            if (System.currentTimeMillis() < micBloqueadoAte) return;
            H.post(new Runnable() { public void run() {
                try { Hud.avisoVoz(texto != null && !texto.isEmpty() ? texto : "Voz: " + codigo); } catch (Throwable t) {}
            }});
            // sem microfone: sonda se o sistema está silenciando o app
            if ("sem_mic".equals(codigo) || "mic_bloqueado".equals(codigo))
                sondarMicPrivacidade();
        }
        /** Estado do botão: aberto true/false (modo alternar). */
        @JavascriptInterface public void estado(final boolean aberto) {
            Log.i(TAG, "estado mic aberto=" + aberto);
            H.post(new Runnable() { public void run() { try { Hud.vozAtivo(aberto); } catch (Throwable t) {} }});
            // Opening the mic starts the check chain at attempt 0.
            if (aberto) conferirMicMudo(0);   // pode começar a gravar agora: confere a privacidade
        }
        /** Voice-activity: destaca o botão enquanto eu falo. */
        @JavascriptInterface public void falando(final boolean f) {
            Log.i(TAG, "voice-activity falando=" + f);
            H.post(new Runnable() { public void run() { try { Hud.vozFalando(f); } catch (Throwable t) {} }});
        }
        /** JSON da sala: repassa ao Hud. */
        @JavascriptInterface public void sala(final String json) {
            H.post(new Runnable() { public void run() { try { Hud.vozSala(json); } catch (Throwable t) {} }});
        }
    }
}
