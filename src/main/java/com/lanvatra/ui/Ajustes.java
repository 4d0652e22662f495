/*
 * Keeps the game's settings panel in step with the game. Values are cached in a JSONObject loaded
 * once from bc_config.json and read back through valor(), which falls back to the live game value
 * and then to the OPCOES default. aplicar() pushes values out to native calls, to
 * SAMP/menu_settings.ini and SAMP/settings.json, and to other UI classes. ligar() must run first
 * with the activity: it loads the file, probes the native bridge once, replays the saved values
 * and starts the VIGIA and PVP runnables on the main-thread handler. The panel talks to the class
 * through json() and mudar(), which return JSON strings, and every native call except nIniciar is
 * made only after tem() confirms its capability bit.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.evdedor.game.SAMP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * O nosso painel de configurações: guarda cada opção no <code>bc_config.json</code> e
 * aplica no jogo pela ponte nativa e pelos arquivos da pasta SAMP.
 */
final class Ajustes {
    private static final String TAG = "BCUI";
    // bits de capacidade da ponte nativa
    static final int B_GTA = 1, B_SAMP = 2, B_GANCHO = 4, B_CAMERA = 8, B_FX = 16,
            B_MIRA = 32, B_FREE = 64, B_DIRECAO = 128, B_TECLADO = 256,
            B_TECLADO_MOUSE = 512, B_MIC = 1024, B_MAPA = 2048, B_SOM = 4096;

    /**
     * Maps the panel's volante value to the game's steering index and back. Swapping 0 and 1 while
     * keeping 2 makes the table its own inverse, so aplicar writes DIRECAO[v] and lerDoJogo reads
     * DIRECAO[stick] with the same table (panel 0 → game 1 → panel 0).
     */
    private static final int[] DIRECAO = {1, 0, 2};
    /**
     * fps_limite stores an index into this table, not a frame rate: index 1 means 60, and
     * lerDoJogo turns a file value back into the highest index whose rate it reaches.
     */
    private static final int[] FPS = {30, 60, 90, 120};

    // índices dos ajustes do jogo lidos e escritos pela ponte nativa
    private static final int MS_TOQUE_X = 25, MS_TOQUE_Y = 26, MS_INVERTER = 15,
            MS_VIBRAR = 29, MS_ESCALAR = 35, MS_SOMBRAS = 5, MS_REFLEXOS = 7,
            MS_BRILHO = 16, MS_DIRECAO = 3, MS_MOTO = 18;

    // {opção, mínimo, máximo, padrão}
    private static final Object[][] OPCOES = {
            {"cam_sens", 0, 100, 50}, {"mira_sens", 20, 300, 100}, {"toque_x", 0, 100, 50},
            {"toque_y", 0, 100, 50}, {"inverter", 0, 1, 0}, {"vibrar_jogo", 0, 1, 1},
            {"escalar", 0, 1, 1}, {"dist", 50, 2000, 800}, {"proporcao", 0, 6, 0},
            {"sombras", 0, 2, 1}, {"reflexos", 0, 3, 1}, {"efeitos", 0, 3, 2},
            {"brilho", 0, 100, 60}, {"desempenho", 0, 1, 0}, {"fps_limite", 0, 3, 1},
            {"mostrar_fps", 0, 1, 0}, {"fps_valor", 30, 120, 60},
            {"mira_propria", 0, 1, 0}, {"mira_estilo", 0, 4, 0}, {"mira_cor", 0, 5, 0},
            {"mira_tam", 0, 2, 1}, {"acerto", 0, 1, 1}, {"acerto_som", 0, 2, 0},
            {"acerto_vibrar", 0, 1, 1}, {"abate", 0, 1, 1}, {"dano_num", 0, 1, 1},
            {"hud_limpa", 0, 1, 0}, {"volante", 0, 2, 0}, {"moto_dir", 0, 1, 0},
            {"teclado_pc", 0, 1, 0}, {"teclado_mouse", 0, 2, 0}, {"microfone", 0, 2, 0},
            {"vol_efeitos", 0, 100, 100}, {"vol_musica", 0, 100, 100},
            {"vol_voz", 0, 100, 100}
    };

    /**
     * Returns the capability bit set kept in cap; ponte() calls it at most once, and a result of 0
     * or a thrown error leaves every gated feature off.
     */
    static native int nIniciar();

    /**
     * Reads an int game setting by one of the MS_ indices; lerDoJogo returns the result as is, so
     * a negative answer counts as unknown and valor falls back to the default.
     */
    static native int nAjuste(int indice);

    static native int nFps(int indice);

    /**
     * A counter that VIGIA compares with pedidosVistos; only a change matters, not the value
     * itself.
     */
    static native int nPedidosMenu();

    /**
     * Writes a float setting by a small index; aplicar passes the already clamped int from the
     * panel.
     */
    static native boolean nEscrever(int indice, float valor);

    /**
     * Int counterpart of nEscrever, keyed by the MS_ indices.
     */
    static native int nAjustar(int indice, int valor);

    /**
     * Called from aplicar only when tem(B_MIRA) is true.
     */
    static native boolean nMiraPropria(boolean ligar);

    /**
     * Float read by index; callers round it for panel values or hand it straight to Mira.
     */
    static native float nLer(int indice);

