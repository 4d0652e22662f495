/*
 * Draws an animated neon ring around each on-screen game button while it is held. ligar adds a
 * transparent overlay view and asks the native bridge which capabilities exist: bit 1 means widget
 * rectangles can be read, and bit 2 means the game also reports the pressed state. Without bit 2,
 * observarToque wraps the window callback and infers presses from finger positions. visivel starts
 * or stops a Choreographer loop in which tique reads the widgets with nLer, scales them to view
 * pixels, eases each button's forca toward 1 or 0 and invalidates the view. Vista then draws the
 * rings from the same static arrays, which the frame loop, the touch wrapper and the view all
 * share.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Linha neon desenhada em volta dos botões do GTA enquanto estão apertados.
 */
final class ToqueBotoes {

    private static final String TAG = "BCUI";

    /**
     * lido is sized for MAX records. N_ID bounds the button ids, and every per-button array is
     * indexed by id.
     */
    private static final int MAX   = 32;     // botões por leitura
    private static final int N_ID  = 192;    // ids de botão aceitos

    private static final float RAIO      = 0.84f;  // o anel fica um pouco dentro do botão
    /**
     * Ramp times: forca rises from 0 to 1 over 80 ms held and falls from 1 to 0 over 250 ms. At 16
     * ms per frame, a press reaches full strength in 5 frames.
     */
    private static final float SOBE_MS   = 80f;
    private static final float DESCE_MS  = 250f;

    private static final int NEON   = 0xFFECCE80;
    private static final int BRILHO = 0xFFFFF3D0;

    /**
     * rodando guards the frame loop so only one callback stays posted. visivel mirrors the last
     * visivel(v) call that was accepted.
     */
    private static boolean ligado, visivel, rodando;
    private static boolean observando; // true = o toque vem do callback da janela; false = do hook do jogo
    /**
     * Capability mask from nIniciar: bit 1 means the widgets are readable, bit 2 means the pressed
     * state comes from the game. It stays 0 when the bridge is absent or fails.
     */
    private static int     bits;
    private static float   dp      = 1f;
    /**
     * Game-to-view scale. It is updated only when a read reports a valid game size, otherwise the
     * last values are kept.
     */
    private static float   escX    = 1f, escY = 1f;
    /**
     * offX and offY hold the view's offset inside the window, used to shift window touch
     * coordinates into view coordinates.
     */
    private static int     lidos, offX, offY;
    /**
     * Time in ms of the previous tick. 0 makes the next tick use a default 16 ms step.
     */
    private static long    ultimoQuadro;

    private static Activity act;
    private static Vista    vista;

    // buffers nativos (evita alocar por quadro): os dois primeiros são o tamanho da tela do jogo,
    // depois registros de estride 7, o último campo é o estado
    private static final float[] lido     = new float[2 + MAX * 7];
    /**
     * Ring strength per id, in the range 0..1. It drives both the fade in tique and the alpha in
     * onDraw.
     */
    private static final float[] forca    = new float[N_ID];
    private static final boolean[]apertado= new boolean[N_ID];
    // os botões que aparecem JUNTO: a distância de um não o apaga nos outros
    private static final boolean[]naTela  = new boolean[N_ID];
    /**
     * Last known center and radius in view pixels. They are kept after a button leaves the screen,
     * so its ring fades out in place.
     */
    private static final float[] cx = new float[N_ID], cy = new float[N_ID], raio = new float[N_ID];
    private static final int  MAX_DEDOS = 16;
    /**
     * Button id each pointer id is holding, or -1. Pointer ids at or above MAX_DEDOS are ignored.
     */
    private static final int[] dedo = new int[MAX_DEDOS];

    private ToqueBotoes() {}

    // a JNI da ponte
    static native int nIniciar();
    /**
     * Fills buf with the game size followed by the records and returns the record count. A throw
     * is treated as 0 records.
     */
    static native int nLer(float[] buf);

