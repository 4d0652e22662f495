package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * Mira customizavel e feedback de combate PvP, com marcador
 * semi-transparente de FPS/ping no topo.
 *
 * A camada nunca fica clicavel (os toques continuam chegando no jogo) e
 * nao desenha enquanto a Ponte esta cobrindo a tela. A mira propria so
 * desenha enquanto a camera do jogo esta em ADS/zoom, no ponto do crosshair
 * do jogo. O marcador de FPS so redesenha com mudanca real (>= 0.5fps ou
 * evento de pvp/mira).
 */
final class Mira extends View {

    private static final String TAG = "BCUI";
    private static final String MARCA = "PVP";
    private static Mira eu;

    /* ===== config ===== */
    private static boolean propria;
    private static int estilo = 0;   // 0 cruz, 1 ponto, 2 circulo, 3 cruz com ponto, 4 cruz sem a linha de cima
    private static int cor;
    private static int tam;          // 0 P, 1 M, 2 G
    private static boolean acerto;
    private static boolean vibrar;
    private static boolean abate;
    private static boolean danoNum = false;
    private static boolean mostrarFps;

    private static final int[] CORES = {
            0xFFECCE80, // dourado
            0xFF39FF6A, // verde
            0xFF2BE8FF, // ciano
            0xFFFFE62B, // amarelo
            0xFFFFFFFF, // branco
            0xFFFF4FD8, // rosa
    };
    private static final float[] TAM_LINHA = {6f, 9f, 13f};
    private static final float[] TAM_VAO = {3f, 4f, 6f};
    private static final float[] TAM_ESP = {1.8f, 2.2f, 2.8f};
    private static final float[] TAM_PONTO = {1.6f, 2.1f, 2.7f};
    private static final float[] TAM_ARO = {8f, 11f, 15f};

    private static final Handler H = new Handler(Looper.getMainLooper());

    /* ===== estado do jogo ===== */
    private static volatile boolean mirandoAgora;
    private static volatile long ultimoEvento;
    private static float chx = 0.53f;
    private static float chy = 0.40f;
    /* marcador de FPS, publicado com threshold */
    private static float fpsAgora = -1f;
    /* ping do servidor (campo "pg" do evento);
     * -1 = desconhecido -> so o FPS aparece */
    private static int ping = -1;
    private static long pingEm;

    private static final int MAX_NUM = 5;

    /* ===== estado visual (so a main thread mexe) ===== */
    private static long tAcerto, tAbate;
    private static boolean cabeca;
    private static String nomeAbate = "";
    private static final long[] numEm = new long[MAX_NUM];
    private static final int[] numVal = new int[MAX_NUM];
    private static final boolean[] numCab = new boolean[MAX_NUM];
    private static int numProx;

    private final Paint linha = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contorno = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint texto = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF r = new RectF();

    private static float dp = 1f;
    private static Typeface fonte = Typeface.DEFAULT_BOLD;

    private Mira(Context ctx) {
        super(ctx);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setWillNotDraw(false);
        linha.setStyle(Paint.Style.STROKE);
        linha.setStrokeCap(Paint.Cap.ROUND);
        contorno.setStyle(Paint.Style.STROKE);
        contorno.setStrokeCap(Paint.Cap.ROUND);
        contorno.setColor(0xD0000000);
        texto.setTypeface(fonte);
        texto.setTextAlign(Paint.Align.CENTER);
    }

