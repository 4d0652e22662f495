package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu de servidores da STAFF.
 * Botao redondo arrastavel; um toque abre a lista de servidores com quantos estao online em cada um.
 * So aparece quando o servidor manda adm > 0.
 *
 * A lista junta tres fontes: servidores.json, uma lista da internet (servidores_staff.json,
 * so entram os servidores que tem o meu nick em "staff") e uma lista de teste solta na pasta
 * do app (bc_servidores_teste.json).
 *
 * Viajar: cada servidor marca o mapa dele no campo "dados". Se o destino usa o mesmo mapa que o atual,
 * o nativo so reconecta (nViajar); se for outro mapa, o jogo reabre pelo lancador direto no servidor novo.
 * Quando o mapa atual nao e conhecido, presume que muda.
 */
final class StaffMenu extends View {

    private static final String TAG = "BCUI";
    private static final Handler H = new Handler(Looper.getMainLooper());

    private static final int AMBAR  = 0xFFFFB45A;
    private static final int CINZA  = 0xFFB9B9C8;
    private static final int OURO   = 0xFFECCE80;
    private static final int OURO2  = 0xFFFFC83C;
    private static final int PEROLA = 0xFFF4F1EA;
    private static final int VERDE  = 0xFF4CFF7A;

    // ------- estado global -------
    private static StaffMenu  eu;
    private static Activity   act;
    private static int        adm = 0;               // 0 = nao e staff (botao escondido)
    private static boolean    coberto = false;       // algo cobre a tela -> me escondo pra n ficar na frente
    private static float fx = -1f, fy = -1f;         // posicao salva (fracao da tela)
    private static Typeface fExtra, fBold;

    // ------- painel da lista -------
    private static FrameLayout painel;
    private static LinearLayout lista;
    private static TextView    rodape;
    private static String      confirmarId = "";     // dois toques para viajar (pra n cair sem querer)
    private static long        confirmarAte = 0;

    private static final List<JSONObject> servidores = new ArrayList<>();

    private final Paint fundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint aro   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint txt   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    private boolean dentro, arrastando;
    private float toqueX, toqueY, iniX, iniY;

    private StaffMenu(Context c) {
        super(c);
        dp = c.getResources().getDisplayMetrics().density;
        aro.setStyle(Paint.Style.STROKE);
        aro.setStrokeCap(Paint.Cap.ROUND);
        txt.setTypeface(fExtra);
        txt.setTextAlign(Paint.Align.CENTER);
    }

    // ---------------- ciclo de vida ----------------

    /** Poe o botao por cima da activity (uma vez so). */
    static void ligar(Activity a) {
        // Runs once. If addContentView fails, eu goes back to null so a later call can try again.
        if (a == null || eu != null) return;
        act = a;
        try { fExtra = Typeface.createFromAsset(a.getAssets(), "bc_lancador/RobotoCondensed-ExtraBold.ttf"); }
        catch (Throwable t) { fExtra = Typeface.DEFAULT_BOLD; }
        try { fBold = Typeface.createFromAsset(a.getAssets(), "bc_lancador/RobotoCondensed-Bold.ttf"); }
        catch (Throwable t) { fBold = fExtra; }

        SharedPreferences g = a.getSharedPreferences("bc_staffmenu", 0);
        fx = g.getFloat("x", -1f);
        fy = g.getFloat("y", -1f);

        eu = new StaffMenu(a);
        eu.setVisibility(View.GONE);
        try { a.addContentView(eu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); }
        catch (Throwable t) { Log.w(TAG, "staffmenu: " + t); eu = null; }
    }

    /** Nova conexao: o botao some ate chegar o adm de novo. */
    static void novaConexao() { adm = 0; acertar(); }

    /** Dados do servidor: so libero o botao se vier adm > 0. */
    static void dados(JSONObject o) {
        // A payload without "adm" keeps the current value; only novaConexao resets it to 0.
        if (o == null || !o.has("adm")) return;
        adm = o.optInt("adm", 0);
        acertar();
    }

