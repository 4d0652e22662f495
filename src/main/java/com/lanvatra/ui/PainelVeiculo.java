/*
 * Draws a vehicle dashboard overlay next to the wheel: a speed dial with fuel and bodywork arcs, a
 * gear hexagon or altitude readout, and a compass and horizon for aircraft and boats, flanked by
 * four round buttons, two capsules and a "+" action list. ligar adds every view to the Activity
 * hidden, and posicionar lays them out. visivel(true) starts the SONDA runnable, which polls ler()
 * every 200 ms until the native read reports the player inside and the server flag from dados() is
 * on. mostrar then switches to per-frame QUADRO callbacks that run tique, which smooths the
 * needle, gear and climb rate, animates entry and exit, and updates the buttons. esconder stops
 * the frames and resumes polling. All state lives in static fields shared by the nested views, and
 * it is touched from the main looper and Choreographer callbacks.
 */
package com.lanvatra.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evdedor.game.SAMP;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * O PAINEL DO VEÍCULO, AO LADO DA RODA: VELOCÍMETRO, MARCHA, COMBUSTÍVEL,
 * LATARIA E OS BOTÕES DE FAROL, MOTOR, TRANCA E A LISTA "+".
 *
 * APARECE QUANDO O JOGADOR ESTÁ NUM VEÍCULO E O SERVIDOR LIGOU O PAINEL, E
 * SOME QUANDO ELE SAI. OS NÚMEROS VÊM DA LEITURA NATIVA; O QUE O SERVIDOR
 * MANDA (NOME, LATARIA, COMBUSTÍVEL...) CHEGA POR dados().
 */
final class PainelVeiculo {
    private static final String TAG = "BCUI";

    /** INTERVALO DA SONDA ENQUANTO O PAINEL ESTÁ FECHADO. */
    private static final long SONDA_MS = 200;
    /** DURAÇÃO DA ENTRADA DO PAINEL. */
    private static final long ENTRADA_MS = 450;
    /** SAÍDA É MAIS CURTA QUE A ENTRADA. */
    private static final long SAIDA_MS = 350;
    /** DURAÇÃO DA ANIMAÇÃO DE IGNIÇÃO. */
    private static final long IGNICAO_MS = 1200;

    /* === tipos === */
    static final int T_CARRO = 0, T_MOTO = 1, T_BICICLETA = 2, T_AVIAO = 3,
            T_HELI = 4, T_BARCO = 5, T_TREM = 6, T_TANQUE = 7;

    /* === paleta === */
    private static final int NEON = 0xFFECCE80;
    private static final int NEON2 = 0xFFFFE6A0;
    private static final int BRANCO = 0xFFFFFFFF;
    private static final int PEROLA = 0xFFF4F1EA;
    private static final int ALERTA = 0xFFFFB45A;
    /**
     * Package-visible because corEstado and the list's status dots use these two colors for
     * on/off.
     */
    static final int VERMELHO = 0xFFFF4A4A;
    static final int VERDE = 0xFF34E27A;

    /** VELOCIDADE MÁXIMA DO MOSTRADOR POR TIPO, EM KM/H. */
    private static final int[] VMAX = {280, 240, 60, 500, 300, 160, 200, 90};

    /** O ARCO DO VELOCÍMETRO: 240° A PARTIR DE 150°. */
    private static final float ARCO_TOTAL = 240f;
    /**
     * Android measures canvas angles clockwise from 3 o'clock, so the arc starts at the lower left
     * (150°), passes over the top, and ends at the lower right (30°), leaving a 120° gap at the
     * bottom.
     */
    private static final float ANGULO_INICIO = 150f;

    /**
     * VELOCIDADE MÍNIMA DE CADA MARCHA, EM KM/H, USADA QUANDO A LEITURA NÃO
     * TRAZ A MARCHA.
     */
    private static final float[] MARCHA_LO = {0f, 0f, 25f, 55f, 90f, 130f, 180f};

    /* === botões === */
    /** ícones dos botões, em bc_hud/ */
    private static final String[] BT_ICONE = {
            "cel_farol.png", "cel_motor.png", "cel_tranca.png", "cel_mais.png"};
    /** rótulos dos botões */
    private static final String[] BT_ROTULO = {"FAROL", "MOTOR", "TRANCA", "MAIS"};
    /** cor de cada botão */
    private static final int[] BT_COR = {NEON2, NEON, NEON, NEON};
    /** comando de cada botão; null abre a lista "+" */
    private static final String[] BT_CMD = {"/farol", "/motor", "/trancar", null};
    /**
     * Indices 0..3 line up with BT_ICONE, BT_ROTULO, BT_COR and BT_CMD, with the bt[] visibility
     * array in mostrarBotoes, and with the estados array in tique.
     */
    private static final BotaoPainel[] botoes = new BotaoPainel[4];

    /**
     * Kept from ligar and cast to SAMP by enviarCmd; a null here makes comando and nativoOk return
     * early.
     */
    private static Activity act;
    private static Vista vista;
    private static ListaMais lista;
    /**
     * Layout params of vista only; posicionar rewrites its size and margins in place.
     */
    private static FrameLayout.LayoutParams lp;

    /**
     * Set only after every view has been added in ligar; nearly every entry point returns early
     * while it is false.
     */
    private static boolean ligado;
    /**
     * Mirrors the last visivel() call; SONDA stops rescheduling and esconder skips the exit
     * animation while it is false.
     */
    private static boolean hudVisivel;

    /** SE JÁ TENTOU CARREGAR A PONTE NATIVA. */
    private static boolean tentouNativo = false;
    /**
     * True from mostrar until esconder(true); it keeps QUADRO reposting itself and keeps SONDA
     * from rescheduling.
     */
    private static boolean mostrando = false;
    /**
     * True while the exit animation runs; esconder sets it once and tique finishes the exit when
     * SAIDA_MS has elapsed.
     */
    private static boolean saindo = false;
    /**
     * Written by ler from native slot 1; never true without a valid native read.
     */
    private static boolean dentro = false;
    /**
     * Cleared by ler whenever the player is outside, so only the first mostrar after entering
     * plays the ignition sweep.
     */
    private static boolean ignicaoFeita;
    /**
     * t0Mostra, t0Saida and ultimoQuadro are millisecond timestamps: mostrar and esconder use
     * uptimeMillis, tique uses the frame time divided by 1,000,000.
     */
    private static long t0Mostra;
    private static long t0Saida;
    private static long ultimoQuadro;
    /**
     * Time of the last command actually sent; enviarCmd drops anything within 450 ms of it.
     */
    private static long ultimoCmd;
    /**
     * Long and short screen sides in pixels, as passed to posicionar; zero until the first
     * posicionar, which blocks acertarBotoes.
     */
    private static int larguraTela;
    private static int alturaTela;

    /** se o servidor ligou o painel. */
    private static boolean servidorPainel = false;
    /**
     * Dial radius in pixels (7% of the short side), from which posicionar and acertarBotoes scale
     * everything; cxDial/cyDial are the dial center in screen coordinates.
     */
    private static float raioDial = 100f;
    private static float cxDial, cyDial;
    /** layout dos botões já aplicado; -1 força refazer. */
    private static int layoutBotoes = -1;
    /**
     * Posts SONDA and FECHA_LISTA on the main looper, so they run on the same thread as the views
     * they touch.
     */
    private static final Handler handlerPrincipal = new Handler(Looper.getMainLooper());
    // -1 = ainda não tentou; bit 1 = leitura nativa disponível.
    private static int nativoBits = -1;
    // dados do servidor.
    private static int tipo = T_CARRO;
    /**
     * Chosen once per showing by mostrar; when true, tique runs the needle sweep and onDraw keeps
     * the vehicle name on screen during the fade.
     */
    private static boolean comIgnicao;

    /**
     * Non-interactive View that paints the whole dial from the static state; it keeps no numbers
     * of its own besides its size and its paint objects.
     */
    private static final class Vista extends View {
        /**
         * Set by dimensionar; the dial center is always (largura/2, raio*1.85), which posicionar
         * matches when it places the view's top margin.
         */
        float largura;
        float altura;
        float raio;
        private final Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arco = new RectF();
        private final Path path = new Path();
        /**
         * Glyph paths cached by "name|size"; dimensionar clears the cache because a new radius
         * changes every size key.
         */
        private final HashMap<String, Path> glifos = new HashMap<>();
        private final Typeface fonte;

