/*
 * Builds a strip of tappable icons near the top of the screen, to the left of a round collapse
 * button, plus a separate "DANÇAR" pill placed under a given circle. ligar must run once with an
 * Activity and a root FrameLayout. It adds a glass background, the five fixed icons, the button
 * and the pill as absolutely positioned children. posicionar then lays everything out from the
 * screen size, while cargos, bolinhas, jogador and dancaVisivel update the extra icons, the
 * notification dots, the saved collapsed state and the pill's visibility. All state is static and
 * shared, including one timestamp that debounces taps across the icons, the button and the pill.
 */
package com.lanvatra.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** Barra celeste no topo, à esquerda do botão de recolher. */
final class BarraCelestial {
    private static final String TAG = "BCUI";
    /**
     * Duration of the glass bar's open and close animation. The button rotation runs 20 ms longer
     * and the reopen runs 20 ms shorter.
     */
    private static final long BARRA_MS = 280L;
    /**
     * Duration of each icon's collapse animation. The expand animation adds 40 ms to it.
     */
    private static final long ICONE_MS = 220L;
    /**
     * Stagger between neighbouring icons. With five icons, the leftmost starts 4 × 35 = 140 ms
     * after the rightmost.
     */
    private static final long PASSO_MS = 35L;

    // frações da altura da tela.
    private static final float TOPO = 0.020f;
    /**
     * Bar height. With a 1000 px tall screen the bar is 86 px high.
     */
    private static final float ALT = 0.086f;
    /**
     * Button diameter. It is also reused as the horizontal step between icon slots.
     */
    private static final float BOTAO = 0.076f;
    /**
     * Icon size, centred inside each 76 px slot when the screen is 1000 px tall.
     */
    private static final float ICO = 0.060f;
    private static final float CEL = 0.076f;
    /**
     * Padding inside each end of the bar.
     */
    private static final float PAD = 0.016f;
    /**
     * Extra gap between the fixed icons and the cargo icons. It is only added when at least one
     * cargo icon exists.
     */
    private static final float DIV = 0.026f;
    /**
     * Gap between the button and the right edge of the screen.
     */
    private static final float MARGEM = 0.020f;

    /**
     * Callback for taps. It receives the item's action string and its badge bit; cargo icons and
     * the pill pass bit 0.
     */
    interface Toque {
        void tocar(String acao, int bit);
    }

    /**
     * Each row holds a preferred image, a fallback image and the action string. Rows are read by
     * index together with PRINCIPAIS_BIT, so both arrays must keep the same length and order.
     */
    private static final String[][] PRINCIPAIS = {
        {"cel_presente.png", "presente.png", "recompensas"},
        {"cel_passe.png", "passe.png", "passe"},
        {"cel_loja.png", "loja.png", "loja"},
        {"cel_mochila.png", "mochila.png", "mochila"},
        {"cel_celular.png", "celular.png", "celular"}
    };
    private static final int[] PRINCIPAIS_BIT = {
            Hud.B_RECOMPENSA, Hud.B_PASSE, Hud.B_LOJA, Hud.B_MOCHILA, Hud.B_CELULAR};

    private static final Handler H = new Handler(Looper.getMainLooper());
    /**
     * Icons in left-to-right layout order. The fixed icons come first and cargo icons are appended
     * after them, which posicionar relies on when placing the separator.
     */
    private static final ArrayList<Item> itens = new ArrayList<>();
    private static Activity act;
    private static FrameLayout raiz;
    private static Toque toque;
    private static Botao botao;
    private static Pilula danca;
    private static Vidro vidro;
    private static Typeface fonte = Typeface.DEFAULT_BOLD;
    private static float dp = 1f;
    /**
     * True while the bar is collapsed. It decides whether taps on icons act and whether the button
     * shows its counter.
     */
    private static boolean recolhida;
    /**
     * The last cargo list applied, so repeated identical calls do nothing. It starts empty, so an
     * initial empty list is ignored.
     */
    private static String cargosAtuais = "";
    /**
     * Bitmask of icons that currently show a dot. Each fixed icon owns one bit.
     */
    private static int bolinhas;
    /**
     * Kept separately so that medir can reapply the wanted visibility after a relayout.
     */
    private static boolean dancaPode = true;
    /**
     * Player key for the saved collapsed state. While it is empty, salvar writes nothing.
     */
    private static String jogador = "";
    /**
     * One timestamp shared by icon, button and pill taps. A tap on any of them delays the others:
     * 600 ms for icons and the pill, 350 ms for the button.
     */
    private static long ultimoToque;

    /**
     * Last layout inputs. w stays 0 until posicionar succeeds, and cargos and recolher check it
     * before computing positions.
     */
    private static int w, h, rcx, rcy, rr;

    private BarraCelestial() {}

