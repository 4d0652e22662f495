/*
 * Shows an eight-slice radial wheel as a full-screen overlay on the activity's content, driven by
 * touch callbacks from outside the class. A hold calls segurouArmas or segurouEmotes, which arms a
 * delayed open; mover either opens early or aims at a slice, and soltar runs the aimed slice's
 * action or, for emotes released in the hub, reveals the EDITAR button. Each open rebuilds the
 * slice array, either from weapon categories through Armas or from eight favourite emote ids, and
 * installs the callback that acts on the chosen slice. All state is static and shared by the
 * wheel, the drawing view and the favourites editor, so a hold call must set act before anything
 * opens. The editor lists emotes from a JSON asset and stores favourites per nick in shared
 * preferences.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdedor.game.SAMP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RODA radial de armas e emotes, desenhada numa camada por cima do jogo,
 * que segue rodando embaixo.
 *
 * ARMAS   → segura: abre a roda; solta na fatia = pega a arma.
 * EMOTES  → segura: abre a roda; solta na fatia = faz o emote. Solta no
 *           centro = a roda fica aberta e mostra o EDITAR, que abre o
 *           painel de escolha das favoritas.
 */
public final class RodaCeleste {
    private static final String TAG = "BCUI";
    /**
     * When false, every public entry point returns at once and the wheel never opens.
     */
    static final boolean LIGADA = true;

    static final int OURO = 0xFFECCE80, OURO_CLARO = 0xFFFFE7A8, CLARO = 0xFFFFF7E2, AMBAR = 0xFFFFB347;
    /**
     * Main-looper handler; the pending open is posted and removed through this same instance, so
     * removals only cancel what it posted.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    /**
     * Callback installed by montarArmas or montarEmotes and run with the released slice; a new one
     * replaces it on every open.
     */
    interface Escolha { void escolheu(Fatia f); }
    /**
     * valor is a weapon slot (-1 when the category is empty) or an emote id; vazio slices are
     * never chosen, and pouca only changes the subtitle colour.
     */
    static final class Fatia { String nome, sub; int valor; boolean vazio, pouca; Bitmap icone; }

    private RodaCeleste() { }

    // ====== entrada ======
    private static Activity act;
    /**
     * Raw screen coordinates of the press; mover measures every offset from here, so aiming is
     * relative to where the finger went down, not to the drawn centre.
     */
    private static float x0, y0;
    private static int modo;          // 1 = arma · 2 = emote
    private static boolean armada;    // dedo pressionado, esperando o tempo de abrir
    /**
     * True from a successful abrir until fechar; gates aiming in mover and choosing in soltar and
     * onTouchEvent.
     */
    private static boolean aberta;

    static void segurouArmas(Activity a, MotionEvent e) { segurou(a, e, 1); }
    public static void segurouEmotes(Activity a, MotionEvent e) { segurou(a, e, 2); }

    /**
     * Records the press and queues ABRIR; act is set here because abrir, the catalogue, the
     * favourites and the editor all read it.
     */
    private static void segurou(Activity a, MotionEvent e, int m) {
        if (!LIGADA || a == null) return;
        act = a;
        x0 = e.getRawX(); y0 = e.getRawY();
        modo = m;
        armada = true;
        // Removing first keeps a second press from queuing two opens.
        H.removeCallbacks(ABRIR);
        // segurou por SEGURAR_MS = era a roda (clique curto não passa daqui)
        H.postDelayed(ABRIR, SEGURAR_MS);
    }

    /**
     * A release within this many milliseconds counts as a tap and never opens the wheel.
     */
    private static final long SEGURAR_MS = 280;
    private static final Runnable ABRIR = new Runnable() { public void run() {
        // soltar, cancelar or an early open from mover may already have cleared armada, in which
        // case this delayed run does nothing.
        if (!armada) return;
        armada = false;
        abrir();
    }};

    /** dedo se moveu: armada e deslizou >40dp = abre na hora; aberta = aponta a fatia. */
    public static boolean mover(MotionEvent e) {
        if (!LIGADA) return false;
        // While armed, a drag past 40dp opens without waiting; with dp 3 the radius is 120 px, so
        // dx 100 and dy 80 give 16400 > 14400 and it opens.
        if (armada) {
            float dx = e.getRawX() - x0, dy = e.getRawY() - y0;
            float raio = 40f * dp;
            if (dx * dx + dy * dy > raio * raio) { armada = false; H.removeCallbacks(ABRIR); abrir(); }
        }
        // Once open, every move re-aims from the press point and the event is reported as
        // consumed.
        if (aberta && vista != null) {
            vista.apontar(e.getRawX() - x0, e.getRawY() - y0);
            return true;
        }
        return false;
    }

