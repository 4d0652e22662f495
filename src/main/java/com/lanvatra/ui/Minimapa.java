/*
 * Draws a circular minimap over the game's activity, using player state read through native calls
 * and marker data pushed by a server. ligar adds the view once and posicionar sizes it. visivel
 * starts a 50 ms main-thread tick that brings the native side up, copies readings into shared
 * static arrays, takes over from the game radar on the first good reading, drives GPS routing and
 * requests a redraw. A single background executor loads tiles, category names and the street graph
 * and runs A* routes, then posts results back to the main thread. Vista turns the shared state
 * into a rotated, scaled disc with pins, players, route and labels.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Minimapa circular desenhado por cima do jogo: lê a posição pelo código nativo,
 *  esconde o radar do GTA e mostra ladrilhos, pontos, jogadores e a rota do GPS. */
final class Minimapa {
    private static final String TAG = "BCMini";

    /**
     * Fills out with the player's state and reports whether the read succeeded. The rest of the
     * class uses index 0 and 1 as world x and y, 3 as heading, 4 as camera angle, 5 as the
     * interior flag and 6 as the in-vehicle flag.
     */
    static native boolean nLer(float[] out);

    /**
     * Writes other players' x,y pairs into xy and one colour per player into cor, and returns how
     * many it wrote. The arrays passed in have room for 64 players.
     */
    static native int nJogadores(float[] xy, int[] cor);

    /**
     * Asks the native side to hide (true) or restore (false) the game radar. tique only takes over
     * when a hide request returns true.
     */
    static native boolean nRadarOculto(boolean ocultar);

    /**
     * Native start-up. tique treats bit 0 of the result as success and ignores the other bits.
     */
    static native int nIniciar();

    private static final float S = 3072f;
    private static final float PXW = 0.512f;   // pixels de ladrilho por metro do mundo
    private static final int AGUA = 0xFF0A8897; // fundo por baixo dos ladrilhos

    private static final int LADO = 512;   // lado de um ladrilho em pixels

    /**
     * Capacity of the legacy POI arrays filled from the mp field; new ids beyond it are dropped.
     */
    private static final int MAX_POI = 80;
    /**
     * Digit alphabet for the packed mt field: a character's index in this string is its digit
     * value, 0 to 63.
     */
    private static final String B64 =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    /**
     * Capacity of the server point arrays; decoding of mt stops once this many points are held.
     */
    private static final int MAX_PT = 1200;
    private static final int NEON = 0xFFECCE80;
    /**
     * World metres shown from the disc centre to its rim. onDraw eases between the on-foot and
     * in-vehicle values.
     */
    private static final float VIS_A_PE = 230f;
    private static final float VIS_CARRO = 330f;
    /**
     * One fallback letter per server point category, used by iconePt when the emoji has no glyph.
     * It has 38 characters, the same count as PT_COR, PT_EMOJI and PT_TAM.
     */
    private static final String PT_LETRA = "HPGBCADTQCPOEHLRAFBCLAJAHMFVVMEEMENUOO";
    private static final java.util.Map<String,Object[]> CAT =
        new java.util.HashMap<>(); // chave → {cor argb, emoji}
    /**
     * Registers one legacy POI category under the key that pois.json maps ids to and that icone
     * looks up.
     */
    private static void cat(String k, int cor, String e){CAT.put(k, new Object[]{cor, e});}
    static {
        cat("HOSPITAL",0xFFFF3B47,"\ud83c\udfe5");     cat("POLICIA",0xFF3A8DFF,"\ud83d\udc6e");
        cat("PREFEITURA",0xFFF5C518,"\ud83c\udfdb\ufe0f");   cat("BANCO",0xFF2FBF4F,"\ud83c\udfe6");
        cat("AUTOESCOLA",0xFFFF9D2B,"\ud83d\udea6");   cat("PRISAO",0xFF8A8A8A,"\u26d3\ufe0f");
        cat("IGREJA",0xFFFFFFFF,"\u26ea");       cat("MIDIA",0xFFFF6AD5,"\ud83d\udcfa");
        cat("QUARTEL",0xFF6B8E23,"\ud83e\ude96");
        cat("LOJA",0xFF33CCFF,"\ud83d\udecd\ufe0f");        cat("ROUPA",0xFFFF6AD5,"\ud83d\udc55");
        cat("ARMAS",0xFF555555,"\ud83d\udd2b");        cat("COMIDA",0xFFFFB347,"\ud83c\udf54");
        cat("POSTO",0xFFFFD54A,"\u26fd");        cat("CONCESSIONARIA",0xFF00D1B2,"\ud83d\ude98");
        cat("LEILAO",0xFFD4A017,"\ud83d\udd28");       cat("CASA",0xFF4CD964,"\ud83c\udfe0");
        cat("PORAO",0xFF7A7A7A,"\ud83c\udfda\ufe0f");        cat("CASSINO",0xFFD4203A,"\ud83c\udfb0");
        cat("PVP",0xFFFF2B2B,"\u2694\ufe0f");         cat("BARRACAS",0xFFFFCC00,"\u26fa");
        cat("HELIPORTO",0xFF9FD3FF,"\ud83d\ude81");    cat("MAFIA",0xFF8E6DC8,"\ud83d\udc80");
        cat("MINA",0xFFB08D57,"\u26cf\ufe0f");         cat("GARAGEM",0xFF9AA4AD,"\ud83c\udd7f\ufe0f");
        cat("OFICINA",0xFFFF9D2B,"\ud83d\udd27");      cat("ACADEMIA",0xFFE0533D,"\ud83d\udcaa");
        cat("BAR",0xFFC97A2B,"\ud83c\udf7a");          cat("HOTEL",0xFF7A5CFF,"\ud83c\udfe8");
        cat("OUTRO",0xFFBBBBBB,"\ud83d\udccd");
    }

