package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Analogico — desenha na tela um joystick ANALÓGICO: círculo escuro com 4 setas,
 * anel de neon, e uma bolinha de vidro que DESLIZA conforme a leitura da ponte nativa.
 *
 * A bolinha respeita o limite do círculo e desliza de leve (lag).
 *
 * NÃO toca no toque, NÃO cria toque virtual, NÃO simula toque. É só um desenho
 * (não consome toque). Só é desenhado depois de liberado (visivel) e enquanto a
 * ponte nativa informa leitura.
 */
final class Analogico {

    /**
     * The BCUI tag is shared by the three UI classes, so all their log lines filter together.
     */
    private static final String TAG = "BCUI";
    private static final int NEON = 0xFFECCE80; // cor do anel neon

    private static Vista vista;
    private static boolean ligado, temNativo;

    // liberação do desenho (visivel)
    private static boolean permitido;
    /**
     * Filled by nLer. Only slots 1 to 3 are read here: slot 1 nonzero means the stick is active,
     * and slots 2 and 3 are the x/y target that onDraw scales by max, so a value of 1 puts the
     * ball at its limit.
     */
    private static final float[] lido = new float[6];

    // loop de animação (Choreographer)
    private static boolean rodando;
    private static long ultimo;
    private static float kx, ky;        // posição da bolinha suavizada
    private static float aceso;         // intensidade do neon (reage ao stick)
    private static float mostra;       // 0..1 fade conforme a leitura nativa
    private static float vx, vy;       // alvo lido do nativo

    private Analogico() {}

    /** Liga o joystick analógico na Activity. No-op se já ligado. */
    static void ligar(Activity act) {
        // Runs once per process. Later calls do nothing, even with a different Activity.
        if (ligado || act == null) return;
        try {
            if (!HudEditor.ponte(act)) {
                Log.w(TAG, "analógico fixo: sem a ponte nativa");
                return;
            }
            vista = new Vista(act);
            // The view stays GONE until visivel(true) starts the loop and a native reading
            // arrives.
            vista.setVisibility(View.GONE); // até o desenho ser liberado
            // The 1x1 size is a placeholder. posicionar, called a few lines below, replaces the
            // size and margins.
            act.addContentView(vista, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
            ligado = true;
            temNativo = true;
            // pede pro nativo desenhar o joystick do GTA; se falhar, só registra
            try {
                nDesenhoGta(true);
            } catch (Throwable t) {
                Log.w(TAG, "analógico: desenho do GTA: " + t);
            }
            android.util.DisplayMetrics dm = act.getResources().getDisplayMetrics();
            // Max and min give landscape width and height whatever the current orientation. Only
            // the shorter side drives the size.
            posicionar(Math.max(dm.widthPixels, dm.heightPixels),
                    Math.min(dm.widthPixels, dm.heightPixels));
            Log.i(TAG, "analógico fixo pronto");
        } catch (Throwable t) {
            Log.e(TAG, "o analógico fixo não ligou", t);
        }
    }

    /** Ajusta tamanho e posição ao landscape da tela. */
    static void posicionar(int w, int h) {
        if (!ligado || w <= 0 || h <= 0) return;
        // raio = 12,5% da altura; a view tem 2,6 raios de lado
        float R = h * 0.125f;
        int lado = Math.round(R * 2.6f);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) vista.getLayoutParams();
        fl.width = lado;
        fl.height = lado;
        // centro em (0,235·h ; 0,79·h)
        float meio = lado / 2f;
        fl.leftMargin = Math.round(h * 0.235f - meio);
        fl.topMargin = Math.round(h * 0.79f - meio);
        vista.raio = R;
        vista.setLayoutParams(fl);
    }

    /** Libera/recolhe o desenho. */
    static void visivel(boolean ok) {
        // Returns on an unchanged state, so repeated calls never post a second frame callback.
        // rodando also guards against a loop that is still pending.
        if (!ligado || ok == permitido) return;
        permitido = ok;
        if (ok && !rodando) {
            rodando = true;
            ultimo = 0;
            Choreographer.getInstance().postFrameCallback(QUADRO);
        }
        // Hiding is immediate. The loop stops itself on its next frame.
        if (!ok) vista.setVisibility(View.GONE);
    }

