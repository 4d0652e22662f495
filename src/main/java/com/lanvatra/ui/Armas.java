package com.lanvatra.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * Dock de armas estilo Free Fire, no canto inferior direito: botão GRANADA, um cartão por slot do jogo
 * (0 = soco, 1..12) e o botão RECARREGAR. O estado vem da ponte nativa (nLer) a cada 100ms; o dock
 * só aparece quando a leitura permite. Ícones por tipo em bc_hud/armas/N.png. Posição, escala e
 * opacidade vêm do layout do editor (bc_hud_layout.json, chave "armas").
 *
 * A troca de arma é otimista: depois que o nativo aceita o pedido, o dock mostra a escolha
 * (`pedido`) até o jogo refletir a troca ou passar 900ms sem refletir; aí volta a espelhar o jogo.
 */
final class Armas {

    private Armas() {}

    private static final String TAG = "BCUI";

    // paleta
    private static final int NEON     = 0xFFECCE80;   // destaque
    private static final int NEON_CLARO = 0xFFFFE7A8;
    private static final int POUCA_MUNICAO = 0xFFFFB347; // pente acabando
    private static final int TEXTO_APAGADO = 0xFFD9D2C2;

    private static float dp = 1f;
    private static Typeface fonte = Typeface.DEFAULT_BOLD;

    private static Activity act;
    private static FrameLayout camada;
    private static LinearLayout dock;
    private static final Cartao[] cartao = new Cartao[13];   // por slot código do jogo 0..12
    private static Botao granada, recarregar;

    private static boolean ligado, mostrando;
    private static int larguraVista, alturaVista;

    // --- último estado lido do jogo (pela ponte) ---
    private static int ativo = -1, flags = 0;            // slot (código do jogo) ativo e flags
    private static final int[] tipo  = new int[13];      // index = slot; código do tipo; 0 = vazio
    private static final int[] pente = new int[13];      // bala no pente
    private static final int[] total = new int[13];      // bala total
    private static final int[] maximo = new int[13];     // cap do pente
    /**
     * 69 = 4 header ints + 13 slots × 5. Slot k's type, magazine, total and cap come from indices
     * 5k+4..5k+7, so slot 2 reads 14..17. Index 0 is the active slot and index 1 the flags.
     */
    private static final int[] leitura = new int[69];    // reusado no polling (sem GC)

    // Pedido PENDENTE de troca: o dock assume o slot escolhido até o jogo refletir (ou estourar o tempo).
    private static int pedido = -1;
    private static long pedidoEm;
    private static int antesDaGranada = 0;               // pra G alternar granada ↔ arma anterior

    /** Arma que o personagem EMPUNHA agora: a pedida enquanto a troca não chega, senão a que o jogo diz que tá. */
    private static int naMao() { return pedido >= 0 ? pedido : ativo; }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final long VIGIA_MS = 100;

    private static boolean pcVisto;
    private static boolean visivelPedido = true;   // pedido externo de mostrar/ocultar o dock
    private static long modoTrocouEm;             // flash do chip quando o tiro muda de modo

    // --- MODO DE TIRO: tiro ÚNICO x AUTOMÁTICO, para os tipos 30 e 31 ---
    // Guardado nas preferências e repassado ao nativo.
    private static int modoUnico = 0;    // bit0 = tipo 30 em tiro único, bit1 = tipo 31
    static boolean temModo(int t) { return t == 30 || t == 31; }
    static boolean unico(int tipo) { return (modoUnico & (tipo == 30 ? 1 : 2)) != 0; }
    private static void carregarModo() {
        try {
            modoUnico = act.getSharedPreferences("bc_armas", Activity.MODE_PRIVATE)
                    .getInt("tiro_unico", 0) & 3;
            nModoTiro(modoUnico);
        } catch (Throwable t) { Log.w(TAG, "modo de tiro", t); }
    }
    static void alternarModo(int tipo) {
        if (!temModo(tipo)) return;
        modoUnico ^= (tipo == 30 ? 1 : 2);
        modoTrocouEm = SystemClock.uptimeMillis();
        try {
            act.getSharedPreferences("bc_armas", Activity.MODE_PRIVATE)
                    .edit().putInt("tiro_unico", modoUnico).apply();
            nModoTiro(modoUnico);
        } catch (Throwable t) { Log.w(TAG, "modo de tiro", t); }
        try {
            Hud.aviso(unico(tipo)
                    ? "Tiro ÚNICO: um disparo por toque"
                    : "Tiro AUTOMÁTICO: segure pra rajada", 0);
        } catch (Throwable ignored) {}
        if (mostrando) atualizar();
    }
    private static final Runnable VIGIA = new Runnable() { @Override public void run() {
        try { ler(); } catch (Throwable t) { Log.w(TAG, "dock de armas: " + t); }
        mainHandler.postDelayed(this, VIGIA_MS);
    } };

    // posição (margem em fração da vista), escala e opacidade do dock, ajustáveis no editor
    static final float PADRAO_DX = 0.118f, PADRAO_DY = 0.045f;  // canto inferior direito
    private static float dx = PADRAO_DX, dy = PADRAO_DY, esc = 1f, alfa = 1f;

    // altura de UM slot (px) = altura da vista × ALTURA_BASE × escala, limitada entre 30 e 84 dp
    private static final float ALTURA_BASE = 0.105f;

    // ---------- camada no overlay da Activity ----------