    /** soltou: escolhe a fatia apontada; emote soltou-no-centro = mostra o EDITAR. */
    public static boolean soltar(MotionEvent e) {
        if (!LIGADA) return false;
        // Cancels any pending open so a late ABRIR cannot pop the wheel after the finger is up.
        H.removeCallbacks(ABRIR);
        if (armada) {
            // soltou antes de SEGURAR_MS: era um clique rápido — o toque passa
            // pro jogo, a roda nunca abre
            armada = false;
            return false;
        }
        if (!aberta) return false;
        // -1 means the finger ended inside the 28dp dead zone or nothing was aimed.
        int s = vista != null ? vista.sel : -1;
        // Only emote mode keeps the wheel open on a hub release; in weapon mode the same release
        // closes without choosing.
        if (s < 0 && modo == 2) {
            // soltou no oco da roda: revela o EDITAR (fica aberta até clicar nele)
            if (editar != null) editar.setVisibility(View.VISIBLE);
            return true;
        }
        // Closing before the callback hides the wheel even if the action throws; the throw is only
        // logged.
        fechar();
        if (s >= 0 && fatias != null && s < fatias.length && !fatias[s].vazio && escolha != null) {
            try { escolha.escolheu(fatias[s]); } catch (Throwable t) { Log.w(TAG, "roda: " + t); }
        }
        return true;
    }

    /** desarma e fecha a roda sem escolher. */
    public static void cancelar() {
        // Clears both the pending open and the armed flag so neither a delayed run nor soltar acts
        // afterwards.
        H.removeCallbacks(ABRIR);
        armada = false;
        if (aberta) fechar();
    }

    // ====== camada ======
    private static FrameLayout camada;
    private static Vista vista;
    private static TextView editar;
    private static Fatia[] fatias;
    private static Escolha escolha;
    /**
     * Hub texts shown when no usable slice is aimed; set by the montar methods.
     */
    private static String centroNome = "", centroSub = "", centroInfo = "";
    /**
     * Screen density, refreshed on each open; Vista and Editor multiply every size by it.
     */
    private static float dp = 1f;
    private static Typeface fonte;

    /**
     * Builds the slices for the current mode, creates the overlay on first use, then resets and
     * shows it with a short grow-in; any failure is logged and leaves the wheel closed.
     */
    private static void abrir() {
        try {
            dp = act.getResources().getDisplayMetrics().density;
            // The font is loaded once; if the asset fails, the default bold typeface is used from
            // then on.
            if (fonte == null) try {
                fonte = Typeface.createFromAsset(act.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable t) { fonte = Typeface.DEFAULT_BOLD; }

            // fatias + centro do conteúdo do momento
            if (modo == 1) montarArmas(); else montarEmotes();
            // Stays closed if no slice array exists yet.
            if (fatias == null) return;

            // The overlay and its children are created once and reused; later opens only reset
            // selection and visibility.
            if (camada == null) {
                camada = new FrameLayout(act);
                camada.setClickable(false);   // o dedo solto PASSA (o jogo segue)
                camada.setFocusable(false);
                vista = new Vista(act);
                // Vista fills the overlay and is clickable, so it receives touches that reach the
                // overlay.
                camada.addView(vista, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                editar = new TextView(act);
                editar.setText("✎  EDITAR FAVORITAS");
                editar.setTypeface(fonte);
                editar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                editar.setLetterSpacing(0.08f);
                editar.setTextColor(OURO);
                editar.setGravity(Gravity.CENTER);
                GradientDrawable pil = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0xF0141720, 0xF00A0C12});
                pil.setCornerRadius(16 * dp);
                pil.setStroke(Math.max(1, Math.round(1.2f * dp)), OURO);
                editar.setBackground(pil);
                editar.setPadding(Math.round(16 * dp), 0, Math.round(16 * dp), 0);
                // Opens the favourites panel; the wheel stays visible underneath.
                editar.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Editor.abrir();
                }});
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        Math.round(32 * dp), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                lp.bottomMargin = Math.round(14 * dp);
                camada.addView(editar, lp);