    // loop de quadro: lê o nativo, anima e redesenha.
    private static final Choreographer.FrameCallback QUADRO = new Choreographer.FrameCallback() {
        @Override public void doFrame(long t) {
            // The loop ends by not reposting. Clearing rodando lets the next visivel(true) restart
            // it.
            if (!permitido || !ligado) {
                rodando = false;
                return;
            }
            try {
                tique(t / 1_000_000L);
            } catch (Throwable th) {
                Log.w(TAG, "analógico: " + th);
            }
            // Reposts even after tique throws, so one failed frame does not stop the animation.
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private static void tique(long now) {
        // ultimo == 0 marks the first frame, which assumes 16 ms. dt is clamped to 0..0.1 s, so a
        // stalled frame cannot jump the smoothing and a backwards clock gives 0.
        float dt = ultimo == 0 ? 0.016f : Math.max(0, Math.min(0.1f, (now - ultimo) / 1000f));
        ultimo = now;

        // leitura do nativo
        int n = 0;
        // Any throw from the native read turns reading off for good. n then stays 0 and the view
        // fades out and hides.
        try { if (temNativo) n = nLer(lido); } catch (Throwable t) { temNativo = false; }
        boolean ativo = n != 0 && lido[1] != 0;  // stick ativo
        vx = ativo ? lido[2] : 0f;
        vy = ativo ? lido[3] : 0f;

        // DESLIZAMENTO + inércia: segue o alvo com atraso
        float kSeg = ativo ? 0.035f : 0.09f;
        // Exponential smoothing that does not depend on frame rate. At dt=0.016, following gives
        // k≈0.37 per frame, and returning to centre (0.09) gives k≈0.16, which is slower.
        float k = 1f - (float) Math.exp(-dt / kSeg);
        kx += (vx - kx) * k;
        ky += (vy - ky) * k;

        // intensidade do NEON sobe com o stick, e volta com calma
        float aceTarget = ativo ? 1f : 0f;
        // aceso only moves between 0 and 1, so the alpha formulas in onDraw stay inside 0..255.
        aceso += (aceTarget - aceso) * (1f - (float) Math.exp(-dt / 0.1f));

        // fade conforme há leitura
        float m = 1f - (float) Math.exp(-dt / 0.12f);
        mostra += ((n != 0 ? 1f : 0f) - mostra) * m;
        // The view hides only after fading below 1% with no reading, so the fade-out is visible
        // before GONE.
        if (mostra < 0.01f && n == 0) {
            if (vista.getVisibility() != View.GONE) vista.setVisibility(View.GONE);
            return;
        }

        if (vista.getVisibility() != View.VISIBLE) vista.setVisibility(View.VISIBLE);
        vista.setAlpha(mostra);
        vista.invalidate();
    }

    /** Ponte nativa: preenche a leitura do stick. Diferente de 0 se deu. */
    native static int nLer(float[] out);

    /** Ponte nativa: liga/desliga o desenho do joystick do GTA. */
    native static boolean nDesenhoGta(boolean ligar);

    /** A bolinha em si (desenhada em canvas). */
    private static final class Vista extends View {
        private final Paint anel = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);   // círculo do stick
        private final Paint bola = new Paint(Paint.ANTI_ALIAS_FLAG);    // bolinha de vidro
        private final Paint seta = new Paint(Paint.ANTI_ALIAS_FLAG);    // setas direcionais
        private final float dp;
        /**
         * Stays at 100 px until posicionar sets the real radius.
         */
        float raio = 100;

        Vista(Context c) {
            super(c);
            dp = c.getResources().getDisplayMetrics().density;
            setFocusable(false);
            setFocusableInTouchMode(false);
            // Not clickable, and onTouchEvent returns false, so touches fall through to the game.
            setClickable(false); // SÓ desenha — não toca
            anel.setStyle(Paint.Style.STROKE);
            anel.setColor(NEON);
            seta.setStyle(Paint.Style.FILL);
        }

        @Override protected void onDraw(Canvas cv) {
            float W = getWidth(), H = getHeight();
            float cx = W / 2f, cy = H / 2f;       // centro do stick (todo o layout)
            float r = raio;                        // raio do círculo (definido em posicionar)
            final float a = aceso;               // intensidade neon

            // ── círculo FIXO do stick (escuro) ──
            fundo.setShader(new RadialGradient(cx, cy, r,
                    new int[]{0x26000000, 0x40000000, 0x66000000},
                    new float[]{0f, 0.75f, 1f}, Shader.TileMode.CLAMP));
            cv.drawCircle(cx, cy, r, fundo);
            fundo.setShader(null);

            // borda grossa do círculo (sutil, some com a intensidade)
            anel.setStrokeWidth(Math.max(1f, dp * 7f));
            anel.setAlpha((int) (28 + 50 * a));
            cv.drawCircle(cx, cy, r - dp * 2f, anel);
            anel.setStrokeWidth(Math.max(1f, dp * 2f));
            anel.setAlpha((int) (150 + 105 * a));
            cv.drawCircle(cx, cy, r - dp * 2f, anel);

            // ── 4 setas direcionais fixas (cima/baixo/esq/dir) ──
            seta.setColor(0x80ffffff);
            float asa = r * 0.07f, dist = r * 0.80f;
            for (int k = 0; k < 4; k++) {
                cv.save();
                // A single upward triangle rotated in 90° steps gives all four arrows.
                cv.rotate(k * 90f, cx, cy);
                Path p = new Path();
                // seta apontando pra fora (triângulo na posição de cima, depois gira)
                p.moveTo(cx, cy - dist - asa);
                p.lineTo(cx - asa, cy - dist + asa * 0.4f);
                p.lineTo(cx + asa, cy - dist + asa * 0.4f);
                p.close();
                cv.drawPath(p, seta);
                cv.restore();
            }

            // ── BOLINHA de vidro: desliza conforme a leitura ──
            float bola_r = r * 0.40f;
            // With bola_r=0.4·r, the ball centre moves at most 0.78·r. Its edge can then reach
            // 1.18·r, which is still inside the view's half-side of 1.3·r.
            float max = r - bola_r * 0.55f;     // limite dentro do círculo
            float bx = cx + kx * max;
            float by = cy + ky * max;

            // bolinha de vidro clara (gradiente pra dar volume + brilho no topo)
            bola.setShader(new RadialGradient(bx, by - bola_r * 0.3f, bola_r * 1.2f,
                    new int[]{0xF2FFFFFF, 0xD9E8E8EE, 0xB3A0A0AA},
                    new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP));
            bola.setAlpha((int) (175 + 80 * a));
            cv.drawCircle(bx, by, bola_r, bola);
            bola.setShader(null);

            // brilho neon na borda da bolinha
            anel.setStrokeWidth(Math.max(1f, dp * 1.8f));
            anel.setAlpha((int) (90 + 165 * a));
            cv.drawCircle(bx, by, bola_r, anel);
        }

        @Override public boolean onTouchEvent(MotionEvent e) { return false; } // não consome toque
    }
}
