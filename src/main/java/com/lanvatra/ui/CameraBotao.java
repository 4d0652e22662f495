package com.lanvatra.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * CameraBotao — botão de trocar a CÂMERA A PÉ direto na tela, pra não precisar
 * abrir o menu toda hora. Um círculo com ícone de câmera no lado DIREITO da tela.
 * Cada toque alterna o modo: PERTO → MÉDIO → LONGE → 1ª PESSOA → volta.
 * O rótulo do modo acende no toque e volta a ficar discreto depois de 1,5 s.
 *
 * Muda a opção 9 de ajustes via Ajustes.nEscrever. A ÚLTIMA ESCOLHA fica salva
 * no prefs e é reaplicada ao criar.
 *
 * Só aparece com o jogo (vigiar). Reposiciona pela ALTURA REAL da tela.
 */
final class CameraBotao {

    private static final String TAG = "BCUI";

    /**
     * Indexed by modo, which is kept in 1..4. Slots 1 to 4 follow the tap cycle.
     */
    private static final String[] NOMES = {"MÉDIO", "PERTO", "MÉDIO", "LONGE", "1ª PESSOA"};

    private CameraBotao() {}

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("bc_camera", Activity.MODE_PRIVATE);
    }

    private static LinearLayout caixa;  // círculo + rótulo
    private static FrameLayout botao;
    private static TextView rotulo;
    private static int modo = 2;        // MÉDIO
    /**
     * -1 forces the first posicionar to lay everything out.
     */
    private static int alturaPosta = -1;
    private static long ultimaLeitura;
    private static int carroGuardado = -1; // último carro (0..5) lembrado, pra reaplicar ao entrar

    private static final Runnable APAGAR = new Runnable() {
        @Override public void run() {
            if (rotulo != null) rotulo.setTextColor(0x8CFFFFFF); // volta a semitransparente
        }
    };

    private static int px(Activity a, float dp) {
        return Math.round(dp * a.getResources().getDisplayMetrics().density);
    }

    /** Cria 1x, mostra/some e reposiciona pela altura. */
    static void vigiar(Activity a, boolean noJogo) {
        if (a == null) return;
        try {
            // When the native write throws, criar returns without building the box, and every
            // vigiar call tries criar again.
            if (caixa == null) criar(a);
            if (caixa == null) return; // falhou ao ligar o nativo
            int vis = noJogo ? View.VISIBLE : View.GONE;
            if (caixa.getVisibility() != vis) caixa.setVisibility(vis);
            posicionar(a);
            // lembra o CARRO ATUAL (opção 10) a cada 2 s
            long agora = SystemClock.uptimeMillis();
            // Option 10 is read at most every 2 s. Only a valid value (0..5) that differs from the
            // stored one is written to prefs.
            if (agora - ultimaLeitura > 2000) {
                ultimaLeitura = agora;
                int c = Math.round(Ajustes.nLer(10));
                if (c >= 0 && c <= 5 && c != carroGuardado) {
                    carroGuardado = c;
                    prefs(a).edit().putInt("carro", c).apply();
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "camera: " + t);
        }
    }

    private static void criar(final Activity a) {
        // recarrega a última escolha
        SharedPreferences sp = prefs(a);
        // The stored value is clamped to 1..4 so it always indexes a valid entry of the cycle.
        modo = Math.max(1, Math.min(4, sp.getInt("pe", 2)));
        carroGuardado = sp.getInt("carro", -1);
        // reaplica a última escolha de CAMERA A PÉ (opção 9) e o carro (opção 10)
        try {
            // The native writes come before any view is built. If they throw, no button is
            // created.
            Ajustes.nEscrever(9, modo);
            if (carroGuardado >= 0) Ajustes.nEscrever(10, carroGuardado);
        } catch (Throwable t) {
            Log.w(TAG, "camera: sem a ponte nativa: " + t);
            return;
        }

        caixa = new LinearLayout(a);
        caixa.setOrientation(LinearLayout.VERTICAL);
        caixa.setGravity(Gravity.CENTER_HORIZONTAL);
        caixa.setClipChildren(false);
        caixa.setFocusable(false);

        // ── BOTÃO: círculo transparente escuro + ícone de câmera dentro ──
        botao = new FrameLayout(a);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0x99101018);                       // escuro transparente
        bg.setStroke(Math.max(1, px(a, 1)), 0x40FFFFFF); // borda fina premium
        botao.setBackground(bg);
        botao.setFocusable(false);
        ImageView ic = new ImageView(a);
        ic.setImageBitmap(icone(96));
        ic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 1x1 size is a placeholder that posicionar replaces.
        botao.addView(ic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
        botao.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                trocar(a); // cada toque avança
            }
        });

        // rótulo do modo
        rotulo = new TextView(a);
        rotulo.setTextColor(0x8CFFFFFF);
        rotulo.setTypeface(Typeface.DEFAULT_BOLD);
        rotulo.setGravity(Gravity.CENTER);
        rotulo.setText(NOMES[modo]);
        rotulo.setShadowLayer(3f, 0, 1, 0xCC000000); // legível sobre o céu

        caixa.addView(botao, new LinearLayout.LayoutParams(1, 1));
        caixa.addView(rotulo, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        caixa.setVisibility(View.GONE); // vigiar() mostra só dentro do jogo

        a.addContentView(caixa, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        Log.i(TAG, "camera a pe: " + NOMES[modo] + (carroGuardado >= 0 ? ", carro lembrado " + carroGuardado : ""));
    }

    /** Lado DIREITO, a 1/3 da altura, medido pela ALTURA REAL da tela. */
    private static void posicionar(Activity a) {
        int h = a.getWindow().getDecorView().getHeight();
        // Skips while the height is still 0 (before layout) or unchanged. Any change in height
        // redoes the layout.
        if (h <= 0 || h == alturaPosta) return;
        alturaPosta = h;

        // With h=1080 at density 2.75: 62.6 rounds to 63, which is raised to the 30 dp floor of 83
        // px. The icon is then 46 px, topMargin 360 and rightMargin 32.
        int tam = Math.round(h * 0.058f);              // botão ~5,8% da altura
        tam = Math.max(px(a, 30), Math.min(tam, px(a, 50)));
        LinearLayout.LayoutParams blp = (LinearLayout.LayoutParams) botao.getLayoutParams();
        blp.width = tam;
        blp.height = tam;
        botao.setLayoutParams(blp);
        // ícone ~56% do botão
        View ico = botao.getChildAt(0);
        FrameLayout.LayoutParams ilp = (FrameLayout.LayoutParams) ico.getLayoutParams();
        ilp.width = Math.round(tam * 0.56f);
        ilp.height = Math.round(tam * 0.56f);
        ico.setLayoutParams(ilp);

        rotulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(px(a, 8), h * 0.018f));
        rotulo.setPadding(px(a, 4), px(a, 2), px(a, 4), 0);

        // margens: a ~3% da borda direita; topo a 33,3% da altura
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) caixa.getLayoutParams();
        lp.rightMargin = Math.round(h * 0.03f);
        lp.topMargin = Math.round(h * 0.333f);
        caixa.setLayoutParams(lp);
    }

    /** Um toque: avança o modo, mostra o rótulo um instante e persiste. */
    private static void trocar(Activity a) {
        // The cycle is 1→2→3→4→1.
        modo = modo >= 4 ? 1 : modo + 1;
        try {
            Ajustes.nEscrever(9, modo);
        } catch (Throwable t) {
            Log.w(TAG, "camera: " + t);
        }
        // The choice is saved even when the native write failed.
        prefs(a).edit().putInt("pe", modo).apply();
        rotulo.setText(NOMES[modo]);
        rotulo.setTextColor(0xFFFFFFFF);
        // Dropping the pending reset makes the label stay lit for a full 1.5 s after the last of
        // several quick taps.
        rotulo.removeCallbacks(APAGAR);
        rotulo.postDelayed(APAGAR, 1500); // rótulo volta a ficar discreto
        // leve feedback no botão (escala)
        botao.animate().cancel();
        botao.setScaleX(0.9f);
        botao.setScaleY(0.9f);
        botao.animate().scaleX(1f).scaleY(1f).setDuration(160).start();
        Log.i(TAG, "camera a pe -> " + NOMES[modo]);
    }

    /** Ícone claro procedural de câmera (corpo + lente vazando), branco semitransparente. */
    private static Bitmap icone(int s) {
        // Drawn once at 96 px. The ImageView scales it down with FIT_CENTER.
        Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xE6FFFFFF); // branco ~90%
        // corpo da câmera
        RectF corpo = new RectF(s * 0.08f, s * 0.30f, s * 0.92f, s * 0.86f);
        c.drawRoundRect(corpo, s * 0.12f, s * 0.12f, p);
        // topinho (visor)
        RectF topo = new RectF(s * 0.32f, s * 0.18f, s * 0.62f, s * 0.36f);
        c.drawRoundRect(topo, s * 0.05f, s * 0.05f, p);
        // lente: círculo vazado
        p.setColor(0x00000000);
        // CLEAR punches a transparent hole. The smaller disc drawn next leaves a clear ring
        // between 0.11·s and 0.19·s.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawCircle(s * 0.50f, s * 0.58f, s * 0.19f, p);
        p.setXfermode(null);
        p.setColor(0xE6FFFFFF);
        c.drawCircle(s * 0.50f, s * 0.58f, s * 0.11f, p);
        return b;
    }
}
