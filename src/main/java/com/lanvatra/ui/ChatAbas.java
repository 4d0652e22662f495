package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ChatAbas — troca o canal do CHAT com 1 toque: 3 "chips" em linha logo abaixo
 * do próprio chat do jogo (GLOBAL · PERTO · VIP), sem digitar comando.
 *
 * Por REFLEXÃO acha o objeto "ui" da Activity, o campo "chat" dele e, dentro deste,
 * a view "chat" e o layout "chatLayout". Cada toque manda "/canal <nome>" via
 * _keyboardSend. Se a reflexão falhar, o chat do jogo segue intacto (catch só loga).
 * Relogou? Reaplica o canal escolhido, se não for o padrão.
 */
final class ChatAbas {

    private static final String TAG = "BCUI";

    private static final int PADRAO = 1; // PERTO
    private static final String[] ROTULOS = {"GLOBAL", "PERTO", "VIP"};
    private static final String[] CANAIS = {"global", "perto", "vip"}; // o comando usa minúsculas
    private static final int NEON = 0xFFEACC81; // cor do chip ativo
    /**
     * Bound to the main looper, so the delayed resend touches views on the UI thread.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    private static boolean ligado;
    private static int escolhido = PADRAO;
    private static float dp = 1f;
    private static TextView[] pilulas;
    private static Object ui;         // objeto do campo "ui" da Activity — alvo do /canal
    private static Method enviar;     // ui._keyboardSend(String)

    private ChatAbas() {}

    /** REFLEXÃO: acha o chat do jogo e pendura a faixa de chips abaixo dele. */
    static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            // "ui" must be a public field, possibly inherited. The later lookups use
            // getDeclaredField, so those fields must be declared on that exact class. Any missing
            // piece throws into the catch, ligado stays false, and a later call tries again.
            Object alvo = a.getClass().getField("ui").get(a);
            if (alvo == null) return;
            Field campoChat = alvo.getClass().getDeclaredField("chat");
            campoChat.setAccessible(true);
            Object chat = campoChat.get(alvo);
            if (chat == null) return;
            Field campoView = chat.getClass().getDeclaredField("chat");
            campoView.setAccessible(true);
            View chatView = (View) campoView.get(chat);
            Field campoLayout = chat.getClass().getDeclaredField("chatLayout");
            campoLayout.setAccessible(true);
            RelativeLayout raiz = (RelativeLayout) campoLayout.get(chat);
            if (chatView == null || raiz == null) return;

            // Requires a public _keyboardSend(String) on the ui object.
            Method metodo = alvo.getClass().getMethod("_keyboardSend", String.class);
            ui = alvo;
            enviar = metodo;
            dp = a.getResources().getDisplayMetrics().density;
            // The BELOW and ALIGN_LEFT rules need an id. An existing id is kept so the game's own
            // references still hold.
            if (chatView.getId() == View.NO_ID) chatView.setId(View.generateViewId());

            LinearLayout faixa = new LinearLayout(a);
            faixa.setOrientation(LinearLayout.HORIZONTAL);
            faixa.setGravity(Gravity.CENTER_VERTICAL);
            faixa.setFocusable(false);
            faixa.setFocusableInTouchMode(false);
            faixa.setClickable(false);
            faixa.setId(View.generateViewId());
            pilulas = new TextView[ROTULOS.length];
            for (int i = 0; i < ROTULOS.length; i++) {
                final int j = i;
                TextView v = new TextView(a);
                v.setText(ROTULOS[i]);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f);
                v.setTypeface(Typeface.DEFAULT_BOLD);
                v.setLetterSpacing(0.12f);
                v.setGravity(Gravity.CENTER);
                v.setIncludeFontPadding(false);
                v.setPadding(px(11), 0, px(11), 0);
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                v.setClickable(true); // só os chips recebem toque, a faixa não
                v.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View u) { escolher(j, true); }
                });
                LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, px(20));
                if (i > 0) pp.leftMargin = px(5);
                faixa.addView(v, pp);
                pilulas[i] = v;
            }
            pintar();
            // faixa alinhada à esquerda do chat, logo abaixo dele
            RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, px(22));
            fp.addRule(RelativeLayout.ALIGN_LEFT, chatView.getId());
            fp.addRule(RelativeLayout.BELOW, chatView.getId());
            fp.topMargin = px(3);
            raiz.addView(faixa, fp);

            ligado = true;
            Log.i(TAG, "abas do chat ligadas (GLOBAL, PERTO, VIP)");
        } catch (Throwable t) {
            Log.e(TAG, "abas do chat não ligaram", t);
        }
    }

    /** Relogou: reaplica o canal escolhido (com atraso pro chat carregar), se não for o padrão. */
    static void relogou() {
        // The default channel is never resent.
        if (!ligado || escolhido == PADRAO) return;
        H.postDelayed(new Runnable() {
            // Reads escolhido when it runs, so a tap during the 1.5 s delay decides which channel
            // is sent.
            @Override public void run() { escolher(escolhido, true); }
        }, 1500);
    }

    private static void escolher(int i, boolean mandar) {
        // The highlight moves even when the send fails.
        escolhido = i;
        pintar();
        if (mandar && enviar != null && ui != null) {
            // CANAIS shares its index with ROTULOS.
            try { enviar.invoke(ui, "/canal " + CANAIS[i]); } catch (Throwable t) {
                Log.w(TAG, "abas do chat: " + t);
            }
        }
    }

    private static void pintar() {
        if (pilulas == null) return;
        for (int i = 0; i < pilulas.length; i++) {
            boolean on = i == escolhido;
            // A new drawable is made per chip because active and inactive chips differ in colour
            // and stroke.
            GradientDrawable cor = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{on ? 0xE61C202C : 0xB30A0B0E, on ? 0xE6090B0F : 0x99040405});
            cor.setCornerRadius(px(10));
            // casca do chip ativo em NEON; os outros com borda clara fina
            cor.setStroke(Math.max(1, on ? Math.round(1.5f * dp) : px(1)), on ? NEON : 0x40FFFFFF);
            pilulas[i].setBackground(cor);
            pilulas[i].setTextColor(on ? 0xFFFFFFFF : 0xB3FFFFFF);
            // o ativo acende mais (glow da mesma cor da casca)
            pilulas[i].setShadowLayer(on ? 6f * dp : 2f * dp, 0, 0, on ? NEON : 0xFF000000);
        }
    }

    private static int px(float v) { return Math.round(v * dp); }
}