    static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            act = a;
            dp = a.getResources().getDisplayMetrics().density;
            try { fonte = Typeface.createFromAsset(a.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf"); }
            catch (Throwable t) { fonte = Typeface.create("sans-serif-condensed", Typeface.BOLD); }
            // The layout is loaded before the views exist, so the first `posicionar` already uses
            // the saved margins.
            lerLayout();
            carregarModo();

            camada = new FrameLayout(a) {
                @Override protected void onLayout(boolean c, int l, int t, int r, int b) {
                    super.onLayout(c, l, t, r, b); int nl = r - l, na = b - t;
                    if (nl != larguraVista || na != alturaVista) {
                        // The reposition is deferred to after the current layout pass, since it
                        // changes the dock's layout params.
                        larguraVista = nl; alturaVista = na; mainHandler.post(new Runnable() { @Override public void run() { posicionar(); } });
                    }
                }
            };
            semFoco(camada); camada.setClickable(false); camada.setClipChildren(false);

            dock = new LinearLayout(a);
            dock.setOrientation(LinearLayout.HORIZONTAL);
            dock.setGravity(Gravity.BOTTOM);
            dock.setClipChildren(false); dock.setClipToPadding(false);

            semFoco(dock);
            granada = new Botao(a, true);
            dock.addView(granada, new LinearLayout.LayoutParams(1, 1));
            for (int k : ORDEM_TELA) { cartao[k] = new Cartao(a, k); dock.addView(cartao[k], new LinearLayout.LayoutParams(1, 1)); }
            recarregar = new Botao(a, false);
            dock.addView(recarregar, new LinearLayout.LayoutParams(1, 1));

            camada.addView(dock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
            camada.setVisibility(View.GONE);
            a.addContentView(camada, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ligado = true;

            final android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
            // Until the first layout, the larger side is taken as the width, i.e. landscape.
            larguraVista = Math.max(m.widthPixels, m.heightPixels); alturaVista = Math.min(m.widthPixels, m.heightPixels);
            posicionar();
            // The first read runs 800 ms after attaching. `VIGIA` then reposts itself every 100
            // ms, even after errors.
            mainHandler.postDelayed(VIGIA, 800);
            Log.i(TAG, "dock de armas (Free Fire) ligado");
        } catch (Throwable t) { Log.e(TAG, "dock de armas não ligou", t); }
    }

    // ---------- varredura ----------
    private static void ler() {
        if (!ligado) return;
        // editor das bolinhas aberto: não mexe no dock
        if (HudEditor.aberto()) return;
        boolean lido = false;
        if (nativoOk) {
            try { lido = nLer(leitura) >= 0; }
            catch (Throwable t) { nativoOk = false; Log.w(TAG, "dock de armas sem a ponte nativa: " + t); }
        }
        // With no valid read, every slot is zeroed and the active slot becomes -1. That alone
        // keeps `clicavel` false, so the dock hides.
        final int ativoNovo = lido ? leitura[0] : -1;
        final int flagsNovo = lido ? leitura[1] : 0;
        boolean mudou = ativoNovo != ativo;
        ativo = ativoNovo;
        int qtdArmas = 0;
        for (int k = 0; k < 13; k++) {
            final int o = k * 5;
            int t = lido ? leitura[o + 4] : 0;
            int p = lido ? leitura[o + 5] : 0;
            int tot = lido ? leitura[o + 6] : 0;
            int mx = lido ? leitura[o + 7] : 0;
            if (t != tipo[k] || p != pente[k] || tot != total[k] || mx != maximo[k]) mudou = true;
            tipo[k] = t; pente[k] = p; total[k] = tot; maximo[k] = mx;
            // Slot 0 (fist) is not counted, so holding only fists never shows the dock.
            if (k != 0 && temArma(k)) qtdArmas++;
        }
        // alternância de mouse/teclado = muda o que mostra na tecla de cada cartão → reconstrói
        final boolean pcNovo = TecladoMouse.ativo();
        if (pcNovo != pcVisto) { pcVisto = pcNovo; mudou = true; }
        // trocou de verdade (ou passou do prazo sem refletir): devolve a autoridade ao jogo
        if (pedido >= 0 && (pedido == ativo || SystemClock.uptimeMillis() - pedidoEm > 900)) {
            pedido = -1; mudou = true;
        }
        flags = flagsNovo;

        // bits 1 e 2 escondem o dock; bit 4 é exigido pra mostrar
        final boolean gancho = (flags & 1) != 0;
        final boolean emMovimento = (flags & 2) != 0;
        final boolean aberto = (flags & 4) != 0;
        // Every condition must hold at once. A failed read, no active slot, no real weapon, bit 1
        // or 2 set, bit 4 clear, an external hide request or `Ponte.cobrindo()` all hide the dock.
        final boolean clicavel = lido && aberto && ativo >= 0 && qtdArmas > 0 && !gancho && !emMovimento && visivelPedido && !Ponte.cobrindo();
        if (clicavel != mostrando) { mostrando = clicavel; camada.setVisibility(clicavel ? View.VISIBLE : View.GONE); mudou = true; }

        // While hidden the views are not touched. The state arrays still update, so the next show
        // rebuilds from fresh data.
        if (!clicavel) return;
        if (mudou) atualizar();
        else {
            // With nothing changed, only the reload spinner follows flag bit 8. This avoids a full
            // rebuild every 100 ms.
            final boolean gi = (flags & 8) != 0;
            if (gi != recarregar.girando) recarregar.girar(gi);
        }
    }

    private static boolean temArma(int k) {
        if (k == 0) return true;   // SOCO sempre disponível
        // Types 1..15 always count, even with zero ammo. Types above 15 count only while the total
        // ammo is positive.
        return tipo[k] > 0 && (tipo[k] <= 15 || total[k] > 0);   // tipo acima de 15 sem munição total não conta
    }

    // ---------- apresentação ----------
    // ordem dos cartões no dock, da esquerda pra direita (granada antes, recarregar depois)
    private static final int[] ORDEM_TELA = {2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 1, 0};

    private static void atualizar() {
        final int slotMao = naMao();   // a arma EMPUNHADA (pedido ou a do jogo): só o cartão dela cresce
        int contagem = 0;
        for (int k : ORDEM_TELA) {
            final Cartao c = cartao[k]; final boolean on = temArma(k); mostrar(c, on);
            // Key numbers count visible cards left to right, starting at 1. Fist is last and gets
            // 0, so its increment never shifts the others.
            if (on) { contagem++; c.dados(tipo[k], pente[k], total[k], maximo[k], k == slotMao, k == 0 ? 0 : contagem); }
        }
        // o soco não tem número de tecla
        if (cartao[0] != null) cartao[0].tecla = 0;
        final boolean t8 = temArma(8); mostrar(granada, t8);
        if (t8) granada.dados(tipo[8], total[8], slotMao == 8);
        // recarregar: só pra arma de pente na mão
        final int eu = (slotMao >= 0 && slotMao <= 12) ? slotMao : 0;
        final boolean ehPente = maximo[eu] > 1 && tipo[eu] > 15;
        mostrar(recarregar, ehPente);
        if (ehPente) {
            // Total includes the loaded magazine. With 20/30 loaded and total 50, the button is
            // enabled. With total 20 there is no reserve, so it is dimmed.
            recarregar.habilitado = pente[eu] < maximo[eu] && total[eu] > pente[eu];   // pente não cheio E tem reserva
            recarregar.girar((flags & 8) != 0); recarregar.invalidate();
        }
        for (int k : ORDEM_TELA) if (cartao[k].getVisibility() == View.VISIBLE) cartao[k].invalidate();
        reajustarTamanhos();
    }

    private static final class Cartao extends View {
        final int slot;                 // código do slot no jogo (0..12)
        int tipoArma, pente, total, maximo; boolean naMao;
        int tecla;                // número do cartão mostrado no chip da tecla (0 = soco)
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borda = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint brilho = new Paint(Paint.ANTI_ALIAS_FLAG);   // linha de luz, cantos e varredura
        private final Paint icone = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint chip = new Paint(Paint.ANTI_ALIAS_FLAG);   // chips de tecla e de modo
        private final RectF r = new RectF(), ri = new RectF();
        private ValueAnimator anim; private float pulso;
        private long nasceu;                      // troca virou de não-ativo pra ativo → faz a varredura de luz
        private long ultimoQuadro;
        private float shaderH = -1; private boolean shaderMao;   // fundo só regera quando muda (mão/altura)
        private final Path recorte = new Path();

        Cartao(Context c, int slot) {
            super(c);
            this.slot = slot;
            semFoco(this); setClickable(true);
            borda.setStyle(Paint.Style.STROKE);
            brilho.setStyle(Paint.Style.STROKE);
            txt.setTypeface(fonte); txt.setColor(Color.WHITE); txt.setShadowLayer(2f * dp, 0, 0.6f * dp, 0xE6000000);
            txt2.setTypeface(fonte); txt2.setColor(TEXTO_APAGADO); txt2.setShadowLayer(2f * dp, 0, 0.6f * dp, 0xE6000000);
            setVisibility(GONE);
            tocavelRoda(this, new Runnable() { @Override public void run() {
                // toque na arma da mão que tem modo de tiro: alterna o modo; senão escolhe o slot
                if (naMao && temModo(tipoArma)) { alternarModo(tipoArma); return; }
                escolher(slot);
            } });
        }

        void dados(int t, int p, int tot, int mx, boolean mao, int tec) {
            // Detects the transition into the hand, so the pop-in and light sweep run once per
            // switch, not on every refresh.
            final boolean acabouDeEntrar = mao && !naMao;
            tipoArma = t; pente = p; total = tot; maximo = mx; naMao = mao; tecla = tec;
            if (acabouDeEntrar) {
                nasceu = SystemClock.uptimeMillis();          // varredura de luz ao entrar
                setScaleX(0.86f); setScaleY(0.86f);
                // Starts at 86% scale and overshoots back to 100% in 260 ms.
                animate().scaleX(1f).scaleY(1f).setDuration(260).setInterpolator(new OvershootInterpolator(2.2f)).start();
            }
            // só o cartão empunhado respira
            if (mao) respirar(); else if (anim != null) { anim.cancel(); anim = null; }
            invalidate();
        }
        private void respirar() {
            if (anim != null) return;
            anim = ValueAnimator.ofFloat(0f, 1f); anim.setDuration(3000); anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { @Override public void onAnimationUpdate(ValueAnimator a) {
                pulso = (float) a.getAnimatedValue();
                final long agora = SystemClock.uptimeMillis();
                // Redraws are capped near 30 fps (33 ms) and skipped while the card is not on
                // screen. The animator itself keeps running.
                if (agora - ultimoQuadro < 33 || !isShown()) return;
                ultimoQuadro = agora; invalidate();
            } });
            anim.start();
        }
        @Override protected void onDetachedFromWindow() {
            // Cancels the infinite animator so it does not outlive the view.
            super.onDetachedFromWindow(); if (anim != null) anim.cancel(); anim = null;
        }

        @Override protected void onDraw(Canvas cv) {
            final float W = getWidth(), H = getHeight(); if (W <= 0 || H <= 0) return;
            final float m = Math.max(1.5f * dp, H * 0.05f), rad = H * 0.20f;
            r.set(m, m, W - m, H - m);
            // fundo em degradê vertical
            if (H != shaderH || naMao != shaderMao) {
                shaderH = H; shaderMao = naMao;
                fundo.setShader(new LinearGradient(0, r.top, 0, r.bottom,
                        naMao ? new int[]{0x47FFFFFF, 0x1AFFFFFF, 0xB30A0C12}
                              : new int[]{0x2EFFFFFF, 0x0DFFFFFF, 0x990A0C12}, null, Shader.TileMode.CLAMP));
            }
            cv.drawRoundRect(r, rad, rad, fundo);
            // reflexo: linha de luz no topo
            brilho.setShader(null);
            brilho.setStrokeWidth(Math.max(1f, 0.8f * dp)); brilho.setColor(naMao ? 0x40FFFFFF : 0x26FFFFFF);
            cv.drawLine(r.left + rad, r.top + dp, r.right - rad, r.top + dp, brilho);
            if (naMao) {
                final float p = (float) Math.sin(pulso * Math.PI);
                borda.setShader(null);
                // The glow alpha follows sin²: 40 at the cycle edges, 90 at mid-cycle (`pulso` =
                // 0.5).
                borda.setStrokeWidth(5f * dp); borda.setColor(((int) (p * p * 50 + 40)) << 24 | (NEON & 0x00FFFFFF));
                cv.drawRoundRect(r, rad, rad, borda);
                borda.setStrokeWidth(2f * dp); borda.setColor(NEON);
                cv.drawRoundRect(r, rad, rad, borda);
                cantos(cv, r, Math.min(W, H) * 0.22f);
                // varredura de luz ao entrar na mão e no início de cada ciclo do pulso
                final long decorrido = SystemClock.uptimeMillis() - nasceu;
                // For the first 700 ms after entering the hand, elapsed time drives the sweep.
                // Afterwards the pulse phase does, so a sweep runs in the first 35% (~1050 ms) of
                // each 3 s cycle.
                final float t = decorrido < 700 ? decorrido / 700f : pulso;
                if (t < 0.35f) {
                    // `cx` moves from `r.left - H/2` at t = 0 to `r.right + H/2` at t = 0.35, so
                    // the band fully enters and leaves the card.
                    final float cx = r.left + (r.width() + H) * (t / 0.35f) - H * 0.5f;
                    brilho.setStyle(Paint.Style.FILL);
                    brilho.setShader(new LinearGradient(cx - H * 0.35f, 0, cx + H * 0.35f, 0,
                            new int[]{0x00FFFFFF, 0x30FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
                    cv.save();
                    recorte.reset(); recorte.addRoundRect(r, rad, rad, Path.Direction.CW);
                    cv.clipPath(recorte); cv.drawRect(r, brilho); cv.restore();
                    // Shader and style are reset because this same paint draws the top line and
                    // the corners as strokes on the next frame.
                    brilho.setShader(null);
                    brilho.setStyle(Paint.Style.STROKE);
                }
            } else {
                borda.setShader(null);
                borda.setStrokeWidth(Math.max(1f, 1.1f * dp)); borda.setColor(0x66ECCE80);
                cv.drawRoundRect(r, rad, rad, borda);
            }

            final Bitmap b = icone(getContext(), tipoArma);
            // Fist and types up to 15 have no ammo count. They get a larger centred icon and the ∞
            // label.
            final boolean ilimitada = slot == 0 || tipoArma <= 15;   // soco / armas brancas / vibradores
            if (naMao) ri.set(r.left + r.width() * 0.05f, r.centerY() - r.height() * 0.39f,
                    r.left + r.width() * 0.05f + r.width() * 0.5f, r.centerY() + r.height() * 0.39f);
            else { final float s = Math.min(r.width() * 0.78f, r.height() * (ilimitada ? 0.78f : 0.62f));
                final float cyIcone = ilimitada ? r.centerY() : r.top + r.height() * 0.40f;
                ri.set(r.centerX() - s / 2f, cyIcone - s / 2f, r.centerX() + s / 2f, cyIcone + s / 2f); }
            if (b != null) {
                encaixar(ri, b.getWidth(), b.getHeight());
                icone.setAlpha(naMao ? 255 : 205);
                cv.drawBitmap(b, null, ri, icone);
            }
            if (naMao) {
                final float dir = r.right - r.width() * 0.07f;
                if (ilimitada) { txt.setTextAlign(Paint.Align.RIGHT); txt.setTextSize(r.height() * 0.50f); txt.setColor(0xFFFFFFFF);
                    cv.drawText("∞", dir, r.centerY() + r.height() * 0.18f, txt); }
                else {
                    // The reserve shown is total minus magazine, floored at 0, e.g. 50 total with
                    // 20 loaded shows "20/30".
                    final String outra = Integer.toString(Math.max(0, total - pente));
                    txt2.setTextAlign(Paint.Align.RIGHT); txt2.setTextSize(r.height() * 0.24f);
                    final float ybase = r.centerY() + r.height() * 0.12f;
                    cv.drawText("/" + outra, dir, ybase, txt2);
                    final float wOutra = txt2.measureText("/" + outra);
                    // Low ammo is at most a quarter of the cap (integer division), and never below
                    // 1. A cap of 30 turns orange at 7, a cap of 2 at 1.
                    final boolean pouca = maximo > 0 && pente <= Math.max(1, maximo / 4);
                    txt.setTextAlign(Paint.Align.RIGHT); txt.setTextSize(r.height() * 0.42f);
                    txt.setColor(pouca ? POUCA_MUNICAO : 0xFFFFFFFF);
                    cv.drawText(Integer.toString(pente), dir - wOutra - 1.5f * dp, ybase, txt);
                    // pente vazio: convite a RECARREGAR
                    txt2.setTextSize(r.height() * 0.15f);
                    txt2.setColor(pente == 0 ? NEON_CLARO : 0x99FFFFFF);
                    cv.drawText(pente == 0 ? "RECARREGAR" : ("PENTE " + maximo), dir,
                            r.bottom - r.height() * 0.12f, txt2);
                    txt2.setColor(TEXTO_APAGADO);
                }
            } else if (!ilimitada) {
                txt.setTextAlign(Paint.Align.CENTER); txt.setTextSize(r.height() * 0.24f); txt.setColor(0xD9FFFFFF);
                cv.drawText(pente + "|" + Math.max(0, total - pente), r.centerX(), r.bottom - r.height() * 0.09f, txt);
            }
            // MODO na mão: avisa se o tiro é ÚNICO ou AUTOMÁTICO (toque troca)
            if (naMao && temModo(tipoArma)) chipModo(cv, r, unico(tipoArma));
            // tecla do cartão, só com teclado/mouse ativo
            if (TecladoMouse.ativo())
                chipTecla(cv, r, TeclasMapa.rotulo(slot == 0 ? "soco" : "arma" + tecla));
        }
        /** Chip do modo: tiro ÚNICO (1x) ou AUTOMÁTICO (AUTO). Fica acima do cartão, alinhado à
         *  direita. Pisca ao trocar. */
        private void chipModo(Canvas cv, RectF r, boolean unico) {
            final String txtModo = unico ? "1x" : "AUTO";
            final float h = Math.max(11f * dp, r.height() * 0.24f);
            txt.setTextSize(h * 0.62f);
            final float w = txt.measureText(txtModo) + h * 0.7f;
            final RectF c = new RectF(r.right - w + h * 0.2f, r.top - h * 0.45f,
                    r.right + h * 0.2f, r.top - h * 0.45f + h);
            // For 900 ms after a mode toggle, the chip uses a brighter fill.
            // `postInvalidateDelayed(60)` keeps redrawing during that window.
            final boolean flash = SystemClock.uptimeMillis() - modoTrocouEm < 900;
            chip.setStyle(Paint.Style.FILL);
            chip.setColor(unico ? (flash ? 0xF2ECCE80 : 0xE6ECCE80) : 0xE60A0C12);
            cv.drawRoundRect(c, h * 0.3f, h * 0.3f, chip);
            chip.setStyle(Paint.Style.STROKE);
            chip.setStrokeWidth(Math.max(1f, dp));
            chip.setColor(NEON);
            cv.drawRoundRect(c, h * 0.3f, h * 0.3f, chip);
            txt.setTextAlign(Paint.Align.CENTER);
            txt.setColor(unico ? 0xFF0A0C12 : 0xFFFFFFFF);
            cv.drawText(txtModo, c.centerX(), c.centerY() + h * 0.22f, txt);
            txt.setColor(0xFFFFFFFF);
            if (flash) postInvalidateDelayed(60);
        }

        /** Chip da tecla no canto superior ESQUERDO do cartão (saindo dele). */
        private void chipTecla(Canvas cv, RectF r, String rot) {
            final float tam = Math.max(12f * dp, r.height() * 0.30f);
            final RectF c = new RectF(r.left - tam * 0.25f, r.top - tam * 0.35f,
                    r.left - tam * 0.25f + tam, r.top - tam * 0.35f + tam);
            chip.setStyle(Paint.Style.FILL);
            chip.setColor(0xE60A0C12);                   // fundo escuro: lê sobre qualquer ícone
            cv.drawRoundRect(c, tam * 0.25f, tam * 0.25f, chip);
            chip.setStyle(Paint.Style.STROKE);
            chip.setStrokeWidth(Math.max(1f, dp));
            chip.setColor(NEON);
            cv.drawRoundRect(c, tam * 0.25f, tam * 0.25f, chip);
            txt.setTextAlign(Paint.Align.CENTER);
            txt.setTextSize(tam * 0.62f);
            txt.setColor(0xFFFFFFFF);
            cv.drawText(rot, c.centerX(), c.centerY() + tam * 0.22f, txt);
        }
        private void cantos(Canvas cv, RectF rr, float c) {
            brilho.setStrokeWidth(2.2f * dp); brilho.setColor(NEON_CLARO);
            final float o = 1.2f * dp;
            cv.drawLine(rr.left - o, rr.top + c, rr.left - o, rr.top + c * 0.45f, brilho);
            cv.drawLine(rr.right + o, rr.bottom - c, rr.right + o, rr.bottom - c * 0.45f, brilho);
        }
    }

    private static final class Botao extends View {
        final boolean ehGranada;
        /**
         * The default type 16 is the type the editor preview passes to `granada.dados`.
         */
        int tipoArma = 16; int qtd; boolean naMao; boolean girando; boolean habilitado = true;
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG), aro = new Paint(Paint.ANTI_ALIAS_FLAG),
                linha = new Paint(Paint.ANTI_ALIAS_FLAG), icone = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG), txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();
        private ValueAnimator animGiro; private float giro, flashA;
        private final Path seta = new Path();

        Botao(Context c, boolean granada) {
            super(c); ehGranada = granada;
            semFoco(this); setClickable(true);
            aro.setStyle(Paint.Style.STROKE);
            linha.setStyle(Paint.Style.STROKE); linha.setStrokeCap(Paint.Cap.ROUND); linha.setColor(0xFFFFFFFF);
            txt.setTypeface(fonte); txt.setColor(0xFFFFFFFF); txt.setTextAlign(Paint.Align.CENTER);
            txt.setShadowLayer(2f * dp, 0, 0.6f * dp, 0xE6000000);
            setVisibility(GONE);
            tocavel(this, new Runnable() { @Override public void run() {
                if (ehGranada) granada(); else if (habilitado) recarregar();
            } });
        }
        void dados(int t, int q, boolean mao) { tipoArma = t; qtd = q; naMao = mao; invalidate(); }
        void girar(boolean g) {
            // Repeated calls with the same value do nothing, so polling every 100 ms does not
            // restart the spin.
            if (g == girando) return; girando = g;
            if (g) {
                animGiro = ValueAnimator.ofFloat(0f, 360f); animGiro.setDuration(900); animGiro.setRepeatCount(ValueAnimator.INFINITE);
                animGiro.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { @Override public void onAnimationUpdate(ValueAnimator a) { giro = (float) a.getAnimatedValue(); if (isShown()) invalidate(); } });
                animGiro.start();
            } else if (animGiro != null) { animGiro.cancel(); animGiro = null; giro = 0f; invalidate(); }
        }
        void flash() {
            // Fades an extra outer ring from full to zero over 380 ms after a reload is accepted.
            ValueAnimator a = ValueAnimator.ofFloat(1f, 0f); a.setDuration(380);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { @Override public void onAnimationUpdate(ValueAnimator ava) { flashA = (float) ava.getAnimatedValue(); invalidate(); } });
            a.start();
        }
        @Override protected void onDraw(Canvas cv) {
            final float W = getWidth(), H = getHeight(); if (W <= 0 || H <= 0) return;
            final float lado = Math.min(W, H), pad = Math.max(1.5f * dp, lado * 0.06f);
            final float cxx = W / 2f, cyy = H / 2f, rad = lado / 2f - pad;
            r.set(cxx - rad, cyy - rad, cxx + rad, cyy + rad);
            // botão RECARREGAR desabilitado: apagado (granada sempre acesa)
            final float ak = (ehGranada || habilitado) ? 1f : 0.38f;
            fundo.setShader(new LinearGradient(0, r.top, 0, r.bottom,
                    new int[]{0x38FFFFFF, 0x0DFFFFFF, 0xA60A0C12}, null, Shader.TileMode.CLAMP));
            fundo.setAlpha((int) (255 * ak));
            cv.drawOval(r, fundo);
            final boolean ativo = (ehGranada && naMao) || girando || flashA > 0f;
            aro.setStrokeWidth(ativo ? 2.2f * dp : 1.3f * dp); aro.setColor(ativo ? NEON : ((int) (150 * ak) << 24) | 0xECCE80);
                cv.drawOval(r, aro);
            if (flashA > 0f) { aro.setStrokeWidth(6f * dp); aro.setColor(((int) (110 * flashA)) << 24 | 0xECCE80); cv.drawOval(r, aro); }
            if (girando) { aro.setStrokeWidth(2.6f * dp); aro.setColor(NEON_CLARO);
                cv.drawArc(new RectF(r.left - 2.5f * dp, r.top - 2.5f * dp, r.right + 2.5f * dp, r.bottom + 2.5f * dp), giro, 110f, false, aro); }
            if (ehGranada) {
                final Bitmap b = icone(getContext(), tipoArma);
                if (b != null) {
                    final float ins = rad * 0.42f;
                    final RectF ri = new RectF(r.left + ins, r.top + rad * 0.36f, r.right - ins, r.bottom - rad * 0.48f);
                    encaixar(ri, b.getWidth(), b.getHeight());
                    cv.drawBitmap(b, null, ri, icone);
                }
                txt.setTextSize(rad * 0.52f); cv.drawText("x" + qtd, cxx, r.bottom - rad * 0.18f, txt);
            } else {
                linha.setStrokeWidth(Math.max(2f, rad * 0.16f)); linha.setAlpha((int) (255 * ak));
                final float arc = rad * 0.48f;
                cv.drawArc(new RectF(cxx - arc, cyy - arc, cxx + arc, cyy + arc), -60f, 285f, false, linha);
                final double a0 = Math.toRadians(-60);
                final float px = cxx + arc * (float) Math.cos(a0), py = cyy + arc * (float) Math.sin(a0), ts = rad * 0.30f;
                seta.reset(); seta.moveTo(px + ts * 0.15f, py - ts * 0.85f); seta.lineTo(px, py); seta.lineTo(px + ts * 0.9f, py + ts * 0.05f);
                cv.drawPath(seta, linha);
            }
            // teclado na mão: tecla do botão no canto superior direito
            if (TecladoMouse.ativo()) {
                txt.setTextSize(rad * 0.42f);
                txt.setColor(NEON_CLARO);
                cv.drawText(TeclasMapa.rotulo(ehGranada ? "granada" : "recarregar"),
                        r.right - rad * 0.05f, r.top + rad * 0.30f, txt);
                txt.setColor(0xFFFFFFFF);
            }
        }
    }

