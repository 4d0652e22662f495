package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * O que a HUD pede ao lançador: a senha guardada no conectar, a consulta de um servidor e a
 * viagem pra outro servidor. As preferências "bc_lancador" são as que o lançador grava.
 */
final class Lancador {

    static final String PREFS = "bc_lancador";

    private Lancador() {}

    /** A senha que o lançador guardou pra este servidor; null se não há. */
    static String senhaDoLogin(String titulo) {
        Activity a = com.meldarex.mobile.game.SAMP.getInstance();
        if (a == null) return null;
        String senha = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("senha", "");
        return senha.isEmpty() ? null : senha;
    }

    /** Este é o primeiro cliente: a HUD sobe pela Ponte e a biblioteca pela HudEditor. */
    static boolean cliente2() {
        return false;
    }

    /** {online, max, ping} do servidor, ou null se ele não respondeu. */
    static JSONObject consultarSamp(String host, int porta) {
        return null;
    }

    /** Grava o servidor novo onde o jogo o lê; "" = pronto, senão o motivo. */
    static String prepararViagem(Activity a, String host, int porta) {
        return "";
    }

    /** Reabre o jogo já no servidor novo. */
    static void viajarReiniciando(Activity a, String host, int porta, String nick) {
    }
}
