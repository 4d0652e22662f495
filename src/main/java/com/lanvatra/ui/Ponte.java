/*
 * Connects the game's server dialogs to an HTML page shown in a WebView. A dialog styled "BCUI"
 * carries "command|json": most commands open a screen through the page's bcAbrir, and the page's
 * actions return as dialog responses through the Js bridge. Other dialogs go on to the classic
 * dialog, and login or cadastro dialogs first announce the client version and may be answered with
 * a stored password. The shared static state (web, pronta, aberta, quebrada, dialogId, pendente)
 * is changed on the main thread through H, and the bridge posts its work there. The class also
 * routes keys and pointer events, keeps focused fields above the soft keyboard, rebuilds the page
 * after its renderer dies, and runs a second small WebView for music.
 */
package com.lanvatra.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evdedor.game.SAMP;
import com.evdedor.game.ui.widgets.Dialog;

import java.io.File;
import java.util.Locale;

public final class Ponte {

    private static final String TAG = "BCUI";
    /**
     * Bound to the main looper, so everything posted here may touch views and the shared static
     * state.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    /**
     * Taken in mostrar from the first non-null activity and not replaced there afterwards. Most
     * helpers return early or fail quietly while it is null.
     */
    private static Activity act;
    /**
     * The classic dialog widget that carries every response. It is replaced on each mostrar call.
     */
    private static Dialog dialogo;
    /**
     * The page view. It is null before creation, after descartar, and when creation failed.
     */
    private static WebView web;

    private static boolean pronta;          // a página carregou e tem bcAbrir
    private static boolean aberta;          // uma tela da BCUI está visível
    private static boolean quebrada;        // a WebView não serve: tudo fica no diálogo clássico

    // Quedas do renderer da página, contadas numa janela de 10 minutos.
    private static int mortes;          // vezes que a página caiu, na janela recente
    /**
     * Uptime of the first death in the current 10-minute window. The window restarts when the
     * count is zero or 600000 ms have passed since then.
     */
    private static long primeiraMorte;
    private static int mortesAbertas;   // …as vezes que ela caiu com uma tela aberta

    /**
     * -1 means no dialog is waiting for an answer. The response paths set it to -1 before they
     * call responder, so a dialog id is answered once.
     */
    private static int dialogId = -1;       // o diálogo que mandou abrir a tela atual
    /**
     * Command name of the current or last screen. mostrar compares it with an incoming screen to
     * refuse a quick reopen.
     */
    private static String tela = "";

    private static final long CARREGAR_MS = 8000;   // sem a página pronta nesse tempo, vai no clássico

    // Tela pedida antes de a página ficar pronta: abre em conferir() ou desiste após CARREGAR_MS.
    private static String[] pendente;
    /**
     * Posted by mostrar with a CARREGAR_MS delay, and removed by conferir once the page reports.
     * If it still finds a pending screen, that dialog is answered "sem_pagina|" and the classic
     * path takes over.
     */
    private static final Runnable DESISTE = new Runnable() {
        public void run() {
            if (pendente == null) return;
            Log.w(TAG, "a página não carregou a tempo: " + pendente[0] + " volta pro clássico");
            pendente = null;
            semPagina();
        }
    };

    /**
     * Returns true to consume the key. The map screen goes first. With no BCUI screen open, the
     * key is offered to mouse emulation, hints, Interagir and the SAMP shortcuts, and then Esc or
     * Back is handled. With a screen open, typing goes to the page field, volume keys pass, and
     * everything else is swallowed. Any exception returns false so the game still gets the key.
     */
    public static boolean tecla(android.view.KeyEvent e) {
        if (e == null) return false;
        try {
            if (TecladoMapaTela.aberta()) return TecladoMapaTela.tecla(e);
            int kc = e.getKeyCode();
            if (!aberta) {
                if (TecladoMouse.tecla(e)) return true;
                if (TecladoDicas.tecla(e)) return true;
                if (Interagir.tecla(e)) return true;
                if (teclaSamp(e)) return true;
                // Fora da BCUI, Esc/Voltar abre o menu da HUD, salvo com chat ou diálogo na tela.
                if (kc != KeyEvent.KEYCODE_ESCAPE
                        && kc != KeyEvent.KEYCODE_BACK) return false;
                if (chatAberto()) return false;
                // Only the release lets HudEditor take Back first.
                if (e.getAction() == KeyEvent.ACTION_UP && HudEditor.voltar()) return true;
                // A visible classic dialog handles Back itself, so the key is left to it.
                if (dialogo != null && dialogo.isVisible()) return false;
                // The menu command is sent only on ACTION_UP. The down event is consumed too, so
                // one press opens the menu once.
                if (e.getAction() == KeyEvent.ACTION_UP && act != null
                        && ((SAMP) act).ui != null) {
                    ((SAMP) act).ui._chatSend("/hud menu");
                }
                return true;
            }
            // While a page field has focus, keys are forwarded to the WebView instead of closing
            // the screen.
            if (digitando && web != null) return teclaNoCampo(e);
            // Volume keys return false so the system still changes the volume over an open screen.
            if (kc == KeyEvent.KEYCODE_VOLUME_UP || kc == KeyEvent.KEYCODE_VOLUME_DOWN
                    || kc == KeyEvent.KEYCODE_VOLUME_MUTE) return false;
            if ((kc == KeyEvent.KEYCODE_ESCAPE || kc == KeyEvent.KEYCODE_BACK)
                    && e.getAction() == KeyEvent.ACTION_UP) {
                fechar();
            }
            // Every other key is consumed so it never reaches the game behind the page.
            return true;
        } catch (Throwable t) {
            android.util.Log.e(TAG, "tecla", t);
            return false;
        }
    }
    /**
     * Largest visible-frame bottom seen by the measuring popup, taken as the bottom with no
     * keyboard. tecladoAltura is this minus the current bottom: a max of 2340 with a bottom of
     * 1500 gives 840 px.
     */
    private static int medidorMax;
    private static int tecladoAltura;