    // ---------- toques ----------
    static void escolher(int k) {
        // Rejects out-of-range slots and slots that `temArma` says are unavailable, before asking
        // the bridge.
        if (k < 0 || k > 12 || !temArma(k)) return;
        // guarda a última arma escolhida fora da granada, pra G voltar a ela
        if (k != 8) { if (naMao() != 8) antesDaGranada = k; }
        // a troca só vale se o nativo aceitar o pedido
        try { if (!nEscolher(k)) return; } catch (Throwable t) { return; }
        // UI OTIMISTA: o dock mostra a escolha já, antes do jogo refletir a troca
        pedido = k; pedidoEm = SystemClock.uptimeMillis();
        if (mostrando) atualizar();
    }
    /** Tecla numérica: 0 escolhe o soco; N escolhe o N-ésimo cartão com arma na ordem do dock.
     *  Devolve true sempre que o dock está na tela. */
    static boolean teclaNumero(int num) {
        if (!mostrando) return false;
        if (num == 0) { escolher(0); return true; }    // 0 = cartão do soco
        int cont = 0;
        for (int k : ORDEM_TELA) {
            if (k == 0 || !temArma(k)) continue;
            // Counts available non-fist cards in dock order, matching the key numbers drawn by
            // `atualizar`. A number beyond the count selects nothing but is still consumed.
            if (++cont == num) escolher(k);
        }
        return true;
    }

