/*
 * Runs an on-screen editor for a game's touch HUD. Buttons can be dragged, pinched or slid to
 * change their size and visibility, and each change goes straight to a native library through the
 * n* methods, using a 640x448 grid. lib() loads that library once and gates the public entry
 * points. abrir builds the overlay views the first time, snapshots positions, alphas, vehicle
 * profiles and the weapons frame, then opens the tab that matches the current vehicle. Vehicle
 * buttons can carry per-profile positions layered over base positions, and aplicarPerfil swaps
 * them both in the editor and during play via vigiarVeiculo. SALVAR writes Adjustable.cfg and
 * bc_hud_layout.json, while CANCELAR restores the snapshots; all state is static, so there is one
 * editor per process.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editor da HUD de toque: arrastar os botões, pinça ou barra para o tamanho
 * e barra para a transparência. Trabalha na grade 640x448 do
 * {@code Adjustable.cfg}, por meio da ponte nativa.
 */
final class HudEditor {
    private static final String TAG = "BCUI";

    /**
     * Grid radius that counts as 100% size. It is the divisor for the TAMANHO label and for the
     * "esc" value written to JSON, so sx = 36 shows as 150%.
     */
    private static final float BASE_ESC = 24f;
    /**
     * Bounds of sx in grid units. Both the size bar and pinch go through mudarTamanho, which
     * clamps to this range; bar progress 0 maps to 9 and 100 maps to 64.
     */
    private static final float MIN_R = 9f;
    private static final float MAX_R = 64f;
    /**
     * Visibility floor applied by mudarAlfa. The visibility bar's 0..100 range maps onto
     * 0.15..1.0, so a button can never be made fully invisible from the editor.
     */
    private static final float MIN_ALFA = 0.15f;
    private static final int NEON = 0xFFEBCD81;

    /**
     * Screen density, set from the display metrics in criar. Until then it is 1, so px() and text
     * sizes used before the first abrir are unscaled.
     */
    private static float dp = 1f;
    private static Typeface fonte = Typeface.DEFAULT_BOLD;

    /**
     * Activity shared by every entry point. Most public methods set it only if it is still null,
     * while abrir always replaces it. lib() cannot load anything until it is set.
     */
    private static Activity act;
    private static FrameLayout raiz;     // por cima de tudo
    private static FrameLayout area;     // a grade 640x448
    private static LinearLayout painel;  // tamanho + alfa, embaixo

    /**
     * Handles of the tab currently shown. mostrarAba clears and rebuilds this list, and both
     * alcaEm and the area's layout listener iterate it.
     */
    private static final ArrayList<Alca> alcas = new ArrayList<>();
    /**
     * Current button selection. It is mutually exclusive with selArmas: selecionar clears selArmas
     * and selecionarArmas clears this.
     */
    private static Alca sel;
    private static AlcaArmas armasH;
    private static TextView titulo;
    private static TextView nomeSel;
    private static TextView rotTam;
    private static TextView rotAlfa;
    private static SeekBar barTam;
    private static SeekBar barAlfa;

    /** Botões da tela de toque do GTA: nome do widget, rótulo, ícone e
     *  grupo (0 = a pé, 1 = veículo). Se o nativo não conhece o nome, a
     *  alça não nasce. */
    private static final String[][] ITENS = {
        { "WIDGET_POSITION_TARGETING_AND_ATTACK", "ATACAR / MIRAR", "punch", "0" },
        { "WIDGET_POSITION_BUTTON_SPRINT_AND_SWIM", "CORRER", "sprint", "0" },
        { "WIDGET_POSITION_ENTER_CAR", "ENTRAR NO CARRO", "hud_car", "0" },
        { "WIDGET_POSITION_SWAP_WEAPONS", "TROCAR ARMA", "hud_swapgun", "0" },
        { "WIDGET_POSITION_VC_SHOOT", "TIRO", "shoot", "0" },
        { "WIDGET_POSITION_CAM_TOGGLE", "CÂMERA", "cam-toggle", "0" },
        { "WIDGET_POSITION_ACCELERATE", "ACELERAR", "accelerate", "1" },
        { "WIDGET_POSITION_BRAKE", "FREIO", "brake", "1" },
        { "WIDGET_POSITION_HANDBRAKE_AND_AIR_SHOOT", "FREIO DE MÃO", "handbrake", "1" },
        { "WIDGET_POSITION_HORN", "BUZINA", "horn", "1" },
        { "WIDGET_POSITION_VEHICLE_STEER_LEFT", "ESQUERDA", "hud_left", "1" },
        { "WIDGET_POSITION_VEHICLE_STEER_RIGHT", "DIREITA", "hud_right", "1" },
        { "WIDGET_POSITION_CAR_SHOOT", "TIRO DO CARRO", "shoot", "1" },
        { "WIDGET_POSITION_VEHICLE_SHOOT_LEFT", "TIRO ESQUERDA", "leftshoot", "1" },
        { "WIDGET_POSITION_VEHICLE_SHOOT_RIGHT", "TIRO DIREITA", "shoot", "1" },
        { "WIDGET_POSITION_CAM_TOGGLE", "CÂMERA", "cam-toggle", "1" },
    };

    /**
     * Parallel to PERFIL and abaTv by index; the index is the value stored in aba.
     */
    private static final String[] ABAS = { "A PÉ", "CARRO", "MOTO", "HELI", "BARCO" };

    /** Perfil guardado por aba; null = a HUD base. */
    private static final String[] PERFIL = { null, null, "moto", "heli", "barco" };
    /**
     * Filled in criar, so mostrarAba cannot run before the views exist.
     */
    private static final TextView[] abaTv = new TextView[ABAS.length];

    /** Perfis por grupo de veículo, do bc_hud_layout.json. */
    private static JSONObject perfis = new JSONObject();
    /**
     * The "hud" object from the saved JSON. salvar reuses it so that keys other than "armas"
     * survive a save.
     */
    private static JSONObject hudSalvo;
    /**
     * Set by lerJson even when the file is missing or fails to parse, so vigiarVeiculo reads the
     * file at most once unless abrir reads it again.
     */
    private static boolean perfisLidos;

    /** O perfil carregado agora; null é a HUD base. */
    private static String perfilAtivo;

    /** Posições base dos botões de veículo, guardadas ao sair da HUD base. */
    private static final HashMap<Integer, float[]> base = new HashMap<>();

    /** Tipo de veículo visto pela última vez pela vigia. */
    private static int tipoVisto = -99;

    private HudEditor() {}