        /**
         * Loads the condensed font from assets and falls back to a system condensed bold if that
         * throws; the view takes no focus and no clicks.
         */
        Vista(Context c) {
            super(c);
            Typeface f;
            try {
                f = Typeface.createFromAsset(
                        c.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable t) {
                f = Typeface.create("sans-serif-condensed", Typeface.BOLD);
            }
            fonte = f;
            pStroke.setStyle(Paint.Style.STROKE);
            pStroke.setStrokeCap(Paint.Cap.ROUND);
            pStroke.setStrokeJoin(Paint.Join.ROUND);
            pTexto.setTypeface(fonte);
            pTexto.setTextAlign(Paint.Align.CENTER);
            pTexto.setFakeBoldText(true);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
        }

        /**
         * Called by posicionar before the view is resized; onDraw draws nothing until both the
         * width and the radius are positive.
         */
        void dimensionar(float w, float h, float dial) {
            largura = w;
            altura = h;
            raio = dial;
            glifos.clear();
        }

        /**
         * Centers text vertically on y: ascent is negative, so with ascent -20 and descent 5 the
         * baseline moves to y + 7.5, putting the middle of the glyphs on y.
         */
        private void texto(Canvas c, String s, float x, float y, float px, int cor) {
            pTexto.setTextSize(px);
            pTexto.setColor(cor);
            c.drawText(s, x, y - (pTexto.ascent() + pTexto.descent()) / 2f, pTexto);
        }

        /**
         * Strokes the cached path twice, first a dark 0.30·tam outline and then a colored 0.16·tam
         * line on top, so the icon stays readable over any background.
         */
        private void glifo(Canvas c, String nome, float x, float y, float tam, int cor) {
            Path p = glifos.get(nome + "|" + tam);
            if (p == null) {
                p = montarGlifo(nome, tam);
                glifos.put(nome + "|" + tam, p);
            }
            c.save();
            c.translate(x, y);
            pStroke.setStrokeWidth(tam * 0.30f);
            pStroke.setColor(0x99000000);
            c.drawPath(p, pStroke);
            pStroke.setStrokeWidth(tam * 0.16f);
            pStroke.setColor(cor);
            c.drawPath(p, pStroke);
            c.restore();
        }

        /**
         * Neon look from three passes over the same arc: widths 3.2×, 1.9× and 1× esp, with alpha
         * 34, 64 and 255 scaled by forca. The alpha is put back to 255 at the end because later
         * draws reuse pStroke. The circle is centered where onDraw puts cx, cy.
         */
        private void arcoNeon(Canvas c, float dial, float angIni, float varre,
                              float esp, int cor, float forca) {
            arco.set(largura / 2f - dial, raio * 1.85f - dial,
                    largura / 2f + dial, raio * 1.85f + dial);
            pStroke.setStrokeCap(Paint.Cap.ROUND);
            pStroke.setColor(cor);
            pStroke.setStrokeWidth(esp * 3.2f);
            pStroke.setAlpha(Math.round(34 * forca));
            c.drawArc(arco, angIni, varre, false, pStroke);
            pStroke.setStrokeWidth(esp * 1.9f);
            pStroke.setAlpha(Math.round(64 * forca));
            c.drawArc(arco, angIni, varre, false, pStroke);
            pStroke.setStrokeWidth(esp);
            pStroke.setAlpha(Math.round(255 * forca));
            c.drawArc(arco, angIni, varre, false, pStroke);
            pStroke.setAlpha(255);
        }

        /**
         * Background track for an arc: a dark stroke 2 px wider, then a faint white one on top,
         * drawn before the colored fill.
         */
        private void trilho(Canvas c, float dial, float angIni, float varre, float esp) {
            arco.set(largura / 2f - dial, raio * 1.85f - dial,
                    largura / 2f + dial, raio * 1.85f + dial);
            pStroke.setStrokeCap(Paint.Cap.ROUND);
            pStroke.setStrokeWidth(esp + 2f);
            pStroke.setColor(0x73000000);
            c.drawArc(arco, angIni, varre, false, pStroke);
            pStroke.setStrokeWidth(esp);
            pStroke.setColor(0x33FFFFFF);
            c.drawArc(arco, angIni, varre, false, pStroke);
        }

        /**
         * Scrolling heading strip. Each of the 13 marks k = -2..10 sits at k·45° minus the
         * heading, wrapped into -180..180; only marks within ±90° are drawn, spread over the
         * half-width of the strip. With a heading of 40, NE has an offset of 5 and is highlighted
         * (below 12°), while N at -40 is drawn dim to the left.
         */
        private void desenharRumo(Canvas c, float cx, float y, float dial) {
            float h = dial * 0.30f;
            arco.set(cx - dial * 2.2f / 2f, y - h / 2f,
                    cx + dial * 2.2f / 2f, y + h / 2f);
            pFill.setColor(0x990E1018);
            c.drawRoundRect(arco, h / 2f, h / 2f, pFill);
            pStroke.setStrokeWidth(Math.max(1f, dial * 0.014f));
            pStroke.setColor(0x80ECCE80);
            c.drawRoundRect(arco, h / 2f, h / 2f, pStroke);
            String[] pontas = {"N", "NE", "L", "SE", "S", "SO", "O", "NO"};
            c.save();
            c.clipRect(arco);
            for (int k = -2; k <= 10; k++) {
                float off = k * 45f - PainelVeiculo.rumo();
                while (off > 180f) off -= 360f;
                while (off < -180f) off += 360f;
                if (Math.abs(off) > 90f) continue;
                float x = cx + (off / 90f) * (dial * 2.2f / 2f);
                // The double modulo keeps negative k in range: k = -1 gives index 7, "NO".
                String nome = pontas[((k % 8) + 8) % 8];
                texto(c, nome, x, y, h * 0.55f,
                        Math.abs(off) < 12f ? NEON2 : 0xB3FFFFFF);
            }
            c.restore();
            pStroke.setColor(NEON2);
            pStroke.setStrokeWidth(Math.max(1.5f, dial * 0.020f));
            c.drawLine(cx, y - h * 0.62f, cx, y - h * 0.40f, pStroke);
            // The numeric heading is normalized to 0..359, so -90 prints as 270°.
            texto(c, (((PainelVeiculo.rumo() % 360) + 360) % 360) + "°",
                    cx, y + h * 0.95f, h * 0.48f, NEON2);
        }

        /**
         * Artificial horizon clipped to a circle and rotated by minus the roll. Pitch is clamped
         * to ±60 and moves the sky/ground line by up to one dial radius: a pitch of 30 puts the
         * line half a radius below the center.
         */
        private void desenharHorizonte(Canvas c, float cx, float cy, float dial) {
            c.save();
            path.reset();
            path.addCircle(cx, cy, dial, Path.Direction.CW);
            c.clipPath(path);
            c.rotate(-PainelVeiculo.rolagem(), cx, cy);
            float arf = Math.max(-60, Math.min(60, PainelVeiculo.arfagem()));
            float lin = cy + (arf / 60f) * dial;
            pFill.setColor(0x593A78C8);
            c.drawRect(cx - dial * 2f, cy - dial * 2f, cx + dial * 2f, lin, pFill);
            pFill.setColor(0x597A5530);
            c.drawRect(cx - dial * 2f, lin, cx + dial * 2f, cy + dial * 2f, pFill);
            pStroke.setColor(0xB3FFFFFF);
            pStroke.setStrokeWidth(Math.max(1f, dial * 0.020f));
            c.drawLine(cx - dial * 2f, lin, cx + dial * 2f, lin, pStroke);
            c.restore();
        }

        /**
         * The bicycle gets only a pill with its speed, from the needle fraction times VMAX for
         * bicycles (60), so 0.5 shows 30.
         */
        private void desenharBike(Canvas c, float cx, float cy) {
            float w = raio * 2.4f, h = raio * 0.9f;
            arco.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
            pFill.setColor(0xA60E1018);
            c.drawRoundRect(arco, h / 2f, h / 2f, pFill);
            pStroke.setStrokeWidth(Math.max(1f, raio * 0.016f));
            pStroke.setColor(0x8CECCE80);
            c.drawRoundRect(arco, h / 2f, h / 2f, pStroke);
            float vMax = VMAX[T_BICICLETA];
            float kmh = Math.max(0f, Math.min(1f, PainelVeiculo.ponteiro)) * vMax;
            texto(c, String.valueOf(Math.round(kmh)),
                    cx - w * 0.08f, cy, h * 0.62f, BRANCO);
            texto(c, "KM/H", cx + w * 0.26f, cy + h * 0.08f, h * 0.24f, NEON2);
        }

        @Override
        protected void onDraw(Canvas c) {
            if (largura <= 0 || raio <= 0) return;
            long agora = SystemClock.uptimeMillis();
            // A 1.6 Hz sine mapped to 0..1; the fuel and bodywork arcs use it to blink when low.
            float pulso = (float) Math.sin(agora / 1000.0 * Math.PI * 2.0 * 1.6) * 0.5f + 0.5f;

            float cx = largura / 2f, cy = raio * 1.85f;
            // With a native read, slot 10 maps to a 0..100 percentage through (v - 250) / 7.5,
            // clamped: 1000 gives 100, 625 gives 50, 250 or less gives 0. Otherwise the server
            // value is used, and -1 hides the arc.
            int lat = PainelVeiculo.leituraOk
                    ? Math.max(0, Math.min(100, Math.round((PainelVeiculo.lido[10] - 250f) / 7.5f)))
                    : PainelVeiculo.sLataria;
            int comb = PainelVeiculo.sComb;
            boolean motorOn = temMotor(tipo);

            // The bicycle skips the whole dial, including arcs, gear and compass.
            if (tipo == T_BICICLETA) {
                desenharBike(c, cx, cy);
                return;
            }

            pFill.setShader(new RadialGradient(cx, cy, raio * 1.18f,
                    new int[]{0xB30E1018, 0x8C0E1018, 0x590E1018},
                    new float[]{0f, 0.7f, 1f}, Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, raio * 1.18f, pFill);
            pFill.setShader(null);

            pStroke.setStrokeWidth(Math.max(1f, raio * 0.016f));
            pStroke.setColor(0x73ECCE80);
            c.drawCircle(cx, cy, raio * 1.18f, pStroke);

            // -999 is the "unknown" sentinel from rolagem(), so the horizon appears only once roll
            // data exists.
            if (tipo == T_AVIAO && PainelVeiculo.rolagem() != -999) {
                desenharHorizonte(c, cx, cy, raio * 0.70f);
            }

            float t = ((agora - t0Mostra) / 1000f);
            if (comIgnicao || t < 2.4f) {
                // The name stays fully visible for 2.0 s, then fades linearly to zero at 2.4 s.
                // After that fade is 0 and nothing is drawn, whether or not comIgnicao is set.
                float fade = (t < 2.0f) ? 1f : Math.max(0f, 1f - (t - 2.0f) / 0.4f);
                if (fade > 0f && PainelVeiculo.nome.length() > 0) {
                    String nome = PainelVeiculo.nome.toUpperCase(Locale.ROOT);
                    float px = raio * 0.15f;
                    pTexto.setTextSize(px);
                    float larg = pTexto.measureText(nome);
                    float maxL = raio * 1.35f;
                    // Shrinks long names to fit 1.35·raio: a name measuring twice that width is
                    // drawn at half the size.
                    if (larg > maxL) px *= maxL / larg;
                    pTexto.setShadowLayer(raio * 0.05f, 0f, 0f, 0xE6000000);
                    texto(c, nome, cx, cy - raio * 0.50f, px, comAlfa(BRANCO, fade));
                    pTexto.clearShadowLayer();
                }
            }

            int vMax = VMAX[tipo];
            float ponteiro = Math.max(0f, Math.min(1f, PainelVeiculo.ponteiro));
            float raioArco = raio * 0.90f, esp = raio * 0.075f;

            trilho(c, raioArco, ANGULO_INICIO, ARCO_TOTAL, esp);
            // The glowing tip is skipped near zero so a stopped vehicle shows no dot at the start
            // of the arc.
            if (ponteiro > 0.003f) {
                float varre = ponteiro * ARCO_TOTAL;
                arcoNeon(c, raioArco, ANGULO_INICIO, varre, esp, NEON, 1f);
                double ang2 = Math.toRadians(varre + ANGULO_INICIO);
                float px2 = cx + (float) Math.cos(ang2) * raioArco;
                float py2 = cy + (float) Math.sin(ang2) * raioArco;
                pFill.setShader(new RadialGradient(px2, py2, raio * 0.14f,
                        new int[]{0xF2FFFFFF, 0x99FFE6A0, 0x00ECCE80},
                        new float[]{0f, 0.35f, 1f}, Shader.TileMode.CLAMP));
                c.drawCircle(px2, py2, raio * 0.14f, pFill);
                pFill.setShader(null);
            }

            // Tick spacing by scale: 500 gives steps of 100, 280 and 240 give 40, 160 gives 20,
            // and 60 and 90 give 10. With 280 that makes ticks at 0, 40, …, 280.
            int passo = vMax >= 400 ? 100 : vMax >= 200 ? 40 : vMax >= 100 ? 20 : 10;
            pStroke.setStrokeCap(Paint.Cap.ROUND);
            // The 0.01 margin keeps the tick at exactly vMax from being lost to float rounding.
            for (float v = 0; v <= vMax + 0.01f; v += passo) {
                double ang2 = Math.toRadians(v * ARCO_TOTAL / vMax + ANGULO_INICIO);
                boolean aceso = (v / vMax) <= ponteiro + 1e-6f;
                pStroke.setStrokeWidth(raio * 0.028f);
                pStroke.setColor(aceso ? BRANCO : 0x73FFFFFF);
                float a = raio * 0.74f, b = raio * 0.79f;
                c.drawLine(cx + (float) Math.cos(ang2) * a, cy + (float) Math.sin(ang2) * a,
                        cx + (float) Math.cos(ang2) * b, cy + (float) Math.sin(ang2) * b, pStroke);
            }

            float rBars = raio * 1.10f, espB = raio * 0.032f;
            // Fuel is drawn only for motorized types and once the server has sent a value; -1
            // means none has arrived yet.
            if (motorOn && comb >= 0) {
                boolean baixo = comb < 15;
                int cC = comb < 25 ? ALERTA : NEON2;
                // Below 15 the arc blinks between 45% and 100% strength; from 15 to 24 it is only
                // tinted ALERTA. For example, 20 draws a steady ALERTA arc.
                float fC = baixo ? 0.55f * pulso + 0.45f : 1f;
                // The fuel track spans 104°..166° on the left side and fills from 104°: 50% sweeps
                // 31°. The icon sits just past the end, at 176°.
                trilho(c, rBars, 104f, 62f, espB);
                if (comb > 0)
                    arcoNeon(c, rBars, 104f, comb * 62f / 100f, espB, cC, fC);
                double aC = Math.toRadians(176.0);
                glifo(c, "comb", cx + (float) Math.cos(aC) * rBars,
                        cy + (float) Math.sin(aC) * rBars, raio * 0.075f,
                        comAlfa(baixo ? ALERTA : 0xE6FFFFFF, fC));
            }

            if (lat >= 0) {
                boolean baixo = lat < 25;
                float fL = baixo ? 0.55f * pulso + 0.45f : 1f;
                int cL = lat < 25 ? ALERTA : lat < 50 ? NEON2 : PEROLA;
                // The bodywork track spans 14°..76° on the right side and fills backwards from 76°
                // (negative sweep), mirroring the fuel arc: 50% reaches 45°. Its icon sits at 4°.
                trilho(c, rBars, 14f, 62f, espB);
                if (lat > 0)
                    arcoNeon(c, rBars, 76f, -62f * lat / 100f, espB, cL, fL);
                double aL = Math.toRadians(4.0);
                glifo(c, "lataria", cx + (float) Math.cos(aL) * rBars,
                        cy + (float) Math.sin(aL) * rBars, raio * 0.075f,
                        comAlfa(baixo ? ALERTA : 0xE6FFFFFF, fL));
            }

            // Boats show knots: the needle fraction 0.5 on a 160 scale is 80 km/h, and 80 / 1.852
            // rounds to 43.
            int kmh = Math.round(ponteiro * vMax / (tipo == T_BARCO ? 1.852f : 1f));
            pTexto.setShadowLayer(raio * 0.09f, 0f, 0f, 0x99ECCE80);
            texto(c, String.valueOf(kmh), cx, cy - raio * 0.05f, raio * 0.62f, BRANCO);
            pTexto.clearShadowLayer();
            pTexto.setShadowLayer(raio * 0.04f, 0f, 0f, 0xE6000000);
            texto(c, tipo == T_BARCO ? "NÓS" : "KM/H", cx, cy + raio * 0.33f,
                    raio * 0.13f, NEON2);
            pTexto.clearShadowLayer();

            if (temMarcha(tipo)) {
                float rh = raio * 0.21f;
                float bx = cx, by = cy + raio * 0.66f;
                // popMarcha (0..1, set to 1 on a gear change) enlarges the hexagon by up to 25%
                // and shrinks back as tique decays it.
                float rr = rh * (PainelVeiculo.popMarcha * 0.25f + 1f);
                path.reset();
                for (int k = 0; k < 6; k++) {
                    // The first vertex is at -90° (straight up), so the hexagon is pointy-topped.
                    double a = Math.toRadians(k * 60 - 90);
                    float px2 = bx + (float) Math.cos(a) * rr;
                    float py2 = by + (float) Math.sin(a) * rr;
                    if (k == 0) path.moveTo(px2, py2);
                    else path.lineTo(px2, py2);
                }
                path.close();
                pFill.setColor(0xCC0A0C12);
                c.drawPath(path, pFill);
                pStroke.setColor(NEON);
                pStroke.setStrokeWidth(raio * 0.06f);
                pStroke.setAlpha(0x40);
                c.drawPath(path, pStroke);
                pStroke.setAlpha(255);
                pStroke.setStrokeWidth(Math.max(1.5f, raio * 0.020f));
                c.drawPath(path, pStroke);
                // Display encoding: 0 prints R (highlighted), any negative value prints N,
                // otherwise the gear number.
                String mtxt = marchaMostra == 0 ? "R" : marchaMostra < 0 ? "N" : String.valueOf(marchaMostra);
                texto(c, mtxt, bx, by + rr * 0.04f, rr * 1.15f,
                        marchaMostra == 0 ? NEON2 : BRANCO);
            } else if (aereo(tipo)) {
                // Altitude comes from native slot 12 only; without a valid read it shows 0. The
                // climb rate shows ▲ for zero as well as for positive values.
                String alt = "ALT " + Math.round(PainelVeiculo.leituraOk ? PainelVeiculo.lido[12] : 0f) + " m";
                pTexto.setShadowLayer(raio * 0.05f, 0f, 0f, 0xE6000000);
                texto(c, alt, cx, cy + raio * 0.60f, raio * 0.15f, BRANCO);
                String vz = (vario >= 0 ? "▲ " : "▼ ")
                        + String.format(Locale.US, "%.1f m/s", Math.abs(vario));
                texto(c, vz, cx, cy + raio * 0.80f, raio * 0.12f, NEON2);
                // The gear line appears only for planes, once the server has sent a landing gear
                // state; 1 prints the down arrow.
                if (tipo == T_AVIAO && PainelVeiculo.sTrem >= 0) {
                    texto(c, PainelVeiculo.sTrem == 1 ? "TREM ▼" : "TREM ▲",
                            cx, cy + raio * 0.98f, raio * 0.11f,
                            PainelVeiculo.sTrem == 1 ? NEON2 : 0xB3FFFFFF);
                }
                pTexto.clearShadowLayer();
            }

            // Boats and aircraft get the heading strip above the dial, once the heading is known.
            if ((tipo == T_BARCO || aereo(tipo)) && PainelVeiculo.rumo() != -999) {
                desenharRumo(c, cx, cy - raio * 1.42f, raio);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning false never consumes touches, so taps pass through the dial to whatever
            // lies beneath.
            return false;
        }
    }

    /**
     * Rounded pill drawn behind a pair of buttons; a corner radius of h/2 makes the ends fully
     * round.
     */
    private static final class Capsula extends View {
        private final Paint pincelFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pincelAro = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF retangulo = new RectF();

        Capsula(Context context) {
            super(context);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            pincelAro.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas c) {
            float w = getWidth(), h = getHeight();
            if (w <= 0) return;
            retangulo.set(0.5f, 0.5f, w - 0.5f, h - 0.5f);
            pincelFundo.setColor(0x2E080A0E);
            c.drawRoundRect(retangulo, h / 2f, h / 2f, pincelFundo);
            pincelAro.setStrokeWidth(1f);
            pincelAro.setColor(0x1AFFFFFF);
            c.drawRoundRect(retangulo, h / 2f, h / 2f, pincelAro);
        }
    }

    /**
     * Round dashboard button. idx picks the icon, label, color and command from the BT_* arrays.
     * The view is 1.36× taller than wide so the label fits under the circle.
     */
    private static final class BotaoPainel extends View {
        private boolean apertado;
        /**
         * forca eases toward 1 while pressed and back to 0 when released; pop jumps to 1 when the
         * on state flips and decays away.
         */
        private float forca;
        private boolean on;
        private float pop;
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint luz = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint img = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF r = new RectF();
        private final RectF r2 = new RectF();
        private final int idx;
        private final float dp;
        private Bitmap icone;
        /**
         * Loaded only for the lock button (index 2) and used when it reports unlocked.
         */
        private Bitmap iconeAberto;

        BotaoPainel(Context context, int idx) {
            super(context);
            this.idx = idx;
            dp = context.getResources().getDisplayMetrics().density;
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(true);
            aro.setStyle(Paint.Style.STROKE);
            txt.setTextAlign(Paint.Align.CENTER);
            try {
                txt.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "bc_lancador/RobotoCondensed-ExtraBold.ttf"));
            } catch (Throwable t) {
                txt.setFakeBoldText(true);
            }
            icone = bitmap(context, BT_ICONE[idx]);
            if (idx == 2) {
                iconeAberto = bitmap(context, "cel_aberto.png");
            }
        }

        /** atualiza o estado e anima o aperto e o "pop" de quando o estado muda. */
        void estado(boolean on, float dt) {
            // Changes come from tique each frame; a flip sets pop to 1, which then decays at 4 per
            // second, so the bounce lasts about 0.25 s.
            if (on != this.on) {
                this.on = on;
                pop = 1f;
            }
            float alvo = apertado ? 1f : 0f;
            // Frame-rate-independent easing: pressing converges with a 0.08 s scale, releasing
            // with 0.25 s. With dt 0.016 while pressed, forca covers 20% of the remaining gap each
            // frame.
            forca += (alvo - forca) * Math.min(1f, dt / (apertado ? 0.08f : 0.25f));
            pop = Math.max(0f, pop - dt * 4f);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Hit-testing uses a circle of radius width/2 centered in the top square, so the label
            // area below does not start a press.
            float meio = getWidth() / 2f;
            float dx = e.getX() - meio;
            float dy = e.getY() - meio;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // só aceita o toque dentro do círculo (com folga)
                    if (dx * dx + dy * dy > meio * meio * 1.2f) return false;
                    apertado = true;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // The command fires on release only if the press started inside the circle;
                    // where the finger lifts is not checked.
                    if (apertado) comando(idx);
                    apertado = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    apertado = false;
                    return true;
            }
            // While pressed, move events are consumed so the gesture stays with this button.
            return apertado;
        }