    /** Cicla entre as armas disponíveis (a granada entra antes do soco), na ordem do dock.
     *  Devolve false só se o dock não está na tela. */
    static boolean ciclar(int dir) {
        if (!mostrando) return false;
        final int[] disp = new int[14]; int n = 0;
        for (int k : ORDEM_TELA) {
            // The grenade is inserted just before the fist, which is last in `ORDEM_TELA`.
            if (k == 0 && temArma(8)) disp[n++] = 8;
            if (temArma(k)) disp[n++] = k;
        }
        if (n <= 1) return true;        // sem o que trocar: engole
        final int eu = naMao(); int idx = 0;
        // If the held slot is not in the list, cycling starts from index 0.
        for (int i = 0; i < n; i++) if (disp[i] == eu) idx = i;
        // Wraps in both directions: with n = 4, idx 0 and dir -1 gives ((-1 % 4) + 4) % 4 = 3.
        escolher(disp[(((idx + (dir > 0 ? 1 : -1)) % n) + n) % n]);
        return true;
    }
    static boolean recarregar() {
        if (!mostrando) return false;
        try { if (nRecarregar()) { recarregar.flash(); } }
        catch (Throwable ignored) {}
        // The command is consumed while the dock is visible, even when the bridge refuses the
        // reload.
        return true;   // dock visível → consome o comando
    }
    static boolean granada() {
        // Without a grenade, the key is still consumed whenever the dock is shown.
        if (!mostrando || !temArma(8)) return mostrando;
        // Toggles: holding the grenade returns to the remembered weapon, or to the fist if that
        // weapon is gone.
        if (naMao() == 8) escolher(temArma(antesDaGranada) ? antesDaGranada : 0);
        else escolher(8);
        return true;
    }