    /**
     * All delayed work (VIGIA, PVP, depoisDeMudar) runs on the main looper, so those runnables
     * never run at the same time as each other.
     */
    private static final Handler handlerPrincipal = new Handler(Looper.getMainLooper());
    /**
     * Vigia periódico: abre o nosso Config quando o menu do SA-MP é pedido, passa a câmera
     * pra mira, reenvia o /pvp quando o dano fica pronto e atualiza o FPS.
     */
    private static final Runnable VIGIA = new Runnable() {
        @Override
        public void run() {
            // Default of 200 ms between passes. Each branch below can only lower it (120 with the
            // SA-MP bit, then 33 while aiming or 100 otherwise), and an exception raises it to
            // 1000.
            long depois = 200L;
            try {
                if (tem(B_SAMP)) {
                    int nPedidos = nPedidosMenu();
                    // The first reading only records the baseline, so a counter that is already
                    // non-zero at start does not open the panel.
                    if (pedidosVistos < 0) {
                        pedidosVistos = nPedidos;
                    } else if (nPedidos != pedidosVistos) {
                        pedidosVistos = nPedidos;
                        // Every change of the counter counts as one request, and abrirNossoConfig
                        // still debounces it.
                        abrirNossoConfig();
                    }
                    depois = 120L;
                }
                // Mira.camera gets a rounded int and two floats from the bridge; while Mira
                // reports aiming, the loop speeds up to about one pass every 33 ms.
                if (Mira.precisaDaCamera() && tem(B_CAMERA)) {
                    Mira.camera(Math.round(nLer(7)), nLer(5), nLer(6));
                    depois = Math.min(depois, Mira.mirando() ? 33L : 100L);
                }
                long agora = SystemClock.uptimeMillis();
                // Resends only while the last /pvp went out without the damage flag, and at most
                // once every 2000 ms. mandarPvp adds " 1" once SomCombate.danoPronto() turns true,
                // and that also sets pvpComDano, which stops the checks.
                if (pvpMandado.length() > 0 && !pvpComDano
                        && agora - ultimoDanoConf >= 2000L) {
                    // The timestamp is set before the readiness check, so a flag that is not ready
                    // yet is polled at most once every 2 s.
                    ultimoDanoConf = agora;
                    if (SomCombate.danoPronto()) {
                        mandarPvp();
                    }
                }
                // The FPS display is refreshed at most once every 500 ms, whatever the loop delay
                // is.
                if (Mira.mostraFps() && agora - ultimoFps >= 500L && tem(B_GTA)) {
                    ultimoFps = agora;
                    Mira.fps(nLer(4));
                }
            } catch (Throwable t) {
                // Any failure, a missing native symbol included, is logged, and the loop keeps
                // going at a slower 1 s pace instead of stopping.
                Log.w(TAG, "ajustes vigia: " + t);
                depois = 1000L;
            }
            // Reposting itself keeps the loop alive for as long as the handler exists; ligar posts
            // it only once, so there is a single chain.
            handlerPrincipal.postDelayed(this, depois);
        }
    };
    /**
     * Time of the last accepted menu request, used for the 900 ms debounce in abrirNossoConfig.
     */
    private static long ultimoMenu;
    /** Manda o estado da mira ao servidor. */
    private static final Runnable PVP = new Runnable() {
        @Override
        public void run() {
            // Posted 2.5 s after ligar and after each relogou, so the first /pvp goes out once the
            // session is running.
            mandarPvp();
        }
    };
    private static long ultimoFps;
    /**
     * Uptime of the last damage-readiness check made by VIGIA.
     */
    private static long ultimoDanoConf;

    /** O último /pvp mandado, pra não repetir o mesmo. */
    private static String pvpMandado = "";
    /** Se o último /pvp já foi com o dano pronto. */
    private static boolean pvpComDano;
    /** Bits da ponte nativa; -1 enquanto ainda não tentou ligar. */
    private static int cap = -1;
    /**
     * The game activity. enviar casts it to SAMP, and pasta() takes the external files folder from
     * it.
     */
    private static Activity act;
    /**
     * ligado keeps ligar from running twice. carregado makes carregar read bc_config.json only
     * once, and tecladoPc/hudLimpa report false until that has happened.
     */
    private static boolean ligado, carregado;
    /**
     * -1 means no counter reading has been taken yet; see VIGIA.
     */
    private static int pedidosVistos = -1;
    /**
     * Tab the panel should open on; json() hands it out once and then clears it.
     */
    private static String abaPedida = "";
    /**
     * Saved values keyed by option name, plus the _dir132 marker. Only options set by the user, by
     * a reset or by startup appear here, which is what lets valor fall back to the game's value.
     */
    private static JSONObject salvo = new JSONObject();
    /**
     * Graphics snapshot taken when performance mode is switched on; valor("desempenho") reports 1
     * whenever it is non-null, and gravar saves it next to salvo.
     */
    private static JSONObject antes;

    private Ajustes() {
    }

    /**
     * Records the activity only if none is set yet, so it never replaces the one given to ligar;
     * it lets json and mudar find their files before ligar runs.
     */
    static void atividade(Activity atividade) {
        if (act == null && atividade != null) {
            act = atividade;
        }
    }

