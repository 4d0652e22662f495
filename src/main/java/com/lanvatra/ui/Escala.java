package com.lanvatra.ui;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A página da BCUI é feita pra 1280x720: a WebView fica desse tamanho e a escala da view a
 * ajusta à tela (a Ponte multiplica as posições da página por getScaleY).
 */
final class Escala {

    static final int LARGURA = 1280, ALTURA = 720;

    private Escala() {}

    static void escalarWeb(WebView w) {
        DisplayMetrics dm = w.getResources().getDisplayMetrics();
        int largura = Math.max(dm.widthPixels, dm.heightPixels);
        int altura = Math.min(dm.widthPixels, dm.heightPixels);
        float s = Math.min(largura / (float) LARGURA, altura / (float) ALTURA);
        ViewGroup.LayoutParams lp = w.getLayoutParams();
        lp.width = Math.round(largura / s);
        lp.height = Math.round(altura / s);
        w.setLayoutParams(lp);
        w.setPivotX(0f);
        w.setPivotY(0f);
        w.setScaleX(s);
        w.setScaleY(s);
    }
}
