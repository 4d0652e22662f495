/*
 * Collects diagnostics from one game activity and posts them as JSON to the endpoint in URL_TEL,
 * some on a fixed schedule and some when an event happens. ligar wraps the window callback to
 * timestamp input, listens for that activity's pause and resume, and starts a background
 * HandlerThread that runs VIGIA once a second. VIGIA samples Ajustes.nLer(4), measures how long a
 * marker posted to the main thread waits, spots stalls of either the UI thread or a CPU-sampled
 * busy thread, and sends a "batida" report every 45 s. montar builds the full payload from the
 * shared static counters, while evento builds a lighter one on its own thread. enviar reads the
 * reply: 429 pauses heartbeats for 90 s, and 410 stops the loop and all later events.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class Telemetria {

    private Telemetria() {}

    private static final String TAG = "BCTelem";

    private static final String URL_TEL = System.getProperty("bc.telemetria", "http://localhost:8080/bctel");
    private static final String TOKEN = "YOUR_TELEMETRY_TOKEN";

    private static final long BATIDA_MS = 45_000;

    /**
     * conferirTrava sets a new stall's start this far back, so the first reported duration already
     * includes time that had to pass before detection.
     */
    private static final long TRAVA_MS = 3_000;

    private static Activity act;
    private static Context app;
    private static Handler ui;
    private static Handler vigiaHandler;
    /**
     * Set by enviar on HTTP 410 and never cleared here; once true, VIGIA stops rescheduling itself
     * and evento returns at once.
     */
    private static boolean parado410;

    /**
     * Set only after the preference check passes, so a call made while telemetry was off does not
     * block a later call from starting it.
     */
    private static boolean ligado;
    private static long inicio;
    private static int versaoApp;


    /**
     * Runs on the bc-telem thread; frame readings and uiPior accumulate per heartbeat window and
     * are reset after each heartbeat tick.
     */
    private static final Runnable VIGIA = new Runnable() {
        @Override public void run() {
            long agora = SystemClock.uptimeMillis();
            try {
                if (frente) {
                    float f = fpsJogo();
                    // Discards the -1 error value from fpsJogo, zero, and anything of 500 or more.
                    if (f > 0 && f < 500) {
                        fpsSoma += f;
                        fpsN++;
                        if (f < fpsMin) fpsMin = f;
                    }
                    // quanto tempo a ultima marca postada na thread de UI esta esperando
                    long atrasoUi = (uiMarca >= marcaPostada) ? 0 : (agora - marcaPostada);
                    if (atrasoUi > uiPior) uiPior = atrasoUi;
                    // A new marker is posted only after the previous one has run, so at most one
                    // is pending; if it was posted at 10000 and the main thread blocks, atrasoUi
                    // reads 5000 at 15000 and the stall is tagged "ui".
                    if (uiMarca >= marcaPostada) {
                        marcaPostada = agora;
                        ui.post(MARCA_UI);
                    }
                    // The UI check wins, and because of the ternary jogoParado is only sampled
                    // while the UI thread is responsive.
                    conferirTrava(agora, atrasoUi > 4_000 ? "ui" : (jogoParado(agora) ? "jogo" : null));
                } else {
                    // While paused, keeping uiMarca current and clearing the stall stops the
                    // background gap from counting as a UI stall after resume.
                    uiMarca = agora;
                    travaDesde = 0;
                }
                // The first tick comes 20 s after ligar, then every 45 s; the window stats are
                // reset even when sending is skipped, so each heartbeat covers only its own
                // window.
                if (agora >= proxBatida) {
                    proxBatida = agora + BATIDA_MS;
                    if (frente && agora >= pulaAte && !parado410) enviar(montar("batida", 0));
                    fpsSoma = 0;
                    fpsN = 0;
                    fpsMin = 999;
                    uiPior = 0;
                }
            } catch (Throwable ignorado) {
                Log.w(TAG, "vigia: " + ignorado);
            }
            // Rescheduling sits outside the try, so an exception in one pass does not end the
            // loop; only a 410 does.
            if (!parado410) vigiaHandler.postDelayed(this, 1000);
        }
    };


    static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            SharedPreferences sp = a.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE);
            // Telemetry is on unless the "telemetria" preference was explicitly set to false.
            if (!sp.getBoolean("telemetria", true)) return;
            ligado = true;
            act = a;
            app = a.getApplicationContext();
            ui = new Handler(Looper.getMainLooper());
            try {
                versaoApp = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), 0).versionCode;
            } catch (Throwable ignorado) { }
            ultimoToque = inicio = SystemClock.uptimeMillis();
            uiMarca = inicio;
            proxBatida = inicio + 20_000;
            embrulharToque(a);
            vigiarFrente(a);
            HandlerThread th = new HandlerThread("bc-telem");
            th.start();
            vigiaHandler = new Handler(th.getLooper());
            // The first pass runs 5 s after start; the game-thread search itself waits until 15 s.
            vigiaHandler.postDelayed(VIGIA, 5_000);
            Log.i(TAG, "telemetria ligada");
        } catch (Throwable ignorado) {
            Log.w(TAG, "ligar: " + ignorado);
        }
    }


    private static volatile long ultimoToque;

    // envolve o callback da janela para registrar o ultimo toque/tecla do jogador
    private static void embrulharToque(final Activity a) {
        try {
            final Window w = a.getWindow();
            final Window.Callback orig = w.getCallback();
            // With no callback to wrap, input is never timestamped and "parado" counts from start.
            if (orig == null) return;
            // The proxy forwards every Window.Callback method to the original and only records the
            // time for the three input dispatch methods.
            w.setCallback((Window.Callback) Proxy.newProxyInstance(
                    Window.Callback.class.getClassLoader(),
                    new Class[]{Window.Callback.class},
                    new InvocationHandler() {
                        @Override public Object invoke(Object o, Method m, Object[] args)
                                throws Throwable {
                            String n = m.getName();
                            if ("dispatchTouchEvent".equals(n) || "dispatchKeyEvent".equals(n)
                                    || "dispatchGenericMotionEvent".equals(n)) {
                                ultimoToque = SystemClock.uptimeMillis();
                            }
                            try {
                                return m.invoke(orig, args);
                            } catch (java.lang.reflect.InvocationTargetException ie) {
                                // Rethrowing the cause makes the window see the original exception
                                // rather than a reflection wrapper.
                                throw ie.getCause();
                            }
                        }
                    }));
        } catch (Throwable ignorado) {
            Log.w(TAG, "toque: " + ignorado);
        }
    }

    /**
     * Starts true because ligar is given an activity that is assumed to be in front; only
     * lifecycle calls for act change it.
     */
    private static volatile boolean frente = true;

    private static void vigiarFrente(Activity a) {
        try {
            ((Application) a.getApplicationContext()).registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override public void onActivityResumed(Activity x) {
                            if (x == act) {
                                frente = true;
                                uiMarca = SystemClock.uptimeMillis();
                                // Clearing cpuJogo makes jogoParado take a fresh baseline, so CPU
                                // time that stood still while paused is not reported as a game
                                // stall.
                                cpuJogo = -1;
                            }
                        }

                        @Override public void onActivityPaused(Activity x) {
                            if (x == act) frente = false;
                        }

                        @Override public void onActivityCreated(Activity x, Bundle b) { }

                        @Override public void onActivityDestroyed(Activity x) { }

                        @Override public void onActivitySaveInstanceState(Activity x, Bundle b) { }

                        @Override public void onActivityStarted(Activity x) { }

                        @Override public void onActivityStopped(Activity x) { }
                    });
        } catch (Throwable ignorado) {
            Log.w(TAG, "frente: " + ignorado);
        }
    }

    /**
     * Stays -1 until acharThreadDoJogo picks a thread, and goes back to -1 when that thread's stat
     * file can no longer be read.
     */
    private static int tidJogo = -1;
    private static long cpuJogo = -1;
    private static long cpuJogoMudou;

    private static volatile long uiMarca;
    private static volatile long marcaPostada;
    private static long uiPior;
    private static final Runnable MARCA_UI = new Runnable() {
        @Override public void run() { uiMarca = SystemClock.uptimeMillis(); }
    };

    private static long travaDesde;
    private static String travaOnde;
    private static boolean travaAvisada;
    private static boolean travaLonga;

    private static long pulaAte;
    private static long proxBatida;

    private static float fpsSoma;
    private static int fpsN;
    private static float fpsMin = 999;

    private static long achouEm;
    private static long[] amostraTids;
    private static long[] amostraCpu;

    private static float fpsJogo() {
        try {
            return Ajustes.nLer(4);
        } catch (Throwable h) {
            return -1f;
        }
    }

    /**
     * True only when the chosen thread's CPU time has not changed for over 3 s: a reading of 1200
     * at 20000 that is still 1200 at 23500 gives 3500 and counts as stalled.
     */
    private static boolean jogoParado(long agora) {
        if (tidJogo < 0) {
            acharThreadDoJogo(agora);
            return false;
        }
        long cpu = cpuDe(tidJogo);
        if (cpu < 0) {
            tidJogo = -1;
            amostraTids = null;
            return false;
        }
        if (cpuJogo < 0 || cpu != cpuJogo) {
            cpuJogo = cpu;
            cpuJogoMudou = agora;
            return false;
        }
        return agora - cpuJogoMudou > 3_000;
    }

    // tira duas amostras de CPU das threads e escolhe a que mais trabalhou entre elas
    private static void acharThreadDoJogo(long agora) {
        // Waits 15 s after ligar; the first call then snapshots every thread and a later call, at
        // least 5 s on, compares against it.
        if (agora - inicio < 15_000) return;
        java.io.File[] tids = new java.io.File("/proc/self/task").listFiles();
        if (tids == null) return;
        int myTid = android.os.Process.myTid();
        if (amostraTids == null) {
            amostraTids = new long[tids.length];
            amostraCpu = new long[tids.length];
            for (int i = 0; i < tids.length; i++) {
                try {
                    amostraTids[i] = Long.parseLong(tids[i].getName());
                    amostraCpu[i] = cpuDe((int) amostraTids[i]);
                } catch (Throwable t) {
                    amostraTids[i] = -1;
                }
            }
            achouEm = agora;
            return;
        }
        if (agora - achouEm < 5_000) return;
        int melhor = -1;
        long acelerou = 0;
        for (int i = 0; i < amostraTids.length; i++) {
            long tid = amostraTids[i];
            // Skips the calling thread (the watcher itself), unparsable entries and threads whose
            // first sample failed.
            if (tid <= 0 || tid == myTid || amostraCpu[i] < 0) continue;
            long cpu = cpuDe((int) tid);
            if (cpu < 0) continue;
            String nome = nomeDe((int) amostraTids[i]);
            if (nome.startsWith("bc-") || nome.startsWith("Binder")
                    || nome.contains("Chrome") || nome.startsWith("RenderThread")) continue;
            long d = cpu - amostraCpu[i];
            if (d > acelerou) {
                acelerou = d;
                melhor = (int) amostraTids[i];
            }
        }
        // The snapshot is dropped whether or not a thread was chosen, so a failed search starts
        // over with a new baseline.
        amostraTids = null;
        // At least 50 clock ticks of growth over the window are needed before a thread counts as
        // the game's.
        if (melhor > 0 && acelerou >= 50) {
            tidJogo = melhor;
            cpuJogo = -1;
            Log.i(TAG, "thread do jogo: " + melhor + " (" + nomeDe(melhor) + ")");
        }
    }

    // soma utime + stime da thread, lidos de /proc/self/task/<tid>/stat
    private static long cpuDe(int tid) {
        try {
            java.io.FileInputStream fi = new java.io.FileInputStream("/proc/self/task/" + tid + "/stat");
            byte[] b = new byte[512];
            int n = fi.read(b);
            fi.close();
            String s = new String(b, 0, Math.max(0, n), "US-ASCII");
            // Splitting after the last ')' keeps spaces in the thread name from shifting fields;
            // c[0] is the state field, so c[11] and c[12] are utime and stime, and any parse
            // failure returns -1.
            int pv = s.lastIndexOf(')');
            String[] c = s.substring(pv + 2).split(" ");
            return Long.parseLong(c[11]) + Long.parseLong(c[12]);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Returns the trimmed thread name, or "" on failure, in which case none of the name filters
     * skip it.
     */
    private static String nomeDe(int tid) {
        try {
            java.io.FileInputStream fi = new java.io.FileInputStream("/proc/self/task/" + tid + "/comm");
            byte[] b = new byte[64];
            int n = fi.read(b);
            fi.close();
            return new String(b, 0, Math.max(0, n), "US-ASCII").trim();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Reports a stall once when first seen (duration 3000 because of the backdated start), once
     * more if it passes 10 s, and once at the end if it passed 10 s between ticks without that
     * second report; e.g. 9500 on one tick and then over within the next second sends the end
     * report.
     */
    private static void conferirTrava(long agora, String onde) {
        if (onde != null) {
            if (travaDesde == 0) {
                travaDesde = agora - TRAVA_MS;
                // The location is fixed at the first detection and kept even if a later tick
                // attributes the stall elsewhere.
                travaOnde = onde;
                travaAvisada = false;
                travaLonga = false;
            }
            long dur = agora - travaDesde;
            if (!travaAvisada) {
                travaAvisada = true;
                enviar(montar("trava", dur));
            } else if (!travaLonga && dur > 10_000) {
                travaLonga = true;
                enviar(montar("trava", dur));
            }
        } else if (travaDesde != 0) {
            long dur = agora - travaDesde;
            if (dur > 10_000 && !travaLonga) {
                enviar(montar("trava", dur));
            }
            travaDesde = 0;
        }
    }


    /**
     * Reads the static fields "tela" and "aberta" of Ponte by reflection; "aberta" is returned
     * through the one-element array, and on failure the result is "" with aberta left false.
     */
    private static String telaAberta(boolean[] aberta) {
        String tela = "";
        try {
            Field ft = Ponte.class.getDeclaredField("tela");
            ft.setAccessible(true);
            Field fa = Ponte.class.getDeclaredField("aberta");
            fa.setAccessible(true);
            aberta[0] = fa.getBoolean(null);
            Object o = ft.get(null);
            if (o != null) tela = o.toString();
        } catch (Throwable ignorado) { }
        return tela;
    }

    /**
     * Reads the shared counters of the current window; if any step of the main block throws, the
     * partial object is returned without the "hud" entry.
     */
    private static JSONObject montar(String tipo, long travaMs) {
        JSONObject j = new JSONObject();
        try {
            SharedPreferences sp = app.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE);
            long agora = SystemClock.uptimeMillis();
            boolean[] aberta = new boolean[1];
            j.put("v", 1);
            j.put("tipo", tipo);
            j.put("app", versaoApp);
            j.put("nick", sp.getString("nick", ""));
            j.put("srv", sp.getString("host", "")
                    + ":" + sp.getInt("porta", 0));
            j.put("tela", telaAberta(aberta));
            j.put("aberta", aberta[0]);
            if (fpsN > 0) {
                // Rounds to one decimal: a sum of 1775 over 30 samples is 59.166…, times 10 rounds
                // to 592, giving 59.2.
                j.put("fps", Math.round(fpsSoma / fpsN * 10) / 10.0);
                j.put("fps_min", Math.round(fpsMin * 10) / 10.0);
            }
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            j.put("mem_livre", mi.availMem / (1024 * 1024));
            j.put("mem_baixa", mi.lowMemory);
            Runtime rt = Runtime.getRuntime();
            j.put("heap", (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024));
            j.put("marca", Build.MANUFACTURER);
            j.put("modelo", Build.MODEL);
            j.put("android", Build.VERSION.RELEASE);
            j.put("sdk", Build.VERSION.SDK_INT);
            j.put("bits", android.os.Process.is64Bit() ? 64 : 32);
            // Whole seconds since the last touch, key or generic motion event.
            j.put("parado", (agora - ultimoToque) / 1000);
            j.put("sessao", (agora - inicio) / 1000);
            j.put("ui_ms", uiPior);
            // Only stall reports pass a positive duration, so heartbeats carry no stall fields.
            if (travaMs > 0) {
                j.put("trava_ms", travaMs);
                j.put("trava_onde", travaOnde);
            }
            // getCurrentThermalStatus exists only from API 29.
            if (Build.VERSION.SDK_INT >= 29) {
                PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
                if (pm != null) j.put("termico", pm.getCurrentThermalStatus());
            }
            BatteryManager bm = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                j.put("bateria", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
            try {
                ConnectivityManager cm =
                        (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
                j.put("rede", ni == null ? "nenhuma" : (ni.getType() == ConnectivityManager.TYPE_WIFI
                        ? "wifi" : "dados"));
            } catch (Throwable ignorado) { }
            j.put("emu", Emulador.eh(app));
        } catch (Throwable ignorado) {
            Log.w(TAG, "montar: " + ignorado);
            return j;
        }
        try {
            j.put("hud", Hud.estadoTel());
        } catch (Throwable ignorado) { }
        return j;
    }

    /**
     * Works without ligar, apart from parado410, which only enviar on a running instance can set;
     * nick is read on the caller's thread and the rest is built and sent on a new thread.
     */
    public static void evento(Context ctx, final String tipo, final JSONObject extra) {
        try {
            if (ctx == null || parado410) return;
            final Context app = ctx.getApplicationContext();
            final SharedPreferences sp = app.getSharedPreferences("bc_lancador",
                    Context.MODE_PRIVATE);
            if (!sp.getBoolean("telemetria", true)) return;
            final String nick = sp.getString("nick", "");
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        JSONObject j = new JSONObject();
                        j.put("v", 1);
                        j.put("tipo", tipo);
                        int versao = 0;
                        try { versao = app.getPackageManager()
                                .getPackageInfo(app.getPackageName(), 0).versionCode; }
                        catch (Throwable ig) { }
                        j.put("app", versao);
                        j.put("nick", nick);
                        j.put("marca", Build.MANUFACTURER);
                        j.put("modelo", Build.MODEL);
                        j.put("android", Build.VERSION.RELEASE);
                        j.put("sdk", Build.VERSION.SDK_INT);
                        try {
                            ConnectivityManager cm =
                                    (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
                            j.put("rede", ni == null ? "nenhuma" : (ni.getType()
                                    == ConnectivityManager.TYPE_WIFI ? "wifi" : "dados"));
                        } catch (Throwable ignorado) { }
                        // Keys from extra are put last, so they overwrite base fields of the same
                        // name.
                        if (extra != null) {
                            java.util.Iterator<String> it = extra.keys();
                            while (it.hasNext()) {
                                String k = it.next();
                                j.put(k, extra.get(k));
                            }
                        }
                        enviar(j);
                    } catch (Throwable ignorado) {
                        Log.d(TAG, "evento: " + ignorado);
                    }
                }
            }, "bc-telem-ev").start();
        } catch (Throwable ignorado) {
            Log.d(TAG, "evento: " + ignorado);
        }
    }


    /**
     * Blocking call, made from the watcher thread or an event thread; every failure is only
     * logged.
     */
    private static void enviar(JSONObject j) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(URL_TEL).openConnection();
            con.setConnectTimeout(5_000);
            con.setReadTimeout(5_000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-BC", TOKEN);
            byte[] corpo = j.toString().getBytes("UTF-8");
            con.setFixedLengthStreamingMode(corpo.length);
            OutputStream os = con.getOutputStream();
            os.write(corpo);
            os.close();
            int cod = con.getResponseCode();
            if (cod == 429) {
                // Only heartbeats check pulaAte; stall reports and events still go out during the
                // pause.
                pulaAte = SystemClock.uptimeMillis() + 90_000;
            }
            if (cod == 410) {
                parado410 = true;
                Log.i(TAG, "o servidor desligou a telemetria");
            }
        } catch (Throwable ignorado) {
            Log.d(TAG, "enviar: " + ignorado);
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