    /**
     * Handles only request code 2828, the one onPermissionRequest uses. The grant is true only
     * when the first result is PERMISSION_GRANTED, so a null or empty array reports a denial.
     */
    public static void permissao(int code, int[] r) {
        if (code != 2828) return;
        try { Voz.permissaoMic(r != null && r.length > 0 && r[0] == PackageManager.PERMISSION_GRANTED); }
        catch (Throwable t) {}
    }

    public static void observarTecla(KeyEvent e) {
        TecladoMouse.observar(e);
    }

    /**
     * Releasing everything held in TecladoMouse on focus loss keeps keys or buttons from staying
     * pressed. Gaining focus does nothing here.
     */
    public static void foco(boolean g) {
        if (g) return;
        TecladoMouse.soltarTudo("a janela perdeu o foco");
    }

    /**
     * Errors are swallowed and give false, so the event carries on to the game. toque below works
     * the same way.
     */
    public static boolean mouse(MotionEvent e) {
        try {
            return TecladoMouse.movimento(e);
        } catch (Throwable t) {}
        return false;
    }

    public static boolean toque(MotionEvent e) {
        try {
            return TecladoMouse.toque(e);
        } catch (Throwable t) {}
        return false;
    }

    /**
     * Returns true when the dialog was taken here, either as a BCUI command or as a login answered
     * with a password, and false otherwise. Text "menu|{"x":1}" gives cmd "menu" and body {"x":1}.
     * Text without '|' becomes a command with body "{}".
     */
    public static boolean mostrar(Dialog dlg, Activity a, int id, String style, String text) {
        try {
            dialogo = dlg;
            if (act == null) act = a;
            // Panels are scheduled for any dialog whose style lacks Login, Cadastro and reservado,
            // and a null style counts. agendarChat itself schedules only once.
            if (style == null || (!style.contains("Login") && !style.contains("Cadastro")
                    && !style.contains("reservado"))) agendarChat(a);
            if (style != null && "BCUI".equals(style.trim())) {
                String txt = text == null ? "" : text;
                int p = txt.indexOf('|');
                String cmd = (p < 0 ? txt : txt.substring(0, p)).trim();
                String corpo = p < 0 ? "" : txt.substring(p + 1).trim();
                if (corpo.isEmpty()) corpo = "{}";
                // Control commands never open a screen and are answered "ok|<cmd>" with type 0.
                // "preparar" builds the page ahead of time and tells the panels a relog happened.
                if (cmd.equals("fechar") || cmd.equals("preparar") || cmd.equals("recarregar")) {
                    if (cmd.equals("fechar")) esconder();
                    else if (cmd.equals("preparar")) {
                        preparar(a);
                        ChatAbas.relogou();
                        Hud.relogou();
                        Ajustes.relogou();
                    } else recarregar();
                    responder(0, id, "ok|" + cmd);
                    return true;
                }
                // Hides the classic dialog so it does not stay under the page.
                if (dialogo != null && dialogo.isVisible()) dialogo.Hide();
                // Example with RECUSA_MS at 2500: a close at uptime 10000 with no dialog to
                // answer, then the same cmd at 11500, gives a difference of 1500, so this dialog
                // is answered "fechar|". At 13000 the screen would open normally.
                if (fechouEsperando != 0
                        && SystemClock.uptimeMillis() - fechouEsperando < RECUSA_MS
                        && cmd.equals(tela)) {
                    // A mesma tela voltou logo depois de ser fechada sem diálogo pendente:
                    // responde fechar a este diálogo em vez de abrir de novo.
                    fechouEsperando = 0;
                    responder(0, id, "fechar|");
                    return true;
                }
                // Any other dialog clears the mark, so it can refuse only the first one that
                // follows.
                fechouEsperando = 0;
                dialogId = id;
                tela = cmd;
                // A new screen cancels the watchdog left by an earlier action, so it cannot close
                // this screen.
                H.removeCallbacks(VIGIA);
                preparar(a);
                // When the page is broken or could not be built, the dialog is answered
                // "sem_pagina|" and the classic path takes over.
                if (quebrada || web == null) { semPagina(); return true; }
                // While the page is still loading, only the latest request is kept. A new one
                // overwrites it and restarts the 8 s timer, and conferir or DESISTE then settles
                // it.
                if (!pronta) {
                    pendente = new String[] { cmd, corpo };
                    H.removeCallbacks(DESISTE);
                    H.postDelayed(DESISTE, CARREGAR_MS);
                    return true;
                }
                abrirAgora(cmd, corpo);
                return true;
            }
            // Diálogo clássico. No login/cadastro avisa o servidor e responde com a senha do
            // lançador, se houver.
            if (aberta) esconder();
            if (style != null && (style.contains("Login") || style.contains("Cadastro"))) {
                anunciar();
                String senha = Lancador.senhaDoLogin(style);
                if (senha != null && dlg != null) {
                    // Type 1 with list item -1 and Latin-1 bytes. This goes straight to dlg, not
                    // through responder, so the 240-byte cap does not apply.
                    dlg.sendDialogResponse(1, id, -1, senha.getBytes(LATIN1));
                    android.util.Log.i(TAG, "login respondido com a senha do lançador");
                    return true;
                }
            }
        } catch (Throwable t) {
            android.util.Log.e(TAG, "mostrar", t);
        }
        // Exceptions also end here, so a failure leaves the dialog to the classic path.
        return false;
    }