                // addContentView stacks the overlay on top of the activity's existing content.
                act.addContentView(camada, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Each open starts with EDITAR hidden and no slice aimed.
            editar.setVisibility(View.GONE);
            vista.sel = -1;
            vista.setVisibility(View.VISIBLE);
            camada.setVisibility(View.VISIBLE);
            // Keeps the overlay above content views added after it.
            camada.bringToFront();
            // Starts transparent at 90% scale and animates to full over 140 ms.
            vista.setAlpha(0f); vista.setScaleX(0.90f); vista.setScaleY(0.90f);
            vista.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(140).start();
            // Set only after every step succeeded; the catch below resets it.
            aberta = true;
            try { vista.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); } catch (Throwable t) { }
        } catch (Throwable t) {
            Log.e(TAG, "roda: abrir", t);
            aberta = false;
        }
    }

    /**
     * Only hides the overlay; views are kept for the next open, and the armed flag and editor
     * panel are untouched.
     */
    private static void fechar() {
        aberta = false;
        if (camada != null) camada.setVisibility(View.GONE);
    }

    // ====== ARMAS ======
    // 8 categorias: cada uma lista os slots do jogo que cabem nela; a fatia
    // mostra o primeiro slot que o jogador tem (Armas.temArmaRoda).
    private static final String[] CAT_NOME = { "FUZIL", "SNIPER", "ARREMESSO", "ESPECIAL", "CORPO A CORPO", "PISTOLA", "ESPINGARDA", "SMG" };
    /**
     * Rows match CAT_NOME by index; slots in a row are tried in order, so CORPO A CORPO prefers
     * slot 1 over slot 0.
     */
    private static final int[][] CAT_SLOTS = {
        {5},                 // FUZIL
        {6},                 // SNIPER
        {8},                 // ARREMESSO
        {7,9,10,11,12},      // ESPECIAL
        {1,0},               // CORPO A CORPO
        {2},                 // PISTOLA
        {3},                 // ESPINGARDA
        {4},                 // SMG
    };
    /**
     * Per-category icon type passed to Armas.icone when the category holds no weapon.
     */
    private static final int[] CAT_ICONE = { 31, 34, 16, 43, 4, 22, 25, 29 };
    /**
     * Default favourite emote ids, always eight; catalogo() overwrites them in place when the JSON
     * has an eight-entry padrao.
     */
    private static int[] padrao = { 1, 348, 102, 349, 256, 99, 107, 106 }; // emotes_roda.json pode sobrescrever

    /**
     * Fills eight weapon slices, one per category, then sets the hub to the weapon in hand and the
     * action to Armas.escolher with the slot.
     */
    private static void montarArmas() {
        int sMao = Armas.slotNaMao();
        Fatia[] fs = new Fatia[8];
        for (int i = 0; i < 8; i++) {
            Fatia f = new Fatia();
            f.nome = CAT_NOME[i];
            f.valor = -1;
            // The first owned slot wins; for ESPECIAL, with 7 missing and 9 owned, valor becomes
            // 9.
            for (int s : CAT_SLOTS[i]) if (Armas.temArmaRoda(s)) { f.valor = s; break; }
            f.vazio = f.valor < 0;
            int tipo = f.vazio ? CAT_ICONE[i] : Armas.tipoRoda(f.valor);
            // Slot 0 forces icon type 0 instead of Armas.tipoRoda.
            if (!f.vazio && f.valor == 0) tipo = 0; // soco mostra a mão
            f.icone = Armas.icone(act, f.vazio ? CAT_ICONE[i] : tipo);
            f.sub = f.vazio ? "vazio" : Armas.textoRoda(f.valor);
            f.pouca = !f.vazio && Armas.poucaRoda(f.valor);
            fs[i] = f;
        }
        fatias = fs;
        centroNome = Armas.nomeRoda(sMao);
        centroSub = "NA MÃO";
        centroInfo = Armas.textoRoda(sMao);
        escolha = new Escolha() { public void escolheu(Fatia f) { Armas.escolher(f.valor); } };
        if (editar != null) editar.setVisibility(View.GONE);
    }

    private static JSONArray catalogo;
    /**
     * Loads the catalogue asset once; on any failure it caches an empty array, so later calls do
     * not retry, the editor list stays empty and names fall back to "Emote N".
     */
    static JSONArray catalogo() {
        if (catalogo != null) return catalogo;
        try (InputStream in = act.getAssets().open("bc_hud/emotes_roda.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192]; int n;
            while ((n = in.read(b)) > 0) bos.write(b, 0, n);
            JSONObject o = new JSONObject(bos.toString("UTF-8"));
            catalogo = o.getJSONArray("emotes");
            JSONArray p = o.optJSONArray("padrao");
            // Applied only when exactly eight entries exist; an entry that is not a number keeps
            // its current value.
            if (p != null && p.length() == 8) for (int i = 0; i < 8; i++) padrao[i] = p.optInt(i, padrao[i]);
        } catch (Throwable t) { Log.e(TAG, "roda: emotes_roda.json", t); catalogo = new JSONArray(); }
        return catalogo;
    }
    static String nomeEmote(int id) {
        // Ids are 1-based positions: id 1 reads the first catalogue entry, and id 0 or one past
        // the end yields "Emote N".
        JSONObject e = catalogo().optJSONObject(id - 1);
        return e != null ? e.optString("nome", "Emote " + id) : "Emote " + id;
    }

    /** favoritas de cada personagem: 8 ids de emote (prefs por nick). */
    private static String chaveFav() {
        String n = ""; try { n = Hud.nickAtual(); } catch (Throwable t) { }
        return "fav_" + (n == null || n.isEmpty() ? "_" : n.toLowerCase());
    }
    /**
     * Returns a copy of the defaults overwritten by the stored comma list; with "5,7,x" the first
     * two come from the list, parsing stops at "x" and the rest stay defaults.
     */
    static int[] favoritas() {
        catalogo(); // carrega o padrão do json antes de copiar
        // Cloning keeps callers that edit the result from changing the defaults.
        int[] fav = padrao.clone();
        try {
            String s = act.getSharedPreferences("bc_roda_emotes", Context.MODE_PRIVATE).getString(chaveFav(), null);
            if (s != null) {
                String[] p = s.split(",");
                for (int i = 0; i < 8 && i < p.length; i++) fav[i] = Integer.parseInt(p[i].trim());
            }
        } catch (Throwable t) { }
        return fav;
    }
    /**
     * Writes exactly the first eight entries as a comma list, so fav must hold at least eight;
     * apply stores in the background.
     */
    static void salvarFavoritas(int[] fav) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) { if (i > 0) s.append(','); s.append(fav[i]); }
        try { act.getSharedPreferences("bc_roda_emotes", Context.MODE_PRIVATE).edit().putString(chaveFav(), s.toString()).apply(); } catch (Throwable t) { }
    }

    /**
     * Loaded once and shared by every emote slice; if the asset fails it stays null and slices
     * draw without an icon.
     */
    private static Bitmap icDanca;
    /**
     * Builds one slice per favourite, named from the catalogue, and sets the action to send
     * "/emote <id>" through the chat.
     */
    private static void montarEmotes() {
        int[] fav = favoritas();
        if (icDanca == null) try (InputStream in = act.getAssets().open("bc_hud/cel_danca.png")) {
            icDanca = BitmapFactory.decodeStream(in);
        } catch (Throwable t) { }
        Fatia[] fs = new Fatia[8];
        for (int i = 0; i < 8; i++) {
            Fatia f = new Fatia();
            f.valor = fav[i];
            f.nome = nomeEmote(fav[i]).toUpperCase();
            f.sub = "favorita " + (i + 1);
            f.icone = icDanca;
            fs[i] = f;
        }
        fatias = fs;
        centroNome = "EMOTES";
        centroSub = "solte pra fazer";
        centroInfo = "";
        escolha = new Escolha() { public void escolheu(Fatia f) {
            enviar("/emote " + f.valor);
        }};
    }

    /** manda a linha pro chat do jogo (ui._chatSend). */
    static void enviar(String cmd) {
        try {
            SAMP s = (SAMP) act;
            if (s.ui != null) s.ui._chatSend(cmd);
        } catch (Throwable t) { Log.w(TAG, "roda enviar: " + t); }
    }

    static boolean aberta() {
        return aberta;
    }

    // ====== desenho + toque da roda ======
    static final class Vista extends View {
        /**
         * Aimed slice 0 to 7 clockwise from the top, or -1; read by soltar, onDraw and the hub
         * texts.
         */
        int sel = -1;
        private final Paint pFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pFatia = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pFilete = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pBrilho = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pIc = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Path p = new Path();
        private final RectF ro = new RectF(), ri = new RectF(), rb = new RectF();

        Vista(Context c) {
            super(c);
            // Clickable so the view gets the whole touch stream; onTouchEvent then consumes every
            // event while visible.
            setClickable(true);
            pFilete.setStyle(Paint.Style.STROKE);
            pBrilho.setStyle(Paint.Style.STROKE);
            pTxt.setTypeface(fonte);
            pTxt.setTextAlign(Paint.Align.CENTER);
            pTxt.setShadowLayer(3f, 0, 1f, 0xCC000000);
        }

        /**
         * Turns an offset from the press point into a slice: atan2(dx, -dy) gives 0 at the top and
         * 90 to the right, and adding 22.5 centres slice 0 on the top; dx 50, dy 50 gives 135°,
         * floor(157.5 / 45) = 3, the lower-right slice.
         */
        void apontar(float dx, float dy) {
            int nova = -1;
            // Inside 28dp nothing is aimed, so returning to the centre clears the selection.
            if ((float) Math.hypot(dx, dy) > 28 * dp) {
                double ang = Math.toDegrees(Math.atan2(dx, -dy)); // −180..180, 0 = cima
                if (ang < 0) ang += 360;
                nova = ((int) Math.floor((ang + 22.5) / 45.0)) % 8;
            }
            // Vibrates and redraws only when the slice changes; clearing to -1 redraws without a
            // tick.
            if (nova != sel) {
                sel = nova;
                if (nova >= 0) try { performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK); } catch (Throwable t) { }
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas c) {
            if (fatias == null) return;
            final float w = getWidth(), h = getHeight();
            final float cx = w / 2f, cy = h * 0.48f;
            final float ro2 = Math.min(w, h) * 0.38f;
            final float ri2 = ro2 * 0.36f;

            // véu leve (a cidade TEM que aparecer embaixo)
            c.drawColor(0x8C05060A);
            // A new gradient is built on every draw, around 1.35 times the outer radius.
            pFundo.setShader(new RadialGradient(cx, cy, ro2 * 1.35f,
                    new int[] { 0x33ECCE80, 0x00ECCE80 }, null, Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, ro2 * 1.35f, pFundo);

            // Starting at -112.5° puts slice 0's middle at -90°, straight up, matching apontar.
            float a0 = -90f - 22.5f;
            ro.set(cx - ro2, cy - ro2, cx + ro2, cy + ro2);
            ri.set(cx - ri2, cy - ri2, cx + ri2, cy + ri2);

            for (int i = 0; i < 8; i++) {
                final boolean sel1 = i == sel;
                final Fatia f = fatias[i];
                final float ini = a0, fim = a0 + 45f;
                a0 += 45f;
                // a fatia apontada cresce pra fora
                final float exp = sel1 ? ro2 + 10f * dp : ro2;

                // miolo da fatia (vidro fumê)
                rb.set(cx - exp, cy - exp, cx + exp, cy + exp);
                p.reset();
                // Outer arc insets 1.2° at each end and the inner arc runs back the same span;
                // closing joins them into a ring segment with a 2.4° gap to each neighbour.
                p.arcTo(rb, ini + 1.2f, 42.6f, true);
                p.arcTo(ri, fim - 1.2f, -42.6f, false);
                p.close();
                pFatia.setColor(sel1 ? 0xF0342A16 : (f.vazio ? 0x990A0C12 : 0xD90E1018));
                c.drawPath(p, pFatia);
                // borda ouro
                pFilete.setStrokeWidth(dp * (sel1 ? 2.2f : 1.2f));
                pFilete.setColor(sel1 ? OURO : (f.vazio ? 0x40ECCE80 : 0x80ECCE80));
                c.drawPath(p, pFilete);
                if (sel1) {
                    // brilho externo
                    pBrilho.setStrokeWidth(5f * dp);
                    pBrilho.setColor(0xCCECCE80);
                    pBrilho.setShadowLayer(10f * dp, 0, 0, OURO);
                    // Glow arc sits 9dp outside the slice and is cut 3° shorter at each end than
                    // the slice edge.
                    rb.set(cx - exp - 9f * dp, cy - exp - 9f * dp, cx + exp + 9f * dp, cy + exp + 9f * dp);
                    c.drawArc(rb, ini + 1.2f + 3.0f, 36.6f, false, pBrilho);
                    pBrilho.clearShadowLayer();
                }

                // ícone + rótulo no meio da faixa
                final double ang = Math.toRadians(-90 + i * 45);
                // Halfway across the ring, pushed 6dp outward when selected to follow the grown
                // slice.
                final float mid = (ro2 + ri2) / 2f + (sel1 ? 6f * dp : 0f);
                final float icx = cx + (float) (Math.cos(ang) * mid);
                final float icy = cy + (float) (Math.sin(ang) * mid);
                final int cor = sel1 ? OURO : (f.vazio ? 0xFF6E6A62 : CLARO);
                final float tam = (ro2 - ri2) * (sel1 ? 0.42f : 0.36f);
                if (f.icone != null) {
                    // SRC_IN keeps the icon's alpha shape and fills it with the state colour.
                    pIc.setColorFilter(new PorterDuffColorFilter(cor, PorterDuff.Mode.SRC_IN));
                    // Scales the longer side to tam and lifts the icon by 0.28 tam so the labels
                    // fit below.
                    float k = tam / Math.max(f.icone.getWidth(), f.icone.getHeight());
                    float iw = f.icone.getWidth() * k, ih = f.icone.getHeight() * k;
                    rb.set(icx - iw / 2f, icy - ih / 2f - tam * 0.28f,
                            icx + iw / 2f, icy + ih / 2f - tam * 0.28f);
                    c.drawBitmap(f.icone, null, rb, pIc);
                }
                pTxt.setTextSize(dp * (sel1 ? 12.5f : 11f));
                pTxt.setColor(sel1 ? OURO : (f.vazio ? 0xFF8C877D : CLARO));
                c.drawText(cortar(f.nome, 16), icx, icy + tam * 0.48f, pTxt);
                if (f.sub != null) {
                    pTxt.setTextSize(dp * 9.5f);
                    pTxt.setColor(f.vazio ? 0xFF6E6A62 : (f.pouca ? AMBAR : 0xFFCDC6B6));
                    c.drawText(cortar(f.sub, 18), icx, icy + tam * 0.48f + dp * 12.5f, pTxt);
                }
            }

            // chapéu central (vira a legenda da fatia)
            boolean temSel = sel >= 0;
            Fatia fs = temSel ? fatias[sel] : null;
            // The hub mirrors an aimed non-empty slice; an empty or missing one falls back to the
            // centre texts.
            String cN = fs != null && !fs.vazio ? fs.nome : centroNome;
            String cS = fs != null && !fs.vazio ? (modo == 1 ? "SOLTE PRA PEGAR" : "SOLTE PRA FAZER") : centroSub;
            // Weapons repeat the slice subtitle in the hub; emotes show none.
            String cI = fs != null && !fs.vazio ? (modo == 1 ? fs.sub : "") : centroInfo;
            pFatia.setColor(0xF208090E);
            c.drawCircle(cx, cy, ri2 - 6f * dp, pFatia);
            pFilete.setStrokeWidth(2f * dp); pFilete.setColor(OURO);
            c.drawCircle(cx, cy, ri2 - 6f * dp, pFilete);
            pFilete.setStrokeWidth(1f * dp); pFilete.setColor(0x47ECCE80);
            c.drawCircle(cx, cy, ri2 - 13f * dp, pFilete);
            pTxt.setColor(CLARO);
            pTxt.setTextSize(dp * 15f);
            c.drawText(cortar(cN, 14), cx, cy - 4f * dp, pTxt);
            pTxt.setColor(OURO);
            pTxt.setTextSize(dp * 9.5f);
            c.drawText(cS, cx, cy + 12f * dp, pTxt);
            if (cI != null && !cI.isEmpty()) {
                pTxt.setColor(CLARO);
                pTxt.setTextSize(dp * 11f);
                c.drawText(cI, cx, cy + 27f * dp, pTxt);
            }

            // título acima da roda
            pTxt.setColor(OURO);
            pTxt.setTextSize(dp * 15f);
            c.drawText(modo == 1 ? "RODA DE ARMAS" : "RODA DE EMOTES", cx, cy - ro2 - 22f * dp, pTxt);
        }

        /**
         * Caps the length at n by keeping n - 1 characters plus an ellipsis; a 20-character name
         * with n 14 becomes 13 characters and "…".
         */
        private static String cortar(String s, int n) {
            if (s == null) return "";
            return s.length() > n ? s.substring(0, n - 1) + "…" : s;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Handles direct taps on the open wheel with view-local coordinates, unlike the raw
            // offsets used by mover.
            if (e.getActionMasked() == MotionEvent.ACTION_UP && aberta) {
                // toque na rosquinha escolhe; fora do anel fecha sem escolher.
                final float cx = getWidth() / 2f, cy = getHeight() * 0.48f;
                // Recomputes the geometry from onDraw so hit testing matches the drawn ring.
                final float ro2 = Math.min(getWidth(), getHeight()) * 0.38f;
                final float ri2 = ro2 * 0.36f;
                float dx = e.getX() - cx, dy = e.getY() - cy;
                float d = (float) Math.hypot(dx, dy);
                int hit = -1;
                // 12dp past the outer edge covers the 10dp growth of an aimed slice; a release in
                // the hub or outside the ring closes without choosing.
                if (d > ri2 && d < ro2 + 12f * dp) {
                    double ang = Math.toDegrees(Math.atan2(dx, -dy));
                    if (ang < 0) ang += 360;
                    hit = ((int) Math.floor((ang + 22.5) / 45.0)) % 8;
                }
                fechar();
                if (hit >= 0 && fatias != null && !fatias[hit].vazio && escolha != null) {
                    try { escolha.escolheu(fatias[hit]); } catch (Throwable t) { Log.w(TAG, "roda: " + t); }
                }
                return true;
            }
            // Every other event is consumed too, so touches on the visible wheel do not fall
            // through to the game.
            return true;
        }
    }

    // ====== EDITAR: painel de escolha das favoritas ======
    static final class Editor {
        /**
         * Panel views are built once on first open and then only shown, hidden and refilled.
         */
        private static FrameLayout painel;
        private static LinearLayout lista, slots, cats;
        /**
         * Vacancy that the next tapped emote fills; it advances after each pick and wraps from 7
         * to 0.
         */
        private static int slotSel = 0;
        /**
         * Working copy reloaded from favoritas() on each open; only PRONTO saves it.
         */
        private static int[] fav;
        /**
         * Compared with each catalogue entry's "cat" field to filter the list.
         */
        private static String catSel = "dancas";
        private static final String[][] CATS = {
            { "dancas", "DANÇAS" }, { "gestos", "GESTOS" }, { "poses", "POSES" },
            { "sentar", "SENTAR" }, { "acoes", "AÇÕES" }, { "classicas", "CLÁSSICAS" }, { "vip", "VIP" }
        };

        /**
         * Reloads favourites, builds the panel on first use, then repaints vacancies, categories
         * and list from the current state.
         */
        static void abrir() {
            try {
                fav = favoritas();
                if (painel == null) montar();
                painel.setVisibility(View.VISIBLE);
                pintarSlots(); pintarCats(); pintarLista();
            } catch (Throwable t) { Log.e(TAG, "roda: editor", t); }
        }
        static void fechar() { if (painel != null) painel.setVisibility(View.GONE); }

        private static TextView txt(String s, float sp, int cor) {
            TextView t = new TextView(act);
            t.setText(s); t.setTypeface(fonte);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            t.setTextColor(cor); t.setIncludeFontPadding(false);
            return t;
        }
        /**
         * on selects the highlighted gradient and the thicker border used for the current vacancy,
         * category or an emote already in the favourites.
         */
        private static GradientDrawable pil(boolean on) {
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    on ? new int[] { 0xF0342A16, 0xF01A150B } : new int[] { 0xD9141720, 0xD90A0C12 });
            g.setCornerRadius(12 * dp);
            g.setStroke(Math.max(1, Math.round((on ? 1.5f : 1f) * dp)), on ? OURO : 0x5CECCE80);
            return g;
        }

        /**
         * Dimmed full-screen backdrop that consumes taps, with a centred box of title row, hint,
         * vacancy row, category row and the scrolling emote grid.
         */
        private static void montar() {
            painel = new FrameLayout(act);
            painel.setBackgroundColor(0x99000000);
            painel.setClickable(true);
            LinearLayout box = new LinearLayout(act);
            box.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable caixa = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { 0xF21B1E28, 0xF20C0E15, 0xF70A0C12 });
            caixa.setCornerRadius(16 * dp);
            caixa.setStroke(Math.max(1, Math.round(1.5f * dp)), OURO);
            box.setBackground(caixa);
            int pad = Math.round(14 * dp);
            box.setPadding(pad, pad, pad, pad);

            // topo: título + PRONTO
            LinearLayout top = new LinearLayout(act);
            top.setGravity(Gravity.CENTER_VERTICAL);
            top.addView(txt("EMOTES FAVORITOS DA RODA", 15, OURO),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView ok = txt("PRONTO", 12, 0xFF1A1408);
            ok.setGravity(Gravity.CENTER);
            GradientDrawable bt = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFF6E1A4, 0xFFD9B47A });
            bt.setCornerRadius(14 * dp); ok.setBackground(bt);
            ok.setPadding(Math.round(16 * dp), 0, Math.round(16 * dp), 0);
            ok.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Saves and hides the panel; the wheel overlay is left as it is.
                salvarFavoritas(fav); fechar();
            }});
            top.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(30 * dp)));
            box.addView(top);
            TextView dica = txt("Toque numa das 8 vagas e depois no emote que vai nela.", 11, 0xFFCDC6B6);
            LinearLayout.LayoutParams ldic = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ldic.topMargin = Math.round(6 * dp);
            box.addView(dica, ldic);

            // 8 vagas
            slots = new LinearLayout(act); slots.setOrientation(LinearLayout.HORIZONTAL);
            HorizontalScrollView hs = new HorizontalScrollView(act);
            hs.setHorizontalScrollBarEnabled(false); hs.addView(slots);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.topMargin = Math.round(10 * dp);
            box.addView(hs, lp2);

            // categorias
            cats = new LinearLayout(act);
            HorizontalScrollView hc = new HorizontalScrollView(act);
            hc.setHorizontalScrollBarEnabled(false); hc.addView(cats);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.topMargin = Math.round(10 * dp);
            box.addView(hc, lp3);

            // grade de emotes
            ScrollView sv = new ScrollView(act);
            lista = new LinearLayout(act); lista.setOrientation(LinearLayout.VERTICAL);
            sv.addView(lista);
            // Height 0 with weight 1 gives the list whatever height the box has left.
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            lp4.topMargin = Math.round(8 * dp);
            box.addView(sv, lp4);

            // Box size is taken once from the decor view at build time, 62% by 86%; on 2400×1080
            // that is 1488×929.
            View dv = act.getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    Math.round(dv.getWidth() * 0.62f), Math.round(dv.getHeight() * 0.86f), Gravity.CENTER);
            painel.addView(box, lp);
            act.addContentView(painel, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Rebuilds all eight vacancy buttons; tapping one moves the selection and repaints this
         * row.
         */
        private static void pintarSlots() {
            slots.removeAllViews();
            for (int i = 0; i < 8; i++) {
                final int k = i;
                TextView t = txt((i + 1) + "  " + nomeEmote(fav[i]), 11, i == slotSel ? OURO : CLARO);
                t.setGravity(Gravity.CENTER);
                t.setBackground(pil(i == slotSel));
                t.setPadding(Math.round(10 * dp), 0, Math.round(10 * dp), 0);
                t.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { slotSel = k; pintarSlots(); }});
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(30 * dp));
                if (i > 0) lp.leftMargin = Math.round(6 * dp);
                slots.addView(t, lp);
            }
        }
        /**
         * Tapping a category repaints both the category row and the list for it.
         */
        private static void pintarCats() {
            cats.removeAllViews();
            for (int i = 0; i < CATS.length; i++) {
                final String id = CATS[i][0];
                boolean on = id.equals(catSel);
                TextView t = txt(CATS[i][1], 11, on ? OURO : CLARO);
                t.setGravity(Gravity.CENTER);
                t.setBackground(pil(on));
                t.setPadding(Math.round(12 * dp), 0, Math.round(12 * dp), 0);
                t.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { catSel = id; pintarCats(); pintarLista(); }});
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(26 * dp));
                if (i > 0) lp.leftMargin = Math.round(6 * dp);
                cats.addView(t, lp);
            }
        }
        /**
         * Lays the current category's emotes out four per row; col counts only shown entries, and
         * a new row starts whenever col is a multiple of 4.
         */
        private static void pintarLista() {
            lista.removeAllViews();
            JSONArray arr = catalogo();
            int col = 0; LinearLayout linha = null;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject e = arr.optJSONObject(i);
                if (e == null || !catSel.equals(e.optString("cat"))) continue;
                // nomeEmote looks names up by position id - 1, so the vacancy labels match this
                // entry only when its "i" equals its index plus one.
                final int idEmote = e.optInt("i");
                if (col % 4 == 0) {
                    linha = new LinearLayout(act);
                    LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(30 * dp));
                    if (col > 0) lpl.topMargin = Math.round(6 * dp);
                    lista.addView(linha, lpl);
                }
                boolean marcado = false;
                // Marked when the id sits in any vacancy; duplicates across vacancies are allowed.
                for (int f : fav) if (f == idEmote) marcado = true;
                TextView t = txt(e.optString("nome") + (e.optBoolean("vip") ? "  ★" : ""), 11,
                        marcado ? OURO : CLARO);
                t.setGravity(Gravity.CENTER); t.setSingleLine(true);
                t.setBackground(pil(marcado));
                t.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    // Fills the current vacancy and moves on, so picking with slotSel 7 fills
                    // vacancy 8 and wraps the selection to 0.
                    fav[slotSel] = idEmote;
                    slotSel = (slotSel + 1) % 8;     // avança pra próxima vaga
                    pintarSlots(); pintarLista();
                }});
                LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                if (col % 4 > 0) lpt.leftMargin = Math.round(6 * dp);
                linha.addView(t, lpt);
                col++;
            }
            // completa a última linha (alinhamento visual da grade)
            if (linha != null) while (col % 4 != 0) {
                linha.addView(new View(act), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)); col++;
            }
        }
    }
}