    /** Liga os ajustes uma vez, com a atividade do jogo. */
    static void ligar(Activity atividade) {
        // Runs only once: ligado is set before the work, so a failure further down is never
        // retried.
        if (ligado || atividade == null) {
            return;
        }
        act = atividade;
        ligado = true;
        try {
            // Order matters: carregar fills salvo before ponte probes cap, and both have to come
            // before aplicarTudo, which returns early without the bridge.
            carregar();
            ponte();
            // descarta uma única vez a direção guardada antes
            if (!salvo.has("_dir132")) {
                salvo.remove("volante");
                salvo.remove("moto_dir");
                // The marker is saved, so the steering keys are dropped only on the first start
                // that lacks it.
                salvo.put("_dir132", 1);
                gravar();
            }
            aplicarTudo();
            aplicarSom();
            // With no saved steering choice, arrows (0) are pushed to the game without touching
            // salvo, so later reads from the game give 0 back through DIRECAO.
            if (!salvo.has("volante")) {
                aplicar("volante", 0, false);
            }
            if (!salvo.has("moto_dir")) {
                aplicar("moto_dir", 0, false);
            }
            // no emulador o teclado do PC liga sozinho na primeira vez
            if (!salvo.has("teclado_pc") && Emulador.eh(atividade)) {
                try {
                    // Stored as if the user had chosen it, so the automatic switch happens only on
                    // the first start.
                    salvo.put("teclado_pc", 1);
                    gravar();
                } catch (Throwable ignorar) {
                }
                Log.i(TAG, "emulador (" + Emulador.qual(atividade)
                        + "): teclado do PC ligado automaticamente");
            }
            HudEditor.tecladoPc(atividade, valor("teclado_pc") == 1);
            try {
                // A failure in Termico is caught here so it cannot stop Mira and the runnables
                // below from starting.
                Termico.ligar(atividade, valor("fps_valor"));
            } catch (Throwable t) {
                Log.w(TAG, "modo frio: " + t);
            }
            Mira.ligar(atividade);
            // Same argument list as in depoisDeMudar; each boolean is the option's value compared
            // with 1.
            Mira.configurar(valor("mira_propria") == 1, valor("mira_estilo"),
                    valor("mira_cor"), valor("mira_tam"), valor("acerto") == 1,
                    valor("acerto_vibrar") == 1, valor("abate") == 1,
                    valor("dano_num") == 1, valor("mostrar_fps") == 1);
            // VIGIA starts after 1.5 s and PVP after 2.5 s.
            handlerPrincipal.postDelayed(VIGIA, 1500L);
            handlerPrincipal.postDelayed(PVP, 2500L);
            Telemetria.ligar(atividade);
            Log.i(TAG, "ajustes ligados (ponte nativa " + cap + ")");
        } catch (Throwable t) {
            // The outer catch only logs the failure; ligado stays true, so the setup is not
            // retried.
            Log.e(TAG, "ajustes não ligaram", t);
        }
    }

    /** Relogou: o servidor esqueceu o estado da mira, manda de novo. */
    static void relogou() {
        // Clearing pvpMandado makes mandarPvp's equality check fail, so the next send always goes
        // out; pvpComDano=false turns VIGIA's resend checks back on.
        pvpMandado = "";
        pvpComDano = false;
        SomCombate.danoServidor(false);
        if (ligado) {
            // Removing any pending PVP first keeps quick repeated relogs from queuing several
            // sends.
            handlerPrincipal.removeCallbacks(PVP);
            handlerPrincipal.postDelayed(PVP, 2500L);
        }
    }

    static boolean tecladoPc() {
        // Reports false before carregar has run, without loading the file itself.
        return carregado && valor("teclado_pc") == 1;
    }