    /**
     * The script parses the body, calls bcAbrir, and checks that an element with id cena-<t> or
     * data-tela=<t> now exists. evaluateJavascript hands back the result JSON-encoded, which is
     * why "\"ok\"" includes the quotes. Each call bumps aberturas, and a callback drops itself if
     * a later call started or the page is gone.
     */
    private static void abrirAgora(final String cmd, final String corpo) {
        if (web == null) { semPagina(); return; }
        final int esta = ++aberturas;
        final int id = dialogId;
        String js = "(function(t,j){"
                + "var d;try{d=JSON.parse(j);}catch(e){console.log('BCUI json ruim em '+t+': '+e);return 'json';}"
                + "if(!window.bcAbrir)return 'sem_bcAbrir';"
                + "var r=window.bcAbrir(t,d);"
                + "if(r===false||!(document.getElementById('cena-'+t)"
                + "||document.querySelector('[data-tela=\"'+t+'\"]')))return 'sem_tela';"
                + "return 'ok';})(" + q(cmd) + "," + q(corpo) + ")";
        web.evaluateJavascript(js, new ValueCallback<String>() {
            public void onReceiveValue(String r) {
                if (esta != aberturas || web == null) return;
                if ("\"ok\"".equals(r)) {
                    // The view is shown only if it is not already open and the same dialog still
                    // owns the screen. A second "ok" while open only refreshes the page content.
                    if (!aberta && dialogId == id) {
                        aberta = true;
                        web.setVisibility(View.VISIBLE);
                        web.bringToFront();
                        focavel(true);
                        // Injected on every open. The script checks __bcTecl, so its listeners are
                        // added once per page load.
                        js(JS_TECLADO);
                        testeRenderer();
                    }
                    return;
                }
                android.util.Log.w(TAG, "a tela " + cmd + " não abriu na página (" + r + "): vai no clássico");
                // A failure means bad JSON, a missing bcAbrir, a missing screen element, or a null
                // result. The dialog is answered "sem_tela|<cmd>" only if it still owns the
                // screen.
                if (dialogId == id) {
                    dialogId = -1;
                    responder(0, id, "sem_tela|" + cmd);
                }
                esconder();
            }
        });
    }

    /**
     * Does nothing when no dialog is waiting. Otherwise it answers "sem_pagina|" once and hides.
     */
    private static void semPagina() {
        final int id = dialogId;
        if (id < 0) return;
        dialogId = -1;
        responder(0, id, "sem_pagina|");
        esconder();
    }

    /**
     * tipo is sent as the response button: 0 for closes and failures, 1 for page actions. Payloads
     * are encoded in Latin-1, where characters outside it become '?', and cut to MAX_RESPOSTA: a
     * 300-byte payload sends its first 240 bytes.
     */
    private static void responder(int tipo, int id, String payload) {
        if (dialogo == null || id < 0) return;
        byte[] b = payload.getBytes(LATIN1);
        if (b.length > MAX_RESPOSTA) {
            byte[] c = new byte[MAX_RESPOSTA];
            System.arraycopy(b, 0, c, 0, MAX_RESPOSTA);
            b = c;
        }
        dialogo.sendDialogResponse(tipo, id, -1, b);
    }
    /**
     * Counts the calls to abrirAgora, so only the newest script callback acts.
     */
    private static int aberturas;

    /**
     * Builds the page only while web is null. After descartar the next screen rebuilds it, and
     * quebrada blocks rebuilding.
     */
    private static void preparar(Activity a) {
        if (web != null || quebrada || a == null) return;
        criar(a);
    }

