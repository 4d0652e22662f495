/*
 * Restyles a chat input bar that the caller has already built, and keeps it placed against the
 * native chat geometry that nGeo reports. ligar restyles the bar, its field and its buttons, puts
 * the book button first and the send button last, then starts an invisible full-height PopupWindow
 * whose layout callbacks measure the soft keyboard. mostrou and escondeu toggle the shared aberta
 * flag. While that flag is set, the VIGIA runnable polls alturaTeclado every 200 ms and calls
 * posicionar on each change. posicionar moves the bar above the keyboard or below the native chat
 * and passes the resulting offsets to nAncora and ChatAbasNativo. The nested Livro panel lists
 * commands from a JSON asset, and each entry is either sent or filled into the input. All state is
 * static, and posicionar does nothing until ligar has stored the bar.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdedor.game.SAMP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CHAT CELESTE — a barra de chat estilizada por cima do HUD, ancorada na
 * geometria do chat nativo, com o botão livrinho que abre o catálogo dos
 * comandos da cidade.
 */
public final class ChatCeleste {
    public static final boolean LIGADO = true;

    /**
     * Activity stored by ligar, or by Livro.abrir when ligar has not run; every view, asset and
     * window lookup goes through it.
     */
    private static Activity act;
    /**
     * Starts at 1 so px() returns plain pixel counts until ligar or Livro.abrir reads the real
     * display density.
     */
    private static float dp = 1f;
    private static View barra;
    private static EditText campo;
    /**
     * Run by the send button; it is null-checked at click time, so a null callback makes the
     * button do nothing.
     */
    private static Runnable enviar;
    /**
     * Condensed bold face loaded in ligar, or the default bold face if loading fails; Livro.texto
     * also falls back when this is still null.
     */
    private static Typeface fonte;

    /**
     * True between mostrou and escondeu; it gates the VIGIA loop, the re-layout in medir and the
     * value topoBarra returns.
     */
    private static boolean aberta;
    /**
     * Last keyboard height that posicionar acted on; -1 means unknown, which makes posicionar
     * measure afresh and makes VIGIA treat any reading as a change.
     */
    private static int imeVisto = -1;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // Paleta ouro celestial.
    static final int OURO = 0xFFECCE80;
    static final int OURO_CLARO = 0xFFFFE7A8;
    static final int CLARO = 0xFFFFF7E2;

    private ChatCeleste() {}

    /**
     * Rounds dp to whole pixels; with a density of 2.75, px(42) is 115.5, which rounds to 116.
     */
    private static int px(float d) { return Math.round(d * dp); }

