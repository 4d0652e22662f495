/*
 * Builds and runs an overlay HUD laid over the host activity: icon rows at the top and left, a
 * role row, a radar ring with mission and safe-zone icons, money and level chips, up to four vital
 * bars, a notice strip, footer text and a voice button with a talker list. The server drives it
 * through chat lines that carry a marker and a JSON object; linha finds the marker, repairs the
 * text's encoding and posts aplicar to the main looper, which copies the keys into static fields
 * and calls pintarTudo to redraw. Taps go the other way as "/hud <action>" chat commands through
 * tocar and enviar. Sizes and positions are fractions of the landscape screen, recomputed by
 * posicionar whenever the root view's size changes. All state is static: ligar must run once
 * first, after which a ready handshake repeats until the first JSON line arrives and a 400 ms
 * watchdog keeps visibility in step with the server flags and overlays.
 */
package com.lanvatra.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.game.SAMP;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder: every field and method is static and the private constructor blocks
 * instances, so all HUD state is shared by the whole process and touched from the main looper.
 */
final class Hud {

    private static final String TAG = "BCUI";
    // Chat marker in front of a HUD JSON line (plain and double-encoded UTF-8 forms).
    private static final String MARCA = "\u00a7HUD\u00a7";
    /**
     * Seven characters against MARCA's five; depoisDaMarca tries MARCA first and then this form at
     * the same position, returning the index just past whichever matched.
     */
    private static final String MARCA_UTF8 = "\u00c2\u00a7HUD\u00c2\u00a7";

    private static final int DOURADO = 0xFFFFC83C;
    private static final int NEON = 0xFFECCE80;
    private static final int NEON2 = 0xFFF1DCA7;
    private static final int NOTIF = 0xFFFFA434;
    private static final int VERDE_DINHEIRO = 0xFF2FBF4F;
    private static final int VERMELHO_PERDA = 0xFFFFC279;
    private static final int AMARELO_NIVEL = 0xFFF5E82A;
    private static final int VIDA_BAIXA = 0xFFB71C1C;

    /**
     * Badge bits. The server's "b" value is a mask of these; bola shows an icon's badge when its
     * bit is set and tocar clears that bit locally on tap.
     */
    static final int B_RECOMPENSA = 1, B_PASSE = 2, B_LOJA = 4, B_CONFIG = 8,
            B_CELULAR = 16, B_MOCHILA = 32;
    /**
     * Number of talker rows built by criarVozLista; renderSala fills at most this many from the
     * array and hides the rest.
     */
    private static final int VOZ_MAX = 6;

    /**
     * Top row placement: TOPO_Y is a fraction of the screen height for the top margin, TOPO_DIR a
     * fraction of the width for the right margin, TOPO_LADO a fraction of the height for the icon
     * side before posicionar clamps it.
     */
    private static final float TOPO_Y = 0.04f;
    private static final float TOPO_DIR = 0.066f;
    private static final float TOPO_LADO = 0.078f;
    /**
     * Each row is icon file, label, action. The action string becomes "/hud <action>" when the
     * icon is tapped, and the row order must match TOPO_BIT index by index.
     */
    private static final String[][] TOPO = {
            {"presente.png", "PRÊMIOS", "recompensas"},
            {"passe.png", "BLACK PASS", "passe"},
            {"loja.png", "LOJA", "loja"},
            {"mochila.png", "MOCHILA", "mochila"},
            {"celular.png", "CELULAR", "celular"},
    };
    /**
     * Parallel to TOPO: the badge bit each top icon shows and clears, so entry i belongs to
     * TOPO[i].
     */
    private static final int[] TOPO_BIT = {
            B_RECOMPENSA, B_PASSE, B_LOJA, B_MOCHILA, B_CELULAR,
    };
    /**
     * Left column placement as fractions: left margin of the width, top margin of the height, and
     * box side of the height before clamping.
     */
    private static final float ESQ_X = 0.052f;
    private static final float ESQ_Y = 0.47f;
    private static final float ESQ_ALT = 0.095f;
    private static final String[][] ESQ = {
            {"dancas.png", "DANÇAS", "animacoes"},
            {"camera.png", "CÂMERA", "camera"},
    };
    /**
     * Both zero, so bola never shows a badge on the left icons and tocar never clears a bit for
     * them.
     */
    private static final int[] ESQ_BIT = {
            0, 0,
    };
    /**
     * Pairs of role key and display label; rotuloCargo walks these in order and falls back to the
     * upper-cased key when no pair matches.
     */
    private static final String[][] CARGO_ROTULO = {
            {"adm", "ADM"}, {"vip", "VIP"}, {"policial", "POLÍCIA"},
            {"medico", "SOCORRO"}, {"mineiro", "MINA"}, {"mecanico", "OFICINA"},
            {"entregador", "ENTREGAS"}, {"cozinheiro", "COZINHA"},
            {"vendedor", "VENDAS"}, {"reporter", "JORNAL"},
            {"instrutor", "AUTOESCOLA"}, {"exercito", "QUARTEL"},
            {"prefeito", "PREFEITURA"}, {"leiloeiro", "LEILÃO"},
    };
    /**
     * Last role string applied; montarCargos returns early when the new string equals this, so
     * repeated "cg" values do not rebuild the row.
     */
    private static String cargosAtuais = "";
    /**
     * Role items currently inside linhaCargos, in display order; each item's tag is an Object[] of
     * box, icon, label and highlight flag, read back by posicionarCargos and montarCargos.
     */
    private static final ArrayList<View> cargoViews = new ArrayList<>();
    /**
     * Bottom margin of the base column as a fraction of the height; delta reuses it to place the
     * money change text just above that column.
     */
    private static final float BASE_BAIXO = 0.026f;
    private static final float ARMA_LADO = 0.115f;
    /**
     * Weapon slot anchor: posicionar centres the slot half a hub width left of ARMA_X1 of the
     * width and half a hub below ARMA_Y0 of the height.
     */
    private static final float ARMA_X0 = 0.750f, ARMA_X1 = 0.984375f;
    private static final float ARMA_Y0 = 0.05580357f;
    /**
     * Radar centre and radius as fractions (x of width, y and radius of height); posicionar and
     * posicionarMinimapa use the same formula so the minimap and the ring line up.
     */
    private static final float RADAR_CX = 0.08f;
    private static final float RADAR_CY = 0.175f;
    private static final float RADAR_R = 0.13f;
    /**
     * Wanted badge side as a fraction of the height, and its left and top margins as fractions of
     * width and height.
     */
    private static final float PROC_LADO = 0.08f;
    private static final float PROC_X = 0.112f;
    private static final float PROC_Y = 0.03f;

    /**
     * One debounce window shared by every button: a tap within 700 ms of the last accepted tap on
     * any button is dropped.
     */
    private static final long DEBOUNCE_MS = 700L;
    private static final long VIGIA_MS = 400L;
    /**
     * Handshake timing: PRONTO first runs PRONTO_MS after ligar or relogou, then CONFERE_PRONTO
     * re-runs it every PRONTO_DE_NOVO_MS until a JSON line arrives, at most PRONTO_MAX times, so
     * sends happen at about 1.5 s, 7.5 s and 13.5 s.
     */
    private static final int PRONTO_MAX = 3;
    private static final long PRONTO_MS = 1500L;
    private static final long PRONTO_DE_NOVO_MS = 6000L;
    /**
     * Attempts made since the last ligar or relogou; both reset it to zero before scheduling
     * PRONTO.
     */
    private static int prontoTentativas = 0;
    /**
     * Set by aplicar on every JSON line and cleared by each PRONTO send; CONFERE_PRONTO reads it
     * to decide whether another send is needed.
     */
    private static boolean recebeuDesdePronto = false;
    /**
     * Sends the ready command with a first argument of 3 when PainelVeiculo.nativoOk() is true and
     * 2 otherwise, then schedules a check that fires again if no data came back.
     */
    private static final Runnable PRONTO = new Runnable() {
        @Override
        public void run() {
            if (prontoTentativas >= PRONTO_MAX) return;
            prontoTentativas++;
            recebeuDesdePronto = false;
            enviar("/hud pronto " + (PainelVeiculo.nativoOk() ? 3 : 2) + " 2");
            // Removing first keeps at most one pending check, even when PRONTO is run by hand or
            // by relogou while an earlier check is still queued.
            handler.removeCallbacks(CONFERE_PRONTO);
            handler.postDelayed(CONFERE_PRONTO, PRONTO_DE_NOVO_MS);
        }
    };
    private static final Runnable CONFERE_PRONTO = new Runnable() {
        @Override
        public void run() {
            // Only the silence case repeats; once aplicar has set the flag the handshake stops
            // without further posts.
            if (!recebeuDesdePronto) PRONTO.run();
        }
    };
    /**
     * Time a notice stays fully visible before SOME_AVISO fades it out.
     */
    private static final long AVISO_MS = 2600L;

    /**
     * True once ligar has finished; blocks a second ligar and gates painting, role rebuilds and
     * notices in aplicar.
     */
    private static boolean ligado = false;
    private static Activity act;
    private static FrameLayout raiz;
    /**
     * Used by texto and flutuar; replaced in ligar with the bundled condensed font or a system
     * condensed bold fallback.
     */
    private static Typeface fonte = Typeface.DEFAULT_BOLD;
    private static float density = 1f;
    private static String versao = "";

    /**
     * Filled once per TOPO row in criar and resized on every posicionar pass.
     */
    private static final View[] caixaTopo = new View[TOPO.length];
    private static final ImageView[] iconeTopo = new ImageView[TOPO.length];
    private static final View[] bolaTopo = new View[TOPO.length];
    private static final TextView[] rotuloTopo = new TextView[TOPO.length];
    private static final View[] caixaEsq = new View[ESQ.length];
    private static final ImageView[] iconeEsq = new ImageView[ESQ.length];
    private static final View[] bolaEsq = new View[ESQ.length];
    private static LinearLayout linhaTopo;
    private static LinearLayout linhaEsq, linhaCargos;
    private static View zonaRadar, anelRadar;
    private static ImageView icMissoes, icZona; private static TextView txtZona;
    /**
     * zonaSegura is what the server last reported; zonaNativo is whether HudEditor's safe-zone
     * lock is actually in place, which can lag when the lock fails.
     */
    private static boolean zonaSegura, zonaNativo;
    /**
     * Server flags from "v" and "vo": the first hides the main HUD, the second also hides the
     * minimap, weapons, voice layer and spare phone button.
     */
    private static boolean servidorVisivel = true;
    private static boolean servidorOcultaTudo = false;
    /**
     * False until the first JSON line is applied; acertarVisibilidade keeps the HUD and its panels
     * hidden while it is false.
     */
    private static boolean recebeu;
    /**
     * Round phone button in its own layer, shown by acertarVisibilidade only while the main HUD is
     * hidden but the minimap layer is allowed.
     */
    private static ImageView celReserva;
    private static FrameLayout procurado;
    private static ImageView procuradoImg;
    private static TextView procuradoTxt;
    private static FrameLayout slotArma;
    private static ImageView iconeArma, iconeTroca;
    private static int armaNaMao = 0;

    private static LinearLayout base;
    private static LinearLayout vitais;
    private static LinearLayout chipDinheiro, chipBC, chipNivel, carteira;
    private static TextView txtDinheiro, txtBC, txtNivel, txtXp, txtVip;
    private static ImageView imgBC, imgNivel;
    private static Barra barraXp;
    private static TextView txtAviso;
    private static TextView txtDelta;
    private static TextView rodapeEsq, rodapeDir;
    private static LinearLayout rodapeDirBox;
    private static ImageView imgGlobo;

    private static LinearLayout vozBox;
    private static FrameLayout vozCamada;
    private static FrameLayout botaoVoz;
    private static ImageView vozMic, vozRing;
    private static TextView vozModoTxt;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 is open mic, 1 is hold-to-talk, 2 hides the mic button in vozDisponivel; every setter
     * clamps to 0..2.
     */
    private static int micModo = 0;
    /**
     * Last right reported by vozDisponivel, kept so micPreferencia can re-run the visibility rule
     * after the mode changes.
     */
    private static boolean vozDisp;
    private static boolean vozMicAberto;
    private static boolean vozFalandoAgora;
    /**
     * Press time and long-press flag of the mic button; a release counts as a tap only if
     * VOZ_LONGO has not fired and less than 600 ms passed.
     */
    private static long vozDown;
    private static boolean vozLong;
    /**
     * Desired and last sent voice state (0 closed, 1 open, 2 speaking); both start at -1 so the
     * first computed state always differs and gets sent.
     */
    private static int vozEstadoDesejado = -1;
    private static int vozEstadoEnviado = -1;