    // Categorias dos pontos do servidor (índice = categoria): cor, emoji e tamanho.
    private static final int[] PT_COR = {
        0xFFFF3B47, 0xFF3A8DFF, 0xFFF5C518, 0xFF2FBF4F, 0xFF1E9E63, 0xFFFF9D2B, 0xFFB9A37A, 0xFFFF6AD5,
        0xFF6B8E23, 0xFFF0B400, 0xFFFFB000, 0xFFFF7F2A, 0xFF7D8A96, 0xFF7A5CFF, 0xFF33CCFF, 0xFFFF5FB8,
        0xFF55595F, 0xFFFF9F43, 0xFFC97A2B, 0xFF00C2A8, 0xFFD4A017, 0xFFE0533D, 0xFFD4203A, 0xFFFF2B2B,
        0xFF4AA8FF, 0xFFB08D57, 0xFF8E6DC8, 0xFF2ECC71, 0xFF8A94A3, 0xFFFFC83C, 0xFF00D1FF, 0xFF6B7A8A,
        0xFFFFC83C, 0xFFFF8C1A, 0xFFB57BFF, 0xFFFFD400, 0xFF2B9BFF, 0xFF9AA0A6};
    /**
     * Emoji per server point category, indexed the same way as PT_COR; all four per-category
     * tables hold 38 entries.
     */
    private static final String[] PT_EMOJI = {
        "\ud83c\udfe5","\ud83d\udc6e","\ud83c\udfdb\ufe0f","\ud83c\udfe6","\ud83d\udcb3",
        "\ud83d\udea6","\u26ea","\ud83d\udcfa","\ud83e\ude96","\ud83d\udce6","\u26fd","\ud83d\udd27",
        "\ud83c\udd7f\ufe0f","\ud83c\udfe8","\ud83d\uded2","\ud83d\udc55","\ud83d\udd2b","\ud83c\udf54",
        "\ud83c\udf7a","\ud83d\ude98","\ud83d\udd28","\ud83d\udcaa","\ud83c\udfb0","\u2694\ufe0f",
        "\ud83d\ude81","\u26cf\ufe0f","\ud83d\udc80","\ud83c\udfe1","\ud83c\udfe0","\ud83c\udfe0",
        "\ud83c\udfea","\ud83c\udfea","\ud83c\udfea","\ud83d\udcbc","\u2728","\ud83d\ude95",
        "\ud83d\ude8f","\ud83d\udccd"};
    /**
     * Size class per category: 1 draws the largest pin, 3 the smallest, and any other value a
     * middle size (see iconePt).
     */
    private static final int[] PT_TAM = {
        1,1,1,2,3,2,2,2,2,1, 2,2,2,2,3,2,2,2,2,1, 2,2,2,1,2,2,2,3,3,1, 3,3,1,2,1,3,3,2};

    private Minimapa(){}

    /**
     * Main-thread handler that runs TICK and receives finished routes from the worker.
     */
    private static final Handler H = new Handler(Looper.getMainLooper());
    private static Activity act;
    private static FrameLayout.LayoutParams lp;
    private static Vista vista;
    private static boolean ligado, visivel;
    /**
     * nativoOk is set once nIniciar succeeds. tentouNativo marks that the bridge step has passed,
     * so later retries skip it. jogadoresOk turns false for good the first time nJogadores throws.
     */
    private static boolean nativoOk; private static boolean tentouNativo; private static boolean jogadoresOk = true;

    /**
     * Last successful native reading. It is only written from lidoTmp after nLer returns true, so
     * a failed read never leaves half-written values here.
     */
    private static final float[] lido = new float[8];
    private static final float[] lidoTmp = new float[8];
    /**
     * valido reflects the latest read. ultimoValido is the uptime of the last successful read and
     * drives the 2 s freshness window in leitura and onDraw.
     */
    private static boolean valido; private static long ultimoValido;
    /**
     * Buffers for nJogadores: 128 floats hold 64 x,y pairs, plus 64 colours. nJog is how many
     * entries are current.
     */
    private static final float[] jogXY = new float[16*8]; private static final int[] jogCor = new int[16*4];
    private static int nJog;
    /**
     * Legacy POIs from mp, stored as parallel arrays; only the first nPoi slots are meaningful.
     */
    private static final int[] poiId = new int[MAX_POI];
    private static final float[] poiX = new float[MAX_POI], poiY = new float[MAX_POI];
    private static int nPoi;
    private static String[] tipos = new String[0]; // pois.json: id→chave
    /**
     * Server points decoded from mt, stored as parallel arrays of category and world x,y. oculto
     * holds one hide flag per category index 0 to 63, the full range a single digit can encode.
     */
    private static final int[] ptCat = new int[MAX_PT];
    private static final float[] ptX = new float[MAX_PT], ptY = new float[MAX_PT]; private static int nPt; private static final boolean[] oculto = new boolean[16*4]; // filtro mf

    /**
     * Current GPS destination in world coordinates. temDestino gates routing, the route line, the
     * destination marker and the distance label.
     */
    private static boolean temDestino;
    private static float destX, destY;
    private static String destNome = "";
    /** Rota calculada (pares x,y do mundo); null = ainda não calculada. */
    private static volatile float[] rota; private static long rotaEm;
    /**
     * Counts failed bridge attempts in tique; after four, native start-up is abandoned.
     */
    private static int falhas;

    static boolean ativo() { return ativo; }

    /**
     * Tick period: native polling and redraw run about 20 times per second while the minimap is
     * shown.
     */
    private static final long TICK_MS = 50;
    /**
     * Reschedules itself only while visible and ligado are both true, so turning either off ends
     * the loop. Errors in tique are logged and the loop keeps going.
     */
    private static final Runnable TICK = new Runnable(){ public void run(){
        if(!visivel||!ligado) return;
        try{ tique(); }catch(Throwable t){ Log.w(TAG,"tique: "+t); }
        H.postDelayed(this, TICK_MS);
    }};

    // Cache LRU de ladrilhos decodificados.
    private static final java.util.Map<Integer,Bitmap> LADRILHOS =
        new java.util.LinkedHashMap<Integer,Bitmap>(16,0.75f,true){
            // The map was built with access order set, so get moves a tile to the newest end. Past
            // 12 decoded tiles, the least recently drawn one is evicted.
            @Override protected boolean removeEldestEntry(java.util.Map.Entry<Integer,Bitmap> e){
                return size() > 12;
            }};
    /**
     * Tile keys whose decode is queued but not finished, so a tile missing over several frames is
     * queued only once. Guarded by the LADRILHOS lock.
     */
    private static final HashSet<Integer> PEDIDOS = new HashSet<>();
    // Worker único para leitura de arquivos e cálculo de rota fora da main.
    private static final ExecutorService BG = Executors.newSingleThreadExecutor();