        @Override
        protected void onDraw(Canvas c) {
            float w = getWidth();
            float meio = w / 2f;
            if (w <= 0) return;
            int cor = BT_COR[idx];
            // Scale combines the change bounce (up to +8%) and the press (up to -6%): a full press
            // with no pop draws at 0.94.
            float esc = pop * 0.08f + 1f - forca * 0.06f;
            c.save();
            c.scale(esc, esc, meio, meio);
            fundo.setShader(new LinearGradient(0f, 0f, 0f, w,
                    new int[]{on ? 0x8C1C202A : 0x6B1C202A, on ? 0x8C0C0E14 : 0x6B0C0E14},
                    null, Shader.TileMode.CLAMP));
            c.drawCircle(meio, meio, meio - 1f, fundo);
            aro.setStrokeWidth(Math.max(1f, dp * 1.2f));
            aro.setColor(on ? 0x8CFFFFFF : 0x33FFFFFF);
            c.drawCircle(meio, meio, meio - dp * 1.5f, aro);
            // tranca aberta usa o ícone próprio, se houver
            Bitmap ic = (idx == 2 && !on && iconeAberto != null) ? iconeAberto : icone;
            if (ic != null) {
                // The icon box is 56% of the width, centered and raised by 2% of the width to
                // leave room for the status bar.
                float metade = 0.56f * w / 2f;
                float ini = meio - metade;
                float sobe = 0.02f * w;
                float fim = metade + meio;
                r.set(ini, ini - sobe, fim, fim - sobe);
                // When on, a tinted copy 2 dp larger on each side is drawn first at alpha 89 as a
                // halo, then the plain icon goes over it. An off icon is drawn at alpha 140.
                if (on) {
                    // The "+" button glows in its own color; the others use their on-state color,
                    // which is green for lights and engine and red for the lock.
                    int corLuz = idx != 3 ? corEstado(idx, true) : cor;
                    img.setColorFilter(new PorterDuffColorFilter(corLuz, PorterDuff.Mode.SRC_IN));
                    img.setAlpha(89);
                    r2.set(r.left - dp * 2f, r.top - dp * 2f, r.right + dp * 2f, r.bottom + dp * 2f);
                    c.drawBitmap(ic, null, r2, img);
                }
                img.setColorFilter(null);
                img.setAlpha(on ? 255 : 140);
                c.drawBitmap(ic, null, r, img);
            }
            float larg = 0.34f * w;
            float esp = Math.max(2f, 0.045f * w);
            // The status bar sits 0.31·w below the circle center, colored by corEstado for the
            // current state.
            float y = 0.31f * w + meio;
            luz.setColor(corEstado(idx, on));
            r.set(meio - larg / 2f, y, larg / 2f + meio, y + esp);
            c.drawRoundRect(r, esp / 2f, esp / 2f, luz);
            if (forca > 0.01f) {
                aro.setColor(NEON2);
                aro.setStrokeWidth(Math.max(1f, dp * 1.9f));
                aro.setAlpha((int) (forca * 255f));
                c.drawCircle(meio, meio, 0.92f * meio, aro);
                aro.setAlpha(255);
            }
            // Restored before the label so the label does not scale with press and pop; its
            // baseline at 1.27·w stays within the 1.36·w height.
            c.restore();
            txt.setTextSize(0.205f * w);
            txt.setColor(0xE0EBEEF4);
            txt.setShadowLayer(3f, 0f, 1f, 0xD9000000);
            c.drawText(BT_ROTULO[idx], meio, w + 0.27f * w, txt);
        }
    }

