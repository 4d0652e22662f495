/*
 * Draws a row of tappable chips over the activity's content: three channel chips, a hide/show
 * toggle and a book icon. ligar builds the row once, adds it through a full-screen overlay and
 * keeps the chips, the toggle and the row in static fields that escolher, alternarOculto, pintar,
 * pintarOcultar and deslocar later read. Choosing a chip repaints every chip and sends a chat
 * command naming that channel. The toggle flips a static flag, tells UI.nChatOcultar and hides or
 * shows the chips. All state is static, so there is one row per process and only the first
 * successful ligar builds it.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedor.game.SAMP;
import com.evdedor.game.ui.UI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 *  Abinhas do chat NATIVO, desenhadas em Java por cima do conteúdo da Activity:
 *
 *        GLOBAL   PERTO   VIP   |   OCULTAR   |   LIVRO
 *
 *  Tocar numa pílula escolhe o canal e manda "/canal global|perto|vip" ao servidor.
 *  OCULTAR esconde/mostra o chat nativo; LIVRO abre/fecha o ChatCeleste.Livro.
 */
public final class ChatAbasNativo {

    private static final String TAG = "BCUI";

    private static final int NEON = 0xFFECCE80;        // dourado
    private static final int NEUTRO_TEXTO = 0xCCE4E6EA;
    private static final int NEUTRO_BORDA = 0x59FFFFFF;

    private static final String[] ROTULOS = { "GLOBAL", "PERTO", "VIP" };
    private static final String[] CANAIS  = { "global", "perto", "vip" };
    private static final int PADRAO = 1;               // inicia em PERTO

    /**
     * Activity given to ligar; escolher casts it to SAMP to reach its ui when a chip is tapped.
     */
    private static Activity act;
    /**
     * Set only at the end of a ligar that ran without throwing, so a failed call leaves it false
     * and a later call builds everything again.
     */
    private static boolean ligado = false;
    private static boolean oculto = false;
    /**
     * Index into both ROTULOS and CANAIS; pintar highlights the chip whose index equals it.
     */
    private static int escolhido = PADRAO;
    /**
     * Display density taken in ligar; px multiplies by it, so it stays 1 until ligar runs.
     */
    private static float dp = 1f;                                 // pixels por 1dp

    private static LinearLayout linhaRef;  // deslocar() mexe na barra

    /** Desloca a barra verticalmente em pixels. Roda na thread da UI. */
    public static void deslocar(final int dy) {
        // Read once into a local so the posted task moves the same row it checked, and nothing
        // happens before ligar has built it.
        final LinearLayout l = linhaRef;
        if (l == null) return;
        // Posting to the row's own queue runs setTranslationY on the UI thread whatever thread
        // calls deslocar; translation moves the drawing without a new layout pass.
        l.post(new Runnable() { @Override public void run() { l.setTranslationY(dy); } });
    }

    /**
     * Same order as ROTULOS; filled by ligar and repainted by pintar on each choice.
     */
    private static TextView[] pilulas;
    private static TextView botaoOcultar;
    private static Typeface fonte;

    private ChatAbasNativo() {}

