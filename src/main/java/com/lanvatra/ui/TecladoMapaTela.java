/*
 * Runs a full-window overlay for remapping keys. Tapping an action cell stores it in esperando,
 * and the next key press goes through tecla to a posted escolheu, which validates it and saves it
 * with TeclasMapa.definir. abrir, fechar and escolheu do their view work in runnables posted to
 * the main-looper handler. montar builds the overlay once, and pintar rebuilds the action grid
 * after every state change. After each key change or restore, the TecladoDicas card and Interagir
 * are notified. aberta is volatile so that tecla sees the writes made in those posted runnables.
 */
package com.lanvatra.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Tela "MAPEAR TECLAS": toca numa acao, aperta a tecla, fica gravado.
 *
 * A tela e uma camada posta por cima do conteudo da Activity.
 *
 *   - Esc (ou Voltar) cancela a espera; sem espera, fecha a tela.
 *   - tecla() diz se a tecla tem que ser engolida enquanto a tela esta aberta.
 */
final class TecladoMapaTela {

    private static final String TAG = "BCUI";
    private static final Handler H = new Handler(Looper.getMainLooper());

    private static final int OURO        = 0xFFECCE80;
    private static final int OURO_CLARO  = 0xFFFFE7A8;
    private static final int CREME       = 0xFFFFF3C8;
    private static final int AMBAR       = 0xFFFFC46B;

    /**
     * act is the Activity given to abrir. montar, texto and pintar create views with it, and dp is
     * that Activity's display density.
     */
    private static Activity act   = null;
    private static FrameLayout camada = null;
    private static LinearLayout lista = null;
    private static TextView aviso = null;
    private static Typeface fonte = null;
    private static float dp = 1f;

    /**
     * Holds the id of the action waiting for a key, with null meaning none. Only one action can
     * wait at a time.
     */
    private static String esperando = null;       // acao aguardando a tecla nova
    private static volatile boolean aberta = false;

    /**
     * Converts dp to pixels with rounding. For example, at density 2.0, px(1.5f) = 3.
     */
    private static int px(float v) { return Math.round(v * dp); }

    private TecladoMapaTela() {}

    static boolean aberta() { return aberta; }

    /**
     * All work is posted to the main thread. montar runs only while camada is null, so later calls
     * reuse the overlay attached to the first Activity. Mouse state is released before the overlay
     * appears.
     */
    static void abrir(final Activity alvo) {
        if (alvo == null) return;
        H.post(new Runnable() { @Override public void run() {
            try {
                act = alvo;
                dp = alvo.getResources().getDisplayMetrics().density;
                TeclasMapa.carregar(alvo);
                // Solta a mira/botoes antes da tela abrir: nada fica "preso" no jogo
                TecladoMouse.soltarTudo("mapear teclas");
                if (camada == null) montar();
                esperando = null;
                pintar();
                aviso.setText("Toque numa ação e aperte a tecla nova no teclado.  Esc cancela.");
                aviso.setTextColor(0xCCFFF3C8);
                camada.setVisibility(View.VISIBLE);
                camada.bringToFront();
                // Set last, so if any earlier step throws, aberta stays false and keys keep
                // reaching the game.
                aberta = true;
                Log.i(TAG, "mapear teclas: aberta");
            } catch (Throwable t) { Log.e(TAG, "mapear teclas: abrir", t); }
        }});
    }

    /**
     * Clears the waiting state and the blink animator before hiding, then notifies the card and
     * Interagir once more.
     */
    static void fechar() {
        H.post(new Runnable() { @Override public void run() {
            aberta = false;
            esperando = null;
            if (pisca != null) pisca.cancel();
            if (camada != null) camada.setVisibility(View.GONE);
            TecladoDicas.mapaMudou();   // o cartao F1 nao fica defasado
            Interagir.mapaMudou();
            Log.i(TAG, "mapear teclas: fechada");
        }});
    }

    /** true = engole a tecla (a tela esta aberta). */
    static boolean tecla(final KeyEvent e) {
        // While the overlay is open, every key except volume is reported as consumed, including
        // when an exception occurs.
        try {
            if (!aberta || e == null) return false;
            final int k = e.getKeyCode();
            // Only the first ACTION_DOWN of a press is handled. Key-up events and auto-repeats are
            // swallowed, so the game never sees half of a press.
            if (e.getAction() != KeyEvent.ACTION_DOWN) return true;   // UP tambem nao
            if (e.getRepeatCount() != 0) return true;                 // segurou: e uma so
            if (k == KeyEvent.KEYCODE_VOLUME_UP || k == KeyEvent.KEYCODE_VOLUME_DOWN)
                return false;          // volume nunca e trocado de tecla
            // escolheu touches views, so it is posted. k is final so the runnable can capture it.
            H.post(new Runnable() { @Override public void run() { escolheu(k); }});
            return true;
        } catch (Throwable t) { return true; }
    }