    /**
     * Watchdog run every VIGIA_MS on the main looper. The re-post sits after the catch, so an
     * exception in any step is logged and the loop keeps going.
     */
    private static final Runnable VIGIA = new Runnable() {
        @Override
        public void run() {
            try {
                acertarVisibilidade();
                Interagir.vigiar();
                BarraCelestial.dancaVisivel(!PainelVeiculo.mostrandoAgora());
                CameraBotao.vigiar(act, visivel && !PainelVeiculo.mostrandoAgora());
                HudEditor.vigiarVeiculo();
                // The footer clock only ticks while the HUD is visible; pintarTudo also refreshes
                // it on each JSON line.
                if (visivel) relogio();
            } catch (Throwable e) {
                Log.w(TAG, "HUD: " + e);
            }
            handler.postDelayed(this, VIGIA_MS);
        }
    };
    private static final Runnable SOME_AVISO = new Runnable() {
        @Override
        public void run() {
            // The fade can be scheduled before criar has built the notice view, hence the null
            // check.
            if (txtAviso == null) return;
            txtAviso.animate().alpha(0f).setStartDelay(0L).setDuration(300L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // GONE only after the fade ends, so the base column does not jump
                            // while the text is still fading.
                            txtAviso.setVisibility(View.GONE);
                        }
                    }).start();
        }
    };
    /**
     * Posted 600 ms after the mic button goes down; once it runs, the release is treated as a long
     * press and does not toggle the mic.
     */
    private static final Runnable VOZ_LONGO = new Runnable() {
        @Override
        public void run() {
            vozLong = true;
        }
    };
    private static final Runnable ENVIA_VOZ = new Runnable() {
        @Override
        public void run() {
            // Debounced sender: enviarVozEstado keeps moving the desired state and this runs 250
            // ms after the last change, sending only when the state differs from the one already
            // sent.
            if (vozEstadoDesejado == vozEstadoEnviado) return;
            vozEstadoEnviado = vozEstadoDesejado;
            enviar("/hud voz " + vozEstadoEnviado);
        }
    };
    private static final Runnable PEDE_VOZ = new Runnable() {
        @Override
        public void run() {
            pedirVozAgora();
        }
    };
    /**
     * Fallback 6 s after a "/hud vz" request: if level 3 or more still has no voice right, the
     * whole ready command is sent again.
     */
    private static final Runnable VOZ_PRONTO_DE_NOVO = new Runnable() {
        @Override
        public void run() {
            if (ligado && nivel >= 3 && !Voz.temDireito()) {
                Log.i("BCVoz", "token de voz não veio pelo /hud vz: repetindo o /hud pronto");
                enviar("/hud pronto " + (PainelVeiculo.nativoOk() ? 3 : 2) + " 2");
            }
        }
    };
    /**
     * Counters for pedirVozAgora's limit of requests and spacing between them; relogou resets
     * both.
     */
    private static int vozPedidos;
    private static long vozPedidoEm;
    /**
     * True between a tap that opens the mic and the confirmation in vozAtivo, or the 4 s timeout
     * in VOZ_LIGOU_OU_DESISTIU; pintarVoz shows a fast-pulsing ring meanwhile.
     */
    private static boolean vozLigando;
    private static final Runnable VOZ_LIGOU_OU_DESISTIU = new Runnable() {
        @Override
        public void run() {
            vozLigando = false;
            pintarVoz();
        }
    };
    /**
     * Target screen Y for the game's menu button and the number of retries spent on it; descerMenu
     * resets the count when the target changes.
     */
    private static int menuAlvo = -1;
    private static int menuTentativas;
    private static final Runnable MENU_DE_NOVO = new Runnable() {
        @Override
        public void run() {
            if (menuAlvo >= 0) descerMenu(menuAlvo);
        }
    };
    private static final Runnable ARMA = new Runnable() {
        @Override
        public void run() {
            try {
                if (visivel && slotArma != null && slotArma.getVisibility() == View.VISIBLE) {
                    int[] arma = HudEditor.arma();
                    int id = 0;
                    if (arma != null) id = arma[0];
                    if (id != armaNaMao) {
                        Drawable d = imagem(act, "armas/" + id + ".png");
                        if (d != null) {
                            iconeArma.setImageDrawable(d);
                            armaNaMao = id;
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w(TAG, "HUD arma: " + e);
            }
            handler.postDelayed(this, 200L);
        }
    };

    private Hud() {}

    /**
     * Runs once per process: builds the views, starts every sub-module, attaches the layers to the
     * activity, then starts the watchdog and the ready handshake. A failure at any step is logged
     * and leaves ligado false, so a later call can try again.
     */
    static void ligar(Activity act) {
        if (ligado || act == null) return;
        try {
            Hud.act = act;
            density = act.getResources().getDisplayMetrics().density;
            try {
                // A missing or unreadable font asset falls back to the system condensed bold face.
                fonte = Typeface.createFromAsset(act.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable e) {
                fonte = Typeface.create("sans-serif-condensed", Typeface.BOLD);
            }
            try {
                versao = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            } catch (Throwable e) {
                versao = "";
            }
            // versionName itself can be null, which the catch does not cover; criar then shows the
            // plain footer label instead of "v" plus a version.
            if (versao == null) versao = "";
            // criar must come first: it creates raiz and attaches BarraCelestial, Queda, StaffHud
            // and Celeste to it before raiz goes into the activity.
            criar(act);
            Minimapa.ligar(act, new Runnable() {
                @Override
                public void run() {
                    // Tapping the minimap sends the same "mapa" action as the radar tap zone.
                    tocar("mapa", 0);
                }
            });
            PainelVeiculo.ligar(act);
            ToqueBotoes.ligar(act);
            Analogico.ligar(act);
            Interagir.ligar(act);
            Armas.ligar(act);
            VooBotoes.ligar(act);
            TecladoMouse.ligar(act);
            TelaoMundo.ligar(act);
            Voz.ligar(act);
            // raiz is added before the spare phone and voice layers, so those later layers sit
            // above it in the activity's content frame.
            act.addContentView(raiz, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Spare phone button, shown while the rest of the HUD is hidden.
            try {
                celReserva = new ImageView(act);
                // Prefers cel_celular.png and falls back to celular.png when the first cannot be
                // loaded; the first image is decoded once for the test and again for use.
                celReserva.setImageDrawable(imagem(act,
                        imagem(act, "cel_celular.png") == null ? "celular.png" : "cel_celular.png"));
                celReserva.setScaleType(ImageView.ScaleType.FIT_CENTER);
                GradientDrawable fundo = new GradientDrawable();
                fundo.setShape(GradientDrawable.OVAL);
                fundo.setColor(0xB30E1018);
                fundo.setStroke(Math.max(1, px(1.2f)), 0xCCECCE80);
                celReserva.setBackground(fundo);
                int pad = px(7);
                celReserva.setPadding(pad, pad, pad, pad);
                celReserva.setContentDescription("CELULAR");
                celReserva.setVisibility(View.GONE);
                celReserva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tocar("celular", 0);
                    }
                });
                int lado = px(44);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lado, lado, Gravity.TOP | Gravity.RIGHT);
                lp.topMargin = px(8);
                lp.rightMargin = px(10);
                FrameLayout camada = new FrameLayout(act);
                // The layer does not consume touches itself, so taps outside the 44 dp button
                // reach the views below.
                camada.setClickable(false);
                camada.addView(celReserva, lp);
                act.addContentView(camada, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Throwable e) {
                Log.w(TAG, "celular reserva: " + e);
            }
            // The voice layer goes in last and so sits above the HUD and the spare phone layer.
            if (vozCamada != null) act.addContentView(vozCamada, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Set before pintarTudo, which only creates floating vital changes when ligado is
            // true.
            ligado = true;
            pintarTudo();
            handler.postDelayed(VIGIA, VIGIA_MS);
            // HudEditor setup runs after the views exist so a saved layout can be applied to them.
            HudEditor.semPausa(act);
            HudEditor.aplicarSalvo(act);
            // Counter reset before the first PRONTO so a fresh start gets all PRONTO_MAX attempts.
            prontoTentativas = 0;
            handler.postDelayed(PRONTO, PRONTO_MS);
            Log.i(TAG, "HUD do Rio ligada (" + TOPO.length + " ícones no topo, " + ESQ.length + " na esquerda)");
        } catch (Throwable e) {
            Log.e(TAG, "a HUD não ligou", e);
        }
    }

    /**
     * Callable from any thread: the JSON is only parsed on the main looper, and parse errors are
     * logged instead of thrown.
     */
    static void vozSala(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    renderSala(json);
                } catch (Throwable e) {
                    Log.w(TAG, "vozSala: " + e);
                }
            }
        });
    }

    /**
     * Encodes the mic as 0 closed, 1 open and quiet, 2 open and speaking, then restarts the 250 ms
     * timer so a burst of changes sends one command. Example: open then speaking within 250 ms
     * sends only "/hud voz 2".
     */
    private static void enviarVozEstado() {
        vozEstadoDesejado = vozMicAberto ? (vozFalandoAgora ? 2 : 1) : 0;
        handler.removeCallbacks(ENVIA_VOZ);
        handler.postDelayed(ENVIA_VOZ, 250L);
    }

    /**
     * Expects a JSON array of objects with "n" name, "f" speaking flag and "s" self flag. Rows
     * past the array length are hidden and their pulses stopped; the list is hidden when the array
     * is empty. A non-array string throws to vozSala, which logs it.
     */
    private static void renderSala(String json) throws Exception {
        if (vozLista == null || json == null) return;
        JSONArray arr = new JSONArray(json);
        // More than VOZ_MAX entries are cut to the first six.
        int vistos = Math.min(arr.length(), VOZ_MAX);
        for (int i = 0; i < VOZ_MAX; i++) {
            if (i < vistos) {
                JSONObject p = arr.getJSONObject(i);
                String nome = p.optString("n", "");
                boolean fala = p.optBoolean("f", false);
                boolean eu = p.optBoolean("s", false);
                // The player's own entry gets " (voce)" appended to its name.
                vozNome[i].setText(eu ? nome + " (voce)" : nome);
                vozNome[i].setTextColor(fala ? 0xFF17C964 : 0xFFECECEC);
                // The cast assumes the dot still has the GradientDrawable set in criarVozLista;
                // any failure only skips the colour change.
                try {
                    ((GradientDrawable) vozDot[i].getBackground())
                            .setColor(fala ? 0xFF17C964 : 0xFF666666);
                } catch (Throwable ignored) {}
                vozRow[i].setVisibility(View.VISIBLE);
                // The pulse follows the speaking flag row by row, so a row that stops speaking
                // loses its pulse on the next update.
                pulsarDot(i, fala);
            } else {
                vozRow[i].setVisibility(View.GONE);
                pulsarDot(i, false);
            }
        }
        vozLista.setVisibility(vistos > 0 ? View.VISIBLE : View.GONE);
    }

    private static final ObjectAnimator[] vozDotAnim = new ObjectAnimator[VOZ_MAX];

    /**
     * One repeating X-scale animator per row, created on first speech and reused while the row
     * keeps speaking; on silence it is cancelled, dropped and both scales reset to 1.
     */
    private static void pulsarDot(int i, boolean fala) {
        final View dot = vozDot[i];
        if (dot == null) return;
        if (fala) {
            if (vozDotAnim[i] == null) {
                ObjectAnimator a = ObjectAnimator.ofFloat(dot, View.SCALE_X, 1f, 1.6f);
                a.setDuration(450L);
                a.setRepeatMode(ObjectAnimator.REVERSE);
                a.setRepeatCount(ObjectAnimator.INFINITE);
                vozDotAnim[i] = a;
            }
            // Cancelling any view-property animation first keeps it from fighting the object
            // animator over the scale.
            dot.animate().cancel();
            dot.setScaleY(1f);
            // isStarted guards against restarting the pulse from its first frame on every list
            // update.
            if (!vozDotAnim[i].isStarted()) vozDotAnim[i].start();
        } else {
            ObjectAnimator a = vozDotAnim[i];
            if (a != null) {
                a.cancel();
                vozDotAnim[i] = null;
                dot.setScaleX(1f);
                dot.setScaleY(1f);
            }
        }
    }

    // Reads two bytes of the game's native library to tell whether its own HUD is patched out.
    private static boolean hudGtaEscondida(Context ctx) {
        if (Lancador.cliente2()) return true;
        try {
            File lib = new File(ctx.getApplicationInfo().nativeLibraryDir, "libGTASA.so");
            RandomAccessFile raf = new RandomAccessFile(lib, "r");
            try {
                raf.seek(0x2BCC88L);
                boolean esconde = (raf.read() == 0x70) && (raf.read() == 0x47);
                Log.i(TAG, "HUD do GTA " + (esconde ? "escondida (slot da arma ligado)"
                        : "original (slot da arma desligado)"));
                return esconde;
            } finally {
                raf.close();
            }
        } catch (Throwable t) {
            Log.w(TAG, "libGTASA não lida: " + t);
            return false;
        }
    }


    /**
     * Returns false only when the line lacks the marker. Any line with the marker returns true,
     * even when its JSON fails to parse, so true means the line was a HUD line rather than that it
     * was applied.
     */
    static boolean linha(String t) {
        if (t == null) return false;
        int p = depoisDaMarca(t);
        if (p < 0) return false;
        // The text after the marker goes through consertar, so a line whose bytes were decoded as
        // Latin-1 still parses.
        final String json = consertar(t.substring(p).trim());
        try {
            final JSONObject o = new JSONObject(json);
            // Lines that only carry combat sound data are handled inside SomCombate and never
            // reach aplicar.
            if (SomCombate.linhaSoDeSom(o)) return true;
            // aplicar touches views and shared state, so it runs on the main looper whatever
            // thread delivered the line.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    aplicar(o);
                }
            });
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "HUD: linha que não abre: " + json);
            return true;
        }
    }

    // Skips an optional "[time] " prefix and {RRGGBB} color codes before the marker.
    static int depoisDaMarca(String t) {
        // Example: "[12:00:00] {FFFFFF}§HUD§{...}" has "] " at index 9, so p becomes 11; one
        // colour code moves p to 19, MARCA matches there and the result is 24, the index of the
        // opening brace.
        int n = t.length(), p = 0;
        if (n > 0 && t.charAt(0) == '[') {
            int close = t.indexOf("] ");
            // A closing bracket further than 12 characters in is not treated as a time prefix and
            // the scan starts at 0.
            if (close > 0 && close <= 12) p = close + 2;
        }
        int esp;
        while (p + 8 <= n && t.charAt(p) == '{' && t.charAt(p + 7) == '}') p += 8;
        if (t.startsWith(MARCA, p)) return p + MARCA.length();
        if (t.startsWith(MARCA_UTF8, p)) return p + MARCA_UTF8.length();
        // Last resort for other broken encodings: up to four non-ASCII characters ending in '§',
        // then "HUD", then the same pattern again; the result is -1 unless the second '§' is found
        // too.
        esp = depoisDoParagrafo(t, p);
        if (esp >= 0 && t.startsWith("HUD", esp))
            return depoisDoParagrafo(t, esp + 3);
        return -1;
    }

    /**
     * Looks at most four characters from p: an ASCII character ends the search with -1, '§'
     * returns the index after it, any other non-ASCII character is skipped. Example: "Â§" at p
     * returns p + 2.
     */
    private static int depoisDoParagrafo(String t, int p) {
        for (int k = 0; k < 4 && p < t.length(); k++) {
            char c = t.charAt(p);
            if (c < 0x80) return -1;
            if (c == '§') return p + 1;
            p++;
        }
        return -1;
    }

    // Undoes text that was decoded with the wrong charset on the way in.
    static String consertar(String t) {
        try {
            // Example: "Ã©" becomes bytes C3 A9 and then "é". Text that was already right, such as
            // a lone "é", becomes the byte E9, which is not valid UTF-8, so the check below
            // returns the input unchanged.
            String u = new String(t.getBytes("ISO-8859-1"), "UTF-8");
            if (u.indexOf('\uFFFD') >= 0) return t;
            // Second pass for text encoded twice. It is used only when every character maps to
            // windows-1251 (getBytes would turn the others into '?') and it also decodes without
            // replacement characters.
            String c = new String(u.getBytes("windows-1251"), "UTF-8");
            if (java.nio.charset.Charset.forName("windows-1251").newEncoder().canEncode(u) && c.indexOf('\uFFFD') < 0) return c;
            return u;
        } catch (Throwable e) {
            return t;
        }
    }

    /**
     * Applies only the keys present, so a partial update leaves other values as they were. Fields
     * are written first, then every sub-module gets the whole object, then the HUD is repainted
     * and visibility rechecked; any exception is logged and the rest of the object is skipped.
     */
    private static void aplicar(JSONObject o) {
        try {
        // Both flags feed other code: recebeu lets the HUD show at all, recebeuDesdePronto ends
        // the ready handshake.
        recebeu = true; recebeuDesdePronto = true;
        if (o.has("v")) {
            // "vo" counts only together with a hidden "v"; a visible "v" always clears the
            // hide-all flag.
            servidorVisivel = o.optInt("v", 1) != 0;
            servidorOcultaTudo = !servidorVisivel && o.optInt("vo", 0) != 0;
        }
        if (o.has("rp")) Som.radioParar(true);
        if (o.has("sm")) Ponte.musicaTocar(o.optString("sm", ""), o.optInt("st", 0));
        if (o.has("mv")) Ponte.musicaVolume(o.optInt("mv", 100));
        if (o.has("d")) {
            int d = o.optInt("d");
            // The floating change only shows when a previous amount is known; after ligar or
            // relogou the first amount just sets the baseline.
            if (dinheiro != Integer.MIN_VALUE && d != dinheiro) delta(d - dinheiro);
            Celeste.dinheiro(d, dinheiro != Integer.MIN_VALUE);
            dinheiro = d;
        }
        if (o.has("bc")) bc = o.optInt("bc");
        if (o.has("nv")) {
            int n = o.optInt("nv");
            // The level-up effect needs a known previous level above zero, so the first level
            // after a connection never animates.
            if (nivel > 0 && n > nivel) subiuNivel(n);
            nivel = n;
        }
        if (o.has("xp")) xp = o.optInt("xp");
        if (o.has("xm")) xpMax = o.optInt("xm");
        if (o.has("hp")) vitalValor[0] = o.optInt("hp");
        if (o.has("ar")) vitalValor[1] = o.optInt("ar");
        if (o.has("fo")) vitalValor[2] = o.optInt("fo");
        if (o.has("se")) vitalValor[3] = o.optInt("se");
        if (o.has("pr")) procuradoNv = o.optInt("pr");
        if (o.has("zs")) zona(o.optInt("zs") == 1);
        Minimapa.dados(o);
        PainelVeiculo.dados(o);
        Queda.dados(o);
        StaffHud.dados(o);
        Celeste.dados(o);
        StaffMenu.dados(o);
        Interagir.dados(o);
        TelaoMundo.dados(o);
        if (o.has("td")) SomCombate.dados(o);
        if (o.has("sd")) SomCombate.dano(o);
        if (o.has("sdl")) SomCombate.danoServidor(o.optInt("sdl") == 1);
        if (o.has("voa")) VooBotoes.servidor(o.optInt("voa") == 1);
        if (o.has("vp")) vip = o.optInt("vp");
        if (o.has("id")) pid = o.optInt("id");
        // The nickname is stored and passed on in one step; relogio and the voice credentials read
        // the stored value.
        if (o.has("nk")) BarraCelestial.jogador(nick = o.optString("nk", ""));
        // Uses nivel and nick as already updated above, so "nv" and "nk" in the same line reach
        // Voz with their new values.
        if (o.has("vz")) Voz.credenciais(o.optString("vz", ""), nivel, nick);
        // Any change to level or voice credentials rechecks whether a voice token still needs to
        // be requested.
        if (o.has("nv") || o.has("vz")) pedirVozSeFaltar();
        // Role rebuilds need the views from ligar, so a "cg" arriving earlier is skipped and only
        // BarraCelestial would miss it too.
        if (o.has("cg") && ligado) {
            montarCargos(o.optString("cg", ""));
            BarraCelestial.cargos(o.optString("cg", ""));
        }
        if (o.has("b")) {
            int nb = o.optInt("b");
            // Only bits that were off before are new. Example: old mask 0b0101 and new 0b0111 give
            // novos 0b0010, so only the B_PASSE badge pulses.
            int novos = nb & ~bolinhas;
            bolinhas = nb;
            if (ligado) pintarBolinhas(novos);
            BarraCelestial.bolinhas(nb, novos);
        }
        // Repaint happens after all fields are set so one line causes one redraw.
        if (ligado) pintarTudo();
        // Notice text under "t" with optional type "tt" (1 ok, 2 error, other info).
        if (o.has("t") && ligado) aviso(o.optString("t", ""), o.optInt("tt", 0));
        Personagens.hud(act, o);
        acertarVisibilidade();
        } catch (Throwable t) {
            Log.w(TAG, "HUD aplicar: " + t);
        }
    }


    /**
     * Uptime of the last accepted tap on any HUD button, shared by all of them.
     */
    private static long ultimoToque;

    /**
     * Drops a tap within DEBOUNCE_MS of the last accepted one on any button, clears the tapped
     * icon's badge at once without waiting for the server, then sends "/hud <acao>". Example: taps
     * at 1000 ms and 1500 ms send only the first.
     */
    private static void tocar(String acao, int bit) {
        long agora = android.os.SystemClock.uptimeMillis();
        if (agora - ultimoToque < DEBOUNCE_MS) return;
        ultimoToque = agora;
        // Bit 0 means the icon has no badge, so nothing is cleared.
        if (bit != 0 && (bolinhas & bit) != 0) {
            bolinhas &= ~bit;
            pintarBolinhas(0);
        }
        enviar("/hud " + acao);
    }

    static void acao(String a) {
        tocar(a, 0);
    }

    /**
     * Sends through the chat of the host activity, which must be the SAMP type; a failed cast or
     * send is only logged.
     */
    private static void enviar(String msg) {
        if (act == null) return;
        try {
            SAMP samp = (SAMP) act;
            if (samp.ui != null) samp.ui._chatSend(msg);
        } catch (Throwable t) {
            Log.w(TAG, "HUD enviar: " + t);
        }
    }


    /**
     * Last measured size of raiz; zero until the first layout pass, so code that re-lays out with
     * these checks them first.
     */
    private static int larguraVista, alturaVista;

    /**
     * Builds every view with 1×1 placeholder sizes and adds them to raiz in drawing order;
     * posicionar then gives real sizes. raiz starts GONE until acertarVisibilidade shows it.
     */
    private static void criar(Activity act) {
        raiz = new FrameLayout(act);
        semFoco(raiz);
        raiz.setClickable(false);
        raiz.setClipChildren(false);
        raiz.setClipToPadding(false);
        raiz.setVisibility(View.GONE);
        // Re-lays out only when raiz's size actually changes and is non-zero, and posts the work
        // so layout params change after the current layout pass rather than inside it.
        raiz.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int rr, int b,
                    int ol, int ot, int or2, int ob) {
                final int w = rr - l, h = b - t;
                if (w > 0 && h > 0 && (w != larguraVista || h != alturaVista)) {
                    larguraVista = w;
                    alturaVista = h;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            posicionar(w, h);
                        }
                    });
                }
            }
        });

        linhaTopo = new LinearLayout(act);
        linhaTopo.setOrientation(LinearLayout.HORIZONTAL);
        linhaTopo.setClipChildren(false);
        semFoco(linhaTopo);
        for (int i = 0; i < TOPO.length; i++) {
            LinearLayout item = new LinearLayout(act);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            semFoco(item);
            FrameLayout caixa = new FrameLayout(act);
            caixa.setBackground(fundoRedondo(px(40)));
            caixa.setClipChildren(false);
            item.setClipChildren(false);
            semFoco(caixa);
            ImageView ic = new ImageView(act);
            ic.setImageDrawable(imagem(act, TOPO[i][0]));
            ic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 1×1 placeholders; posicionar sets the real icon and badge sizes.
            caixa.addView(ic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
            View bola = bolinha(act);
            caixa.addView(bola, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.RIGHT));
            TextView rot = texto(act, TOPO[i][1], Color.WHITE);
            rot.setLetterSpacing(0.06f);
            item.addView(caixa, new LinearLayout.LayoutParams(1, 1));
            item.addView(rot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The whole column item takes the tap while only the round box shrinks; the TOPO_BIT
            // entry decides which badge the tap clears.
            clicavel(item, caixa, TOPO[i][2], TOPO_BIT[i]);
            linhaTopo.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            caixaTopo[i] = caixa;
            iconeTopo[i] = ic;
            bolaTopo[i] = bola;
            rotuloTopo[i] = rot;
        }
        linhaCargos = new LinearLayout(act);
        linhaCargos.setOrientation(LinearLayout.HORIZONTAL);
        linhaCargos.setClipChildren(false);
        semFoco(linhaCargos);
        raiz.addView(linhaCargos, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        raiz.addView(linhaTopo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        linhaEsq = new LinearLayout(act);
        linhaEsq.setOrientation(LinearLayout.VERTICAL);
        linhaEsq.setClipChildren(false);
        semFoco(linhaEsq);
        for (int i = 0; i < ESQ.length; i++) {
            FrameLayout caixa = new FrameLayout(act);
            caixa.setBackground(fundoRetangulo(1f));
            caixa.setClipChildren(false);
            semFoco(caixa);
            ImageView ic = new ImageView(act);
            ic.setImageDrawable(imagem(act, ESQ[i][0]));
            ic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ic.setContentDescription(ESQ[i][1]);
            caixa.addView(ic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
            View bola = bolinha(act);
            caixa.addView(bola, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.RIGHT));
            // On the left column the box is both the tap target and the view that shrinks.
            clicavel(caixa, caixa, ESQ[i][2], ESQ_BIT[i]);
            linhaEsq.addView(caixa, new LinearLayout.LayoutParams(1, 1));
            caixaEsq[i] = caixa;
            iconeEsq[i] = ic;
            bolaEsq[i] = bola;
        }
        semFoco(zonaRadar = new View(act));
        // An invisible rectangle over the radar area that sends the map action; posicionar gives
        // it its size.
        zonaRadar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { tocar("mapa",0); } });
        raiz.addView(zonaRadar, new FrameLayout.LayoutParams(1,1, Gravity.TOP|Gravity.LEFT));
        semFoco(anelRadar = new View(act)); anelRadar.setClickable(false);
        raiz.addView(anelRadar, new FrameLayout.LayoutParams(1,1, Gravity.TOP|Gravity.LEFT));
        icMissoes = new ImageView(act);
        icMissoes.setImageDrawable(imagem(act, "missoes.png"));
        icMissoes.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icMissoes.setContentDescription("MISSÕES");
        clicavel(icMissoes, icMissoes, "missoes", 0);
        raiz.addView(icMissoes, new FrameLayout.LayoutParams(1,1, Gravity.TOP|Gravity.LEFT));
        icZona = new ImageView(act);
        icZona.setImageDrawable(imagem(act, "zona_segura.png"));
        icZona.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icZona.setVisibility(View.GONE);
        semFoco(icZona);
        raiz.addView(icZona, new FrameLayout.LayoutParams(1,1, Gravity.TOP|Gravity.LEFT));
        txtZona = texto(act, "ZONA SEGURA", 0xFF6CFF94);
        txtZona.setLetterSpacing(0.08f);
        txtZona.setVisibility(View.GONE);
        raiz.addView(txtZona, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        raiz.addView(linhaEsq, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT));
        // The top, role and left rows start hidden here and nothing in this class shows them
        // again.
        linhaTopo.setVisibility(View.GONE); linhaCargos.setVisibility(View.GONE); linhaEsq.setVisibility(View.GONE);
        // BarraCelestial gets raiz and a callback into tocar, so its buttons share the same
        // debounce and badge clearing.
        com.lanvatra.ui.BarraCelestial.ligar(act, raiz, new com.lanvatra.ui.BarraCelestial.Toque() {
            @Override public void tocar(String acao, int bit) { Hud.tocar(acao, bit); }
        });
        com.lanvatra.ui.Queda.ligar(act, raiz);
        StaffHud.ligar(act, raiz);
        com.lanvatra.ui.Celeste.ligar(act, raiz);
        StaffMenu.ligar(act);
        // criarVoz builds the voice layer here; ligar adds that layer to the activity after raiz.
        criarVoz(act);

        semFoco(slotArma = new FrameLayout(act));
        slotArma.setClickable(false);
        iconeTroca = new ImageView(act);
        iconeTroca.setImageDrawable(imagem(act, "troca.png"));
        iconeTroca.setScaleType(ImageView.ScaleType.FIT_CENTER);
        slotArma.addView(iconeTroca, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        iconeArma = new ImageView(act);
        Drawable ph = imagem(act, "armas/0.png");
        // The generic weapon icon is used when armas/0.png is missing.
        iconeArma.setImageDrawable(ph != null ? ph : imagem(act, "arma.png"));
        iconeArma.setScaleType(ImageView.ScaleType.FIT_CENTER);
        slotArma.addView(iconeArma, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        raiz.addView(slotArma, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
        slotArma.setVisibility(View.GONE);

        // Wanted badge: image and number stacked in one frame; pintarTudo swaps the image by
        // level.
        semFoco(procurado = new FrameLayout(act));
        procuradoImg = new ImageView(act);
        procuradoImg.setImageDrawable(imagem(act, "procurado.png"));
        procurado.addView(procuradoImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        procuradoTxt = texto(act, "0", Color.WHITE);
        procuradoTxt.setGravity(Gravity.CENTER);
        procurado.addView(procuradoTxt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        procurado.setVisibility(View.GONE);
        raiz.addView(procurado, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));

        base = new LinearLayout(act);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setGravity(Gravity.CENTER_HORIZONTAL);
        semFoco(base);
        base.setClipChildren(false);
        txtAviso = texto(act, "", Color.WHITE);
        txtAviso.setGravity(Gravity.CENTER_VERTICAL);
        txtAviso.setVisibility(View.GONE);
        base.addView(txtAviso, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        carteira = new LinearLayout(act);
        carteira.setOrientation(LinearLayout.HORIZONTAL);
        carteira.setGravity(Gravity.CENTER_VERTICAL);
        semFoco(carteira);
        chipDinheiro = chip(act);
        txtDinheiro = texto(act, "R$ 0", Color.WHITE);
        chipDinheiro.addView(txtDinheiro);
        carteira.addView(chipDinheiro);
        chipBC = chip(act);
        imgBC = new ImageView(act);
        imgBC.setImageDrawable(imagem(act, "moeda_bc.png"));
        chipBC.addView(imgBC, new LinearLayout.LayoutParams(1, 1));
        txtBC = texto(act, "0", DOURADO);
        chipBC.addView(txtBC);
        clicavel(chipBC, chipBC, "moedas", 0);
        carteira.addView(chipBC);
        chipNivel = chip(act);
        imgNivel = new ImageView(act);
        imgNivel.setImageDrawable(imagem(act, "nivel.png"));
        chipNivel.addView(imgNivel, new LinearLayout.LayoutParams(1, 1));
        txtNivel = texto(act, "NV 1", 0xFF111111);
        txtNivel.setShadowLayer(0f, 0f, 0f, 0);
        GradientDrawable pa = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFFFFF27A, AMARELO_NIVEL, 0xFFD9C51A});
        pa.setCornerRadius(px(20));
        txtNivel.setBackground(pa);
        chipNivel.addView(txtNivel);
        barraXp = new Barra(act, DOURADO);
        chipNivel.addView(barraXp, new LinearLayout.LayoutParams(1, 1));
        txtXp = texto(act, "0/0", 0xD9FFFFFF);
        chipNivel.addView(txtXp);
        txtVip = texto(act, "VIP", DOURADO);
        txtVip.setVisibility(View.GONE);
        chipNivel.addView(txtVip);
        carteira.addView(chipNivel);
        base.addView(carteira, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        carteira.setVisibility(View.GONE);

        vitais = new LinearLayout(act);
        vitais.setOrientation(LinearLayout.HORIZONTAL);
        vitais.setGravity(Gravity.CENTER_VERTICAL);
        semFoco(vitais);
        // Index order is health, armor, hunger, thirst, matching VITAL_ICONE, VITAL_COR and
        // vitalValor. Only the first two start visible; pintarTudo shows the others once the
        // server sends a value.
        for (int i = 0; i < 4; i++) {
            LinearLayout v = new LinearLayout(act);
            v.setOrientation(LinearLayout.HORIZONTAL);
            v.setGravity(Gravity.CENTER_VERTICAL);
            semFoco(v);
            ImageView ic = new ImageView(act);
            ic.setImageDrawable(imagem(act, VITAL_ICONE[i]));
            ic.setColorFilter(VITAL_ICONE_COR[i], PorterDuff.Mode.SRC_IN);
            v.addView(ic, new LinearLayout.LayoutParams(1, 1));
            Barra br = new Barra(act, VITAL_COR[i]);
            v.addView(br, new LinearLayout.LayoutParams(1, 1));
            v.setVisibility(i < 2 ? View.VISIBLE : View.GONE);
            vitais.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            vital[i] = v;
            vitalImg[i] = ic;
            vitalBarra[i] = br;
        }
        base.addView(vitais, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        raiz.addView(base, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        txtDelta = texto(act, "", VERDE_DINHEIRO);
        txtDelta.setAlpha(0f);
        raiz.addView(txtDelta, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Left footer shows the app version when one was read in ligar.
        rodapeEsq = texto(act, versao.isEmpty() ? "BLACK CITY" : "BLACK CITY v" + versao, 0x80FFFFFF);
        raiz.addView(rodapeEsq, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        rodapeDirBox = new LinearLayout(act);
        rodapeDirBox.setOrientation(LinearLayout.HORIZONTAL);
        rodapeDirBox.setGravity(Gravity.CENTER_VERTICAL);
        semFoco(rodapeDirBox);
        imgGlobo = new ImageView(act);
        Drawable bd = imagem(act, "bandeira.png");
        // The globo image replaces a missing bandeira image and is drawn at 60% opacity.
        imgGlobo.setImageDrawable(bd != null ? bd : imagem(act, "globo.png"));
        imgGlobo.setAlpha(bd != null ? 1f : 0.6f);
        rodapeDirBox.addView(imgGlobo, new LinearLayout.LayoutParams(1, 1));
        rodapeDir = texto(act, "", 0x99FFFFFF);
        rodapeDirBox.addView(rodapeDir);
        raiz.addView(rodapeDirBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        // First layout before any measurement: the larger display side is taken as the width and
        // the smaller as the height, since the HUD assumes landscape.
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        posicionar(Math.max(dm.widthPixels, dm.heightPixels),
                Math.min(dm.widthPixels, dm.heightPixels));
    }


    // Lays everything out as fractions of the landscape screen size.
    private static void posicionar(int W, int H) {
        if (raiz == null || W <= 0 || H <= 0) return;
        // u is one percent of the height and drives most text and spacing. Example for 2400×1080
        // at density 3: u is 10.8, the top icon side is round(84.24) = 84 within the 84..168 px
        // clamp and the gap is round(52.08) = 52.
        float u = H / 100f;

        // The clamp keeps icons between 28 and 56 dp whatever the screen height.
        int lado = limite(Math.round(H * TOPO_LADO), px(28), px(56));
        int gap = Math.round(lado * 0.62f);
        float sp = Math.max(u * 1.9f, density * 7.5f);
        for (int i = 0; i < TOPO.length; i++) {
            ajustar(caixaTopo[i], lado, lado);
            // Background and label are dropped on each pass, so the top row shows bare icons even
            // though criar gave them both.
            caixaTopo[i].setBackground(null);
            rotuloTopo[i].setVisibility(View.GONE);
            ajustar(iconeTopo[i], lado, lado);
            int bs = Math.max(px(6), Math.round(lado * 0.24f));
            ajustar(bolaTopo[i], bs, bs);
            rotuloTopo[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
            View pai = (View) caixaTopo[i].getParent();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pai.getLayoutParams();
            // Spacing goes on the item holding the box, not on the box, and the first item has
            // none so the row's right edge stays put.
            lp.leftMargin = (i == 0) ? 0 : gap;
            pai.setLayoutParams(lp);
        }
        FrameLayout.LayoutParams lpTopo = (FrameLayout.LayoutParams) linhaTopo.getLayoutParams();
        lpTopo.topMargin = Math.round(H * TOPO_Y);
        lpTopo.rightMargin = Math.round(W * TOPO_DIR);
        linhaTopo.setLayoutParams(lpTopo);
        if (linhaCargos != null) {
            FrameLayout.LayoutParams lc = (FrameLayout.LayoutParams) linhaCargos.getLayoutParams();
            // The role row sits one icon side plus 2% of the height below the top row's margin.
            // Example: 84 + 43.2 + 21.6 gives a top margin of 149 px.
            lc.topMargin = Math.round(lado + H * TOPO_Y + H * 0.02f);
            lc.rightMargin = Math.round(W * 0.135f);
            linhaCargos.setLayoutParams(lc);
        }

        // Left boxes scale with the height but stay between 30 and 66 dp. Example: round(102.6) =
        // 103 px at a height of 1080.
        int esqLado = limite(Math.round(H * ESQ_ALT), px(30), px(66));
        for (int i = 0; i < ESQ.length; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) caixaEsq[i].getLayoutParams();
            lp.width = esqLado;
            lp.height = esqLado;
            lp.topMargin = (i == 0) ? 0 : Math.round(H * TOPO_Y);
            caixaEsq[i].setLayoutParams(lp);
            caixaEsq[i].setBackground(fundoRedondo(esqLado));
            ajustar(iconeEsq[i], Math.round(esqLado * 0.7f), Math.round(esqLado * 0.7f));
            int bs = Math.max(px(6), Math.round(esqLado * 0.26f));
            ajustar(bolaEsq[i], bs, bs);
        }
        FrameLayout.LayoutParams lpEsq = (FrameLayout.LayoutParams) linhaEsq.getLayoutParams();
        lpEsq.leftMargin = Math.round(W * ESQ_X);
        lpEsq.topMargin = Math.round(H * ESQ_Y);
        linhaEsq.setLayoutParams(lpEsq);
        posicionarVoz(W, H);

        // Example at 2400×1080: centre (192, 189) and radius 140; the same three values go to the
        // minimap, BarraCelestial and the fallback ring.
        int cx = Math.round(W * RADAR_CX);
        int cy = Math.round(H * RADAR_CY);
        int raio = Math.round(H * RADAR_R);
        Minimapa.posicionar(cx, cy, raio);
        com.lanvatra.ui.BarraCelestial.posicionar(W, H, cx, cy, raio);
        PainelVeiculo.posicionar(W, H);
        com.lanvatra.ui.Interagir.posicionar(W, H);
        Analogico.posicionar(W, H);
        anelRadar.setVisibility(Minimapa.ativo() ? View.GONE : View.VISIBLE);
        FrameLayout.LayoutParams lpA = (FrameLayout.LayoutParams) anelRadar.getLayoutParams();
        lpA.width = lpA.height = raio * 2; lpA.leftMargin = cx - raio; lpA.topMargin = cy - raio;
        anelRadar.setLayoutParams(lpA);
        GradientDrawable ga = new GradientDrawable();
        ga.setShape(GradientDrawable.OVAL); ga.setColor(0xFF0B0F14);
        ga.setStroke(Math.max(2, Math.round(H * 0.006f)), 0xFF3DDC6A);
        anelRadar.setBackground(ga);
        int mLado = Math.round(H * 0.075f), zLado = Math.round(H * 0.06f);
        FrameLayout.LayoutParams lpM = (FrameLayout.LayoutParams) icMissoes.getLayoutParams();
        lpM.height = lpM.width = mLado;
        // The mission icon sits lower left on the radar; the max keeps it from leaving the screen.
        // Example: round(192 - 112 - 40.5) = 40 and round(189 + 86.8 - 40.5) = 235.
        lpM.leftMargin = Math.max(0, Math.round(cx - raio * 0.8f - mLado / 2f));
        lpM.topMargin = Math.round(cy + raio * 0.62f - mLado / 2f);
        icMissoes.setLayoutParams(lpM);
        FrameLayout.LayoutParams lpZ = (FrameLayout.LayoutParams) icZona.getLayoutParams();
        lpZ.height = lpZ.width = zLado; lpZ.leftMargin = Math.round(cx + raio * 0.72f - zLado / 2f);
        lpZ.topMargin = Math.round(cy + raio * 0.72f - zLado / 2f);
        icZona.setLayoutParams(lpZ);
        if (txtZona != null) {
            txtZona.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(px(8), zLado * 0.36f));
            FrameLayout.LayoutParams lpT = (FrameLayout.LayoutParams) txtZona.getLayoutParams();
            lpT.leftMargin = lpZ.leftMargin + zLado + Math.round(zLado * 0.12f);
            lpT.topMargin = Math.round(lpZ.topMargin + zLado / 2f - zLado * 0.36f * 0.62f);
            txtZona.setLayoutParams(lpT);
        }
        if (zonaRadar != null) {
            FrameLayout.LayoutParams lpZr = (FrameLayout.LayoutParams) zonaRadar.getLayoutParams();
            lpZr.leftMargin = Math.round(W * 0.010f); lpZr.topMargin = Math.round(H * 0.050f);
            lpZr.width = Math.round(W * 0.140f); lpZr.height = Math.round(H * 0.250f);
            zonaRadar.setLayoutParams(lpZr);
        }

        // The game's menu button is pushed to just under the radar. Example: 189 + 140 + 76 gives
        // 405 px.
        descerMenu(cy + raio + Math.round(H * 0.07f));

        // Role boxes reuse the top icon size, gap and label size so both rows match.
        posicionarCargos(lado, gap, sp);

        // Wider screens (aspect above 1.9) use a smaller hub. Example: 2400/1080 is 2.22, so
        // round(0.234375 × 2400 × 0.35) = 197.
        int hubLado = Math.round(0.234375f * W * ((float) W / H > 1.9f ? 0.35f : 0.40f));
        int hubAlt = limite(Math.round(H * ARMA_LADO), px(26), px(52));
        // The slot height never exceeds the hub size, and the slot is 1.8 times as wide as it is
        // tall.
        if (hubAlt > hubLado) hubAlt = hubLado;
        int asW = Math.round(hubAlt * 1.8f);
        FrameLayout.LayoutParams lpArma = (FrameLayout.LayoutParams) slotArma.getLayoutParams();
        lpArma.width = asW; lpArma.height = hubAlt;
        int mx = Math.round(W * ARMA_X1 - hubLado / 2f - asW / 2f);
        int my = Math.round(H * ARMA_Y0 + hubLado / 2f - hubAlt / 2f);
        lpArma.leftMargin = mx; lpArma.topMargin = my;
        slotArma.setLayoutParams(lpArma);
        GradientDrawable gArma = new GradientDrawable();
        gArma.setColor(0x73000000);
        gArma.setCornerRadius(hubAlt * 0.5f);
        gArma.setStroke(Math.max(1, Math.round(density * 1.5f)), 0x59FFFFFF);
        slotArma.setBackground(gArma);
        ajustar(iconeTroca, Math.round(hubAlt * 0.5f), Math.round(hubAlt * 0.5f));
        margens(iconeTroca, Math.round(hubAlt * 0.24f), 0);
        ajustar(iconeArma, Math.round(hubAlt * 0.74f), Math.round(hubAlt * 0.74f));
        margens(iconeArma, 0, Math.round(hubAlt * 0.20f));
        int pl = limite(Math.round(H * PROC_LADO), px(22), px(44));
        FrameLayout.LayoutParams lpP = (FrameLayout.LayoutParams) procurado.getLayoutParams();
        lpP.width = pl; lpP.height = pl; lpP.leftMargin = Math.round(W * PROC_X); lpP.topMargin = Math.round(H * PROC_Y);
        procurado.setLayoutParams(lpP);
        procuradoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, pl * 0.46f);

        // Base text size: 3% of the height but never below 10 dp. Example: max(32.4, 30) = 32.4 px
        // at 1080 high and density 3.
        float fSaldo = Math.max(u * 3.0f, density * 10f);
        int bcLado = Math.round(fSaldo * 1.25f);
        txtDinheiro.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo);
        txtBC.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo);
        txtXp.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo * 0.78f);
        txtVip.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo * 0.85f);
        txtNivel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo * 0.82f);
        txtNivel.setPadding(Math.round(fSaldo * 0.45f), Math.round(fSaldo * 0.08f),
                Math.round(fSaldo * 0.45f), Math.round(fSaldo * 0.08f));
        ajustar(imgBC, bcLado, bcLado);
        ajustar(imgNivel, bcLado, bcLado);
        int xpLarg = Math.round(W * 0.055f);
        int xpAlt = Math.max(px(3), Math.round(u * 0.9f));
        LinearLayout.LayoutParams lpXb = (LinearLayout.LayoutParams) barraXp.getLayoutParams();
        lpXb.width = xpLarg; lpXb.height = xpAlt;
        lpXb.leftMargin = Math.round(fSaldo * 0.45f);
        lpXb.rightMargin = Math.round(fSaldo * 0.35f);
        barraXp.setLayoutParams(lpXb);
        margemEsq(txtBC, Math.round(fSaldo * 0.3f));
        margemEsq(txtNivel, Math.round(fSaldo * 0.3f));
        margemEsq(txtVip, Math.round(fSaldo * 0.4f));
        int pH = Math.round(fSaldo * 0.55f), pV = Math.round(fSaldo * 0.22f);
        LinearLayout[] chips = {chipDinheiro, chipBC, chipNivel};
        for (int k = 0; k < chips.length; k++) {
            chips[k].setPadding(pH, pV, pH, pV);
            chips[k].setBackground(fundoChip(fSaldo));
            LinearLayout.LayoutParams lpC = (LinearLayout.LayoutParams) chips[k].getLayoutParams();
            lpC.leftMargin = (k == 0) ? 0 : Math.round(fSaldo * 0.45f);
            chips[k].setLayoutParams(lpC);
        }
        // Vital bars share 30% of the width after the icons and gaps of the visible entries.
        // Example: icons of 37 px and two visible vitals give (720 - 95.6) / 2 = 312 px per bar;
        // four visible give 132 px.
        int vIcon = Math.max(px(10), Math.round(u * 3.4f));
        int vBar = Math.max(px(3), Math.round(u * 1.05f));
        int vis = 0;
        for (int i = 0; i < 4; i++) if (vital[i].getVisibility() == View.VISIBLE) vis++;
        float gapW = u * 0.6f;
        // The max(1, vis) keeps the division defined when no vital is visible.
        int vBarW = Math.round((W * 0.30f - vis * (vIcon + u)) / Math.max(1, vis));
        for (int i = 0; i < 4; i++) {
            ajustar(vitalImg[i], vIcon, vIcon);
            LinearLayout.LayoutParams lpB = (LinearLayout.LayoutParams) vitalBarra[i].getLayoutParams();
            // Bars never shrink below 24 dp however many vitals are visible.
            lpB.width = Math.max(px(24), vBarW);
            lpB.height = vBar;
            lpB.leftMargin = Math.round(gapW);
            vitalBarra[i].setLayoutParams(lpB);
            LinearLayout.LayoutParams lpV = (LinearLayout.LayoutParams) vital[i].getLayoutParams();
            lpV.leftMargin = (i == 0) ? 0 : Math.round(u * 1.6f);
            vital[i].setLayoutParams(lpV);
        }
        LinearLayout.LayoutParams lpVit = (LinearLayout.LayoutParams) vitais.getLayoutParams();
        lpVit.topMargin = Math.round(u * 1.3f);
        vitais.setLayoutParams(lpVit);
        txtAviso.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo);
        txtAviso.setPadding(Math.round(fSaldo * 0.6f), Math.round(fSaldo * 0.35f),
                Math.round(fSaldo * 0.9f), Math.round(fSaldo * 0.35f));
        txtAviso.setCompoundDrawablePadding(Math.round(fSaldo * 0.45f));
        LinearLayout.LayoutParams lpAv = (LinearLayout.LayoutParams) txtAviso.getLayoutParams();
        lpAv.bottomMargin = Math.round(u * 1.4f);
        txtAviso.setLayoutParams(lpAv);
        FrameLayout.LayoutParams lpB = (FrameLayout.LayoutParams) base.getLayoutParams();
        lpB.bottomMargin = Math.round(H * BASE_BAIXO);
        base.setLayoutParams(lpB);

        txtDelta.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSaldo * 1.1f);

        float rod = Math.max(u * 1.75f, density * 7f);
        rodapeEsq.setTextSize(TypedValue.COMPLEX_UNIT_PX, rod);
        rodapeDir.setTextSize(TypedValue.COMPLEX_UNIT_PX, rod);
        int gl = Math.round(rod * 1.1f);
        ajustar(imgGlobo, gl, gl);
        margemEsq(rodapeDir, Math.round(rod * 0.4f));
        FrameLayout.LayoutParams lpRe = (FrameLayout.LayoutParams) rodapeEsq.getLayoutParams();
        lpRe.leftMargin = Math.round(W * 0.012f);
        lpRe.bottomMargin = Math.round(H * 0.006f);
        rodapeEsq.setLayoutParams(lpRe);
        FrameLayout.LayoutParams lpRd = (FrameLayout.LayoutParams) rodapeDirBox.getLayoutParams();
        lpRd.rightMargin = Math.round(W * 0.012f);
        lpRd.bottomMargin = Math.round(H * 0.006f);
        rodapeDirBox.setLayoutParams(lpRd);
    }


    /**
     * MIN_VALUE means no amount received yet (pintarTudo shows 0, aplicar skips the change
     * effect); -1 for bc shows as 0.
     */
    private static int dinheiro = Integer.MIN_VALUE, bc = -1;
    /**
     * -1 means no level yet: the chip shows "NV 1" and the first level received never triggers the
     * level-up effect.
     */
    private static int nivel = -1, xp = 0, xpMax = 0;
    private static int procuradoNv = 0, vip = 0, pid = -1, bolinhas = 0;
    /**
     * -1 marks a vital never received; vitalAntes keeps the last painted value so pintarTudo can
     * show the change.
     */
    private static final int[] vitalValor = {-1, -1, -1, -1}, vitalAntes = {-1, -1, -1, -1};
    private static String nick = "";
    /**
     * Minute of day last written to the footer; relogio skips the text update while both minute
     * and text are the same.
     */
    private static int minutoMostrado = -1;

    /**
     * Copies every stored value into its view, changing text only when it differs. It also toggles
     * vital rows, re-lays out when their count changes, updates the wanted badge and safe-zone
     * icons, refreshes the clock and redraws badges without pulses.
     */
    private static void pintarTudo() {
        if (raiz == null) return;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("R$ ");
        // The span covers characters 0 and 1, so only "R$" is green and the space and digits keep
        // the white text colour.
        sb.setSpan(new ForegroundColorSpan(VERDE_DINHEIRO), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(milhar(dinheiro == Integer.MIN_VALUE ? 0L : dinheiro));
        trocar(txtDinheiro, sb);
        trocar(txtBC, milhar(Math.max(0, bc)));
        trocar(txtNivel, "NV " + Math.max(1, nivel));
        trocar(txtXp, xpMax > 0 ? milhar(xp) + "/" + milhar(xpMax) : milhar(xp) + " XP");
        // An unknown maximum leaves the XP bar empty and shows the plain count with " XP".
        barraXp.valor(xpMax > 0 ? (float) xp / xpMax : 0f, true);
        mostrar(txtVip, vip != 0);

        boolean alterou = false;
        for (int i = 0; i < 4; i++) {
            // Health and armor rows always show; hunger and thirst appear only after the server
            // sends a non-negative value.
            boolean vis = (i < 2) || vitalValor[i] >= 0;
            boolean estava = vital[i].getVisibility() == View.VISIBLE;
            if (vis != estava) {
                vital[i].setVisibility(vis ? View.VISIBLE : View.GONE);
                alterou = true;
            }
            if (vitalValor[i] < 0) {
                // Without data the health bar is drawn full and the armor bar empty.
                if (i < 2) vitalBarra[i].valor(i == 0 ? 1f : 0f, false);
                continue;
            }
            // Floating "+N"/"-N" text only for health and armor, only against a known previous
            // value, and only after ligar finished. Example: armor from 40 to 55 shows "+15" in
            // the armor gain colour.
            if (i < 2 && vitalAntes[i] >= 0 && vitalValor[i] != vitalAntes[i] && ligado)
                flutuar(vital[i], (vitalValor[i] > vitalAntes[i] ? "+" : "")
                                + (vitalValor[i] - vitalAntes[i]),
                        vitalValor[i] > vitalAntes[i] ? (i == 0 ? 0xFF4CFF7A : 0xFF7FD4FF) : 0xFFFFBD6C);
            vitalAntes[i] = vitalValor[i];
            vitalBarra[i].valor(vitalValor[i] / 100f, true);
            if (i == 0) {
                // At 30 or below health turns red; the blink needs a value above zero as well, so
                // an empty bar stays red without blinking.
                vitalBarra[0].cor(vitalValor[0] <= 30 ? VIDA_BAIXA : VITAL_COR[0]);
                vitalBarra[0].piscar(vitalValor[0] > 0 && vitalValor[0] <= 30);
            }
        }
        // Bar widths depend on how many vitals are visible, so a row appearing or vanishing forces
        // a new layout once a size is known.
        if (alterou && larguraVista > 0) posicionar(larguraVista, alturaVista);

        mostrar(procurado, procuradoNv > 0);
        if (procuradoNv > 0 && act != null) {
            // Level 5 and up uses the third image, 3 and 4 the second, 1 and 2 the first.
            String pfx = procuradoNv >= 5 ? "procurado3.png"
                    : procuradoNv >= 3 ? "procurado2.png" : "procurado.png";
            // The file name is kept in the tag, so the image is decoded only when the tier
            // changes.
            if (!pfx.equals(procuradoImg.getTag())) {
                Drawable d = imagem(act, pfx);
                if (d != null) procuradoImg.setImageDrawable(d);
                procuradoImg.setTag(pfx);
            }
        }
        if (icZona != null) mostrar(icZona, zonaSegura);
        if (txtZona != null) mostrar(txtZona, zonaSegura);
        // The number shown is clamped to 0..6.
        trocar(procuradoTxt, String.valueOf(Math.max(0, Math.min(6, procuradoNv))));
        relogio();
        pintarBolinhas(0);
    }

    /**
     * Builds "#<server>  <nick> (<id>)  dd.MM.yyyy, HH:mm" with the id part only when one is known
     * and the nick part only when the nick is set.
     */
    private static void relogio() {
        if (rodapeDir == null) return;
        Calendar c = Calendar.getInstance();
        int min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        String nk = nick.isEmpty() ? "" : nick + (pid >= 0 ? " (" + pid + ")" : "") + "  ";
        String txt = "#" + Personagens.servidor() + "  " + nk
                + String.format(Locale.US, "%02d.%02d.%04d, %02d:%02d",
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        // Both the minute and the text must match to skip the update, so a new nick or server
        // shows within the same minute.
        if (min == minutoMostrado && txt.contentEquals(rodapeDir.getText())) return;
        minutoMostrado = min;
        rodapeDir.setText(txt);
    }

    private static void pintarBolinhas(int novos) {
        for (int i = 0; i < TOPO.length; i++) bola(bolaTopo[i], TOPO_BIT[i], novos);
        for (int i = 0; i < ESQ.length; i++) bola(bolaEsq[i], ESQ_BIT[i], novos);
    }

    /**
     * A badge shows when its bit is non-zero and set in bolinhas; it pulses only when the bit is
     * also in novos. Each pulse runs 700 ms with two repeats, three pulses in all.
     */
    private static void bola(View b, int bit, int novos) {
        if (b == null) return;
        boolean vis = (bit != 0 && (bolinhas & bit) != 0);
        mostrar(b, vis);
        if (vis && (bit & novos) != 0) {
            ObjectAnimator sx = ObjectAnimator.ofFloat(b, View.SCALE_X, 1f, 1.55f, 1f);
            ObjectAnimator sy = ObjectAnimator.ofFloat(b, View.SCALE_Y, 1f, 1.55f, 1f);
            for (ObjectAnimator a : new ObjectAnimator[]{sx, sy}) {
                a.setDuration(700); a.setRepeatCount(2); a.start();
            }
        }
    }

    /**
     * Pops the level chip from 1.6× back to normal over 600 ms and raises a success notice with
     * the new level.
     */
    private static void subiuNivel(int novo) {
        if (txtNivel == null) return;
        txtNivel.animate().cancel();
        txtNivel.setScaleX(1.6f); txtNivel.setScaleY(1.6f);
        txtNivel.animate().scaleX(1f).scaleY(1f).setDuration(600).setListener(null).start();
        aviso("Você subiu para o nível " + novo + "!", 1);
    }

    /**
     * Shows "+N R$" or "-N R$" above the base column and floats it up while fading. Skipped while
     * Celeste is active, and for zero changes.
     */
    private static void delta(int d) {
        if (Celeste.ligado()) return;
        if (txtDelta == null || d == 0 || base == null) return;
        txtDelta.setText((d > 0 ? "+" : "-") + milhar(Math.abs(d)) + " R$");
        txtDelta.setTextColor(d > 0 ? VERDE_DINHEIRO : VERMELHO_PERDA);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) txtDelta.getLayoutParams();
        // Bottom margin is the base column's own margin plus its height plus 4 dp. Example: 28 +
        // base height + 12 px at 1080 high and density 3.
        int liv = (alturaVista > 0 ? Math.round(alturaVista * BASE_BAIXO) : 0)
                + base.getHeight() + px(4);
        if (lp.bottomMargin != liv) { lp.bottomMargin = liv; txtDelta.setLayoutParams(lp); }
        txtDelta.animate().cancel();
        txtDelta.setAlpha(1f);
        txtDelta.setTranslationY(0f); txtDelta.animate()
                .translationY(-Math.max(px(18), alturaVista * 0.05f)).alpha(0f)
                .setStartDelay(350).setDuration(1150).setListener(null).start();
    }

    static void avisoVoz(String msg) {
        aviso(msg, 2);
    }

    /**
     * Type 1 uses ok.png, 2 erro.png, anything else info.png, with a matching border colour. A new
     * notice replaces the text of the current one and restarts its 2.6 s timer.
     */
    static void aviso(String msg, int tipo) {
        if (txtAviso == null || msg == null || msg.isEmpty()) return;
        if (act == null) return;
        Drawable ic = imagem(act, tipo == 1 ? "ok.png" : tipo == 2 ? "erro.png" : "info.png");
        float ts = txtAviso.getTextSize();
        if (ic != null) {
            // The icon is 1.3 times the text size so it scales with posicionar's fSaldo.
            int l = Math.round(1.3f * ts);
            ic.setBounds(0, 0, l, l);
        }
        txtAviso.setCompoundDrawables(ic, null, null, null);
        txtAviso.setText(msg);
        GradientDrawable fundo = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xE016181C, 0xE0070709});
        fundo.setCornerRadius(1.2f * ts);
        fundo.setStroke(Math.max(1, px(1)), tipo == 2 ? 0xCCFFBD6D : tipo == 1 ? 0xAA3FD25A : 0x99EBCD81);
        txtAviso.setBackground(fundo);
        // Dropping the pending fade first keeps an older timer from hiding the new notice early.
        handler.removeCallbacks(SOME_AVISO);
        txtAviso.animate().cancel();
        txtAviso.setVisibility(View.VISIBLE);
        txtAviso.setAlpha(0f);
        txtAviso.setTranslationY(ts * 0.8f);
        txtAviso.animate().alpha(1f).translationY(0f).setStartDelay(0L).setDuration(250L).setListener(null)
                .start();
        handler.postDelayed(SOME_AVISO, AVISO_MS);
    }

    /**
     * Does nothing for views whose params carry no margins, and skips setLayoutParams when the
     * margin is already right.
     */
    private static void margemEsq(View v, int px) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (!(p instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
        if (mp.leftMargin != px) {
            mp.leftMargin = px;
            v.setLayoutParams(mp);
        }
    }


    /**
     * Orange badge dot with a white outline, hidden until bola shows it.
     */
    private static View bolinha(Context ctx) {
        View b = new View(ctx);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(NOTIF);
        oval.setStroke(Math.max(1, px(1)), 0xFFFFFFFF);
        b.setBackground(oval);
        semFoco(b);
        b.setVisibility(View.GONE);
        return b;
    }

    private static LinearLayout chip(Context ctx) {
        LinearLayout c = new LinearLayout(ctx);
        c.setOrientation(LinearLayout.HORIZONTAL);
        c.setGravity(Gravity.CENTER_VERTICAL);
        semFoco(c);
        c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return c;
    }

    /**
     * Common text style: HUD font, single line, no extra font padding and a density-scaled dark
     * shadow so text reads over the game.
     */
    private static TextView texto(Context ctx, String s, int cor) {
        TextView t = new TextView(ctx);
        t.setText(s);
        t.setTextColor(cor);
        t.setTypeface(fonte);
        t.setIncludeFontPadding(false);
        t.setSingleLine(true);
        t.setShadowLayer(2.5f * density, 0, 0.5f * density, 0xFF000000);
        semFoco(t);
        return t;
    }

    /**
     * Rows, icons and bars of the vitals, indexed health, armor, hunger, thirst.
     */
    private static final LinearLayout[] vital = new LinearLayout[4];
    private static final ImageView[] vitalImg = new ImageView[4];
    private static final Barra[] vitalBarra = new Barra[4];

    private static LinearLayout vozLista;
    private static final LinearLayout[] vozRow = new LinearLayout[VOZ_MAX];
    private static final View[] vozDot = new View[VOZ_MAX];
    private static final TextView[] vozNome = new TextView[VOZ_MAX];
    private static ObjectAnimator vozAnim;


    /**
     * Recomputes the radar centre and radius with the same fractions as posicionar, using the last
     * measured size or the display size before the first layout.
     */
    static void posicionarMinimapa() {
        if (act == null) return;
        int W = larguraVista > 0 ? larguraVista : act.getResources().getDisplayMetrics().widthPixels;
        int H = alturaVista > 0 ? alturaVista : act.getResources().getDisplayMetrics().heightPixels;
        int cx = Math.round(W * RADAR_CX), cy = Math.round(H * RADAR_CY), raio = Math.round(H * RADAR_R);
        Minimapa.posicionar(cx, cy, raio);
    }


    /**
     * The fallback ring shows only while the minimap is inactive.
     */
    static void minimapaMudou() { if (anelRadar != null) anelRadar.setVisibility(Minimapa.ativo() ? View.GONE : View.VISIBLE); }

    /**
     * Lets other panels force a new layout once a size is known and ligar has finished.
     */
    static void layoutMudou() {
        if (ligado && larguraVista > 0) posicionar(larguraVista, alturaVista);
    }
    /**
     * Stores the server's flag and asks HudEditor for the lock only when it differs from
     * zonaNativo. A failed lock on entry leaves zonaNativo false, so the next call with the same
     * flag tries again.
     */
    static void zona(final boolean dentro) {
        zonaSegura = dentro;
        if (act == null) return;
        if (dentro != zonaNativo) {
            boolean pose = com.lanvatra.ui.HudEditor.zonaSegura(act, dentro);
            Log.i(TAG, "zona segura " + (dentro ? "DENTRO" : "fora")
                    + " (combate " + (dentro ? "travado" : "liberado") + ": " + pose + ")");
            zonaNativo = dentro && pose;
        }
        // View changes are posted to the main looper; the weapon slot is hidden both on entry and
        // on exit.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (slotArma != null) slotArma.setVisibility(View.GONE);
                    if (icZona != null) mostrar(icZona, dentro);
                    if (txtZona != null) mostrar(txtZona, dentro);
                } catch (Throwable t) {
                    Log.w(TAG, "zona segura: " + t);
                }
            }
        });
    }

    /**
     * Resets per-connection state in every sub-module and in the voice request counters. Money and
     * level return to "unknown" so the first values of the new session do not trigger change
     * effects, and the ready handshake restarts with a full count.
     */
    static void relogou() {
        Personagens.novaConexao(act);
        Som.mundo("", 0);
        Minimapa.novaConexao();
        PainelVeiculo.novaConexao();
        Queda.novaConexao();
        StaffHud.novaConexao();
        Celeste.novaConexao();
        StaffMenu.novaConexao();
        Interagir.novaConexao();
        Armas.novaConexao();
        TelaoMundo.novaConexao();
        Voz.relogou();
        vozPedidos = 0; vozPedidoEm = 0;
        handler.removeCallbacks(VOZ_PRONTO_DE_NOVO);
        handler.removeCallbacks(PEDE_VOZ);
        // Leaves the safe zone locally, releasing the lock if it was in place.
        zona(false);
        if (!ligado) return;
        prontoTentativas = 0;
        dinheiro = Integer.MIN_VALUE;
        nivel = -1;
        handler.removeCallbacks(PRONTO);
        handler.removeCallbacks(CONFERE_PRONTO);
        handler.postDelayed(PRONTO, PRONTO_MS);
    }

    /**
     * Works out visibility from the server flags, Ponte.cobrindo() and user settings. mmOn covers
     * the minimap, weapons, voice layer and spare phone; vis covers the main HUD. raiz and the
     * spare button only change when their state differs.
     */
    private static void acertarVisibilidade() {
        if (raiz == null) return;
        // Hide-all only applies when the server also hid the main HUD, so with mmOn false vis is
        // always false too.
        boolean mmOn = recebeu && !servidorOcultaTudo && !Ponte.cobrindo();
        Minimapa.visivel(mmOn);
        PainelVeiculo.visivel(recebeu && servidorVisivel && !Ponte.cobrindo());
        ToqueBotoes.visivel(!Ponte.cobrindo() && !TecladoMouse.esconderToque());
        Interagir.visivel(recebeu && servidorVisivel && !Ponte.cobrindo());
        Analogico.visivel(!Ponte.cobrindo() && !TecladoMouse.esconderToque());
        Armas.visivel(mmOn);
        StaffMenu.cobrir(Ponte.cobrindo());
        if (vozCamada != null) {
            int camadaVis = mmOn ? View.VISIBLE : View.GONE;
            if (vozCamada.getVisibility() != camadaVis) vozCamada.setVisibility(camadaVis);
        }
        boolean vis = recebeu && servidorVisivel && !Ponte.cobrindo()
                && !com.lanvatra.ui.Ajustes.hudLimpa();
        if (celReserva != null) {
            // The spare phone button appears exactly when the minimap layer is allowed but the
            // main HUD is hidden, for example by the server's "v" flag or the clean HUD setting.
            boolean resVis = mmOn && !vis;
            if (celReserva.getVisibility() != (resVis ? View.VISIBLE : View.GONE))
                celReserva.setVisibility(resVis ? View.VISIBLE : View.GONE);
        }
        if (vis == visivel) return;
        visivel = vis;
        raiz.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Last visibility applied to raiz; the watchdog also reads it to decide whether the clock and
     * CameraBotao are active.
     */
    private static boolean visivel = false;

    /**
     * Builds the mic button, its ring and the mode label inside a top-right column, wraps them in
     * their own full-screen layer and builds the talker list. The saved "microfone" setting sets
     * the initial mode; any failure is logged and leaves the voice views partly built.
     */
    private static void criarVoz(Activity act) {
        try {
            vozBox = new LinearLayout(act);
            vozBox.setOrientation(LinearLayout.VERTICAL);
            vozBox.setGravity(Gravity.CENTER_HORIZONTAL);
            vozBox.setClipChildren(false);
            semFoco(vozBox);

            botaoVoz = new FrameLayout(act);
            botaoVoz.setClipChildren(false);
            botaoVoz.setBackground(fundoVozDiscreto());
            semFoco(botaoVoz);
            vozRing = new ImageView(act);
            vozRing.setVisibility(View.GONE);
            botaoVoz.addView(vozRing, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
            vozMic = new ImageView(act);
            vozMic.setImageBitmap(micBmp(0x80FFFFFF, true));
            vozMic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            botaoVoz.addView(vozMic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
            botaoVoz.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(android.view.View v, android.view.MotionEvent e) {
                    int a = e.getActionMasked();
                    // Down must return true to receive the release. In hold-to-talk mode speech
                    // starts on press; in all modes the long-press timer starts and the button
                    // shrinks slightly.
                    if (a == android.view.MotionEvent.ACTION_DOWN) {
                        Log.i("BCVoz", "TAP mic (down), ptt=" + Voz.ehPtt());
                        vozDown = android.os.SystemClock.uptimeMillis(); vozLong = false;
                        handler.postDelayed(VOZ_LONGO, 600L);
                        if (Voz.ehPtt()) Voz.falarInicio();
                        v.setScaleX(0.94f); v.setScaleY(0.94f);
                        return true;
                    }
                    if (a == android.view.MotionEvent.ACTION_UP || a == android.view.MotionEvent.ACTION_CANCEL) {
                        handler.removeCallbacks(VOZ_LONGO);
                        v.setScaleX(1f); v.setScaleY(1f);
                        // In hold-to-talk mode release and cancel end speech and nothing toggles.
                        if (Voz.ehPtt()) { Voz.falarFim(); return true; }
                        // A toggle needs a short press: VOZ_LONGO not fired and less than 600 ms
                        // since down.
                        if (!vozLong && android.os.SystemClock.uptimeMillis() - vozDown < 600L) {
                            Log.i("BCVoz", "TAP mic (toque): chamando Voz.alternar()");
                            // Opening shows the pending ring at once and gives the voice module 4
                            // s to confirm through vozAtivo before the ring is cleared.
                            if (!vozMicAberto) {
                                vozLigando = true;
                                pintarVoz();
                                handler.removeCallbacks(VOZ_LIGOU_OU_DESISTIU);
                                handler.postDelayed(VOZ_LIGOU_OU_DESISTIU, 4000L);
                            }
                            Voz.alternar();
                        }
                        return true;
                    }
                    return true;
                }
            });

            vozModoTxt = texto(act, "ABERTO", 0x8CFFFFFF);
            vozModoTxt.setGravity(Gravity.CENTER);
            vozModoTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between open and hold-to-talk, updates the label, saves the
                    // "microfone" setting and confirms with a notice; a failed save is ignored.
                    boolean ptt = !Voz.ehPtt();
                    Voz.modoPtt(ptt);
                    vozModoTxt.setText(ptt ? "SEGURAR" : "ABERTO");
                    micModo = ptt ? 1 : 0;
                    try {
                        com.lanvatra.ui.Ajustes.mudar("microfone", ptt ? "1" : "0");
                    } catch (Throwable t) {
                    }
                    aviso(ptt ? "Voz: segure o botão pra falar" : "Voz: microfone aberto", 1);
                }
            });

            vozBox.addView(botaoVoz, new LinearLayout.LayoutParams(1, 1));
            LinearLayout.LayoutParams lpM = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lpM.topMargin = px(3);
            vozBox.addView(vozModoTxt, lpM);
            vozBox.setVisibility(View.GONE);
            vozCamada = new FrameLayout(act);
            vozCamada.setClipChildren(false);
            vozCamada.setClickable(false);
            semFoco(vozCamada);
            vozCamada.setVisibility(View.GONE);
            vozCamada.addView(vozBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            criarVozLista(act);
            // Mode 2 from the setting hides the mic button until micPreferencia changes it.
            micModo = Math.max(0, Math.min(2, Ajustes.valor("microfone")));
            vozModoTxt.setText(micModo == 1 ? "SEGURAR" : "ABERTO");
        } catch (Throwable t) {
            Log.w(TAG, "criarVoz: " + t);
        }
    }

    private static final String[] VITAL_ICONE = {"vida.png", "colete.png", "fome.png", "sede.png"};
    private static final int[] VITAL_COR = {
            0xFFE53935, 0xFFC9DDF2, 0xFFFFC874, 0xFF7FB8E8,
    };
    private static final int[] VITAL_ICONE_COR = {
            0xFFFF4D4D, 0xFF8FB7E6, 0xFFFFA24A, 0xFF5AB4FF,
    };


    /**
     * Two layers: a faint radial glow filling the box, and a dark oval with a gold stroke inset by
     * 3 dp.
     */
    private static Drawable fundoRedondo(int lado) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        g.setColors(new int[]{0x40ECCE80, 0x1AECCE80, 0x00ECCE80});
        g.setGradientRadius(Math.max(1f, lado / 2f));
        GradientDrawable borda = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xB31E222C, 0xA60C0E14, 0xB30A0C12});
        borda.setShape(GradientDrawable.OVAL);
        borda.setStroke(Math.max(1, Math.round(density * 1.6f)), NEON);
        LayerDrawable ld = new LayerDrawable(new Drawable[]{g, borda});
        int ins = px(3);
        ld.setLayerInset(1, ins, ins, ins, ins);
        return ld;
    }

    /**
     * Builds VOZ_MAX hidden rows of name plus dot, right-aligned, so renderSala only fills and
     * shows them; sizes come from posicionarVoz.
     */
    private static void criarVozLista(Activity act) {
        vozLista = new LinearLayout(act);
        vozLista.setOrientation(LinearLayout.VERTICAL);
        vozLista.setGravity(Gravity.RIGHT);
        vozLista.setClipChildren(false);
        semFoco(vozLista);
        for (int i = 0; i < VOZ_MAX; i++) {
            LinearLayout row = new LinearLayout(act);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            row.setBackground(fundoChip(px(14)));
            semFoco(row);
            TextView nm = texto(act, "", 0xFFFFFFFF);
            nm.setGravity(Gravity.RIGHT);
            row.addView(nm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View dot = new View(act);
            GradientDrawable od = new GradientDrawable();
            od.setShape(GradientDrawable.OVAL);
            od.setColor(0xFF555555);
            dot.setBackground(od);
            row.addView(dot, new LinearLayout.LayoutParams(1, 1));
            row.setVisibility(View.GONE);
            vozLista.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            vozRow[i] = row; vozNome[i] = nm; vozDot[i] = dot;
        }
        vozLista.setVisibility(View.GONE);
        (vozCamada != null ? vozCamada : raiz).addView(vozLista,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Sizes the mic button at 5.8% of the height within 30..50 dp, redraws the ring bitmap for
     * that size and places the talker list just left of the button at the same top.
     */
    private static void posicionarVoz(int W, int H) {
        if (vozBox == null) return;
        try {
            int lado = limite(Math.round(H * 0.058f), px(30), px(50));
            ajustar(botaoVoz, lado, lado);
            int pr = px(6);
            ajustar(vozRing, lado + pr, lado + pr);
            vozRing.setImageBitmap(anelFino(lado + pr));
            ajustar(vozMic, Math.round(lado * 0.6f), Math.round(lado * 0.6f));
            if (vozModoTxt != null) {
                vozModoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(px(8), H * 0.018f));
                vozModoTxt.setPadding(px(7), px(2), px(7), px(2));
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vozBox.getLayoutParams();
            lp.rightMargin = Math.round(H * 0.030f);
            lp.topMargin = Math.round(H * 0.226f);
            vozBox.setLayoutParams(lp);
            if (vozLista != null) {
                float tl = Math.max(px(8), H * 0.021f);
                int dt = Math.max(px(6), Math.round(H * 0.015f));
                for (int i = 0; i < VOZ_MAX; i++) {
                    vozNome[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, tl);
                    vozRow[i].setPadding(px(7), px(2), px(7), px(2));
                    LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vozRow[i].getLayoutParams();
                    rp.bottomMargin = px(3);
                    vozRow[i].setLayoutParams(rp);
                    LinearLayout.LayoutParams lpDot = (LinearLayout.LayoutParams) vozDot[i].getLayoutParams();
                    lpDot.width = dt; lpDot.height = dt; lpDot.leftMargin = px(6);
                    vozDot[i].setLayoutParams(lpDot);
                }
                FrameLayout.LayoutParams lpL = (FrameLayout.LayoutParams) vozLista.getLayoutParams();
                // The list's right margin clears the button's margin, the button and an 8 dp gap,
                // so the two never overlap.
                lpL.rightMargin = Math.round(H * 0.030f) + lado + px(8);
                lpL.topMargin = Math.round(H * 0.226f);
                vozLista.setLayoutParams(lpL);
            }
        } catch (Throwable t) {
            Log.w(TAG, "posicionarVoz: " + t);
        }
    }

    /**
     * Records the right and posts the show/hide; the button shows only with the right and a mode
     * other than 2, and hiding it also hides the talker list.
     */
    static void vozDisponivel(final boolean pode) {
        vozDisp = pode;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean mostra = pode && micModo != 2;
                    if (vozBox != null) vozBox.setVisibility(mostra ? View.VISIBLE : View.GONE);
                    if (!mostra && vozLista != null) vozLista.setVisibility(View.GONE);
                    Log.i("BCVoz", "botão do MIC " + (mostra ? "NA TELA" : "escondido")
                            + " (direito=" + pode + ", modo=" + micModo + ", camada="
                            + (vozCamada != null && vozCamada.getVisibility() == View.VISIBLE) + ")");
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Compact status text: letters for received, server visible, hide all, covered and HUD visible
     * (dash when off), then level, voice right, mic mode, button and layer visibility as two
     * digits, and minimap state. Example: "rv--V nv5 mic m0 b11 mm1".
     */
    static String estadoTel() {
        return new StringBuilder()
                .append(recebeu ? "r" : "-").append(servidorVisivel ? "v" : "-")
                .append(servidorOcultaTudo ? "o" : "-").append(Ponte.cobrindo() ? "c" : "-")
                .append(visivel ? "V" : "-")
                .append(" nv").append(nivel).append(Voz.temDireito() ? " mic" : " -")
                .append(" m").append(micModo)
                .append(" b").append(vozBox != null && vozBox.getVisibility() == View.VISIBLE ? 1 : 0)
                .append(vozCamada != null && vozCamada.getVisibility() == View.VISIBLE ? 1 : 0)
                .append(" mm").append(Minimapa.ativo() ? 1 : 0)
                .toString();
    }

    /**
     * Posted to the main looper: clamps the mode, syncs the voice module's hold-to-talk flag
     * unless the mode is 2, updates the label and re-runs vozDisponivel with the stored right.
     */
    static void micPreferencia(final int modo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    micModo = Math.max(0, Math.min(2, modo));
                    if (micModo != 2 && Voz.ehPtt() != (micModo == 1)) Voz.modoPtt(micModo == 1);
                    if (vozModoTxt != null) vozModoTxt.setText(micModo == 1 ? "SEGURAR" : "ABERTO");
                    vozDisponivel(vozDisp);
                } catch (Throwable t) {
                    Log.w(TAG, "micPreferencia: " + t);
                }
            }
        });
    }

    /**
     * Waits 4 s after a level or credentials change before asking, and each new change restarts
     * the wait, so a burst of updates leads to one request.
     */
    private static void pedirVozSeFaltar() {
        if (!ligado || nivel < 3 || Voz.temDireito()) return;
        handler.removeCallbacks(PEDE_VOZ);
        handler.postDelayed(PEDE_VOZ, 4000);
    }

    // Asks the server for the voice token again, at most 4 times and 30 s apart.
    private static void pedirVozAgora() {
        if (!ligado || nivel < 3 || Voz.temDireito()) return;
        long agora = android.os.SystemClock.uptimeMillis();
        // vozPedidoEm of 0 means no request yet, so the first request skips the spacing check.
        if (vozPedidos >= 4 || (vozPedidoEm != 0 && agora - vozPedidoEm < 30000)) return;
        vozPedidos++;
        vozPedidoEm = agora;
        Log.i("BCVoz", "nível " + nivel + " sem token de voz: pedindo (" + vozPedidos + ")");
        enviar("/hud vz");
        handler.removeCallbacks(VOZ_PRONTO_DE_NOVO);
        handler.postDelayed(VOZ_PRONTO_DE_NOVO, PRONTO_DE_NOVO_MS);
    }

    /**
     * Confirmation from the voice module: clears the pending state and its timeout, drops the
     * speaking flag when closed, repaints and queues the new state for the server.
     */
    static void vozAtivo(final boolean on) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    vozMicAberto = on;
                    vozLigando = false;
                    handler.removeCallbacks(VOZ_LIGOU_OU_DESISTIU);
                    if (!on) vozFalandoAgora = false;
                    pintarVoz();
                    enviarVozEstado();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Speaking updates repaint the mic and go through the same 250 ms debounce as open and close.
     */
    static void vozFalando(final boolean on) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    vozFalandoAgora = on;
                    pintarVoz();
                    enviarVozEstado();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Icon colour follows speaking, open or closed, with a cross only when closed and not
     * connecting. The ring shows while open or connecting: a 320 ms scale pulse while speaking,
     * otherwise a repeating fade from 0.15 over 260 ms when connecting or from 0.35 over 1100 ms
     * when open.
     */
    private static void pintarVoz() {
        if (vozMic == null || vozRing == null) return;
        boolean falando = vozFalandoAgora && vozMicAberto;
        vozMic.setImageBitmap(micBmp(falando ? 0xFF7CF2A8 : vozMicAberto ? 0xFFB9F5CF : 0xD9FF6A6A,
                !vozMicAberto && !vozLigando));
        // The old animator is cancelled and the ring reset before any new one starts, so two
        // animations never drive the ring at once.
        if (vozAnim != null) {
            vozAnim.cancel();
            vozAnim = null;
        }
        vozRing.setRotation(0f);
        vozRing.setScaleX(1f);
        vozRing.setScaleY(1f);
        vozRing.setAlpha(1f);
        boolean anel = vozMicAberto || vozLigando;
        vozRing.setVisibility(anel ? View.VISIBLE : View.GONE);
        if (!anel) return;
        if (falando) {
            PropertyValuesHolder sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.14f);
            PropertyValuesHolder sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.14f);
            vozAnim = ObjectAnimator.ofPropertyValuesHolder(vozRing, sx, sy);
            vozAnim.setDuration(320L);
        } else {
            vozAnim = ObjectAnimator.ofFloat(vozRing, View.ALPHA, vozLigando ? 0.15f : 0.35f, 1f);
            vozAnim.setDuration(vozLigando ? 260L : 1100L);
        }
        vozAnim.setRepeatMode(ValueAnimator.REVERSE);
        vozAnim.setRepeatCount(ValueAnimator.INFINITE);
        vozAnim.start();
    }

    private static Bitmap micBmp(int cor) {
        return micBmp(cor, false);
    }

    // Microphone icon, optionally crossed out.
    private static Bitmap micBmp(int cor, boolean riscado) {
        Bitmap bmp = micBmpBase(cor);
        if (!riscado) return bmp;
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        float s = bmp.getWidth();
        p.setStrokeWidth(0.13f * s);
        p.setColor(0xCC000000);
        // The cross runs from the upper left to the lower right of the icon; a wide dark stroke is
        // drawn first and a thinner stroke in the icon colour at full opacity on top, giving an
        // outlined line.
        float x0 = s * 0.22f, y0 = s * 0.16f, x1 = s * 0.8f, y1 = s * 0.86f;
        c.drawLine(x0, y0, x1, y1, p);
        p.setStrokeWidth(s * 0.065f);
        p.setColor(cor | 0xFF000000);
        c.drawLine(x0, y0, x1, y1, p);
        return bmp;
    }

    /**
     * Draws the mic on a 44 dp square: a capsule 28% wide from 13% to 53% of the height, a lower
     * half-arc of radius 24% ending at 77%, a stem down to 90% and a foot 30% wide.
     */
    private static Bitmap micBmpBase(int cor) {
        int lado = px(44);
        Bitmap bmp = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(cor);
        float s = lado;
        float cx = s / 2f;
        float topo = s * 0.13f;
        p.setStyle(Paint.Style.FILL);
        float meia = 0.28f * s / 2f;
        float baixo = 0.4f * s + topo;
        c.drawRoundRect(new RectF(cx - meia, topo, cx + meia, baixo), meia, meia, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(0.06f * s);
        p.setStrokeCap(Paint.Cap.ROUND);
        float arco = 0.24f * s;
        float fimArco = baixo + arco;
        c.drawArc(new RectF(cx - arco, baixo - arco, arco + cx, fimArco), 0f, 180f, false, p);
        float pe = fimArco + topo;
        c.drawLine(cx, fimArco, cx, pe, p);
        float largPe = s * 0.15f;
        c.drawLine(cx - largPe, pe, cx + largPe, pe, p);
        return bmp;
    }

    /**
     * Ring bitmap: a wide translucent stroke and a thin bright stroke on the same circle, with the
     * radius pulled in by 1.6 strokes so neither is clipped. Sizes below 2 px are raised to 2.
     */
    private static Bitmap anelFino(int lado) {
        if (lado < 2) lado = 2;
        Bitmap bmp = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        float traco = Math.max(1.5f, density * 1.6f);
        p.setColor(0x593CE38A);
        p.setStrokeWidth(3f * traco);
        float centro = lado / 2f;
        float raio = centro - 1.6f * traco;
        c.drawCircle(centro, centro, raio, p);
        p.setColor(0xD96EE7A0);
        p.setStrokeWidth(traco);
        c.drawCircle(centro, centro, raio, p);
        return bmp;
    }

    /**
     * Quieter oval behind the mic button: a translucent dark gradient with a faint white edge.
     */
    private static Drawable fundoVozDiscreto() {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x7A1E222C, 0x6B0C0E14, 0x800A0C12});
        g.setShape(GradientDrawable.OVAL);
        g.setStroke(Math.max(1, Math.round(density * 1.2f)), 0x33FFFFFF);
        return g;
    }

    private static Bitmap anelBmp(int lado) {
        if (lado < 2) lado = 2;
        Bitmap bmp = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        float s = lado;
        float traco = 0.1f * s;
        p.setStrokeWidth(traco);
        p.setStrokeCap(Paint.Cap.ROUND);
        float centro = s / 2f;
        p.setShader(new SweepGradient(centro, centro, new int[]{0x0017C964, 0x3317C964, 0xFF15E06A, 0x0017C964},
                new float[]{0f, 0.45f, 0.78f, 1f}));
        c.drawCircle(centro, centro, centro - traco / 2f - 1f, p);
        return bmp;
    }

    /**
     * Dark rectangle with a gold edge; criar gives the left boxes this look and posicionar
     * replaces it with fundoRedondo.
     */
    private static Drawable fundoRetangulo(float raio) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xE61E212A, 0xE60A0B0E, 0xE6050506});
        g.setCornerRadius(raio);
        g.setStroke(Math.max(1, Math.round(density * 1.4f)), 0xE6EBCD81);
        return g;
    }

    /**
     * Rounded dark chip with a half-transparent gold edge, used by the money chips and the talker
     * rows.
     */
    private static Drawable fundoChip(float raio) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xB313151B, 0xB308080A});
        g.setCornerRadius(raio);
        g.setStroke(Math.max(1, px(1)), 0x80EBCD81);
        return g;
    }

    // Pushes the game's own menu button below the radar; retries until it exists.
    private static void descerMenu(int alvo) {
        try {
            if (act == null) return;
            // A new target resets the retry count, so each layout change gets its own 60 tries.
            if (alvo != menuAlvo) {
                menuAlvo = alvo;
                menuTentativas = 0;
            }
            String[] ids = {"button_extend", "menu_button_container"};
            View menu = null;
            for (int i = 0; i < ids.length; i++) {
                int res = act.getResources().getIdentifier(ids[i], "id", act.getPackageName());
                if (res != 0) {
                    menu = act.findViewById(res);
                    if (menu != null) break;
                }
            }
            // When the button sits in a parent shorter than half the window, the parent is moved
            // instead, taking the whole container along.
            if (menu != null && menu.getParent() instanceof View) {
                View pai = (View) menu.getParent();
                if (pai.getHeight() > 0 && pai.getHeight() < act.getWindow().getDecorView().getHeight() / 2) {
                    menu = pai;
                }
            }
            if (menu != null && menu.getHeight() != 0 && menu.isShown()) {
                int[] pos = new int[2];
                menu.getLocationOnScreen(pos);
                // The current translation is removed from the screen position to get the resting
                // top, and the offset never goes negative, so the button is only moved down.
                // Example: resting top 100 and target 405 give 305.
                menu.setTranslationY(Math.max(0, alvo - Math.round(pos[1] - menu.getTranslationY())));
                return;
            }
            // Retries every 500 ms, up to 60 times (about 30 s), while the button is missing,
            // unmeasured or hidden.
            if (menuTentativas++ < 60) {
                handler.removeCallbacks(MENU_DE_NOVO);
                handler.postDelayed(MENU_DE_NOVO, 500L);
            }
        } catch (Throwable t) {
            Log.w(TAG, "HUD menu: " + t);
        }
    }

    /**
     * Unknown keys are upper-cased with the root locale so the result does not depend on the
     * device language.
     */
    private static String rotuloCargo(String cargo) {
        for (String[] par : CARGO_ROTULO) {
            if (par[0].equals(cargo)) return par[1];
        }
        return cargo.toUpperCase(Locale.ROOT);
    }

    /**
     * Rebuilds the role row from a comma-separated string: old items are removed and their pulses
     * stopped, then up to four new items are made, each with icon "cargo_<key>.png" and tap action
     * "cargo_<key>". An empty string just clears the row.
     */
    private static void montarCargos(String cg) {
        if (cg == null) cg = "";
        if (cg.equals(cargosAtuais) || linhaCargos == null || act == null) return;
        cargosAtuais = cg;
        for (View v : cargoViews) {
            linhaCargos.removeView(v);
            // An ADM or VIP pulse, kept on its box, ends with its item.
            Object pulso = ((View) ((Object[]) v.getTag())[0]).getTag();
            if (pulso instanceof ObjectAnimator) ((ObjectAnimator) pulso).cancel();
        }
        cargoViews.clear();
        if (cg.isEmpty()) return;
        String[] partes = cg.split(",");
        // The cap counts raw parts, empty ones included. Example: "adm,,vip,mina,x" shows adm, vip
        // and mina, since the empty second part uses one of the four slots and "x" is the fifth.
        for (int i = 0; i < partes.length && i < 4; i++) {
            String cargo = partes[i].trim();
            if (cargo.isEmpty()) continue;
            LinearLayout item = new LinearLayout(act);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setClipChildren(false);
            semFoco(item);
            FrameLayout caixa = new FrameLayout(act);
            caixa.setClipChildren(false);
            semFoco(caixa);
            ImageView ic = new ImageView(act);
            ic.setImageDrawable(imagem(act, "cargo_" + cargo + ".png"));
            ic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            caixa.addView(ic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER));
            boolean destaque = cargo.equals("adm") || cargo.equals("vip");
            TextView rot = texto(act, rotuloCargo(cargo), destaque ? DOURADO : Color.WHITE);
            rot.setLetterSpacing(0.06f);
            item.addView(caixa, new LinearLayout.LayoutParams(1, 1));
            item.addView(rot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            clicavel(item, caixa, "cargo_" + cargo, 0);
            // tag: box, icon, label, highlighted
            item.setTag(new Object[]{caixa, ic, rot, destaque});
            // Inserting at the current count keeps roles in the order they arrived.
            linhaCargos.addView(item, cargoViews.size(), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cargoViews.add(item);
            // adm and vip boxes pulse between full and 0.72 opacity; the animator is stored on the
            // box so montarCargos can stop it.
            if (destaque) {
                ObjectAnimator a = ObjectAnimator.ofFloat(caixa, "alpha", 1f, 0.72f);
                a.setDuration(1100L);
                a.setRepeatMode(ValueAnimator.REVERSE);
                a.setRepeatCount(ValueAnimator.INFINITE);
                a.start();
                caixa.setTag(a);
            }
        }
        if (alturaVista > 0) posicionar(larguraVista, alturaVista);
        Log.i(TAG, "HUD cargos: " + cg);
    }

    /**
     * Applies the top row's icon side, gap and label size to each role item and rebuilds its round
     * background, gold-edged for highlighted roles, with a stroke of 6% of the side but at least 2
     * px.
     */
    private static void posicionarCargos(int lado, int gap, float sp) {
        for (int i = 0; i < cargoViews.size(); i++) {
            View item = cargoViews.get(i);
            Object[] tag = (Object[]) item.getTag();
            View caixa = (View) tag[0];
            boolean destaque = (Boolean) tag[3];
            ajustar(caixa, lado, lado);
            GradientDrawable g = new GradientDrawable();
            g.setShape(GradientDrawable.OVAL);
            g.setColor(0xB30A0C12);
            g.setStroke(Math.max(2, Math.round(0.06f * lado)), destaque ? DOURADO : NEON);
            caixa.setBackground(g);
            View ic = (View) tag[1];
            ajustar(ic, Math.round(lado * 0.78f), Math.round(lado * 0.78f));
            ((TextView) tag[2]).setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.leftMargin = i == 0 ? 0 : gap;
            lp.rightMargin = 0;
            item.setLayoutParams(lp);
        }
    }

    /**
     * Any view becomes a button: press and release scale the given view to 0.86 and back, and a
     * click goes through tocar with the action and badge bit.
     */
    private static void clicavel(View v, final View anima, final String acao, final int bit) {
        v.setClickable(true);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                int a = e.getActionMasked();
                if (a == MotionEvent.ACTION_DOWN) {
                    anima.animate().scaleX(0.86f).scaleY(0.86f).setDuration(80L).setListener(null).start();
                } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    anima.animate().scaleX(1f).scaleY(1f).setDuration(140L).setListener(null).start();
                }
                // Returning false lets the view's normal touch handling go on, so the click
                // listener still fires.
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tocar(acao, bit);
            }
        });
    }

    /**
     * HUD views must not take focus away from the game.
     */
    private static void semFoco(View v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
    }

    /**
     * The cast requires the view to sit in a FrameLayout, as the weapon slot icons do.
     */
    private static void margens(View v, int esq, int dir) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        lp.leftMargin = esq;
        lp.rightMargin = dir;
        v.setLayoutParams(lp);
    }

    // Loads an icon from bc_hud/ in external files first, then from the assets.
    private static Drawable imagem(Context ctx, String nome) {
        Bitmap bmp = null;
        try {
            File f = new File(ctx.getExternalFilesDir(null), "bc_hud/" + nome);
            if (f.isFile()) {
                InputStream in = new FileInputStream(f);
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Throwable ignored) {
        }
        if (bmp == null) {
            try {
                InputStream in = ctx.getAssets().open("bc_hud/" + nome);
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Throwable e) {
                Log.w(TAG, "HUD sem o ícone " + nome);
            }
        }
        // null when neither file could be decoded; callers either keep their current image or pick
        // a fallback file.
        return bmp != null ? new BitmapDrawable(ctx.getResources(), bmp) : null;
    }

    /**
     * Changes the size only when it differs and only when params exist, so unchanged passes of
     * posicionar request no layout.
     */
    private static void ajustar(View v, int w, int h) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && (lp.width != w || lp.height != h)) {
            lp.width = w;
            lp.height = h;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Sets visibility only on change; a null view is ignored.
     */
    private static void mostrar(View v, boolean vis) {
        int alvo = vis ? View.VISIBLE : View.GONE;
        if (v != null && v.getVisibility() != alvo) v.setVisibility(alvo);
    }

    /**
     * Compares as plain text, so a new span on the same characters does not replace the text.
     */
    private static void trocar(TextView v, CharSequence s) {
        if (v != null && !s.toString().contentEquals(v.getText())) v.setText(s);
    }

    private static int limite(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int px(float dp) {
        return Math.round(dp * density);
    }

    // Formats with '.' as the thousands separator.
    static String milhar(long v) {
        // Digits are grouped from the right: a dot goes before each position whose remaining
        // length is a multiple of three. Example: 1234567 gives "1.234.567" and -1234 gives
        // "-1.234".
        String s = Long.toString(Math.abs(v));
        StringBuilder sb = new StringBuilder(s.length() + 4);
        if (v < 0L) sb.append('-');
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) sb.append('.');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    // Floating "+N"/"-N" text rising from a vital bar.
    private static void flutuar(View alvo, String s, int cor) {
        try {
            // Skips targets not laid out yet, because the position below depends on their size.
            if (raiz == null || alvo == null || act == null || alvo.getWidth() == 0) return;
            final TextView t = new TextView(act);
            t.setText(s);
            t.setTextColor(cor);
            t.setTypeface(fonte);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(12f, alvo.getHeight() * 0.95f));
            t.setShadowLayer(2f * density, 0f, density * 0.6f, 0xCC000000);
            semFoco(t);
            int[] pos = new int[2];
            int[] posRaiz = new int[2];
            alvo.getLocationOnScreen(pos);
            raiz.getLocationOnScreen(posRaiz);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            // Screen coordinates are turned into raiz coordinates, so the text starts near the
            // target's right edge, 6 dp in, and 60% of its height above it.
            lp.leftMargin = pos[0] - posRaiz[0] + alvo.getWidth() - (int) (density * 6f);
            lp.topMargin = pos[1] - posRaiz[1] - (int) (alvo.getHeight() * 0.6f);
            raiz.addView(t, lp);
            t.setScaleX(0.6f);
            t.setScaleY(0.6f);
            t.animate().translationY(-density * 26f).scaleX(1.1f).scaleY(1.1f).alpha(0f).setDuration(1100L)
                    .setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Each floating text removes itself when its rise and fade end.
                            if (raiz != null) raiz.removeView(t);
                        }
                    }).start();
        } catch (Throwable ignored) {
        }
    }

    static String nickAtual() {
        return nick;
    }

    /**
     * Rounded bar for vitals and XP: a dark track, a fill of width desenho times the view width, a
     * flash on change, a sweep band on gain, a shake on loss and an optional blink.
     */
    static final class Barra extends View {
        private ValueAnimator anim;
        private ValueAnimator animBrilho;
        private ValueAnimator animPisca;
        private float brilho;
        private float desenho;
        private final Paint trilho = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cheio = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borda = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();
        /**
         * Last target value in 0..1; -1 until the first call, which paints without effects.
         */
        private float valor = -1f;
        private final Paint brilhoP = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Sweep band position in 0..1 along the fill; -1 means no band.
         */
        private float faixa = -1f;
        private int corBrilho = -1;

        Barra(Context ctx, int cor) {
            super(ctx);
            trilho.setColor(0x99000000);
            cheio.setColor(cor);
            borda.setStyle(Paint.Style.STROKE);
            borda.setStrokeWidth(Math.max(1f, Hud.density * 0.6f));
            borda.setColor(0x33FFFFFF);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
        }

        /**
         * Invalidates only when the colour really changes, since pintarTudo calls this on every
         * update.
         */
        void cor(int c) {
            if (cheio.getColor() != c) {
                cheio.setColor(c);
                invalidate();
            }
        }

        /**
         * Idempotent: asking for the current state does nothing. Blinking fades the whole bar from
         * 1 to 0.35 and back every 450 ms; stopping restores full opacity.
         */
        void piscar(boolean liga) {
            if (liga == (animPisca != null)) return;
            if (!liga) {
                animPisca.cancel();
                animPisca = null;
                setAlpha(1f);
                return;
            }
            animPisca = ValueAnimator.ofFloat(1f, 0.35f);
            animPisca.setDuration(450L);
            animPisca.setRepeatMode(ValueAnimator.REVERSE);
            animPisca.setRepeatCount(ValueAnimator.INFINITE);
            animPisca.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    Barra.this.setAlpha((Float) a.getAnimatedValue());
                }
            });
            animPisca.start();
        }

        /**
         * Clamps to 0..1 and ignores changes smaller than 0.003. The first value is drawn without
         * effects; later changes flash and, when animated, slide from the currently drawn width
         * over 350 ms.
         */
        void valor(float v, boolean animar) {
            float novo = Math.max(0f, Math.min(1f, v));
            if (Math.abs(novo - valor) < 0.003f) return;
            // Starting from desenho instead of the old value keeps a slide that is cut short from
            // jumping back.
            float de = valor < 0f ? novo : desenho;
            boolean subiu = valor >= 0f && novo > valor + 0.003f;
            boolean desceu = valor >= 0f && novo < valor - 0.003f;
            valor = novo;
            if (animar && (subiu || desceu)) efeito(subiu);
            if (anim != null) anim.cancel();
            if (animar && de != novo) {
                anim = ValueAnimator.ofFloat(de, novo);
                anim.setDuration(350L);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        Barra.this.desenho = (Float) a.getAnimatedValue();
                        Barra.this.invalidate();
                    }
                });
                anim.start();
                return;
            }
            desenho = novo;
            invalidate();
        }

        // Flash and sweep on gain, flash and shake on loss.
        private void efeito(final boolean subiu) {
            corBrilho = subiu ? Color.WHITE : 0xFFFFB347;
            if (animBrilho != null) animBrilho.cancel();
            animBrilho = ValueAnimator.ofFloat(0f, 1f);
            animBrilho.setDuration(subiu ? 650L : 420L);
            animBrilho.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float t = (Float) a.getAnimatedValue();
                    float resto = 1f - t;
                    // The flash fades out as t runs from 0 to 1; on gain the band moves with t
                    // along the fill.
                    Barra.this.brilho = resto;
                    Barra.this.faixa = subiu ? t : -1f;
                    if (!subiu) {
                        // sin(t·6π) gives three full swings, with an amplitude of 2.2 dp that
                        // fades to zero by the end.
                        Barra.this.setTranslationX((float) Math.sin(t * Math.PI * 6.0) * Hud.density
                                * 2.2f * resto);
                    }
                    Barra.this.invalidate();
                }
            });
            animBrilho.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    Barra.this.brilho = 0f;
                    Barra.this.faixa = -1f;
                    Barra.this.setTranslationX(0f);
                    Barra.this.invalidate();
                }
            });
            animBrilho.start();
        }

        /**
         * Draws track, fill, flash, band and border in that order, so the border stays on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float raio = h / 2f;
            r.set(0f, 0f, w, h);
            canvas.drawRoundRect(r, raio, raio, trilho);
            float d = desenho;
            if (d > 0f) {
                // The fill is at least as wide as it is tall, so a small non-zero value still
                // shows as a round pill. Example: width 312, height 32 and value 0.05 give 15.6,
                // drawn as 32.
                r.set(0f, 0f, Math.max(h, d * w), h);
                canvas.drawRoundRect(r, raio, raio, cheio);
                if (brilho > 0f) {
                    brilhoP.setShader(null);
                    // Flash opacity is brilho × 150 put in the alpha byte of the flash colour, so
                    // it starts near 59% and fades to none.
                    brilhoP.setColor((corBrilho & 0xFFFFFF) | ((int) (brilho * 150f) << 24));
                    canvas.drawRoundRect(r, raio, raio, brilhoP);
                    if (faixa >= 0f) {
                        float fim = Math.max(h, desenho * w);
                        // The band is a white gradient six bar heights wide, centred at faixa
                        // times the fill width and clipped to the filled part.
                        float x = faixa * fim;
                        float larg = 3f * h;
                        brilhoP.setShader(new LinearGradient(x - larg, 0f, x + larg, 0f,
                                new int[]{0x00FFFFFF, 0xCCFFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
                        canvas.save();
                        canvas.clipRect(0f, 0f, fim, h);
                        canvas.drawRoundRect(r, raio, raio, brilhoP);
                        canvas.restore();
                        brilhoP.setShader(null);
                    }
                }
            }
            r.set(0f, 0f, w, h);
            canvas.drawRoundRect(r, raio, raio, borda);
        }
    }
}