    /** Se a direção do veículo vai nas setinhas (a moto pode ficar sempre no analógico). */
    static boolean direcaoNasSetinhas(boolean moto) {
        // Example: moto=true with moto_dir=1 gives false (analog) whatever volante is; moto=false
        // with volante=0 gives true. Any error counts as not on the arrows.
        try {
            if (moto && valor("moto_dir") == 1) {
                return false;
            }
            return valor("volante") == 0;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean hudLimpa() {
        return carregado && valor("hud_limpa") == 1;
    }

    /**
     * Probes the bridge at most once. cap is set to 0 before the attempt, so a throw, or
     * HudEditor.ponte returning false, leaves it at 0 and later calls answer from that value. With
     * no activity it returns false without caching, so a later call can still probe.
     */
    private static boolean ponte() {
        if (cap >= 0) {
            return cap > 0;
        }
        if (act == null) {
            return false;
        }
        cap = 0;
        try {
            if (HudEditor.ponte(act)) {
                cap = nIniciar();
            }
        } catch (Throwable t) {
            Log.w(TAG, "ajustes sem a ponte nativa: " + t);
            cap = 0;
        }
        return cap > 0;
    }

    /**
     * Each capability check first makes sure the bridge has been probed; e.g. cap=5 holds B_GTA
     * and B_GANCHO, so tem(B_SAMP) is false.
     */
    private static boolean tem(int bit) {
        return ponte() && (cap & bit) != 0;
    }

    /** O menu do SA-MP foi pedido: abre o nosso Config na aba de controles. */
    private static void abrirNossoConfig() {
        long agora = SystemClock.uptimeMillis();
        // Requests within 900 ms of the last accepted one are dropped.
        if (agora - ultimoMenu < 900L) {
            return;
        }
        ultimoMenu = agora;
        // When Ponte.cobrindo() is true the request is swallowed, but it still counts for the
        // debounce.
        if (Ponte.cobrindo()) {
            return;
        }
        // json() returns this tab once, so the panel opens on the controls tab.
        abaPedida = "controles";
        Log.i(TAG, "menu do SA-MP pedido: abrindo o Config nosso");
        // The panel is opened by sending the /hud config chat command, not by calling the panel
        // code directly.
        enviar("/hud config");
    }

    /** Manda uma mensagem pro chat da SAMP. */
    private static void enviar(String texto) {
        if (act == null) {
            return;
        }
        try {
            // The activity has to be the SAMP class; otherwise the cast throws and the message is
            // only logged.
            SAMP samp = (SAMP) act;
            if (samp.ui != null) {
                samp.ui._chatSend(texto);
            }
        } catch (Throwable t) {
            Log.w(TAG, "ajustes enviar: " + t);
        }
    }

    /** Manda o estado da mira ao servidor, só quando ele muda. */
    private static void mandarPvp() {
        // Bit 1 is acerto or acerto_vibrar, bit 2 is abate and bit 4 is mostrar_fps; e.g.
        // acerto=1, abate=0, mostrar_fps=1 gives 5.
        int bits = ((valor("acerto") == 1 || valor("acerto_vibrar") == 1) ? 1 : 0)
                | (valor("abate") == 1 ? 2 : 0)
                | (valor("mostrar_fps") == 1 ? 4 : 0);
        int somAcerto = valor("acerto_som");
        // acerto_som is remapped 0→1, 1→2, 2→0; with the example above, acerto_som 0 and damage
        // ready, the message is "/pvp 5 1 1".
        int som = somAcerto == 0 ? 1 : somAcerto == 1 ? 2 : 0;
        boolean danoPronto = SomCombate.danoPronto();
        String msg = "/pvp " + bits + " " + som + (danoPronto ? " 1" : "");
        // An identical message is not resent; relogou clears pvpMandado to force one.
        if (msg.equals(pvpMandado)) {
            return;
        }
        pvpMandado = msg;
        // Recorded with the message, so VIGIA stops checking once a send carried the damage flag.
        pvpComDano = danoPronto;
        enviar(msg);
    }

    /** Os valores atuais, no formato do painel — o cap avisa se a ponte nasceu. */
    static synchronized String json() {
        // Loads and probes lazily, so the panel can ask before ligar. The reported cap always adds
        // B_MIC, B_MAPA and B_SOM to whatever the bridge gave, and -1 (not probed) is reported as
        // 0.
        try {
            carregar();
            ponte();
            JSONObject r = new JSONObject();
            r.put("cap", (cap < 0 ? 0 : cap) | B_MIC | B_MAPA | B_SOM);
            JSONObject v = new JSONObject();
            for (Object[] op : OPCOES) {
                // Each value goes through valor, so unsaved options show the game's current value
                // or the default.
                v.put((String) op[0], valor((String) op[0]));
            }
            r.put("v", v);
            r.put("aba", abaPedida);
            // Cleared after reading, so the requested tab is used only once.
            abaPedida = "";
            return r.toString();
        } catch (Throwable t) {
            // Fallback reply with no capabilities and no values.
            return "{\"cap\":0,\"v\":{}}";
        }
    }

    static synchronized String mudar(String chave, String texto) {
        // mapear_teclas is an action, not an option: it opens the key-mapping screen and never
        // reaches opcao.
        if ("mapear_teclas".equals(chave)) {
            TecladoMapaTela.abrir(act);
            return "{\"t\":\"Toque numa ação e aperte a tecla nova\"}";
        }
        String aviso;
        try {
            carregar();
            // Unknown keys are rejected before anything changes; the two restaurar_ keys pass
            // through opcao's made-up entry.
            Object[] op = opcao(chave);
            if (op == null) {
                return "{\"t\":\"Opção inválida\"}";
            }
            // A reset needs both a restaurar_ key and the text "restaurar"; any other text for
            // those keys is parsed as a number in 0..1 and only saved.
            if ("restaurar".equals(texto) && chave.startsWith("restaurar_")) {
                aviso = restaurar(chave);
            } else {
                // Clamped to the option's range; e.g. dist "3000" becomes 2000 and mira_sens "5"
                // becomes 20. Text that is not a number throws, nothing is saved, and the reply
                // carries the generic warning.
                int valor = Math.max((int) op[1], Math.min((int) op[2],
                        Integer.parseInt(texto.trim())));
                if (chave.equals("desempenho")) {
                    // desempenho is never stored in salvo; its value is derived from antes.
                    aviso = desempenho(valor == 1);
                } else {
                    salvo.put(chave, valor);
                    aviso = aplicar(chave, valor, true);
                    // mudado à mão: o modo desempenho não volta mais este valor
                    if (antes != null && (chave.equals("sombras") || chave.equals("reflexos")
                            || chave.equals("efeitos")|| chave.equals("dist"))) {
                        antes.remove(chave);
                    }
                }
            }
            // The file is written after every accepted change, performance mode and resets
            // included.
            gravar();
            // The effects on Mira, /pvp and steering are posted to the main handler instead of
            // running inside this synchronized call.
            depoisDeMudar(chave);
        } catch (Throwable t) {
            Log.w(TAG, "ajustes mudar " + chave + ": " + t);
            aviso = "Não deu pra mudar agora";
        }
        // Even after a failure the reply carries every current value, so the panel can redraw from
        // a consistent state.
        try {
            JSONObject r = new JSONObject();
            JSONObject v = new JSONObject();
            for (Object[] op : OPCOES) {
                v.put((String) op[0], valor((String) op[0]));
            }
            r.put("v", v);
            r.put("t", aviso);
            return r.toString();
        } catch (Throwable t) {
            return "{}";
        }
    }

    /** O que a mudança dispara na thread principal: mira, /pvp e direção. */
    private static void depoisDeMudar(final String chave) {
        handlerPrincipal.post(new Runnable() {
            @Override
            public void run() {
                // The "mira" prefix also matches mira_sens, so changing it reconfigures Mira as
                // well.
                if (chave.startsWith("mira") || chave.startsWith("acerto")
                        || chave.equals("abate") || chave.equals("dano_num")
                        || chave.equals("mostrar_fps")) {
                    Mira.configurar(valor("mira_propria") == 1, valor("mira_estilo"),
                            valor("mira_cor"), valor("mira_tam"), valor("acerto") == 1,
                            valor("acerto_vibrar") == 1, valor("abate") == 1, valor("dano_num") == 1,
                            valor("mostrar_fps") == 1);
                }
                if (chave.startsWith("acerto") || chave.equals("abate")
                        || chave.equals("mostrar_fps")) {
                    mandarPvp();
                }
                if (chave.equals("volante") || chave.equals("moto_dir")) {
                    PainelVeiculo.direcaoMudou();
                }
            }
        });
    }

    // ---- opções -------------------------------------------------------------------

    private static Object[] opcao(String chave) {
        // The reset keys get a fresh 0..1 entry so mudar's lookup and clamping work for them; they
        // are not in OPCOES, so json never lists them.
        if ("restaurar_controles".equals(chave) || "restaurar_graficos".equals(chave)) {
            return new Object[]{chave, 0, 1, 0};
        }
        // Linear search that returns the shared OPCOES row; callers only read it.
        for (Object[] op : OPCOES) {
            if (op[0].equals(chave)) {
                return op;
            }
        }
        return null;
    }

    /** O valor guardado; sem ele, o que está no jogo; sem esse, o padrão. */
    static synchronized int valor(String chave) {
        // Unknown keys give 0. A stored value wins, and optInt uses the default only when the
        // stored entry is not a number. Otherwise lerDoJogo is asked, and any negative answer
        // means the default; e.g. dist with nothing saved and no SA-MP bit gives 800.
        Object[] op = opcao(chave);
        if (op == null) {
            return 0;
        }
        if (salvo.has(chave)) {
            return salvo.optInt(chave, (int) op[3]);
        }
        int inicial = lerDoJogo(chave);
        return inicial >= 0 ? inicial : (int) op[3];
    }

    /**
     * Returns -1 for unknown. The first keys are answered from settings.json, SomCombate or antes
     * without the bridge; every later key needs ponte() and its own capability bit, and keys not
     * listed give -1.
     */
    private static int lerDoJogo(String chave) {
        try {
            if (chave.equals("desempenho")) {
                return antes != null ? 1 : 0;
            } else if (chave.equals("fps_valor")) {
                int fps = fpsDoArquivo();
                // File values below 20 are treated as missing.
                return fps >= 20 ? fps : -1;
            } else if (chave.equals("fps_limite")) {
                int fps = fpsDoArquivo();
                // Picks the highest table rate the file value reaches: 75 gives index 1 (60) and
                // 120 gives 3; a positive value under 30 gives 0, and a missing one gives -1.
                for (int i = FPS.length - 1; i >= 0; i--) {
                    if (fps >= FPS[i]) {
                        return i;
                    }
                }
                return fps > 0 ? 0 : -1;
            } else if (chave.equals("vol_efeitos")) {
                return SomCombate.lerVolume(0);
            } else if (chave.equals("vol_musica")) {
                return SomCombate.lerVolume(1);
            } else if (chave.equals("vol_voz")) {
                // The voice volume is never read back, so until it is saved it shows its default
                // of 100.
                return -1;
            } else if (!ponte()) {
                return -1;
            }
            switch (chave) {
                case "cam_sens":
                    return tem(B_GTA) ? Math.round(nLer(0)) : -1;
                case "mira_sens":
                    return tem(B_FREE) ? Math.round(nLer(1)) : -1;
                case "dist":
                    return tem(B_SAMP) ? Math.round(nLer(2)) : -1;
                case "proporcao":
                    return tem(B_SAMP) ? Math.round(nLer(3)) : -1;
                case "efeitos":
                    return tem(B_FX) ? Math.round(nLer(8)) : -1;
                case "toque_x":
                    return tem(B_GTA) ? nAjuste(MS_TOQUE_X) : -1;
                case "toque_y":
                    return tem(B_GTA) ? nAjuste(MS_TOQUE_Y) : -1;
                case "inverter":
                    return tem(B_GTA) ? nAjuste(MS_INVERTER) : -1;
                case "vibrar_jogo":
                    return tem(B_GTA) ? nAjuste(MS_VIBRAR) : -1;
                case "escalar":
                    return tem(B_GTA) ? nAjuste(MS_ESCALAR) : -1;
                case "sombras":
                    return tem(B_GTA) ? nAjuste(MS_SOMBRAS) : -1;
                case "reflexos":
                    return tem(B_GTA) ? nAjuste(MS_REFLEXOS) : -1;
                case "brilho":
                    return tem(B_GTA) ? nAjuste(MS_BRILHO) : -1;
                case "volante": {
                    int stick = tem(B_DIRECAO) ? nAjuste(MS_DIRECAO) : -1;
                    // The game's stick index is turned back through DIRECAO; an index outside 0..2
                    // counts as unknown.
                    return stick >= 0 && stick < DIRECAO.length ? DIRECAO[stick] : -1;
                }
                case "moto_dir": {
                    return tem(B_DIRECAO) ? nAjuste(MS_MOTO) : -1;
                }
            }
        } catch (Throwable t) {
            return -1;
        }
        return -1;
    }

    /**
     * Pushes one value to the game and returns the panel message, which is often empty. persistir
     * is true only from mudar and its helpers, and only then do file writes and calls such as
     * TecladoMouse run; the startup replay passes false, so it rewrites no SAMP file.
     */
    private static String aplicar(String chave, int valor, boolean persistir) {
        switch (chave) {
            case "volante":        // 0 setinhas, 1 analógico, 2 deslizar
                if (tem(B_DIRECAO)) {
                    // Clamped to 0..2 before the lookup, so an out-of-range saved value cannot
                    // index past the table.
                    nAjustar(MS_DIRECAO, DIRECAO[Math.max(0, Math.min(2, valor))]);
                }
                return valor == 0 ? "Carro nas setinhas"
                        : valor == 1 ? "Carro no analógico (volante)" : "Carro no deslizar";
            case "moto_dir":
                if (tem(B_DIRECAO)) {
                    nAjustar(MS_MOTO, valor == 1 ? 1 : 0);
                }
                return valor == 1 ? "Moto sempre no analógico" : "Moto igual ao carro";
            case "teclado_pc":
                if (tem(B_TECLADO)) {
                    HudEditor.tecladoPc(act, valor == 1);
                }
                return valor == 1
                        ? "Teclado do PC controla o jogo (os botões somem enquanto usa as teclas)"
                        : "Botões de toque sempre na tela";
            case "cam_sens":
                if (tem(B_GTA)) {
                    nEscrever(0, valor);
                }
                if (persistir) {
                    // The ini gets three decimals, e.g. 50 becomes "50.000"; Locale.ROOT keeps a
                    // dot as the separator.
                    iniSamp("sensitivity", String.format(Locale.ROOT, "%.3f", (float) valor));
                }
                if (persistir) {
                    TecladoMouse.sensibilidade();
                }
                return "Câmera: " + valor;
            case "mira_sens":
                if (tem(B_FREE)) {
                    nEscrever(1, valor);
                }
                return "Mira: " + valor + "%";
            case "dist":
                if (tem(B_SAMP)) {
                    nEscrever(2, valor);
                }
                if (persistir) {
                    // One decimal place, e.g. 800 becomes "800.0".
                    iniSamp("draw_distance", String.format(Locale.ROOT, "%.1f", (float) valor));
                }
                return "Distância de visão: " + valor + " m";
            case "proporcao":
                if (tem(B_SAMP)) {
                    nEscrever(3, valor);
                }
                if (persistir) {
                    jsonSamp("aspect_ratio", valor);
                }
                return "";
            case "efeitos":
                if (tem(B_FX)) {
                    nEscrever(8, valor);
                }
                return "";
            case "brilho":
                if (tem(B_GTA)) {
                    nAjustar(MS_BRILHO, valor);
                }
                return "";
            case "reflexos":
                if (tem(B_GTA)) {
                    nAjustar(MS_REFLEXOS, valor);
                }
                return "";
            case "escalar":
                if (tem(B_GTA)) {
                    nAjustar(MS_ESCALAR, valor);
                }
                return "";
            case "vibrar_jogo":
                if (tem(B_GTA)) {
                    nAjustar(MS_VIBRAR, valor);
                }
                return "";
            case "toque_x":
                if (tem(B_GTA)) {
                    nAjustar(MS_TOQUE_X, valor);
                }
                return "";
            case "toque_y":
                if (tem(B_GTA)) {
                    nAjustar(MS_TOQUE_Y, valor);
                }
                return "";
            case "sombras":
                if (tem(B_GTA)) {
                    nAjustar(MS_SOMBRAS, valor);
                }
                return "";
            case "inverter":
                if (tem(B_GTA)) {
                    nAjustar(MS_INVERTER, valor);
                }
                if (persistir) {
                    TecladoMouse.sensibilidade();
                }
                return valor == 1 ? "Vertical invertido" : "Vertical normal";
            case "mira_propria":
                if (tem(B_MIRA)) {
                    nMiraPropria(valor == 1);
                }
                // The message depends on the bridge: without B_MIRA the game's crosshair is left
                // unchanged and only "ligada" is reported.
                return valor == 1 ? (tem(B_MIRA)
                        ? "Mira nova: a do jogo some ao mirar" : "Mira nova ligada")
                        : "Mira do jogo de volta";
            case "teclado_mouse":
                if (persistir) {
                    TecladoMouse.modoMudou(valor);
                }
                return valor == 0 ? "Teclado e mouse: automático (liga na primeira tecla, o dedo na tela volta pro toque)"
                        : valor == 1 ? "Teclado e mouse sempre ligados"
                        : "Teclado e mouse desligados (as teclas vão pro jogo como antes)";
            case "hud_limpa":
                return valor == 1 ? "HUD limpa: só o radar e os botões" : "HUD de volta";
            case "microfone":
                // Needs no capability bit, unlike the native options above.
                Hud.micPreferencia(valor);
                return valor == 0 ? "Microfone: um toque abre, outro fecha"
                        : valor == 1 ? "Microfone: segure o botão pra falar"
                        : "Botão do microfone escondido (volta aqui no Config)";
            case "vol_efeitos":
                SomCombate.volume(0, valor);
                return "Efeitos e tiros: " + valor + "%";
            case "vol_musica":
                SomCombate.volume(1, valor);
                try {
                    // Som gets a 0..1 fraction, e.g. 40 becomes 0.4; its failure is ignored so the
                    // message still comes back.
                    Som.volumeUsuario(valor / 100f);
                } catch (Throwable t) {
                }
                return "Música e rádio: " + valor + "%";
            case "vol_voz":
                try {
                    Voz.volume(valor / 100f);
                } catch (Throwable t) {
                }
                return "Voz: " + valor + "%";
            case "fps_limite": {
                // The index is clamped and then mapped, e.g. 2 gives 90 FPS. Dropping fps_valor
                // makes valor read it from settings.json, which jsonSamp has just updated when the
                // file exists.
                int limite = FPS[Math.max(0, Math.min(FPS.length - 1, valor))];
                if (persistir) {
                    jsonSamp("fps_limit", limite);
                    salvo.remove("fps_valor");           // vale um limite só
                    try {
                        Termico.usuario(limite);
                    } catch (Throwable t) {
                    }
                }
                return "Limite de " + limite + " FPS";
            }
            case "fps_valor": {
                // The free 30..120 rate; saving it drops fps_limite, so that option is recomputed
                // from the file instead.
                int limite = Math.max(30, Math.min(120, valor));
                if (persistir) {
                    jsonSamp("fps_limit", limite);
                    salvo.remove("fps_limite");
                    try {
                        Termico.usuario(limite);
                    } catch (Throwable t) {
                    }
                }
                // Rates of 45 or less get the extra cooling note.
                return "Limite de " + limite + " FPS"
                        + (limite <= 45 ? ": o celular esquenta menos" : "");
            }
            default:
                // Keys without a case, the _dir132 marker among them, do nothing and give no
                // message.
                return "";
        }
    }

    /** Aplica só os volumes que já foram guardados alguma vez. */
    private static void aplicarSom() {
        // Unsaved volumes are left as the audio code has them, so valor keeps reading the first
        // two from SomCombate.
        String[] opcoes = {"vol_efeitos", "vol_musica", "vol_voz"};
        for (String chave : opcoes) {
            if (!salvo.has(chave)) {
                continue;
            }
            try {
                aplicar(chave, salvo.optInt(chave, 100), false);
            } catch (Throwable t) {
                Log.w(TAG, "ajustes som " + chave + ": " + t);
            }
        }
    }

    /** Volume da música (e do rádio) em 0..1. */
    static float volumeMusica() {
        // Does not call carregar, so it gives 1 before loading; a saved 250 is clamped to 100 and
        // gives 1.0, and a saved 40 gives 0.4.
        return salvo.has("vol_musica")
                ? Math.max(0, Math.min(100, salvo.optInt("vol_musica", 100))) / 100f : 1f;
    }

    /** Reaplica no jogo tudo o que está guardado. */
    private static void aplicarTudo() {
        // Without the bridge nothing is replayed, the options that need no bridge included.
        if (!ponte()) {
            return;
        }
        Iterator<String> chaves = salvo.keys();
        while (chaves.hasNext()) {
            String chave = chaves.next();
            try {
                // Each key's failure is logged and skipped; optInt gives 0 for a non-numeric
                // entry.
                aplicar(chave, salvo.optInt(chave), false);
            } catch (Throwable t) {
                Log.w(TAG, "ajustes aplicar " + chave + ": " + t);
            }
        }
    }

    // ---- desempenho ---------------------------------------------------------------

    /** Ligar guarda os quatro gráficos e baixa; desligar volta o que foi guardado. */
    private static String desempenho(boolean ligar) throws Exception {
        // Switching on snapshots the four current values into antes, then sets shadows,
        // reflections and effects to 0 and caps distance at 450: dist 800 becomes 450, while dist
        // 300 stays.
        if (ligar) {
            if (antes != null) {
                return "Modo desempenho já está ligado";
            }
            antes = new JSONObject();
            antes.put("sombras", valor("sombras"));
            antes.put("reflexos", valor("reflexos"));
            antes.put("efeitos", valor("efeitos"));
            antes.put("dist", valor("dist"));
            trocar("sombras", 0);
            trocar("reflexos", 0);
            trocar("efeitos", 0);
            if (valor("dist") > 450) {
                trocar("dist", 450);
            }
            return "Modo desempenho: sombras, reflexos e efeitos no mínimo";
        }
        if (antes == null) {
            return "";
        }
        // antes is cleared before restoring, so valor("desempenho") already reads 0. Keys that
        // mudar removed from antes after a manual change are not restored.
        JSONObject ida = antes;
        antes = null;
        String chave;
        Iterator<String> chaves = ida.keys();
        while (chaves.hasNext()) {
            chave = chaves.next();
            trocar(chave, ida.optInt(chave));
        }
        return "Gráficos de volta como estavam";
    }

    /**
     * Saves and applies with persistir=true, so the SAMP files follow as well; gravar is left to
     * the caller.
     */
    private static void trocar(String chave, int valor) throws Exception {
        salvo.put(chave, valor);
        aplicar(chave, valor, true);
    }

    /** Volta os controles ou os gráficos ao padrão. */
    private static String restaurar(String qual) throws Exception {
        String[] chaves;
        if (qual.equals("restaurar_controles")) {
            chaves = new String[]{"cam_sens", "mira_sens", "toque_x", "toque_y", "inverter",
                    "vibrar_jogo", "escalar"};
        } else {
            chaves = new String[]{"dist", "proporcao", "sombras", "reflexos", "efeitos", "brilho"};
        }
        // Resetting graphics also drops antes, ending performance mode without restoring its
        // snapshot; resetting controls leaves it alone.
        if (!qual.equals("restaurar_controles")) {
            antes = null;
        }
        for (String chave : chaves) {
            // Each key is set to its OPCOES default and applied, so it ends up stored rather than
            // removed.
            trocar(chave, (int) opcao(chave)[3]);
        }
        return qual.equals("restaurar_controles") ? "Controles no padrão" : "Gráficos no padrão";
    }

    // ---- os arquivos --------------------------------------------------------------

    private static File pasta() {
        // Every file this class uses lives under the external files directory of the stored
        // activity.
        return act != null ? act.getExternalFilesDir(null) : null;
    }

    private static void carregar() {
        // Runs once: carregado is set before reading, so a missing or broken file leaves salvo as
        // it was and is not tried again.
        if (carregado || act == null) {
            return;
        }
        carregado = true;
        try {
            File arquivo = new File(pasta(), "bc_config.json");
            if (!arquivo.isFile()) {
                return;
            }
            // Expects the {"v":…, "antes":…} shape that gravar writes.
            JSONObject r = new JSONObject(ler(arquivo));
            if (r.optJSONObject("v") != null) {
                salvo = r.optJSONObject("v");
            }
            // Read even when absent, and then it is null, which switches performance mode off.
            antes = r.optJSONObject("antes");
        } catch (Throwable t) {
            Log.w(TAG, "bc_config.json: " + t);
        }
    }

    /**
     * Rewrites the whole state each time, adding antes only while it is non-null.
     */
    private static void gravar() {
        try {
            JSONObject r = new JSONObject();
            r.put("v", salvo);
            if (antes != null) {
                r.put("antes", antes);
            }
            escrever(new File(pasta(), "bc_config.json"), r.toString());
        } catch (Throwable t) {
            Log.w(TAG, "gravar bc_config.json: " + t);
        }
    }

    /** Troca uma linha do menu_settings.ini da SAMP. */
    private static void iniSamp(String chave, String valor) {
        // Only an existing file is edited. A key with no matching line adds nothing, and the file
        // is rewritten only when the text changed.
        try {
            File ini = new File(pasta(), "SAMP/menu_settings.ini");
            if (!ini.isFile()) {
                return;
            }
            String texto = ler(ini);
            // (?m) makes ^ and $ match at every line, so each line starting with "sensitivity="
            // becomes "sensitivity=50.000" for the value 50.
            String novo = texto.replaceAll("(?m)^" + chave + "=.*$", chave + "=" + valor);
            if (!novo.equals(texto)) {
                escrever(ini, novo);
            }
        } catch (Throwable t) {
            Log.w(TAG, "menu_settings.ini: " + t);
        }
    }

    /** Grava uma chave em client.settings do settings.json da SAMP. */
    private static void jsonSamp(String chave, int valor) {
        try {
            File json = new File(pasta(), "SAMP/settings.json");
            if (!json.isFile()) {
                return;
            }
            JSONObject dados = new JSONObject(ler(json));
            // client.settings must already exist; otherwise getJSONObject throws and the change is
            // only logged.
            JSONObject bloco = dados.getJSONObject("client").getJSONObject("settings");
            // MIN_VALUE stands in for a missing key, so a missing key is always written.
            if (bloco.optInt(chave, Integer.MIN_VALUE) == valor) {
                return;                       // não reescreve à toa
            }
            bloco.put(chave, valor);
            // Indented by 4 spaces; the replace undoes org.json's escaping of slashes.
            escrever(json, dados.toString(4).replace("\\/", "/"));
        } catch (Throwable t) {
            Log.w(TAG, "settings.json: " + t);
        }
    }

    private static int fpsDoArquivo() {
        try {
            File json = new File(pasta(), "SAMP/settings.json");
            if (!json.isFile()) {
                return -1;
            }
            JSONObject dados = new JSONObject(ler(json));
            // Returns -1 when the file, the block or the key is missing or unreadable.
            return dados.getJSONObject("client").getJSONObject("settings").optInt("fps_limit", -1);
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and decodes it as UTF-8; the stream is
     * closed even when reading fails.
     */
    private static String ler(File arquivo) throws Exception {
        InputStream stream = new FileInputStream(arquivo);
        try {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] trecho = new byte[8192];
            int lidos;
            // read returns -1 at end of file, which ends the loop.
            while ((lidos = stream.read(trecho)) > 0) {
                saida.write(trecho, 0, lidos);
            }
            return saida.toString("UTF-8");
        } finally {
            stream.close();
        }
    }

    /** Escreve num .tmp e troca, pra não deixar o arquivo pela metade. */
    private static void escrever(File arquivo, String texto) throws Exception {
        File temp = new File(arquivo.getPath() + ".tmp");
        FileOutputStream saida = new FileOutputStream(temp);
        try {
            saida.write(texto.getBytes("UTF-8"));
        } finally {
            saida.close();
        }
        // If the first rename fails, the target is deleted and the rename tried once more; a
        // second failure throws, leaving the new text in the .tmp file.
        if (!temp.renameTo(arquivo)) {
            arquivo.delete();
            if (!temp.renameTo(arquivo)) {
                throw new Exception("não deu pra trocar " + arquivo.getName());
            }
        }
    }
}
