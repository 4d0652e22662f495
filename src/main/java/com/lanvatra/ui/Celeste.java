/*
 * Draws two overlay views over the game: a HUD layer with the money pill and its animated change,
 * the mission card, a direction card with arrow and distance and a live coordinate strip, plus a
 * centred banner for game text. All state is static: dinheiro, dados, gameText and novaConexao
 * write it, and onDraw of each instance reads it. ligar must run first, because it creates both
 * views and starts TICK on the main-looper handler, which keeps repainting every 33 or 100 ms.
 * Game text is parsed by interpretar into lines of [text, colour] runs, which desenharAviso lays
 * out, scales and fades.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * HUD desenhada por cima do jogo: o dinheiro com a variação ("+ R$ 350"),
 * a caixa da missão, a seta com a distância até o destino marcado, as
 * coordenadas X/Y/Z ao vivo e o aviso central com o texto de GAMETEXT.
 */
public final class Celeste extends View {

    private static final String TAG = "BCUI";

    // Paleta celeste (ARGB)
    static final int OURO = 0xffecce80, OURO2 = 0xffffc83c, PEROLA = 0xfff4f1ea,
            GELO = 0xff9fdcff, VERDE = 0xff4cff7a, AMBAR = 0xffffb45a,
            CINZA = 0xffc8c8d7, ROXO = 0xffc9a2ff;

    /**
     * Main-looper handler. TICK and the parsing posted by gameText run on the UI thread, so they
     * can call invalidate directly.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());

    // estado do jogador
    private static boolean temDinheiro;
    /**
     * dinheiro is the last balance. delta is the accumulated change shown under it. deltaEm is the
     * uptime in ms of the last change, which drives both the 1.5 s merge window and the 3 s
     * display.
     */
    private static long dinheiro, delta, deltaEm;
    /**
     * Mission title, chip text beside the title capsule, and one-line description. miT == null
     * hides the whole card.
     */
    private static String miT, miC, miD;
    /**
     * Progress percent and distance in metres. -1 means absent, which hides the bar or the metres
     * text; with both absent the card shrinks from 0.165 to 0.130 of the view height.
     */
    private static int miP = -1, miM = -1;

    /**
     * null means no destination, so the arrow card is hidden and the minimap is not read for it.
     */
    private static String buN;       // rótulo do destino marcado
    private static float buX, buY;   // onde fica (só isso a seta usa)
    /**
     * Shows the X/Y/Z strip.
     */
    private static boolean coords;

    // aviso central (GAMETEXT)
    private static List<List<Object[]>> avLinhas;
    /**
     * avIni starts the 180 ms opening; after avFim the banner fades over 300 ms, and TICK drops it
     * 400 ms after avFim.
     */
    private static long avIni, avFim;
    /**
     * Values >= 4 select the "grande" layout: a smaller highlight font (0.050 vs 0.078 of height)
     * and the box placed lower (27% vs 22%).
     */
    private static int avEstilo;

    /** Leitura do minimapa: [0..2] = x, y, z; [4] = ângulo somado ao rumo da seta. */
    private static final float[] lido = new float[8];

    /**
     * Kept only so idioma can read the language preference.
     */
    private static Activity act;
    private static Typeface fExtra, fBold, fMedio;
    /**
     * hud is the HUD instance, aviso the banner instance; a non-null hud marks ligar as done.
     */
    private static Celeste hud, aviso;

    /** Um único relógio mexe nas duas camadas. */
    private static final Runnable TICK = new Runnable() {
        // Example: a money change 1 s ago makes vivo true, so the HUD is redrawn and the next tick
        // comes in 33 ms; with nothing animating, ticks come every 100 ms. The runnable always
        // reposts itself, so once started the loop never ends.
        @Override public void run() {
            long now = SystemClock.uptimeMillis();
            // The HUD is only redrawn when it changes frame by frame: the arrow and coords follow
            // the live position, and the delta animates. 3200 ms covers the 3000 ms draw window,
            // so the frame that hides the delta is still drawn.
            if (buN != null || coords
                    || (delta != 0 && now - deltaEm < 3200)) {
                if (hud != null) hud.invalidate();
            }
            if (aviso != null && avLinhas != null) {
                // The 400 ms grace covers the 300 ms fade. Clearing avLinhas then stops banner
                // drawing and lets the loop fall back to 100 ms.
                if (now > avFim + 400) { avLinhas = null; aviso.invalidate(); }
                else aviso.invalidate();
            }
            // ~30fps enquanto algo anima, 10fps parado.
            boolean vivo = avLinhas != null || delta != 0 && now - deltaEm < 3200;
            H.postDelayed(this, vivo ? 33 : 100);
        }
    };

