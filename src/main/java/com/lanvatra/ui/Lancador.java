package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import core.GameSettings;
import core.ServerQuery;

import org.json.JSONException;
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
        ServerQuery r = ServerQuery.query(host, porta);
        if (r == null) return null;
        try {
            return new JSONObject().put("online", r.players).put("max", r.maxPlayers).put("ping", r.ping);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Grava o servidor novo onde o jogo o lê; "" = pronto, senão o motivo. */
    static String prepararViagem(Activity a, String host, int porta) {
        return GameSettings.saveServer(a, host, porta, null) ? "" : "Não deu pra gravar o servidor novo.";
    }

    /** Reabre o jogo já no servidor novo: grava o servidor e o nick e começa um processo novo. */
    static void viajarReiniciando(Activity a, String host, int porta, String nick) {
        GameSettings.saveServer(a, host, porta, nick);
        a.startActivity(new Intent(a, a.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        a.finish();
        Process.killProcess(Process.myPid());
    }
}