    /**
     * Index 0 backs buttons 0 and 1 on the left of the dial, index 1 backs buttons 2 and 3 on the
     * right.
     */
    private static final Capsula[] capsulas = new Capsula[2];

    /**
     * A lista "+": ações do /carrobt. Capô e porta-malas só no carro, pisca
     * no carro e na moto, neon só com dono.
     */
    private static final class ListaMais extends View {
        /**
         * ID, ROT and IC are parallel; their index is also what montar filters and what ligado(i)
         * maps to server state.
         */
        private static final String[] ID = {"capo", "malas", "estrobo", "neon", "desvirar"};
        private static final String[] ROT = {"CAPÔ", "PORTA-MALAS", "PISCA-FAROL", "NEON", "DESVIRAR"};
        private static final String[] IC = {"cel_capo.png", "cel_malas.png", "cel_pisca.png", "cel_neon.png",
                "cel_desvirar.png"};
        /**
         * Number of rows currently shown; linhas[0..quantidade) holds their indices into ID.
         */
        private int quantidade;
        private final Bitmap[] bm = new Bitmap[ID.length];
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint icLinha = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint pPonto = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pFlat = new Paint();
        private final RectF r = new RectF();
        private final int[] linhas = new int[ID.length];
        /**
         * Row height and screen height in pixels, from medir; both start at 1 so divisions are
         * safe before layout.
         */
        private int alturaLinha = 1;
        private int apertada = -1;
        private float altura = 1f;

        ListaMais(Context context) {
            super(context);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(true);
            aro.setStyle(Paint.Style.STROKE);
            try {
                txt.setTypeface(Typeface.createFromAsset(context.getAssets(),
                        "bc_lancador/RobotoCondensed-ExtraBold.ttf"));
            } catch (Throwable t) {
                txt.setFakeBoldText(true);
            }
            for (int i = 0; i < ID.length; i++) {
                bm[i] = bitmap(context, IC[i]);
            }
        }

        void medir(int lh, float alturaTela) {
            alturaLinha = Math.max(1, lh);
            altura = alturaTela;
        }

        /**
         * Rebuilds the visible rows: hood and trunk need a car, the blinker needs a car or a
         * motorcycle, neon needs a known neon state and sDono == 1, and the last action is always
         * listed. A motorcycle without sDono == 1 gets 2 rows.
         */
        private void montar() {
            quantidade = 0;
            boolean carro = tipo == T_CARRO;
            for (int i = 0; i < ID.length; i++) {
                if (((i != 0 && i != 1) || carro)
                        && (i != 3 || (sNeon >= 0 && sDono == 1))
                        && (i != 2 || carro || tipo == T_MOTO)) {
                    linhas[quantidade++] = i;
                }
            }
        }

        /**
         * Rows are rebuilt on every open, so type and server changes since the last open apply. It
         * scales up from a pivot at the bottom right, near the "+" button. setListener(null)
         * replaces a close listener that would otherwise set the view GONE.
         */
        void abrir() {
            montar();
            if (quantidade == 0) return;
            setPivotX(getWidth() * 0.9f);
            setPivotY(getHeight());
            setAlpha(0f);
            setScaleX(0.92f);
            setScaleY(0.92f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180).setListener(null).start();
        }