    /** Esconde o botao enquanto algo cobre a tela. */
    static void cobrir(boolean c) {
        if (c == coberto) return;
        coberto = c;
        acertar();
    }

    private static void acertar() {
        if (eu == null) return;
        int vis = (adm > 0 && !coberto) ? View.VISIBLE : View.GONE;
        if (eu.getVisibility() != vis) eu.setVisibility(vis);
        // Losing staff rights also closes an open panel.
        if (adm <= 0) fecharPainel();
        eu.invalidate();
    }

    // ---------------- o botao em si ----------------

    private float raio() { return getHeight() * 0.040f; }
    private float cx() {
        float w = getWidth(), h = getHeight();
        // The default x is taken from the height (19%), not the width, so the default spot keeps
        // the same distance from the left edge relative to the screen height.
        return fx >= 0 ? fx * w : h * 0.19f;     // padrao enquanto nunca foi arrastado
    }
    private float cy() {
        float h = getHeight();
        return fy >= 0 ? fy * h : h * 0.485f;  // padrao enquanto nunca foi arrastado
    }

    @Override
    protected void onDraw(Canvas c) {
        if (adm <= 0 || getWidth() <= 0) return;
        float cx0 = cx(), cy0 = cy(), r = raio();
        // Shrinks to 94% only while pressed and not dragging.
        if (dentro && !arrastando) r *= 0.94f;

        // disquinho de vidro escuro
        fundo.setShader(new RadialGradient(cx0, cy0 - 0.3f * r, r * 1.20f,
                new int[]{0xCC28303F, 0xB30E1018}, null, Shader.TileMode.CLAMP));
        c.drawCircle(cx0, cy0, r, fundo);
        fundo.setShader(null);

        // aro dourado fininho
        aro.setStrokeWidth(Math.max(1.2f, dp * 1.4f));
        aro.setColor(OURO2);
        c.drawCircle(cx0, cy0, r, aro);

        // o globo: circulo, equador, meridiano e dois paralelos
        float rr = r * 0.52f;
        aro.setStrokeWidth(Math.max(1.2f, r * 0.08f));
        aro.setColor(OURO);
        c.drawCircle(cx0, cy0, rr, aro);
        c.drawLine(cx0 - rr, cy0, cx0 + rr, cy0, aro);               // traco do meio
        c.drawOval(cx0 - 0.45f * rr, cy0 - rr, cx0 + 0.45f * rr, cy0 + rr, aro); // vertical (fina)
        c.drawLine(cx0 - 0.87f * rr, cy0 - 0.5f * rr, cx0 + 0.87f * rr, cy0 - 0.5f * rr, aro);
        c.drawLine(cx0 - 0.87f * rr, cy0 + 0.5f * rr, cx0 + 0.87f * rr, cy0 + 0.5f * rr, aro);

        // nome embaixo
        txt.setTextSize(r * 0.42f);
        txt.setColor(OURO);
        txt.setShadowLayer(2f, 0, 1f, 0xCC000000);
        c.drawText("VIAJAR", cx0, cy0 + r + r * 0.50f, txt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (adm <= 0) return false;
        float x = e.getX(), y = e.getY(), r = raio();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches beyond 1.3 radii return false, so the game under this full-screen view
                // receives them. The hit area is a bit larger than the drawn disc.
                if (Math.hypot(x - cx(), y - cy()) > r * 1.3f) return false;   // fora do botao = deixa o jogo
                dentro = true; arrastando = false;
                toqueX = x; toqueY = y; iniX = cx(); iniY = cy();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dentro) return false;
                // Movement under 10 dp still counts as a tap, so a small wobble does not turn a
                // tap into a drag.
                if (!arrastando && Math.hypot(x - toqueX, y - toqueY) > 10 * dp) arrastando = true;
                if (arrastando) {
                    float nx = Math.max(r, Math.min(getWidth() - r, iniX + (x - toqueX)));
                    // The bottom limit is 2r instead of r so the "VIAJAR" label, drawn 1.5r below
                    // the centre, stays on screen.
                    float ny = Math.max(r, Math.min(getHeight() - 2 * r, iniY + (y - toqueY)));
                    // Stored as fractions of the view size, so the spot survives a size change. It
                    // is only persisted on ACTION_UP.
                    fx = nx / getWidth(); fy = ny / getHeight();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dentro) return false;
                dentro = false;
                if (arrastando) {
                    try { act.getSharedPreferences("bc_staffmenu", 0).edit()
                            .putFloat("x", fx).putFloat("y", fy).apply(); } catch (Throwable ig) {}
                } else {
                    abrirPainel();           // toque de verdade = abre a lista
                }
                arrastando = false; invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dentro = false; arrastando = false; invalidate();
                return true;
        }
        // Other actions, such as a second finger, are consumed only while a touch that began on
        // the button is active.
        return dentro;
    }

    // ---------------- o painel com a lista ----------------

    private static float px(float dp) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, act.getResources().getDisplayMetrics()); }

    private static GradientDrawable vidro(int borda, float raio) {
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xF21A1730, 0xF20B0A16});
        g.setCornerRadius(raio);
        g.setStroke(Math.max(1, Math.round(px(1.2f))), borda);
        return g;
    }

    private static TextView texto(String s, float sp, int cor, Typeface f) {
        TextView t = new TextView(act);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(cor);
        t.setTypeface(f);
        t.setShadowLayer(2, 0, 1, 0xAA000000);
        return t;
    }

    private static void abrirPainel() {
        if (act == null || painel != null) return;

        painel = new FrameLayout(act);
        painel.setBackgroundColor(0x99000000);                 // escurece o jogo atras
        // A tap on the dark backdrop closes the panel. caixa is clickable too, so taps inside it
        // are consumed and never reach the backdrop.
        painel.setClickable(true);
        painel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { fecharPainel(); } });

        int largura = act.getResources().getDisplayMetrics().widthPixels;
        int altura  = act.getResources().getDisplayMetrics().heightPixels;

        LinearLayout caixa = new LinearLayout(act);
        caixa.setOrientation(LinearLayout.VERTICAL);
        caixa.setBackground(vidro(0xE6ECCE80, px(16)));        // vidro escuro
        int pad = Math.round(px(14));
        caixa.setPadding(pad, pad, pad, pad);
        caixa.setClickable(true);                              // toque na caixa n fecha

        // cabecalho: titulo + X
        LinearLayout cab = new LinearLayout(act);
        cab.setOrientation(LinearLayout.HORIZONTAL);
        cab.setGravity(Gravity.CENTER_VERTICAL);
        TextView tit = texto("VIAJAR ENTRE SERVIDORES", 17, OURO2, fExtra);
        cab.addView(tit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView x = texto("✕", 20, PEROLA, fExtra);
        x.setPadding(pad, 0, 0, 0);
        x.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { fecharPainel(); } });
        cab.addView(x);
        caixa.addView(cab);

        TextView aviso = texto("Só a staff vê. Toque na cidade e toque de novo pra confirmar.", 12, CINZA, fBold);
        aviso.setPadding(0, Math.round(px(2)), 0, Math.round(px(8)));
        caixa.addView(aviso);

        ScrollView rolagem = new ScrollView(act);
        lista = new LinearLayout(act);
        lista.setOrientation(LinearLayout.VERTICAL);
        rolagem.addView(lista);
        // Height 0 with weight 1 lets the scroll area take whatever space the header and footer
        // leave.
        caixa.addView(rolagem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        rodape = texto("", 11, CINZA, fBold);
        rodape.setPadding(0, Math.round(px(8)), 0, 0);
        caixa.addView(rodape);

        // Width is the smaller of 62% of the width and 125% of the height. For 2400x1080 that is
        // min(1488, 1350) = 1350 px wide and 929 px tall.
        float larguraCaixa = Math.min(largura * 0.62f, altura * 1.25f);     // tamanho conforme a tela
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(larguraCaixa), Math.round(altura * 0.86f), Gravity.CENTER);
        painel.addView(caixa, lp);

        try { act.addContentView(painel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); }
        catch (Throwable t) { Log.w(TAG, "staffmenu painel: " + t); painel = null; return; }

        TextView carregando = texto("Carregando a lista...", 14, CINZA, fBold);
        lista.addView(carregando);
        rodape.setText(versoes());
        carregar();
    }

    private static void fecharPainel() {
        if (painel == null) return;
        try { ViewGroup pai = (ViewGroup) painel.getParent(); if (pai != null) pai.removeView(painel); }
        catch (Throwable ig) {}
        // With lista null, redraws still posted by the loader thread return right away.
        painel = null; lista = null;
        confirmarId = "";
    }

    /** Linha do rodape: versao do app, versao dos dados do mapa e qual mapa ta. */
    private static String versoes() {
        String app = "";
        try {
            PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            app = pi.versionName + " (" + pi.versionCode + ")";
        } catch (Throwable ig) {}
        int dados = 0;
        try { dados = act.getSharedPreferences("bc_lancador", 0).getInt("versao_dados", 0); } catch (Throwable ig) {}
        String mapa = mapaAtual();
        // An empty map name is shown as Rio.
        return "App " + app + "  ·  dados v" + dados + "  ·  mapa: "
                + (mapa.isEmpty() ? "Rio" : "cidade nova (" + mapa + ")");
    }

    private static File pasta() {
        File f = act.getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable, so internal
        // storage is used instead.
        return f != null ? f : act.getFilesDir();
    }

    /** Nome do mapa que ta instalado. "" = o Rio. */
    private static String mapaAtual() {
        try { String m = MapaServidor.atual(pasta()); return m != null ? m : ""; } catch (Throwable t) { return ""; }
    }

    /** Servidor atual como host:porta: o que o nativo diz, senao o salvo pelo lancador. */
    private static String servidorAtual() {
        // The native value wins. A null or an exception falls back to what the launcher saved.
        try { String n = nServidor(); if (n != null) return n; } catch (Throwable ig) {}
        try {
            SharedPreferences p = act.getSharedPreferences("bc_lancador", 0);
            // With nothing saved this yields ":0", which matches no listed server.
            return p.getString("host", "") + ":" + p.getInt("porta", 0);
        } catch (Throwable t) { return ""; }
    }

    static native String nServidor();

    // ---------------- a lista ----------------

    private static void carregar() {
        new Thread(() -> {
            List<JSONObject> todos = new ArrayList<>();

            // 1) servidores.json
            try {
                JSONArray a = new JSONArray(Espelhos.texto(act, "servidores.json"));
                // Entries that are not JSON objects are skipped instead of failing the whole
                // array.
                for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) todos.add(a.getJSONObject(i));
            } catch (Throwable t) { Log.w(TAG, "staffmenu lista: " + t); }

            // 2) a lista da internet: so entram os servidores que tem o meu nick em "staff"
            String meuNick = Hud.nickAtual() == null ? "" : Hud.nickAtual().toLowerCase(Locale.ROOT);
            try {
                JSONArray rede = new JSONArray(Espelhos.texto(act,
                        System.getProperty("bc.servidoresStaff", "http://localhost:8080/dados/servidores_staff.json") + "?t=" + System.currentTimeMillis()));
                for (int i = 0; i < rede.length(); i++) {
                    JSONObject s = rede.optJSONObject(i);
                    // Entries without a "staff" array are dropped even though they are valid
                    // servers. A null nick becomes "", and comparison is case-insensitive through
                    // Locale.ROOT.
                    if (s == null || !s.has("staff")) continue;     // so os que tem lista de staff
                    JSONArray en = s.optJSONArray("staff");
                    boolean achei = false;
                    for (int j = 0; en != null && j < en.length(); j++)
                        if (meuNick.equals(en.optString(j).toLowerCase(Locale.ROOT))) achei = true;
                    if (achei) todos.add(s);
                }
            } catch (Throwable t) { Log.i(TAG, "staffmenu: sem servidores_staff.json: " + t.getMessage()); }

            // 3) lista de teste solta na pasta do app
            try {
                File extra = new File(pasta(), "bc_servidores_teste.json");
                if (extra.isFile()) {
                    FileInputStream fs = new FileInputStream(extra);
                    // Reads the whole file into one buffer. The loop covers short reads, and if
                    // the file ends early only the bytes actually read (lido) are decoded.
                    byte[] raw = new byte[(int) extra.length()];
                    int lido = 0;
                    while (lido < raw.length) {
                        int n = fs.read(raw, lido, raw.length - lido);
                        if (n <= 0) break;
                        lido += n;
                    }
                    fs.close();
                    JSONArray a = new JSONArray(new String(raw, 0, lido, "UTF-8"));
                    for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) todos.add(a.getJSONObject(i));
                }
            } catch (Throwable t) { Log.i(TAG, "staffmenu: bc_servidores_teste.json: " + t); }

            // The list goes up before any server is queried, so names appear at once with "..." as
            // their count. servidores is only cleared and refilled here on the main thread.
            H.post(new Runnable() { public void run() {
                servidores.clear();
                servidores.addAll(todos);
                desenharLista();
            } });

            // 4) quem ta online em cada um
            for (JSONObject s : todos) {
                try {
                    // Port 7777 is used when "porta" is missing.
                    JSONObject info = Lancador.consultarSamp(s.optString("host"), s.optInt("porta", 7777));
                    // JSONObject.NULL marks a server that was queried but gave no answer.
                    // optJSONObject returns null for it, so the row shows "fora do ar".
                    // "_consultado" separates that case from one not yet queried, which shows
                    // "...".
                    s.put("_info", info == null ? JSONObject.NULL : info);
                    s.put("_consultado", true);
                } catch (Throwable t) {}
                H.post(new Runnable() { public void run() { desenharLista(); } });
            }
        }).start();
    }

    private static void desenharLista() {
        if (lista == null) return;
        lista.removeAllViews();
        if (servidores.isEmpty()) {
            lista.addView(texto("Não deu pra baixar a lista de servidores. Confira a internet.",
                    14, AMBAR, fBold));
            return;
        }
        String atual = servidorAtual();
        for (final JSONObject s : servidores) {
            // The "id" field is optional. Without it, host:porta identifies the row for
            // confirmation.
            final String id = s.optString("id", s.optString("host") + ":" + s.optInt("porta", 7777));
            // Must be built the same way as servidorAtual and dadosDe (host + ":" + porta, 7777
            // when missing, as the query and the trip take it) or the current server is never
            // recognised.
            final boolean eleAqui = atual.equals(s.optString("host") + ":" + s.optInt("porta", 7777));
            // Armed only for the same id and within 4000 ms of the first tap. uptimeMillis is not
            // moved by wall-clock changes.
            boolean pedirConfirmar = id.equals(confirmarId) && SystemClock.uptimeMillis() < confirmarAte;

            LinearLayout linha = new LinearLayout(act);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linha.setGravity(Gravity.CENTER_VERTICAL);
            int p = Math.round(px(10));
            linha.setPadding(p, p, p, p);
            linha.setBackground(vidro(eleAqui ? VERDE : (pedirConfirmar ? OURO2 : 0x66ECCE80), px(12)));

            LinearLayout esquerda = new LinearLayout(act);
            esquerda.setOrientation(LinearLayout.VERTICAL);
            esquerda.addView(texto(s.optString("nome", id), 15, PEROLA, fExtra));
            boolean temDados = s.optString("dados", "").length() > 0;
            // A server is shown as a test server if it came from the staff list or names its own
            // map in "dados".
            boolean ehStaff = s.has("staff") || temDados;
            String sub = pedirConfirmar ? "TOQUE DE NOVO PRA VIAJAR"
                    : (eleAqui ? "VOCÊ ESTÁ AQUI"
                    : (ehStaff ? ("servidor de testes" + (temDados ? " · mapa novo" : ""))
                    : s.optString("sub", s.optString("regiao", ""))));
            esquerda.addView(texto(sub, 12, pedirConfirmar ? OURO2 : (eleAqui ? VERDE : CINZA), fBold));
            linha.addView(esquerda, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            JSONObject info = s.optJSONObject("_info");
            String online; int cor;
            if (!s.optBoolean("_consultado", false))      { online = "..."; cor = CINZA; }
            else if (info == null)                        { online = "fora do ar"; cor = AMBAR; }
            else {
                // For example, "12/50   80 ms".
                online = info.optInt("online") + "/" + info.optInt("max")
                        + "   " + info.optLong("ping") + " ms";
                cor = PEROLA;
            }
            linha.addView(texto(online, 14, cor, fExtra));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Math.round(px(6));
            linha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The row for the server you are on ignores taps.
                    if (eleAqui) return;                   // ja to aqui
                    // This is checked again at tap time, so a second tap after the 4 s window
                    // re-arms instead of travelling. Tapping another row moves the arming to that
                    // row.
                    boolean confirmar = id.equals(confirmarId) && SystemClock.uptimeMillis() < confirmarAte;
                    if (confirmar) viajar(s);
                    else { confirmarId = id; confirmarAte = SystemClock.uptimeMillis() + 4000; desenharLista(); }
                }
            });
            lista.addView(linha, lp);
        }
    }

    // ---------------- viajar ----------------

    /** Campo "dados" (o mapa) do servidor host:porta da lista. null = nao ta na lista. */
    private static String dadosDe(String hostPorta) {
        // On duplicate host:porta entries the first one wins.
        for (JSONObject s : servidores)
            if (hostPorta.equals(s.optString("host") + ":" + s.optInt("porta", 7777)))
                return s.optString("dados", "");
        return null;
    }

    private static void viajar(final JSONObject s) {
        final String host = s.optString("host");
        final int porta   = s.optInt("porta", 7777);
        final String dadosDestino = s.optString("dados", "");   // "" = Rio

        // mapa do servidor atual, se ele estiver na lista
        String atual = servidorAtual();
        String dadosAtuais = dadosDe(atual);
        // The current server is not in the list. "?" never equals "" or a normal map name, so with
        // a map installed the trip counts as a map change and the game relaunches.
        if (dadosAtuais == null) {
            // fora da lista: com mapa instalado n sei qual ("?"); sem mapa e o Rio
            dadosAtuais = mapaAtual().isEmpty() ? "" : "?";
        }
        final boolean mesmoMapa = dadosDestino.equals(dadosAtuais);

        // Closing first also clears confirmarId, so no armed row survives the trip.
        fecharPainel();

        if (mesmoMapa) {
            // An empty string means it is ready. Any other string is the message shown, and
            // nViajar is not called.
            String erro = Lancador.prepararViagem(act, host, porta);
            if (!erro.isEmpty()) { Hud.aviso(erro, 2); return; }
            boolean ok = false;
            try { ok = nViajar(host, porta); } catch (Throwable t) {}
            // A false result and an exception from the native call both land here.
            if (!ok) { Hud.aviso("Este jogo não conseguiu viajar sozinho: saia e entre pelo lançador.", 2); return; }
            Hud.aviso("Viajando para " + s.optString("nome", host) + "...", 1);
        } else {
            // outro mapa: reabre o jogo pelo lancador direto no servidor novo
            Hud.aviso("Outro mapa: o jogo reabre sozinho e entra em " + s.optString("nome", host) + ".", 1);
            // The notice stays on screen for 1.2 s before the launcher restarts the game.
            H.postDelayed(new Runnable() { public void run() { Lancador.viajarReiniciando(act, host, porta, Hud.nickAtual()); } }, 1200);
        }
    }

    static native boolean nViajar(String host, int porta);
}