    // ---------- layout ----------
    static void posicionar() {
        if (dock == null || larguraVista <= 0 || alturaVista <= 0) return;
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dock.getLayoutParams();
        // Margins are fractions of the view size. For a 2400×1080 view, 0.118 → 283 px right and
        // 0.045 → 49 px bottom.
        lp.rightMargin = Math.round(larguraVista * dx); lp.bottomMargin = Math.round(alturaVista * dy);
        dock.setLayoutParams(lp); dock.setAlpha(alfa); reajustarTamanhos();
    }
    private static int unidade() {
        final float k = alturaVista * ALTURA_BASE * esc;   // proporcional → igual em qualquer tela
        // For a height of 1080, 1080 × 0.105 × 1 = 113 px. At density 3 this is kept within
        // 90..252 px.
        return Math.round(Math.max(30f * dp, Math.min(84f * dp, k)));
    }

    private static void reajustarTamanhos() {
        if (dock == null) return;
        final int u = unidade(), gap = Math.round(u * 0.10f);
        for (int k : ORDEM_TELA) {
            // The card drawn as held is the large one: the game's slot, or the fist in the editor.
            final Cartao c = cartao[k]; final boolean hero = c.naMao;
            // The held card is 2.05u × u. The others are 1.22u × 0.8u, and buttons are 0.8u
            // square.
            tamanho(c, Math.round(u * (hero ? 2.05f : 1.22f)), hero ? u : Math.round(u * 0.80f), gap);
        }
        final int b = Math.round(u * 0.80f);
        tamanho(granada, b, b, gap);
        tamanho(recarregar, b, b, gap);
    }
    private static void tamanho(View v, int w, int h, int gap) {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        // The layout params are only set when something differs, which avoids a relayout on every
        // refresh.
        if (lp.width == w && lp.height == h && lp.leftMargin == gap) return;
        lp.width = w; lp.height = h; lp.leftMargin = gap; v.setLayoutParams(lp);
    }

