/*
 * Draws a full-screen overlay that takes no input, showing a parachute altitude panel and an
 * oxygen ring. All state is static: dados, oxigenio and novaConexao update it and call acertar,
 * which shows the single view installed by ligar only while there is something to show and then
 * requests a redraw. onDraw lays everything out as fractions of the view height, using vidro for
 * the glass boxes and texto for centered labels.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import org.json.JSONObject;

final class Queda extends View {

    private static Queda eu;
    private static int pq;
    private static int pqa = -1;
    private static float oxi = 1f;

    private static final int OURO = 0xFFECCE80;
    private static final int OURO2 = 0xFFFFE6A0;
    private static final int PEROLA = 0xFFF4F1EA;
    private static final int GELO = 0xFFBFE8F2;

    private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF r = new RectF();
    private final float dp;

    /**
     * Creates the view only once; later calls, and calls with a null activity or container, are
     * ignored.
     */
    static void ligar(Activity act, FrameLayout top) {
        if (act == null || top == null || eu != null) return;
        eu = new Queda(act);
        eu.setVisibility(View.GONE);
        // The overlay covers the whole container.
        top.addView(eu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
    }

    /**
     * Ignores updates that carry neither key; a missing key keeps its current value through the
     * optInt default.
     */
    static void dados(JSONObject h) {
        if (!h.has("pq") && !h.has("pqa")) return;
        pq = h.optInt("pq", pq);
        pqa = h.optInt("pqa", pqa);
        acertar();
    }

    /**
     * Clamps to 0..1 and skips changes under 0.005, so tiny fluctuations do not trigger a redraw.
     */
    static void oxigenio(float totalPct) {
        float v = Math.max(0f, Math.min(1f, totalPct));
        if (Math.abs(v - oxi) < 0.005f) return;
        oxi = v;
        acertar();
    }

    static void novaConexao() {
        pq = 0;
        pqa = -1;
        oxi = 1f;
        acertar();
    }

    private static void acertar() {
        Queda v = eu;
        if (v == null) return;
        // Visible while pq is nonzero or oxygen is below 99.5%; before ligar the state still
        // updates but nothing is drawn.
        int vis = pq != 0 || oxi < 0.995f ? View.VISIBLE : View.GONE;
        if (v.getVisibility() != vis) v.setVisibility(vis);
        v.invalidate();
    }

    /**
     * Not focusable or clickable, so it takes neither focus nor clicks; if the font asset cannot
     * be loaded, it falls back to fake bold.
     */
    private Queda(Context ctx) {
        super(ctx);
        dp = ctx.getResources().getDisplayMetrics().density;
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        aro.setStyle(Paint.Style.STROKE);
        aro.setStrokeCap(Paint.Cap.ROUND);
        txt.setTextAlign(Paint.Align.CENTER);
        try {
            txt.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf"));
        } catch (Throwable t) {
            txt.setFakeBoldText(true);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        long agora = SystemClock.uptimeMillis();

        // pq 2 reads as open and any other nonzero value as free fall. The panel sits at 79% of
        // the width and 62% of the height and is sized from the height alone: with h = 1000 it is
        // 140 by 200 px around y = 620.
        if (pq != 0) {
            float k = h * 0.62f, x = w * 0.79f;
            r.set(x - h * 0.14f / 2, k - h * 0.20f / 2, x + h * 0.14f / 2, k + h * 0.20f / 2);
            vidro(c, r, h * 0.020f);
            texto(c, "ALTITUDE", x, k - h * 0.20f / 2 + h * 0.026f, h * 0.017f, OURO);
            texto(c, pqa >= 0 ? String.valueOf(pqa) : "--", x, k - h * 0.008f, h * 0.050f, 0xFFFFFFFF);
            texto(c, "M", x, k + h * 0.035f, h * 0.017f, 0xBFF4F1EA);
            texto(c, pq == 2 ? "ABERTO" : "QUEDA LIVRE", x, k + h * 0.068f, h * 0.017f,
                pq == 2 ? OURO2 : PEROLA);

            if (pq == 1 && pqa >= 0 && pqa < 700) {
                // The pulse runs at 1.2 Hz between 0.3 and 1.0, so the outline alpha swings from
                // 77 to 255.
                float fase = 0.65f + 0.35f * (float) Math.sin((agora / 1000.0) * Math.PI * 2 * 1.2);
                String aviso = "ABRA O PARAQUEDAS";
                txt.setTextSize(h * 0.03f);
                float tw = txt.measureText(aviso);
                float avH = h * 0.06f, avW = tw + h * 0.06f, ax = w / 2f, ay = h * 0.30f;
                r.set(ax - avW / 2, ay - avH / 2, ax + avW / 2, ay + avH / 2);
                vidro(c, r, avH / 2);
                aro.setColor(OURO2);
                aro.setAlpha(Math.round(fase * 255));
                aro.setStrokeWidth(Math.max(1.5f, dp * 1.6f));
                c.drawRoundRect(r, avH / 2, avH / 2, aro);
                aro.setAlpha(255);
                texto(c, aviso, ax, ay, h * 0.03f, 0xFFFFFFFF);
                // Keeps the animation going by redrawing every 40 ms, but only while this warning
                // is shown.
                postInvalidateDelayed(40);
            }
        }

        if (oxi < 0.995f) {
            float cx = w / 2f, cy = h * 0.86f, rad = h * 0.045f;
            fundo.setShader(null);
            fundo.setColor(0x8C0E1018);
            c.drawCircle(cx, cy, rad, fundo);
            aro.setStrokeWidth(Math.max(2f, h * 0.0045f));
            aro.setColor(0x26FFFFFF);
            c.drawCircle(cx, cy, rad, aro);
            aro.setColor(oxi < 0.25f ? 0xFFFFB45A : GELO);
            r.set(cx - rad, cy - rad, cx + rad, cy + rad);
            // The arc starts at the top and sweeps clockwise in proportion to oxygen, so 0.5 draws
            // 180 degrees; the arc turns orange below 25%.
            c.drawArc(r, -90f, 360f * oxi, false, aro);
            aro.setStrokeWidth(Math.max(1.5f, h * 0.0035f));
            aro.setColor(0xFFE6F7FB);
            c.drawCircle(cx - rad * 0.10f, cy + rad * 0.08f, rad * 0.36f, aro);
            c.drawCircle(cx + rad * 0.32f, cy - rad * 0.36f, rad * 0.15f, aro);

            texto(c, String.format(java.util.Locale.US, "OXIGÊNIO %d%%", Math.round(oxi * 100)),
                cx, cy + rad + h * 0.022f, h * 0.017f, 0xFFE6F7FB);
        }
    }

    /**
     * Fills a dark vertical gradient, then clears the shader so later fills with fundo use a plain
     * color, and outlines the box in translucent gold.
     */
    private void vidro(Canvas c, RectF box, float raio) {
        fundo.setShader(new LinearGradient(0, box.top, 0, box.bottom,
            new int[]{0x8C1C202C, 0x9E0A0C12}, null, Shader.TileMode.CLAMP));
        c.drawRoundRect(box, raio, raio, fundo);
        fundo.setShader(null);
        aro.setStrokeWidth(Math.max(1f, dp * 1.3f));
        aro.setColor(0x8CECCE80);
        c.drawRoundRect(box, raio, raio, aro);
    }

    private void texto(Canvas c, String s, float cx, float cy, float tamanho, int cor) {
        txt.setTextSize(tamanho);
        txt.setColor(cor);
        txt.setShadowLayer(Math.max(1f, tamanho * 0.12f), 0, 1, 0xCC000000);
        // ascent is negative, so shifting the baseline by half of ascent plus descent centers the
        // glyphs vertically on cy.
        float y = cy - (txt.ascent() + txt.descent()) / 2f;
        c.drawText(s, cx, y, txt);
    }
}