    /** Instala a camada na activity (main thread). Idempotente. */
    static void ligar(Activity activity) {
        if (eu != null) return;
        if (activity == null) return;
        try {
            // Pixel sizes below are dp values multiplied by this density, so every stroke and text
            // size scales with the screen.
            dp = activity.getResources().getDisplayMetrics().density;
            try {
                fonte = Typeface.createFromAsset(
                        activity.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable t) {
                // If the bundled font asset cannot be loaded, a system condensed bold is used
                // instead and the layer still installs.
                fonte = Typeface.create("sans-serif-condensed", Typeface.BOLD);
            }
            eu = new Mira(activity);
            // The layer fills the whole content area; because it is never clickable, touches still
            // reach the game underneath.
            activity.addContentView(eu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable t) {
            Log.e(TAG, "camada da mira n\u00e3o ligou", t);
            // Clearing eu on failure lets a later call to ligar try again instead of returning
            // early.
            eu = null;
        }
    }

    /** Aplica a configuracao da camada — main thread. */
    static void configurar(boolean p, int est, int c, int t, boolean acer,
                           boolean vibr, boolean abt, boolean dn, boolean fps) {
        propria = p;
        estilo = est;
        // The color is clamped to the CORES table and the size to 0..2, since both are used as
        // array indexes when drawing. estilo is not clamped: any unknown value draws the plain
        // cross.
        cor = Math.max(0, Math.min(CORES.length - 1, c));
        tam = Math.max(0, Math.min(2, t));
        acerto = acer;
        vibrar = vibr;
        abate = abt;
        danoNum = dn;
        mostrarFps = fps;
        if (!fps) ping = -1; // sem FPS na HUD o ping tambem some
        redesenhar();
    }

    /** Estado da camera do jogo: ADS + crosshair, com threshold. */
    static void camera(int sp, float hx, float hy) {
        boolean ads = (sp == 53 || sp == 55 || sp == 65);
        boolean mudou = (ads != mirandoAgora);
        // The crosshair point is accepted only strictly inside the 5%..95% band and only when it
        // moved more than 0.0005; on a 1080 px wide view that is about half a pixel.
        if (hx > 0.05f && hx < 0.95f && hy > 0.05f && hy < 0.95f
                && (Math.abs(hx - chx) > 0.0005f || Math.abs(hy - chy) > 0.0005f)) {
            chx = hx;
            chy = hy;
            mudou = true;
        }
        // The ADS flag is stored even when nothing changed, so readers always see the latest
        // value.
        mirandoAgora = ads;
        if (ads) ultimoEvento = SystemClock.uptimeMillis();
        if (mudou) redesenhar();
    }

    /** Marcador de FPS, com threshold de 0.5. */
    static void fps(float f) {
        // fpsAgora starts at -1, so the first reading (even 0) always passes this threshold.
        if (Math.abs(f - fpsAgora) < 0.5f) return;
        fpsAgora = f;
        redesenhar();
    }

    /** Tem algo acontecendo agora (mirando ou evento recente)? */
    static boolean pressa() {
        // Counts as busy while aiming and for 4000 ms after the last aim or combat event.
        return eu != null && (mirandoAgora
                || SystemClock.uptimeMillis() - ultimoEvento < 4000);
    }

    private static void redesenhar() {
        Mira v = eu;
        // postInvalidateOnAnimation may be called from any thread, so the static setters do not
        // need to be on the main thread.
        if (v != null) v.postInvalidateOnAnimation();
    }

    /* ===== evento de combate ===== */

    /** true se a linha e um evento de combate (entrega consumida daqui). */
    static boolean linha(String s) {
        if (s == null) return false;
        int i = depoisDaMarca(s);
        if (i < 0) return false;
        final JSONObject o;
        try {
            o = new JSONObject(s.substring(i).trim());
        } catch (Throwable t) {
            Log.w(TAG, "PvP: linha que n\u00e3o abre: " + s);
            // The line is still reported as consumed, so the caller does not treat it as ordinary
            // text.
            return true; // evento de combate, mesmo malformado
        }
        // ultimoEvento is volatile and set on the caller's thread. The visual state is main-thread
        // only, so the parsed object is handed to the Handler.
        ultimoEvento = SystemClock.uptimeMillis();
        H.post(new Runnable() {
            @Override public void run() { aplicar(o); }
        });
        return true;
    }

    /**
     * Pula os prefixos de uma linha: um "[...] " curto no inicio, as tags de
     * cor "{xxxxxx}" (8 chars cada), e entao exige "§<cor>" + "PVP" + "§<cor>".
     * Devolve a posicao logo depois da marca, ou -1 se a linha nao e PVP.
     */
    private static int depoisDaMarca(String s) {
        int i = 0;
        int n = s.length();
        if (n > 0 && s.charAt(0) == '[') {
            // A leading "[...] " is skipped only when "] " ends by index 12; for "[100010] " fim
            // is 7 and scanning resumes at 9.
            int fim = s.indexOf("] ");
            if (fim > 0 && fim <= 12) i = fim + 2; // "[100010] "
        }
        while (i + 8 <= n && s.charAt(i) == '{' && s.charAt(i + 7) == '}') i += 8;
        i = depoisDoParagrafo(s, i);
        // MARCA must start right at the position just after the first '§'; the JSON is taken from
        // just after the second '§'.
        if (i < 0 || !s.startsWith(MARCA, i)) return -1;
        return depoisDoParagrafo(s, i + MARCA.length());
    }

    /** Pos apos "§" (e a cor) em s[i]; -1 se a marca nao esta ali. */
    private static int depoisDoParagrafo(String s, int i) {
        // The '§' must be within the next 4 chars, preceded only by non-ASCII chars; any ASCII
        // char rejects the line.
        for (int k = 0; k < 4 && i + k < s.length(); k++) {
            char ch = s.charAt(i + k);
            if (ch < 0x80) return -1; // ASCII antes do '§' -> a marca nao esta aqui
            if (ch == (char) 0xA7) return i + k + 1;
        }
        return -1;
    }

    private static void aplicar(JSONObject o) {
        try {
            long agora = SystemClock.uptimeMillis();
            if (o.has("h")) {
                // optInt gives 0 when "h" is not a number, and a 0 or negative value never creates
                // a damage number.
                int dmg = o.optInt("h");
                boolean ch = o.optInt("c") == 1;
                if (acerto) {
                    tAcerto = agora;
                    cabeca = ch;
                    if (danoNum && dmg > 0) {
                        numEm[numProx] = agora;
                        numVal[numProx] = dmg;
                        numCab[numProx] = ch;
                        // Ring buffer of MAX_NUM slots: the sixth hit overwrites the oldest number
                        // even if it is still visible.
                        numProx = (numProx + 1) % MAX_NUM;
                    }
                }
                if (vibrar) vibrar(ch ? 32 : 18);
            }
            if (o.has("k") && abate) {
                tAbate = agora;
                nomeAbate = o.optString("k", "").replace('_', ' ');
                if (acerto) {
                    tAcerto = agora;
                    // A kill also fires the hit marker, always in the headshot color.
                    cabeca = true;
                }
                if (vibrar) vibrar(70);
            }
            if (o.has("pg")) {
                // A "pg" that is not a number sets ping to -1, which hides it.
                ping = o.optInt("pg", -1);
                pingEm = agora;
            }
            redesenhar();
        } catch (Throwable t) {
            Log.w(TAG, "PvP aplicar: " + t);
        }
    }

    private static void vibrar(long ms) {
        try {
            Mira v = eu;
            if (v == null) return;
            Vibrator vb = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vb != null && vb.hasVibrator()) vb.vibrate(ms);
        } catch (Throwable ignore) {
            /* sem vibrador ou sem permissao -> fica calado */
        }
    }

    /* ===== desenho ===== */

    @Override
    protected void onDraw(Canvas g) {
        try {
            if (Ponte.cobrindo()) return; // nada por cima enquanto a Ponte cobre a tela
            long agora = SystemClock.uptimeMillis();
            float w = getWidth();
            float h = getHeight();
            float mx = chx * w, my = chy * h;
            // When not aiming, the hit markers and damage numbers anchor at 50% width, 45% height
            // instead of the game crosshair.
            if (!mirandoAgora) { mx = w * 0.5f; my = h * 0.45f; }
            boolean vivo = false;

            if (propria && mirandoAgora) desenharMira(g, mx, my);
            if (acerto) vivo |= desenharAcerto(g, mx, my, agora);
            if (acerto && danoNum) vivo |= desenharNumeros(g, mx, my, agora);
            if (abate) vivo |= desenharAbate(g, w, h, agora);
            if (mostrarFps) desenharFps(g, w, h, agora);
            // Only the timed animations keep requesting frames; the FPS marker redraws only when
            // something calls redesenhar.
            if (vivo) postInvalidateOnAnimation();
        } catch (Throwable t) {
            Log.w(TAG, "mira desenho: " + t);
        }
    }

    private void traco(Canvas g, float x0, float y0, float x1, float y1, float e, int c) {
        // The dark outline is drawn first, 2 dp wider, leaving a 1 dp border on each side of the
        // colored line drawn over it.
        contorno.setStrokeWidth(e + 2f * dp);
        g.drawLine(x0, y0, x1, y1, contorno);
        linha.setStrokeWidth(e);
        linha.setColor(c);
        g.drawLine(x0, y0, x1, y1, linha);
    }

    private void desenharMira(Canvas g, float cx, float cy) {
        int c = CORES[cor];
        float L = TAM_LINHA[tam] * dp;
        float vao = TAM_VAO[tam] * dp;
        float e = TAM_ESP[tam] * dp;
        switch (estilo) {
            case 1: { // ponto
                ponto(g, cx, cy, TAM_PONTO[tam] * dp * 1.4f, c);
                break;
            }
            case 2: { // circulo + ponto
                float raio = TAM_ARO[tam] * dp;
                contorno.setStrokeWidth(e + 2f * dp);
                g.drawCircle(cx, cy, raio, contorno);
                linha.setStrokeWidth(e);
                linha.setColor(c);
                g.drawCircle(cx, cy, raio, linha);
                ponto(g, cx, cy, TAM_PONTO[tam] * dp, c);
                break;
            }
            case 4: { // cruz sem a linha de cima
                traco(g, cx - vao, cy, cx - vao - L, cy, e, c);
                traco(g, cx + vao, cy, cx + vao + L, cy, e, c);
                traco(g, cx, cy + vao, cx, cy + vao + L, e, c);
                break;
            }
            default: { // cruz (estilo 3: cruz com ponto)
                traco(g, cx - vao, cy, cx - vao - L, cy, e, c);
                traco(g, cx + vao, cy, cx + vao + L, cy, e, c);
                traco(g, cx, cy - vao, cx, cy - vao - L, e, c);
                traco(g, cx, cy + vao, cx, cy + vao + L, e, c);
                if (estilo == 3) ponto(g, cx, cy, TAM_PONTO[tam] * dp, c);
                break;
            }
        }
    }

    private void ponto(Canvas g, float cx, float cy, float raio, int c) {
        fundo.setStyle(Paint.Style.FILL);
        fundo.setColor(0xD0000000);
        g.drawCircle(cx, cy, raio + dp, fundo);
        fundo.setColor(c);
        g.drawCircle(cx, cy, raio, fundo);
    }

    /** Faisca nos 4 cantos com pop elastico. true enquanto a animacao segura. */
    private boolean desenharAcerto(Canvas g, float cx, float cy, long agora) {
        long dt = agora - tAcerto;
        // The marker lasts 340 ms. Scale drops from 1.35 to 1 over the first 80 ms (dt 40 gives
        // 1.175). Alpha stays full until 140 ms, then fades to 0 at 340.
        if (tAcerto == 0 || dt > 340) return false;
        float escala = dt < 80 ? 1.35f - (dt / 80f) * 0.35f : 1f;
        float a = dt < 140 ? 1f : 1f - (dt - 140f) / 200f;
        // These colors carry zero alpha so the computed alpha can be ORed into the top byte.
        int c = cabeca ? 0x00FF2B2B : 0x00FFFFFF;
        int argb = ((int) (255 * a) << 24) | c;
        float vao = (TAM_VAO[tam] + 4f) * dp * escala;
        float L = vao + 8f * dp * escala;
        // The outline fades along with the marker. contorno is shared, so its color and full alpha
        // are restored below.
        contorno.setAlpha((int) (0xD0 * a));
        float e = (cabeca ? 3f : 2.4f) * dp;
        // 0.7071 is cos 45°, which places the four strokes on the diagonals.
        traco(g, cx - vao * 0.7071f, cy - vao * 0.7071f, cx - L * 0.7071f, cy - L * 0.7071f, e, argb);
        traco(g, cx + vao * 0.7071f, cy - vao * 0.7071f, cx + L * 0.7071f, cy - L * 0.7071f, e, argb);
        traco(g, cx - vao * 0.7071f, cy + vao * 0.7071f, cx - L * 0.7071f, cy + L * 0.7071f, e, argb);
        traco(g, cx + vao * 0.7071f, cy + vao * 0.7071f, cx + L * 0.7071f, cy + L * 0.7071f, e, argb);
        contorno.setColor(0xD0000000);
        return true;
    }

    /** Numerinhos de dano subindo do ponto de impacto. true enquanto houver vivo. */
    private boolean desenharNumeros(Canvas g, float cx, float cy, long agora) {
        texto.setTextSize(15f * dp);
        boolean vivo = false;
        for (int i = 0; i < MAX_NUM; i++) {
            long dt = agora - numEm[i];
            // numEm of 0 marks a slot never used. A number lives 750 ms, rises 30 dp, stays opaque
            // until 380 ms, then fades over 370 ms.
            if (numEm[i] == 0 || dt > 750) continue;
            float sobe = 30f * dp * (dt / 750f);
            float a = dt < 380 ? 1f : 1f - (dt - 380f) / 370f;
            String s = "-" + numVal[i];
            // Odd slots sit 6 dp further right so consecutive numbers do not stack exactly.
            float x = cx + 26f * dp + (i % 2) * 6f * dp;
            float y = cy - 10f * dp - sobe;
            texto.setStyle(Paint.Style.STROKE);
            texto.setStrokeWidth(3f * dp);
            texto.setColor(((int) (220 * a)) << 24);
            g.drawText(s, x, y, texto);
            texto.setStyle(Paint.Style.FILL);
            texto.setColor(((int) (255 * a)) << 24 | (numCab[i] ? 0xFFC83C : 0xFF5A5A));
            g.drawText(s, x, y, texto);
            vivo = true;
        }
        return vivo;
    }

    /** Card "ABATEU <nome>" no terco de cima. true enquanto houver vivo. */
    private boolean desenharAbate(Canvas g, float w, float h, long agora) {
        long dt = agora - tAbate;
        if (tAbate == 0 || dt > 1800) return false;
        // The card lasts 1800 ms: it fades in over 120 ms, holds, and fades out over the last 300
        // ms (1500..1800). It grows from 0.85 to 1 during the fade-in.
        float a = dt < 120 ? dt / 120f : dt > 1500 ? 1f - (dt - 1500f) / 300f : 1f;
        float pop = dt < 120 ? 0.85f + 0.15f * (dt / 120f) : 1f;
        String t = "ABATEU  " + nomeAbate.toUpperCase();
        texto.setTextSize(17f * dp * pop);
        texto.setStyle(Paint.Style.FILL);
        float tw = texto.measureText(t);
        float cw = tw + 46f * dp * pop;
        float ch = 34f * dp * pop;
        float px = w / 2f, py = h * 0.27f;
        r.set(px - cw / 2f, py - ch / 2f, px + cw / 2f, py + ch / 2f);
        fundo.setStyle(Paint.Style.FILL);
        fundo.setColor(((int) (225 * a)) << 24 | 0x120608);
        g.drawRoundRect(r, ch / 2f, ch / 2f, fundo);
        fundo.setStyle(Paint.Style.STROKE);
        fundo.setStrokeWidth(1.8f * dp);
        fundo.setColor(((int) (255 * a)) << 24 | 0xFF2B2B);
        g.drawRoundRect(r, ch / 2f, ch / 2f, fundo);
        /* caveira: cranio + queixo e dois olhos cortados, no vermelho do anel */
        float cxc = r.left + 17f * dp * pop, cyc = py - 1f * dp;
        float er = 7f * dp * pop;
        fundo.setStyle(Paint.Style.FILL);
        fundo.setColor(((int) (255 * a)) << 24 | 0xFF2B2B);
        g.drawCircle(cxc, cyc, er, fundo);
        g.drawRect(cxc - er * 0.55f, cyc + er * 0.5f, cxc + er * 0.55f, cyc + er * 1.15f, fundo);
        fundo.setColor(((int) (255 * a)) << 24 | 0x120608);
        g.drawCircle(cxc - er * 0.38f, cyc - er * 0.05f, er * 0.26f, fundo);
        g.drawCircle(cxc + er * 0.38f, cyc - er * 0.05f, er * 0.26f, fundo);
        texto.setColor(((int) (255 * a)) << 24 | 0xFFFFFF);
        g.drawText(t, px + 9f * dp * pop, py + 6f * dp * pop, texto);
        return true;
    }

    private static final int FPS_BOM = 0xFF39FF6A;   // >= 50 fps
    private static final int FPS_MEDIO = 0xFFFFE62B; // 30..49
    private static final int FPS_RUIM = 0xFFFFC279;  // < 30
    private static final int PING_BOM = 0xFF39FF6A;   // < 90 ms
    private static final int PING_MEDIO = 0xFFFFE62B; // 90..159
    private static final int PING_RUIM = 0xFFFFC279;  // >= 160

    /**
     * "FPS · ping" pequeno, meio translucido, no topo da tela. So desenha
     * depois de uma leitura de FPS ou de ping. y e centro do pill.
     */
    private void desenharFps(Canvas g, float w, float h, long agora) {
        if (fpsAgora < 0f && ping < 0) return;
        // A ping with no update for 7000 ms is dropped here, on the next draw.
        if (ping >= 0 && agora - pingEm > 7000) ping = -1; // ping parado -> some
        StringBuilder fpsS = new StringBuilder();
        int corFps = FPS_BOM;
        if (fpsAgora >= 0f) {
            int fps = Math.round(fpsAgora);
            fpsS.append(fps).append(" FPS");
            corFps = fps >= 50 ? FPS_BOM : fps >= 30 ? FPS_MEDIO : FPS_RUIM;
        }
        String pingS = "";
        int corPing = PING_BOM;
        if (ping >= 0) {
            pingS = ping + " ms";
            corPing = ping < 90 ? PING_BOM : ping < 160 ? PING_MEDIO : PING_RUIM;
        }
        texto.setTextSize(11.5f * dp);
        texto.setStyle(Paint.Style.FILL);
        /* medido separado: cada parte tem a sua cor */
        float fpsW = texto.measureText(fpsS.toString());
        float pingW = pingS.isEmpty() ? 0f : texto.measureText(pingS);
        // The 14 dp gap and the separator dot appear only when both FPS and ping are shown.
        float gap = (fpsW > 0f && pingW > 0f) ? 14f * dp : 0f;
        float tw = fpsW + pingW + gap;
        float ch = 19f * dp;
        // The pill is centered at 61.5% of the width, with its top at 1.2% of the height.
        float cx = w * 0.615f, cy = h * 0.012f + ch / 2f;
        float cw = tw + 18f * dp;
        r.set(cx - cw / 2f, cy - ch / 2f, cx + cw / 2f, cy + ch / 2f);
        fundo.setStyle(Paint.Style.FILL);
        fundo.setColor(0xB00B0C0F);
        g.drawRoundRect(r, ch / 2f, ch / 2f, fundo);
        fundo.setStyle(Paint.Style.STROKE);
        fundo.setStrokeWidth(1.2f * dp);
        fundo.setColor(0x99EBCD81);
        g.drawRoundRect(r, ch / 2f, ch / 2f, fundo);
        float baseY = cy + 4f * dp;
        float left = r.left + 9f * dp;
        // Left align is needed to place the two colored parts side by side; the other drawers rely
        // on CENTER, restored at the end.
        texto.setTextAlign(Paint.Align.LEFT);
        if (fpsW > 0f) {
            texto.setColor(corFps);
            g.drawText(fpsS.toString(), left, baseY, texto);
        }
        if (pingW > 0f) {
            if (gap > 0f) {
                texto.setColor(0x99FFFFFF);
                /* pontinho separador entre FPS e ping */
                float mx0 = left + fpsW + gap / 2f;
                g.drawText("\u00b7", mx0 - 2f * dp, baseY, texto);
            }
            texto.setColor(corPing);
            g.drawText(pingS, left + fpsW + gap, baseY, texto);
        }
        texto.setTextAlign(Paint.Align.CENTER);
    }

    /* ===== leitura do estado pelo resto ===== */

    static boolean mirando() { return mirandoAgora; }

    static boolean mostraFps() { return eu != null && mostrarFps; }

    /** Algum recurso desta camada precisa do estado da camera do jogo. */
    static boolean precisaDaCamera() { return eu != null && (propria || acerto); }
}