    /**
     * Handles one key press. With nothing waiting, only Esc or Back does anything, which is
     * closing the overlay. While waiting, Esc or Back cancels, and a reserved key shows a warning
     * but keeps waiting. Any other key is saved through definir, which must return a non-null
     * string: empty means no other action lost the key.
     */
    private static void escolheu(int k) {
        String acao = esperando;
        if (acao == null) {
            if (k == KeyEvent.KEYCODE_ESCAPE || k == KeyEvent.KEYCODE_BACK) fechar();
            return;
        }
        if (k == KeyEvent.KEYCODE_ESCAPE || k == KeyEvent.KEYCODE_BACK) {
            esperando = null;
            aviso.setText("Cancelado: \"" + nome(acao) + "\" continua em " + TeclasMapa.rotulo(acao) + ".");
            aviso.setTextColor(0xCCFFF3C8);
            pintar();
            return;
        }
        if (TeclasMapa.reservada(k)) {
            aviso.setText(TeclasMapa.nome(k)
                    + " é tecla fixa (F1 dicas, F2 esta tela, Alt solta o mouse). Escolha outra.");
            aviso.setTextColor(AMBAR);
            return;   // continua esperando outra tecla
        }
        // Example: waiting on "pular" and pressing a key that another action already uses. definir
        // assigns the key and returns a non-empty string, which is then shown as the action left
        // without a key.
        String roubada = TeclasMapa.definir(acao, k);
        esperando = null;
        if (roubada.isEmpty()) {
            aviso.setText("\"" + nome(acao) + "\" agora é " + TeclasMapa.nome(k) + ".");
            aviso.setTextColor(OURO_CLARO);
        } else {
            aviso.setText("\"" + nome(acao) + "\" agora é " + TeclasMapa.nome(k)
                    + ".  \"" + roubada + "\" ficou sem tecla.");
            aviso.setTextColor(AMBAR);
        }
        Log.i(TAG, "mapear teclas: " + acao + " = " + TeclasMapa.nome(k)
                + (roubada.isEmpty() ? "" : " (tirou de " + roubada + ")"));
        pintar();
        // Avisa o cartao F1 e o Interagir da troca
        TecladoDicas.mapaMudou();
        Interagir.mapaMudou();
    }

    /**
     * Returns the display text from column 1 of ACOES, falling back to the raw id when the action
     * is not listed.
     */
    private static String nome(String acao) {
        int i = TeclasMapa.indice(acao);
        return i >= 0 ? (String) TeclasMapa.ACOES[i][1] : acao;
    }

    // ------------------------------------------------------------------------
    // Visual
    // ------------------------------------------------------------------------

    private static ObjectAnimator pisca = null;