    /**
     * Returns false both when the native library cannot be loaded and when the native call throws.
     * Any failure is logged, never propagated.
     */
    static boolean zonaSegura(Activity a, boolean ligar) {
        try {
            if (act == null) act = a;
            return lib() && nZonaSegura(ligar);
        } catch (Throwable t) {
            Log.w(TAG, "zona segura: " + t);
            return false;
        }
    }

    static boolean tecladoPc(Activity a, boolean ligar) {
        try {
            if (act == null) act = a;
            return lib() && nTecladoPc(ligar);
        } catch (Throwable t) {
            Log.w(TAG, "teclado do PC: " + t);
            return false;
        }
    }

    /** A arma segurada, lida do nativo, ou null. */
    static int[] arma() {
        // Null both when the library is not ready and when the native call throws, so callers
        // cannot tell the two apart.
        try { return lib() ? nArma() : null; } catch (Throwable t) { return null; }
    }

    /** Uma vez por processo: tira o menu de pausa nativo, força a HUD de
     *  toque e aplica o andar do modelo. Se falhar, tenta de novo depois. */
    static void semPausa(Activity a) {
        // semPausaFeito becomes true only when nSemPausa reports success. A failed attempt
        // therefore repeats on the next call, and the touch-HUD and walk calls below run again
        // with it, each in its own try so one failure does not block the others.
        if (semPausaFeito || a == null) return;
        try {
            if (act == null) act = a;
            if (!lib()) return;
            semPausaFeito = nSemPausa();
            Log.i(TAG, "sem menu de pausa nativo: " + semPausaFeito);
            try {
                Log.i(TAG, "HUD de toque sempre (sem o modo teclado do GTA): "
                        + nTecladoPc(false));
            } catch (Throwable t) { Log.w(TAG, "teclado do PC: " + t); }
            try {
                Log.i(TAG, "andar do modelo: " + nAndarFeminino());
            } catch (Throwable t) { Log.w(TAG, "andar: " + t); }
        } catch (Throwable t) {
            Log.w(TAG, "sem pausa: " + t);
        }
    }

    private static boolean semPausaFeito;

    /** Carrega a ponte nativa; true = pronta. */
    static boolean ponte(Activity a) {
        // Unlike the other entry points, a null Activity is tolerated here. The result is then
        // whatever lib() already cached, or false if no Activity was ever given.
        if (act == null && a != null) act = a;
        return lib();
    }

    // =================================================================

    private static boolean libTentou;
    private static boolean libOk;