    /** Prepara tudo. */
    static void ligar(Activity a) {
        // Once ligado is set, further calls do nothing.
        if (ligado || a == null) return;
        try {
            act = a;
            dp  = a.getResources().getDisplayMetrics().density;
            for (int i = 0; i < MAX_DEDOS; i++) dedo[i] = -1;

            vista = new Vista(a);
            vista.setVisibility(View.GONE);
            a.addContentView(vista, new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            ligado = true;
            bits = 0;
            // Native init runs only if HudEditor.ponte succeeds. A failure leaves bits at 0, and
            // then visivel refuses to show the overlay.
            try { if (HudEditor.ponte(a)) bits = nIniciar(); }
            catch (Throwable t) { Log.w(TAG, "linha dos botões sem a ponte nativa: " + t); }
            boolean ler   = (bits & 1) != 0;   // leitura dos widgets confirmada
            boolean temHook = (bits & 2) != 0; // o hook do toque pegou
            if (!ler) {
                Log.w(TAG, "linha dos botões desligada (a ponte não lê os widgets do GTA)");
            } else if (!temHook) {
                // Sem o hook, observa os toques da tela (cópia passiva, não consome nada):
                // o estado "apertado" sai de qual botão está sob cada dedo.
                observarToque();
            }
            Log.i(TAG, "linha neon dos botões pronta (bits " + bits
                    + (observando ? ", observando o toque)" : ", lendo o jogo)"));
        } catch (Throwable t) {
            Log.e(TAG, "a linha dos botões não ligou", t);
        }
    }

    /** Liga/desliga a vista e a linha de quadros. */
    static void visivel(boolean v) {
        // Ignored before ligar, without widget reading, or when the state does not change.
        if (!ligado || (bits & 1) == 0 || v == visivel) return;
        visivel = v;
        if (v) {
            vista.setVisibility(View.VISIBLE);
            // Zeroing ultimoQuadro makes the first tick use 16 ms instead of the whole hidden gap.
            ultimoQuadro = 0;
            if (!rodando) {
                rodando = true;
                Choreographer.getInstance().postFrameCallback(QUADRO);
            }
        } else {
            rodando = false;
            try { Choreographer.getInstance().removeFrameCallback(QUADRO); }
            catch (Throwable ignored) {}
            // Clearing strengths, presses and finger bindings on hide means no ring reappears
            // half-faded on the next show.
            for (int i = 0; i < N_ID; i++) { forca[i] = 0; apertado[i] = false; }
            for (int i = 0; i < MAX_DEDOS; i++) dedo[i] = -1;
            vista.setVisibility(View.GONE);
        }
    }

    private static final Choreographer.FrameCallback QUADRO = new Choreographer.FrameCallback() {
        @Override public void doFrame(long ns) {
            // A frame already in flight when visivel(false) runs stops here, and the callback is
            // re-posted only while rodando holds.
            if (!rodando) return;
            try { tique(ns / 1_000_000L); }
            catch (Throwable e) { Log.w(TAG, "linha dos botões: " + e); }
            if (rodando) Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private static void tique(long agora) {
        // dt is clamped to 0..100 ms, so a long stall advances a fade by at most 100 ms, e.g.
        // 100/250 = 0.4 of a full fade-out.
        float dtMs = (ultimoQuadro == 0) ? 16f
                : Math.max(0f, Math.min(100f, agora - ultimoQuadro));
        ultimoQuadro = agora;

        int n;
        try { n = nLer(lido); } catch (Throwable t) { n = 0; }
        lidos = n;

        // escala dos widgets HUD (resolução de jogo) pro espaço da vista (pixels)
        int vw = vista.getWidth(), vh = vista.getHeight();
        // Example: a 640x480 game size on a 1920x1080 view gives escX 3 and escY 2.25.
        if (n > 0 && lido[0] > 0 && lido[1] > 0 && vw > 0 && vh > 0) {
            escX = vw / lido[0];
            escY = vh / lido[1];
        }

        boolean temHook = (bits & 2) != 0;
        java.util.Arrays.fill(naTela, false);
        for (int i = 0; i < n; i++) {
            // Record i starts at 2 + i*7: id, x0, y0, x1, y1, one more float, then the pressed
            // flag at o+8.
            int o  = i * 7;
            int id = (int) lido[o + 2];
            if (id < 0 || id >= N_ID) continue;
            // retângulo (x0, y0, x1, y1) do jogo → centro e raio na vista
            float ax = lido[o + 3] * escX, ay = lido[o + 4] * escY;
            float bx = lido[o + 5] * escX, by = lido[o + 6] * escY;
            cx[id] = (ax + bx) * 0.5f;
            cy[id] = (ay + by) * 0.5f;
            // The radius comes from half the width only, with a minimum of 1 px.
            raio[id] = Math.max(1f, (bx - ax) * 0.5f);
            naTela[id] = true;
            // With the hook, the game's flag sets the pressed state. Without it, apertado is left
            // to the touch wrapper.
            if (temHook) apertado[id] = lido[o + 8] != 0f;
        }

        int ativos = 0;
        for (int id = 0; id < N_ID; id++) {
            // A button missing from this read is released, whichever source pressed it.
            if (!naTela[id]) apertado[id] = false;
            float g = forca[id];
            // Example: forca 0.5 held for a 16 ms frame becomes 0.5 + 16/80 = 0.7.
            if (apertado[id]) g = Math.min(1f, g + dtMs / SOBE_MS);
            else if (g > 0f) g = Math.max(0f, g - dtMs / DESCE_MS);
            forca[id] = g;
            if (g > 0f) ativos++;
        }
        // último quadro "limpo" ainda repinta uma vez pra apagar o que ficou
        if (ativos > 0 || desenhou) {
            desenhou = ativos > 0;
            vista.invalidate();
        }
    }

    /** Plano B: lê o toque da tela sem consumir nada (embrulha o callback da janela). */
    @SuppressWarnings("deprecation")
    private static void observarToque() {
        try {
            android.view.Window janela = act.getWindow();
            final android.view.Window.Callback orig = janela.getCallback();
            // With no existing callback there is nothing to delegate to, so observando stays
            // false.
            if (orig == null) return;
            // Every method delegates to orig. Only touch dispatch also feeds toque first, and
            // orig's result is returned unchanged, so the game gets the same events and answers.
            janela.setCallback(new android.view.Window.Callback() {
                @Override public boolean dispatchTouchEvent(MotionEvent ev) {
                    try { toque(ev); } catch (Throwable t) {}
                    return orig.dispatchTouchEvent(ev);          // o jogo recebe tudo igual
                }
                @Override public boolean dispatchKeyEvent(KeyEvent e) { return orig.dispatchKeyEvent(e); }
                @Override public boolean dispatchKeyShortcutEvent(KeyEvent e) { return orig.dispatchKeyShortcutEvent(e); }
                @Override public boolean dispatchTrackballEvent(MotionEvent e) { return orig.dispatchTrackballEvent(e); }
                @Override public boolean dispatchGenericMotionEvent(MotionEvent e) { return orig.dispatchGenericMotionEvent(e); }
                @Override public boolean dispatchPopulateAccessibilityEvent(android.view.accessibility.AccessibilityEvent e) { return orig.dispatchPopulateAccessibilityEvent(e); }
                @Override public android.view.View onCreatePanelView(int f) { return orig.onCreatePanelView(f); }
                @Override public boolean onCreatePanelMenu(int f, android.view.Menu m) { return orig.onCreatePanelMenu(f, m); }
                @Override public boolean onPreparePanel(int f, android.view.View v, android.view.Menu m) { return orig.onPreparePanel(f, v, m); }
                @Override public boolean onMenuOpened(int f, android.view.Menu m) { return orig.onMenuOpened(f, m); }
                @Override public boolean onMenuItemSelected(int f, android.view.MenuItem i) { return orig.onMenuItemSelected(f, i); }
                @Override public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams a) { orig.onWindowAttributesChanged(a); }
                @Override public void onContentChanged() { orig.onContentChanged(); }
                @Override public void onWindowFocusChanged(boolean h) { orig.onWindowFocusChanged(h); }
                @Override public void onAttachedToWindow() { orig.onAttachedToWindow(); }
                @Override public void onDetachedFromWindow() { orig.onDetachedFromWindow(); }
                @Override public void onPanelClosed(int f, android.view.Menu m) { orig.onPanelClosed(f, m); }
                @Override public boolean onSearchRequested() { return orig.onSearchRequested(); }
                @Override public boolean onSearchRequested(android.view.SearchEvent e) { return orig.onSearchRequested(e); }
                @Override public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback c) { return orig.onWindowStartingActionMode(c); }
                @Override public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback c, int t) { return orig.onWindowStartingActionMode(c, t); }
                @Override public void onActionModeStarted(android.view.ActionMode m) { orig.onActionModeStarted(m); }
                @Override public void onActionModeFinished(android.view.ActionMode m) { orig.onActionModeFinished(m); }
            });
            observando = true;
        } catch (Throwable t) {
            Log.w(TAG, "linha dos botões: não deu pra observar o toque: " + t);
        }
    }