    /**
     * Builds the panel background: a three-stop vertical gradient, a corner radius in pixels, and
     * a stroke of at least 1 px.
     */
    private static GradientDrawable vidro(int raio, int corBorda, float bordaDp) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ 0xF21B1E28, 0xF20C0E15, 0xF50A0C12 });
        g.setCornerRadius(raio);
        g.setStroke(Math.max(1, Math.round(bordaDp * dp)), corBorda);
        return g;
    }

    /**
     * Needs act to be set first. A bold label uses fonte, which montar loads before creating any
     * text.
     */
    private static TextView texto(String s, float sp, int cor, boolean negrito) {
        TextView t = new TextView(act);
        t.setText(s); t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(cor); t.setIncludeFontPadding(false);
        t.setTypeface(negrito ? fonte : Typeface.DEFAULT);
        return t;
    }

    /**
     * Builds the hierarchy camada > cartao > {header, scrolling grid, aviso, footer}. The overlay
     * is added hidden, and abrir shows it.
     */
    private static void montar() {
        try {
            fonte = Typeface.createFromAsset(act.getAssets(),
                    "bc_lancador/RobotoCondensed-ExtraBold.ttf");
        } catch (Throwable t) { fonte = Typeface.DEFAULT_BOLD; }

        // Camada cheia da janela
        camada = new FrameLayout(act);
        camada.setBackgroundColor(0xB3000000);          // escurece sem ocultar
        camada.setClickable(true);                      // come tap/drag ate a mira
        camada.setFocusable(false);                     // ...mas NAO as teclas
        // Tapping the dim area outside the panel cancels the wait. cartao is clickable, so taps on
        // the panel itself never reach this listener.
        camada.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            if (esperando != null) { esperando = null; pintar(); }
        }});

        // Painel central
        LinearLayout cartao = new LinearLayout(act);
        cartao.setOrientation(LinearLayout.VERTICAL);
        cartao.setBackground(vidro(px(18), 0xE6ECCE80, 1.6f));
        cartao.setPadding(px(18), px(14), px(18), px(14));
        cartao.setClickable(true);
        cartao.setElevation(px(8));

        // Cabecalho: titulo + ✕
        LinearLayout topo = new LinearLayout(act);
        topo.setOrientation(LinearLayout.HORIZONTAL);
        topo.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout tituloCol = new LinearLayout(act);
        tituloCol.setOrientation(LinearLayout.VERTICAL);
        TextView tit = texto("MAPEAR TECLAS", 20, OURO, true);
        tit.setLetterSpacing(0.08f);
        tituloCol.addView(tit);
        TextView sub = texto("Teclado e mouse (DeX / PC) · fica gravado neste aparelho",
                11.5f, 0xB3FFF3C8, false);
        LinearLayout.LayoutParams lpSub = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpSub.topMargin = px(3);
        tituloCol.addView(sub, lpSub);
        topo.addView(tituloCol, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView fechar = texto("✕", 20, CREME, true);
        fechar.setPadding(px(12), px(4), px(4), px(4));
        fechar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            fechar();
        }});
        topo.addView(fechar);
        cartao.addView(topo);

        // Grade de acoes (nao pode comprimir — vai em ScrollView)
        ScrollView rolagem = new ScrollView(act);
        rolagem.setVerticalScrollBarEnabled(false);
        lista = new LinearLayout(act);
        lista.setOrientation(LinearLayout.VERTICAL);
        rolagem.addView(lista);
        // A height of 0 with weight 1 gives the scroll area whatever space is left after the
        // header, the notice and the footer.
        LinearLayout.LayoutParams lpRol = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        lpRol.topMargin = px(10);
        cartao.addView(rolagem, lpRol);

        // Aviso
        aviso = texto("", 12.5f, 0xCCFFF3C8, true);
        aviso.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpAv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpAv.topMargin = px(8);
        cartao.addView(aviso, lpAv);

        // Rodape: restaurar padrao + pronto
        LinearLayout rodape = new LinearLayout(act);
        rodape.setOrientation(LinearLayout.HORIZONTAL);
        rodape.setGravity(Gravity.CENTER);
        TextView padrao = texto("RESTAURAR PADRÃO", 13, OURO, true);
        padrao.setGravity(Gravity.CENTER);
        padrao.setLetterSpacing(0.06f);
        padrao.setPadding(px(18), 0, px(18), 0);
        GradientDrawable pPadrao = new GradientDrawable();
        pPadrao.setColor(0x99141720);
        pPadrao.setCornerRadius(px(18));
        pPadrao.setStroke(Math.max(1, px(1.5f)), 0xCCECCE80);
        padrao.setBackground(pPadrao);
        padrao.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Resets the map, clears any wait, redraws the grid and notifies the same listeners as
            // a single key change does.
            TeclasMapa.restaurar();
            esperando = null;
            aviso.setText("Teclas de volta ao padrão (WASD, Shift, Espaço, E, F...).");
            aviso.setTextColor(OURO_CLARO);
            pintar();
            TecladoDicas.mapaMudou();
            Interagir.mapaMudou();
        }});
        rodape.addView(padrao, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, px(38)));
        TextView pronto = texto("PRONTO", 13, 0xFF1A1408, true);
        pronto.setGravity(Gravity.CENTER);
        pronto.setLetterSpacing(0.08f);
        pronto.setPadding(px(28), 0, px(28), 0);
        GradientDrawable pPronto = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ 0xFFF6E1A4, 0xFFD9B862 });
        pPronto.setCornerRadius(px(18));
        pronto.setBackground(pPronto);
        pronto.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            fechar();
        }});
        LinearLayout.LayoutParams lpPr = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, px(38));
        lpPr.leftMargin = px(14);
        rodape.addView(pronto, lpPr);
        LinearLayout.LayoutParams lpRod = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRod.topMargin = px(10);
        cartao.addView(rodape, lpRod);

        // Centraliza na tela, largura contida (lista respira em 2 colunas)
        android.view.View decor = act.getWindow().getDecorView();
        // The decor view may not be laid out yet, so the display metrics are the fallback.
        // Example: a 1920×1080 px screen at density 2 gives width min(1651, 1720) = 1651 px and
        // height 972 px.
        int telaW = decor.getWidth() > 0 ? decor.getWidth()
                : act.getResources().getDisplayMetrics().widthPixels;
        int telaH = decor.getHeight() > 0 ? decor.getHeight()
                : act.getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams lpC = new FrameLayout.LayoutParams(
                Math.min(Math.round(telaW * 0.86f), px(860)),
                Math.round(telaH * 0.90f), Gravity.CENTER);
        camada.addView(cartao, lpC);

        camada.setVisibility(View.GONE);
        act.addContentView(camada, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Redesenha a grade de acoes de acordo com o mapa atual. */
    private static void pintar() {
        // Returns early before montar has run. The animator is cancelled first because its target
        // view is about to be removed. The grid places two cells per row.
        if (lista == null) return;
        if (pisca != null) { pisca.cancel(); pisca = null; }
        lista.removeAllViews();
        LinearLayout linha = null;
        for (int i = 0; i < TeclasMapa.ACOES.length; i++) {
            if (i % 2 == 0) {
                linha = new LinearLayout(act);
                linha.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) lp.topMargin = px(6);
                lista.addView(linha, lp);
            }
            final String acao = (String) TeclasMapa.ACOES[i][0];
            // Is false for every cell when esperando is null.
            boolean esperaEsta = acao.equals(esperando);

            LinearLayout celula = new LinearLayout(act);
            celula.setOrientation(LinearLayout.HORIZONTAL);
            celula.setGravity(Gravity.CENTER_VERTICAL);
            celula.setPadding(px(12), px(7), px(8), px(7));
            GradientDrawable fundo = new GradientDrawable();
            fundo.setColor(esperaEsta ? 0xE6342A16 : 0xCC181A22);
            fundo.setCornerRadius(px(10));
            fundo.setStroke(Math.max(1, px(esperaEsta ? 1.6f : 1f)),
                    esperaEsta ? OURO : 0x40ECCE80);
            celula.setBackground(fundo);

            TextView nome = texto((String) TeclasMapa.ACOES[i][1], 13,
                    esperaEsta ? OURO_CLARO : CREME, esperaEsta);
            celula.addView(nome, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            TextView tecla = texto(esperaEsta ? "APERTE A TECLA..." : TeclasMapa.rotulo(acao),
                    12, esperaEsta ? 0xFF1A1408 : OURO, true);
            tecla.setGravity(Gravity.CENTER);
            tecla.setMinWidth(px(64));
            tecla.setPadding(px(10), px(4), px(10), px(4));
            GradientDrawable tFundo = esperaEsta
                    ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{ 0xFFF6E1A4, 0xFFD9B862 })
                    : new GradientDrawable();
            if (!esperaEsta) {
                tFundo.setColor(0xF0141720);
                tFundo.setStroke(Math.max(1, px(1)), 0xCCECCE80);
            }
            tFundo.setCornerRadius(px(9));
            tecla.setBackground(tFundo);
            celula.addView(tecla, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Only the waiting cell blinks, and pisca keeps that single animator so the next
            // pintar can stop it.
            if (esperaEsta) {
                pisca = ObjectAnimator.ofFloat(tecla, View.ALPHA, 0.45f, 1f);
                pisca.setDuration(450); pisca.setRepeatMode(ObjectAnimator.REVERSE);
                pisca.setRepeatCount(ObjectAnimator.INFINITE); pisca.start();
            }

            celula.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                // Tapping a different cell while one is waiting simply moves the wait to that
                // cell.
                esperando = acao;
                aviso.setText("Aperte a tecla nova de \"" + nome(acao) + "\".  Esc cancela.");
                aviso.setTextColor(OURO_CLARO);
                pintar();
            }});
            LinearLayout.LayoutParams lpC = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            if (i % 2 == 1) lpC.leftMargin = px(8);
            linha.addView(celula, lpC);
        }
        // Ultima linha com 1 so celula: completa a coluna pra nao esticar feio
        if (TeclasMapa.ACOES.length % 2 == 1 && linha != null) {
            // With an odd number of actions, an empty weighted view fills the last row's second
            // slot. For example, 5 actions give rows of 2, 2, and 1 plus filler, so the lone cell
            // keeps half the width.
            LinearLayout.LayoutParams lpV = new LinearLayout.LayoutParams(0, 1, 1f);
            lpV.leftMargin = px(8);
            linha.addView(new android.view.View(act), lpV);
        }
    }
}
