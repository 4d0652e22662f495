package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Botões de SUBIR/DESCER do voo, numa camada sobre a Activity.
 *
 * Aparecem quando o lado nativo diz que o jogador está voando ou quando o
 * servidor avisou o voo. O toque vira booleanos entregues ao lado NATIVO
 * (nBotoes).
 */
final class VooBotoes {

    private static final String TAG = "BCUI"; // mesmo logcat do resto

    /** 1 = voando, segundo o lado nativo. */
    static native int nEstado();
    /** Estado dos botões -> nativo. */
    static native void nBotoes(boolean subir, boolean descer);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Activity act;
    private static FrameLayout camada;
    private static Botao subir, descer;
    /** O servidor avisou que o jogador está voando. */
    private static boolean voandoServidor;
    private static boolean ligado, mostrando;
    private static boolean nativoOk = true;
    private static float dp = 1f;

    /** Monta a camada com os dois botões sobre a Activity, uma única vez,
     *  e começa a vigiar o estado de voo. */
    static void ligar(Activity a) {
        if (ligado || a == null) return; // idempotente
        try {
            act = a;
            dp = a.getResources().getDisplayMetrics().density;

            camada = new FrameLayout(a);
            camada.setClickable(false); // o toque acha o que está por baixo
            camada.setFocusable(false);

            subir = new Botao(a, true);
            descer = new Botao(a, false);

            int d = Math.round(64 * dp);
            int gap = Math.round(10 * dp);
            // O par de botões fica centrado a 55% da altura da tela.
            int h = Math.max(a.getResources().getDisplayMetrics().heightPixels, 1);
            int yCentro = Math.round(h * 0.55f);
            FrameLayout.LayoutParams pSub = new FrameLayout.LayoutParams(d, d, Gravity.TOP | Gravity.RIGHT);
            pSub.rightMargin = Math.round(150 * dp);
            pSub.topMargin = yCentro - d - gap / 2;
            FrameLayout.LayoutParams pDes = new FrameLayout.LayoutParams(d, d, Gravity.TOP | Gravity.RIGHT);
            pDes.rightMargin = Math.round(150 * dp);
            // Splits gap around yCentro, odd values too: dp 2 gives d 128 and gap 20; with h 2000,
            // yCentro is 1100, up spans 962 to 1090 and down starts at 1110.
            pDes.topMargin = yCentro + gap - gap / 2;
            camada.addView(subir, pSub);
            camada.addView(descer, pDes);
            camada.setVisibility(View.GONE);

            a.addContentView(camada, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Set last, so a failure above leaves ligado false and a later call tries again.
            ligado = true;
            // VIGIA reposts itself on the main looper forever, so visibility is always changed on
            // the thread that owns the views.
            mainHandler.postDelayed(VIGIA, 1000);
        } catch (Throwable t) {
            Log.e(TAG, "botões de voo não ligaram", t); // logado, nunca engolido
        }
    }

    /** Estado de voo vindo do servidor. */
    static void servidor(boolean voando) {
        voandoServidor = voando;
        atualizar();
    }

    /** Reavalia a visibilidade dos botões a cada 300 ms. */
    private static final Runnable VIGIA = new Runnable() {
        @Override public void run() {
            atualizar();
            mainHandler.postDelayed(this, 300);
        }
    };

    private static void atualizar() {
        // Until ligar succeeds, camada and the buttons are null.
        if (!ligado) return;
        boolean pedir = voandoServidor;
        if (nativoOk) {
            try {
                // Native can only force the buttons on; with either source saying flying, they
                // show.
                if (nEstado() == 1) pedir = true; // o lado nativo diz que está voando
            } catch (Throwable t) {
                // Once a native call fails it is never retried, and from then on only the server
                // flag decides.
                nativoOk = false; // sem nativo: o servidor manda sozinho
            }
        }
        // Acts only when the wanted state changes, so the 300 ms poll does not repeat
        // setVisibility or bringToFront.
        if (pedir == mostrando) return;
        mostrando = pedir;
        // Hiding the layer means no UP event can reach the buttons, so both are released and
        // native is told before it goes GONE.
        if (!pedir) {
            subir.apertado = false;
            descer.apertado = false;
            enviar();
        }
        camada.setVisibility(pedir ? View.VISIBLE : View.GONE);
        if (pedir) camada.bringToFront();
    }

    private static void enviar() {
        try {
            nBotoes(subir.apertado, descer.apertado);
        } catch (Throwable t) {
            nativoOk = false; // para de consultar o nativo
        }
    }

    /**
     * Botão redondo com seta para cima ou para baixo.
     */
    private static final class Botao extends View {
        final boolean cima;
        boolean apertado;
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borda = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint seta = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Botao(Activity a, boolean cima) {
            super(a);
            this.cima = cima;
            setFocusable(false); // não rouba o foco
            borda.setStyle(Paint.Style.STROKE);
            seta.setStyle(Paint.Style.FILL);
        }

        @Override public boolean onTouchEvent(MotionEvent e) {
            int acao = e.getActionMasked();
            boolean antes = apertado;
            if (acao == MotionEvent.ACTION_DOWN || acao == MotionEvent.ACTION_POINTER_DOWN) {
                apertado = true;
            } else if (acao == MotionEvent.ACTION_UP || acao == MotionEvent.ACTION_CANCEL
                    || acao == MotionEvent.ACTION_POINTER_UP) {
                apertado = false;
            }
            // Only real changes reach native, so MOVE events send nothing.
            if (antes != apertado) {
                enviar();
                invalidate();
            }
            // Consuming every event keeps the rest of the gesture, including UP and CANCEL, coming
            // to this button.
            return true;
        }

        @Override protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            // Leaves 2 dp so the 2 dp stroke, centred on the edge, stays inside the view; d 128 at
            // dp 2 gives r 60.
            float r = Math.min(w, h) / 2f - 2 * dp;
            float cx = w / 2f, cy = h / 2f;

            // Gradiente circular com o centro deslocado para cima.
            fundo.setShader(new RadialGradient(cx, cy - r * 0.3f, r * 1.3f,
                    apertado
                            ? new int[]{0xF2ECCE80, 0xE0A8863A}
                            : new int[]{0x8C2A2D36, 0xB30A0C12},
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, fundo);

            // Aro.
            borda.setStrokeWidth(2 * dp);
            borda.setColor(0xFFECCE80);
            canvas.drawCircle(cx, cy, r, borda);

            // Seta clara; escura enquanto o botão está apertado.
            seta.setColor(apertado ? 0xFF0A0C12 : 0xFFFFE7A8);
            // With r 60, s is 28.8: the arrow is 57.6 wide and 1.55 s tall.
            float s = r * 0.48f;
            path.reset();
            if (cima) {
                path.moveTo(cx, cy - s);              // ponta para cima
                path.lineTo(cx + s, cy + s * 0.55f);
                path.lineTo(cx - s, cy + s * 0.55f);
            } else {
                path.moveTo(cx, cy + s);              // ponta para baixo
                path.lineTo(cx + s, cy - s * 0.55f);
                path.lineTo(cx - s, cy - s * 0.55f);
            }
            path.close();
            canvas.drawPath(path, seta);
        }
    }

}
