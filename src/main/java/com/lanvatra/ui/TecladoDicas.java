/*
 * Draws a hint card on a Canvas, centred over the Activity's content, listing the key label for
 * each action as read from TeclasMapa. ligar builds the view once, shows it and schedules it to
 * hide after 12 s. tecla toggles it on F1, and mapaMudou rebuilds the rows after a remap. All
 * state is static: ligado gates every other call, and visibility changes are posted to the
 * main-looper handler, so callers need not be on the UI thread.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Cartao com a lista de teclas, desenhado numa View propria (nao popup/dialog)
 * e posto no centro, por cima do conteudo da Activity.
 * F1 abre/fecha; sem toque na tela; some sozinho depois de um tempo.
 */
final class TecladoDicas {

    private static final String TAG = "BCUI";
    /**
     * Handler on the main looper, through which every visibility change and redraw of the card is
     * posted.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    /**
     * ligado becomes true only after the view is added in ligar. visivel holds the last requested
     * state and is set at once, ahead of the posted change to the view.
     */
    private static boolean ligado  = false;
    private static boolean visivel = false;
    private static Cartao  vista   = null;
    private static Typeface fonte  = null;

    private static String label(String acao) { return TeclasMapa.rotulo(acao); }

    /**
     * Not final, so mapaMudou can swap in rows built from the current key map. Each row is {key
     * label, description}.
     */
    private static String[][] LINHAS = linhas();

    /**
     * Builds 21 rows from the current labels. The mouse-button rows append a key label only when
     * TeclasMapa.tecla reports a bound key, meaning anything other than KEYCODE_UNKNOWN.
     */
    private static String[][] linhas() {
        String armas = label("arma1") + " a " + label("arma9") + "  \u00b7  " + label("soco");
        return new String[][]{
            { label("frente") + " " + label("esq") + " " + label("tras") + " " + label("dir"),
                    "andar \u00b7 no carro: dirigir" },
            { "Mouse",                           "c\u00e2mera e mira" },
            { "Bot\u00e3o esquerdo"
                    + (TeclasMapa.tecla("atirar") != KeyEvent.KEYCODE_UNKNOWN
                        ? " \u00b7 " + label("atirar") : ""),     "atirar / socar" },
            { "Bot\u00e3o direito"
                    + (TeclasMapa.tecla("mirar") != KeyEvent.KEYCODE_UNKNOWN
                        ? " \u00b7 " + label("mirar") : ""),      "mirar" },
            { label("correr"),                   "correr" },
            { label("pular"),                    "pular \u00b7 carro: freio de m\u00e3o" },
            { label("agachar"),                  "agachar" },
            { label("entrar"),                   "entrar / sair do carro" },
            { label("carona"),                   "carona (passageiro)" },
            { label("buzina"),                   "buzina" },
            { label("interagir"),                "interagir" },
            { label("recarregar"),               "recarregar" },
            { label("granada"),                  "granada" },
            { armas,                             "escolher arma  \u00b7  soco" },
            { "Roda do mouse",                   "trocar de arma" },
            { label("chat") + "  ou  Enter",     "chat" },
            { label("mapa") + "  \u00b7  " + label("jogadores"), "mapa  \u00b7  jogadores" },
            { label("menu"),                     "menu" },
            { "Alt",                             "solta / prende o mouse" },
            { "F1",                              "mostra / esconde estas dicas" },
            { "F2",                              "mapear as teclas" },
        };
    }

    /**
     * O mapa de teclas mudou: a lista mostrada e refeita e o cartao e
     * redesenhado na thread de UI, sem precisar fechar e reabrir.
     */
    static void mapaMudou() {
        // LINHAS is replaced on the caller's thread, while the redraw is posted. The card's size
        // was fixed in the constructor from the row count, so only the text changes here.
        LINHAS = linhas();
        H.post(new Runnable() { @Override public void run() {
            if (vista != null) { vista.requestLayout(); vista.invalidate(); }
        }});
    }

    /**
     * Row i is drawn in column i / 11 and line i % 11. With 21 rows, row 11 opens the second
     * column.
     */
    private static final int POR_COLUNA = 11;

    /** Cartao desenhado a mao (Canvas): nada de View interativa, nada de dialog. */
    private static final class Cartao extends View {
        private final Paint fundo  = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borda  = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tTecla = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tDesc  = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tTit   = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;

        Cartao(Activity act) {
            super(act);
            dp = act.getResources().getDisplayMetrics().density;

            // The font is cached in a static field, so the asset is loaded at most once. If
            // loading throws, DEFAULT_BOLD is used instead.
            if (fonte == null) {
                try { fonte = Typeface.createFromAsset(act.getAssets(),
                        "bc_lancador/RobotoCondensed-ExtraBold.ttf"); }
                catch (Throwable t) { fonte = Typeface.DEFAULT_BOLD; }
            }

            // Nada toca neste cartao: ele nao rouba foco do jogo
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);