    static void ligar(Activity a, FrameLayout r, Toque acao) {
        // Only the first successful call builds anything, because raiz becomes non-null here.
        // Later calls return at once.
        if (a == null || r == null || raiz != null) return;
        try {
            act = a;
            raiz = r;
            toque = acao;
            dp = a.getResources().getDisplayMetrics().density;
            // If the bundled font asset cannot be loaded, a system condensed bold face is used
            // instead.
            try {
                fonte = Typeface.createFromAsset(a.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
            } catch (Throwable ignored) {
                fonte = Typeface.create("sans-serif-condensed", Typeface.BOLD);
            }

            // Views are added in drawing order: glass, then icons, then button, then pill. Later
            // children draw on top of earlier ones. Every view gets a 1×1 placeholder that colocar
            // later resizes.
            vidro = new Vidro(a);
            r.addView(vidro, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
            for (int i = 0; i < PRINCIPAIS.length; i++) {
                itens.add(novoItem(a, PRINCIPAIS[i][0], PRINCIPAIS[i][1], PRINCIPAIS[i][2], PRINCIPAIS_BIT[i], false));
            }
            botao = new Botao(a);
            r.addView(botao, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
            danca = new Pilula(a);
            r.addView(danca, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
            Log.i(TAG, "barra celestial pronta");
        } catch (Throwable t) {
            Log.e(TAG, "barra celestial não montou", t);
        }
    }

    /**
     * Builds one icon box and attaches it to raiz, so ligar must already have set raiz. Cargo
     * boxes get a glow drawable under the image. The dot view is created hidden and sized later by
     * posicionar.
     */
    private static Item novoItem(Context c, String arquivo, String rebaixado, String acao, int bit, boolean cargo) {
        final Item it = new Item();
        it.acao = acao;
        it.bit = bit;
        it.cargo = cargo;
        it.caixa = new FrameLayout(c);
        // Lets the dot and the scaled content draw past the box's edges.
        it.caixa.setClipChildren(false);
        semFoco(it.caixa);

        if (cargo) {
            View base = new View(c);
            base.setBackground(new BaseCargo());
            it.caixa.addView(base, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        ImageView img = new ImageView(c);
        Drawable d = imagem(c, arquivo);
        // When the preferred image is missing or fails to decode, the fallback name is tried. If
        // both fail, the ImageView gets a null drawable.
        if (d == null) d = imagem(c, rebaixado);
        img.setImageDrawable(d);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        it.caixa.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        it.bola = new Bola(c);
        it.bola.setVisibility(View.GONE);
        // The dot is pinned to the top-right corner. Its 1×1 size is replaced in posicionar.
        it.caixa.addView(it.bola, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.RIGHT));

        it.caixa.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().cancel();
                        // Returning true on DOWN keeps the rest of the gesture coming to this
                        // listener, so UP and CANCEL can restore the scale.
                        v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70L).setListener(null).start();
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(160L).setInterpolator(new OvershootInterpolator(2f)).start();
                        // A release counts as a tap only while the bar is open and the finger
                        // lifts within the enlarged hit area that dentro checks.
                        if (!recolhida && dentro(v, e)) tocarItem(it);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start();
                        return true;
                }
                return true;
            }
        });
        raiz.addView(it.caixa, new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT));
        return it;
    }

    /**
     * Accepts a release up to 15% outside each edge. For a 60 px box, x may range from −9 to 69.
     */
    private static boolean dentro(View v, MotionEvent e) {
        return e.getX() >= -v.getWidth() * 0.15f && e.getX() <= v.getWidth() * 1.15f &&
            e.getY() >= -v.getHeight() * 0.15f && e.getY() <= v.getHeight() * 1.15f;
    }

    /**
     * Ignores a tap that comes less than 600 ms after any earlier tap. It clears the icon's dot
     * locally before calling back, so the dot and the button counter update without waiting for
     * new bits.
     */
    private static void tocarItem(Item it) {
        long agora = android.os.SystemClock.uptimeMillis();
        if (agora - ultimoToque < 600L) return;
        ultimoToque = agora;
        if (it.bit != 0 && (bolinhas & it.bit) != 0) {
            bolinhas &= ~it.bit;
            pintarBolinhas(0);
        }
        if (toque != null) toque.tocar(it.acao, it.bit);
    }

    /**
     * Rebuilds the cargo icons from a comma-separated list. Entries are trimmed and must be 1–20
     * characters of lowercase letters, digits or underscores. At most 4 are accepted, and
     * duplicates are kept as separate icons.
     */
    static void cargos(String lista) {
        if (raiz == null) return;
        if (lista == null) lista = "";
        if (lista.equals(cargosAtuais)) return;
        cargosAtuais = lista;
        HashMap<String, Integer> posicoes = new HashMap<>();
        // Old x positions are captured by action before the rebuild, so a recreated cargo icon can
        // slide from its previous slot instead of popping in.
        for (Item it : itens) posicoes.put(it.acao, it.x);
        // Removes from the end so the remaining indices stay valid while deleting.
        for (int i = itens.size() - 1; i >= 0; i--) {
            Item it = itens.get(i);
            if (it.cargo) {
                raiz.removeView(it.caixa);
                itens.remove(i);
            }
        }
        int extras = 0;
        for (String c : lista.split(",")) {
            c = c.trim();
            if (c.isEmpty() || !c.matches("[a-z0-9_]{1,20}") || extras >= 4) continue;
            extras++;
            // Three names map to fixed images. Any other name uses cargo_<name>.png, which is also
            // the fallback for every name.
            String arquivo = "adm".equals(c) ? "cel_adm.png" :
                "vip".equals(c) ? "cel_vip.png" :
                "vendedor".equals(c) ? "cel_vendas.png" : "cargo_" + c + ".png";
            itens.add(novoItem(act, arquivo, "cargo_" + c + ".png", "cargo_" + c, 0, true));
        }
        // Before the first posicionar there is nothing to place, so new boxes stay 1×1 until
        // layout runs.
        if (w <= 0) return;
        posicionar(w, h, rcx, rcy, rr);
        for (Item it : itens) {
            Integer antiga = posicoes.get(it.acao);
            // While collapsed, posicionar has already hidden every box through aplicarNaHora, so
            // no entry animation runs.
            if (recolhida) continue;
            if (antiga != null) {
                // Starts the box at its old position relative to the new one and animates the
                // offset back to 0.
                it.caixa.setTranslationX(antiga - it.x);
                it.caixa.animate().translationX(0f).setDuration(240L).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
            } else {
                it.caixa.setScaleX(0.3f);
                it.caixa.setScaleY(0.3f);
                it.caixa.setAlpha(0f);
                it.caixa.animate().scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(120L).setDuration(260L).setInterpolator(new OvershootInterpolator(1.6f)).setListener(null).start();
            }
        }
    }

    /**
     * bits replaces the whole dot mask. novos marks which of those bits get the pop animation.
     */
    static void bolinhas(int bits, int novos) {
        bolinhas = bits;
        pintarBolinhas(novos);
    }

    /**
     * Shows a dot on each item whose bit is set. It counts them for the button's counter and pops
     * only dots that are both set and in novos. Cargo items have bit 0, so they never get a dot or
     * add to the count.
     */
    private static void pintarBolinhas(int novos) {
        int total = 0;
        for (Item it : itens) {
            boolean tem = it.bit != 0 && (bolinhas & it.bit) != 0;
            if (tem) total++;
            it.bola.setVisibility(tem ? View.VISIBLE : View.GONE);
            // Example: with bolinhas 0b0110 and novos 0b0100, two dots show but only one scales in
            // from 1.8×.
            if (tem && (it.bit & novos) != 0) {
                it.bola.setScaleX(1.8f);
                it.bola.setScaleY(1.8f);
                it.bola.animate().scaleX(1f).scaleY(1f).setDuration(600L).setInterpolator(new OvershootInterpolator(3f)).start();
            }
        }
        if (botao != null) botao.selo(total);
    }

    /**
     * Loads the collapsed state saved for this nickname, defaulting to open. If it differs from
     * the current state, it applies it without animation. A null, empty or unchanged nickname, or
     * a call before ligar, does nothing.
     */
    static void jogador(String apelido) {
        if (apelido == null || apelido.isEmpty() || apelido.equals(jogador) || act == null) return;
        jogador = apelido;
        boolean salva = false;
        try { salva = act.getSharedPreferences("bc_barra", Context.MODE_PRIVATE).getBoolean("rec_" + apelido, false); } catch (Throwable ignored) {}
        if (salva != recolhida) aplicarNaHora(salva);
    }

    /**
     * The flag is stored even before the pill exists, so medir can apply it once layout runs.
     */
    static void dancaVisivel(boolean visivel) {
        dancaPode = visivel;
        if (danca == null) return;
        int esperado = visivel ? View.VISIBLE : View.GONE;
        if (danca.getVisibility() != esperado) danca.setVisibility(esperado);
    }

    /**
     * Stores the screen size and the circle, then places the button, glass, icons, dots and pill.
     * Example: for a 2000×1000 screen, the button is 76 px at x 1904 and y 25, the bar top is 20
     * and its height 86. Five icons at step 76 with padding 16 give a bar 412 px wide, ending at
     * 1892 and starting at 1480.
     */
    static void posicionar(int tela, int altura, int cx, int cy, int raio) {
        if (raiz == null || tela <= 0 || altura <= 0) return;
        w = tela;
        h = altura;
        rcx = cx;
        rcy = cy;
        rr = raio;

        int dBotao = Math.round(h * BOTAO);
        int xBotao = Math.round(w - h * MARGEM - dBotao);
        int topo = Math.round(h * TOPO);
        int altBarra = Math.round(h * ALT);
        int yBotao = topo + (altBarra - dBotao) / 2;
        colocar(botao, xBotao, yBotao, dBotao, dBotao);

        int passo = Math.round(h * BOTAO);
        int iconeTam = Math.round(h * ICO);
        int pad = Math.round(h * PAD);
        int extras = 0;
        for (Item it : itens) if (it.cargo) extras++;
        int sep = extras > 0 ? Math.round(h * DIV) : 0;
        // The bar width covers the padding at both ends, one step per item and the separator. With
        // two cargo icons added to the five fixed ones: 32 + 7 × 76 + 26 = 590.
        int larguraBarra = pad * 2 + itens.size() * passo + sep;
        // Leaves a gap of 1.2% of the screen height between the bar and the button.
        int fim = xBotao - Math.round(h * 0.012f);
        int ini = fim - larguraBarra;
        // o vidro ocupa 3/4 da largura da tela e desenha só a parte aberta, rente ao botão.
        int larguraVidro = Math.round(w * 0.750f);
        colocar(vidro, fim - larguraVidro, topo, larguraVidro, altBarra);
        // The divider offset is measured from the bar's left edge. With two cargo icons it is 5 ×
        // 76 + 16 + 13 = 409, the middle of the separator gap. −1 tells Vidro to draw no divider.
        vidro.largura(larguraBarra, altBarra, sep > 0 ? (itens.size() - extras) * passo + pad + sep / 2 : -1f);

        int atual = ini + pad;
        for (Item it : itens) {
            // The separator is inserted exactly once, at the slot right after the last fixed icon.
            // This relies on cargo items coming after all fixed ones in the list.
            if (it.cargo && sep > 0 && atual == ini + pad + (itens.size() - extras) * passo) atual += sep;
            // x is the left edge of the icon, centred in its slot. In the example above, the first
            // icon's x is 1496 + (76 − 60) / 2 = 1504.
            it.x = atual + (passo - iconeTam) / 2;
            colocar(it.caixa, it.x, topo + (altBarra - iconeTam) / 2, iconeTam, iconeTam);
            // The dot is 26% of the icon, but never less than 6 dp. For a 60 px icon it is 16 px.
            int bola = Math.max(px(6f), Math.round(iconeTam * 0.26f));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) it.bola.getLayoutParams();
            lp.width = bola;
            lp.height = bola;
            it.bola.setLayoutParams(lp);
            atual += passo;
        }

        int pilTam = Math.round(h * 0.058f);
        int pilLargura = Math.round(h * 0.165f);
        // Centres the pill under the circle, 1.4% of the screen height below its bottom edge. The
        // left edge is clamped at 0.
        colocar(danca, Math.max(0, rcx - pilLargura / 2), rcy + rr + Math.round(h * 0.014f), pilLargura, pilTam);
        danca.medir(h);
        // Reapplies the collapsed state because relayout can bring in new, visible boxes.
        if (recolhida) aplicarNaHora(true);
        pintarBolinhas(0);
    }

    /**
     * Does nothing if the view is null or has no layout params yet. Otherwise it only rewrites the
     * margins and size, since every view was added with Gravity TOP|LEFT.
     */
    private static void colocar(View v, int x, int y, int largura, int altura) {
        if (v == null) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        if (lp == null) return;
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = largura;
        lp.height = altura;
        v.setLayoutParams(lp);
    }

    /**
     * Toggles the bar's open/closed state with animation.
     */
    private static void alternar() {
        recolher(!recolhida, true);
    }

    /**
     * Saves the new state before animating. Without a layout (w is 0) or without animation, it
     * snaps to the final state instead.
     */
    private static void recolher(boolean valor, boolean animar) {
        if (raiz == null) return;
        recolhida = valor;
        salvar();
        if (!animar || w <= 0) {
            aplicarNaHora(valor);
            return;
        }
        final int total = itens.size();
        // Each icon is pulled 85% of the way toward the button's centre while it shrinks and
        // fades.
        final float centroBotao = botao.getLeft() + botao.getWidth() / 2f;
        if (valor) {
            for (int i = 0; i < total; i++) {
                final Item it = itens.get(i);
                final float destino = centroBotao - (it.x + it.caixa.getWidth() / 2f);
                // fecha começando da direita.
                it.caixa.animate().cancel();
                it.caixa.animate().translationX(destino * 0.85f).scaleX(0.25f).scaleY(0.25f).alpha(0f)
                    .setStartDelay((total - 1 - i) * PASSO_MS).setDuration(ICONE_MS)
                    .setInterpolator(new AccelerateInterpolator(1.3f))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            // Hides the box only if the bar is still collapsed when the animation
                            // ends. A reopen started mid-animation therefore keeps the box
                            // visible.
                            if (recolhida) it.caixa.setVisibility(View.GONE);
                        }
                    }).start();
            }
            // The glass shrinks from full to nothing after a 100 ms delay, over 280 ms.
            vidro.animar(1f, 0f, 100L, BARRA_MS);
        } else {
            vidro.setVisibility(View.VISIBLE);
            // Starts from the current fraction, so reopening during a collapse continues from
            // where the glass is rather than jumping.
            vidro.animar(vidro.fracao(), 1f, 0L, BARRA_MS - 20L);
            for (int i = 0; i < total; i++) {
                final Item it = itens.get(i);
                // Example with five icons: the rightmost starts after 60 ms and the leftmost after
                // 60 + 4 × 35 = 200 ms.
                long atraso = 60L + (total - 1 - i) * PASSO_MS;
                // Boxes that are hidden are first placed in the collapsed pose. Boxes still
                // visible mid-collapse animate back from their current transform.
                if (it.caixa.getVisibility() != View.VISIBLE) {
                    it.caixa.setTranslationX((centroBotao - (it.x + Math.max(1, it.caixa.getWidth()) / 2f)) * 0.85f);
                    it.caixa.setScaleX(0.25f);
                    it.caixa.setScaleY(0.25f);
                    it.caixa.setAlpha(0f);
                    it.caixa.setVisibility(View.VISIBLE);
                }
                it.caixa.animate().cancel();
                it.caixa.animate().translationX(0f).scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(atraso).setDuration(ICONE_MS + 40L).setInterpolator(new OvershootInterpolator(1.4f)).setListener(null).start();
            }
        }
        botao.girar(valor);
        pintarBolinhas(0);
    }

    /**
     * Cancels running icon animations, resets every transform, and sets visibility, glass fraction
     * and button rotation to the final state at once.
     */
    private static void aplicarNaHora(boolean valor) {
        recolhida = valor;
        for (Item it : itens) {
            it.caixa.animate().cancel();
            it.caixa.setTranslationX(0f);
            it.caixa.setScaleX(1f);
            it.caixa.setScaleY(1f);
            it.caixa.setAlpha(1f);
            it.caixa.setVisibility(valor ? View.GONE : View.VISIBLE);
        }
        // A duration of 0 takes Vidro's immediate path, which hides it when the fraction is 0.
        vidro.animar(valor ? 0f : 1f, valor ? 0f : 1f, 0L, 0L);
        botao.girarNaHora(valor);
        pintarBolinhas(0);
    }

    /**
     * Writes the collapsed state under the key rec_<player> in the bc_barra preferences. Failures
     * are ignored.
     */
    private static void salvar() {
        if (act == null || jogador.isEmpty()) return;
        try {
            act.getSharedPreferences("bc_barra", Context.MODE_PRIVATE).edit().putBoolean("rec_" + jogador, recolhida).apply();
        } catch (Throwable ignored) {}
    }

    private static void semFoco(View v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
    }

    private static int px(float v) { return Math.round(v * dp); }

    /**
     * Looks for bc_hud/<arquivo> in the app's external files directory first, so a file there
     * takes priority over the bundled asset of the same name. It returns null if neither source
     * decodes.
     */
    static Drawable imagem(Context c, String arquivo) {
        Bitmap b = null;
        try {
            File f = new File(c.getExternalFilesDir(null), "bc_hud/" + arquivo);
            if (f.isFile()) {
                InputStream in = new FileInputStream(f);
                try { b = BitmapFactory.decodeStream(in); } finally { in.close(); }
            }
        } catch (Throwable ignored) {}
        if (b == null) {
            try {
                InputStream in = c.getAssets().open("bc_hud/" + arquivo);
                try { b = BitmapFactory.decodeStream(in); } finally { in.close(); }
            } catch (Throwable ignored) {}
        }
        return b == null ? null : new BitmapDrawable(c.getResources(), b);
    }

    /**
     * One bar icon. For fixed icons, bit is its dot bit; for cargo icons it is 0. x is the box's
     * left edge in raiz coordinates, written by posicionar.
     */
    private static final class Item {
        String acao;
        int bit, x;
        boolean cargo;
        FrameLayout caixa;
        View bola;
    }

    /**
     * Draws the bar's glass as a rounded pill anchored to its right edge. The view itself is 3/4
     * of the screen wide, but only the open part is painted: the fraction fr of the full bar
     * width.
     */
    private static final class Vidro extends View {
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint filete = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint luz = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint divisor = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();
        private final long t0 = android.os.SystemClock.uptimeMillis();
        /**
         * fr runs from 0 (closed) to 1 (open). xDiv is the divider offset from the bar's left
         * edge, or −1 for no divider.
         */
        private float larguraCheia = 1f, alt = 1f, fr = 1f, xDiv = -1f;
        private ValueAnimator anim;

        Vidro(Context c) {
            super(c);
            semFoco(this);
            setClickable(false);
            filete.setStyle(Paint.Style.STROKE);
            luz.setStyle(Paint.Style.STROKE);
            luz.setStrokeCap(Paint.Cap.ROUND);
            divisor.setStyle(Paint.Style.FILL);
        }

        /**
         * Stores the full bar size and divider offset from posicionar, then redraws.
         */
        void largura(int total, int altura, float divisor) {
            larguraCheia = total;
            alt = altura;
            xDiv = divisor;
            invalidate();
        }

        /**
         * Animates fr from de to ate. A duration of 0 or less sets it at once and shows or hides
         * the view to match.
         */
        void animar(float de, float ate, long atraso, long tempo) {
            // Cancelling can fire the previous animation's end listener, which may hide the view.
            // This is why VISIBLE is set again right after.
            if (anim != null) anim.cancel();
            if (tempo <= 0) {
                fr = ate;
                setVisibility(ate <= 0.001f ? View.GONE : View.VISIBLE);
                invalidate();
                return;
            }
            setVisibility(View.VISIBLE);
            anim = ValueAnimator.ofFloat(de, ate);
            anim.setStartDelay(atraso);
            anim.setDuration(tempo);
            anim.setInterpolator(new DecelerateInterpolator(1.4f));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator vv) { fr = (Float) vv.getAnimatedValue(); invalidate(); }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                // Hides the view only once a closing animation actually finishes.
                @Override public void onAnimationEnd(Animator a) { if (ate <= 0.001f) setVisibility(View.GONE); }
            });
            anim.start();
        }

        @Override protected void onDraw(Canvas canvas) {
            float vw = getWidth();
            // The visible width never drops below the bar height, so at small fractions the shape
            // stays a circle rather than vanishing.
            float vivo = Math.max(alt, larguraCheia * fr);
            float vh = alt;
            if (vw <= 0 || fr <= 0.001f) return;
            // The left edge of the visible part, so the pill always grows leftward from the right
            // edge.
            float x = vw - vivo;
            float raio = vh / 2f;
            r.set(x + 1f, 1f, vw - 1f, vh - 1f);
            fundo.setShader(new LinearGradient(0, 0, 0, vh, new int[] {0xB31E222C, 0xA60C0E14, 0xB30A0C12}, new float[] {0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            // The background gets more opaque as the bar opens. At fr 0.2 the alpha is 0.6 × 255 =
            // 153, and from fr 0.6 up it is fully opaque.
            fundo.setAlpha(Math.round(Math.min(1f, fr + 0.4f) * 255f));
            canvas.drawRoundRect(r, raio, raio, fundo);
            filete.setStrokeWidth(Math.max(1f, dp * 1.4f));
            filete.setColor(0x9EECCE80);
            canvas.drawRoundRect(r, raio, raio, filete);
            luz.setStrokeWidth(Math.max(1f, dp * 1.0f));
            luz.setColor(0x4DFFFFFF);
            canvas.drawLine(x + raio, dp * 2.5f, vw - raio, dp * 2.5f, luz);
            // The shine repeats every 6 s and moves only during the first 35% of each cycle, about
            // 2.1 s.
            float fase = ((android.os.SystemClock.uptimeMillis() - t0) % 6000L) / 6000f;
            if (fr >= 0.999f && fase < 0.35f) {
                // The shine's centre sweeps from the left cap to the right cap. Halfway through
                // the moving phase (fase 0.175) it sits at the middle.
                float cx = (x + raio) + (vivo - raio * 2f) * (fase / 0.35f);
                float faixa = vivo * 0.18f;
                luz.setShader(new LinearGradient(cx - faixa, 0, cx + faixa, 0, new int[] {0x00FFF0C8, 0xE6FFF0C8, 0x00FFF0C8}, null, Shader.TileMode.CLAMP));
                luz.setStrokeWidth(Math.max(1.5f, dp * 2f));
                canvas.drawLine(Math.max(x + raio, cx - faixa), 1f, Math.min(vw - raio, cx + faixa), 1f, luz);
                luz.setShader(null);
            }
            // The divider and the shine are drawn only when the bar is fully open.
            if (fr >= 0.999f && xDiv > 0f) {
                float div = x + xDiv;
                divisor.setShader(new LinearGradient(0, vh * 0.24f, 0, vh * 0.76f, new int[] {0x00ECCE80, 0xD9ECCE80, 0x00ECCE80}, null, Shader.TileMode.CLAMP));
                canvas.drawRect(div - dp * 0.8f, vh * 0.24f, div + dp * 0.8f, vh * 0.76f, divisor);
            }
            // reagenda o brilho enquanto a barra está toda aberta.
            if (fr >= 0.999f) postInvalidateDelayed(fase < 0.35f ? 33L : 400L);
        }
        float fracao() { return fr; }
    }

    /**
     * The round collapse button. It draws a chevron that rotates with the bar's state, and when
     * collapsed it shows a counter of pending dots.
     */
    private static final class Botao extends View {
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint filete = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint traco = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint selo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path chevron = new Path();
        private int novidades;
        /**
         * giro runs from 0 (open) to 1 (collapsed) and drives the chevron's rotation. apertado is
         * 1 while the button is being pressed.
         */
        private float giro, apertado;
        private ValueAnimator anim;

        Botao(Context c) {
            super(c);
            semFoco(this);
            filete.setStyle(Paint.Style.STROKE);
            traco.setStyle(Paint.Style.STROKE);
            traco.setStrokeCap(Paint.Cap.ROUND);
            traco.setStrokeJoin(Paint.Join.ROUND);
            txt.setTextAlign(Paint.Align.CENTER);
            txt.setFakeBoldText(true);
        }

        /**
         * Redraws only when the count changes.
         */
        void selo(int total) {
            if (total == novidades) return;
            novidades = total;
            invalidate();
        }

        /**
         * Animates from the current rotation, so toggling mid-turn reverses smoothly.
         */
        void girar(boolean valor) {
            if (anim != null) anim.cancel();
            anim = ValueAnimator.ofFloat(giro, valor ? 1f : 0f);
            anim.setDuration(BARRA_MS + 20L);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator vv) { giro = (Float) vv.getAnimatedValue(); invalidate(); }
            });
            anim.start();
        }

        void girarNaHora(boolean valor) {
            if (anim != null) anim.cancel();
            giro = valor ? 1f : 0f;
            invalidate();
        }

        /**
         * Any UP toggles the bar, wherever the finger lifts, as long as more than 350 ms have
         * passed since the last tap on any control.
         */
        @Override public boolean onTouchEvent(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    apertado = 1f;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    apertado = 0f;
                    invalidate();
                    long agora = android.os.SystemClock.uptimeMillis();
                    if (agora - ultimoToque > 350L) {
                        ultimoToque = agora;
                        alternar();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    apertado = 0f;
                    invalidate();
                    return true;
            }
            return true;
        }

        @Override protected void onDraw(Canvas canvas) {
            float vw = getWidth();
            float l = vw, cx = l / 2f;
            if (vw <= 0) return;
            float escala = 1f - apertado * 0.06f;
            canvas.save();
            // Shrinks the drawing by 6% while pressed. It scales around (cx, cx), which assumes a
            // square view; posicionar makes the button square.
            canvas.scale(escala, escala, cx, cx);
            fundo.setShader(new LinearGradient(0, 0, 0, l, new int[] {0xB31E222C, 0xA60C0E14, 0xB30A0C12}, new float[] {0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cx, cx - 1f, fundo);
            filete.setStrokeWidth(Math.max(1f, dp * 1.4f));
            filete.setColor(0xA6ECCE80);
            canvas.drawCircle(cx, cx, cx - dp * 1.5f, filete);

            canvas.save();
            canvas.rotate(giro * 180f, cx, cx);
            float seta = l * 0.12f;
            chevron.reset();
            // The path forms a ">" shape. The 180° rotation turns it into "<" when the bar is
            // collapsed.
            chevron.moveTo(cx - seta * 0.60f, cx - seta * 1.10f);
            chevron.lineTo(cx + seta * 0.55f, cx);
            chevron.lineTo(cx - seta * 0.60f, cx + seta * 1.10f);
            traco.setStrokeWidth(l * 0.07f);
            traco.setColor(0x8C000000);
            // The path is stroked twice, first wider and then narrower on top, which gives the
            // chevron an outline.
            canvas.drawPath(chevron, traco);
            traco.setStrokeWidth(l * 0.05f);
            traco.setColor(0xFFFFF3D0);
            canvas.drawPath(chevron, traco);
            canvas.restore();
            canvas.restore();

            // The counter appears only past half a turn, so it fades into place as the bar closes.
            if (giro <= 0.5f || novidades <= 0) return;
            float rs = l * 0.21f;
            float scx = l - rs * 0.90f;
            float scy = rs * 0.95f;
            selo.setShader(new RadialGradient(scx - rs * 0.2f, scy - rs * 0.3f, rs * 1.3f, new int[] {0xFFFFFBE8, 0xFFFFCF5A, 0xFFD48A12}, new float[] {0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(scx, scy, rs, selo);
            txt.setColor(0xFF3A2400);
            txt.setTypeface(fonte);
            txt.setTextSize(rs * 1.25f);
            // Counts above 9 show as "9+". The baseline is offset by 0.44 of the badge radius to
            // centre the text vertically.
            canvas.drawText(novidades > 9 ? "9+" : String.valueOf(novidades), scx, scy + rs * 0.44f, txt);
        }
    }

    /**
     * A rounded pill with an icon and a label. Its touches go to RodaCeleste, and a plain tap
     * reports the action "animacoes".
     */
    private static final class Pilula extends FrameLayout {
        private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint filete = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF r = new RectF();
        private final ImageView ic;
        private final TextView tx;

        Pilula(Context c) {
            super(c);
            semFoco(this);
            // Needed so this FrameLayout's onDraw runs and paints the pill background.
            setWillNotDraw(false);
            setClipChildren(false);
            filete.setStyle(Paint.Style.STROKE);
            ic = new ImageView(c);
            Drawable d = imagem(c, "cel_danca.png");
            if (d == null) d = imagem(c, "dancas.png");
            ic.setImageDrawable(d);
            ic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(ic, new FrameLayout.LayoutParams(1, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT));
            tx = new TextView(c);
            tx.setText("DANÇAR");
            tx.setTextColor(0xFFFFF7E2);
            tx.setTypeface(fonte);
            tx.setLetterSpacing(0.09f);
            tx.setShadowLayer(3f, 0f, 1f, 0xB3000000);
            tx.setGravity(Gravity.CENTER_VERTICAL);
            addView(tx, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
            setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(70L).start();
                            // The cast holds because the pill is created in ligar with the
                            // Activity as its context.
                            RodaCeleste.segurouEmotes((Activity) v.getContext(), e);
                            return true;
                        case MotionEvent.ACTION_UP:
                            v.animate().scaleX(1f).scaleY(1f).setDuration(160L).setInterpolator(new OvershootInterpolator(2f)).start();
                            // se a roda de emotes ficou com o toque, o menu de animações não abre.
                            if (RodaCeleste.soltar(e)) return true;
                            long agora = android.os.SystemClock.uptimeMillis();
                            // Same 600 ms shared debounce and enlarged hit area as the bar icons.
                            if (agora - ultimoToque > 600L && dentro(v, e)) {
                                ultimoToque = agora;
                                if (toque != null) toque.tocar("animacoes", 0);
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            RodaCeleste.mover(e);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start();
                            RodaCeleste.cancelar();
                            return true;
                    }
                    return true;
                }
            });
        }

        /**
         * Sizes the icon and text from the screen height. For a 1000 px screen: the icon is 50 px
         * with a 10 px left margin, the text is 21 px and starts at 64 px.
         */
        void medir(int altura) {
            float h = altura;
            int cel = Math.round(h * 0.058f);
            int iconeArea = Math.round(cel * 0.86f);
            FrameLayout.LayoutParams il = (FrameLayout.LayoutParams) ic.getLayoutParams();
            il.width = iconeArea;
            il.height = iconeArea;
            il.leftMargin = Math.round(cel * 0.18f);
            ic.setLayoutParams(il);
            tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.021f);
            FrameLayout.LayoutParams tp = (FrameLayout.LayoutParams) tx.getLayoutParams();
            tp.leftMargin = il.leftMargin + iconeArea + Math.round(h * 0.004f);
            tx.setLayoutParams(tp);
            // Reapplies the visibility last requested through dancaVisivel.
            setVisibility(dancaPode ? VISIBLE : GONE);
        }

        @Override protected void onDraw(Canvas canvas) {
            float vw = getWidth();
            float vh = getHeight();
            if (vw <= 0) return;
            r.set(1f, 1f, vw - 1f, vh - 1f);
            fundo.setShader(new LinearGradient(0, 0, 0, vh, new int[] {0xB31E222C, 0xA60C0E14, 0xB30A0C12}, new float[] {0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(r, vh / 2f, vh / 2f, fundo);
            filete.setStrokeWidth(Math.max(1f, dp * 1.4f));
            filete.setColor(0x9EECCE80);
            canvas.drawRoundRect(r, vh / 2f, vh / 2f, filete);
            // The background is painted first; the children are drawn afterwards on top of it.
            super.onDraw(canvas);
        }
    }

    /**
     * The notification dot: a soft halo filling the view, with a solid core of 62% of the radius.
     */
    private static final class Bola extends View {
        private final Paint halo = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bola(Context c) {
            super(c);
            semFoco(this);
            setClickable(false);
        }

        @Override protected void onDraw(Canvas canvas) {
            float l = getWidth();
            float cx = l / 2f;
            if (l <= 0) return;
            halo.setShader(new RadialGradient(cx, cx, cx, new int[] {0x99FFCE5A, 0x00FFCE5A}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cx, cx, halo);
            p.setShader(new RadialGradient(cx * 0.8f, cx * 0.7f, cx * 0.7f, new int[] {0xFFFFFBE8, 0xFFFFCF5A, 0xFFD48A12}, new float[] {0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cx, cx * 0.62f, p);
        }
    }

    /**
     * A radial glow behind cargo icons. Its radius is 1.1 times half the shorter side, so it
     * reaches slightly past the box's inscribed circle.
     */
    private static final class BaseCargo extends Drawable {
        private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override public void draw(Canvas canvas) {
            float l = Math.min(getBounds().width(), getBounds().height()) / 2f;
            float cx = getBounds().width() / 2f;
            float cy = getBounds().height() / 2f;
            p.setShader(new RadialGradient(cx, cy, l * 1.1f, new int[] {0x3DECCE80, 0x00ECCE80}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, l * 1.1f, p);
        }
        @Override public void setAlpha(int alpha) {}
        @Override public void setColorFilter(ColorFilter cf) {}
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