    /**
     * The outcome of the first real attempt is cached in libTentou/libOk, and later calls return
     * it without retrying. libTentou is set only once an Activity exists, so calls made before any
     * Activity return false and still allow a later load.
     */
    private static boolean lib() {
        if (libTentou) return libOk;
        Activity a = act;
        if (a == null) return false;
        libTentou = true;
        // No outro cliente a .so já vem carregada: só inicia.
        if (Lancador.cliente2()) {
            try { libOk = nIniciar(); } catch (Throwable t) { libOk = false; }
            return libOk;
        }
        try {
            // The library is copied from assets into the app's private files directory because
            // System.load needs an absolute path to a real file.
            File dir = new File(a != null ? a.getFilesDir() : null, "bchud");
            File so = new File(dir, "libbchud.so");
            byte[] bytes;
            InputStream in = a.getAssets().open("bc_nativo/bchud.bin");
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // The asset is read whole, in 16 KB chunks, into memory so that it can be compared
                // with the copy on disk.
                byte[] b = new byte[16384]; int n;
                while ((n = in.read(b)) > 0) bo.write(b, 0, n);
                bytes = bo.toByteArray();
            } finally { in.close(); }
            // Só regrava a cópia se ela falta ou difere do asset.
            if (!so.isFile() || so.length() != bytes.length
                    || !Arrays.equals(bytes, lerBytes(so))) {
                dir.mkdirs();
                FileOutputStream out = new FileOutputStream(so);
                try { out.write(bytes); } finally { out.close(); }
            }
            System.load(so.getAbsolutePath());
            // nIniciar's result, not the load itself, decides libOk. A library that loads but
            // fails to start still leaves the bridge unavailable.
            libOk = nIniciar();
        } catch (Throwable t) {
            Log.w(TAG, "editor de HUD sem a ponte nativa: " + t);
            libOk = false;
        }
        return libOk;
    }

    /**
     * Reads the file into a buffer sized from File.length(). If the stream ends early, the tail
     * stays zero and the array still has the full length.
     */
    private static byte[] lerBytes(File f) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            byte[] b = new byte[(int) f.length()];
            int off = 0;
            while (off < b.length) {
                int n = in.read(b, off, b.length - off);
                if (n < 0) break;
                off += n;
            }
            return b;
        } finally { in.close(); }
    }

    /**
     * Linear search through the native widget table: one nNome call per slot until the name
     * matches. It returns -1 when the name is absent, and callers skip such widgets. The caller
     * must have made lib() succeed first.
     */
    private static int idDe(String nome) {
        int n = nTotal();
        for (int i = 0; i < n; i++) if (nome.equals(nNome(i))) return i;
        return -1;
    }

    /** Lê a posição atual de um botão (grade 640x448), ou null. */
    static float[] posicao(String bot) {
        try {
            if (!lib()) return null;
            int id = idDe(bot);
            return id >= 0 ? nLer(id) : null;
        } catch (Throwable t) { return null; }
    }

    /** Abre o editor em cima de tudo. */
    static void abrir(Activity a) {
        // Order matters: the profile is reset to base before the snapshots, so CANCELAR restores
        // base positions and not a vehicle profile's overlay. The overlay views are created and
        // attached only on the first call and reused afterwards.
        if (a == null) return;
        act = a;
        if (!lib()) {
            Log.w(TAG, "editor de HUD: ponte nativa indisponível");
            return;
        }
        try {
            if (raiz == null) {
                criar(a);
                a.addContentView(raiz, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            lerJson();
            armasInstantaneo = Armas.layout();
            Armas.modoEditor(true);
            aplicarPerfil(null);
            // Fotos para o "cancelar".
            instantaneo = new float[ITENS.length][];
            alfaInstantaneo = alfa.clone();
            perfisInstantaneo = perfis.toString();
            for (int i = 0; i < ITENS.length; i++) {
                int id = idDe(ITENS[i][0]);
                instantaneo[i] = id < 0 ? null : nLer(id);
            }
            raiz.setVisibility(View.VISIBLE);
            raiz.bringToFront();
            aba = -1;   // nenhuma aba anterior a guardar
            // Tab choice example: a type with no group and a negative value (such as -1 from
            // tipoAgora on failure) opens A PÉ (0). A non-negative type with no group opens CARRO
            // (1). Type 5 gives "barco" and opens tab 4.
            int tipo = tipoAgora();
            String g = grupo(tipo);
            int idx = g == null ? (tipo < 0 ? 0 : 1)
                    : (g.equals("moto") ? 2 : g.equals("heli") ? 3 : 4);
            mostrarAba(idx);
            Log.i(TAG, "editor de HUD aberto");
        } catch (Throwable t) {
            Log.e(TAG, "editor de HUD não abriu", t);
        }
    }

    /**
     * raiz is non-null only after the first successful abrir, so this is false before the editor
     * was ever built.
     */
    static boolean aberto() {
        return raiz != null && raiz.getVisibility() == View.VISIBLE;
    }

    /** O back com o editor aberto = CANCELAR. Devolve true se consumiu. */
    static boolean voltar() {
        if (!aberto()) return false;
        cancelar();
        return true;
    }

    /**
     * Shared exit path for cancelar and salvar. It leaves the weapons editor mode and notifies
     * Hud.layoutMudou, with each call guarded so a failure in either still hides the overlay.
     */
    private static void fechar() {
        if (raiz != null) raiz.setVisibility(View.GONE);
        sel = null;
        selArmas = false;
        try { Armas.modoEditor(false); } catch (Throwable ignored) {}
        tipoVisto = -99;   // a vigia relê o veículo
        try { Hud.layoutMudou(); } catch (Throwable ignored) {}
    }

    /** Reaplica os alfas gravados no bc_hud_layout.json. */
    static void aplicarSalvo(Context context) {
        // Only entries with "alfa" below 0.995 are pushed to native code, because the local array
        // starts at 1 for all ids; a missing "alfa" defaults to 1.0 and is skipped. Native ids at
        // or beyond the 160 slots of alfa are ignored.
        try {
            if (act == null && context instanceof Activity) act = (Activity) context;
            File f = new File(context.getExternalFilesDir(null), "bc_hud_layout.json");
            if (!f.isFile()) return;
            if (!lib()) return;
            JSONObject root = new JSONObject(ler(f));
            JSONObject o = root.optJSONObject("widgets");
            if (o == null) return;
            Iterator<String> ks = o.keys();
            while (ks.hasNext()) {
                String bot = ks.next();
                double rel = o.getJSONObject(bot).optDouble("alfa", 1.0);
                int id = idDe(bot);
                if (id >= 0 && id < alfa.length && rel < 0.995) {
                    alfa[id] = (float) rel;
                    nAlfa(id, alfa[id]);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "layout salvo: " + t);
        }
    }

    // =================================================================
    // Interface

    private static int px(float dp1) { return Math.round(dp1 * dp); }

    /**
     * The size argument is already in pixels (callers pass n * dp) because it is set with
     * COMPLEX_UNIT_PX.
     */
    private static TextView texto(Context c, String s, float sp, int cor) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextColor(cor);
        tv.setTypeface(fonte);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        tv.setShadowLayer(2.5f * dp, 0, 0.5f * dp, 0xFF000000);
        tv.setIncludeFontPadding(false);
        return tv;
    }

    /**
     * The border is at least 1 px even on low densities; borda == 0 means no stroke at all.
     */
    private static GradientDrawable fundo(int topo, int baixo, int borda, float raio) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{topo, baixo});
        g.setCornerRadius(raio);
        if (borda != 0) g.setStroke(Math.max(1, px(1.4f)), borda);
        return g;
    }

    private static TextView botao(Context c, String label, int top, int baixo,
                                   View.OnClickListener acao) {
        TextView b = texto(c, label, 14 * dp, 0xFFFFFFFF);
        b.setGravity(Gravity.CENTER);
        b.setPadding(px(16), px(9), px(16), px(9));
        b.setBackground(fundo(top, baixo, 0x66FFFFFF, px(10)));
        b.setOnClickListener(acao);
        return b;
    }

    /**
     * Builds the whole overlay hierarchy once: density and font, the touch grid, the top bar, the
     * bottom panel and the hint. If the bundled font cannot be loaded, a condensed system font is
     * used instead.
     */
    private static void criar(final Activity a) {
        dp = a.getResources().getDisplayMetrics().density;
        try {
            fonte = Typeface.createFromAsset(a.getAssets(),
                    "bc_lancador/RobotoCondensed-ExtraBold.ttf");
        } catch (Throwable ignored) {
            fonte = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        raiz = new FrameLayout(a);
        raiz.setBackgroundColor(0x66000000);
        raiz.setClickable(true);   // engole os toques do jogo por baixo
        raiz.setFocusable(false);
        raiz.setVisibility(View.GONE);

        // A área da grade: arrastar / pinçar o botão mais perto do toque.
        area = new FrameLayout(a) {
            // ultX/ultY hold the previous pointer position for dragging the weapons frame by
            // deltas. dx/dy hold the offset between the finger and the grabbed button's centre, so
            // the button does not jump under the finger.
            private float ultX, ultY, dx, dy;
            private boolean arrastando;
            private final ScaleGestureDetector pinca =
                new ScaleGestureDetector(a,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override public boolean onScale(ScaleGestureDetector d) {
                            // Pinch scales the frame's size factor a[2] by the gesture's scale
                            // factor; the other three values are passed back unchanged.
                            if (selArmas) {
                                // a pinça redimensiona o quadro das armas inteiro
                                float[] a = Armas.layout();
                                Armas.editar(a[0], a[1], a[2] * d.getScaleFactor(), a[3]);
                                atualizarPainel();
                                if (armasH != null) armasH.invalidate();
                                return true;
                            }
                            // The new radius is passed to mudarTamanho, which clamps it to
                            // MIN_R..MAX_R, so pinching cannot push a button outside 9..64 grid
                            // units.
                            if (sel != null)
                                sel.mudarTamanho(sel.sx * d.getScaleFactor());
                            return true;
                        }
                    });

            @Override public boolean onTouchEvent(MotionEvent e) {
                // Every event goes to the pinch detector first. While a pinch is in progress,
                // dragging is cancelled, so lifting one finger of a pinch does not start moving
                // the button.
                pinca.onTouchEvent(e);
                if (pinca.isInProgress()) { arrastando = false; return true; }
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Um botão ganha do quadro das armas.
                        Alca a = alcaEm(e.getX(), e.getY());
                        if (a == null && armasH != null
                                && armasH.contem(e.getX(), e.getY())) {
                            selecionarArmas();
                            arrastando = true;
                            ultX = e.getX(); ultY = e.getY();
                            return true;
                        }
                        // A tap on empty space passes null, which clears the selection and hides
                        // the panel.
                        selecionar(a);
                        arrastando = a != null;
                        if (a != null) { dx = e.getX() - a.cxPx(); dy = e.getY() - a.cyPx(); }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // The size checks prevent division by zero before layout. Because Armas
                        // stores its offsets from the opposite corner, moving right lowers a[0]:
                        // on a 1000 px wide area, a 50 px move right subtracts 0.05.
                        if (arrastando && selArmas && e.getPointerCount() == 1
                                && getWidth() > 0 && getHeight() > 0) {
                            // as armas guardam a posição como fração da tela,
                            // medida a partir do canto oposto
                            float[] a = Armas.layout();
                            Armas.editar(
                                a[0] - (e.getX() - ultX) / getWidth(),
                                a[1] - (e.getY() - ultY) / getHeight(),
                                a[2], a[3]);
                            ultX = e.getX(); ultY = e.getY();
                            if (armasH != null) armasH.invalidate();
                        } else if (arrastando && sel != null && e.getPointerCount() == 1) {
                            // Position is the finger minus the grab offset. moverPara clamps it
                            // inside the area and writes it natively.
                            sel.moverPara(e.getX() - dx, e.getY() - dy);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        arrastando = false;
                        return true;
                }
                return true;
            }
        };
        raiz.addView(area, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Quando a grade muda de tamanho, recalcula onde desenhar cada alça.
        area.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int l, int t, int r, int b,
                    int ol, int ot, int orr, int ob) {
                // Handles are re-placed only when the area's size changes, since their pixel
                // positions scale with width/640 and height/448; a move without a size change
                // needs no work.
                if (r - l != orr - ol || b - t != ob - ot)
                    for (Alca al : alcas) al.ajustar();
            }
        });

        // Barra do topo: abas, restaurar, cancelar e salvar.
        LinearLayout topo = new LinearLayout(a);
        topo.setOrientation(LinearLayout.HORIZONTAL);
        topo.setGravity(Gravity.CENTER_VERTICAL);
        topo.setPadding(px(14), px(8), px(14), px(8));
        topo.setBackground(fundo(0xF016181C, 0xF0050507, NEON, px(14)));
        titulo = texto(a, "HUD", 18 * dp, 0xFFFFFFFF);
        topo.addView(titulo);
        for (int i = 0; i < ABAS.length; i++) topo.addView(abaTv[i] = aba(a, ABAS[i], i));
        // Fixed 18dp gap between the tabs and the action buttons.
        topo.addView(new View(a), new LinearLayout.LayoutParams(px(18), 1));
        topo.addView(botao(a, "RESTAURAR", 0xFF3A3A3A, 0xFF1A1A1A,
                new View.OnClickListener() { public void onClick(View v) { restaurarTudo(); } }));
        topo.addView(espaco(a));
        topo.addView(botao(a, "CANCELAR", 0xFF5A481A, 0xFF13161F,
                new View.OnClickListener() { public void onClick(View v) { cancelar(); } }));
        topo.addView(espaco(a));
        topo.addView(botao(a, "SALVAR", 0xFF67D83A, 0xFF2E9E16,
                new View.OnClickListener() { public void onClick(View v) { salvar(); } }));
        FrameLayout.LayoutParams plt = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        plt.topMargin = px(8);
        raiz.addView(topo, plt);
        // Makes the bar consume taps, so touches on it never reach the grid underneath.
        topo.setClickable(true);   // engole o toque

        // Painel de baixo (aparece quando algo está selecionado).
        painel = new LinearLayout(a);
        painel.setOrientation(LinearLayout.HORIZONTAL);
        painel.setGravity(Gravity.CENTER_VERTICAL);
        painel.setPadding(px(16), px(8), px(16), px(8));
        painel.setBackground(fundo(0xF016181C, 0xF0050507, NEON, px(14)));
        // Clickable so taps on the panel do not fall through to the grid and deselect the button.
        painel.setClickable(true);
        nomeSel = texto(a, "", 15 * dp, 0xFFFFFFFF);
        painel.addView(nomeSel, new LinearLayout.LayoutParams(px(150),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rotTam = texto(a, "TAMANHO 100%", 12 * dp, 0xFFF1DCA7);
        painel.addView(rotTam, new LinearLayout.LayoutParams(px(110),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        barTam = barra(a, 100);
        painel.addView(barTam, new LinearLayout.LayoutParams(px(150),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        barTam.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean user) {
                // Only user drags act here. setProgress calls from atualizarPainel arrive with
                // user == false, which keeps the bar and the panel from feeding back into each
                // other.
                if (user && selArmas) {
                    float[] a = Armas.layout();
                    // For the weapons frame, progress 0..100 maps to a size factor of 0.6..1.6, so
                    // progress 40 gives 1.0.
                    Armas.editar(a[0], a[1], p / 100f + 0.6f, a[3]);
                    atualizarPainel();
                    if (armasH != null) armasH.invalidate();
                } else if (user && sel != null)
                    sel.mudarTamanho(p * (MAX_R - MIN_R) / 100f + MIN_R);
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });
        // Alfa: o quanto o botão aparece; o piso é 15%.
        rotAlfa = texto(a, "VISÍVEL 100%", 12 * dp, 0xFFF1DCA7);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(px(110),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.leftMargin = px(14);
        painel.addView(rotAlfa, pa);
        barAlfa = barra(a, 100);
        painel.addView(barAlfa, new LinearLayout.LayoutParams(px(150),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        barAlfa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean user) {
                if (user && selArmas) {
                    float[] a = Armas.layout();
                    // Progress 0..100 maps to visibility 0.15..1.0; for example, 50 gives 0.575.
                    Armas.editar(a[0], a[1], a[2], p * 0.85f / 100f + 0.15f);
                    atualizarPainel();
                } else if (user && sel != null)
                    sel.mudarAlfa(p * 0.85f / 100f + 0.15f);
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });
        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        plp.bottomMargin = px(10);
        raiz.addView(painel, plp);
        // Hidden until something is selected; selecionar and selecionarArmas toggle it.
        painel.setVisibility(View.INVISIBLE);

        TextView dica = texto(a,
                "Arraste os botões. Pinça ou a barra muda o tamanho.",
                12 * dp, 0xCCFFFFFF);
        FrameLayout.LayoutParams pld = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Placed 64dp from the top, under the tab bar, which itself sits 8dp down.
        pld.topMargin = px(64);
        raiz.addView(dica, pld);
    }

    private static View espaco(Context c) {
        View v = new View(c);
        v.setLayoutParams(new LinearLayout.LayoutParams(px(8), 1));
        return v;
    }

    /**
     * Bars always run 0..100. Tinting sits in a try so that a missing progress drawable or thumb
     * leaves the default look instead of throwing.
     */
    private static SeekBar barra(Context c, int inicial) {
        SeekBar s = new SeekBar(c);
        s.setMax(100);
        s.setProgress(inicial);
        try {
            s.getProgressDrawable().setColorFilter(NEON, PorterDuff.Mode.SRC_IN);
            s.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } catch (Throwable ignored) {}
        return s;
    }

    /**
     * Each tab label calls mostrarAba with its own index when tapped.
     */
    private static TextView aba(Context c, String label, final int idx) {
        TextView t = texto(c, label, 13 * dp, 0xFFFFFFFF);
        t.setPadding(px(11), px(7), px(11), px(7));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = px(6);
        t.setLayoutParams(lp);
        t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { mostrarAba(idx); }
        });
        return t;
    }

    // =================================================================
    // Seleção e arrasto

    private static int aba;

    /** Põe na área os botões do grupo da aba. */
    private static void mostrarAba(int idx) {
        // Guarda as mexidas do perfil da aba que sai (só em memória).
        if (aba >= 0 && aba < PERFIL.length && PERFIL[aba] != null)
            capturarPerfil(PERFIL[aba]);
        aplicarPerfil(idx < PERFIL.length ? PERFIL[idx] : null);
        aba = idx;
        for (int i = 0; i < abaTv.length; i++) {
            abaTv[i].setBackground(fundo(idx == i ? NEON : 0x33FFFFFF,
                    idx == i ? 0xFFC69720 : 0x22FFFFFF, 0, px(16)));
        }
        area.removeAllViews();
        alcas.clear();
        // Tab 0 shows group "0" buttons; every other tab shows the same group "1" buttons, but
        // with that tab's profile positions.
        boolean veiculo = idx >= 1;
        for (int i = 0; i < ITENS.length; i++) {
            if (Integer.parseInt(ITENS[i][3]) != (veiculo ? 1 : 0)) continue;
            int id = idDe(ITENS[i][0]);
            if (id < 0) continue;   // o nativo não conhece este botão
            Alca a = new Alca(act, i, id);
            alcas.add(a);
            // 1x1 is only a placeholder; ajustar gives the handle its real size once the area has
            // been laid out.
            area.addView(a, new FrameLayout.LayoutParams(1, 1));
            a.ajustar();
        }
        // Quadro das armas, só na aba A PÉ.
        armasH = null;
        // Uses aba, which was just set to idx, so only the A PÉ tab gets the weapons frame
        // overlay.
        if (aba == 0) {
            armasH = new AlcaArmas(act);
            area.addView(armasH, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every tab switch starts with nothing selected and the panel hidden.
        selecionar(null);
    }

    /** O botão mais perto do toque, dentro do raio dele (ou de 26dp). */
    private static Alca alcaEm(float x, float y) {
        Alca melhor = null;
        float md = Float.MAX_VALUE;
        for (Alca a : alcas) {
            float d = (float) Math.hypot(x - a.cxPx(), y - a.cyPx());
            if (d <= Math.max(a.rPx(), px(26)) && d < md) { melhor = a; md = d; }
        }
        return melhor;
    }

    private static boolean selArmas;   // a seleção é o quadro das armas?

    /**
     * Every handle and the frame are invalidated because the selected one draws a dashed neon ring
     * and the others a thin plain one.
     */
    private static void selecionar(Alca a) {
        sel = a;
        selArmas = false;
        if (armasH != null) armasH.invalidate();
        for (Alca alca : alcas) alca.invalidate();
        if (a == null) { painel.setVisibility(View.INVISIBLE); return; }
        painel.setVisibility(View.VISIBLE);
        nomeSel.setText(ITENS[a.item][1]);
        atualizarPainel();
    }

    /** Seleciona o quadro das armas: as barras mandam no tamanho e no alfa dele. */
    private static void selecionarArmas() {
        sel = null;
        selArmas = true;
        for (Alca a : alcas) a.invalidate();
        if (armasH != null) armasH.invalidate();
        painel.setVisibility(View.VISIBLE);
        nomeSel.setText("ARMAS");
        atualizarPainel();
    }

    /**
     * Syncs bars and labels from the current selection, reading Armas.layout() for the frame, and
     * sx plus the stored alpha for a button. For example, sx 24 puts the size bar at round(15 / 55
     * * 100) = 27 and the label at 100%; a frame size of 1.0 puts the bar at 40.
     */
    private static void atualizarPainel() {
        if (selArmas) {
            float[] a = Armas.layout();
            barTam.setProgress(Math.round((a[2] - 0.6f) * 100f));
            rotTam.setText(String.format(Locale.US,
                    "TAMANHO %d%%", Math.round(a[2] * 100f)));
            barAlfa.setProgress(Math.round((a[3] - 0.15f) / 0.85f * 100f));
            rotAlfa.setText(String.format(Locale.US,
                    "VISÍVEL %d%%", Math.round(a[3] * 100f)));
            return;
        }
        if (sel == null) return;
        barTam.setProgress(Math.round((sel.sx - MIN_R) / (MAX_R - MIN_R) * 100f));
        rotTam.setText(String.format(Locale.US, "TAMANHO %d%%",
                Math.round(sel.sx / BASE_ESC * 100f)));
        barAlfa.setProgress(Math.round((alfa[sel.id] - 0.15f) / 0.85f * 100f));
        rotAlfa.setText(String.format(Locale.US, "VISÍVEL %d%%",
                Math.round(alfa[sel.id] * 100f)));
    }

    /** Fecha sem gravar: posições, alfas, perfis e armas voltam ao que
     *  eram na abertura, e o Adjustable.cfg guardado pelo restaurar volta. */
    private static void cancelar() {
        aplicarPerfil(null);
        try { perfis = new JSONObject(perfisInstantaneo); } catch (Throwable ignored) {}
        try {
            File bak = new File(act.getExternalFilesDir(null), "Adjustable.cfg.bak");
            if (bak.isFile())
                bak.renameTo(new File(act.getExternalFilesDir(null), "Adjustable.cfg"));
        } catch (Throwable ignored) {}
        for (int i = 0; i < ITENS.length; i++) {
            if (instantaneo == null || instantaneo[i] == null) continue;
            int id = idDe(ITENS[i][0]);
            nEscrever(id, instantaneo[i][0], instantaneo[i][1],
                    instantaneo[i][2], instantaneo[i][3]);
        }
        if (alfaInstantaneo != null) for (int i = 0; i < alfa.length; i++) {
            if (alfa[i] != alfaInstantaneo[i]) { alfa[i] = alfaInstantaneo[i]; nAlfa(i, alfa[i]); }
        }
        if (armasInstantaneo != null)
            Armas.editar(armasInstantaneo[0], armasInstantaneo[1],
                    armasInstantaneo[2], armasInstantaneo[3]);
        fechar();
    }

    /** Tira o Adjustable.cfg do caminho (vira .bak), zera perfis, armas e
     *  alfas e recarrega o padrão do jogo. */
    private static void restaurarTudo() {
        try {
            File saves = act.getExternalFilesDir(null);
            File adj = new File(saves, "Adjustable.cfg");
            File bak = new File(saves, "Adjustable.cfg.bak");
            if (adj.isFile()) {
                bak.delete();
                if (!adj.renameTo(bak))
                    Log.w(TAG, "Adjustable.cfg não saiu do caminho");
            }
            aplicarPerfil(null);
            perfis = new JSONObject();
            Armas.editar(Armas.PADRAO_DX, Armas.PADRAO_DY, 1.0f, 1.0f);
            // After the user file has moved away, the native side reloads, and so comes back with
            // the default positions.
            nRecarregar();
            for (int i = 0; i < alfa.length; i++) if (alfa[i] < 0.995f) {
                alfa[i] = 1f;
                nAlfa(i, 1f);
            }
            int idx = aba;
            // Without this reset, mostrarAba would capture the restored defaults into the current
            // tab's profile.
            aba = -1;   // nada a guardar da aba atual
            mostrarAba(idx);
        } catch (Throwable t) {
            Log.e(TAG, "restaurar HUD", t);
        }
    }

    /**
     * The open tab's profile is captured, then the base HUD is applied. This way Adjustable.cfg
     * and the "widgets" JSON always hold base positions, while vehicle overlays exist only under
     * "perfis". The editor closes even if writing fails.
     */
    private static void salvar() {
        // Guarda o perfil da aba aberta antes de gravar.
        if (aba >= 0 && aba < PERFIL.length && PERFIL[aba] != null)
            capturarPerfil(PERFIL[aba]);
        aplicarPerfil(null);
        try {
            File saves = act.getExternalFilesDir(null);
            StringBuilder out = new StringBuilder();
            out.append(";User defined touch control placement. This file contains only positions that have\r\n");
            out.append("; been modified by the user and is loaded on top of the defaults file.\r\n");
            out.append("; (Black City: gravado pelo editor de HUD)\r\n");
            JSONObject obj = new JSONObject();
            ArrayList<String> feitos = new ArrayList<>();
            for (String[] it : ITENS) {
                if (feitos.contains(it[0])) continue;   // widget repetido entre as abas
                feitos.add(it[0]);
                int id = idDe(it[0]);
                if (id < 0) continue;
                float[] p = nLer(id);
                // One line per widget, in grid units rounded to whole numbers and ending in CRLF,
                // after the header comments above.
                out.append(String.format(Locale.US,
                        "PositionAndScale %d, %d, %d, %d ; %s\r\n",
                        Math.round(p[0]), Math.round(p[1]), Math.round(p[2]), Math.round(p[3]), it[0]));
                JSONObject wo = new JSONObject();
                // Normalised copy of the same values: for example, {320, 224, 36, 36} is stored as
                // x 0.5, y 0.5, esc 1.5, with sx/sy raw and alfa from the local array (1.0 for ids
                // beyond its 160 slots).
                wo.put("x", p[0] / 640.0);
                wo.put("y", p[1] / 448.0);
                wo.put("esc", p[2] / BASE_ESC);
                wo.put("sx", p[2]); wo.put("sy", p[3]);
                wo.put("alfa", id < alfa.length ? alfa[id] : 1.0);
                obj.put(it[0], wo);
            }
            gravar(new File(saves, "Adjustable.cfg"), out.toString());
            // After a successful save, a .bak left by RESTAURAR is no longer needed and must not
            // be restored by a later cancel.
            new File(saves, "Adjustable.cfg.bak").delete();
            JSONObject root = new JSONObject();
            root.put("widgets", obj);
            JSONObject quadros = hudSalvo != null ? hudSalvo : new JSONObject();
            quadros.put("armas", Armas.layoutJson());
            hudSalvo = quadros;
            root.put("hud", quadros);
            root.put("perfis", perfis);
            gravar(new File(saves, "bc_hud_layout.json"), root.toString(1));
            Log.i(TAG, "layout da HUD salvo (" + feitos.size() + " botões)");
        } catch (Throwable t) {
            Log.e(TAG, "salvar HUD", t);
        }
        fechar();
    }

    // =================================================================
    // Perfis por veículo (no mesmo bc_hud_layout.json) e a vigia ao vivo.

    private static void lerJson() {
        // hudSalvo is cleared before every read. perfis is replaced only when the file exists and
        // parses; otherwise it keeps its previous in-memory value.
        hudSalvo = null;
        try {
            File f = new File(act.getExternalFilesDir(null), "bc_hud_layout.json");
            if (f.isFile()) {
                JSONObject root = new JSONObject(ler(f));
                hudSalvo = root.optJSONObject("hud");
                JSONObject p = root.optJSONObject("perfis");
                perfis = p == null ? new JSONObject() : p;
            }
        } catch (Throwable ignored) {}
        perfisLidos = true;
    }

    /**
     * -1 when the library is unavailable or the call throws; abrir then picks the A PÉ tab.
     */
    private static int tipoAgora() {
        try { return lib() ? nTipoVeiculo() : -1; } catch (Throwable t) { return -1; }
    }

    /** Os ids nativos dos botões de veículo, sem repetir. */
    private static ArrayList<Integer> idsVeiculo() {
        // CAM_TOGGLE appears in both groups, and the contains check keeps its id once.
        ArrayList<Integer> ids = new ArrayList<>();
        for (String[] it : ITENS) {
            if (!"1".equals(it[3])) continue;
            int id = idDe(it[0]);
            if (id >= 0 && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /** Troca o perfil dos botões de veículo: ao sair da base guarda as
     *  posições dela; ao sair de um perfil as repõe; depois aplica o novo. */
    private static void aplicarPerfil(String nome) {
        // No-op when the requested profile is already active. Leaving base stores the base
        // positions of the vehicle buttons; leaving a profile writes those base positions back.
        // The new profile's entries are then laid on top. For example, moto to heli restores base
        // first, so buttons that heli does not list return to base.
        if (!lib()) return;
        if (nome == null ? perfilAtivo == null : nome.equals(perfilAtivo)) return;
        try {
            ArrayList<Integer> ids = idsVeiculo();
            if (perfilAtivo == null) {
                base.clear();
                for (Integer id : ids) base.put(id, nLer(id));
            } else {
                for (Integer id : ids) {
                    float[] p = base.get(id);
                    if (p != null) nEscrever(id, p[0], p[1], p[2], p[3]);
                }
            }
            JSONObject o = nome == null ? null : perfis.optJSONObject(nome);
            if (o != null) {
                Iterator<String> ks = o.keys();
                while (ks.hasNext()) {
                    String bot = ks.next();
                    int id = idDe(bot);
                    JSONArray v = o.optJSONArray(bot);
                    // A profile entry is applied only for a known widget that is a vehicle button
                    // and has at least four numbers, stored as [x, y, sx, sy].
                    if (id >= 0 && v != null && v.length() >= 4 && ids.contains(id))
                        nEscrever(id, (float) v.optDouble(0), (float) v.optDouble(1),
                                (float) v.optDouble(2), (float) v.optDouble(3));
                }
            }
            // perfilAtivo changes only if no exception was thrown above; after a failure, the next
            // call tries the switch again.
            perfilAtivo = nome;
            Log.i(TAG, "HUD do veículo: " + (nome == null ? "base" : nome));
        } catch (Throwable t) {
            Log.w(TAG, "perfil da HUD: " + t);
        }
    }

    /** Guarda no perfil só os botões de veículo que saíram da base. */
    private static void capturarPerfil(String nome) {
        // Works only on the active profile, because base holds the reference it compares against.
        // A button is recorded when it moved at least 0.5 grid units or changed size by at least
        // 0.25. The negated comparisons also count NaN as changed. A profile with no changes is
        // removed, so that vehicle falls back to the base HUD.
        if (nome == null || !nome.equals(perfilAtivo)) return;
        try {
            JSONObject o = new JSONObject();
            for (String[] it : ITENS) {
                if (!"1".equals(it[3])) continue;
                int id = idDe(it[0]);
                if (id < 0 || o.has(it[0])) continue;
                float[] p = nLer(id);
                float[] b = base.get(id);
                if (b == null || !(Math.abs(p[0] - b[0]) < 0.5f) || !(Math.abs(p[1] - b[1]) < 0.5f)
                        || !(Math.abs(p[2] - b[2]) < 0.25f) || !(Math.abs(p[3] - b[3]) < 0.25f)) {
                    JSONArray v = new JSONArray();
                    for (float f : p) v.put(f);
                    o.put(it[0], v);
                }
            }
            if (o.length() > 0) perfis.put(nome, o);
            else perfis.remove(nome);
        } catch (Throwable t) {
            Log.w(TAG, "guardar perfil: " + t);
        }
    }

    /** Chamado durante o jogo: aplica o perfil do veículo atual quando ele muda. */
    static void vigiarVeiculo() {
        // Runs only when the library already loaded (libOk) and the editor is closed; it never
        // triggers loading itself. The JSON is read lazily once. With no profiles while base is
        // active, it returns before asking native code for the vehicle type. A profile is applied
        // only when the type changes.
        try {
            if (aberto() || !libOk) return;
            if (!perfisLidos) {
                if (act == null) return;
                lerJson();
            }
            if (perfis.length() == 0 && perfilAtivo == null) return;
            int tipo = nTipoVeiculo();
            if (tipo == tipoVisto) return;
            tipoVisto = tipo;
            aplicarPerfil(grupo(tipo));
        } catch (Throwable t) {
            Log.w(TAG, "vigiar veículo: " + t);
        }
    }

    /**
     * Decodes as UTF-8 only the bytes actually read, so a file shorter than its reported length
     * does not gain trailing zero characters.
     */
    private static String ler(File f) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            int total = (int) f.length();
            byte[] b = new byte[total];
            int off = 0;
            while (off < total) {
                int n = in.read(b, off, total - off);
                if (n < 0) break;
                off += n;
            }
            return new String(b, 0, off, "UTF-8");
        } finally { in.close(); }
    }

    /** Grava via arquivo .tmp e renomeia por cima. */
    private static void gravar(File f, String s) throws Exception {
        // The content goes to a .tmp file that is then renamed over the target. If that rename
        // fails, the target is deleted and the rename retried once, and a second failure throws so
        // the caller logs it.
        File tmp = new File(f.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try { out.write(s.getBytes("UTF-8")); } finally { out.close(); }
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f)) throw new Exception("não gravou " + f);
        }
    }

    /**
     * Loads the icon bc_hud/botoes/<nome>.png from assets. It returns null on any failure, and the
     * handle then draws only its ring and label.
     */
    static Bitmap icone(Context c, String nome) {
        try {
            InputStream in = c.getAssets().open("bc_hud/botoes/" + nome + ".png");
            try { return BitmapFactory.decodeStream(in); } finally { in.close(); }
        } catch (Throwable t) {
            return null;
        }
    }

    /** O perfil do tipo de veículo nativo, ou null para a HUD base. */
    private static String grupo(int tipo) {
        // Any type not listed here, including the -1 returned on failure, maps to the base HUD.
        switch (tipo) {
            case 3:
            case 4:
            case 7:
            case 8:
                return "heli";
            case 5:
                return "barco";
            case 9:
            case 10:
                return "moto";
            default:
                return null;
        }
    }

    // =================================================================

    private static final float[] alfa = new float[160];

    static { Arrays.fill(alfa, 1f); }

    /** Posições dos botões na abertura do editor. */
    private static float[][] instantaneo;

    /** Alfas na abertura do editor. */
    private static float[] alfaInstantaneo;

    /** Quadro das armas na abertura do editor. */
    private static float[] armasInstantaneo;

    /** Perfis na abertura do editor, em texto JSON. */
    private static String perfisInstantaneo = "{}";

    /**
     * These resolve only after lib() has loaded the library; calling one earlier raises
     * UnsatisfiedLinkError.
     */
    static native boolean nAlfa(int id, float valor);

    static native boolean nAndarFeminino();

    static native int[] nArma();

    static native boolean nEscrever(int id, float x, float y, float sx, float sy);

    static native boolean nIniciar();

    /**
     * The returned array is read everywhere as [x, y, sx, sy] in 640x448 grid units.
     */
    static native float[] nLer(int id);

    static native String nNome(int id);

    static native boolean nRecarregar();

    static native boolean nSemPausa();

    static native boolean nTecladoPc(boolean ligar);

    static native int nTipoVeiculo();

    static native int nTotal();

    static native boolean nZonaSegura(boolean ligar);

    /** A alça de um botão na grade 640x448. */
    static final class Alca extends View {
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();
        /**
         * item indexes ITENS for label and icon; id is the native widget index used for reads,
         * writes and the alfa array.
         */
        final int item;
        final int id;
        float x;
        float y;
        float sx;
        float sy;
        private final Bitmap bmp;

        Alca(Context c, int item, int id) {
            super(c);
            this.item = item;
            this.id = id;
            float[] v = nLer(id);
            x = v[0];
            y = v[1];
            sx = v[2];
            sy = v[3];
            bmp = icone(c, ITENS[item][2]);
            aro.setStyle(Paint.Style.STROKE);
            txt.setColor(0xFFFFFFFF);
            txt.setTypeface(fonte);
            txt.setTextAlign(Paint.Align.CENTER);
            txt.setShadowLayer(dp * 3f, 0, 0, 0xFF000000);
            setWillNotDraw(false);
        }

        /**
         * Scale from grid units to pixels; for example, a 1280 px wide area gives 2. It falls back
         * to 1 while the view is detached.
         */
        float escX() {
            View pai = (View) getParent();
            return pai == null ? 1f : pai.getWidth() / 640f;
        }

        float escY() {
            View pai = (View) getParent();
            return pai == null ? 1f : pai.getHeight() / 448f;
        }

        float cxPx() { return x * escX(); }

        float cyPx() { return y * escY(); }

        float rPx() { return sx * escX(); }

        /** Recalcula tamanho e posição da vista depois do layout. */
        void ajustar() {
            post(new Runnable() {
                @Override public void run() {
                    int lado = Math.round(rPx() * 2f + dp * 34f);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                    lp.width = lado;
                    lp.height = Math.round(dp * 18f) + lado;
                    setLayoutParams(lp);
                    float meio = lado / 2f;
                    setTranslationX(cxPx() - meio);
                    setTranslationY(cyPx() - meio);
                    invalidate();
                }
            });
        }

        /**
         * The centre is clamped so the whole circle stays inside the area, then converted back to
         * grid units and written natively. It reuses getWidth() as the side set by ajustar, so no
         * new layout pass is needed.
         */
        void moverPara(float px, float py) {
            View pai = (View) getParent();
            if (pai == null) return;
            float raio = rPx();
            float cx = Math.max(raio, Math.min(pai.getWidth() - raio, px));
            float cy = Math.max(raio, Math.min(pai.getHeight() - raio, py));
            x = cx / escX();
            y = cy / escY();
            nEscrever(id, x, y, sx, sy);
            float meio = getWidth() / 2f;
            setTranslationX(cxPx() - meio);
            setTranslationY(cyPx() - meio);
        }

        /**
         * Width and height change by the same factor, keeping the button's aspect: for example, sx
         * 24 and sy 30 resized to 36 give a factor of 1.5 and sy 45. The view is then resized
         * through ajustar.
         */
        void mudarTamanho(float novo) {
            float v = Math.max(MIN_R, Math.min(MAX_R, novo));
            float fator = v / sx;
            sx = v;
            sy *= fator;
            nEscrever(id, x, y, sx, sy);
            ajustar();
            if (sel == this) atualizarPainel();
        }

        /**
         * Clamped to 0.15..1, stored locally when the id fits the array, and sent to native code
         * either way.
         */
        void mudarAlfa(float novo) {
            float v = Math.max(MIN_ALFA, Math.min(1f, novo));
            if (id < alfa.length) alfa[id] = v;
            nAlfa(id, v);
            invalidate();
            if (sel == this) atualizarPainel();
        }

        @Override protected void onDraw(Canvas canvas) {
            float meio = getWidth() / 2f;
            float raio = rPx();
            if (bmp != null) {
                // The icon is drawn at 90% of the stored visibility: alfa 1 gives 230 of 255 and
                // the 0.15 floor gives 34.
                p.setAlpha(Math.round((id < alfa.length ? alfa[id] : 1f) * 255f * 0.9f));
                r.set(meio - raio, meio - raio, meio + raio, meio + raio);
                canvas.drawBitmap(bmp, null, r, p);
            }
            boolean escolhida = sel == this;
            aro.setColor(escolhida ? NEON : 0xAAFFFFFF);
            aro.setStrokeWidth(dp * (escolhida ? 3f : 1.5f));
            aro.setPathEffect(escolhida
                    ? new DashPathEffect(new float[]{dp * 10f, dp * 6f}, 0) : null);
            // The ring sits 5dp outside the icon's radius, centred in the square part of the view.
            canvas.drawCircle(meio, meio, dp * 5f + raio, aro);
            txt.setTextSize(dp * 11f);
            // The label baseline is 18dp below the circle's bottom edge, inside the extra height
            // that ajustar reserves.
            canvas.drawText(ITENS[item][1], meio, raio + meio + dp * 18f, txt);
        }
    }

    /** O contorno do quadro das armas, desenhado por cima da área. */
    static final class AlcaArmas extends View {
        private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);

        AlcaArmas(Context c) {
            super(c);
            aro.setStyle(Paint.Style.STROKE);
            txt.setColor(0xFFFFFFFF);
            txt.setTypeface(fonte);
            txt.setTextAlign(Paint.Align.CENTER);
            txt.setShadowLayer(dp * 3f, 0, 0, 0xFF000000);
            setWillNotDraw(false);
            // Not clickable, so touches pass through to the area's own onTouchEvent, which decides
            // between buttons and the frame.
            setClickable(false);
            setFocusable(false);
        }

        /**
         * The hit area extends 14dp beyond the frame on each side. It is false while the frame has
         * no rectangle yet.
         */
        boolean contem(float x, float y) {
            RectF q = Armas.retangulo();
            if (q == null) return false;
            q.inset(dp * -14f, dp * -14f);
            return q.contains(x, y);
        }

        @Override protected void onDraw(Canvas canvas) {
            RectF q = Armas.retangulo();
            if (q == null) {
                // o quadro ainda não existe: tenta de novo em breve
                postInvalidateDelayed(120L);
                return;
            }
            // The outline is drawn 6dp outside the frame, with the "ARMAS" label 6dp above it.
            q.inset(dp * -6f, dp * -6f);
            aro.setColor(selArmas ? NEON : 0xAAFFFFFF);
            aro.setStrokeWidth(dp * (selArmas ? 3f : 1.5f));
            aro.setPathEffect(selArmas
                    ? new DashPathEffect(new float[]{dp * 10f, dp * 6f}, 0) : null);
            canvas.drawRoundRect(q, dp * 12f, dp * 12f, aro);
            txt.setTextSize(dp * 11f);
            canvas.drawText("ARMAS", q.centerX(), q.top - dp * 6f, txt);
        }
    }
}
