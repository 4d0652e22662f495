package com.lanvatra.ui;

import android.app.Activity;

/**
 * Segurança: a Ponte a liga junto com a HUD e a reinicia a cada login. Nada no código diz o que
 * ela guarda, então não tem lógica própria.
 */
final class Seguranca {

    private Seguranca() {}

    static void ligar(Activity a) {}

    static void relogou() {}
}