    // ---------- compartilhado com o editor ----------
    static RectF retangulo() {
        // Returns null until the dock has been laid out.
        if (dock == null || dock.getWidth() == 0) return null;
        return new RectF(dock.getLeft(), dock.getTop(), dock.getRight(), dock.getBottom());
    }
    static void editar(float ndx, float ndy, float escala, float opac) {
        // Editor values are clamped: margins to 0..0.95 and 0..0.90, scale to 0.6..1.6, opacity to
        // 0.15..1.
        dx = Math.max(0f, Math.min(0.95f, ndx)); dy = Math.max(0f, Math.min(0.90f, ndy));
        esc = Math.max(0.6f, Math.min(1.6f, escala)); alfa = Math.max(0.15f, Math.min(1f, opac));
        posicionar();
    }
    static JSONObject layoutJson() {
        final JSONObject o = new JSONObject();
        try { o.put("dx", dx); o.put("dy", dy); o.put("esc", esc); o.put("alfa", alfa); } catch (Throwable ignored) {}
        return o;
    }
    static float[] layout() { return new float[]{dx, dy, esc, alfa}; }
    /** Modo editor: mostra o dock com o soco aceso, a granada de exemplo e o recarregar, pra
     *  ajustar posição e tamanho. false = sai e volta a espelhar o jogo. */
    static void modoEditor(boolean quer) {
        if (camada == null) return;
        if (quer) {
            camada.setVisibility(View.VISIBLE);
            for (int k : ORDEM_TELA) {
                final Cartao c = cartao[k]; final boolean on = k == 0 || temArma(k);
                mostrar(c, on);
                if (on) c.dados(tipo[k], pente[k], total[k], maximo[k], false, c.tecla);
            }
            // Marks the fist as the only held card for the preview, so the editor shows it at the
            // large card size.
            if (cartao[0] != null) cartao[0].dados(0, 0, 0, 0, true, 0);   // soco aceso como referência visual
            mostrar(granada, true); granada.dados(16, 3, false);
            mostrar(recarregar, true);
            reajustarTamanhos();
        } else { mostrando = false; camada.setVisibility(View.GONE); ler(); }
    }
    // reusa o MESMO arquivo do editor das bolinhas (bc_hud_layout.json, chave "armas")
    private static void lerLayout() {
        try {
            final java.io.File f = new java.io.File(act.getExternalFilesDir(null), "bc_hud_layout.json");
            if (!f.isFile()) return;
            final java.io.InputStream in = new java.io.FileInputStream(f);
            final byte[] b = new byte[(int) f.length()]; int got = 0;
            // `read` may return fewer bytes than asked, so it loops until the buffer is full or
            // the stream ends.
            try { while (got < b.length) { int n = in.read(b, got, b.length - got); if (n < 0) break; got += n; } } finally { in.close(); }
            final JSONObject root = new JSONObject(new String(b, "UTF-8"));
            final JSONObject hud = root.optJSONObject("hud");
            // Only `hud.armas` is read. A missing file or key keeps the defaults.
            final JSONObject d = hud == null ? null : hud.optJSONObject("armas");
            if (d == null) return;
            dx = (float) d.optDouble("dx", PADRAO_DX); dy = (float) d.optDouble("dy", PADRAO_DY);
            esc = (float) d.optDouble("esc", 1.0); alfa = (float) d.optDouble("alfa", 1.0);
        } catch (Throwable t) { Log.w(TAG, "dock de armas: layout salvo: " + t); }
    }

