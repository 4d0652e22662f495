/*
 * Keeps one static badge TextView, added top-centered to the given FrameLayout and hidden until
 * dados receives an "adm" level above zero; novaConexao hides it again. ligar must run first,
 * because the other two methods do nothing while selo is null. The badge is shared by the whole
 * process.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Selo da equipe na HUD: aparece enquanto o servidor diz que o jogador é da staff ("adm" > 0),
 * com o nível dele; some a cada conexão nova.
 */
final class StaffHud {

    /**
     * ligar checks this field, so calling it again adds no second badge.
     */
    private static TextView selo;

    private StaffHud() {}

    static void ligar(Activity a, FrameLayout raiz) {
        if (selo != null || a == null || raiz == null) return;
        TextView t = new TextView(a);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextColor(0xFF1A1408);
        t.setBackgroundColor(0xFFECCE80);
        // The 8 by 2 dp padding is converted to pixels by the screen density; at density 2.0 it
        // becomes 16 by 4 px.
        float dp = a.getResources().getDisplayMetrics().density;
        t.setPadding(Math.round(8 * dp), Math.round(2 * dp), Math.round(8 * dp), Math.round(2 * dp));
        t.setVisibility(View.GONE);
        raiz.addView(t, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        selo = t;
    }

    static void dados(JSONObject o) {
        // A null object, or one without "adm", leaves the badge as it is; a non-numeric "adm"
        // reads as 0 and hides it.
        if (selo == null || o == null || !o.has("adm")) return;
        int nivel = o.optInt("adm", 0);
        selo.setText("STAFF " + nivel);
        selo.setVisibility(nivel > 0 ? View.VISIBLE : View.GONE);
    }

    static void novaConexao() {
        if (selo != null) selo.setVisibility(View.GONE);
    }
}