    // =========================================================================
    // LIGAR — recebe a barra, o campo e os botões já montados e os restiliza,
    // acrescentando o livrinho e o botão "enviar".
    // =========================================================================
    public static void ligar(Activity a, LinearLayout barra, EditText campo,
                             View[] acoes, Runnable acaoEnviar) {
        // A failure anywhere in the restyle is logged and not thrown to the caller, and the steps
        // already done stay applied.
        try {
            act = a;
            ChatCeleste.barra = barra;
            ChatCeleste.campo = campo;
            enviar = acaoEnviar;
            dp = a.getResources().getDisplayMetrics().density;
            try {
                fonte = Typeface.createFromAsset(a.getAssets(),
                        "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable tt) {
                fonte = Typeface.DEFAULT_BOLD;
            }

            // --- Barra: vidro escuro com filete ouro, raio 22 ---
            barra.setBackground(vidro(px(22), 0xE6ECCE80, 1.5f));
            barra.setPadding(px(6), px(4), px(6), px(4));

            // --- Campo: texto claro, placeholder claro translúcido ---
            campo.setBackground(null); // a barra já é o pill
            campo.setTextColor(CLARO);
            campo.setHintTextColor(0x8CFFF7E2);
            campo.setHint("Fale com a cidade...");
            campo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            // --- Botões recebidos: círculo de vidro, ícone ouro ---
            for (View b : acoes) {
                // Only TextView actions are restyled; any other view in acoes is left as it is.
                if (!(b instanceof TextView)) continue;
                TextView tv = (TextView) b;
                tv.setBackground(vidro(px(14), 0x8CECCE80, 1.0f));
                tv.setTextColor(OURO);
                tv.setAllCaps(false);
                // TextView keeps its own minimum size apart from View's minimum, so both pairs are
                // set to the same values.
                tv.setMinWidth(px(30));
                tv.setMinHeight(px(28));
                tv.setMinimumWidth(px(30));
                tv.setMinimumHeight(px(28));
                tv.setPadding(0, 0, 0, 0);
            }

            // --- Livrinho dos comandos (primeiro item da barra) ---
            ImageView liv = new ImageView(a);
            liv.setImageDrawable(new LivroIcone(OURO));
            liv.setPadding(px(6), px(5), px(6), px(5));
            liv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { Livro.alternar(); }
            });
            // Index 0 puts the book ahead of the field and the received buttons, in a fixed 38x32
            // dp box.
            barra.addView(liv, 0, new LinearLayout.LayoutParams(px(38), px(32)));

            // --- Botão "enviar": pill compacta ouro → âmbar ---
            TextView env = new TextView(a);
            env.setText("ENVIAR");
            env.setTypeface(fonte);
            env.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            env.setLetterSpacing(0.08f);
            env.setGravity(Gravity.CENTER);
            env.setTextColor(0xFF1A1408);
            GradientDrawable gOuro = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFFF6E1A4, 0xFFD9B862});
            gOuro.setCornerRadius(px(16));
            env.setBackground(gOuro);
            env.setPadding(px(14), 0, px(14), 0);
            env.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { if (enviar != null) enviar.run(); }
            });
            LinearLayout.LayoutParams pe = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, px(30));
            pe.leftMargin = px(4);
            // Added without an index, so it lands after every view the caller placed in the bar.
            barra.addView(env, pe);

            // Keyboard measurement starts as soon as the bar is wired, so medidorAltura may
            // already hold a value when the chat first opens.
            ligarMedidor();
        } catch (Throwable t) {
            android.util.Log.e("BCUI", "chat celestial: ligar", t);
        }
    }

    // =========================================================================
    // MEDIDOR DO TECLADO — um PopupWindow invisível de altura cheia; a cada
    // layout dele, getWindowVisibleDisplayFrame mostra quanto o IME ocupa.
    // =========================================================================
    private static PopupWindow medidor;
    private static View medidorRaiz;
    private static int medidorMax; // maior bottom já visto = tela sem teclado
    /**
     * Keyboard height from the last medir call: medidorMax minus the current visible bottom.
     */
    private static int medidorAltura;
    /**
     * Shared by both retry paths below and never reset in this class, so all show attempts
     * together are capped at 20.
     */
    private static int medidorTentativas;

    static void ligarMedidor() {
        // Returns early without an activity or when the popup is already showing, so repeated
        // calls from mostrou cost little.
        if (act == null || (medidor != null && medidor.isShowing())) return;
        try {
            // Built once and reused; later calls only try to show it again.
            if (medidor == null) {
                medidorRaiz = new View(act);
                PopupWindow pw = new PopupWindow(act);
                pw.setContentView(medidorRaiz);
                pw.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Zero width keeps the popup invisible while full height makes it span the window;
                // ADJUST_RESIZE with INPUT_METHOD_NEEDED lets the keyboard shrink it, so its
                // visible frame tracks the IME.
                pw.setWidth(0);
                pw.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                // Neither focusable nor touchable, so the popup never takes keys or touches from
                // the views beneath.
                pw.setFocusable(false);
                pw.setTouchable(false);
                pw.setOutsideTouchable(false);
                // Each resize of the popup triggers a global layout, and with it a new keyboard
                // reading in medir.
                medidorRaiz.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override public void onGlobalLayout() { medir(); }
                        });
                medidor = pw;
            }
            // Mostrar tem que ser na main thread e com token vivo: retenta
            // até a janela aparecer (no máximo 20 vezes).
            final View decor = act.getWindow().getDecorView();
            // Posting to the decor view runs the show on the main thread, after any pending
            // layout.
            decor.post(new Runnable() {
                @Override public void run() {
                    try {
                        if (medidor == null || medidor.isShowing()) return;
                        // A popup cannot be shown against a window without a token; retries run
                        // 500 ms apart, up to 20 times, about 10 s in all.
                        if (decor.getWindowToken() == null) {
                            if (++medidorTentativas <= 20) handler.postDelayed(this, 500);
                            return;
                        }
                        medidor.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
                        android.util.Log.i("BCUI", "chat celestial: medidor do teclado ligado");
                    } catch (Throwable e) {
                        android.util.Log.w("BCUI", "chat celestial: medidor do teclado não ligou: " + e);
                        // A failed show is retried after 1 s, using the same counter as the token
                        // wait.
                        if (++medidorTentativas <= 20) handler.postDelayed(this, 1000);
                    }
                }
            });
        } catch (Throwable t) {
            android.util.Log.w("BCUI", "chat celestial: medidor: " + t);
        }
    }

    /**
     * Treats the largest visible-frame bottom seen so far as the keyboard-free screen. Example:
     * the first layout gives a bottom of 1080, so medidorMax is 1080 and the height is 0; when the
     * keyboard opens and the bottom drops to 600, the height becomes 480.
     */
    private static void medir() {
        try {
            if (medidorRaiz == null) return;
            Rect r = new Rect();
            medidorRaiz.getWindowVisibleDisplayFrame(r);
            // A frame without a positive bottom carries no reading and would distort the
            // difference.
            if (r.bottom <= 0) return;
            if (r.bottom > medidorMax) medidorMax = r.bottom;
            int alt = medidorMax - r.bottom;
            if (alt != medidorAltura) {
                medidorAltura = alt;
                android.util.Log.i("BCUI", "chat celestial: teclado medido " + alt
                        + " px (fundo " + r.bottom + "/" + medidorMax + ")");
                // Only while the chat is open: clearing imeVisto makes posicionar call
                // alturaTeclado, which now sees the new medidorAltura.
                if (aberta) { imeVisto = -1; posicionar(); }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Shared dark glass background: a three-stop vertical gradient with rounded corners and an
     * outline of borda dp in the given colour, never thinner than 1 px.
     */
    static GradientDrawable vidro(int raio, int cor, float borda) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xE61B1E28, 0xE60C0E15, 0xF00A0C12});
        g.setCornerRadius(raio);
        g.setStroke(Math.max(1, Math.round(borda * dp)), cor);
        return g;
    }

    // =========================================================================
    // POSICIONAMENTO — chamado quando o chat abre/fecha e quando o teclado
    // muda de altura.
    // =========================================================================
    public static void mostrou() {
        aberta = true;
        imeVisto = -1; // força reler o teclado
        // Shows the measuring popup again if it is not showing, for example when the first attempt
        // gave up.
        ligarMedidor();
        posicionar();
        // Enquanto o chat está aberto, confere o IME periodicamente.
        handler.removeCallbacks(VIGIA);
        handler.postDelayed(VIGIA, 120);
    }

    /**
     * Undoes mostrou: polling stops, and nAncora and ChatAbasNativo get the same -1 and 0 that
     * posicionar sends when no keyboard is up, then the book panel re-fits.
     */
    public static void escondeu() {
        aberta = false;
        handler.removeCallbacks(VIGIA);
        // Solta a âncora nativa.
        try { nAncora(-1); } catch (Throwable ignored) {}
        ChatAbasNativo.deslocar(0);
        Livro.reposicionar();
    }

    // A cada ~200ms enquanto o chat está aberto: lê a altura do IME e só refaz
    // o layout quando ela mudou.
    private static final Runnable VIGIA = new Runnable() {
        public void run() {
            // The loop ends here because it does not reschedule itself once aberta is false.
            if (!aberta) return;
            int kb = alturaTeclado();
            if (kb != imeVisto) {
                imeVisto = kb;
                posicionar();
            }
            handler.postDelayed(this, 200);
        }
    };

    // Altura do teclado: o maior valor entre os insets do IME (API 30+), a
    // diferença do frame visível (acima de 15% da tela) e o medidor (acima
    // de 12% da tela).
    static int alturaTeclado() {
        // Returns 0 if anything throws, including a null act. Example with a 2000 px window: a
        // frame difference of 200 is under 300 (15%) and is dropped; a medidorAltura of 700 is
        // over 240 (12%) and is kept; with an IME inset of 650, the result is 700.
        int r = 0;
        try {
            View decor = act.getWindow().getDecorView();
            int tela = decor.getHeight();
            int insetKb = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets wi = decor.getRootWindowInsets();
                if (wi != null) insetKb = Math.max(0, wi.getInsets(
                        android.view.WindowInsets.Type.ime()).bottom);
            }
            Rect vis = new Rect();
            decor.getWindowVisibleDisplayFrame(vis);
            // This difference also includes anything else that trims the visible frame, which is
            // why small values are filtered next.
            int frameKb = (tela - vis.bottom);
            // filtra diferenças pequenas que não são teclado
            if (frameKb <= tela * 0.15f) frameKb = 0;
            // The popup reading gets the lower 12% threshold and can replace a filtered frame
            // difference.
            if (medidorAltura > tela * 0.12f) frameKb = Math.max(frameKb, medidorAltura);
            r = Math.max(insetKb, frameKb);
        } catch (Throwable ignored) {}
        return r;
    }

    // Altura da barra de navegação (API 30+).
    private static int barraNavegacao() {
        // Returns 0 below API 30, when insets are not available yet, or on any error.
        int nav = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets wi = act.getWindow().getDecorView().getRootWindowInsets();
                if (wi != null) nav = Math.max(0, wi.getInsets(
                        android.view.WindowInsets.Type.navigationBars()).bottom);
            }
        } catch (Throwable ignored) {}
        return nav;
    }

    static float[] geo() {
        // Geometria do chat nativo em px: [0]=x, [1]=y, [2]=largura,
        // [3]=altura, [4]=altura de linha (opcional).
        float[] g = new float[5];
        // If nGeo throws, the width is zeroed so the fallback below runs.
        try { nGeo(g); } catch (Throwable ignored) { g[2] = 0f; }
        if (g[2] <= 1f && act != null) { // fallback: valores de 640x480 escalados
            View decor = act.getWindow().getDecorView();
            float dw = decor.getWidth(), dh = decor.getHeight();
            // For a 1280x960 window the fallback gives x 200, y 56, width 600 and height 144; it
            // does not touch g[4].
            g[0] = 100f * dw / 640f; g[1] = 28f * dh / 480f;
            g[2] = 300f * dw / 640f; g[3] = 72f * dh / 480f;
        }
        return g;
    }

    /** Altura de uma linha do chat nativo em px; sem ela, um sexto da altura. */
    static float linhaPx(float[] g) {
        // A g[4] of zero or less counts as absent; a height of 144 then gives a line of 24 px.
        return g.length > 4 && g[4] > 0 ? g[4] : g[3] / 6f;
    }

    public static void posicionarAgora() {
        posicionar();
    }

    static void posicionar() {
        if (barra == null || act == null) return;
        try {
            View decor = act.getWindow().getDecorView();
            int dw = decor.getWidth(), dh = decor.getHeight();
            float[] g = geo();
            float folga = linhaPx(g) * 0.45f;
            // Começa um pouco à esquerda do chat nativo e cobre a largura dele
            // (no mínimo 42% da tela), sem passar da borda direita.
            int esq = Math.round(g[0] - folga);
            int larg = Math.max(Math.round(g[2] + 2f * folga), Math.round(dw * 0.42f));
            // Clamps the width so the right edge stays 8 dp inside the window.
            if (esq + larg > dw - px(8)) larg = dw - px(8) - esq;
            int alt = px(42);
            // Uses VIGIA's last reading when known; -1 means the keyboard is measured now.
            int kb = imeVisto;
            if (kb < 0) kb = alturaTeclado();
            // The same 12% threshold as Livro.reposicionar; anything smaller counts as no
            // keyboard.
            boolean teclado = kb > 0.12f * dh;
            int fundo;
            if (teclado) {
                // logo acima do teclado
                fundo = kb + barraNavegacao() + px(6);
            } else {
                // abaixo do chat nativo, nunca acima do piso mínimo
                int piso = Math.round(0.2552f * dh + Math.max(px(8), dh * 0.0216f) * 1.35f) + px(4);
                // The bar's top goes to whichever is lower on screen, the native chat bottom plus
                // folga and 8 dp or piso. Example at dp 1 with a 1000 px high window: piso is 288,
                // the chat bottom at y 56, height 144 and folga 10.8 gives 219, so fundo is 1000
                // minus 288 minus 42, which is 670.
                fundo = dh - Math.max(Math.round(g[1] + g[3] + folga + px(8)), piso) - alt;
            }
            ViewGroup.LayoutParams lp = barra.getLayoutParams();
            // Size and margins are applied only inside a ConstraintLayout; the native anchoring
            // below runs either way.
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) lp;
                cl.width = larg;
                cl.height = alt;
                // Clearing top and end and pinning start and bottom to the parent leaves
                // leftMargin and bottomMargin as the only things that place the bar.
                cl.topToTop = ConstraintLayout.LayoutParams.UNSET;
                cl.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                cl.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                cl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                cl.leftMargin = esq;
                // Both the left margin and the start margin are set, so the position holds
                // whichever one the layout resolves.
                cl.setMarginStart(esq);
                cl.bottomMargin = fundo;
                barra.setLayoutParams(cl);
            }
            // The bar's top, worked back from the bottom margin; the anchoring below uses it, not
            // a measured position.
            int topo = dh - fundo - alt;
            if (teclado) {
                // o chat nativo e as abas sobem junto, acima da barra
                nAncora(topo - px(4));
                ChatAbasNativo.deslocar(Math.round(topo - px(4) - g[3] - linhaPx(g) * 0.5f)
                        - Math.round(g[1]));
            } else {
                nAncora(-1);
                ChatAbasNativo.deslocar(0);
            }
            // The book panel re-fits after every move so it can end above the bar.
            Livro.reposicionar();
        } catch (Throwable t) { android.util.Log.e("BCUI", "chat celestial: posicionar", t); }
    }

    /** Topo da barra na janela enquanto o chat está aberto; -1 se não houver. */
    static int topoBarra() {
        // Reads the bar's position in its window; a y of 0 or less counts as no position yet and
        // is reported as -1.
        if (!aberta || barra == null) return -1;
        int[] loc = new int[2];
        barra.getLocationInWindow(loc);
        return loc[1] > 0 ? loc[1] : -1;
    }

    /**
     * Sends cmd through the activity's ui._chatSend; any failure, including act not being a SAMP,
     * is only logged.
     */
    static void usar(String cmd) {
        try {
            SAMP samp = (SAMP) act;
            if (samp != null && samp.ui != null) {
                samp.ui._chatSend(cmd);
            }
        } catch (Throwable t) {
            Log.w("BCUI", "livrinho usar: " + t);
        }
    }

    /**
     * Adds a trailing space if there is none, so "/ir" becomes "/ir ", then passes the text to
     * SAMP.bcPreencher; a null cmd throws inside the try and is logged.
     */
    static void preencher(String cmd) {
        try {
            com.meldarex.mobile.game.SAMP.bcPreencher(!cmd.endsWith(" ") ? cmd + " " : cmd);
        } catch (Throwable t) {
            Log.w("BCUI", "livrinho preencher: " + t);
        }
    }

    /**
     * Takes a y in px; posicionar and escondeu pass -1 when no keyboard is up.
     */
    static native void nAncora(float y);

    /**
     * Fills the five-slot array that geo describes; geo treats a width of at most 1 as no data.
     */
    static native void nGeo(float[] saida);

    // =========================================================================
    // LIVROZINHO + CATÁLOGO DE COMANDOS — painel com a lista dos comandos da
    // cidade, vinda de assets/bc_hud/comandos.json, sobreposto ao conteúdo.
    // =========================================================================
    public static final class Livro {
        /**
         * Categories from the asset, or an empty array if loading failed.
         */
        private static JSONArray cats;
        /**
         * Index into cats of the selected category; it starts at 0, so the first category shows
         * first.
         */
        private static int catSel;
        /**
         * Full-window overlay, added to the activity content once by montar.
         */
        private static FrameLayout camada;
        private static LinearLayout painel, chips, lista;

        private Livro() {}

        /**
         * Any state other than visible opens, including the first call before the panel exists.
         */
        public static void alternar() {
            if (painel != null && painel.getVisibility() == View.VISIBLE) fechar();
            else abrir();
        }

        public static void abrir() {
            try {
                // When ligar has not run, the panel borrows SAMP.getInstance() and its density so
                // it can open on its own, and it gives up if that is also null.
                if (act == null) { act = com.meldarex.mobile.game.SAMP.getInstance(); if (act == null) return; dp = act.getResources().getDisplayMetrics().density; }
                // Built only on the first open; the catalog is read at that point and kept for
                // later opens.
                if (painel == null) montar();
                painel.setVisibility(View.VISIBLE);
                reposicionar();
            } catch (Throwable t) { android.util.Log.e("BCUI", "livrinho: abrir", t); }
        }

        public static void fechar() {
            // GONE drops the panel from layout while keeping its views for the next open.
            if (painel != null) painel.setVisibility(View.GONE);
        }

        static void reposicionar() {
            // Does nothing unless the panel is showing, so the chat positioning code can call it
            // freely.
            if (painel == null || painel.getVisibility() != View.VISIBLE) return;
            View decor = act.getWindow().getDecorView();
            int dw = decor.getWidth(), dh = decor.getHeight();
            float[] g = geo();
            float folga = linhaPx(g) * 0.45f;
            // À direita do chat nativo; se não couber, encostado na borda direita.
            int esq = Math.round(g[0] + g[2] + folga + px(12));
            float largIdeal = dw * 0.4f;
            int larg = Math.min(Math.round(largIdeal), dw - esq - px(12));
            if (larg < px(220)) {
                esq = dw - px(12) - Math.round(largIdeal);
                larg = Math.round(largIdeal);
            }
            // The panel starts 24 dp above the native chat, but never closer than 8 dp to the
            // window top.
            int topo = Math.round(Math.max(px(8), g[1] - px(24)));
            float kb = imeVisto;
            // imeVisto can be -1 when the height is unknown; that falls under the threshold, so
            // the panel uses the layout for no keyboard.
            int topoBarra = kb > 0.12f * dh ? topoBarra() : -1;
            // com teclado, termina acima da barra do chat
            int disp = (topoBarra > 0 ? topoBarra - px(8) : Math.round(0.78f * dh)) - topo;
            // Never shorter than 150 dp, even when less room is available, and never taller than
            // 80% of the window.
            int alt = Math.max(px(150), Math.min(disp, Math.round(dh * 0.8f)));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(larg, alt);
            lp.leftMargin = esq;
            lp.topMargin = topo;
            lp.gravity = Gravity.TOP | Gravity.START;
            painel.setLayoutParams(lp);
        }

        /**
         * Builds the overlay once: a pass-through full-window layer holding a clickable panel with
         * a header, a horizontal chip row and a vertical list that takes the remaining height. It
         * then adds the layer to the activity content and fills the chips and list.
         */
        private static void montar() throws Exception {
            cats = carregar();
            camada = new FrameLayout(act);
            camada.setClickable(false); camada.setFocusable(false); // fora do painel: passa direto

            painel = new LinearLayout(act);
            painel.setOrientation(LinearLayout.VERTICAL);
            painel.setBackground(vidro(px(16), 0xE6ECCE80, 1.5f));
            painel.setPadding(px(12), px(10), px(12), px(10));
            // Clickable, so taps on the panel background are consumed and do not reach the views
            // beneath the overlay.
            painel.setClickable(true); painel.setElevation(px(6));

            // Cabeçalho: livrinho desenhado no ouro da paleta + ✕ pra fechar.
            LinearLayout topo = new LinearLayout(act); topo.setOrientation(LinearLayout.HORIZONTAL); topo.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icone = new ImageView(act); icone.setImageDrawable(new LivroIcone(OURO));
            topo.addView(icone, new LinearLayout.LayoutParams(px(24), px(24)));
            TextView titulo = texto("COMANDOS DA CIDADE", 14, OURO, true);
            titulo.setLetterSpacing(0.06f);
            LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1); pt.leftMargin = px(8); topo.addView(titulo, pt);
            TextView fechar = texto("✕", 16, CLARO, true); fechar.setPadding(px(10), px(2), px(4), px(2));
            fechar.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { fechar(); } });
            topo.addView(fechar);
            painel.addView(topo);

            // Chips de categoria (scroll horizontal).
            HorizontalScrollView chipScroll = new HorizontalScrollView(act);
            chipScroll.setHorizontalScrollBarEnabled(false);
            chips = new LinearLayout(act); chips.setOrientation(LinearLayout.HORIZONTAL);
            chipScroll.addView(chips);
            LinearLayout.LayoutParams psc = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); psc.topMargin = px(8);
            painel.addView(chipScroll, psc);

            ScrollView scroll = new ScrollView(act); scroll.setVerticalScrollBarEnabled(false);
            lista = new LinearLayout(act); lista.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(lista);
            // Zero height with weight 1 gives the list all the height the header and chips leave,
            // and the list scrolls inside it.
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1); pl.topMargin = px(8);
            painel.addView(scroll, pl);

            // A placeholder 300x300 dp size; reposicionar sets the real size and margins as soon
            // as abrir shows the panel.
            camada.addView(painel, new FrameLayout.LayoutParams(px(300), px(300)));
            act.addContentView(camada, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pintarChips(); pintarLista();
        }
        /**
         * Bold text uses the loaded face, or the default bold face when ligar never ran.
         */
        private static TextView texto(String t, float sp, int cor, boolean bold) {
            TextView tv = new TextView(act); tv.setText(t);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp); tv.setTextColor(cor);
            tv.setIncludeFontPadding(false);
            if (bold) tv.setTypeface(fonte != null ? fonte : Typeface.DEFAULT_BOLD);
            return tv;
        }
        /**
         * Rebuilds every chip so only the one at catSel gets the selected colours; a click updates
         * catSel and repaints both the chips and the list.
         */
        private static void pintarChips() {
            chips.removeAllViews();
            for (int i = 0; i < cats.length(); i++) {
                // Null entries are skipped but i still counts them, so a chip's index always
                // matches its position in cats.
                JSONObject c = cats.optJSONObject(i); if (c == null) continue;
                final int idx = i;
                boolean sel = (i == catSel);
                TextView chip = texto(c.optString("nome"), 11, sel ? OURO : CLARO, true);
                chip.setLetterSpacing(0.08f); chip.setGravity(Gravity.CENTER);
                chip.setPadding(px(11), 0, px(11), 0);
                GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        sel ? new int[]{0xF0342A16, 0xF01A150B} : new int[]{0xD9141720, 0xD90A0C12});
                g.setCornerRadius(px(13));
                g.setStroke(Math.max(1, Math.round((sel ? 1.5f : 1f) * dp)), sel ? OURO : 0x5CECCE80);
                chip.setBackground(g);
                chip.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    catSel = idx; pintarChips(); pintarLista(); } });
                LinearLayout.LayoutParams pc = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, px(26));
                // The margin goes only between chips, not before the first one.
                if (i > 0) pc.leftMargin = px(6);
                chips.addView(chip, pc);
            }
        }
        /**
         * Leaves the list empty when the selected category is missing or has no itens array.
         */
        private static void pintarLista() {
            lista.removeAllViews();
            JSONObject c = cats.optJSONObject(catSel); if (c == null) return;
            JSONArray itens = c.optJSONArray("itens"); if (itens == null) return;
            for (int i = 0; i < itens.length(); i++) {
                JSONObject it = itens.optJSONObject(i); if (it == null) continue;
                final String cmd = it.optString("cmd");
                // Any modo other than exactly "preencher", including a missing one, counts as
                // usar.
                final boolean usar = !"preencher".equals(it.optString("modo"));
                Activity a = act;
                LinearLayout linha = new LinearLayout(a); linha.setOrientation(LinearLayout.HORIZONTAL); linha.setGravity(Gravity.CENTER_VERTICAL);
                GradientDrawable gl = new GradientDrawable();
                gl.setColor(0xCC181A22); gl.setCornerRadius(px(10));
                gl.setStroke(Math.max(1, px(1)), 0x40ECCE80);
                linha.setBackground(gl);
                linha.setPadding(px(10), px(6), px(8), px(6));

                LinearLayout info = new LinearLayout(a); info.setOrientation(LinearLayout.VERTICAL);
                info.addView(texto(cmd, 13.5f, OURO, true));
                TextView desc = texto(it.optString("desc"), 11, 0xFFD7D0C0, false);
                desc.setEllipsize(TextUtils.TruncateAt.END); desc.setSingleLine(true);
                LinearLayout.LayoutParams pd = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); pd.topMargin = px(3);
                info.addView(desc, pd);
                linha.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                TextView btn = texto(usar ? "▶ USAR" : "✎ PREENCHER", 10.5f,
                        usar ? 0xFF1A1408 : OURO, true);
                btn.setGravity(Gravity.CENTER); btn.setPadding(px(10), 0, px(10), 0);
                GradientDrawable gb = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        usar ? new int[]{0xFFF6E1A4, 0xFFD9B862} : new int[]{0xF0141720, 0xF00A0C12});
                gb.setCornerRadius(px(12));
                gb.setStroke(Math.max(1, px(1)), OURO);
                btn.setBackground(gb);
                View.OnClickListener acao = new View.OnClickListener() { public void onClick(View v) {
                    // Usar sends the command and closes the panel; preencher fills the input and
                    // leaves the panel open for more picks.
                    if (usar) { usar(cmd); fechar(); } else { preencher(cmd); } } };
                btn.setOnClickListener(acao);
                // The whole row shares the button's listener, so a tap anywhere on an entry acts
                // on it.
                linha.setOnClickListener(acao);
                linha.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px(26)));

                LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) pr.topMargin = px(6);
                lista.addView(linha, pr);
            }
        }

        // Lê as categorias do catálogo; lista vazia se o asset faltar ou vier inválido.
        private static JSONArray carregar() {
            // Reads the whole asset in 4 KB chunks and expects a root object with a "categorias"
            // array; any failure returns an empty array, for which pintarChips draws no chips.
            try (InputStream in = act.getAssets().open("bc_hud/comandos.json")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
                // Decoded as UTF-8 only after the whole stream is buffered.
                JSONObject root = new JSONObject(bos.toString("UTF-8"));
                return root.getJSONArray("categorias");
            } catch (Throwable t) {
                android.util.Log.e("BCUI", "livrinho: comandos.json", t);
                return new JSONArray();
            }
        }
    }

    // Ícone do botão = livrinho desenhado em traço: duas páginas abertas a
    // partir da lombada central, com duas linhas de texto em cada.
    static final class LivroIcone extends Drawable {
        /**
         * Stroke-only book glyph in a square centred in the bounds, with every coordinate a
         * fraction of the side s; the colour comes from the constructor, and the stroke uses round
         * joins and caps.
         */
        private final Paint p;
        LivroIcone(int cor) {
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(cor);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeJoin(Paint.Join.ROUND); p.setStrokeCap(Paint.Cap.ROUND);
        }
        @Override public void draw(Canvas c) {
            Rect r = getBounds();
            // The shorter side sets s, so 40x30 bounds draw a 30x30 icon offset 5 px from the
            // left.
            float s = Math.min(r.width(), r.height());  // ícone QUADRADO
            float ox = r.centerX() - s / 2f, oy = r.centerY() - s / 2f;
            // Page outlines are 7.5% of s thick, at least 1.5 px, so a side of 30 px gives 2.25
            // px.
            p.setStrokeWidth(Math.max(1.5f, s * 0.075f));
            // página da esquerda
            Path e = new Path();
            // Each page is a closed quadrilateral from the spine top at (0.50, 0.25) out to the
            // outer edge and back to the spine bottom at 0.92.
            e.moveTo(ox + s * .50f, oy + s * .25f); e.lineTo(ox + s * .06f, oy + s * .14f);
            e.lineTo(ox + s * .06f, oy + s * .80f); e.lineTo(ox + s * .50f, oy + s * .92f);
            e.close();
            // da direita
            Path d = new Path();
            d.moveTo(ox + s * .50f, oy + s * .25f); d.lineTo(ox + s * .94f, oy + s * .14f);
            d.lineTo(ox + s * .94f, oy + s * .80f); d.lineTo(ox + s * .50f, oy + s * .92f);
            d.close();
            c.drawPath(e, p); c.drawPath(d, p);
            // linhas de texto das páginas
            p.setStrokeWidth(Math.max(1f, s * 0.05f));
            // Two text lines per page, at 0.40 and 0.56 of s, each dropping 0.06 toward the spine.
            for (float linha : new float[]{0.40f, 0.56f}) {
                c.drawLine(ox + s * .16f, oy + s * linha, ox + s * .40f, oy + s * (linha + .06f), p);
                c.drawLine(ox + s * .84f, oy + s * linha, ox + s * .60f, oy + s * (linha + .06f), p);
            }
        }
        @Override public void setAlpha(int a) { p.setAlpha(a); }
        @Override public void setColorFilter(ColorFilter cf) { p.setColorFilter(cf); }
        /**
         * Only strokes are drawn and the rest stays transparent, so the drawable reports itself as
         * translucent.
         */
        @Override public int getOpacity() { return android.graphics.PixelFormat.TRANSLUCENT; }
    }
}