    /**
     * Selects which of the two drawings onDraw makes.
     */
    private final boolean ehAviso;
    /**
     * Screen density; used only for stroke widths and blur radius, while layout sizes are
     * fractions of the view height.
     */
    private final float dp;
    private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint aro = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brilho = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * r and p are reused on every frame; each HUD section overwrites r, so its value only holds
     * within the section that set it.
     */
    private final RectF r = new RectF();
    private final Path p = new Path();

    private Celeste(Context context, boolean ehAviso) {
        super(context);
        this.ehAviso = ehAviso;
        dp = context.getResources().getDisplayMetrics().density;
        // Camada só de desenho: não pega foco nem toque.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);
        aro.setStyle(Paint.Style.STROKE);
        brilho.setStyle(Paint.Style.STROKE);
        // The blur turns brilho's stroke into the soft halo that vidro draws when brilhar is set.
        brilho.setMaskFilter(new BlurMaskFilter(6 * dp, BlurMaskFilter.Blur.NORMAL));
        setLayerType(LAYER_TYPE_SOFTWARE, null); // BlurMaskFilter precisa de camada software
    }

    /** Idempotente: só liga uma vez. */
    static void ligar(Activity atividade, FrameLayout hudLayer) {
        // A null activity, or a second call, returns at once, so a later call with another layer
        // is ignored.
        if (atividade == null || hud != null) return;
        act = atividade;
        // Fallback chain: ExtraBold falls back to DEFAULT_BOLD, Bold to ExtraBold, Medium to Bold,
        // so all three fonts end up non-null.
        try { fExtra = Typeface.createFromAsset(atividade.getAssets(),
                "bc_lancador/RobotoCondensed-ExtraBold.ttf"); }
        catch (Throwable t) { fExtra = Typeface.DEFAULT_BOLD; }
        try { fBold = Typeface.createFromAsset(atividade.getAssets(),
                "bc_lancador/RobotoCondensed-Bold.ttf"); }
        catch (Throwable t) { fBold = fExtra; }
        try { fMedio = Typeface.createFromAsset(atividade.getAssets(),
                "bc_lancador/RobotoCondensed-Medium.ttf"); }
        catch (Throwable t) { fMedio = fBold; }

        // A HUD entra no FrameLayout dado; o aviso sobe por cima de tudo no conteúdo da Activity.
        hud = new Celeste(atividade, false);
        // hudLayer must be non-null here, or addView throws after the fonts are already set.
        hudLayer.addView(hud, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.LEFT));
        aviso = new Celeste(atividade, true);
        try {
            // If adding the banner fails it is only logged; aviso stays set, so gameText keeps
            // accepting text.
            atividade.addContentView(aviso, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable t) { Log.w(TAG, "celeste aviso: " + t); }
        // Reached only on the first successful call, so one tick loop runs.
        H.post(TICK);
    }

    static void novaConexao() {
        // The balance value is kept, but temDinheiro=false makes the next dinheiro call store
        // without animating a change.
        miT = null; buN = null; coords = false; temDinheiro = false;
        delta = 0; avLinhas = null;
        // postInvalidate lets this be called off the UI thread.
        redesenhar();
    }

    private static void redesenhar() {
        if (hud != null) hud.postInvalidate();
        if (aviso != null) aviso.postInvalidate();
    }

    // ===== estado vindo da conexão =====

    /** Atualiza o dinheiro; com animar, acumula a variação mostrada. */
    static void dinheiro(long dolares, boolean animar) {
        // Animates only when a previous balance exists, the caller asks for it, and the value
        // changed; the first call after start or reset only stores the value.
        if (temDinheiro && animar && dolares != dinheiro) {
            long now = SystemClock.uptimeMillis();
            // Example: balance 1000 becomes 1200 at t=0, so delta=200; it becomes 1350 at t=1000
            // ms, which has the same sign and is within 1500 ms, so delta=350; it drops by 50 at
            // t=1200, which has the opposite sign, so delta=-50.
            long dif = dolares - dinheiro;
            // variações do mesmo sinal em até 1,5 s somam num delta só; senão o delta recomeça.
            if (delta != 0 && now - deltaEm < 1500 && Long.signum(delta) == Long.signum(dif)) delta += dif;
            else delta = dif;
            // Every change restarts both the merge window and the 3 s display.
            deltaEm = now;
        }
        dinheiro = dolares;
        temDinheiro = true;
        redesenhar();
    }

