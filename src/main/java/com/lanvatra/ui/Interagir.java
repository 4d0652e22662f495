/*
 * Overlays a scaled, animated interaction button on the activity and shows it only while the HUD
 * allows it and the last server packet carried a non-empty label. Server packets go into dados(),
 * HUD changes into visivel(), surface sizes into posicionar(), and all of them meet in acertar(),
 * which sets visibility and layout. Taps, E/F keys and state-based key input pass through
 * disparar(), which debounces and either sends the action command to chat or starts the ride flow.
 * The ride flow polls the vehicle reading on the main thread and falls back to the chat command
 * when the deadline passes. All state is static and shared, so ligar() must run before any method
 * that touches the view has an effect.
 */
package com.lanvatra.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evdedor.game.SAMP;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Botão de interação — aparece quando o servidor manda a tag "it".
 *
 * O servidor manda assim:
 *   it:texto   rótulo principal (vazio = sem interação por perto)
 *   is:texto   rótulo secundário, menor
 *   ii:chave   qual ícone desenhar
 *   ia:/cmd    o comando a enviar quando o botão é tocado
 *             (se não começar com "/", vale "/entrar")
 *
 * Carona: abre o painel do jogo e vigia por 3,5 s; se o jogador não
 * entrou num veículo nesse tempo, manda "/carona" no chat.
 *
 * Teclado de verdade: as teclas E/F acionam o botão, e um chip
 * mostra a tecla do mapeamento atual.
 */
final class Interagir {

    private static final String CARONA = "/carona";
    /**
     * With the 250 ms step below, the watcher checks the vehicle reading about 14 times before it
     * gives up.
     */
    private static final long CARONA_ESPERA_MS = 3500L;
    private static final long CARONA_PASSO_MS = 250L;
    /**
     * A trigger less than 650 ms after the last accepted one is dropped, so a tap at t=1000 blocks
     * triggers until t=1650.
     */
    private static final long DEBOUNCE_MS = 650L;
    private static final int NEON = 0xFFECCE80;
    private static final String TAG = "BCUI";

    // versão do módulo
    static final int VERSAO = 2;

    private static Activity act;
    private static Botao botao;
    private static FrameLayout camada;
    /**
     * Uptime deadline of the pending ride request; 0 means no watch is running, and the watcher
     * and novaConexao() both reset it to 0.
     */
    private static long caronaAte;
    /**
     * Surface size as last accepted by posicionar(); aplicarPosicao() refuses to lay out while the
     * width is still 0.
     */
    private static int h;
    private static boolean ligado;
    /**
     * Last seen vehicle-panel state, cached so acertar() and vigiar() relayout only when it flips.
     */
    private static boolean noVeiculo;
    /**
     * Set by visivel(); the button shows only when this and servidorTem are both true.
     */
    private static boolean permitido;
    private static boolean servidorTem;
    private static String teclaDica = "E";
    private static long ultimoToque;
    private static int w;
    /**
     * Reused buffer for the native vehicle read: index 0 marks a valid reading and index 1 marks
     * being inside a vehicle.
     */
    private static final float[] leituraVeic = new float[20];
    /**
     * Bound to the main looper, so the ride watcher always runs on the UI thread.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());
    private static String texto = "";
    private static String sub = "";
    private static String icone = "mao";
    private static String acao = "/entrar";
    private static float dp = 1f;
    private static Typeface fonte = Typeface.DEFAULT_BOLD;

    /** Vigia da carona: se não entrou no veículo a tempo, pede no chat. */
    private static final Runnable VIGIA_CARONA = new Runnable() {
        public void run() {
            // A cleared deadline means the watch was cancelled or already finished, so a late post
            // does nothing and is not rescheduled.
            if (caronaAte == 0L) return;
            // Only a definite 1 ends the watch early; 0 and an unavailable reading (-1) keep
            // polling until the deadline.
            if (dentroDeVeiculo() == 1) {
                caronaAte = 0L;
                Log.i(TAG, "carona: entrou andando (G)");
                return;
            }
            // The watcher reposts itself every step until the deadline, then falls through to send
            // the chat command exactly once.
            if (SystemClock.uptimeMillis() < caronaAte) {
                H.postDelayed(this, CARONA_PASSO_MS);
                return;
            }
            caronaAte = 0L;
            try {
                SAMP a = (SAMP)act;
                if (a != null && a.ui != null) a.ui._chatSend(CARONA);
                Log.i(TAG, "carona: não sentou em 3,5 s -> /carona");
            } catch (Throwable t) {
                Log.w(TAG, "carona enviar: " + t);
            }
        }
    };

    private Interagir() {}