        /**
         * Always cancels a pending auto-close, even when the list is already hidden; the view
         * becomes GONE only when the fade-out ends.
         */
        void fechar() {
            handlerPrincipal.removeCallbacks(FECHA_LISTA);
            if (getVisibility() != View.VISIBLE) return;
            animate().alpha(0f).setDuration(140).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ListaMais.this.setVisibility(View.GONE);
                }
            }).start();
        }

        /**
         * A row counts as on only when the server sent 1; unknown (-1) and 0 both read as off, and
         * the last action has no state.
         */
        private boolean ligado(int i) {
            if (i == 0) return PainelVeiculo.sCapo == 1;
            if (i == 1) return PainelVeiculo.sMalas == 1;
            if (i == 2) return PainelVeiculo.sPisca == 1;
            if (i == 3) return PainelVeiculo.sNeon == 1;
            return false;
        }

        /**
         * Rows are stacked against the bottom of the view, under a 1% padding. With height 330,
         * row height 60, 3 rows and screen height 1000, the top is 140, and y = 205 maps to row 1.
         */
        private int linhaEm(float y) {
            float topo = getHeight() - quantidade * alturaLinha - altura * 0.01f;
            int i = (int) Math.floor((y - topo) / alturaLinha);
            return (i < 0 || i >= quantidade) ? -1 : i;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    apertada = linhaEm(e.getY());
                    if (apertada < 0) return false;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // The action is sent only if the finger lifts on the same row it pressed.
                    // Sending restarts the 4 s auto-close so the list stays open after each
                    // action.
                    if (apertada >= 0 && linhaEm(e.getY()) == apertada) {
                        enviarCmd("/carrobt " + ID[linhas[apertada]]);
                        // DEU UMA AÇÃO: A LISTA FICA ABERTA UM POUCO MAIS,
                        // DEPOIS SE FECHA SOZINHA
                        handlerPrincipal.removeCallbacks(FECHA_LISTA);
                        handlerPrincipal.postDelayed(FECHA_LISTA, 4000);
                    }
                    apertada = -1;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    apertada = -1;
                    invalidate();
                    return true;
            }
            return apertada >= 0;
        }

        @Override
        protected void onDraw(Canvas c) {
            // Builds the rows if none are known yet, so the first draw has content even before
            // abrir has run.
            if (quantidade == 0) montar();
            float w = getWidth();
            // The panel's height fits the current rows plus 2% of the screen height and is
            // anchored at the bottom of a view sized for all five rows, so fewer rows leave empty
            // space above.
            float h = alturaLinha * quantidade + altura * 0.02f;
            float topo = getHeight() - h;
            if (w <= 0 || quantidade == 0) return;

            r.set(0.5f, topo + 0.5f, w - 0.5f, getHeight() - 0.5f);
            fundo.setColor(0x9E0C0E14);
            c.drawRoundRect(r, altura * 0.022f, altura * 0.022f, fundo);
            aro.setStrokeWidth(1.2f);
            aro.setColor(0x33FFFFFF);
            c.drawRoundRect(r, altura * 0.022f, altura * 0.022f, aro);

            txt.setTextSize(altura * 0.019f);
            txt.setShadowLayer(2f, 0f, 1f, 0xB3000000);

            for (int i = 0; i < quantidade; i++) {
                int id = linhas[i];
                float ly = altura * 0.01f + topo + alturaLinha * i;

                if (i > 0) {
                    pFlat.setColor(0x17FFFFFF);
                    c.drawRect(altura * 0.02f, ly,
                            w - altura * 0.02f, ly + 1f, pFlat);
                }
                if (i == apertada) {
                    pFlat.setColor(0x1FFFFFFF);
                    c.drawRect(2f, ly, w - 2f, ly + alturaLinha, pFlat);
                }

                boolean on = ligado(id);
                float tam = alturaLinha * 0.62f;
                if (bm[id] != null) {
                    icLinha.setAlpha(on ? 255 : 191);
                    r.set(altura * 0.018f, ly + (alturaLinha - tam) / 2f,
                            altura * 0.018f + tam,
                            ly + (alturaLinha + tam) / 2f);
                    c.drawBitmap(bm[id], null, r, icLinha);
                }

                txt.setColor(0xEBF0F2F7);
                c.drawText(ROT[id], altura * 0.018f + tam + altura * 0.014f,
                        ly + alturaLinha / 2f + altura * 0.0068f, txt);

                // Every row except the last gets a green or red dot for its state.
                if (id != 4) {
                    pPonto.setColor(on ? VERDE : VERMELHO);
                    c.drawCircle(w - altura * 0.028f, ly + alturaLinha / 2f,
                            altura * 0.0075f, pPonto);
                }
            }
        }
    }

    /**
     * Native heading is preferred when the read is valid, the player is inside, and slot 16 was
     * filled (ler resets it to -999 before each read). Otherwise the server value is used, with
     * -999 meaning unknown. arfagem and rolagem follow the same rule with slots 17 and 18.
     */
    private static int rumo() {
        if (PainelVeiculo.leituraOk && PainelVeiculo.dentro && PainelVeiculo.lido[16] > -998f)
            return Math.round(PainelVeiculo.lido[16]);
        return PainelVeiculo.sRumo;
    }

    private static int arfagem() {
        if (PainelVeiculo.leituraOk && PainelVeiculo.dentro && PainelVeiculo.lido[17] > -998f)
            return Math.round(PainelVeiculo.lido[17]);
        return PainelVeiculo.sArfagem;
    }

    private static int rolagem() {
        if (PainelVeiculo.leituraOk && PainelVeiculo.dentro && PainelVeiculo.lido[18] > -998f)
            return Math.round(PainelVeiculo.lido[18]);
        return PainelVeiculo.sRolagem;
    }

    /** ponteiro do velocímetro (0..1), rpm e velocidade suavizados. */
    private static float ponteiro = 0f, rpmDes = 0f;
    private static float velSuave = 0f;
    /** marcha mostrada (-1 = N, 0 = R) e a anterior (-2 = nenhuma ainda). */
    private static int marchaMostra = -1, marchaAntes = -2;
    private static float popMarcha = 0f;
    /** VARIÔMETRO (m/s), SUAVIZADO, E ALTITUDE DO QUADRO ANTERIOR */
    private static float vario = 0f;
    /**
     * NaN means there is no previous altitude sample, so the first reading after mostrar only
     * seeds it.
     */
    private static float zAntes = Float.NaN;

    /* ESTADO MANDADO PELO SERVIDOR: -1 / -999 = AINDA NÃO CHEGOU. */
    private static int sMotor = -1, sFarol = -1, sTrava = -1, sLataria = -1, sComb = -1, sNitro = -1, sMotorista = 1;
    private static int sCapo = -1, sMalas = -1, sPisca = -1, sNeon = -1, sDono = -1;
    private static int sRumo = -999, sArfagem = -999, sRolagem = -999;
    private static int sTrem = -1;
    /** QUILOMETRAGEM × 10; -1 = AINDA NÃO CHEGOU. */
    private static int km10 = -1;
    private static String nome = "";

    private static boolean leituraOk = false;
    /**
     * Filled by nLer each read. Slots used here: 0 valid flag, 1 inside, 2 speed, 3 signed speed,
     * 4 gear, 5 the 0..1 gas value, 7 engine, 8 lights, 10 raw bodywork, 12 altitude, 15 lock,
     * plus 16..19 as noted in ler.
     */
    private static final float[] lido = new float[20];

    /** fecha a lista sozinha depois de um tempo. */
    private static final Runnable FECHA_LISTA = new Runnable() {
        @Override
        public void run() {
            if (PainelVeiculo.lista != null) PainelVeiculo.lista.fechar();
        }
    };

    /**
     * Polls while the panel is closed: every 200 ms it reads and opens the panel when the player
     * is inside and the server flag is on. It stops rescheduling once mostrando is set; esconder
     * posts it again later. It does nothing while the HUD is hidden.
     */
    private static final Runnable SONDA = new Runnable() {
        @Override
        public void run() {
            if (!PainelVeiculo.hudVisivel || !PainelVeiculo.ligado) return;
            try {
                PainelVeiculo.ler();
                if (PainelVeiculo.dentro && PainelVeiculo.servidorPainel && !PainelVeiculo.mostrando) PainelVeiculo.mostrar();
            } catch (Throwable t) {
                Log.w(TAG, "painel sonda: " + t);
            }
            if (!PainelVeiculo.mostrando) PainelVeiculo.handlerPrincipal.postDelayed(this, SONDA_MS);
        }
    };

    /** Manda um comando pelo chat, no máximo um a cada 450 ms. */
    private static void enviarCmd(String texto) {
        // Commands within 450 ms of the last one sent are dropped, not queued: sends at 1000 and
        // 1300 ms deliver only the first, and 1460 goes out. The timestamp is updated before the
        // send, even if the send then fails.
        long agora = SystemClock.uptimeMillis();
        if (agora - ultimoCmd < 450) return;
        ultimoCmd = agora;
        try {
            SAMP st = (SAMP) act;
            if (st.ui != null) st.ui._chatSend(texto);
        } catch (Throwable t) {
            Log.w(TAG, "painel comando: " + t);
        }
    }

    /** O clique no botão chama aqui. */
    static void comando(int i) {
        // Out-of-range indices and calls before ligar are ignored; a null command (the "+" button)
        // toggles the list instead of chatting.
        if (i < 0 || i >= BT_CMD.length || act == null) return;
        String s = BT_CMD[i];
        if (s == null) {
            alternarLista();
            return;
        }
        enviarCmd(s);
    }

    /** um quadro por vez enquanto o painel está na tela. */
    private static final Choreographer.FrameCallback QUADRO = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long nanos) {
            // The callback reposts itself each frame only while mostrando holds, so esconder(true)
            // ends the loop even without removeFrameCallback.
            if (!PainelVeiculo.mostrando) return;
            try {
                PainelVeiculo.tique(nanos / 1_000_000L);
            } catch (Throwable t) {
                Log.w(TAG, "painel quadro: " + t);
            }
            if (PainelVeiculo.mostrando) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    /** Se a ponte nativa de leitura está disponível. */
    static boolean nativoOk() {
        // The result is cached in nativoBits after the first decision. HudEditor.ponte is tried at
        // most once; a false result or any throw stores 0, and reads then stay off for the
        // process. Bit value 1 from nIniciar means reading is available.
        if (nativoBits >= 0) return (nativoBits & 1) != 0;
        if (act == null) return false;
        try {
            if (!tentouNativo) {
                tentouNativo = true;
                if (!HudEditor.ponte(act)) {
                    nativoBits = 0;
                    return false;
                }
            }
            nativoBits = nIniciar();
        } catch (Throwable t) {
            Log.w(TAG, "painel do veículo sem a ponte nativa: " + t);
            nativoBits = 0;
        }
        return (nativoBits & 1) != 0;
    }

    private PainelVeiculo() {
    }

    /** sempre o layout 0. */
    private static int layoutDesejado() {
        // Constant layout id compared against layoutBotoes; with a constant, acertarBotoes redoes
        // work only after layoutBotoes is reset to -1.
        return 0;
    }

    /** POSICIONA OS BOTÕES, AS CÁPSULAS E A LISTA EM VOLTA DO MOSTRADOR. */
    private static void acertarBotoes() {
        // Button size is the larger of 30 dp and 6.6% of the short side: at 1080 px and density 3
        // that is max(90, 71.3) = 90, with a height of 122 for the label.
        if (!ligado || larguraTela <= 0) return;
        int layout = layoutDesejado();
        float dial = raioDial;
        int bt = Math.round(Math.max(vista.getResources().getDisplayMetrics().density * 30f,
                alturaTela * 0.066f));
        int bh = Math.round(bt * 1.36f);
        // The early return comes after computing the sizes, so repeated calls from tique stay
        // cheap unless posicionar or direcaoMudou reset layoutBotoes.
        if (layout == layoutBotoes) return;
        layoutBotoes = layout;
        // dois botões de cada lado do mostrador
        float base = 1.22f * dial + 0.62f * bt;
        float p2 = 1.12f * bt + base;
        float[] dx = {-p2, -base, base, p2};
        for (int i = 0; i < botoes.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) botoes[i].getLayoutParams();
            lp.width = bt;
            lp.height = bh;
            lp.leftMargin = Math.round(cxDial + dx[i] - bt / 2f);
            lp.topMargin = Math.round(cyDial - bt / 2f);
            botoes[i].setLayoutParams(lp);
        }
        // capsulas abraçam os pares de botoes.
        int cw = Math.round((p2 - base) + 1.18f * bt);
        int ch = Math.round(1.18f * bt);
        for (int i = 0; i < capsulas.length; i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) capsulas[i].getLayoutParams();
            lp.width = cw;
            lp.height = ch;
            float meio = i == 0 ? cxDial - p2 : cxDial + base;
            lp.leftMargin = Math.round(meio - 0.59f * bt);
            lp.topMargin = Math.round(cyDial - ch / 2f);
            capsulas[i].setLayoutParams(lp);
        }
        int larg = Math.round(alturaTela * 0.27f), lh = Math.round(alturaTela * 0.06f);
        // The list's right edge stays 11.8% of the short side away from the screen edge, or at the
        // outer right button's edge if that is further left. Its bottom rests 1.95 dial radii
        // above the dial center.
        float maLista = Math.min(larguraTela - alturaTela * 0.118f, cxDial + p2 + 0.5f * bt);
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) lista.getLayoutParams();
        llp.width = larg;
        llp.height = lh * 5 + Math.round(alturaTela * 0.02f);
        llp.leftMargin = Math.round(maLista - larg);
        llp.topMargin = Math.round(cyDial - dial * 1.95f - llp.height);
        lista.setLayoutParams(llp);
        lista.medir(lh, alturaTela);
    }

    /** refaz o layout dos botões. */
    static void direcaoMudou() {
        // Forces acertarBotoes to recompute even though the layout id stays the same.
        layoutBotoes = -1;
        if (ligado) acertarBotoes();
    }

    /**
     * Buttons hide while TecladoMouse.ativo() is true (a throw counts as false) and for bicycles.
     * Lights, engine and "+" need the driver; the lock needs sDono != 0, so an unknown -1 passes,
     * and either the driver or sDono == 1. Alpha is applied only to visible views.
     */
    private static void mostrarBotoes(boolean mostrando, float a) {
        boolean tec;
        try {
            tec = TecladoMouse.ativo();
        } catch (Throwable t) {
            tec = false;
        }
        boolean vis = mostrando && !tec && tipo != T_BICICLETA;
        boolean mot = sMotorista != 0;
        boolean[] bt = {
                vis && mot && temMotor(tipo),
                vis && mot && temMotor(tipo),
                vis && sDono != 0 && (mot || sDono == 1),
                vis && mot && (tipo == T_CARRO || tipo == T_MOTO),
        };
        for (int i = 0; i < botoes.length; i++) {
            if (botoes[i] == null) continue;
            int v = bt[i] ? View.VISIBLE : View.GONE;
            if (botoes[i].getVisibility() != v) botoes[i].setVisibility(v);
            if (bt[i]) botoes[i].setAlpha(a);
        }
        // A capsule shows when either button of its pair does.
        boolean[] cap = {bt[0] || bt[1], bt[2] || bt[3]};
        for (int i = 0; i < capsulas.length; i++) {
            if (capsulas[i] == null) continue;
            int v = cap[i] ? View.VISIBLE : View.GONE;
            if (capsulas[i].getVisibility() != v) capsulas[i].setVisibility(v);
            if (cap[i]) capsulas[i].setAlpha(a);
        }
        // The list closes when "+" is hidden or during the faint start of entry and end of exit
        // (alpha below 0.5).
        if (lista != null && (!bt[3] || a < 0.5f) && lista.getVisibility() == View.VISIBLE) {
            lista.fechar();
        }
    }

    /**
     * Toggles the list; opening always arms the 4 s auto-close.
     */
    private static void alternarLista() {
        if (lista == null) return;
        if (lista.getVisibility() == View.VISIBLE) {
            lista.fechar();
            return;
        }
        lista.abrir();
        handlerPrincipal.removeCallbacks(FECHA_LISTA);
        handlerPrincipal.postDelayed(FECHA_LISTA, 4000);
    }

    /**
     * Runs at most once successfully. Views are added in the order dial, capsules, buttons, list,
     * so later ones draw on top, and each starts GONE at 1×1 px until posicionar. Any throw is
     * logged, and ligado stays false if it happens before the flag is set.
     */
    static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            act = a;
            vista = new Vista(a);
            vista.setVisibility(View.GONE);
            lp = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT);
            a.addContentView(vista, lp);
            for (int i = 0; i < capsulas.length; i++) {
                capsulas[i] = new Capsula(a);
                capsulas[i].setVisibility(View.GONE);
                a.addContentView(capsulas[i], new FrameLayout.LayoutParams(1, 1,
                        Gravity.TOP | Gravity.LEFT));
            }
            for (int i = 0; i < botoes.length; i++) {
                botoes[i] = new BotaoPainel(a, i);
                botoes[i].setVisibility(View.GONE);
                a.addContentView(botoes[i], new FrameLayout.LayoutParams(1, 1,
                        Gravity.TOP | Gravity.LEFT));
            }
            lista = new ListaMais(a);
            lista.setVisibility(View.GONE);
            a.addContentView(lista, new FrameLayout.LayoutParams(1, 1,
                    Gravity.TOP | Gravity.LEFT));
            ligado = true;
            android.content.res.Resources res = a.getResources();
            int w = res.getDisplayMetrics().widthPixels, h = res.getDisplayMetrics().heightPixels;
            // Passes the long side as width and the short side as height, so the layout assumes
            // landscape regardless of the current orientation.
            posicionar(Math.max(w, h), Math.min(w, h));
            Log.i(TAG, "painel do veículo pronto (nativo " + nativoOk() + ")");
        } catch (Throwable t) {
            Log.e(TAG, "o painel do veículo não ligou", t);
        }
    }

    /**
     * The dial radius is 7% of the short side, centered at 79% width and 69% height. For
     * 2400×1080: radius 75.6, center (1896, 745.2), view 219×234 at left 1786, top 605, so the
     * center falls 1.85 radii below the top as Vista expects.
     */
    static void posicionar(int larg, int alt) {
        if (!ligado || larg <= 0 || alt <= 0) return;
        larguraTela = larg;
        alturaTela = alt;
        float dial = alt * 0.07f;
        raioDial = dial;
        cxDial = larg * 0.79f;
        cyDial = alt * 0.69f;
        float vw = dial * 2.9f, vh = dial * 3.1f;
        lp.width = Math.round(vw);
        lp.height = Math.round(vh);
        lp.leftMargin = Math.round(cxDial - vw / 2f);
        lp.topMargin = Math.round(cyDial - dial * 1.85f);
        vista.dimensionar(vw, vh, dial);
        vista.setLayoutParams(lp);
        layoutBotoes = -1;
        acertarBotoes();
    }

    /**
     * Showing restarts polling at once. Hiding skips the exit animation: frames stop, and the dial
     * and buttons go GONE immediately.
     */
    static void visivel(boolean sim) {
        if (!ligado || sim == hudVisivel) return;
        hudVisivel = sim;
        if (sim) {
            handlerPrincipal.removeCallbacks(SONDA);
            handlerPrincipal.post(SONDA);
        } else {
            handlerPrincipal.removeCallbacks(SONDA);
            pararQuadros();
            mostrando = false;
            saindo = false;
            vista.setVisibility(View.GONE);
            mostrarBotoes(false, 0f);
        }
    }

    /** nova conexão: esquece tudo o que o servidor mandou. */
    static void novaConexao() {
        // Clears the server state so values from the previous server are not shown; the vehicle
        // type and sMotorista keep their last values.
        servidorPainel = false;
        km10 = -1;
        nome = "";
        sNitro = sComb = sLataria = sTrava = sFarol = sMotor = -1;
        sDono = sNeon = sPisca = sMalas = sCapo = -1;
        sRolagem = sArfagem = sRumo = -999;
        sTrem = -1;
        if (mostrando) esconder(true);
    }

    /** GUARDA AS PEÇAS QUE O SERVIDOR MANDOU. */
    static void dados(JSONObject pc) {
        // Applies only the keys present, so partial updates keep earlier values. "vh" toggles the
        // panel: off starts the exit animation, on opens it at once when the player is inside and
        // the HUD is visible. optInt without a default gives 0 for non-numeric values.
        try {
            if (pc.has("vh")) {
                boolean s = pc.optInt("vh", 0) != 0;
                if (s != servidorPainel) {
                    servidorPainel = s;
                    if (!s && mostrando) esconder(false);
                    if (s && !mostrando && dentro && hudVisivel) mostrar();
                }
            }
            // The type is clamped into VMAX's range, so 9 becomes 7 and -2 becomes 0, and every
            // table lookup by type stays in bounds.
            if (pc.has("vt")) tipo = Math.max(0, Math.min(VMAX.length - 1, pc.optInt("vt", 0)));
            if (pc.has("vnm")) nome = pc.optString("vnm", "");
            if (pc.has("vm")) sMotor = pc.optInt("vm");
            if (pc.has("vf")) sFarol = pc.optInt("vf");
            if (pc.has("vl")) sTrava = pc.optInt("vl");
            if (pc.has("vd")) sLataria = pc.optInt("vd");
            if (pc.has("vc")) sComb = pc.optInt("vc");
            if (pc.has("vk")) km10 = pc.optInt("vk");
            if (pc.has("vn")) sNitro = pc.optInt("vn");
            if (pc.has("vmo")) sMotorista = pc.optInt("vmo");
            if (pc.has("vcp")) sCapo = pc.optInt("vcp");
            if (pc.has("vpm")) sMalas = pc.optInt("vpm");
            if (pc.has("vpf")) sPisca = pc.optInt("vpf");
            if (pc.has("vne")) sNeon = pc.optInt("vne");
            if (pc.has("vdo")) sDono = pc.optInt("vdo");
            if (pc.has("vrz")) sRumo = pc.optInt("vrz");
            if (pc.has("vpi")) sArfagem = pc.optInt("vpi");
            if (pc.has("vro")) sRolagem = pc.optInt("vro");
            if (pc.has("vtr")) sTrem = pc.optInt("vtr");
        } catch (Throwable t) {
            Log.w(TAG, "painel dados: " + t);
        }
    }

    private static void ler() {
        boolean ok;
        try {
            // 16..19: rumo, arfagem, rolagem e oxigênio; -999 = não lido
            lido[19] = -999f;
            lido[18] = -999f;
            lido[17] = -999f;
            lido[16] = -999f;
            ok = nativoOk() && nLer(lido);
        } catch (Throwable t) {
            ok = false;
        }
        // A failed read leaves lido with old values, but leituraOk false keeps every reader from
        // using them.
        leituraOk = ok && lido[0] != 0;
        dentro = leituraOk && lido[1] != 0;
        // Oxygen is forwarded whenever the native call succeeded and filled slot 19, even if slot
        // 0 reports no valid reading.
        if (ok && lido[19] > -998f) Queda.oxigenio(lido[19]);
        // FORA DO VEÍCULO: A PRÓXIMA ENTRADA TOCA A IGNIÇÃO DE NOVO.
        if (!dentro) ignicaoFeita = false;
    }

    /**
     * Resets all smoothing so the needle starts from zero. It starts invisible (alpha 0) and lets
     * tique fade it in, and it swaps polling for frame callbacks, removing QUADRO first so it is
     * never registered twice.
     */
    private static void mostrar() {
        mostrando = true;
        saindo = false;
        t0Mostra = SystemClock.uptimeMillis();
        ultimoQuadro = t0Mostra;
        // A IGNIÇÃO SÓ TOCA NA PRIMEIRA VEZ DESDE QUE ENTROU NO VEÍCULO.
        comIgnicao = !ignicaoFeita;
        ignicaoFeita = true;
        ponteiro = rpmDes = velSuave = 0f;
        marchaAntes = -2;
        // The climb rate starts again from the first reading of this entry.
        zAntes = Float.NaN;
        popMarcha = 0f;
        vista.setAlpha(0f);
        vista.setVisibility(View.VISIBLE);
        acertarBotoes();
        mostrarBotoes(true, 0f);
        handlerPrincipal.removeCallbacks(SONDA);
        Choreographer.getInstance().removeFrameCallback(QUADRO);
        Choreographer.getInstance().postFrameCallback(QUADRO);
    }

    /** SE O PAINEL ESTÁ NA TELA E NÃO ESTÁ SAINDO. */
    static boolean mostrandoAgora() {
        // False during the exit animation, even though frames are still running.
        return ligado && mostrando && !saindo;
    }

    /** para os quadros do Choreographer. */
    private static void pararQuadros() {
        try {
            Choreographer.getInstance().removeFrameCallback(QUADRO);
        } catch (Throwable ignorar) {
        }
    }

    /** ja = some na hora; senão, com o HUD visível, começa a animação de saída. */
    private static void esconder(boolean ja) {
        // Immediate hide when asked or when the HUD is already hidden; polling resumes after 200
        // ms only if the HUD is visible. Otherwise it starts the exit once, and repeated calls do
        // not restart its timer.
        if (ja || !hudVisivel) {
            mostrando = false;
            saindo = false;
            pararQuadros();
            vista.setVisibility(View.GONE);
            mostrarBotoes(false, 0f);
            if (hudVisivel) {
                handlerPrincipal.removeCallbacks(SONDA);
                handlerPrincipal.postDelayed(SONDA, SONDA_MS);
            }
            return;
        }
        if (!saindo) {
            saindo = true;
            t0Saida = SystemClock.uptimeMillis();
        }
    }

    private static void tique(long agora) {
        // dt is capped at 50 ms so a stalled frame (say 300 ms) does not make the smoothing jump.
        float dt = Math.min(0.05f, (agora - ultimoQuadro) / 1000f);
        ultimoQuadro = agora;
        ler();
        // FORA DO VEÍCULO OU O SERVIDOR DESLIGOU O PAINEL: COMEÇA A SAIR.
        if (!saindo && (!dentro || !servidorPainel)) {
            esconder(false);
        }

        float el = (agora - t0Mostra) / 1000f;
        float a, dy;
        if (saindo) {
            // Exit: progress st runs 0..1 over 350 ms, the view drops quadratically by up to 0.6
            // radius and fades linearly. At 175 ms st = 0.5, dy = 0.15 radius, alpha 0.5.
            float st = Math.min(1f, (agora - t0Saida) / (float) SAIDA_MS);
            dy = st * st * raioDial * 0.60f;
            a = 1f - st;
            if (st >= 1f) {
                // At the end of the exit, esconder(true) stops the frames and reposts SONDA;
                // returning skips the rest of the frame.
                esconder(true);
                return;
            }
        } else if (el < ENTRADA_MS / 1000f) {
            // Entry is a cubic ease-out over 450 ms: at 225 ms q = 0.5, alpha 0.875, and the view
            // is still 0.075 radius low.
            float q = 1f - el / (ENTRADA_MS / 1000f);
            a = 1f - q * q * q;
            dy = (1f - a) * raioDial * 0.60f;
        } else {
            a = 1f;
            dy = 0f;
        }

        int vMax = VMAX[tipo];
        boolean motor = temMotor(tipo);
        float kmh = (PainelVeiculo.leituraOk) ? lido[2] : 0f;
        float marchaLida = PainelVeiculo.leituraOk ? lido[5] : 0f;
        boolean ligadoMot = (PainelVeiculo.leituraOk) ? lido[7] != 0 : (PainelVeiculo.sMotor == 1);

        float carga;
        if (comIgnicao) {
            // The ignition sweep starts 0.25 s after showing and lasts 1.2 s. The needle follows
            // sin(π·carga), peaking at full scale when el = 0.85 and returning to 0 at 1.45 s;
            // before 0.25 s it is held at 0.
            carga = (el - 0.25f) / (IGNICAO_MS / 1000f);
        } else {
            carga = 1f;
        }
        if (!saindo && carga >= 0f && carga < 1f) {
            float bump = (float) Math.sin(carga * Math.PI);
            ponteiro = rpmDes = bump;
            velSuave = bump * vMax;
        } else if (!saindo && carga < 0f) {
            ponteiro = 0f;
        } else {
            // After the sweep, or during exit, the needle chases the live speed. With dt 16 ms,
            // the 80 ms time constant gives sub = 1 - e^-0.2 ≈ 0.181 of the gap per frame.
            float alvo = Math.max(0f, Math.min(1f, kmh / vMax));
            float sub = 1f - (float) Math.exp(-dt / 0.08f);
            ponteiro += (alvo - ponteiro) * sub;
            velSuave += (kmh - velSuave) * sub;
            float rpmAlvo = 0f;
            if (motor) {
                if (tipo == T_AVIAO || tipo == T_HELI || tipo == T_BARCO || tipo == T_TREM) {
                    // Aircraft, helicopters, boats and trains take rpm straight from the gas
                    // value: 0.5 gives 0.53, and an engine that is off gives 0.
                    rpmAlvo = ligadoMot ? (Math.abs(marchaLida) * 0.90f + 0.08f) : 0f; // gas 0..1
                } else if (ligadoMot) {
                    int m = marchaMostra;
                    if (m <= 0)
                        m = marchaPelaVelocidade(kmh);
                    m = Math.max(1, Math.min(6, m));
                    float lo = MARCHA_LO[m];
                    float hi = (m < 6 ? MARCHA_LO[m + 1] : vMax);
                    // Road vehicles place the speed inside the current gear's band: 70 km/h in 3rd
                    // (55..90) gives 15/35 ≈ 0.43, which maps to 0.43·0.8 + 0.1 ≈ 0.44. Neutral or
                    // reverse use the gear derived from speed instead.
                    rpmAlvo = Math.max(0f, Math.min(1f, (kmh - lo) / Math.max(1f, hi - lo))) * 0.80f + 0.10f;
                    // Near standstill rpm follows the gas (0.45·gas + 0.10); coasting with under
                    // 5% gas drops the band value to 75%.
                    if (kmh < 3f)
                        rpmAlvo = Math.abs(marchaLida) * 0.45f + 0.10f;
                    else if (Math.abs(marchaLida) < 0.05f)
                        rpmAlvo *= 0.75f;
                }
            }
            float k2 = 1f - (float) Math.exp(-dt / 0.12f);
            rpmDes += (rpmAlvo - rpmDes) * k2;
        }

        if (temMarcha(tipo)) {
            float vAlvo = PainelVeiculo.leituraOk ? lido[3] : kmh;      // abaixo de -3 = andando de ré
            int marchaR = PainelVeiculo.leituraOk ? Math.round(lido[4]) : -1;
            int mf;
            // Order matters: engine off, or stopped without gas, shows N first. Next, native gear
            // 0 or a signed speed below -3 shows R. Then a positive native gear is used (capped at
            // 6), and only otherwise the gear from the speed table.
            if (!ligadoMot || (kmh < 1.5f && Math.abs(marchaLida) < 0.05f)) {
                mf = -1;
            } else if (marchaR == 0 || vAlvo < -3f) {
                mf = 0;
            } else if (marchaR > 0) {
                mf = Math.min(6, marchaR);
            } else {
                mf = marchaPelaVelocidade(kmh);
            }
            if (mf != marchaMostra) {
                marchaMostra = mf;
                // The first gear value of a showing does not pop; later changes set popMarcha to
                // 1, which decays at 5 per second (0.2 s).
                if (marchaAntes != -2) popMarcha = 1f;
                marchaAntes = mf;
            }
        }
        popMarcha = Math.max(0f, popMarcha - 5f * dt);

        // VARIÔMETRO (m/s), SUAVIZADO PARA O NÚMERO NÃO TREMER COM A LEITURA CRUA
        if (PainelVeiculo.leituraOk && dt > 0f) {
            float z = lido[12];
            if (!Float.isNaN(zAntes)) {
                float instV = (z - zAntes) / dt;
                float k = Math.min(1f, dt / 0.40f);
                vario += (instV - vario) * k;
            }
            zAntes = z;
        }

        vista.setTranslationY(dy);
        vista.setAlpha(a);
        vista.invalidate();

        // Engine and lights prefer the native read, then the server value. The lock prefers the
        // server value, so a server 0 shows unlocked even if slot 15 says otherwise; the native
        // slot is used only while the server state is unknown (-1).
        boolean mot = PainelVeiculo.leituraOk ? lido[7] != 0 : (sMotor == 1);
        boolean far = PainelVeiculo.leituraOk ? lido[8] != 0 : (sFarol == 1);
        boolean trv = (PainelVeiculo.sTrava == 1) || (PainelVeiculo.sTrava < 0 && PainelVeiculo.leituraOk && lido[15] != 0);
        // The "+" button's on state is whether the list is open.
        boolean[] estados = {far, mot, trv,
                PainelVeiculo.lista != null && PainelVeiculo.lista.getVisibility() == View.VISIBLE};
        // Re-runs the layout in frames whose millisecond clock lands in the first 20 ms of each
        // 1024 ms window; acertarBotoes itself returns early unless a reset is pending.
        if ((agora & 0x3FF) < 20) acertarBotoes();
        mostrarBotoes(true, a);
        for (int i = 0; i < botoes.length; i++) {
            if (botoes[i] != null) botoes[i].estado(estados[i], dt);
        }
    }

    /**
     * Returns the highest gear whose minimum speed is at or below kmh, starting from 1: 10 gives
     * 1, 60 gives 3, 200 gives 6.
     */
    private static int marchaPelaVelocidade(float kmh) {
        int m = 1;
        for (int i = 2; i <= 6; i++)
            if (kmh >= MARCHA_LO[i]) m = i;
        return m;
    }

    /**
     * Builds small stroke icons centered on the origin and scaled by tam, for glifo to translate
     * into place. In this class glifo asks only for "comb" and "lataria"; an unknown name yields
     * an empty path.
     */
    static Path montarGlifo(String tipo, float tam) {
        Path p = new Path();
        RectF rr = new RectF();
        if ("motor".equals(tipo)) {
            p.addRect(-tam * 0.7f, -tam * 0.3f, tam * 0.7f, tam * 0.5f, Path.Direction.CW);
            p.moveTo(-tam * 0.2f, -tam * 0.3f);
            p.lineTo(-tam * 0.2f, -tam * 0.7f);
            p.lineTo(tam * 0.3f, -tam * 0.7f);
            p.lineTo(tam * 0.3f, -tam * 0.3f);
            p.moveTo(tam * 0.7f, 0f);
            p.lineTo(tam * 1.0f, 0f);
            p.moveTo(-tam * 0.7f, 0f);
            p.lineTo(-tam * 1.0f, 0f);
        } else if ("farol".equals(tipo)) {
            rr.set(-tam * 0.8f, -tam * 0.6f, tam * 0.4f, tam * 0.6f);
            p.moveTo(-tam * 0.2f, -tam * 0.6f);
            p.arcTo(rr, -90f, 180f, false);
            p.close();
            for (int i = -1; i <= 1; i++) {
                p.moveTo(tam * 0.55f, i * tam * 0.40f);
                p.lineTo(tam * 1.0f, i * tam * 0.40f);
            }
        } else if ("trava".equals(tipo)) {
            p.addRect(-tam * 0.55f, -tam * 0.10f, tam * 0.55f, tam * 0.70f, Path.Direction.CW);
            rr.set(-tam * 0.35f, -tam * 0.55f, tam * 0.35f, tam * 0.15f);
            p.moveTo(-tam * 0.35f, -tam * 0.20f);
            p.arcTo(rr, 180f, 180f, false);
        } else if ("freio".equals(tipo)) {
            p.addCircle(0f, 0f, tam * 0.75f, Path.Direction.CW);
        } else if ("comb".equals(tipo)) {
            p.addRect(-tam * 0.60f, -tam * 0.80f, tam * 0.30f, tam * 0.80f, Path.Direction.CW);
            p.moveTo(tam * 0.35f, -tam * 0.30f);
            p.lineTo(tam * 0.70f, -tam * 0.30f);
            p.lineTo(tam * 0.70f, tam * 0.50f);
        } else if ("lataria".equals(tipo)) {
            p.moveTo(-tam * 0.90f, tam * 0.30f);
            p.lineTo(-tam * 0.60f, -tam * 0.20f);
            p.lineTo(-tam * 0.20f, -tam * 0.50f);
            p.lineTo(tam * 0.40f, -tam * 0.50f);
            p.lineTo(tam * 0.90f, 0f);
            p.lineTo(tam * 0.90f, tam * 0.30f);
            p.close();
        }
        return p;
    }

    /**
     * Scales the color's own alpha by f clamped to 0..1 and keeps the RGB: 0xE6 (230) at f = 0.5
     * becomes 115 (0x73).
     */
    private static int comAlfa(int cor, float f) {
        int a = Color.alpha(cor);
        int na = Math.round(a * Math.max(0f, Math.min(1f, f)));
        return (na << 24) | (cor & 0x00FFFFFF);
    }

    /** LÊ UM ÍCONE DE bc_hud/ (PRIMEIRO DA PASTA EXTERNA DO APP, DEPOIS DOS ASSETS). */
    private static Bitmap bitmap(Context c, String nome) {
        // A file under the app's external files directory takes precedence; the asset copy is read
        // only when that file does not exist or opening it throws. A missing icon returns null,
        // and the draw code checks for null.
        try {
            File f = new File(c.getExternalFilesDir(null), "bc_hud/" + nome);
            if (f.isFile()) {
                InputStream is = new FileInputStream(f);
                try { return BitmapFactory.decodeStream(is); } finally { is.close(); }
            }
        } catch (Throwable ignorar) {
        }
        try {
            InputStream is = c.getAssets().open("bc_hud/" + nome);
            try { return BitmapFactory.decodeStream(is); } finally { is.close(); }
        } catch (Throwable t) {
            Log.w(TAG, "painel sem o ícone " + nome);
            return null;
        }
    }

    /** SÓ CARRO E MOTO MOSTRAM MARCHA. */
    static boolean temMarcha(int t) {
        return t == T_CARRO || t == T_MOTO;
    }

    /** AVIÃO E HELI. */
    static boolean aereo(int t) {
        return t == T_AVIAO || t == T_HELI;
    }

    /** BICICLETA NÃO TEM MOTOR. */
    static boolean temMotor(int t) {
        return t != T_BICICLETA;
    }

    /** cor da luz de estado de cada botão */
    static int corEstado(int idx, boolean on) {
        // The lock is inverted: locked (on) shows red and unlocked green. "+" shows neon when the
        // list is open and a faint white otherwise.
        if (idx == 3) return on ? NEON : 0x2EFFFFFF;
        if (idx == 2) return on ? VERMELHO : VERDE;
        return on ? VERDE : VERMELHO;
    }

    /**
     * Called once from nativoOk; the returned bits are cached there, with value 1 meaning reading
     * is available.
     */
    static native int nIniciar();

    /** leitura nativa. */
    static native boolean nLer(float[] v);
}