    /** Pacote com "mi" (missão), "bu" (destino) e/ou "co" (coordenadas); objeto vazio limpa. */
    static void dados(org.json.JSONObject j) {
        // Each key is handled on its own, and keys that are absent keep their previous state. A
        // null packet or a bad value ends in the catch and is only logged.
        try {
            boolean mudou = false;
            if (j.has("mi")) {
                org.json.JSONObject mi = j.optJSONObject("mi");
                // "mi" that is present but not an object, or empty, hides the card. The other
                // mission fields keep stale values, but they are not drawn while miT is null.
                if (mi == null || mi.length() == 0) miT = null;
                else {
                    // Missing fields get defaults: the title "MISSÃO", empty texts, and -1 to hide
                    // the bar and metres.
                    miT = mi.optString("t", "MISSÃO");
                    miC = mi.optString("c", "");
                    miD = mi.optString("d", "");
                    miP = mi.optInt("p", -1);
                    miM = mi.optInt("m", -1);
                }
                mudou = true;
            }
            if (j.has("bu")) {
                org.json.JSONObject bu = j.optJSONObject("bu");
                // A "bu" without "x" clears the destination; a missing "y" reads as 0.
                if (bu == null || !bu.has("x")) buN = null;
                else {
                    buN = bu.optString("n", "");
                    buX = (float) bu.optDouble("x", 0);
                    buY = (float) bu.optDouble("y", 0);
                }
                mudou = true;
            }
            // Any non-zero "co" turns the strip on.
            if (j.has("co")) { coords = j.optInt("co", 0) != 0; mudou = true; }
            if (mudou) redesenhar();
        } catch (Throwable t) { Log.w(TAG, "celeste: " + t); }
    }

    // ===== GAMETEXT: o banner central com o texto do jogo =====
    // O texto chega em bytes windows-1252.

    public static boolean gameText(final byte[] cp1252, final int tMs, final int estilo) {
        // Returns false before ligar or for null bytes. true only means parsing was queued, even
        // if the text turns out empty.
        if (aviso == null || cp1252 == null) return false;
        String s;
        // Falls back to the platform default charset if windows-1252 is unavailable.
        try { s = new String(cp1252, "windows-1252"); } catch (Throwable t) { s = new String(cp1252); }
        final String texto = s;
        // The parse and the state swap run on the UI thread, so TICK and onDraw always see a
        // complete line list.
        H.post(new Runnable() {
            @Override public void run() {
                List<List<Object[]>> l = interpretar(texto);
                // Text made only of codes or blanks removes the banner currently shown.
                if (l.isEmpty()) avLinhas = null;
                else {
                    long now = SystemClock.uptimeMillis();
                    avLinhas = l; avIni = now;
                    // Duration is clamped to 1200..20000 ms. Example: tMs 500 or a negative value
                    // gives 1200, and 60000 gives 20000.
                    avFim = now + Math.max(1200, Math.min(tMs, 20000));
                    avEstilo = estilo;
                }
                if (aviso != null) aviso.invalidate();
            }
        });
        return true;
    }

    // ===== cores dos códigos ~x~ =====
    //   p=ROXO  b=GELO  w=s=PEROLA  y=OURO2  l=CINZA  r=AMBAR  g=VERDE  h=brilha
    private static int cor(char c, int atual) {
        // Codes are case-insensitive, and unknown letters keep the current colour.
        switch (Character.toLowerCase(c)) {
            case 'p': return ROXO;
            case 'b': return GELO;
            case 'w': case 's': return PEROLA;
            case 'y': return OURO2;
            case 'l': return CINZA;
            case 'r': return AMBAR;
            case 'g': return VERDE;
            case 'h': return clarear(atual);
            default: return atual;
        }
    }

    /** ~h~: clareia a cor atual. */
    private static int clarear(int c) {
        // Each channel gains 40, capped at 255, and alpha is forced opaque. Example: GELO 0x9fdcff
        // becomes 0xffc7ffff, and PEROLA becomes pure white.
        int rr = Math.min(255, ((c >> 16) & 255) + 40);
        int gg = Math.min(255, ((c >> 8) & 255) + 40);
        int bb = Math.min(255, (c & 255) + 40);
        return 0xff000000 | rr << 16 | gg << 8 | bb;
    }

    // Nome do comando (~k~~NOME~) para o rótulo exibido.
    private static String tecla(String nome) {
        // Upper-cased only for matching; unknown names keep their own case, with underscores shown
        // as spaces.
        String bind = nome.toUpperCase(Locale.ROOT);
        switch (bind) {
            case "VEHICLE_ACCELERATE":  return "ACELERAR";
            case "VEHICLE_BRAKE":       return "FREAR";
            case "VEHICLE_HORN":        return "BUZINA";
            case "VEHICLE_ENTER_EXIT":  return "ENTRAR";
            case "VEHICLE_FIREWEAPON":
            case "PED_FIREWEAPON":      return "ATIRAR";
            case "PED_SPRINT":          return "CORRER";
            case "PED_JUMPING":         return "PULAR";
            case "PED_LOCK_TARGET":     return "MIRAR";
            case "GROUP_CONTROL_FWD":   return "Y";
            case "GROUP_CONTROL_BWD":   return "N";
            case "CONVERSATION_YES":    return "SIM";
            case "CONVERSATION_NO":     return "NÃO";
            default:                    return nome.replace('_', ' ');
        }
    }