    static void ligar(Activity act) {
        // Runs once: after a successful setup ligado blocks repeat calls. If setup throws before
        // ligado is set, a later call retries from the start.
        if (ligado || act == null) return;
        try {
            Interagir.act = act;
            dp = act.getResources().getDisplayMetrics().density;
            try {
                // When the bundled font cannot be loaded, a condensed bold system font is used so
                // the labels still render.
                fonte = Typeface.createFromAsset(act.getAssets(),
                        "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable t) {
                fonte = Typeface.create("sans-serif-condensed",
                        Typeface.BOLD);
            }
            camada = new FrameLayout(act);
            camada.setClickable(false);        // o toque passa pro jogo
            camada.setFocusable(false);
            camada.setFocusableInTouchMode(false);
            camada.setClipChildren(false);
            botao = new Botao(act);
            botao.setVisibility(View.GONE);
            // The 1x1 size is only a placeholder; aplicarPosicao() replaces size and margins once
            // the surface size is known.
            camada.addView(botao, new FrameLayout.LayoutParams(
                    1, 1, Gravity.TOP | Gravity.LEFT));
            act.addContentView(camada,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Must be set before posicionar() below, because posicionar() returns early while
            // ligado is false.
            ligado = true;
            // posição inicial com as dimensões da tela, em paisagem
            int maior = Math.max(act.getResources().getDisplayMetrics()
                    .widthPixels,
                    act.getResources().getDisplayMetrics().heightPixels);
            int menor = Math.min(act.getResources().getDisplayMetrics()
                    .widthPixels,
                    act.getResources().getDisplayMetrics().heightPixels);
            // Passing the larger dimension as width assumes landscape; a later posicionar() call
            // from the renderer replaces these values.
            posicionar(maior, menor);
            Log.i(TAG, "botão de interagir pronto");
        } catch (Throwable t) {
            Log.e(TAG, "o botão de interagir não ligou", t);
        }
    }

    /** Pacote recebido do servidor (ou o vazio que o esconde). */
    static void dados(JSONObject o) {
        // A packet without "it" leaves every field as it was. An "it" that is empty after trimming
        // hides the button.
        if (!o.has("it")) return;
        texto = o.optString("it", "").trim();
        sub = o.optString("is", "");
        icone = o.optString("ii", "mao");
        String a = o.optString("ia", "");
        // For example "ia":"/abrir" is kept, while "abrir" or a missing value becomes "/entrar".
        acao = a.startsWith("/") ? a : "/entrar";
        // dica do teclado: cada mapeamento diz a tecla dele
        try {
            // The ride mapping's key label is used only when the action is the ride command and PC
            // keyboard mode is off. Any failure falls back to "E".
            teclaDica = TeclasMapa.rotulo(
                    CARONA.equals(acao) && !Ajustes.tecladoPc()
                            ? "carona" : "interagir");
        } catch (Throwable ig) { teclaDica = "E"; }
        // Whitespace-only labels count as empty because texto was trimmed above.
        servidorTem = !texto.isEmpty();
        if (botao != null) botao.trocou();
        acertar();
    }

    /** Liga junto com o HUD (fica invisível até o servidor avisar). */
    static void visivel(boolean mostrar) {
        // Repeated calls with the same value are ignored, so acertar() runs only on real changes.
        if (mostrar == permitido) return;
        permitido = mostrar;
        acertar();
    }

    /** Conexão nova: some até o servidor avisar de novo. */
    static void novaConexao() {
        // Only the label and the ride watch are cleared; sub, icon and action stay until the next
        // "it" packet replaces them.
        texto = "";
        servidorTem = false;
        caronaAte = 0L;
        H.removeCallbacks(VIGIA_CARONA);
        acertar();
    }

    /** Renderer pronto ou mudou o tamanho da superfície. */
    static void posicionar(int surfW, int surfH) {
        // Non-positive sizes are ignored, which keeps the last good layout when the renderer
        // reports 0.
        if (!ligado || surfW <= 0 || surfH <= 0) return;
        Interagir.w = surfW;
        Interagir.h = surfH;
        aplicarPosicao();
    }

    private static void aplicarPosicao() {
        if (botao == null || Interagir.w <= 0) return;
        // raio proporcional à largura (19 @640), mais largo que alto
        // pra caber o rótulo
        int r = Math.round(Interagir.w * 19f / 640f);
        // These locals shadow the static surface size, which is why the static fields are read as
        // Interagir.w and Interagir.h.
        int w = Math.round(r * 4.6f);
        int h = Math.round(r * 2f + r * 1.5f);
        // posição no espaço da arte original (640x448)
        final float cx1 = 497f, cy = 229f;
        float xo = Interagir.w * cx1 / 640f;
        float yo = Interagir.h * cy / 448f;
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams)botao.getLayoutParams();
        lp.width = w;
        lp.height = h;
        // Centres the view horizontally on the anchor: round(994 - 87.5) = 907 in the example.
        lp.leftMargin = Math.round(xo - w / 2f);
        // o centro do círculo fica na âncora
        lp.topMargin = Math.round(yo - r);
        // The view draws and hit-tests with raio, so it must match the size computed here.
        botao.raio = r;
        botao.setLayoutParams(lp);
    }

    /** Mostra/esconde e reaplica a posição quando o HUD de veículo muda. */
    private static void acertar() {
        if (botao == null) return;
        boolean mostrar = permitido && servidorTem;
        // When the vehicle panel state changes, the layout is reapplied before visibility is set.
        boolean veic = PainelVeiculo.mostrandoAgora();
        if (veic != noVeiculo) {
            noVeiculo = veic;
            aplicarPosicao();
        }
        botao.mostrar(mostrar);
    }

    /** Tick por frame: só vigia a mudança de estado do painel pra acertar(). */
    static void vigiar() {
        // Runs every frame, so it returns at once while the button is hidden and only compares the
        // panel state otherwise.
        if (botao == null || botao.getVisibility() != View.VISIBLE) return;
        if (PainelVeiculo.mostrandoAgora() != noVeiculo) acertar();
    }

    /** O botão está na tela agora mesmo. */
    static boolean naTela() {
        // While the hide animation runs, the view is still VISIBLE but alvo is already false, so
        // keys stop working as soon as hiding begins.
        return botao != null && botao.alvo
                && botao.getVisibility() == View.VISIBLE;
    }

    private static void disparar() {
        long agora = SystemClock.uptimeMillis();
        // ultimoToque is updated before sending, so a send that throws still starts the debounce
        // window.
        if (agora - ultimoToque < DEBOUNCE_MS || act == null) return;
        ultimoToque = agora;
        try {
            SAMP a = (SAMP)act;
            // The cast throws for any other activity type; the catch below absorbs it, and the
            // pulse still plays.
            if (CARONA.equals(acao)) carona(a);
            else if (a.ui != null) a.ui._chatSend(acao);
            Log.i(TAG, "interagir: " + texto + " -> " + acao);
        } catch (Throwable t) {
            Log.w(TAG, "interagir enviar: " + t);
        }
        // Only triggers that passed the debounce check flash the ring.
        if (botao != null) botao.pulso();
    }

    // -- carona ---------------------------------------------------------

    /** Pede carona: abre o painel G do jogo e vigia o desfecho. */
    private static void carona(final SAMP a) {
        // Without a ui nothing is sent and no watch starts, so a later trigger can try again.
        if (a.ui == null) return;
        long agora = SystemClock.uptimeMillis();
        // While a watch is pending, repeat triggers neither resend the panel key nor extend the
        // deadline.
        if (caronaAte != 0L && agora < caronaAte) return;  // em curso
        a.ui._sendButtonPanelKey(10);
        // The deadline is taken after the panel key is sent, and any pending watcher is removed so
        // only one polling chain exists.
        caronaAte = SystemClock.uptimeMillis() + CARONA_ESPERA_MS;
        H.removeCallbacks(VIGIA_CARONA);
        H.postDelayed(VIGIA_CARONA, CARONA_PASSO_MS);
    }

    /** 1 = dentro de veículo, 0 = fora, -1 = leitura indisponível. */
    private static int dentroDeVeiculo() {
        try {
            if (!PainelVeiculo.nativoOk()) return -1;
            float[] r = leituraVeic;
            // A failed read or a zero validity flag both count as unavailable, which the watcher
            // treats like "not in a vehicle yet".
            if (!PainelVeiculo.nLer(r) || r[0] == 0f) return -1;
            return r[1] != 0f ? 1 : 0;
        } catch (Throwable t) {
            return -1;
        }
    }

    // -- teclado real --------------------------------------------------

    /** Mapeamento mudou: recarrega dica e redesenha. */
    static void mapaMudou() {
        try {
            // Uses the same key-label rule as dados(), but on failure the previous label is kept
            // instead of resetting to "E".
            teclaDica = TeclasMapa.rotulo(
                    CARONA.equals(acao) && !Ajustes.tecladoPc()
                            ? "carona" : "interagir");
            // postInvalidate is used here because, unlike invalidate, it may be called off the UI
            // thread.
            if (botao != null) botao.postInvalidate();
        } catch (Throwable ig) { }
    }

    /** Tecla genérica por ESTADO de botão (apertou/soltou). */
    static boolean teclaAcao(boolean g, boolean dn, boolean up) {
        try {
            // Returning false leaves the key to other handlers when the button is hidden or a text
            // keyboard or dialog is open.
            if (!naTela()) return false;
            if (act == null) return false;
            SAMP a = (SAMP)act;
            if (a.ui == null || a.ui.getKeyboardState()
                    || a.ui.getDialogState()) return false;
            // A press fires on the down state and a release only clears the pressed look. If both
            // flags are set, the press wins.
            if (dn) {
                if (botao != null) botao.apertar(true);
                disparar();
            } else if (up && botao != null) botao.apertar(false);
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Teclado de verdade: as teclas E e F acionam o botão. */
    static boolean tecla(KeyEvent e) {
        try {
            int k = e.getKeyCode();
            // Only E and F are handled; every other key is left to the caller.
            if (k != KeyEvent.KEYCODE_E
                    && k != KeyEvent.KEYCODE_F) return false;
            if (!naTela()) return false;
            if (act == null) return false;
            SAMP a = (SAMP)act;
            if (a.ui == null || a.ui.getKeyboardState()
                    || a.ui.getDialogState()) return false;
            // Held keys send repeats with repeatCount > 0. These are still consumed but fire
            // nothing, so holding E triggers once.
            if (e.getAction() == KeyEvent.ACTION_DOWN
                    && e.getRepeatCount() == 0) {
                if (botao != null) botao.apertar(true);
                disparar();
            } else if (e.getAction() == KeyEvent.ACTION_UP && botao != null)
                botao.apertar(false);
            return true;
        } catch (Throwable t) { return false; }
    }

    private static boolean temTeclado() {
        try {
            // Reports a hardware QWERTY keyboard from the configuration, and onDraw uses it to
            // decide whether to draw the key chip.
            return act != null
                    && act.getResources().getConfiguration()
                            .keyboard
                            == Configuration.KEYBOARD_QWERTY;
        } catch (Throwable t) { return false; }
    }

    // -- botão -----------------------------------------------------

    /** Círculo com anel neon pulsante, ícone desenhado em traço,
     *  pílula com os rótulos e, com teclado real, o chip da tecla. */
    private static final class Botao extends View {
        /**
         * Circle radius in pixels, written by aplicarPosicao(); drawing and hit testing both take
         * the circle centre as (width/2, raio).
         */
        int raio = 40;
        /**
         * Target visibility. It changes at once in mostrar(), while escala animates toward it.
         */
        boolean alvo;
        private boolean apertado;
        /**
         * escala is the show/hide scale from 0 to 1, brilho the flash strength from 0 to 1, and
         * respira the breathing phase from 0 to 1.
         */
        private float escala = 0f, brilho, respira;
        private ValueAnimator animEscala, animBrilho, animRespira;

        private final Paint sombra = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint traco = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tracoSombra = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cheio = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint anel = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txtSub = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pilula = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint chip = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path p = new Path();
        private final RectF rf = new RectF();

        Botao(Context c) {
            super(c);
            // Kept out of focus so the hardware keys handled by tecla() are not captured by this
            // view.
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(true);
            // Forces onDraw to run, since the view draws everything itself.
            setWillNotDraw(false);

            traco.setStyle(Paint.Style.STROKE);
            traco.setStrokeCap(Paint.Cap.ROUND);
            traco.setStrokeJoin(Paint.Join.ROUND);
            traco.setColor(0xFFFFFFFF);
            tracoSombra.setStyle(Paint.Style.STROKE);
            tracoSombra.setStrokeCap(Paint.Cap.ROUND);
            tracoSombra.setStrokeJoin(Paint.Join.ROUND);
            tracoSombra.setColor(0x99000000);
            cheio.setStyle(Paint.Style.FILL);
            cheio.setColor(0xFFFFFFFF);
            anel.setStyle(Paint.Style.STROKE);
            anel.setColor(NEON);
            txt.setTypeface(fonte);
            txt.setColor(0xFFFFFFFF);
            txt.setTextAlign(Paint.Align.CENTER);
            // The shadow values are repeated in onDraw after the chip borrows this paint, so
            // changes must be made in both places.
            txt.setShadowLayer(2.5f * dp, 0, 0.6f * dp, 0xFF000000);
            txtSub.setTypeface(fonte);
            txtSub.setColor(0xD9FFFFFF);
            txtSub.setTextAlign(Paint.Align.CENTER);
            txtSub.setShadowLayer(2f * dp, 0, 0.5f * dp, 0xFF000000);
            pilula.setColor(0x8C070709);
            chip.setColor(0xE6FFFFFF);
        }

        void trocou() { invalidate(); }

        void mostrar(boolean v) {
            // Only a change of target starts an animation; calling again with the same value keeps
            // the running one.
            if (v == alvo) return;
            alvo = v;
            if (animEscala != null) animEscala.cancel();
            if (v) {
                setVisibility(View.VISIBLE);
                // Animating from the current escala lets a show that interrupts a hide continue
                // from the current size instead of jumping.
                animEscala = ValueAnimator.ofFloat(escala, 1f);
                animEscala.setDuration(180);
                pulso();                            // entra com piscada
                respirar(true);
            } else {
                animEscala = ValueAnimator.ofFloat(escala, 0f);
                animEscala.setDuration(140);
                respirar(false);
                // Clears the pressed state so a button hidden mid-press does not reappear shrunk
                // or fire on a later release.
                apertado = false;
            }
            animEscala.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator a) {
                    escala = (Float)a.getAnimatedValue();
                    // The view becomes GONE only once a hide has shrunk it to about 0; during a
                    // show, alvo is true and this never triggers.
                    if (!alvo && escala <= 0.001f) setVisibility(View.GONE);
                    invalidate();
                }
            });
            animEscala.start();
        }

        /** Ciclo de respiração do anel (vai e volta, linear). */
        private void respirar(boolean ligar) {
            if (animRespira != null) {
                animRespira.cancel();
                animRespira = null;
            }
            // Stopping also resets the phase, so the ring drops to its base glow.
            respira = 0f;
            if (!ligar) return;
            animRespira = ValueAnimator.ofFloat(0f, 1f);
            // With REVERSE each leg lasts 1700 ms, so a full in-and-out breath takes 3.4 s.
            animRespira.setDuration(1700);
            animRespira.setRepeatCount(ValueAnimator.INFINITE);
            animRespira.setRepeatMode(ValueAnimator.REVERSE);
            animRespira.setInterpolator(new LinearInterpolator());
            animRespira.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator a) {
                    respira = (Float)a.getAnimatedValue();
                    invalidate();
                }
            });
            animRespira.start();
        }

        /** Piscada (ao aparecer e ao ser acionado). */
        void pulso() {
            if (animBrilho != null) animBrilho.cancel();
            // While pressed the flash animates from 1 to 1 and the ring stays lit; once released
            // it fades from 1 to 0 over 420 ms.
            final float de = apertado ? 1f : 0f;
            animBrilho = ValueAnimator.ofFloat(1f, de);
            animBrilho.setDuration(420);
            animBrilho.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator a) {
                    brilho = (Float)a.getAnimatedValue();
                    invalidate();
                }
            });
            animBrilho.start();
        }

        void apertar(boolean v) {
            apertado = v;
            if (v) {
                // confirmação instantânea no toque: brilho no pico;
                // o decaimento só depois de soltar
                if (animBrilho != null) animBrilho.cancel();
                brilho = 1f;
            } else pulso();
            invalidate();
        }

        @Override public boolean onTouchEvent(MotionEvent e) {
            // Returning false while hidden or fading out lets the touch pass through to the game.
            if (!alvo) return false;
            // área de toque: o círculo com margem de 1,35× ou a faixa
            // dos rótulos abaixo do centro
            float cx = getWidth() / 2f;
            float cy = raio;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    float ddx = e.getX() - cx, ddy = e.getY() - cy;
                    // With raio = 38 the round hit area reaches 38*1.35 = 51.3 px from the centre.
                    boolean noFab = ddx * ddx + ddy * ddy
                            <= raio * raio * 1.35f * 1.35f;
                    // The label band is any point below the circle centre inside the view, within
                    // 42% of the width on either side: 73.5 px for a 175 px view.
                    boolean naAlca = e.getY() > cy && e.getY() < getHeight()
                            && Math.abs(ddx) < getWidth() * 0.42f;
                    boolean dentro = noFab || naAlca;
                    if (dentro) apertar(true);
                    // Returning false on DOWN gives up the gesture, so touches outside both areas
                    // do not block the game.
                    return dentro;
                }
                case MotionEvent.ACTION_UP:
                    // The action fires on release, not on press, and only if the press started in
                    // the hit area.
                    if (apertado) {
                        apertar(false);
                        disparar();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture restores the look without sending anything.
                    if (apertado) apertar(false);
                    return true;
            }
            // Other events such as MOVE are consumed only while pressed.
            return apertado;
        }

        @Override protected void onDraw(Canvas c) {
            if (escala <= 0.001f) return;
            float cx = getWidth() / 2f, cy = raio;
            float rr = raio;
            // Pressing shrinks the whole drawing to 92% of the current show scale.
            float s = escala * (apertado ? 0.92f : 1f);

            c.save();
            // The pivot sits 0.6 radius below the circle centre, between icon and labels, so the
            // drawing grows from there.
            c.scale(s, s, cx, rr * 0.6f + cy);

            // sombra projetada
            sombra.setShader(new RadialGradient(
                    cx, cy, rr * 1.15f,
                    new int[] { 0x66000000, 0x33000000, 0x00000000 },
                    new float[] { 0f, 0.6f, 1f },
                    Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, rr * 1.15f, sombra);

            // anel neon: respira sozinho, acende no toque
            float cargaA = Math.max(brilho, 0.22f + 0.28f * respira);
            float ra = rr * 0.9f;
            anel.setStrokeWidth(Math.max(1f, 6.5f * dp));
            // Three passes from wide and faint to thin and bright make the glow. At charge 0.5 the
            // alphas are 20, 45 and 172.
            anel.setAlpha((int)(40 * cargaA));
            c.drawCircle(cx, cy, ra, anel);
            anel.setStrokeWidth(Math.max(1f, 3.4f * dp));
            anel.setAlpha((int)(90 * cargaA));
            c.drawCircle(cx, cy, ra, anel);
            anel.setStrokeWidth(Math.max(1f, 1.9f * dp));
            anel.setAlpha((int)(255 * Math.min(1f, cargaA * 1.35f)));
            c.drawCircle(cx, cy, ra, anel);

            // ícone
            float mu = rr * 0.52f;                   // unidade do ícone
            float espessura = mu * 0.17f;
            // The shadow stroke is 2 dp wider than the white stroke, so it shows as an outline
            // once linha() draws the white on top.
            tracoSombra.setStrokeWidth(Math.max(2f, espessura) + 2f * dp);
            traco.setStrokeWidth(Math.max(2f, espessura));
            desenharIcone(c, cx, cy, mu);

            // rótulos
            String t = texto == null ? "" : texto.toUpperCase(Locale.ROOT);
            txt.setTextSize(rr * 0.5f);
            txtSub.setTextSize(rr * 0.36f);
            String sub = Interagir.sub == null ? "" : Interagir.sub;
            // subtexto largo demais é cortado com reticências
            float subWmax = getWidth() * 0.96f;
            if (txtSub.measureText(sub) > subWmax) {
                // Characters are removed one at a time until text plus ellipsis fits, but never
                // below 3 characters, so very narrow views can still overflow. The main label is
                // never cut.
                while (sub.length() > 3
                        && txtSub.measureText(sub + "\u2026") > subWmax) {
                    sub = sub.substring(0, sub.length() - 1);
                }
                sub = sub + "\u2026";
            }

            // The label baseline sits 1.55 radius below the circle centre: 96.9 px for raio 38.
            float baseY = cy + rr + rr * 0.55f;
            float w = Math.max(txt.measureText(t),
                    sub.isEmpty() ? 0f : txtSub.measureText(sub))
                    + rr * 0.7f;
            // A corner radius of half the height turns the rectangle into a capsule. It grows from
            // 0.72 to 1.12 radius to fit a second line.
            float h = rr * (sub.isEmpty() ? 0.72f : 1.12f);
            // The pill starts one icon unit above the baseline; with a subtitle at raio 38 its
            // bottom is at about 119.7 px, inside the 133 px view.
            rf.set(cx - w / 2f, baseY - mu, cx + w / 2f, baseY - mu + h);
            c.drawRoundRect(rf, h / 2f, h / 2f, pilula);
            c.drawText(t, cx, baseY, txt);
            if (!sub.isEmpty())
                c.drawText(sub, cx, baseY + rr * 0.42f, txtSub);

            // chip do teclado com a tecla do mapeamento
            if (temTeclado()) {
                // The chip is a rounded square 0.6 radius wide, centred 0.78 radius right of and
                // above the circle centre.
                float cr = rr * 0.30f;
                float ox = cx + rr * 0.78f, oy = cy - rr * 0.78f;
                rf.set(ox - cr, oy - cr, ox + cr, oy + cr);
                c.drawRoundRect(rf, cr * 0.35f, cr * 0.35f, chip);
                txt.setTextSize(cr * 1.25f);
                // The chip borrows the label paint, so its colour and shadow are restored
                // afterwards; the text size is reset by the label code on the next frame.
                int cor = txt.getColor();
                txt.setColor(0xFF0B0D10);
                txt.clearShadowLayer();
                c.drawText(teclaDica, ox, oy + cr * 0.45f, txt);
                txt.setColor(cor);
                txt.setShadowLayer(2.5f * dp, 0, 0.6f * dp, 0xFF000000);
            }
            c.restore();
        }

        private void linha(Canvas c) {
            // The shadow goes first so the white stroke sits on top; the path is not reset, so
            // callers reset it between parts.
            c.drawPath(p, tracoSombra);
            c.drawPath(p, traco);
        }

        /** Desenha o ícone escolhido pelo servidor ("ii"); sem chave, a mão. */
        private void desenharIcone(Canvas c, float cx, float cy, float u) {
            String s = icone == null ? "mao" : icone;
            // Icons are drawn in units of u around the centre, mostly within ±u, and any unknown
            // key falls to the hand drawing.
            p.reset();
            switch (s) {
                case "elevador": {
                    float meia = u * 0.8f;
                    float topo = cy - u, base = cy + u;
                    // A rounded cabin split by a vertical line, with an up chevron on the left
                    // half and a down chevron on the right.
                    rf.set(cx - meia, topo, cx + meia, base);
                    p.addRoundRect(rf, u * 0.15f, u * 0.15f, Path.Direction.CW);
                    p.moveTo(cx, topo);
                    p.lineTo(cx, base);
                    linha(c);
                    p.reset();
                    // setas de subir e descer
                    float xs = u * 0.62f, d = u * 0.18f;
                    float ySobe = cy - d;
                    p.moveTo(cx - xs, ySobe);
                    float xp = u * 0.4f, yp = u * 0.5f;
                    p.lineTo(cx - xp, cy - yp);
                    p.lineTo(cx - d, ySobe);
                    float yDesce = cy + d;
                    p.moveTo(cx + d, yDesce);
                    p.lineTo(cx + xp, cy + yp);
                    p.lineTo(cx + xs, yDesce);
                    linha(c);
                    return;
                }
                case "tv": {
                    // A screen slightly taller above the centre than below, with a stand line
                    // under it at 0.85u.
                    rf.set(cx - u, cy - u * 0.62f, cx + u, cy + u * 0.55f);
                    p.addRoundRect(rf, u * 0.12f, u * 0.12f, Path.Direction.CW);
                    float xp = u * 0.4f, yp = cy + u * 0.85f;
                    p.moveTo(cx - xp, yp);
                    p.lineTo(cx + xp, yp);
                    linha(c);
                    return;
                }
                case "cama": {
                    float esq = cx - u;
                    // Headboard post on the left, mattress line and foot on the right, a top line
                    // curving down into the mattress, then a separate rounded pillow.
                    p.moveTo(esq, cy - u * 0.6f);
                    float yPe = cy + u * 0.75f;
                    p.lineTo(esq, yPe);
                    float q = u * 0.25f;
                    float yColchao = cy + q;
                    p.moveTo(esq, yColchao);
                    float dir = cx + u;
                    p.lineTo(dir, yColchao);
                    p.lineTo(dir, yPe);
                    float yTopo = cy - u * 0.05f;
                    p.moveTo(esq, yTopo);
                    p.lineTo(cx + u * 0.95f, yTopo);
                    float d = u * 0.1f;
                    p.quadTo(cx + u * 1.05f, cy + d, dir, yColchao);
                    linha(c);
                    // travesseiro
                    rf.set(cx - u * 0.8f, cy - u * 0.45f, cx - q, cy - d);
                    p.reset();
                    p.addRoundRect(rf, u * 0.12f, u * 0.12f, Path.Direction.CW);
                    linha(c);
                    return;
                }
                case "heli": {
                    // Rotor bar and mast first, then an oval cabin with a tail line to the right
                    // and a skid below.
                    float yRotor = cy - u * 0.7f;
                    p.moveTo(cx - u, yRotor);
                    float dir = cx + u;
                    p.lineTo(dir, yRotor);
                    p.moveTo(cx, yRotor);
                    float d = u * 0.35f;
                    float yCabine = cy - d;
                    p.lineTo(cx, yCabine);
                    linha(c);
                    p.reset();
                    float xFrente = cx + u * 0.25f;
                    rf.set(cx - u * 0.6f, yCabine, xFrente, cy + d);
                    p.addOval(rf, Path.Direction.CW);
                    // cauda e esqui
                    p.moveTo(xFrente, cy);
                    p.lineTo(dir, cy - u * 0.1f);
                    float yEsqui = cy + u * 0.62f;
                    p.moveTo(cx - u * 0.5f, yEsqui);
                    p.lineTo(cx + u * 0.2f, yEsqui);
                    linha(c);
                    return;
                }
                case "sair":
                case "porta": {
                    boolean sair = s.equals("sair");
                    float esq = cx - u * 0.55f;
                    float m = u * 0.95f;
                    float topo = cy - m;
                    float dir = cx + u * 0.45f;
                    float base = cy + m;
                    // For "sair" the frame moves left to leave room on the right for an outward
                    // arrow; "porta" keeps it centred with an arrow pointing in.
                    if (sair) {
                        esq = cx - m;
                        dir = cx + u * 0.05f;
                    }
                    // batente
                    float q = u * 0.25f;
                    // The right side of the frame stays open between 0.25u below the top and 0.25u
                    // above the base, so the door reads as open.
                    p.moveTo(dir, topo + q);
                    p.lineTo(dir, topo);
                    p.lineTo(esq, topo);
                    p.lineTo(esq, base);
                    p.lineTo(dir, base);
                    p.lineTo(dir, base - q);
                    linha(c);
                    // folha aberta
                    p.reset();
                    // The leaf is a trapezoid hinged on the left edge, narrowed by 0.22u at the
                    // top and bottom to suggest perspective.
                    p.moveTo(esq, topo);
                    float xFolha = esq + u * 0.62f;
                    float d = u * 0.22f;
                    p.lineTo(xFolha, topo + d);
                    p.lineTo(xFolha, base - d);
                    p.lineTo(esq, base);
                    linha(c);
                    // maçaneta
                    float e = u * 0.05f;
                    c.drawCircle(esq + u * 0.47f, cy + e, u * 0.09f, cheio);
                    // seta: pra fora (sair) ou pra dentro (porta)
                    p.reset();
                    if (sair) {
                        p.moveTo(cx + e, cy);
                        float ponta = cx + u * 1.0f;
                        p.lineTo(ponta, cy);
                        float xAsa = cx + u * 0.68f;
                        float a = u * 0.32f;
                        p.moveTo(xAsa, cy - a);
                        p.lineTo(ponta, cy);
                        p.lineTo(xAsa, cy + a);
                    } else {
                        p.moveTo(cx + u * 1.05f, cy);
                        float ponta = cx + u * 0.1f;
                        p.lineTo(ponta, cy);
                        float xAsa = cx + u * 0.42f;
                        float a = u * 0.32f;
                        p.moveTo(xAsa, cy - a);
                        p.lineTo(ponta, cy);
                        p.lineTo(xAsa, cy + a);
                    }
                    linha(c);
                    return;
                }
                case "bomba": {
                    float m = u * 0.85f;
                    float dir = cx + u * 0.2f;
                    // Pump body left of centre, a display line near the top, and a hose that
                    // leaves the right side and curves into a nozzle at the bottom right.
                    rf.set(cx - m, cy - u * 0.9f, dir, cy + u * 0.95f);
                    p.addRoundRect(rf, u * 0.12f, u * 0.12f, Path.Direction.CW);
                    // visor
                    float xv = u * 0.62f, yv = u * 0.55f;
                    float yVisor = cy - yv;
                    p.moveTo(cx - xv, yVisor);
                    p.lineTo(cx - u * 0.03f, yVisor);
                    // mangueira e bico
                    p.moveTo(dir, cy - u * 0.3f);
                    float xMangueira = cx + xv;
                    p.lineTo(xMangueira, cy - u * 0.05f);
                    p.lineTo(xMangueira, cy + yv);
                    float yBico = cy + u * 0.8f;
                    p.quadTo(xMangueira, yBico, cx + m, yBico);
                    linha(c);
                    return;
                }
                case "carro": {
                    float esq = cx - u;
                    float d = u * 0.35f;
                    float base = cy + d;
                    // One closed outline for the body; its bottom edge at cy+0.35u is crossed by
                    // the filled wheels centred at cy+0.42u.
                    p.moveTo(esq, base);
                    p.lineTo(esq, cy - u * 0.05f);
                    float xp = u * 0.6f;
                    float yCapo = cy - u * 0.12f;
                    p.lineTo(cx - xp, yCapo);
                    float yTeto = cy - xp;
                    p.lineTo(cx - d, yTeto);
                    p.lineTo(cx + u * 0.4f, yTeto);
                    p.lineTo(cx + u * 0.7f, yCapo);
                    float dir = cx + u;
                    p.lineTo(dir, cy - u * 0.02f);
                    p.lineTo(dir, base);
                    p.close();
                    linha(c);
                    // rodas
                    float xr = u * 0.5f;
                    float yr = cy + u * 0.42f;
                    float rRoda = u * 0.2f;
                    c.drawCircle(cx - xr, yr, rRoda, cheio);
                    c.drawCircle(cx + xr, yr, rRoda, cheio);
                    return;
                }
                case "chave": {
                    float d = u * 0.45f;
                    // A ring at the upper left and a diagonal shaft running from near the centre
                    // to the lower right.
                    p.addCircle(cx - d, cy - d, u * 0.42f, Path.Direction.CW);
                    linha(c);
                    p.reset();
                    float e = u * 0.15f;
                    p.moveTo(cx - e, cy - e);
                    float m = u * 0.85f;
                    p.lineTo(cx + m, cy + m);
                    linha(c);
                    return;
                }
                case "dinheiro": {
                    // A rounded note with a central coin circle and a filled dot on each side.
                    float a = u * 0.58f;
                    rf.set(cx - u, cy - a, cx + u, cy + a);
                    p.addRoundRect(rf, u * 0.14f, u * 0.14f, Path.Direction.CW);
                    linha(c);
                    p.reset();
                    p.addCircle(cx, cy, u * 0.3f, Path.Direction.CW);
                    linha(c);
                    float xp = u * 0.68f;
                    float rp = u * 0.08f;
                    c.drawCircle(cx - xp, cy, rp, cheio);
                    c.drawCircle(cx + xp, cy, rp, cheio);
                    return;
                }
                case "cadeira": {
                    // Back post, seat line and front leg drawn as one path of open lines.
                    float xEncosto = cx - u * 0.45f;
                    p.moveTo(xEncosto, cy - u);
                    float base = cy + u;
                    p.lineTo(xEncosto, base);
                    float yAssento = cy + u * 0.1f;
                    p.moveTo(xEncosto, yAssento);
                    float xFrente = cx + u * 0.55f;
                    p.lineTo(xFrente, yAssento);
                    p.lineTo(xFrente, base);
                    linha(c);
                    return;
                }
                default: {
                    // mão: quatro dedos, polegar e palma
                    float dedo = u * 0.24f;
                    float e = u * 0.15f;
                    // The hand uses a stroke of 0.15u instead of the 0.17u set in onDraw. Both
                    // widths are reset on every draw, so other icons are unaffected.
                    traco.setStrokeWidth(Math.max(2f, e));
                    tracoSombra.setStrokeWidth(traco.getStrokeWidth() + 2f * dp);
                    float yBase = cy + e;
                    float[] posDedo = { -1.5f, -0.5f, 0.5f, 1.5f };
                    float[] altDedo = { 1.25f, 1.6f, 1.5f, 1.15f };
                    for (int i = 0; i < 4; i++) {
                        // Fingers are spaced 0.95 finger widths apart and shifted slightly left;
                        // finger 1 is the tallest at 1.6*0.62 ≈ 0.99u.
                        float x = posDedo[i] * dedo * 0.95f + cx - dedo * 0.15f;
                        p.moveTo(x, yBase);
                        p.lineTo(x, yBase - altDedo[i] * u * 0.62f);
                    }
                    float xPolegar = cx - 2f * dedo;
                    float yPolegar = yBase + u * 0.05f;
                    // The thumb goes up and to the left from the palm corner, and two curves then
                    // close the palm to the base of the rightmost finger.
                    p.moveTo(xPolegar, yPolegar);
                    p.lineTo(cx - 3f * dedo, yBase - u * 0.35f);
                    p.moveTo(xPolegar, yPolegar);
                    float yPalma = cy + u * 0.95f;
                    p.quadTo(cx - 1.7f * dedo, yPalma, cx, yPalma);
                    p.quadTo(cx + 1.6f * dedo, yPalma, cx + dedo * 1.25f, yBase);
                    linha(c);
                    return;
                }
            }
        }
    }
}