    /**
     * Once a call has succeeded, later calls and calls with a null activity return at once. The
     * view starts GONE at 1x1 pixels and stays so until posicionar sizes it and tique has a valid
     * reading. A tap runs aoTocar.
     */
    static void ligar(final Activity a, final Runnable aoTocar){
        if(ligado || a==null) return;
        try{
            act=a; vista=new Vista(a);
            vista.setFocusable(false); vista.setFocusableInTouchMode(false);
            vista.setClickable(true);
            vista.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(android.view.View v){ if(aoTocar!=null) aoTocar.run(); }});
            vista.setVisibility(android.view.View.GONE);
            // Top-left gravity lets posicionar place the view purely through its margins.
            lp=new FrameLayout.LayoutParams(1,1,Gravity.TOP|Gravity.LEFT);
            a.addContentView(vista, lp);
            ligado=true;
            // Category names load on the worker; until they arrive, every POI draws with the OUTRO
            // pin.
            carregarTipos(a);
            Log.i(TAG,"minimapa pronto (espera o jogador)");
        }catch(Throwable t){ Log.e(TAG,"o minimapa não ligou",t); }
    }

    /** Centro (x,y) e raio d do disco; a vista ganha uma margem em volta. */
    static void posicionar(int x, int y, int d){
        if(!ligado||vista==null) return;
        // Example: d=100 with dp=2 gives a margin of 10, a 220-pixel square view and a left margin
        // of x-110, so the disc centre lands on x.
        int margem=vista.pad(d);
        int tela=(d+margem)*2;
        lp.width=tela; lp.height=tela;
        lp.leftMargin=x-d-margem; lp.topMargin=y-d-margem; vista.dimensionar(d,margem);
        vista.setLayoutParams(lp);
    }

    /**
     * Showing starts the tick and hiding stops it and hides the view; a repeated value is ignored.
     * Showing does not make the view visible by itself: tique does that once a valid reading is
     * in.
     */
    static void visivel(boolean yes){
        if(!ligado||yes==visivel) return;
        visivel=yes;
        if(yes){
            // A width of 1 means posicionar has not run yet, so Hud is asked to place the minimap
            // first.
            if(lp.width<=1) Hud.posicionarMinimapa(); // ainda sem posição
            H.removeCallbacks(TICK); H.post(TICK);
        }else{
            H.removeCallbacks(TICK); vista.setVisibility(View.GONE);
        }
    }

    /** Copia a última leitura válida (até 2 s atrás). */
    static boolean leitura(float[] out){
        // Returns false when the buffer is shorter than 8 or the last good reading is more than
        // 2000 ms old.
        if(out==null||out.length<8||SystemClock.uptimeMillis()-ultimoValido>2000) return false;
        System.arraycopy(lido,0,out,0,8); return true;
    }

    /**
     * Drops server points, legacy POIs and the destination for a new session; the category names
     * from pois.json stay.
     */
    static void novaConexao(){ nPoi=0; nPt=0; limparDestino(); }

    /** Aplica os campos do minimapa recebidos do servidor. */
    static void dados(JSONObject d){
        // Fields are handled in a fixed order. Clears (mc, mtc) run before the adds that follow
        // them in the same message. gd clears the name before gn sets a new one, so a destination
        // sent without gn shows no stale name.
        try{
            if(d.has("mc")) nPoi=0;
            // mp is a semicolon list of id:x:y entries. An entry with fewer than three parts or
            // bad numbers is skipped on its own.
            if(d.has("mp")){
                String[] p=d.optString("mp","").split(";");
                for(String q:p){
                    String[] f=q.split(":");
                    if(f.length<3) continue;
                    try{
                        int id=Integer.parseInt(f[0].trim());
                        float x=Float.parseFloat(f[1].trim()), y=Float.parseFloat(f[2].trim());
                        // mesmo id substitui a posição anterior
                        int dst=-1; for(int i=0;i<nPoi;i++) if(poiId[i]==id){dst=i;break;}
                        // A full list still takes updates for the ids it holds; new ids are skipped.
                        if(dst<0){ if(nPoi>=MAX_POI) continue; dst=nPoi++; }
                        poiId[dst]=id; poiX[dst]=x; poiY[dst]=y;
                    }catch(NumberFormatException e){}
                }
            }
            if(d.has("mtc")){ nPt=0; }
            if(d.has("mt")){
                String s=d.optString("mt",""); // 5 caracteres por ponto: categoria, x(2), y(2)
                // Each point takes 5 characters. A trailing group shorter than 5 is ignored, and
                // decoding stops at MAX_PT.
                for(int i=0;i+5<=s.length()&&nPt< MAX_PT;i+=5){
                    int k=B64.indexOf(s.charAt(i));
                    // Two digits form a value from 0 to 4095: the first digit times 64 plus the
                    // second.
                    int x=B64.indexOf(s.charAt(i+1))*64+B64.indexOf(s.charAt(i+2));
                    int y=B64.indexOf(s.charAt(i+3))*64+B64.indexOf(s.charAt(i+4));
                    if(k<0||x<0||y<0) continue;
                    // Scales 0..4095 to world -3000..3000. For example, digits "00" give -3000 and
                    // "__" give 4095, which maps to +3000.
                    ptCat[nPt]=k; ptX[nPt]=x/4095f*6000f-3000f; ptY[nPt]=y/4095f*6000f-3000f; nPt++;
                }
            }
            if(d.has("mf")){ String s=d.optString("mf","");
                // Character i of mf hides category i when it is '1'; categories past the end of
                // the string are shown.
                for(int i=0;i<oculto.length;i++) oculto[i]=i<s.length()&&s.charAt(i)=='1'; }
            if(d.has("gd")) destNome="";
            if(d.has("gn")) destNome=d.optString("gn","");
            if(d.has("gd")){                                    // "x,y" → colocou destino; "" → tirou
                String gd=d.optString("gd",""); int v=gd.indexOf(',');
                // A comma is needed after at least one character. A new destination drops the old
                // route and zeroes rotaEm, so gps computes a route on the next good tick.
                if(v>0){ try{
                    destX=Float.parseFloat(gd.substring(0,v).trim());
                    destY=Float.parseFloat(gd.substring(v+1).trim());
                    temDestino=true; rota=null; rotaEm=0;
                }catch(NumberFormatException e){ limparDestino(); } }
                else limparDestino();
            }
        }catch(Throwable t){ Log.w(TAG,"dados: "+t); }
    }
    /**
     * Clears the destination and route; rotaEm is left as it is.
     */
    private static void limparDestino(){ temDestino=false; rota=null; }

    /** Lê em segundo plano os nomes de categoria dos POIs por id. */
    private static void carregarTipos(final Context c){ BG.execute(new Runnable(){public void run(){
        try{
            // pois.json is a JSON array whose index is the POI id and whose value is a CAT key;
            // non-string entries become OUTRO.
            org.json.JSONArray lista=new org.json.JSONArray(lerTexto(c,"bc_hud/mm/pois.json"));
            String[] novo=new String[lista.length()];
            for(int i=0;i<novo.length;i++) novo[i]=lista.optString(i,"OUTRO");
            tipos=novo;   // publica só o array completo
        }catch(Throwable t){ Log.w(TAG,"sem pois.json: "+t); }
    }});}

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. The stream is closed even when
     * reading fails.
     */
    private static String lerTexto(Context c,String nome) throws Exception{
        java.io.InputStream in=abrir(c,nome);
        try{
            java.io.ByteArrayOutputStream out=new java.io.ByteArrayOutputStream();
            byte[] b=new byte[16384]; int r;
            while((r=in.read(b))>0) out.write(b,0,r);
            return out.toString("UTF-8");
        }finally{ in.close(); }
    }

    /** Arquivo externo do app tem prioridade; senão lê dos assets. */
    private static java.io.InputStream abrir(Context c,String nome) throws Exception{
        // A file at the same relative path under the app's external files directory overrides the
        // bundled asset; any error there falls back to the assets.
        try{ java.io.File f=new java.io.File(c.getExternalFilesDir(null),nome);
            if(f.isFile()) return new java.io.FileInputStream(f); }
        catch(Throwable e){}
        return c.getAssets().open(nome);
    }

    /**
     * ativo turns true once the game radar is hidden and the minimap has taken over; nothing here
     * resets it.
     */
    private static boolean ativo;
    /**
     * proximaTentativa is the uptime before which native start-up is not retried. calculando is
     * true while a route job is queued or running.
     */
    private static long proximaTentativa; private static boolean calculando;

    /**
     * Each tick brings the native side up, reads the player and other players, takes over from the
     * game radar on the first good reading, updates GPS and requests a redraw.
     */
    private static void tique(){
        final long agora=SystemClock.uptimeMillis();
        if(!nativoOk){
            if(agora<proximaTentativa) return;
            // Start-up is retried at most every 1.5 s.
            proximaTentativa=agora+1500;
            if(!tentouNativo && !HudEditor.ponte(act)){
                // After four failed bridge attempts, retries stop for good and the game radar is
                // asked to show again.
                if(++falhas>=4){
                    proximaTentativa=Long.MAX_VALUE;
                    try{ nRadarOculto(false); }catch(Throwable t){}
                }
                return;
            }
            // Once the bridge has passed it is not called again, even if nIniciar keeps failing on
            // later retries.
            tentouNativo=true;
            try{ nativoOk=(nIniciar()&1)!=0; }catch(Throwable t){ nativoOk=false; }
            if(!nativoOk) return;
        }
        // A native call that throws counts as a failed read.
        boolean ok; try{ ok=nLer(lidoTmp); }catch(Throwable t){ ok=false; }
        valido=ok;
        if(ok){ System.arraycopy(lidoTmp,0,lido,0,8); ultimoValido=agora; }
        if(ok&&jogadoresOk){
            // Other players are refreshed only on a good read. A throw disables this query for the
            // rest of the session and empties the list.
            try{ nJog=nJogadores(jogXY,jogCor); }catch(Throwable t){ jogadoresOk=false; nJog=0; }
        }
        if(!ativo){
            // Before takeover, the view stays hidden until the first good reading.
            if(!ok){ vista.setVisibility(View.GONE); return; }
            // só assume se o radar do GTA de fato sumiu
            boolean oculto;
            try{ oculto=nRadarOculto(true); }catch(Throwable t){ oculto=false; }
            if(!oculto){
                Log.w(TAG,"radar do GTA não escondeu: minimapa desligado");
                // If hiding fails, the minimap gives up permanently: nativoOk is false and retries
                // are pushed to Long.MAX_VALUE, so every later tick returns at the start-up check.
                nativoOk=false; tentouNativo=true; proximaTentativa=Long.MAX_VALUE;
                vista.setVisibility(View.GONE); return;
            }
            ativo=true; Hud.minimapaMudou(); Log.i(TAG,"minimapa no ar; radar do GTA escondido");
        }
        // After takeover the view stays visible through failed reads. onDraw keeps using the last
        // reading for 2 s, then shows the waiting text.
        if(vista.getVisibility()!=View.VISIBLE) vista.setVisibility(View.VISIBLE);
        if(ok) gps(agora);
        vista.invalidate();
    }

    /** Limpa o destino ao chegar e recalcula a rota quando falta ou o jogador se afastou dela. */
    private static void gps(long agora){
        if(!temDestino) return;
        // chegou (menos de 18 m) fora de interior
        float fx=destX-lido[0], fy=destY-lido[1];
        // 324 is 18 squared, so arrival means being within 18 m of the destination while the
        // interior flag is zero.
        if(fx*fx+fy*fy<324f && lido[5]==0f){ limparDestino(); return; }
        float[] r=rota;
        boolean precisa;
        // Without a route, compute at once after a new destination (rotaEm is 0) or retry 2.5 s
        // after the last attempt. With a route, recompute only when 3.5 s have passed and the
        // player is more than 70 m from every segment.
        if(r==null) precisa=(rotaEm==0||agora-rotaEm>2500);
        else precisa=agora-rotaEm>3500 && distanciaDaRota(r,lido[0],lido[1])>70f;
        if(!precisa||calculando) return;
        // rotaEm records when the attempt started, not when it finished, so a slow or failed job
        // still spaces out the retries.
        calculando=true; rotaEm=agora;
        // The inputs are copied into finals, so the worker never reads lido or the destination
        // while the main thread changes them.
        final float x0=lido[0],y0=lido[1],dx=destX,dy=destY;
        BG.execute(new Runnable(){public void run(){
            float[] novo=null;
            try{ novo=calcularRota(x0,y0,dx,dy); }catch(Throwable t){ Log.w(TAG,"rota: "+t); }
            final float[] pronto=novo;
            // The result is applied on the main thread and dropped if the destination was cleared
            // or changed while the job ran. A failed search leaves a two-point straight line from
            // the start position to the destination.
            H.post(new Runnable(){public void run(){
                calculando=false;
                if(temDestino && destX==dx && destY==dy){
                    rota =(pronto!=null)?pronto:new float[]{x0,y0,dx,dy};
                }
            }});
        }});
    }

    /**
     * Smallest distance from the point to any segment of the polyline r (x,y pairs). A route with
     * fewer than two points gives Float.MAX_VALUE.
     */
    private static float distanciaDaRota(float[] r,float px,float py){
        float d=Float.MAX_VALUE;
        for(int i=0;i+3<r.length;i+=2){ float s=distSeg(px,py,r[i],r[i+1],r[i+2],r[i+3]); if(s<d) d=s; }
        return d;
    }

    /**
     * u is p's projection onto the line as a fraction of the segment, clamped to 0..1 so the end
     * points count; a zero-length segment measures to a. Example: p=(5,5), a=(0,0), b=(10,0) gives
     * l=100, u=0.5, nearest point (5,0), distance 5.
     */
    private static float distSeg(float px,float py,float ax,float ay,float bx,float by){
            float dx=bx-ax, dy=by-ay, l=dx*dx+dy*dy, u=l>0?((px-ax)*dx+(py-ay)*dy)/l:0;
            if(u<0)u=0;else if(u>1)u=1;
            float cx=ax+u*dx-px, cy=ay+u*dy-py;
            return (float)Math.sqrt(cx*cx+cy*cy);
    }

    // Grafo de ruas para o A*, carregado uma vez.
    private static float[] grafoX, grafoY; private static int[][] grafoViz;
    /**
     * Loads once. grafo.json holds n as [x,y] node pairs and e as [a,b] edges, and each edge is
     * stored in both directions. Degrees are counted first so each adjacency row gets its exact
     * size; a second pass fills the rows, with k as the per-node write cursor. Called only from
     * calcularRota, which runs on the worker.
     */
    private static void carregarGrafo() throws Exception{
        if(grafoX!=null) return;
        org.json.JSONObject j=new org.json.JSONObject(lerTexto(act,"bc_hud/mm/grafo.json"));
        org.json.JSONArray ns=j.getJSONArray("n"), ar=j.getJSONArray("e");
        int n=ns.length();
        float[] xs=new float[n], ys=new float[n]; int[] grau=new int[n];
        for(int i=0;i<n;i++){ org.json.JSONArray p=ns.getJSONArray(i); xs[i]=(float)p.getDouble(0); ys[i]=(float)p.getDouble(1); }
        int a=ar.length();
        int[] ea=new int[a], eb=new int[a];
        for(int i=0;i<a;i++){ org.json.JSONArray p=ar.getJSONArray(i); ea[i]=p.getInt(0); eb[i]=p.getInt(1); grau[ea[i]]++; grau[eb[i]]++; }
        int[][] viz=new int[n][]; for(int i=0;i<n;i++) viz[i]=new int[grau[i]];
        int[] k=new int[n];
        for(int i=0;i<a;i++){ viz[ea[i]][k[ea[i]]++]=eb[i]; viz[eb[i]][k[eb[i]]++]=ea[i]; }
        grafoViz=viz; grafoY=ys; grafoX=xs; // publica só inteiro
    }

    /**
     * Linear scan for the node nearest to (x,y) by squared distance; returns -1 only for an empty
     * graph.
     */
    private static int noPerto(float x,float y){
        int melhor=-1; float d=Float.MAX_VALUE;
        for(int i=0;i<grafoX.length;i++){ float dx=grafoX[i]-x, dy=grafoY[i]-y, dd=dx*dx+dy*dy;
            if(dd<d){ d=dd; melhor=i; }}
        return melhor;
    }

    /** A* entre os nós mais próximos da origem e do destino; null se não achar. */
    private static float[] calcularRota(float sx,float sy,float tx,float ty) throws Exception{
        // A* over the undirected street edges, weighted by Euclidean length, with straight-line
        // distance to the goal node as the heuristic.
        carregarGrafo();
        final int N=grafoX.length;
        int ini=noPerto(sx,sy), fim=noPerto(tx,ty);
        if(ini<0||fim<0) return null;
        float[] g=new float[N]; Arrays.fill(g,Float.MAX_VALUE);
        int[] pai=new int[N]; Arrays.fill(pai,-1);
        boolean[] feito=new boolean[N];
        // chave da fila: bits do custo estimado nos 32 bits altos, nó nos baixos
        float fx=grafoX[fim], fy=grafoY[fim];
        // afs holds g plus the heuristic for each node: the priority the node was last queued
        // with.
        g[ini]=0; float[] afs=new float[N]; afs[ini]=(float)Math.hypot(grafoX[ini]-fx,grafoY[ini]-fy);
        java.util.PriorityQueue<Long> heap=new java.util.PriorityQueue<>(64);
        // For non-negative floats the raw IEEE bits sort in the same order as the values. Packing
        // them above the node index lets a PriorityQueue of Long order entries by estimated cost,
        // with ties going to the lower index.
        heap.add(((long)Float.floatToIntBits(afs[ini])<<32)|ini);
            // At most 40000 queue pops. Nodes are queued again rather than re-prioritised, so a
            // node can be popped more than once.
            for(int passo=0;passo<40000&&!heap.isEmpty();passo++){
                // Casting to int keeps only the low 32 bits, which hold the node index.
                int u=(int)(long)heap.poll();
                // Stale duplicate entries for an already settled node are skipped.
                if(feito[u]) continue;
                if(u==fim){
                    java.util.ArrayList<Integer> cam=new java.util.ArrayList<>();
                    for(int x=fim;x!=-1;x=pai[x]) cam.add(x);
                    // The route starts at the real start point, walks the nodes from ini to fim
                    // and ends at the real target. Example: a three-node path gives (3+2)*2 = 10
                    // floats; if ini equals fim, the route is start, that node, target.
                    float[] rota=new float[(cam.size()+2)*2]; int k=0; rota[k++]=sx; rota[k++]=sy;
                    for(int i=cam.size()-1;i>=0;i--){ rota[k++]=grafoX[cam.get(i)]; rota[k++]=grafoY[cam.get(i)]; }
                    rota[k++]=tx; rota[k]=ty;
                    return rota;
                }
                feito[u]=true;
                for(int v:grafoViz[u]){
                    if(feito[v]) continue;
                    // Tentative cost through u. An improvement updates the parent and queues v
                    // again with its new estimate.
                    float n=g[u]+(float)Math.hypot(grafoX[u]-grafoX[v],grafoY[u]-grafoY[v]);
                    if(n<g[v]){
                        g[v]=n; pai[v]=u; afs[v]=n+(float)Math.hypot(grafoX[v]-fx,grafoY[v]-fy);
                        heap.add(((long)Float.floatToIntBits(afs[v])<<32)|v);
                    }
                }
            }
            return null; // estourou o limite: quem chama usa a linha reta
    }

    /** Ladrilho do cache; se faltar, pede a decodificação no worker e devolve null. */
    private static Bitmap ladrilho(final int col, final int lin){
        // Packs (col,lin) into one key; col stays below 8, because onDraw only asks for columns 0
        // to 5.
        final int chave=lin*8+col;
        synchronized(LADRILHOS){
            Bitmap b=LADRILHOS.get(chave); if(b!=null) return b;
            // Already queued, so the caller draws nothing for this tile this frame.
            if(PEDIDOS.contains(chave)) return null;
            PEDIDOS.add(chave);
        }
        // Decodes off the main thread; onDraw draws the tile on a later frame, once it is in the
        // cache.
        BG.execute(new Runnable(){public void run(){
            Bitmap bmp=null;
            try{
                BitmapFactory.Options o=new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
                o.inPreferredConfig=Bitmap.Config.RGB_565;
                InputStream in=abrir(act,"bc_hud/mm/t_"+col+"_"+lin+".webp");
                try{ bmp=BitmapFactory.decodeStream(in,null,o); }finally{ in.close(); }
            }catch(Throwable t){ Log.w(TAG,"ladrilho "+col+","+lin+": "+t); }
            synchronized(LADRILHOS){
                if(bmp!=null) LADRILHOS.put(chave,bmp);
                // The pending mark is removed even on failure, so a tile that fails to decode is
                // queued again the next time it is drawn.
                PEDIDOS.remove(chave);
            }
        }});
        return null;
    }

    /**
     * The disc view: its size comes from dimensionar, and all game state is read from Minimapa's
     * static fields on each draw.
     */
    private static final class Vista extends View {
        private final Paint pMapa=new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint pFill=new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pLinha=new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pTexto=new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pBmp=new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        private final Path clip=new Path();
        private final Path trajeto=new Path();
        private final Path seta=new Path();
        private final HashMap<String,Bitmap> icones=new HashMap<>();
        private final Typeface fonte;
        /**
         * Screen density, used to express strokes and minimum sizes in dp.
         */
        private final float dp;
        private int r;            // raio do disco
        private int pad,iconeD;
        private float cx,cy;      // centro local
        /**
         * Eases toward the on-foot or in-vehicle range by 8% per frame instead of jumping.
         */
        private float visMundo=VIS_A_PE; // metros visíveis, suavizado
        /**
         * camHsuave is the smoothed camera angle in degrees; temCamH stays false until the first
         * frame seeds it.
         */
        private float camHsuave; private boolean temCamH;
        private RadialGradient vinheta;

        Vista(Context c){
            super(c);
            dp=c.getResources().getDisplayMetrics().density;
            Typeface f;
            // Uses the bundled font when it loads, otherwise a system condensed bold face.
            try{ f=Typeface.createFromAsset(c.getAssets(),"bc_lancador/RobotoCondensed-ExtraBold.ttf"); }
            catch(Throwable t){ f=Typeface.create("sans-serif-condensed",Typeface.BOLD); }
            fonte=f;
            pLinha.setStyle(Paint.Style.STROKE);
            pLinha.setStrokeJoin(Paint.Join.ROUND);
            pLinha.setStrokeCap(Paint.Cap.ROUND);
            pTexto.setTypeface(fonte); pTexto.setTextAlign(Paint.Align.CENTER);
        }

        /** Margem em volta do disco: 5dp, no mínimo 2 px. */
        int pad(int raio){ return Math.max(2, Math.round(dp*5f)); }

        /**
         * Recomputes everything that depends on the disc size: centre, clip circle, vignette, pin
         * size and arrow. The icon cache is then rebuilt lazily at the new size.
         */
        void dimensionar(int raio, int margem){
            r=raio; pad=margem;
            // The disc centre sits one margin in from the view's edges, in view coordinates.
            cx=cy=r+margem;
            clip.reset();
            clip.addCircle(cx,cy,r,Path.Direction.CW);
            // The vignette is transparent out to 72% of the radius and darkens to semi-opaque
            // black at the rim.
            vinheta=new RadialGradient(cx,cy,r,new int[]{0,0,0x88000000},
                new float[]{0f,0.72f,1f},Shader.TileMode.CLAMP);
            // ícones escalam com o radar: tamanho novo → cache velho descartado
            iconeD=Math.max(Math.round(dp*18f), Math.round(r*0.27f));
            icones.clear();
            seta.reset();
            // Arrow in unit coordinates pointing up (tip at y=-1) with a notched tail; onDraw
            // scales it by 15% of the radius.
            seta.moveTo(0,-1); seta.lineTo(0.7f,0.9f); seta.lineTo(0,0.52f); seta.lineTo(-0.7f,0.9f);
            seta.close();
        }

        /** Pino de categoria de POI, pintado uma vez e guardado em cache. */
        private Bitmap icone(String chave){
            // Unknown keys take the OUTRO style but are cached under their own key.
            Bitmap b=icones.get(chave); if(b!=null) return b;
            Object[] info=CAT.get(chave); if(info==null) info=CAT.get("OUTRO");
            Bitmap bmp=Bitmap.createBitmap(iconeD,iconeD,Bitmap.Config.ARGB_8888);
            Canvas cv=new Canvas(bmp);
            Paint pp=new Paint(Paint.ANTI_ALIAS_FLAG);
            float m=iconeD/2f, rr=m-dp*1.2f;
            pp.setColor(0xAA000000); cv.drawCircle(m,m+dp*0.8f,rr+dp*0.5f,pp); // sombra
            pp.setColor((Integer)info[0]); cv.drawCircle(m,m,rr,pp);
            pp.setStyle(Paint.Style.STROKE); pp.setStrokeWidth(Math.max(1f,dp*1.2f));
            pp.setColor(0xFFFFFFFF); cv.drawCircle(m,m,rr,pp);
            Paint tx=new Paint(Paint.ANTI_ALIAS_FLAG); tx.setTextAlign(Paint.Align.CENTER);
            tx.setTextSize(iconeD*0.5f); String e=(String)info[1];
            // If the font lacks the emoji, the key's first letter is drawn in the bundled font
            // instead. The vertical offset centres the text on the circle.
            if(tx.hasGlyph(e)){
                Paint.FontMetrics fm=tx.getFontMetrics();
                cv.drawText(e,m,m-(fm.ascent+fm.descent)/2f,tx);
            }else{ // sem glifo de emoji: inicial na fonte própria
                tx.setTypeface(fonte); tx.setColor(0xFFFFFFFF);
                Paint.FontMetrics fm=tx.getFontMetrics();
                cv.drawText(chave.substring(0,1),m,m-(fm.ascent+fm.descent)/2f,tx);
            }
            icones.put(chave,bmp);
            return bmp;
        }

        /** Pino de ponto do servidor por categoria; o tamanho segue PT_TAM. */
        private Bitmap iconePt(int t){
            // Cached under a '#'-prefixed key, so it cannot collide with CAT keys in the shared
            // icon map.
            String k="#"+t; Bitmap b=icones.get(k); if(b!=null) return b;
            int ordem=PT_TAM[t];
            // Size class 1 is 1.12 pin diameters, 3 is 0.62 and the others 0.9, with an 8 dp
            // minimum. Example: iconeD=36 gives 40, 22 and 32 pixels.
            int px=Math.max(Math.round(dp*8f), Math.round(iconeD*(ordem==1?1.12f:ordem==3?0.62f:0.9f)));
            Bitmap bmp=Bitmap.createBitmap(px,px,Bitmap.Config.ARGB_8888);
            Canvas cv=new Canvas(bmp);
            Paint pp=new Paint(Paint.ANTI_ALIAS_FLAG);
            float m=px/2f, rr=m-dp*1.0f;
            pp.setColor(0xAA000000); cv.drawCircle(m,m+dp*0.7f,rr+dp*0.4f,pp);
            pp.setColor(PT_COR[t]); cv.drawCircle(m,m,rr,pp);
            pp.setStyle(Paint.Style.STROKE); pp.setStrokeWidth(Math.max(1f,dp*(ordem==3?0.9f:1.2f)));
            pp.setColor(0xFFFFFFFF); cv.drawCircle(m,m,rr,pp);
            if(ordem!=3||px>=Math.round(dp*14f)){ // pinos pequenos ficam sem símbolo
            Paint tx=new Paint(Paint.ANTI_ALIAS_FLAG); tx.setTextAlign(Paint.Align.CENTER);
            tx.setTextSize(px*0.52f); String e=PT_EMOJI[t];
            // The fallback is the category's character in PT_LETRA, drawn in white.
            if(!tx.hasGlyph(e)){ e=PT_LETRA.substring(t,t+1); tx.setTypeface(fonte); tx.setColor(0xFFFFFFFF); }
            Paint.FontMetrics fm=tx.getFontMetrics();
            cv.drawText(e,m,m-(fm.ascent+fm.descent)/2f,tx);
            }
            icones.put(k,bmp);
            return bmp;
        }

        /** Suaviza o ângulo da câmera; saltos acima de 70° são aplicados direto. */
        private float suavizarCam(float alvo){
            // The first call adopts the target directly.
            if(!temCamH){ camHsuave=alvo; temCamH=true; return camHsuave; }
            float d=alvo-camHsuave;
            while(d>180)d-=360; while(d<-180)d+=360;
            // The difference was wrapped into -180..180 above, so the shorter way round is taken.
            // Small changes move 35% per frame; changes over 70° snap at once. Example: smoothed
            // 350 and target 10 give d=20 and a new value of 357.
            camHsuave=Math.abs(d)>70?alvo:camHsuave+d*0.35f;
            return camHsuave;
        }

        /**
         * Layer order inside the circular clip: dark disc, then map and route in a rotated world
         * transform, then pins, players and destination in screen space, vignette, player arrow
         * and distance label. The rim and the north marker come last, outside the clip.
         */
        @Override protected void onDraw(Canvas c){
            if(r<=0) return;   // layout ainda não aplicado
            // A reading stays in use for 2 s after the last good one, so short native failures
            // keep the map on screen.
            boolean vivo=valido||SystemClock.uptimeMillis()-ultimoValido<2000;
            float px=lido[0], py=lido[1];
            float headingVisual=lido[3];
            float camAlvo=lido[4];
            float camSuave=suavizarCam(camAlvo);
            boolean ehInterior=lido[5]!=0.0f;
            float noCarro=lido[6];
            // 230 m a pé, 330 m no carro, com transição suave
            float visAlvo=noCarro!=0.0f?VIS_CARRO:VIS_A_PE;
            // Moves 8% of the remaining gap per frame, so a switch between 230 and 330 m eases in
            // over many frames.
            visMundo+=(visAlvo-visMundo)*0.08f;
            // Screen pixels per tile pixel, chosen so the disc radius spans visMundo metres.
            // Example: r=100 and 230 m give 230*0.512 = 117.76 tile pixels, a scale of about 0.85.
            float escala=r/(visMundo*PXW);
            double rad=Math.toRadians(camSuave);
            float crad=(float)Math.cos(rad), srad=(float)Math.sin(rad);
            c.save();
            c.clipPath(clip);
            pFill.setStyle(Paint.Style.FILL); pFill.setColor(0xFF0B0F14);
            c.drawCircle(cx,cy,r,pFill);

            if(vivo&&!ehInterior){
                // centro, rotação pela câmera, escala e mapa em pixels de ladrilho
                float mx=(px+3000f)*PXW, my=(3000f-py)*PXW;
                c.save();
                c.translate(cx,cy);
                c.rotate(camSuave);
                c.scale(escala,escala);
                // Seen from a point, these apply in reverse: move the player to the origin, scale,
                // rotate by the camera angle, then move to the disc centre.
                c.translate(-mx,-my);
                pFill.setColor(AGUA);
                // Half side, in tile pixels plus 4, of the square that covers the disc. The square
                // is filled with the water colour, so missing tiles and the map edge show as
                // water.
                float folga=visMundo*PXW+4f;
                float x0=mx-folga, y0=my-folga, x1=mx+folga, y1=my+folga;
                c.drawRect(x0,y0,x1,y1,pFill);
                // Tile range covering that square with 40 extra tile pixels on each side; the loop
                // clamps it to the 6x6 grid of 512-pixel tiles.
                int co0=(int)Math.floor((x0-40f)/LADO), co1=(int)Math.floor((x1+40f)/LADO);
                int lo0=(int)Math.floor((y0-40f)/LADO), lo1=(int)Math.floor((y1+40f)/LADO);
                for(int lin=Math.max(0,lo0); lin<=Math.min(5,lo1); lin++) for(int col=Math.max(0,co0); col<=Math.min(5,co1); col++){
                    Bitmap b=ladrilho(col,lin);
                    if(b!=null) c.drawBitmap(b,col*LADO,lin*LADO,pMapa);
                }
                float[] r_=rota;
                if(temDestino&&r_!=null&&r_.length>=4){
                    trajeto.reset();
                    // desenha só a partir do segmento mais próximo do jogador
                    float md=Float.MAX_VALUE; int bs=0;
                    // Finds the route segment nearest the player. Drawing starts at the player and
                    // continues from that segment's end point, so the part already passed is not
                    // drawn.
                    for(int i=0;i+3<r_.length;i+=2){
                        float d0=distSeg(px,py,r_[i],r_[i+1],r_[i+2],r_[i+3]);
                        if(d0<md){md=d0;bs=i;}
                    }
                    trajeto.moveTo(mx,my);
                    for(int i=bs+2;i<r_.length;i+=2)
                        trajeto.lineTo((r_[i]+3000f)*PXW,(3000f-r_[i+1])*PXW);
                    // Stroke widths are divided by the scale so the dark outline and the neon line
                    // keep their dp widths after c.scale.
                    pLinha.setColor(0xCC000000); pLinha.setStrokeWidth(dp*5.2f/escala);
                    c.drawPath(trajeto,pLinha);
                    pLinha.setColor(NEON); pLinha.setStrokeWidth(dp*3f/escala);
                    c.drawPath(trajeto,pLinha);
                }
                c.restore();
                float raioMundo=visMundo*1.25f;
                int maxPois = nPt>0?0:nPoi; // com pontos do servidor os POIs antigos não aparecem
                float raioPinos=r-iconeD*0.45f;
                for(int i=0;i<nPt;i++){
                    // Categories outside the tables, or hidden by the mf filter, are skipped.
                    int t=ptCat[i]; if(t<0||t>=PT_COR.length||oculto[t]) continue;
                    float dx=ptX[i]-px, dy=ptY[i]-py;
                    // Cheap box test before any rotation, using 1.25 times the visible range.
                    if(Math.abs(dx)>raioMundo||Math.abs(dy)>raioMundo) continue;
                    // World offset to unrotated screen offset, with y flipped.
                    float ex=dx*PXW*escala, ey=-dy*PXW*escala;
                    // Rotates the offset by the camera angle, the same rotation the map gets from
                    // c.rotate(camSuave), so pins stay on their map spots.
                    float tx=ex*crad-ey*srad, ty=ex*srad+ey*crad;
                    // raioPinos keeps pin centres at least 0.45 of an icon inside the rim.
                    if(tx*tx+ty*ty>raioPinos*raioPinos) continue;
                    Bitmap pino=iconePt(t);
                    c.drawBitmap(pino,cx+tx-pino.getWidth()/2f,cy+ty-pino.getHeight()/2f,pBmp);
                }
                // Legacy POIs resolve their pin from tipos by id; an id outside the loaded list
                // uses OUTRO.
                for(int i=0;i<maxPois;i++){
                    float dx=poiX[i]-px, dy=poiY[i]-py;
                    if(Math.abs(dx)>raioMundo||Math.abs(dy)>raioMundo) continue;
                    float ex=dx*PXW*escala, ey=-dy*PXW*escala;
                    float tx=ex*crad-ey*srad, ty=ex*srad+ey*crad;
                    if(tx*tx+ty*ty>raioPinos*raioPinos) continue;
                    int pid=poiId[i];
                    Bitmap pino=icone(pid>=0&&pid< tipos.length?tipos[pid]:"OUTRO");
                    c.drawBitmap(pino,cx+tx-pino.getWidth()/2f,cy+ty-pino.getHeight()/2f,pBmp);
                }
                // Player dot radius: 4.5% of the disc radius, at least 2.6 dp.
                float gr=Math.max(dp*2.6f, r*0.045f);
                for(int i=0;i<nJog;i++){
                    float dx=jogXY[i*2]-px, dy=jogXY[i*2+1]-py;
                    if(Math.abs(dx)>raioMundo||Math.abs(dy)>raioMundo) continue;
                    float ex=dx*PXW*escala, ey=-dy*PXW*escala;
                    float tx=ex*crad-ey*srad, ty=ex*srad+ey*crad;
                    // Dots are drawn only when they fit fully inside the rim.
                    if(tx*tx+ty*ty>(r-gr)*(r-gr)) continue;
                    int cor=jogCor[i];
                    pFill.setColor(0xCC000000); c.drawCircle(cx+tx,cy+ty,gr+dp*1.2f,pFill);
                    // jogCor entries are read as RGBA: a zero low byte draws white, otherwise the
                    // top three bytes become an opaque ARGB colour. Example: 0xFF000080 becomes
                    // 0xFFFF0000.
                    pFill.setColor((cor&0xFF)==0?0xFFFFFFFF:(cor>>>8)|0xFF000000);
                    c.drawCircle(cx+tx,cy+ty,gr,pFill);
                }
                if(temDestino){
                    float dx=destX-px, dy=destY-py;
                    float ex=dx*PXW*escala, ey=-dy*PXW*escala;
                    float tx=ex*crad-ey*srad, ty=ex*srad+ey*crad;
                    float dd=(float)Math.sqrt(tx*tx+ty*ty);
                    float gp=Math.max(dp*3.5f, r*0.07f), lim=r-gp-dp*2f;
                    if(dd>lim){ tx=tx/dd*lim; ty=ty/dd*lim; } // destino fora do disco fica na borda
                    pFill.setColor(0xCC000000); c.drawCircle(cx+tx,cy+ty,gp+dp*1.5f,pFill);
                    pFill.setColor(NEON); c.drawCircle(cx+tx,cy+ty,gp,pFill);
                    pFill.setColor(0xFFFFFFFF); c.drawCircle(cx+tx,cy+ty,gp*0.38f,pFill);
                }
            }else{
                pTexto.setColor(0xFFFFEFC7);
                pTexto.setTextSize(r*0.20f);
                // With no live reading a waiting mark shows; in an interior, INTERIOR shows
                // instead of the map.
                String msg=ehInterior?"INTERIOR":"...";
                c.drawText(msg,cx,cy+r*0.40f,pTexto);
            }
            // The vignette covers the map, pins and markers but sits under the arrow and the
            // label.
            pFill.setShader(vinheta);
            c.drawCircle(cx,cy,r,pFill);
            pFill.setShader(null);

            if(vivo){
                float s=r*0.15f;
                // Rotating by camera minus heading draws the arrow's facing relative to the
                // rotated map.
                c.save(); c.translate(cx,cy); c.rotate(camSuave-headingVisual); c.scale(s,s);
                pFill.setColor(0xFFFFFFFF); c.drawPath(seta,pFill);
                pLinha.setColor(0xFF111111); pLinha.setStrokeWidth(dp*1.4f/s); c.drawPath(seta,pLinha);
                c.restore();
            }

            // etiqueta com nome do destino e distância restante
            float[] r_=rota;
            if(vivo&&!ehInterior&&temDestino){
                float segm;
                if(r_!=null&&r_.length>=4){
                    // distância que resta: do jogador ao fim do segmento mais próximo, mais o resto da rota
                    float md=Float.MAX_VALUE; int bs=0;
                    for(int i=0;i+3<r_.length;i+=2){
                        float d0=distSeg(px,py,r_[i],r_[i+1],r_[i+2],r_[i+3]);
                        if(d0<md){md=d0;bs=i;}
                    }
                    // Remaining distance is the straight line from the player to the end of the
                    // nearest segment, plus the length of every later segment.
                    segm=(float)Math.hypot(r_[bs+2]-px,r_[bs+3]-py);
                    for(int i=bs+2;i+3<r_.length;i+=2)
                        segm+=(float)Math.hypot(r_[i+2]-r_[i],r_[i+3]-r_[i+1]);
                } else segm=(float)Math.hypot(destX-px,destY-py); // sem rota ainda: reto
                // Names longer than 18 characters are cut to 17 plus an ellipsis and upper-cased;
                // without a name, only the distance shows.
                String distTexto;
                // Example: 1234 m prints 1,2 km; 423 m rounds 84.6 to 85 and prints 425 m.
                if(segm>=1000) distTexto=String.format(java.util.Locale.US,"%.1f km",segm/1000f).replace('.',',');
                else distTexto=Math.round(segm/5f)*5+" m"; // arredonda de 5 em 5 m
                // "PREFEITURA · 425 m"
                String txt=(destNome!=null&&destNome.length()>0)?
                    (destNome.length()>18?destNome.substring(0,17)+"…":destNome).toUpperCase(Locale.ROOT)+" · "+distTexto
                    : distTexto;
                pTexto.setTextSize(r*0.17f);
                float ww=pTexto.measureText(txt);
                // The label pill sits half a radius below the centre and is a quarter radius tall,
                // with fully rounded ends.
                float by=cy+r*0.50f;
                pFill.setColor(0xCC0B0F14);
                c.drawRoundRect(cx-(ww+r*0.22f)/2f,by-r*0.25f/2f,
                    cx+(ww+r*0.22f)/2f,by+r*0.25f/2f,r*0.25f/2f,r*0.25f/2f,pFill);
                pTexto.setColor(0xFFFFFFFF);
                c.drawText(txt,cx,by+r*0.06f,pTexto);
            }
            // Restoring drops the circular clip, so the rim strokes, centred on the circle's edge,
            // are not cut in half.
            c.restore();
            // Three strokes of falling width and rising opacity form the neon glow.
            pLinha.setStrokeWidth(dp*4.2f); pLinha.setColor(0x26ECCE80); c.drawCircle(cx,cy,r,pLinha);
            pLinha.setStrokeWidth(dp*2.4f); pLinha.setColor(0x55ECCE80); c.drawCircle(cx,cy,r,pLinha);
            pLinha.setStrokeWidth(Math.max(dp*1.3f,1.2f)); pLinha.setColor(NEON); c.drawCircle(cx,cy,r,pLinha);
            if(vivo){ // marcador do norte na borda, girando com a câmera
                float nd=Math.max(dp*7f, r*0.10f);
                // The north marker sits just inside the rim at the camera angle: at 0° it is
                // straight above the centre, and it turns with the same rotation as the map.
                float nx=cx+srad*(r-nd*0.55f), ny=cy-crad*(r-nd*0.55f);
                pFill.setColor(0xDD0B0F14); c.drawCircle(nx,ny,nd,pFill);
                pLinha.setStrokeWidth(Math.max(1f,dp*1.1f));
                c.drawCircle(nx,ny,nd,pLinha);
                pTexto.setColor(0xFFFFFFFF); pTexto.setTextSize(nd*1.35f);
                c.drawText("N",nx,ny+nd*0.46f,pTexto);
            }
        }
    }
}