    /** Id do botão sob (x,y) na vista, ou -1. Margem no raio pro dedo pegar de leve. */
    private static int botaoEm(float x, float y) {
        int best = -1; float bestD = Float.MAX_VALUE;
        for (int id = 0; id < N_ID; id++) {
            if (!naTela[id]) continue;
            float dx = x - cx[id], dy = y - cy[id];
            // The hit radius is 12% larger than the button, and the closest center wins where
            // buttons overlap. Example: a radius of 50 accepts touches up to 56 px from the
            // center.
            float d = dx * dx + dy * dy, r = raio[id] * 1.12f;
            if (d <= r * r && d < bestD) { bestD = d; best = id; }
        }
        return best;
    }

    /** Acompanha os dedos: cada um segura o botão que encostou até soltar. */
    private static void toque(MotionEvent e) {
        if (!visivel || vista == null) return;
        int acao = e.getActionMasked();
        // The window offset is refreshed only on the first finger down of a gesture.
        if (acao == MotionEvent.ACTION_DOWN) {
            int[] loc = new int[2];
            vista.getLocationInWindow(loc);
            offX = loc[0]; offY = loc[1];
        }
        switch (acao) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int idx = e.getActionIndex();
                int dedoId = e.getPointerId(idx);
                if (dedoId < 0 || dedoId >= MAX_DEDOS) break;
                float x = e.getX(idx) - offX, y = e.getY(idx) - offY;
                int id = botaoEm(x, y);
                // A finger bound to -1 never picks up a button later, because moves can only
                // release.
                dedo[dedoId] = id;          // -1 = encostou em área vazia
                if (id >= 0) apertado[id] = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < e.getPointerCount(); i++) {
                    int dedoId = e.getPointerId(i);
                    if (dedoId < 0 || dedoId >= MAX_DEDOS) continue;
                    int prev = dedo[dedoId];
                    if (prev < 0) continue;
                    // deslizou pra fora do botão antigo (com folga no raio): solta
                    float dx = e.getX(i) - offX - cx[prev];
                    float dy = e.getY(i) - offY - cy[prev];
                    float r = raio[prev] * 1.35f;
                    if (dx * dx + dy * dy > r * r) {
                        apertado[prev] = false;
                        dedo[dedoId] = -1;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                int dedoId = e.getPointerId(e.getActionIndex());
                if (dedoId < 0 || dedoId >= MAX_DEDOS) break;
                int prev = dedo[dedoId];
                // Lifting a finger releases only the button that finger held.
                if (prev >= 0) apertado[prev] = false;
                dedo[dedoId] = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases every held button and unbinds all fingers.
                for (int i = 0; i < MAX_DEDOS; i++) {
                    if (dedo[i] >= 0) apertado[dedo[i]] = false;
                    dedo[i] = -1;
                }
                break;
        }
    }