    /**
     * Returns at once if already attached or given null; any throwable is logged and swallowed, so
     * a failure never reaches the caller but leaves ligado false.
     */
    public static void ligar(Activity a) {
        if (ligado || a == null) return;
        try {
            act = a;
            dp = a.getResources().getDisplayMetrics().density;

            // The font is static and loaded once; if the asset can't be read the bold default is
            // used instead, and later calls skip the load.
            if (fonte == null) {
                try {
                    fonte = Typeface.createFromAsset(a.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf");
                } catch (Throwable t) {
                    fonte = Typeface.DEFAULT_BOLD;
                }
            }

            // tamanho da janela; se ainda não foi medida, usa o da tela
            int jw = a.getWindow().getDecorView().getWidth();
            int jh = a.getWindow().getDecorView().getHeight();
            // Before the first layout pass the decor view reports a size of 0, so the screen size
            // from the display metrics is used instead.
            if (jw <= 0 || jh <= 0) {
                jw = a.getResources().getDisplayMetrics().widthPixels;
                jh = a.getResources().getDisplayMetrics().heightPixels;
            }
            // margem esquerda proporcional à largura (100 de 640)
            final int margemEsq = Math.round(jw * 100f / 640f);
            final int margemTop = px(6f);

            final LinearLayout linha = new LinearLayout(a);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linha.setGravity(Gravity.CENTER_VERTICAL);
            // These views refuse focus, so tapping them never takes focus from the views drawn
            // beneath.
            linha.setFocusable(false);
            linha.setFocusableInTouchMode(false);

            pilulas = new TextView[ROTULOS.length];
            for (int i = 0; i < ROTULOS.length; i++) {
                // Copied to a final local so each listener keeps its own index: the first chip
                // calls escolher(0), the third escolher(2).
                final int canal = i;
                TextView pl = new TextView(a);
                pl.setText(ROTULOS[i]);
                pl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f);
                pl.setTypeface(fonte != null ? fonte : Typeface.DEFAULT_BOLD);
                pl.setLetterSpacing(0.12f);
                pl.setGravity(Gravity.CENTER);
                pl.setIncludeFontPadding(false);
                pl.setPadding(px(11f), 0, px(11f), 0);
                pl.setFocusable(false);
                pl.setFocusableInTouchMode(false);
                pl.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { escolher(canal); }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, px(20f));
                // Only chips after the first get the 5dp gap, so the row starts flush at its left
                // margin.
                if (i > 0) lp.leftMargin = px(5f);
                linha.addView(pl, lp);
                pilulas[i] = pl;
            }

            // botão OCULTAR (mesmo tamanho das pílulas)
            botaoOcultar = new TextView(a);
            // The label reads the static flag, which may already be set when this runs.
            botaoOcultar.setText(oculto ? "MOSTRAR" : "OCULTAR");
            botaoOcultar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f);
            botaoOcultar.setTypeface(fonte != null ? fonte : Typeface.DEFAULT_BOLD);
            botaoOcultar.setLetterSpacing(0.12f);
            botaoOcultar.setGravity(Gravity.CENTER);
            botaoOcultar.setIncludeFontPadding(false);
            botaoOcultar.setPadding(px(11f), 0, px(11f), 0);
            botaoOcultar.setFocusable(false);
            botaoOcultar.setFocusableInTouchMode(false);
            GradientDrawable fundoOcultar = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { 0xD9141720, 0xD90A0C12 });
            fundoOcultar.setCornerRadius(px(10f));
            fundoOcultar.setStroke(Math.max(1, px(1f)), NEUTRO_BORDA);
            botaoOcultar.setBackground(fundoOcultar);
            botaoOcultar.setTextColor(NEUTRO_TEXTO);
            botaoOcultar.setShadowLayer(2 * dp, 0, 0, 0xFF000000);
            botaoOcultar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { alternarOculto(); }
            });
            // bolinha à esquerda: verde com o chat visível, vermelha quando oculto
            botaoOcultar.setCompoundDrawablePadding(px(5f));
            // Sets the dot now; alternarOculto calls pintarOcultar again after each toggle.
            pintarOcultar();
            LinearLayout.LayoutParams lpOcultar = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, px(20f));
            lpOcultar.leftMargin = px(12f);
            linha.addView(botaoOcultar, lpOcultar);

            // LIVRO → abre/fecha o ChatCeleste.Livro. Ícone de livro em vetor
            // (ChatCeleste.LivroIcone), mesma borda das pílulas.
            ImageView livro = new ImageView(a);
            livro.setImageDrawable(new ChatCeleste.LivroIcone(0xCCE4E6EA));
            livro.setPadding(px(7f), px(3f), px(7f), px(3f));
            GradientDrawable fundoLivro = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { 0xD9141720, 0xD90A0C12 });
            fundoLivro.setCornerRadius(px(10f));
            fundoLivro.setStroke(Math.max(1, px(1f)), NEUTRO_BORDA);
            livro.setBackground(fundoLivro);
            livro.setOnClickListener(new View.OnClickListener() {
                // The book button only calls ChatCeleste.Livro.alternar and keeps no state of its
                // own here.
                @Override public void onClick(View v) { ChatCeleste.Livro.alternar(); }
            });
            LinearLayout.LayoutParams lpLivro = new LinearLayout.LayoutParams(px(34f), px(20f));
            lpLivro.leftMargin = px(8f);
            linha.addView(livro, lpLivro);

            // Stored before painting and attaching, so deslocar can reach the row as soon as it
            // exists.
            linhaRef = linha;
            pintar();

            // Posiciona pela esquerda, no topo.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, px(22f));
            params.leftMargin = margemEsq;
            params.topMargin  = margemTop;
            params.gravity = Gravity.START | Gravity.TOP;
            FrameLayout overlay = new FrameLayout(a);
            // The full-screen overlay is not clickable, so touches outside the row fall through to
            // the views underneath; only the row's children take taps.
            overlay.setClickable(false);
            overlay.setFocusable(false);
            overlay.addView(linha, params);
            a.addContentView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Marked attached before the kept channel is re-sent: pintar already drew the default
            // chip, so escolher runs only when the index differs, repainting and sending that
            // channel's command.
            ligado = true;
            // canal escolhido antes de ligar é reaplicado agora
            if (escolhido != PADRAO) escolher(escolhido);
            Log.i(TAG, "abas do chat nativo ligadas em " + margemEsq + "," + margemTop);
        } catch (Throwable t) {
            Log.e(TAG, "abas do chat nativo não ligaram", t);
        }
    }

    /**
     * Stores the index, repaints, then sends "/canal" plus the matching CANAIS entry through the
     * activity's ui; e.g. canal 2 sends "/canal vip". If the activity is not a SAMP the cast
     * throws and only a warning is logged, so the highlight still changes though nothing is sent.
     */
    private static void escolher(int canal) {
        escolhido = canal;
        pintar();
        // Manda o "/canal X" ao servidor.
        try {
            SAMP s = (SAMP) act;
            if (s != null && s.ui != null) s.ui._chatSend("/canal " + CANAIS[canal]);
        } catch (Throwable t) { Log.w(TAG, "abas do chat nativo: " + t); }
    }

    /**
     * Flips the flag first, then tells UI.nChatOcultar, updates label and dot, and hides or
     * restores the chips; a failing UI call is only logged, so the button still changes. GONE
     * rather than INVISIBLE lets the row shrink so the toggle slides to the left edge.
     */
    private static void alternarOculto() {
        oculto = !oculto;
        try { UI.nChatOcultar(oculto); }
        catch (Throwable t) { Log.w(TAG, "ocultar chat: " + t); }
        if (botaoOcultar != null) botaoOcultar.setText(oculto ? "MOSTRAR" : "OCULTAR");
        pintarOcultar();
        // ao ocultar, somem também as pílulas GLOBAL/PERTO/VIP
        if (pilulas != null) for (TextView p : pilulas) if (p != null) p.setVisibility(oculto ? View.GONE : View.VISIBLE);
    }

    // bolinha do OCULTAR à esquerda do texto: verde = chat visível; vermelha quando oculto.
    private static void pintarOcultar() {
        // Returns while the toggle doesn't exist yet; otherwise a fresh oval is built on every
        // call and set as the left compound drawable.
        if (botaoOcultar == null) return;
        GradientDrawable bola = new GradientDrawable();
        bola.setShape(GradientDrawable.OVAL);
        bola.setColor(oculto ? 0xFFFF4A4A : 0xFF34E27A);
        // At least 4 px so the dot stays visible on low densities; e.g. dp 0.75 gives px(5) = 4,
        // dp 3 gives 15.
        int bs = Math.max(4, px(5f));
        bola.setSize(bs, bs);
        botaoOcultar.setCompoundDrawablesWithIntrinsicBounds(bola, null, null, null);
    }

    /**
     * Rebuilds every chip's background for the current escolhido: the chosen one gets the warm
     * gradient, a NEON stroke and a wider glow, the others the neutral look.
     */
    private static void pintar() {
        if (pilulas == null) return;
        for (int i = 0; i < pilulas.length; i++) {
            boolean on = (i == escolhido);
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    on ? new int[] { 0xF0342A16, 0xF01A150B } : new int[] { 0xD9141720, 0xD90A0C12 });
            g.setCornerRadius(px(10f));
            // The selected stroke is round(1.5*dp), e.g. 3 px at dp 2 against 2 px for the others;
            // max keeps at least 1 px.
            g.setStroke(Math.max(1, on ? Math.round(1.5f * dp) : px(1f)), on ? NEON : NEUTRO_BORDA);
            pilulas[i].setBackground(g);
            pilulas[i].setTextColor(on ? 0xFFFFE7A8 : NEUTRO_TEXTO);
            pilulas[i].setShadowLayer(on ? 5 * dp : 2 * dp, 0, 0, on ? 0x99ECCE80 : 0xFF000000);
        }
    }

    /** Lê ChatMaxMessages de SAMP/settings.ini (vale o último valor lido).
     *  Sem arquivo, ou com valor fora de 1..30, fica 6. */
    private static int lerLinhas(Activity a) {
        // A missing file has length 0 and then FileInputStream throws, which the outer catch turns
        // into 6; any other read failure also gives 6.
        try {
            File base = a.getExternalFilesDir(null);
            if (base == null) base = a.getFilesDir();
            File ini = new File(base, "SAMP/settings.ini");
            // Reads the whole file into a buffer sized from length(); the loop stops early when
            // read returns 0 or -1.
            byte[] b = new byte[(int) ini.length()];
            InputStream fis = new FileInputStream(ini);
            try {
                int lido = 0;
                while (lido < b.length) {
                    int r = fis.read(b, lido, b.length - lido);
                    if (r <= 0) break;
                    lido += r;
                }
            } finally { fis.close(); }
            int linhas = 6;
            // Each line splits at its first '=', so "ChatMaxMessages = 12" yields 12; a later
            // matching line overwrites it, and a non-number leaves the previous value.
            for (String ln : new String(b, "UTF-8").split("\n")) {
                String[] kv = ln.split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("ChatMaxMessages")) {
                    try {
                        linhas = Integer.parseInt(kv[1].trim());
                    } catch (NumberFormatException e) {}
                }
            }
            // The range check runs after the loop, so a final value of 40 or 0 falls back to 6.
            return (linhas >= 1 && linhas <= 30) ? linhas : 6;
        } catch (Throwable t) {}
        return 6;
    }

    /**
     * Rounds to nearest, e.g. px(6) at dp 2.75 is round(16.5) = 17.
     */
    private static int px(float v) { return Math.round(v * dp); }
}