            fundo.setColor(0xD90A0C12);                           // vidro escuro
            borda.setStyle(Paint.Style.STROKE);
            borda.setColor(0x9EECCE80);
            borda.setStrokeWidth(1.4f * dp);

            tTit.setColor(0xFFFFE7A8); tTit.setTypeface(fonte);
            tTit.setFakeBoldText(true); tTit.setTextSize(13 * dp);

            tTecla.setColor(0xFFFFFFFF); tTecla.setTypeface(fonte);
            tTecla.setFakeBoldText(true); tTecla.setTextSize(11.5f * dp);

            tDesc.setColor(0xFFCDC7DA); tDesc.setTypeface(fonte);
            tDesc.setTextSize(11.5f * dp);

            // Tamanho pedido ao sistema
            int colunas = (LINHAS.length + POR_COLUNA - 1) / POR_COLUNA;
            // The size is derived from the row count. With 21 rows: columns = (21 + 10) / 11 = 2,
            // width = 252 × 2 = 504 dp, height = (min(21, 11) × 18 + 48) = 246 dp.
            int alturaLinhas = Math.min(LINHAS.length, POR_COLUNA) * 18;
            setMinimumWidth(Math.round(dp * 252 * colunas));
            setMinimumHeight(Math.round((alturaLinhas + 48) * dp));
        }

        @Override protected void onMeasure(int wSpec, int hSpec) {
            // Ignores the parent's specs and always reports the minimums set in the constructor,
            // so the WRAP_CONTENT params in ligar get exactly that size.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }

        @Override protected void onDraw(Canvas c) {
            float w = getWidth(), h = getHeight();
            float pad = 14 * dp, raio = 12 * dp;
            c.drawRoundRect(new RectF(0, 0, w, h), raio, raio, fundo);
            c.drawRoundRect(new RectF(0.7f * dp, 0.7f * dp, w - 0.7f * dp, h - 0.7f * dp),
                            raio, raio, borda);
            // The title baseline sits at pad + 13 dp. Rows start 10 dp lower, and each row sits 18
            // dp below the previous one. Column x advances by 252 dp, matching the width per
            // column, and each description starts 104 dp right of its key.
            float y = pad + 13 * dp;
            c.drawText("TECLADO E MOUSE", pad, y, tTit);
            y += 10 * dp;
            for (int i = 0; i < LINHAS.length; i++) {
                int col = i / POR_COLUNA, lin = i % POR_COLUNA;
                float x = pad + col * 252 * dp;
                float yy = y + (lin + 1) * 18 * dp;
                c.drawText(LINHAS[i][0], x, yy, tTecla);
                c.drawText(LINHAS[i][1], x + 104 * dp, yy, tDesc);
            }
        }

        /**
         * Returning false lets every touch fall through to the views underneath.
         */
        @Override public boolean onTouchEvent(MotionEvent e) { return false; } // atravessa
    }

    private TecladoDicas() {}

    /**
     * Does work only on the first call with a non-null Activity. If anything throws before ligado
     * is set, the failure is only logged and later calls retry.
     */
    static void ligar(final Activity act) {
        if (ligado || act == null) return;
        try {
            vista = new Cartao(act);
            vista.setVisibility(View.GONE);
            act.addContentView(vista, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ligado = true;
            // This must come after ligado = true, because mostrar returns early otherwise. The
            // delayed hide runs 12000 ms later and hides the card even if F1 was pressed in
            // between.
            mostrar(true);
            // Some sozinho: nao fica cobrindo o jogo pra sempre
            H.postDelayed(new Runnable() { @Override public void run() { mostrar(false); }},
                    12000);
            Log.i(TAG, "dicas do teclado prontas (emulador)");
        } catch (Throwable t) { Log.w(TAG, "dicas do teclado: " + t); }
    }

    /**
     * F1 is consumed on both down and up, but only ACTION_UP flips the state, so one press toggles
     * once. Any other key returns false and passes on.
     */
    static boolean tecla(KeyEvent e) {
        if (!ligado || e == null) return false;
        if (e.getKeyCode() != KeyEvent.KEYCODE_F1) return false;
        if (e.getAction() == KeyEvent.ACTION_UP) mostrar(!visivel);
        return true;
    }

    /**
     * Records the state immediately. The view update is posted and skipped if the view was never
     * created.
     */
    private static void mostrar(final boolean v) {
        if (!ligado) return;
        visivel = v;
        H.post(new Runnable() { @Override public void run() {
            if (vista != null) vista.setVisibility(v ? View.VISIBLE : View.GONE);
        }});
    }
}