    /**
     * web is assigned before loadUrl, so onPageFinished's v == web check matches this view. Any
     * throw before that point marks the page broken for the session, until recarregar clears the
     * flag. A failure in the music view is logged only.
     */
    private static void criar(final Activity a) {
        long t0 = SystemClock.uptimeMillis();
        try {
            try {
                File f = new File(a.getExternalFilesDir(null), ".bc_depurar");
                // Web debugging is turned on only when the flag file exists in the external files
                // directory.
                if (f.exists()) WebView.setWebContentsDebuggingEnabled(true);
            } catch (Throwable t) {}
            final WebView w = new WebView(a);
            w.setBackgroundColor(Color.TRANSPARENT);
            w.setFocusable(false);
            w.setFocusableInTouchMode(false);
            w.setVerticalScrollBarEnabled(false);
            w.setHorizontalScrollBarEnabled(false);
            w.setOverScrollMode(View.OVER_SCROLL_NEVER);
            WebSettings s = w.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            s.setAllowFileAccess(true);
            s.setAllowFileAccessFromFileURLs(true);
            s.setMediaPlaybackRequiresUserGesture(false);
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            s.setTextZoom(100);
            // BCBridge is the name the page scripts, including JS_TECLADO, use to call the Js
            // methods.
            w.addJavascriptInterface(new Js(), "BCBridge");
            w.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView v, String url) {
                    // Load events from a view already discarded are ignored.
                    if (v == web) conferir();
                }

                public boolean onRenderProcessGone(WebView v, RenderProcessGoneDetail d) {
                    boolean crash = false;
                    try { crash = d != null && d.didCrash(); } catch (Throwable t) {}
                    paginaMorreu(v, crash);
                    // Returning true tells WebView the loss was handled, so the app process keeps
                    // running. The dead view must then not be used again, which descartar takes
                    // care of.
                    return true;
                }
            });
            try {
                // The renderer has important priority, and true waives it while the view is not
                // visible.
                w.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
            } catch (Throwable t) {}
            // Registered only once per process, guarded by memoriaVigiada.
            vigiarMemoria(a);
            w.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage m) {
                    android.util.Log.i(TAG, "js: " + m.message()
                            + " (" + m.sourceId() + ":" + m.lineNumber() + ")");
                    return true;
                }

                // Só o microfone é concedido, e só com RECORD_AUDIO já dado; senão pede a
                // permissão e nega este pedido.
                public void onPermissionRequest(PermissionRequest req) {
                    try {
                        boolean mic = false;
                        // Any request that lacks audio capture is denied outright.
                        for (String r : req.getResources()) if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) mic = true;
                        if (!mic) { req.deny(); return; }
                        if (a.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Code 2828 ties back to permissao. This web request is still denied,
                            // so the page must ask again after the user grants.
                            try { a.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 2828); }
                            catch (Throwable t) {}
                            req.deny();
                            return;
                        }
                        req.grant(new String[] { PermissionRequest.RESOURCE_AUDIO_CAPTURE });
                    } catch (Throwable t) {
                        try { req.deny(); } catch (Throwable t2) {}
                    }
                }
            });
            String url = endereco(a);
            // The view is added hidden and full-screen, and stays hidden until a screen opens.
            w.setVisibility(View.GONE);
            a.addContentView(w, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Escala.escalarWeb(w);
            web = w;
            android.util.Log.i(TAG, "WebView criada em " + (SystemClock.uptimeMillis() - t0)
                    + " ms; carregando " + url);
            w.loadUrl(url);
            try {
                criarMusica(a);
            } catch (Throwable mt) {
                android.util.Log.w(TAG, "musica web", mt);
            }
        } catch (Throwable t) {
            quebrada = true;
            web = null;
            android.util.Log.e(TAG, "a WebView não abriu: fica tudo no diálogo clássico", t);
        }
    }

    // O processo da página morreu: descarta a view, fecha a tela que estava aberta e a web é
    // recriada na próxima tela.
    private static void paginaMorreu(WebView v, boolean crash) {
        long agora = SystemClock.uptimeMillis();
        if (mortes == 0 || agora - primeiraMorte > 600000) {
            mortes = 0;
            mortesAbertas = 0;
            primeiraMorte = agora;
        }
        mortes++;
        android.util.Log.w(TAG, "a página da BCUI perdeu o processo (" + (crash ? "caiu" : "morto por falta de memória")
                + ", " + mortes + "ª vez em 10 min, tela \"" + tela + "\" "
                + (aberta ? "aberta" : "escondida") + "): o jogo segue");
        // Read before descartar, which clears aberta.
        boolean estava = aberta || pendente != null || dialogId >= 0;
        String onde = tela;
        descartar(v);
        if (estava) {
            H.removeCallbacks(DESISTE);
            pendente = null;
            int id = dialogId;
            if (id >= 0) {
                dialogId = -1;
                // The waiting dialog gets "fechar|" so the server is not left waiting for an
                // answer.
                responder(0, id, "fechar|");
            }
            aviso("A tela fechou pra liberar memória do celular. Pode abrir de novo.");
        }
        if (estava) mortesAbertas++;
        // Quatro mortes com tela aberta na janela: a BCUI fica de lado nesta sessão.
        if (mortesAbertas >= 4) {
            quebrada = true;
            android.util.Log.w(TAG, "a página morreu " + mortesAbertas
                    + " vezes com tela aberta: fica no diálogo clássico nesta sessão");
        }
        android.util.Log.i(TAG, "página descartada (tela " + onde + "); nasce outra na próxima tela");
    }

    // Tira a view da tela e a destrói; se for a web atual, zera o estado dela.
    private static void descartar(WebView w) {
        if (w == null) w = web;
        if (w == web) { web = null; pronta = false; aberta = false; }
        if (w == null) return;
        try {
            ViewGroup p = (ViewGroup) w.getParent();
            if (p != null) p.removeView(w);
        } catch (Throwable t) {}
        try { w.destroy(); } catch (Throwable t) {}
    }

    /**
     * Listens to memory pressure for the whole app and frees the hidden page. It never frees a
     * page that is in use.
     */
    private static void vigiarMemoria(Activity a) {
        if (memoriaVigiada || a == null) return;
        memoriaVigiada = true;
        try {
            a.getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
                public void onConfigurationChanged(Configuration c) {}
                public void onLowMemory() {
                    // Posted through H so soltarSeEscondida touches the view and state on the main
                    // thread.
                    H.post(new Runnable() { public void run() { soltarSeEscondida("memória acabando"); } });
                }
                public void onTrimMemory(final int nivel) {
                    // RUNNING_LOW / RUNNING_CRITICAL / COMPLETE: solta a página escondida, que nasce
                    // de novo na próxima tela.
                    if (nivel != ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                            && nivel != ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
                            && nivel != ComponentCallbacks2.TRIM_MEMORY_COMPLETE) return;
                    H.post(new Runnable() { public void run() { soltarSeEscondida("memória baixa (" + nivel + ")"); } });
                }
            });
        } catch (Throwable t) {
            android.util.Log.w(TAG, "vigiar memória: " + t);
        }
    }

    private static boolean memoriaVigiada;

    /**
     * Keeps the page while a screen is open, a request is pending, or a dialog is waiting.
     * Otherwise it is destroyed and rebuilt by the next screen.
     */
    private static void soltarSeEscondida(String quem) {
        if (web == null || aberta || pendente != null || dialogId >= 0) return;
        android.util.Log.w(TAG, quem + ": a página escondida sai pra o jogo não fechar (nasce de novo na próxima tela)");
        descartar(web);
    }

    // Teste: com o arquivo .bc_teste_renderer, derruba o renderer da página 3 s depois de abrir.
    private static void testeRenderer() {
        try {
            File f = new File(act.getExternalFilesDir(null), ".bc_teste_renderer");
            if (!(f.isFile() && f.delete())) return;
            android.util.Log.w(TAG, "TESTE: derrubando o renderer da página em 3 s");
            H.postDelayed(new Runnable() { public void run() { if (web != null) web.loadUrl("chrome://crash"); } }, 3000);
        } catch (Throwable t) {}
    }

    /**
     * Shows a long toast on act. Nothing happens without an activity, and errors are swallowed.
     */
    private static void aviso(final String msg) {
        try {
            final Activity a = act;
            if (a == null) return;
            android.widget.Toast.makeText(a, msg, android.widget.Toast.LENGTH_LONG).show();
        } catch (Throwable t) {}
    }

    /**
     * Runs after each load. typeof comes back JSON-quoted, so a ready page gives "\"function\"". A
     * page without bcAbrir is marked broken, and its pending request gets "sem_pagina|". A pending
     * request is dropped when no dialog is waiting any more.
     */
    private static void conferir() {
        if (web == null) return;
        web.evaluateJavascript("typeof window.bcAbrir", new ValueCallback<String>() {
            public void onReceiveValue(String r) {
                pronta = "\"function\"".equals(r);
                android.util.Log.i(TAG, pronta ? "página pronta" : "página sem bcAbrir (" + r + ")");
                if (pronta) js(JS_TECLADO);
                if (!pronta) quebrada = true;
                String[] pend = pendente;
                pendente = null;
                H.removeCallbacks(DESISTE);
                if (pend == null || dialogId < 0) return;
                if (pronta) abrirAgora(pend[0], pend[1]);
                else semPagina();
            }
        });
    }
    /**
     * Uptime of a close that had no dialog to answer. 0 means no such close.
     */
    private static long fechouEsperando;
    private static final long RECUSA_MS = 2500;

    /**
     * Sends one action per dialog. The id is cleared before responding, so a second action before
     * the server sends a new dialog is dropped. VIGIA then hides the screen if no new BCUI dialog
     * arrives within 4 s.
     */
    static void enviar(String cmd, String dados) {
        if (!aberta || dialogo == null) return;
        int id = dialogId;
        if (id < 0) return;
        dialogId = -1;
        responder(1, id, (cmd == null ? "" : cmd) + "|" + (dados == null ? "" : dados));
        H.removeCallbacks(VIGIA);
        H.postDelayed(VIGIA, VIGIA_MS);
    }

    /**
     * A waiting dialog gets "fechar|". Without one, because an action was already sent, the time
     * is recorded so mostrar can refuse the server reopening the same screen.
     */
    static void fechar() {
        if (!aberta) return;
        int id = dialogId;
        if (id >= 0 && dialogo != null) {
            dialogId = -1;
            responder(0, id, "fechar|");
        } else {
            fechouEsperando = SystemClock.uptimeMillis();
        }
        esconder();
    }
    private static final long VIGIA_MS = 4000;
    /**
     * Fires only if the screen is still open and still has no dialog. A new BCUI dialog removes it
     * in mostrar first.
     */
    private static final Runnable VIGIA = new Runnable() {
        public void run() {
            if (aberta && dialogId < 0) {
                android.util.Log.w(TAG, "o servidor não respondeu a ação: fechando " + tela);
                esconder();
            }
        }
    };

    /**
     * Clears dialogId without sending anything, so callers that owe an answer send it first. The
     * page's bcFechar is called, when present, before the view is hidden.
     */
    static void esconder() {
        H.removeCallbacks(VIGIA);
        aberta = false;
        dialogId = -1;
        focavel(false);
        if (web == null) return;
        js("window.bcFechar&&window.bcFechar()");
        web.setVisibility(View.GONE);
    }

    /**
     * A mapped key is consumed on both down and up, but only the first down, with no repeat, sends
     * the panel key. It returns false in PC keyboard mode, with the SAMP keyboard open, or with a
     * SAMP dialog open, so other handlers get the key.
     */
    private static boolean teclaSamp(android.view.KeyEvent e) {
        // Atalhos do teclado físico viram teclas do painel de botões do SAMP, fora do chat e de
        // diálogos e sem o modo teclado de PC.
        int bindId;
        switch (e.getKeyCode()) {
            case android.view.KeyEvent.KEYCODE_ALT_LEFT: case android.view.KeyEvent.KEYCODE_ALT_RIGHT: bindId = 3; break;
            case android.view.KeyEvent.KEYCODE_2: bindId = 7; break;
            case android.view.KeyEvent.KEYCODE_Y: bindId = 8; break;
            case android.view.KeyEvent.KEYCODE_N: bindId = 9; break;
            case android.view.KeyEvent.KEYCODE_G: bindId = 10; break;
            case android.view.KeyEvent.KEYCODE_F8: bindId = 11; break;
            default: return false;
        }
        try {
            if (act == null || Ajustes.tecladoPc()) return false;
            SAMP s = (SAMP) act;
            if (s.ui == null || s.ui.getKeyboardState() || s.ui.getDialogState()) return false;
            if (e.getAction() == android.view.KeyEvent.ACTION_DOWN && e.getRepeatCount() == 0) {
                s.ui._sendButtonPanelKey(bindId);
            }
            return true;
        } catch (Throwable t) {}
        return false;
    }



    /**
     * Both checks matter: the SAMP chat has its own state flag, while other text boxes show up
     * only as the focused view.
     */
    private static boolean chatAberto() {
        try {
            // O chat do SAMP aberto ou um campo de texto visível com foco.
            SAMP s = (SAMP) act;
            if (s != null && s.ui != null && s.ui.getKeyboardState()) return true;
            Activity a = act;
            View f = a != null ? a.getCurrentFocus() : null;
            if (f instanceof EditText && f.isShown()) return true;
        } catch (Throwable t) {}
        return false;
    }

    /**
     * True while either a BCUI screen or the classic dialog is showing. An error counts as not
     * covering.
     */
    static boolean cobrindo() {
        try {
            return aberta || (dialogo != null && dialogo.isVisible());
        } catch (Throwable t) {}
        return false;
    }

    /**
     * Builds a small 240x160 px view with a software layer and waived renderer priority for audio
     * playback. Requests to the asset host are served from the app's assets. The path
     * "/assets/bcmus/player.html" opens "bcmus/player.html", with a MIME type chosen by extension
     * and an open CORS header. A missing asset returns null, so the normal load runs.
     */
    private static void criarMusica(final Activity a) {
        if (webMus != null || a == null) return;
        final WebView w = new WebView(a);
        w.setBackgroundColor(Color.TRANSPARENT);
        w.setFocusable(false);
        w.setFocusableInTouchMode(false);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
        w.setOverScrollMode(View.OVER_SCROLL_NEVER);
        w.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) { return false; }
        });
        WebSettings s = w.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        w.setWebViewClient(new WebViewClient() {
            public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest req) {
                Uri u = req.getUrl();
                if ("appassets.androidinternal.com".equals(u.getHost())) {
                    String p = u.getPath();
                    if (p != null && p.startsWith("/assets/")) p = p.substring("/assets/".length());
                    try {
                        java.io.InputStream in = a.getAssets().open(p);
                        String mt = "application/octet-stream";
                        String pl = p.toLowerCase();
                        if (pl.endsWith(".html")) mt = "text/html";
                        else if (pl.endsWith(".js")) mt = "application/javascript";
                        else if (pl.endsWith(".css")) mt = "text/css";
                        WebResourceResponse resp = new WebResourceResponse(mt, "UTF-8", in);
                        java.util.Map<String, String> hd = new java.util.HashMap<String, String>();
                        hd.put("Access-Control-Allow-Origin", "*");
                        resp.setResponseHeaders(hd);
                        return resp;
                    } catch (java.io.IOException e) {}
                }
                return null;
            }
        });
        try { w.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_WAIVED, false); } catch (Throwable t) {}
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(240, 160);
        a.addContentView(w, lp);
        w.setVisibility(View.VISIBLE);
        w.loadUrl("https://appassets.androidinternal.com/assets/bcmus/player.html");
        webMus = w;
    }

    /**
     * Quotes and backslashes are removed from the id so it stays inside the single-quoted script
     * literal: a'b\c becomes abc. A null id becomes empty. The call is posted to the main thread.
     */
    public static void musicaTocar(String id, int start) {
        if (webMus == null) return;
        final String id2 = id != null ? id.replace("'", "").replace("\\", "") : "";
        H.post(new Runnable() { public void run() {
            try { webMus.evaluateJavascript("window.bcMus&&bcMus('" + id2 + "'," + start + ")", null); } catch (Throwable t) {}
        }});
    }

    /**
     * The int is placed into the script as it is, and the call runs only when the page defines
     * bcMusVol.
     */
    public static void musicaVolume(final int vol) {
        if (webMus == null) return;
        H.post(new Runnable() { public void run() {
            try { webMus.evaluateJavascript("window.bcMusVol&&bcMusVol(" + vol + ")", null); } catch (Throwable t) {}
        }});
    }
    /**
     * Marks the page as using the native keyboard, and adds focus listeners once per load. Focus
     * on a textarea, a text-like input or a contenteditable element reports BCBridge.campo(true,
     * field bottom in device pixels): a bottom of 300 CSS px at a ratio of 2.5 gives 750.
     * Focus-out waits one tick and reports false only if the newly focused element is not
     * editable, so moving between fields keeps the keyboard up.
     */
    static final String JS_TECLADO =
            "(function(){window.BC_TECLADO_NATIVO=true;if(window.__bcTecl)return 1;window.__bcTecl=1;"
            + "function ed(e){if(!e||!e.tagName)return false;var t=e.tagName;"
            + "if(t==='TEXTAREA')return !e.readOnly&&!e.disabled;"
            + "if(t==='INPUT'){var y=(e.type||'text').toLowerCase();"
            + "return !e.readOnly&&!e.disabled&&['text','search','number','tel','email','url','password'].indexOf(y)>=0;}"
            + "return !!e.isContentEditable;}"
            + "function bx(e){try{var r=e.getBoundingClientRect();return Math.round(r.bottom*(window.devicePixelRatio||1));}catch(x){return -1;}}"
            + "document.addEventListener('focusin',function(v){if(ed(v.target)&&window.BCBridge&&BCBridge.campo)BCBridge.campo(true,bx(v.target));},true);"
            + "document.addEventListener('focusout',function(v){if(ed(v.target)&&window.BCBridge&&BCBridge.campo)setTimeout(function(){"
            + "if(!ed(document.activeElement))BCBridge.campo(false,-1);},0);},true);"
            + "return 1;})()";
    /**
     * Does nothing without a page, and ignores the result.
     */
    private static void js(String s) {
        if (web != null) web.evaluateJavascript(s, null);
    }


    /**
     * The page stays non-focusable unless a screen is open, so the game keeps input focus. Turning
     * it off also hides the keyboard if typing, forgets the field position, and removes any lift.
     */
    private static void focavel(boolean sim) {
        if (web == null) return;
        try {
            if (!sim) {
                if (digitando) mostrarTeclado(false);
                digitando = false;
                campoBaixo = -1;
                web.setTranslationY(0f);
            }
            web.setFocusable(sim);
            web.setFocusableInTouchMode(sim);
            if (!sim) web.clearFocus();
        } catch (Throwable t) {
            android.util.Log.w(TAG, "teclado: focavel " + t);
        }
    }

    /**
     * Ignored unless a screen is open. Focus starts the measuring popup before showing the
     * keyboard, so the keyboard height can be measured. ajustarAltura runs in every case to apply
     * or undo the lift.
     */
    static void campo(final boolean focado, int base) {
        if (web == null || !aberta) return;
        digitando = focado;
        campoBaixo = base;
        try {
            if (focado) {
                ligarMedidor();
                if (!web.hasFocus()) web.requestFocus();
            }
            mostrarTeclado(focado);
            android.util.Log.i(TAG, "teclado: campo "
                    + (focado ? "focado (base " + base + " px)" : "sem foco"));
        } catch (Throwable t) {
            android.util.Log.w(TAG, "teclado: campo " + t);
        }
        ajustarAltura();
    }

    private static void mostrarTeclado(boolean mostrar) {
        if (act == null || web == null) return;
        try {
            InputMethodManager imm =
                    (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            if (mostrar) imm.showSoftInput(web, InputMethodManager.SHOW_IMPLICIT);
            else imm.hideSoftInputFromWindow(web.getWindowToken(), 0);
        } catch (Throwable t) {
            android.util.Log.w(TAG, "teclado: " + t);
        }
    }

    // Sobe a página o bastante para o campo focado ficar acima do teclado.
    private static void ajustarAltura() {
        if (web == null) return;
        float dy = 0f;
        try {
            if (aberta && digitando && tecladoAltura > 0 && campoBaixo > 0) {
                int[] loc = new int[2];
                web.getLocationOnScreen(loc);
                int topo = loc[1] - Math.round(web.getTranslationY());
                int folga = Math.round(14f * web.getResources().getDisplayMetrics().density);
                int acima = medidorMax - tecladoAltura;
                int baixo = topo + Math.round(campoBaixo * web.getScaleY()) + folga;
                if (baixo > acima) dy = -(baixo - acima);
            }
        } catch (Throwable t) {}
        if (web.getTranslationY() != dy) web.setTranslationY(dy);
    }

    // Janela invisível com ADJUST_RESIZE que mede a altura do teclado da tela.
    private static void ligarMedidor() {
        if (act == null) return;
        if (medidor != null && medidor.isShowing()) return;
        try {
            if (medidor == null) {
                medidorRaiz = new View(act);
                PopupWindow w = new PopupWindow(act);
                w.setContentView(medidorRaiz);
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setWidth(0);
                w.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                w.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                w.setFocusable(false);
                w.setTouchable(false);
                w.setOutsideTouchable(false);
                medidorRaiz.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                try {
                                    Rect r = new Rect();
                                    medidorRaiz.getWindowVisibleDisplayFrame(r);
                                    // Frames with a non-positive bottom are skipped before they
                                    // can shrink the measurement.
                                    if (r.bottom <= 0) return;
                                    if (r.bottom > medidorMax) medidorMax = r.bottom;
                                    int h = medidorMax - r.bottom;
                                    // An unchanged height skips the log and the relayout.
                                    if (h == tecladoAltura) return;
                                    tecladoAltura = h;
                                    android.util.Log.i(TAG, "teclado da tela: " + h + " px");
                                    ajustarAltura();
                                } catch (Throwable t) {}
                            }
                        });
                medidor = w;
            }
            View decor = act.getWindow().getDecorView();
            if (decor.getWindowToken() != null) {
                medidor.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
            }
        } catch (Throwable t) {
            android.util.Log.w(TAG, "teclado: medidor " + t);
        }
    }

    /**
     * Esc or Back blurs the page field on release and ends typing, but the screen stays open.
     * Volume keys pass through, and other keys go to the focused WebView.
     */
    private static boolean teclaNoCampo(KeyEvent e) {
        int kc = e.getKeyCode();
        if (kc == KeyEvent.KEYCODE_VOLUME_UP || kc == KeyEvent.KEYCODE_VOLUME_DOWN
                || kc == KeyEvent.KEYCODE_VOLUME_MUTE) return false;
        if (kc == KeyEvent.KEYCODE_ESCAPE || kc == KeyEvent.KEYCODE_BACK) {
            if (e.getAction() == KeyEvent.ACTION_UP) {
                js("(function(){var a=document.activeElement;if(a&&a.blur)a.blur();})()");
                campo(false, -1);
            }
            return true;
        }
        try {
            if (!web.hasFocus()) web.requestFocus();
            web.dispatchKeyEvent(e);
        } catch (Throwable t) {
            android.util.Log.w(TAG, "teclado: tecla " + t);
        }
        return true;
    }
    /**
     * One byte per character, so the response length in bytes equals the text length after
     * encoding.
     */
    private static final java.nio.charset.Charset LATIN1 = java.nio.charset.Charset.forName("ISO-8859-1");

    /**
     * A page in the app's own files directory takes precedence over the one bundled in the assets.
     */
    private static String endereco(Activity a) {
        try {
            File html = new File(a.getFilesDir(), "bcui/index.html");
            if (html.isFile()) return "file://" + html.getAbsolutePath();
        } catch (Throwable t) {}
        return "file:///android_asset/bcui/index.html";
    }

    // Texto como literal de string do JavaScript, entre aspas.
    private static String q(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end lines in older JavaScript source, so they are escaped to
                // keep the literal on one line.
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * The flag is set before posting, so later dialogs do not schedule again. If the activity is
     * finishing when the delay ends, the panels are not started and no retry happens.
     */
    private static void agendarChat(final Activity a) {
        // No cliente 2 os painéis não são ligados.
        if (Lancador.cliente2()) return;
        if (chatAgendado || a == null) return;
        chatAgendado = true;
        // Liga os painéis uma vez, 6 s depois do primeiro diálogo.
        H.postDelayed(new Runnable() { public void run() {
            if (a.isFinishing()) return;
            ChatEspelho.ligar(a);
            ChatAbas.ligar(a);
            Hud.ligar(a);
            Ajustes.ligar(a);
            Seguranca.ligar(a);
        }}, 6000);
    }
    private static boolean chatAgendado;

    /**
     * Sends "/bcui <VERSAO> <versionCode>" through the chat, for example "/bcui 6 42". A version
     * code of 0 means the lookup failed.
     */
    private static void anunciar() {
        final Activity a = act;
        if (a == null) return;
        try {
            SAMP s = (SAMP) a;
            final int vc = versionCode();
            if (s.ui != null) s.ui._chatSend("/bcui " + VERSAO + " " + vc);
            android.util.Log.i(TAG, "avisou o servidor: /bcui " + VERSAO + " " + vc);
            Seguranca.relogou();
        } catch (Throwable t) {
            android.util.Log.e(TAG, "anunciar", t);
        }
    }
    /**
     * The BCUI protocol number sent in the announcement.
     */
    private static final int VERSAO = 6;

    private static int versionCode() {
        try {
            return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Hides any screen, then clears pronta and quebrada, so the next onPageFinished runs conferir
     * again. It does nothing if no page exists.
     */
    private static void recarregar() {
        if (web == null || act == null) return;
        esconder();
        pronta = false;
        quebrada = false;
        String url = endereco(act);
        android.util.Log.i(TAG, "recarregando " + url);
        web.loadUrl(url);
    }
    private static final int SEM_LINHA = -1;

    private static PopupWindow medidor;
    private static View medidorRaiz;
    private static boolean digitando;
    private static WebView webMus;
    private static int campoBaixo = SEM_LINHA;
    /**
     * Byte limit responder applies to each dialog payload.
     */
    private static final int MAX_RESPOSTA = 240;

    /**
     * JavascriptInterface methods run on the WebView's background thread. The ones that touch
     * views or the shared state post to H, and the two that only read preferences or settings run
     * right away.
     */
    public static final class Js {

        @JavascriptInterface
        public String idioma() {
            try {
                return act != null
                        ? act.getSharedPreferences("bc_idioma", 0).getString("idioma", "")
                        : "";
            } catch (Throwable _t) { return ""; }
        }

        @JavascriptInterface
        public void mudarIdioma(String codigo) {
            if (act == null) return;
            if (!"pt".equals(codigo) && !"tr".equals(codigo) && !"es".equals(codigo)) return;
            try {
                act.getSharedPreferences("bc_idioma", 0).edit()
                        .putString("idioma", codigo).apply();
            } catch (Throwable _t) {}
        }

        @JavascriptInterface
        public void enviar(final String cmd, final String dados) {
            H.post(new Runnable() { public void run() { Ponte.enviar(cmd, dados); } });
        }

        @JavascriptInterface
        public void enviar(final String cmd) {
            enviar(cmd, "");
        }

        @JavascriptInterface
        public void buscarYt(final String query, final String cb) {
            if (query == null || cb == null || cb.length() == 0) return;
            new Thread(new Runnable() { public void run() {
                String r = YouTubeResolver.buscar(query);
                final String js = "try{" + cb + "(" + (r != null ? r : "[]") + ");}catch(e){}";
                H.post(new Runnable() { public void run() {
                    try { if (web != null) web.evaluateJavascript(js, null); }
                    catch (Throwable t) { android.util.Log.w(TAG, "buscarYt cb: " + t); }
                }});
            }}).start();
        }

        @JavascriptInterface
        public void campo(final boolean focado, final int base) {
            H.post(new Runnable() { public void run() { Ponte.campo(focado, base); } });
        }

        @JavascriptInterface
        public void teclado(final boolean abrir) {
            H.post(new Runnable() { public void run() {
                if (abrir) {
                    if (web != null && aberta) {
                        if (!web.hasFocus()) web.requestFocus();
                        mostrarTeclado(true);
                    }
                } else {
                    js("(function(){var a=document.activeElement;if(a&&a.blur)a.blur();})()");
                    Ponte.campo(false, -1);
                }
            }});
        }

        @JavascriptInterface
        public void fechar() {
            H.post(new Runnable() { public void run() { Ponte.fechar(); } });
        }

        @JavascriptInterface
        public String cfgLer() {
            Ajustes.atividade(act);
            return Ajustes.json();
        }

        @JavascriptInterface
        public String cfgMudar(final String chave, final String valor) {
            Ajustes.atividade(act);
            // A change can touch views (pointer capture, key hints), so it runs on the main thread
            // and the page's thread waits for its answer.
            java.util.concurrent.FutureTask<String> f = new java.util.concurrent.FutureTask<>(
                    () -> Ajustes.mudar(chave == null ? "" : chave, valor == null ? "" : valor));
            if (H.getLooper().isCurrentThread()) f.run(); else H.post(f);
            try { return f.get(); } catch (Throwable t) { return "{}"; }
        }

        @JavascriptInterface
        public void abrirLink(String url) {
            if (url == null || act == null) return;
            String u = url.trim(), ul = u.toLowerCase(Locale.ROOT);
            // Links do site da loja são normalizados para ficarem sob /guia/.
            if (ul.startsWith("https://loja.example/")
                    || ul.startsWith("https://www.loja.example/")) {
                String d = u.substring(u.indexOf(".example/") + ".example/".length());
                u = "https://loja.example/" + (d.startsWith("guia") ? d : "guia/" + d);
                ul = u.toLowerCase(Locale.ROOT);
            }
            // Só links do discord e do site da loja saem do app.
            if (!(ul.startsWith("https://discord.gg/")
                    || ul.startsWith("https://discord.com/")
                    || ul.startsWith("https://loja.example/")
                    || ul.startsWith("https://www.loja.example/"))) return;
            final String destino = u;
            H.post(new Runnable() { public void run() {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(destino));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(it);
                } catch (Throwable t) {
                    android.util.Log.w(TAG, "abrirLink: " + t);
                }
            }});
        }

        @JavascriptInterface
        public void editarHud() {
            H.post(new Runnable() { public void run() {
                Ponte.fechar();
                HudEditor.abrir(act);
            }});
        }

        @JavascriptInterface
        public boolean tecladoNativo() {
            return true;
        }
    }
}