    // ---------- utilidades ----------
    private static void mostrar(View v, boolean on) { final int vis = on ? View.VISIBLE : View.GONE; if (v != null && v.getVisibility() != vis) v.setVisibility(vis); }
    private static void semFoco(View v) { v.setFocusable(false); v.setFocusableInTouchMode(false); try { v.setDefaultFocusHighlightEnabled(false); } catch (Throwable ignored) {} }
    // ---- consultas da RodaCeleste ----
    static int slotNaMao() { return naMao(); }
    static boolean temArmaRoda(int k) { return k >= 0 && k <= 12 && temArma(k); }
    static int tipoRoda(int k) { return (k < 0 || k > 12) ? 0 : tipo[k]; }
    /** Nome por código de tipo; o slot 0 (soco) usa o tipo 0. */
    private static final String[] NOMES = {
        "SOCO", "SOQUEIRA", "TACO DE GOLFE", "CASSETETE", "FACA", "TACO", "PÁ", "TACO DE SINUCA",   // 0..7
        "KATANA", "MOTOSSERRA", "VIBRADOR", "VIBRADOR", "VIBRADOR", "VIBRADOR",   // 8..13
        "FLORES", "BENGALA", "GRANADA", "GÁS", "MOLOTOV",                         // 14..18
        "", "", "",                                                               // 19..21
        "9MM", "9MM SILENC.", "DESERT EAGLE", "ESPINGARDA", "CANO SERRADO", "ESP. COMBATE",   // 22..27
        "UZI", "MP5", "AK-47", "M4", "TEC-9", "RIFLE", "SNIPER",                  // 28..34
        "BAZUCA", "BAZUCA TERM.", "LANÇA-CHAMAS", "MINIGUN", "BOMBA",             // 35..39
        "DETONADOR", "SPRAY", "EXTINTOR", "CÂMERA", "VISÃO NOT.", "VISÃO TERM.", "PARAQUEDAS" };   // 40..46
    static String nomeRoda(int k) {
        if (k < 0 || k > 12) return "";
        final int t = k == 0 ? 0 : tipo[k];
        // Empty names (19..21) and codes outside the table show as "ARMA" plus the code.
        return t >= 0 && t < NOMES.length && !NOMES[t].isEmpty() ? NOMES[t] : "ARMA " + t;
    }
    /** Nome com a munição: ∞ pras ilimitadas, xN pra granada, pente/reserva pras demais. */
    static String textoRoda(int k) {
        if (k < 0 || k > 12) return "";
        final int t = k == 0 ? 0 : tipo[k];
        final String nome = nomeRoda(k);
        // Fist (type 0) and every type up to 15 show ∞.
        if (t <= 15) return nome + "  ∞";
        if (k == 8) return nome + "  x" + total[k];
        return nome + "  " + pente[k] + "/" + Math.max(0, total[k] - pente[k]);
    }
    /** Pente em até um quarto do máximo. */
    static boolean poucaRoda(int k) {
        return k > 1 && k <= 12 && tipo[k] > 15 && maximo[k] > 0 && pente[k] * 4 <= maximo[k];
    }

