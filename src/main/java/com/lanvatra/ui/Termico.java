/*
 * Lowers the game's frame-rate limit while the phone is hot and raises it again once it cools.
 * ligar stores the player's limit and starts VIGIA on the main looper after 15 s, which then calls
 * conferir every 20 s. conferir reads battery temperature and, from API 29, the thermal status,
 * then chooses a ceiling of 30, 45 or none with a band in between that keeps the current one.
 * aplicar passes the smaller of the player's limit and the ceiling to Ajustes.nFps and skips the
 * call when nothing changed.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

final class Termico {

    private Termico() {}

    private static final String TAG = "BCTermico";

    private static final long PASSO_MS = 20_000;

    /**
     * Player's chosen limit; zero or negative input becomes 60.
     */
    private static int usuario = 60;
    /**
     * Current heat ceiling in FPS; 0 means no ceiling.
     */
    private static int teto = 0;
    /**
     * Never cleared, so the voice warning is spoken at most once per process.
     */
    private static boolean avisou;

    private static Activity act;
    private static boolean ligado;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A repeated call updates the limit and applies it right away without scheduling a second
     * VIGIA loop.
     */
    static void ligar(Activity a, int fpsIni) {
        if (a == null) return;
        act = a;
        usuario = fpsIni > 0 ? fpsIni : 60;
        if (ligado) {
            aplicar("config");
            return;
        }
        ligado = true;
        mainHandler.postDelayed(VIGIA, 15_000);
        Log.i(TAG, "modo frio ligado (limite do jogador " + usuario + " FPS)");
    }

    static void usuario(int novoFps) {
        usuario = novoFps > 0 ? novoFps : 60;
        aplicar("config");
    }

    private static final Runnable VIGIA = new Runnable() {
        @Override public void run() {
            try {
                conferir();
            } catch (Throwable ig) {
                Log.w(TAG, "conferir: " + ig);
            }
            mainHandler.postDelayed(this, PASSO_MS);
        }
    };

    private static void conferir() {
        if (act == null) return;
        int status = -1;
        float bat = -1;
        try {
            Intent it = act.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (it != null) {
                int decimo = it.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // The extra is in tenths of a degree, so 431 becomes 43.1 °C.
                if (decimo > 0) bat = decimo / 10f;
            }
        } catch (Throwable ig) {
        }
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
                if (pm != null) status = pm.getCurrentThermalStatus();
            } catch (Throwable ig) {
            }
        }
        // status stays -1 without API 29 or on failure, so only the battery decides then; bat at
        // -1 counts as cool on the battery side.
        boolean muitoQuente = status >= PowerManager.THERMAL_STATUS_SEVERE || bat >= 46;
        boolean quente = status >= PowerManager.THERMAL_STATUS_MODERATE || bat >= 43;
        boolean frio = status <= PowerManager.THERMAL_STATUS_LIGHT && bat <= 40;
        int novo = teto;
        if (muitoQuente) {
            novo = 30;
        } else if (quente) {
            // continua em 30 enquanto o celular nao esfriar
            novo = (teto == 30 && !frio) ? 30 : 45;
        } else if (frio) {
            novo = 0;
        }
        if (novo == teto) return;
        Log.i(TAG, "celular " + (novo == 0 ? "esfriou" : "quente")
                + ": bateria " + bat + " °C, estado térmico " + status
                + " -> teto " + (novo == 0 ? "nenhum" : novo + " FPS"));
        teto = novo;
        aplicar("termico");
        // Warns only when the ceiling actually drops below the player's own limit.
        if (novo > 0 && !avisou && novo < usuario) {
            avisou = true;
            try {
                Hud.avisoVoz("Celular quente: o jogo baixou pra " + novo
                        + " FPS até esfriar");
            } catch (Throwable ig) {
            }
        }
    }

    private static void aplicar(String por) {
        int f = usuario;
        if (teto > 0 && teto < f) f = teto;
        if (f == aplicado) return;
        try {
            int obtido = Ajustes.nFps(f);
            // The field is updated only after nFps succeeds, so a failure is retried on the next
            // call.
            aplicado = f;
            Log.i(TAG, "limite de FPS agora " + obtido + " (" + por
                    + "; jogador " + usuario + ", teto " + teto + ")");
        } catch (Throwable ig) {
            Log.w(TAG, "nFps: " + ig);
        }
    }

    /**
     * Starts at -1 so the first aplicar call always reaches nFps.
     */
    private static int aplicado = -1;
}