    // se o último quadro desenhou algum anel
    private static boolean desenhou;

    // ------------------------------------------------------------------
    private static final class Vista extends View {
        /**
         * Four concentric strokes of decreasing width make up the glow: three in NEON and a thin
         * BRILHO line slightly inside.
         */
        private final Paint fora  = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint meio  = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linha = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint filete= new Paint(Paint.ANTI_ALIAS_FLAG);

        Vista(Context c) {
            super(c);
            // The view is not focusable or clickable, and onTouchEvent returns false, so touches
            // reach the game underneath.
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            setWillNotDraw(false);
            Paint[] ps = { fora, meio, linha, filete };
            float[] w = { 6f, 3.4f, 1.9f, 0.7f };
            int[]   cor = { NEON, NEON, NEON, BRILHO };
            for (int i = 0; i < ps.length; i++) {
                ps[i].setStyle(Paint.Style.STROKE);
                // Widths are given in dp and scaled by density, with a minimum of 1 px.
                ps[i].setStrokeWidth(Math.max(1f, w[i] * dp));
                ps[i].setColor(cor[i]);
            }
        }
        @Override public boolean onTouchEvent(MotionEvent e) { return false; } // não consome o toque

        @Override protected void onDraw(Canvas canvas) {
            for (int id = 0; id < N_ID; id++) {
                float t = forca[id];
                if (t <= 0f) continue;
                // Smoothstep k = 3t² − 2t³. Example: t = 0.5 gives k = 0.5, and t = 0.25 gives
                // about 0.156.
                float k = t * t * (3f - 2f * t);             // easing suave
                // The ring starts 10% larger and shrinks to RAIO times the button radius as k
                // reaches 1. Example: radius 50 gives 46.2 at k = 0 and 42 at k = 1.
                float raioAgora = raio[id] * RAIO * (1f + (1f - k) * 0.10f); // começa um pouco maior
                float x = cx[id], y = cy[id];
                // Each layer's alpha scales with k up to its own maximum, so the outer glow stays
                // faint while the core line reaches full opacity.
                fora .setAlpha((int) (k * 34));
                meio .setAlpha((int) (k * 72));
                linha.setAlpha((int) (k * 255));
                filete.setAlpha((int) (k * 150));
                canvas.drawCircle(x, y, raioAgora, fora);
                canvas.drawCircle(x, y, raioAgora, meio);
                canvas.drawCircle(x, y, raioAgora, linha);
                canvas.drawCircle(x, y, raioAgora - 0.5f * dp, filete);
            }
        }
    }
}