    private static boolean nativoOk = true;
    static native int nLer(int[] out);
    static native boolean nEscolher(int slot);
    static native boolean nRecarregar();
    /** bit0 = tipo 30 em tiro único; bit1 = tipo 31. */
    static native void nModoTiro(int mascara);

    /**
     * Drops any pending pick and resets the grenade fallback to the fist.
     */
    static void novaConexao() { pedido = -1; antesDaGranada = 0; }

    static boolean naTela() { return mostrando; }
    /** Pedido externo de mostrar/ocultar o dock. */
    static void visivel(boolean on) { visivelPedido = on; }

    // ---------- ícones por tipo: arquivo externo bc_hud/armas/N.png, senão o asset ----------
    private static final Bitmap[] icones = new Bitmap[48];
    static Bitmap icone(Context c, int t) {
        // Out-of-range types fall back to the type-0 icon.
        if (t < 0 || t >= icones.length) t = 0;
        Bitmap b = icones[t];
        if (b != null) return b;
        try {
            final java.io.File arq = new java.io.File(c.getExternalFilesDir(null), "bc_hud/armas/" + t + ".png");
            // An external file overrides the packaged asset of the same name.
            if (arq.isFile()) b = BitmapFactory.decodeFile(arq.getPath());
        } catch (Throwable ignored) {}
        if (b == null) {
            try {
                final java.io.InputStream in = c.getAssets().open("bc_hud/armas/" + t + ".png");
                try { b = BitmapFactory.decodeStream(in); } finally { in.close(); }
            } catch (Throwable ignored) {}
        }
        // A failed load leaves the entry null, so the next call tries again.
        icones[t] = b;
        return b;
    }

    /** Encaixa a imagem inteira na caixa, mantendo a proporção e centralizada. */
    private static void encaixar(RectF ri, int bw, int bh) {
        if (bw <= 0 || bh <= 0) return;
        // A 200×50 bitmap in a 100×50 box scales by 0.5 to 100×25, centred vertically.
        final float s = Math.min(ri.width() / bw, ri.height() / bh); final float cw = bw * s, ch = bh * s; final float cxx = ri.centerX(), cyy = ri.centerY();
        ri.set(cxx - cw / 2f, cyy - ch / 2f, cxx + cw / 2f, cyy + ch / 2f);
    }

    // toque com pulso de escala; a ação roda ao soltar dentro da view
    private static void tocavel(View v, final Runnable acao) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View vv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        vv.animate().scaleX(0.92f).scaleY(0.92f).setDuration(70).start(); return true;
                    case MotionEvent.ACTION_UP:
                        vv.animate().scaleX(1f).scaleY(1f).setDuration(140).start();
                        // The action runs only if the finger lifts inside the view's bounds.
                        // Sliding off cancels it.
                        if (e.getX() >= 0 && e.getY() >= 0 && e.getX() <= vv.getWidth() && e.getY() <= vv.getHeight()) { try { vv.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); } catch (Throwable ignored) {} acao.run(); }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        vv.animate().scaleX(1f).scaleY(1f).setDuration(140).start(); return true;
                }
                // Every event is claimed, so the view keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    /** Como tocavel, mas o toque também alimenta a RodaCeleste: apertar a abre, arrastar a move e,
     *  se ela tratar o soltar, a ação do cartão não roda. */
    private static void tocavelRoda(View v, final Runnable acao) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View vv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        vv.animate().scaleX(0.92f).scaleY(0.92f).setDuration(70).start();
                        RodaCeleste.segurouArmas(act, e); return true;
                    case MotionEvent.ACTION_MOVE: RodaCeleste.mover(e); return true;
                    case MotionEvent.ACTION_UP:
                        vv.animate().scaleX(1f).scaleY(1f).setDuration(140).start();
                        // When the wheel handles the release, the card's own action is skipped.
                        if (RodaCeleste.soltar(e)) return true;   // a roda tratou o soltar
                        if (e.getX() >= 0 && e.getY() >= 0 && e.getX() <= vv.getWidth() && e.getY() <= vv.getHeight()) { try { vv.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); } catch (Throwable ignored) {} acao.run(); }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        vv.animate().scaleX(1f).scaleY(1f).setDuration(140).start(); RodaCeleste.cancelar(); return true;
                }
                return true;
            }
        });
    }
}