    /** Monta os trechos [texto, cor] de uma string de jogo, na cor certa. */
    static List<List<Object[]>> interpretar(String s) {
        // Walks the string once. Plain characters go into buf, ~x~ codes switch colour and flush
        // buf as a run, ~n~ closes a line, and ~k~~NAME~ inserts a command label.
        List<List<Object[]>> out = new ArrayList<>();
        List<Object[]> ln = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        // Runs start in PEROLA, which desenharLinha later swaps for each line's default colour.
        int cor = PEROLA, i = 0, n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (ch == '~') {
                int j = s.indexOf('~', i + 1);
                // A lone '~' with no closing '~' is dropped, and the text after it is kept.
                if (j < 0) { i++; continue; }
                String tag = s.substring(i + 1, j);
                // Example: "Press ~k~~PED_SPRINT~" becomes "Press CORRER". Without a closing '~'
                // after the name, it falls through and ~k~ is treated as an unknown colour code.
                if (tag.equalsIgnoreCase("k")             // ~k~~NOME~
                        && j + 1 < n && s.charAt(j + 1) == '~') {
                    int e = s.indexOf('~', j + 2);
                    if (e > 0) {
                        buf.append(tecla(s.substring(j + 2, e)));
                        i = e + 1;
                        continue;
                    }
                }
                // Tags longer than one letter, other than the k form, are skipped with no effect.
                if (tag.length() == 1) {
                    char c = Character.toLowerCase(tag.charAt(0));
                    // Example: "A~n~~n~B" yields two lines, because blank lines are not added.
                    if (c == 'n') {                        // quebra de linha
                        if (buf.length() > 0) { ln.add(new Object[]{buf.toString(), cor}); buf.setLength(0); }
                        if (!vazia(ln)) out.add(ln);
                        ln = new ArrayList<>();
                    } else {
                        int nova = cor(c, cor);
                        // A run is split only when the colour really changes, so repeated codes
                        // for the same colour keep one run.
                        if (nova != cor && buf.length() > 0) {
                            ln.add(new Object[]{buf.toString(), cor}); buf.setLength(0);
                        }
                        cor = nova;
                    }
                }
                i = j + 1;
                continue;
            }
            // Underscores in game text are shown as spaces.
            buf.append(ch == '_' ? ' ' : ch);
            i++;
        }
        // Flushes the tail, since the text need not end with ~n~.
        if (buf.length() > 0) ln.add(new Object[]{buf.toString(), cor});
        if (!vazia(ln)) out.add(ln);
        return out;
    }

    /**
     * A line whose runs are all whitespace counts as empty.
     */
    private static boolean vazia(List<Object[]> linha) {
        for (Object[] t : linha) if (((String) t[0]).trim().length() > 0) return false;
        return true;
    }

    // ===== desenho =====

    @Override protected void onDraw(Canvas c) {
        float vw = getWidth(), vh = getHeight();
        // Before layout the size is zero, so nothing is drawn.
        if (vw <= 0 || vh <= 0) return;
        // A failing frame is logged instead of leaving onDraw.
        try {
            if (ehAviso) desenharAviso(c, vw, vh);
            else desenharHud(c, vw, vh);
        } catch (Throwable t) { Log.w(TAG, "celeste desenho: " + t); }
    }

    /** Cápsula de vidro: fundo em degradê com aro na cor de acento; brilhar acrescenta um halo. */
    private void vidro(Canvas c, RectF b, float raio, int acento, boolean brilhar) {
        // The halo is drawn first, so the fill covers its inner half and only the outer glow
        // shows.
        if (brilhar) {
            brilho.setStrokeWidth(3 * dp);
            // Accent RGB with alpha 0x66.
            brilho.setColor(0x66000000 | acento & 0x00ffffff);
            c.drawRoundRect(b, raio, raio, brilho);
        }
        // Opaque colour so the paint alpha does not dim the gradient.
        fundo.setColor(0xffffffff);
        fundo.setShader(new LinearGradient(0, b.top, 0, b.bottom,
                new int[]{0xd91a1730, 0xe60b0a16}, null, Shader.TileMode.CLAMP));
        c.drawRoundRect(b, raio, raio, fundo);
        // fundo is shared with later solid fills, so the shader must be cleared.
        fundo.setShader(null);
        // At least 1.2 px, so the rim stays visible on low-density screens.
        aro.setStrokeWidth(Math.max(1.2f, 1.3f * dp));
        aro.setColor(acento);
        c.drawRoundRect(b, raio, raio, aro);
    }

    private void texto(Canvas c, String s, float x, float y, float tam, int cor,
                       Typeface fonte, Paint.Align alinh, boolean sombra) {
        txt.setTypeface(fonte);
        txt.setTextAlign(alinh);
        txt.setTextSize(tam);
        txt.setColor(cor);
        // The shadow grows with the text size; it is cleared otherwise because txt is shared by
        // every call.
        if (sombra) txt.setShadowLayer(Math.max(1, tam * 0.08f), 0, tam * 0.05f, 0x99000000);
        else txt.clearShadowLayer();
        // Example: ascent -20 and descent 6 give dy -7, so the baseline sits at y+7 and the glyphs
        // are centred on y.
        float dy = (txt.ascent() + txt.descent()) / 2f; // centraliza no y
        c.drawText(s, x, y - dy, txt);
    }

    /**
     * Changes txt's typeface and size; texto sets them again, so measuring before drawing is
     * harmless.
     */
    private float largura(String s, float tam, Typeface fonte) {
        txt.setTypeface(fonte);
        txt.setTextSize(tam);
        return txt.measureText(s);
    }

    /** R$ 1.234.567 — milhar com ponto. */
    static String reais(long valor) {
        // Example: 1234567 becomes "1,234,567" and then "R$ 1.234.567"; -350 becomes "- R$ 350".
        String mil = String.format(Locale.ROOT, "%,d", Math.abs(valor)).replace(',', '.');
        return (valor < 0 ? "- R$ " : "R$ ") + mil;
    }

    // ---- HUD superior-direita: dinheiro (com delta) + missão ----

    private void desenharHud(Canvas c, float vw, float vh) {
        long now = SystemClock.uptimeMillis();
        // Sizes are fractions of the view height. The right column starts at 11.8% from the top,
        // with a 3% margin.
        float margem = vh * 0.030f, direita = vw - margem, topo = vh * 0.118f;

        if (temDinheiro) {
            String s = reais(dinheiro);
            float h = vh * 0.066f, fs = h * 0.52f;
            // 1.35 pill heights leave room for the coin and padding beside the measured text.
            float w = h * 1.35f + largura(s, fs, fExtra);
            r.set(direita - w, topo, direita, topo + h);
            vidro(c, r, h / 2f, 0xccecce80, false);
            // bolinha com o R$
            float cx = r.left + h * 0.5f, cy = r.centerY(), raio = h * 0.34f;
            fundo.setColor(0xffffffff);
            fundo.setShader(new RadialGradient(cx - raio * 0.3f, cy - raio * 0.35f, raio * 1.4f,
                    new int[]{0xffd8ffe2, 0xff3ed46a, 0xff16843a},
                    new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, raio, fundo);
            fundo.setShader(null);
            texto(c, "R$", cx, cy, raio * 0.95f, 0xff063d19, fExtra, Paint.Align.CENTER, false);
            texto(c, s, r.right - h * 0.38f, cy, fs, PEROLA, fExtra, Paint.Align.RIGHT, true);

            float y = r.bottom;
            long idade = now - deltaEm;
            // Shown for 3 s: fully opaque until 2200 ms, then a linear fade over 800 ms, rising
            // from 1.2% of the height lower during the first 250 ms. Example: age 2600 gives a=0.5
            // and alpha 128.
            if (delta != 0 && idade < 3000) {
                float a = idade < 2200 ? 1f : 1f - (idade - 2200) / 800f;
                float sobe = Math.min(1f, idade / 250f);   // aparece subindo
                int cd = delta > 0 ? VERDE : AMBAR;
                // Negative values already carry "- " from reais, so only positives get "+ ".
                String sd = (delta > 0 ? "+ " : "") + reais(delta);
                txt.setAlpha(255);
                texto(c, sd, direita - h * 0.30f, y + margem + (1f - sobe) * vh * 0.012f,
                        vh * 0.036f, (cd & 0x00ffffff) | (Math.max(0, Math.min(255, Math.round(a * 255))) << 24),
                        fExtra, Paint.Align.RIGHT, true);
                y += vh * 0.050f;
            } else y += vh * 0.012f;
            // Moves the stacking point below the pill and its delta line, so the mission card sits
            // under them.
            topo = y;
        }

        if (miT != null) {
            float w = vh * 0.62f;                                   // largura da caixa
            // Taller when a progress bar or a metres value needs the bottom row.
            float alt = vh * ((miP < 0 && miM < 0) ? 0.130f : 0.165f);
            float yc = topo + vh * 0.010f;
            float raioCard = vh * 0.022f;

            r.set(direita - w, yc, direita, yc + alt);
            vidro(c, r, raioCard, 0xb3ecce80, false);
            float pad = vh * 0.024f, x = r.left + pad, yi = r.top + raioCard;

            // cápsula ao redor do título
            String head = miT.toUpperCase(Locale.ROOT);
            float tamCap = vh * 0.026f;
            // The title width plus the margin gives the capsule's side padding.
            float capW = largura(head, tamCap, fExtra) + margem;
            float hcap = vh * 0.040f;
            RectF cap = new RectF(x, yi, x + capW, yi + hcap);
            fundo.setColor(0xffffffff);
            fundo.setShader(new LinearGradient(0, cap.top, 0, cap.bottom,
                    new int[]{0xffffe08a, 0xffe9a92a}, null, Shader.TileMode.CLAMP));
            c.drawRoundRect(cap, hcap * 0.30f, hcap * 0.30f, fundo);
            fundo.setShader(null);
            texto(c, head, cap.centerX(), cap.centerY(), tamCap, 0xff2e1d00,
                    fExtra, Paint.Align.CENTER, false);
            if (miC != null && !miC.isEmpty())
                texto(c, miC, cap.right + vh * 0.016f, cap.centerY(), margem,
                        OURO, fBold, Paint.Align.LEFT, false);

            // descrição numa linha, cortada com reticências
            float tam = vh * 0.036f;
            // Cut to the card width less 5% of the height.
            String desc = cortar(miD, w - vh * 0.05f, tam, fBold);
            float passo = vh * 0.034f;
            texto(c, desc, x, cap.bottom + passo, tam, PEROLA, fBold, Paint.Align.LEFT, true);

            if (miP >= 0 || miM >= 0) {
                float by = r.bottom - margem, hb = vh * 0.012f;
                // The bar stops short when metres are shown, to leave room for the text at the
                // right.
                float fim = r.right - vh * (miM < 0 ? 0.024f : 0.130f);
                if (miP >= 0) {
                    RectF b = new RectF(x, by - hb / 2, fim, by + hb / 2);
                    fundo.setColor(0x33ffffff);
                    c.drawRoundRect(b, hb / 2, hb / 2, fundo);
                    // Example: miP 40 fills 40% from x to fim; values outside 0..100 are clamped.
                    b.right = x + (fim - x) * Math.max(0, Math.min(100, miP)) / 100f;
                    fundo.setColor(0xffffffff);
                    fundo.setShader(new LinearGradient(x, 0, fim, 0,
                            new int[]{OURO2, 0xffffe6a0}, null, Shader.TileMode.CLAMP));
                    c.drawRoundRect(b, hb / 2, hb / 2, fundo);
                    fundo.setShader(null);
                }
                if (miM >= 0)
                    texto(c, metros(miM), r.right - pad, by, passo,
                            OURO, fExtra, Paint.Align.RIGHT, false);
            }
            topo = r.bottom;
        }

        // Published through baseDireita() and updated on every HUD frame.
        baseDireita = topo + vh * 0.012f;

        // ---- seta + distância até o destino ----
        final float[] L = lido;
        // Minimapa.leitura is only called when the arrow or the coords need it, and its result
        // gates both sections.
        boolean leu = (buN != null || coords) && Minimapa.leitura(L);

        float setaY = vh * 0.800f;
        if (buN != null && leu) {
            // atan2(dx, dy) measures the bearing from +y toward +x, and L[4] makes it relative to
            // the player. Example: dx=10, dy=10 gives 45°; with L[4]=-30 that is 15°, which lado
            // reads as ahead.
            float dx = buX - L[0], dy = buY - L[1];
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            float ang = (float) Math.toDegrees(Math.atan2(dx, dy)) + L[4];
            while (ang > 180) ang -= 360;
            while (ang < -180) ang += 360;

            float cx = vw / 2f;
            float cardH = vh * 0.075f, w = vh * 0.60f;
            // The card is centred horizontally with its bottom at 80% of the height.
            r.set(cx - w / 2, setaY - cardH, cx + w / 2, setaY);
            vidro(c, r, cardH / 2, 0xccecce80, false);
            float raio = cardH * 0.36f, rx = r.left + cardH * 0.55f, ry = r.centerY();
            fundo.setColor(0x2effc83c);
            c.drawCircle(rx, ry, raio, fundo);
            aro.setColor(OURO);
            aro.setStrokeWidth(Math.max(1.2f, 1.2f * dp));
            c.drawCircle(rx, ry, raio, aro);
            seta(c, rx, ry, ang, raio * 0.72f, OURO2);

            float textoX = rx + raio + vh * 0.018f;
            String nomeDestino = cortar(buN.toUpperCase(Locale.ROOT), w * 0.48f, vh * 0.032f, fExtra);
            texto(c, nomeDestino, textoX, ry - cardH * 0.17f, vh * 0.032f, PEROLA, fExtra, Paint.Align.LEFT, true);
            texto(c, lado(ang, dist), textoX, ry + cardH * 0.20f, vh * 0.023f, CINZA, fMedio, Paint.Align.LEFT, false);
            texto(c, metros(Math.round(dist)), r.right - cardH * 0.40f, ry, vh * 0.042f, OURO, fExtra, Paint.Align.RIGHT, true);
            // The coords strip follows right under the card; without a destination it starts at
            // 80%.
            setaY = r.bottom + vh * 0.008f;
        }

        // ---- coordenadas ao vivo ----
        if (coords && leu) {
            // Coordinates are rounded to whole units.
            String cs = String.format(Locale.ROOT, "X %.0f   ·   Y %.0f   ·   Z %.0f",
                    L[0], L[1], L[2]);
            float h = vh * 0.040f, tam = vh * 0.024f;
            float w = h * 1.2f + largura(cs, tam, fBold);
            r.set(vw / 2f - w / 2, setaY, vw / 2f + w / 2, setaY + h);
            vidro(c, r, h / 2, 0x80ecce80, false);
            texto(c, cs, r.centerX(), r.centerY(), tam, 0xffe1e1f0, fBold, Paint.Align.CENTER, false);
        }
    }

    /**
     * Drops one character at a time until text plus "…" fits, but keeps at least 3 characters, so
     * a very narrow max can still overflow. null becomes "".
     */
    private String cortar(String s, float max, float tam, Typeface f) {
        if (s == null) return "";
        if (largura(s, tam, f) <= max) return s;
        while (s.length() > 3 && largura(s + "…", tam, f) > max) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /**
     * Example: 999 gives "999 m", and 1234 gives "1.2 km", shown as "1,2 km".
     */
    private static String metros(int m) {
        return m >= 1000 ? String.format(Locale.ROOT, "%.1f km", m / 1000f).replace('.', ',')
                : m + " m";
    }

    /** Idioma escolhido nas preferências (pt por padrão). */
    private static String idioma() {
        // Read on every call, so every arrow frame, and falls back to "pt" before ligar or on
        // error.
        try {
            Activity a = act;
            return a != null ? a.getSharedPreferences("bc_idioma", Context.MODE_PRIVATE).getString("idioma", "pt") : "pt";
        } catch (Throwable t) { return "pt"; }
    }

    private static String lado(float ang, float dist) {
        String l = idioma();
        // Below 12 units it is "arrived" whatever the angle. Up to 25° counts as ahead and 150° or
        // more as behind; 25..70 is ahead-right or ahead-left, and 70..150 is right or left, with
        // a positive angle meaning right. Example: ang -50 with dist 80 gives index 3.
        int sit;
        if (dist < 12) sit = 0;
        else if (Math.abs(ang) <= 25) sit = 1;
        else if (Math.abs(ang) >= 150) sit = 4;
        else if (Math.abs(ang) <= 70) sit = ang > 0 ? 2 : 3;
        else sit = ang > 0 ? 5 : 6;
        String[][] frases = {
                {"você chegou", "em frente", "em frente, à direita", "em frente, à esquerda", "atrás de você", "à direita", "à esquerda"},
                {"llegaste", "adelante", "adelante, a la derecha", "adelante, a la izquierda", "detrás de ti", "a la derecha", "a la izquierda"},
                {"vardın", "ileride", "ileride, sağda", "ileride, solda", "arkanda", "sağda", "solda"},
                {"you arrived", "ahead", "ahead, on the right", "ahead, on the left", "behind you", "on the right", "on the left"},
                {"kamu sampai", "di depan", "di depan, kanan", "di depan, kiri", "di belakangmu", "di kanan", "di kiri"}
        };
        // Unknown language codes use the Portuguese row.
        int lang = "es".equals(l) ? 1 : "tr".equals(l) ? 2 : "en".equals(l) ? 3 : "id".equals(l) ? 4 : 0;
        return frases[lang][sit];
    }

    /** Seta girada para o rumo relativo (0° = à frente). */
    private void seta(Canvas c, float cx, float cy, float ang, float raio, int cor) {
        // The arrow points toward negative y around the origin, so after rotate(ang) 0° points up
        // and positive angles turn it clockwise.
        p.reset();
        p.moveTo(0, -raio); p.lineTo(raio * 0.62f, raio * 0.7f);
        p.lineTo(0, raio * 0.35f); p.lineTo(-raio * 0.62f, raio * 0.7f); p.close();
        // save and restore keep the translate and rotate from leaking into later drawing.
        c.save();
        c.translate(cx, cy);
        c.rotate(ang);
        fundo.setColor(cor);
        c.drawPath(p, fundo);
        c.restore();
    }

    // ---- aviso central (GAMETEXT): aparece, fica, some — nunca toma o toque ----

    private void desenharAviso(Canvas c, float vw, float vh) {
        // Read once so the whole frame uses a single list.
        List<List<Object[]>> l = avLinhas;
        if (l == null || l.isEmpty()) return;
        long now = SystemClock.uptimeMillis();
        // Opens over 180 ms; after avFim, a decays over 300 ms. Example: 150 ms past avFim gives
        // a=0.5.
        float abre = Math.min(1f, (now - avIni) / 180f);        // abre
        float a = abre;
        if (now > avFim) a = Math.min(a, Math.max(0f, 1f - (now - avFim) / 300f)); // fecha
        if (a <= 0) return;
        boolean grande = avEstilo >= 4;
        int n = l.size();
        // 1ª linha curta num aviso de 2+ linhas = título: vem pequeno em cima
        // e a linha seguinte fica no destaque.
        boolean titulo = n >= 2 && texto(l.get(0)).length() <= 30;
        float[] tam = new float[n];
        Typeface[] fnt = new Typeface[n];
        int[] corp = new int[n];
        float fDest = vh * (grande ? 0.050f : 0.078f);
        float fTit = vh * 0.034f;
        float fComum = vh * 0.028f;
        for (int i = 0; i < n; i++) {
            // The title is gold bold, the highlight line (index 0, or 1 after a title) is pearl
            // extra-bold, and other lines are grey medium.
            if (titulo && i == 0) { tam[i] = fTit; fnt[i] = fBold; corp[i] = OURO; }
            else if (i == (titulo ? 1 : 0)) { tam[i] = fDest; fnt[i] = fExtra; corp[i] = PEROLA; }
            else { tam[i] = fComum; fnt[i] = fMedio; corp[i] = CINZA; }
        }
        float maxW = 0, maxLarg = vw * 0.80f;
        for (int i = 0; i < n; i++) {
            float lw = larguraLinha(l.get(i), tam[i], fnt[i]);
            // Lines wider than 80% of the view shrink their font in proportion. Example: a width
            // of 1200 against a max of 800 scales the size by 2/3.
            if (lw > maxLarg) { tam[i] *= maxLarg / lw; lw = maxLarg; }
            maxW = Math.max(maxW, lw);
        }
        float pad = vh * 0.045f;
        float boxH = pad * 1.4f;
        // Height is padding 1.4×pad plus a 1.22× size advance per line, with the title gap added
        // below.
        for (int i = 0; i < n; i++) boxH += tam[i] * 1.22f;
        if (titulo && n >= 2) boxH += vh * 0.006f;
        // The box is at least 55% of the view height wide.
        float boxW = Math.max(maxW + pad * 2, vh * 0.55f);
        float cy = vh * (grande ? 0.270f : 0.220f);
        // Grows from 96% to 100% while opening, pivoting on the box centre.
        float s = 0.96f + abre * 0.04f;

        c.save();
        c.scale(s, s, vw / 2f, cy + boxH / 2f);
        // The layer applies one alpha to the box and its text together; restoreToCount and restore
        // unwind the layer and then the scale.
        int camada = c.saveLayerAlpha(0, 0, vw, vh, Math.round(a * 255));
        r.set(vw / 2f - boxW / 2, cy, vw / 2f + boxW / 2, cy + boxH);
        vidro(c, r, vh * 0.026f, 0xe6ecce80, true);
        float y = cy + pad * 0.7f;
        for (int i = 0; i < n; i++) {
            float avan = tam[i] * 1.22f;
            // Only the highlight line gets a shadow.
            desenharLinha(c, l.get(i), vw / 2f, y + avan / 2f, tam[i], fnt[i], corp[i], i == (titulo ? 1 : 0));
            y += avan;
            if (titulo && i == 0) y += vh * 0.006f;
            // The divider is drawn only when more lines follow the highlight.
            if (i == (titulo ? 1 : 0) && n > (titulo ? 2 : 1)) { // filete antes do complemento
                aro.setColor(0x99ecce80);
                aro.setStrokeWidth(Math.max(1f, dp));
                float rv = vh * 0.090f;
                c.drawLine(vw / 2f - rv, y + vh * 0.004f, vw / 2f + rv, y + vh * 0.004f, aro);
                y += vh * 0.012f;
            }
        }
        c.restoreToCount(camada);
        c.restore();
    }

    private static String texto(List<Object[]> l) {
        StringBuilder sb = new StringBuilder();
        for (Object[] t : l) sb.append((String) t[0]);
        // Trimmed so that surrounding spaces do not count toward the 30-character title test.
        return sb.toString().trim();
    }

    private float larguraLinha(List<Object[]> l, float tam, Typeface f) {
        float w = 0;
        for (Object[] t : l) w += largura((String) t[0], tam, f);
        return w;
    }

    private void desenharLinha(Canvas c, List<Object[]> l, float cx, float y,
                               float tam, Typeface f, int corPadrao, boolean destaque) {
        // Centres the line on its total width, then draws the runs left to right.
        float x = cx - larguraLinha(l, tam, f) / 2f;
        for (Object[] t : l) {
            String s = (String) t[0];
            int cor = (Integer) t[1];
            // An explicit ~w~ or ~s~ equals PEROLA too, so it also takes the line's default
            // colour.
            if (cor == PEROLA) cor = corPadrao;  // o branco-padrão segue a linha
            texto(c, s, x, y, tam, cor, f, Paint.Align.LEFT, destaque);
            x += largura(s, tam, f);
        }
    }

    // ===== consultas =====

    /** Onde termina a coluna da direita (dinheiro + missão). */
    static float baseDireita() { return baseDireita; }

    /**
     * Stays 0 until the first HUD frame is drawn.
     */
    private static float baseDireita;

    /**
     * true once ligar has created the views.
     */
    static boolean ligado() { return hud != null; }
}
