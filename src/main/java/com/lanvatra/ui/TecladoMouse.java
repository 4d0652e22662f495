/*
 * Turns a physical keyboard and mouse into game input while the touch buttons are hidden, sending
 * held actions and camera movement through native methods. Key events go through tecla, which uses
 * TeclasMapa to map a key to a holdable action (an index into segura, sent by tec) or to a
 * one-shot command. The mouse drives the camera through pointer capture on the first SurfaceView
 * found, or through hover events in movimento and toque when capture fails. ligar must run first:
 * it stores the Activity, reads settings and starts two polling loops on the main thread, VIGIA
 * for capture and VIGIA_TECLA for stuck keys.
 */
package com.lanvatra.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evdedor.game.SAMP;

final class TecladoMouse {
    private TecladoMouse(){}

    /**
     * These are indexes into segura and also the codes passed to nTecla, so segura's length of 11
     * must cover every one of them.
     */
    static final int A_FRENTE=0,A_TRAS=1,A_ESQ=2,A_DIR=3,A_CORRER=4,A_ESPACO=5,
                     A_ATIRAR=6,A_MIRAR=7,A_AGACHAR=8,A_ENTRAR=9,A_BUZINA=10;

    /**
     * MODO_AUTO turns on at a mapped key press and off at a finger touch, MODO_SEMPRE turns on at
     * ligar or modoMudou, and MODO_NUNCA makes tecla and movimento refuse every event.
     */
    static final int MODO_AUTO=0,MODO_SEMPRE=1,MODO_NUNCA=2;

    /**
     * The returned boolean is ignored; only an exception matters, because ativar then clears
     * nativoOk.
     */
    static native boolean nLigar(boolean ligar, boolean mouseCentraliza);
    native static void nTecla(int acao, boolean segura);
    static native void nMouse(float dx, float dy);
    static native void nSensibilidade(float cam, boolean invertY);
    static native void nAbrirChat();

    private static final String TAG="BCUI";
    /**
     * Every Runnable here is posted to the main looper, so the polling loops and the capture check
     * share one thread.
     */
    private static final Handler H=new Handler(Looper.getMainLooper());
    private static Activity act;
    private static volatile boolean ativo;
    private static boolean logouMouse;
    /**
     * Cleared when nLigar or nTecla throws; after that ativar returns without turning anything on.
     */
    private static boolean nativoOk=true;

    static boolean ativo(){ return ativo; }

    static boolean esconderToque(){ return ativo; }

    private static int modo = MODO_AUTO;
    /**
     * capturadoAntes holds the capture state from the previous VIGIA tick. semCaptura switches the
     * camera to uncaptured hover movement, and only capturar's delayed check sets it, so once set
     * it stays set. querCaptura is the user's choice, toggled by Alt.
     */
    private static boolean capturadoAntes, semCaptura, querCaptura=true;

    private static View jogo;
    /**
     * NaN means no earlier hover position, so no delta is derived from it.
     */
    private static float ultX=Float.NaN, ultY=Float.NaN;

    private static final boolean[] segura = new boolean[11];

    /**
     * botoesMouse holds the button bits seen while the pointer is captured; botoesSoltos holds
     * those pressed in uncaptured mode.
     */
    private static int botoesMouse;
    private static int botoesSoltos;

    /**
     * The last holdable action pressed with repeat count 0, or -1 when there is none.
     */
    private static int ultimaAcao = -1;

    private static long ultimoEvento;

    /**
     * VIGIA_TECLA releases a key only when it had been auto-repeating, so a key that never sends
     * repeats is not dropped after 700 ms.
     */
    private static boolean ultimaRepetiu;

    // Solta teclas presas: repetição que parou sem ACTION_UP, ou algo cobrindo o jogo / sem foco.
    private static final Runnable VIGIA_TECLA = new Runnable(){
        public void run(){
            try{
                // Example: repeats arrive, the last one at uptime 1000, and this tick runs at
                // 1710; since 710 is over 700 the action is released.
                if(ultimaAcao>=0 && segura[ultimaAcao] && ultimaRepetiu
                        && SystemClock.uptimeMillis()-ultimoEvento>700){
                    Log.i(TAG,"teclado: a\u00e7\u00e3o "+ultimaAcao+" parou de repetir sem soltar: solta (vigia)");
                    soltarAcao(ultimaAcao);
                }

                // The reason string is chosen in the same order as the checks: covering screen
                // first, then chat or dialog, then lost focus.
                if(algumaSegura() && (Ponte.cobrindo()||ocupado()
                        ||(act!=null&&!act.hasWindowFocus()))){
                    soltarTudo(Ponte.cobrindo()?"tela na frente"
                            :ocupado()?"chat/di\u00e1logo":"sem foco");
                }
            }catch(Throwable ignored){}
            // Reposting runs even after an exception, so the loop keeps going; ligar removes any
            // pending copy so only one loop runs.
            H.postDelayed(this,100);
        }
    };

    private static boolean algumaSegura(){
        for(boolean b : segura) if(b) return true;
        // Mouse bits count as well, so either mask being nonzero triggers the release.
        return botoesMouse!=0 || botoesSoltos!=0;
    }

    /**
     * Fire and aim from the mouse also pass through tec and are marked in segura, so the loop
     * releases them; the masks only need to be zeroed. It logs only when something was actually
     * held.
     */
    static void soltarTudo(String motivo){
        boolean mudou=false;
        for(int i=0;i<segura.length;i++){
            if(segura[i]){ tec(i,false); mudou=true; }
        }
        if(botoesMouse!=0 || botoesSoltos!=0) mudou=true;
        botoesMouse=0; botoesSoltos=0;
        ultimaAcao=-1;
        if(mudou) Log.i(TAG,"teclado e mouse: tudo solto ("+motivo+")");
    }
    private static void soltarAcao(int acao){
        tec(acao,false);
        if(acao==ultimaAcao) ultimaAcao=-1;
    }

    /**
     * Switching to MODO_AUTO leaves the current on or off state as it is.
     */
    static void modoMudou(int novo){
        modo=novo;
        if(novo==MODO_NUNCA) desativar("Config: desligado");
        else if(novo==MODO_SEMPRE) ativar("Config: sempre");
    }

    /**
     * If reading the setting throws, modo keeps its previous value. Removing the callbacks before
     * posting keeps a single copy of each loop when ligar is called again.
     */
    static void ligar(Activity a){
        if(a==null) return;
        act=a;
        try{ modo=Ajustes.valor("teclado_mouse"); }catch(Throwable ignored){}
        TeclasMapa.carregar(a);
        if(modo==MODO_SEMPRE) ativar("Config: sempre");

        H.removeCallbacks(VIGIA);
        H.postDelayed(VIGIA,500);
        H.removeCallbacks(VIGIA_TECLA);
        H.postDelayed(VIGIA_TECLA,100);
    }

    // Mantém a captura do ponteiro de acordo com o que está na tela.
    private static final Runnable VIGIA=new Runnable(){
        public void run(){
            try{
                if(ativo && !semCaptura){
                    boolean livre = !Ponte.cobrindo() && !ocupado();
                    boolean cap = capturado();

                    // Capture was lost while buttons were down, and the capture listener will not
                    // see their release, so fire and aim are released here.
                    if(capturadoAntes && !cap && botoesMouse!=0){
                        tec(A_ATIRAR,false); tec(A_MIRAR,false); botoesMouse=0;
                    }
                    capturadoAntes = cap;
                    // Capture is given up while a screen covers the game or chat is open, and
                    // taken back only if the user still wants it, so an Alt toggle is respected.
                    if(!livre && cap){
                        soltar();
                    }else if(livre && !cap && querCaptura){
                        capturar();
                    }
                }

                // In uncaptured mode, buttons held when an overlay appears are released.
                if(ativo && semCaptura && botoesSoltos!=0 && (Ponte.cobrindo()||ocupado())){
                    tec(A_ATIRAR,false); tec(A_MIRAR,false); botoesSoltos=0;
                }
            }catch(Throwable ignored){}
            H.postDelayed(this,250);
        }
    };

    /**
     * Only key releases count: a held mapped action is let go regardless of mode, device or busy
     * state, so a release is honored even where tecla would not act.
     */
    static void observar(KeyEvent e){
        try{
            if(e==null || e.getAction()!=KeyEvent.ACTION_UP) return;
            int acao = acaoSegurar(TeclasMapa.acaoDe(e.getKeyCode()));
            if(acao>=0 && segura[acao]) soltarAcao(acao);
        }catch(Throwable ignored){}
    }

    /**
     * Returns true when the key is consumed by the game side and false to let the system handle
     * it.
     */
    static boolean tecla(KeyEvent e){
        if(e==null) return false;
        try{
            if(modo==MODO_NUNCA) return false;
            // Only alphabetic keyboards count; virtual devices and other sources are passed on.
            if(!fisico(e)) return false;

            if(TecladoMapaTela.aberta()) return TecladoMapaTela.tecla(e);

            int code = e.getKeyCode();
            boolean desceu = e.getAction()==KeyEvent.ACTION_DOWN;
            boolean soltou = e.getAction()==KeyEvent.ACTION_UP;
            boolean primeira = desceu && e.getRepeatCount()==0;
            String acao = TeclasMapa.acaoDe(code);
            int seguravel = acaoSegurar(acao);

            // The release is handled before the busy check, so a key held when chat opens still
            // gets released.
            if(soltou && seguravel>=0 && segura[seguravel]) soltarAcao(seguravel);

            if(ocupado()) return false;

            // In auto mode a holdable key turns input on at its first down event; auto-repeat
            // downs also reach apertarAcao.
            if(seguravel>=0){
                if(!ativo && desceu && modo==MODO_AUTO)
                    ativar("tecla "+KeyEvent.keyCodeToString(code));
                if(!ativo) return false;
                if(desceu) apertarAcao(seguravel, e.getRepeatCount());
                return true;
            }

            if(!ativo) return false;

            // F2 acts on release, so the mapping screen opens after the key is up.
            if(code==KeyEvent.KEYCODE_F2){
                if(soltou) TecladoMapaTela.abrir(act);
                return true;
            }

            if(acao!=null) switch(acao){
                // Escape mapped to menu goes back to the system. Other menu keys act on release
                // after everything held has been let go.
                case "menu":     if(code==KeyEvent.KEYCODE_ESCAPE) return false;
                                 if(soltou){ soltarTudo("menu"); Hud.acao("menu"); }
                                 return true;
                case "chat":     if(primeira) abrirChat(); return true;
                case "interagir":try{ Interagir.teclaAcao(desceu, primeira, soltou); }
                                 catch(Throwable ignored){} return true;
                case "recarregar": if(primeira) Armas.recarregar(); return true;
                case "carona":   if(primeira) painel(10); return true;
                case "jogadores":if(primeira) painel(2); return true;
                case "granada":  if(primeira) Armas.granada(); return true;
                case "arma_prox":if(primeira) Armas.ciclar(1); return true;
                case "arma_ant": if(primeira) Armas.ciclar(-1); return true;
                case "soco":     if(primeira) Armas.teclaNumero(0); return true;
                case "mapa":     if(primeira) Hud.acao("mapa"); return true;
            }
            // Matches five-letter names such as "arma3", where the character at index 4 gives the
            // number 3; "arma_prox" is longer and was handled above.
            if(acao!=null && acao.startsWith("arma") && acao.length()==5){
                if(primeira) Armas.teclaNumero(acao.charAt(4)-'0');
                return true;
            }

            switch(code){
                case KeyEvent.KEYCODE_ALT_LEFT: case KeyEvent.KEYCODE_ALT_RIGHT:
                    if(primeira){
                        // The wanted state becomes the opposite of the current capture, and false
                        // stops VIGIA from capturing again.
                        querCaptura = !capturado();
                        if(querCaptura) capturar(); else soltar();
                    }
                    return true;
                case KeyEvent.KEYCODE_Y:
                    if(primeira) painel(8);
                    return true;
                case KeyEvent.KEYCODE_N:
                    if(primeira) painel(9);
                    return true;
                case KeyEvent.KEYCODE_F1:
                    return TecladoDicas.tecla(e);
                default:
                    // Letras e dígitos sem ação ficam com o jogo, não com o sistema.
                    if(code>=KeyEvent.KEYCODE_A && code<=KeyEvent.KEYCODE_Z
                            || code>=KeyEvent.KEYCODE_0 && code<=KeyEvent.KEYCODE_9)
                        return true;
                    // Any other key goes to the system.
                    return false;
            }
        }catch(Throwable t){
            Log.w(TAG,"teclado: "+t); return false;
        }
    }

    /**
     * Unknown or null names give -1, meaning the action is not holdable.
     */
    private static int acaoSegurar(String acao){
        if(acao==null) return -1;
        switch(acao){
            case "frente":  return A_FRENTE;
            case "tras":     return A_TRAS;
            case "esq":      return A_ESQ;
            case "dir":      return A_DIR;
            case "correr":   return A_CORRER;
            case "pular":    return A_ESPACO;
            case "entrar":   return A_ENTRAR;
            case "atirar":   return A_ATIRAR;
            case "mirar":    return A_MIRAR;
            case "agachar":  return A_AGACHAR;
            case "buzina":   return A_BUZINA;
            default:         return -1;
        }
    }

    /**
     * A first press (repeat 0) always sends the press. A repeat sends it only if the action is no
     * longer held, for example after the watcher or soltarTudo released it. Example: W down gives
     * tec, ultimaAcao=A_FRENTE and ultimaRepetiu=false; the first repeat sends nothing and sets
     * ultimaRepetiu=true.
     */
    private static void apertarAcao(int acao, int repeticao){
        if(!segura[acao] || repeticao==0) tec(acao,true);
        if(repeticao==0) ultimaRepetiu=false;
        if(repeticao>0 && acao==ultimaAcao) ultimaRepetiu=true;
        if(repeticao==0) ultimaAcao=acao;
        ultimoEvento=SystemClock.uptimeMillis();
    }

    private static boolean fisico(KeyEvent e){
        InputDevice d = e.getDevice();
        if(d==null || d.isVirtual()) return false;
        // The source must include every SOURCE_KEYBOARD bit, not just some of them.
        if((e.getSource() & InputDevice.SOURCE_KEYBOARD)!=InputDevice.SOURCE_KEYBOARD)
            return false;
        return d.getKeyboardType()==InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    /**
     * Handles generic motion from mouse sources; only a scroll that Armas.ciclar accepts is
     * consumed.
     */
    static boolean movimento(MotionEvent e){
        try{
            if(e==null || modo==MODO_NUNCA) return false;
            if(!e.isFromSource(InputDevice.SOURCE_MOUSE)
                    && !e.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) return false;
            int acao = e.getActionMasked();

            // Only the buttons recorded in botoesSoltos are released, so a release whose press was
            // not taken here changes nothing.
            if(acao==MotionEvent.ACTION_BUTTON_RELEASE){
                int solto = e.getActionButton();
                if((botoesSoltos & solto)!=0){
                    if((solto & MotionEvent.BUTTON_PRIMARY)!=0) tec(A_ATIRAR,false);
                    if((solto & MotionEvent.BUTTON_SECONDARY)!=0) tec(A_MIRAR,false);
                    botoesSoltos &= ~solto;
                }
            }
            // When the pointer leaves the view, both fire and aim are released so neither stays
            // held.
            if(acao==MotionEvent.ACTION_HOVER_EXIT && (botoesSoltos!=0 || botoesMouse!=0)){

                tec(A_ATIRAR,false); tec(A_MIRAR,false);
                botoesSoltos=0; botoesMouse=0;
            }

            if(ativo && semCaptura && (acao==MotionEvent.ACTION_HOVER_MOVE
                    || acao==MotionEvent.ACTION_HOVER_ENTER)){
                float x=e.getX(), y=e.getY();
                float dx=e.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                float dy=e.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);

                // Sem eixo relativo: deriva o movimento da posição anterior (ultX==ultX exclui NaN).
                if((dx==0 && dy==0) && acao==MotionEvent.ACTION_HOVER_MOVE && ultX==ultX){
                    // Example: ultX=100 and x=112 give dx=12.
                    dx=x-ultX; dy=y-ultY;
                }
                // The position is stored on HOVER_ENTER too, so the first HOVER_MOVE after it has
                // a base.
                ultX=x; ultY=y;

                if(querCaptura && !Ponte.cobrindo() && !ocupado()
                        && (dx!=0 || dy!=0)){
                    if(!logouMouse){ logouMouse=true;
                        Log.i(TAG,"mouse solto: 1\u00ba movimento dx="+dx+" dy="+dy+" (rel "+e.getAxisValue(MotionEvent.AXIS_RELATIVE_X)+")"); }
                    nMouse(dx,dy);
                }
                // Returning false lets the hover event keep reaching the views.
                return false;
            }

            if(e.getActionMasked()==MotionEvent.ACTION_SCROLL && !Ponte.cobrindo() && !ocupado()){
                float vert = e.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if(vert==0) return false;
                // Scrolling down (negative) steps forward by one and scrolling up steps back.
                return Armas.ciclar(vert<0 ? 1 : -1);
            }
        }catch(Throwable ignored){}
        return false;
    }

    /**
     * Handles touch-stream events; it returns true only for mouse presses it turns into fire or
     * aim in uncaptured mode.
     */
    static boolean toque(MotionEvent e){
        try{
            if(e==null || !ativo) return false;
            int ponteiro = e.getToolType(e.getActionIndex());
            int acao = e.getActionMasked();

            if(ponteiro==MotionEvent.TOOL_TYPE_FINGER){
                // A finger down in auto mode turns input off and is still passed on, so the touch
                // buttons receive it.
                if(acao!=MotionEvent.ACTION_DOWN || modo!=MODO_AUTO) return false;
                desativar("toque de dedo");
                return false;
            }
            if(ponteiro!=MotionEvent.TOOL_TYPE_MOUSE) return false;

            if(!semCaptura){
                // While capture can be used, a right-click on the released pointer asks for
                // capture again.
                if(acao==MotionEvent.ACTION_DOWN
                        && (e.getButtonState() & MotionEvent.BUTTON_SECONDARY)!=0
                        && !capturado() && !Ponte.cobrindo()){
                    querCaptura=true;
                    capturar();
                }
                return false;
            }

            int botao = e.getButtonState();
            switch(acao){
                case MotionEvent.ACTION_DOWN:

                    if(!querCaptura || Ponte.cobrindo() || ocupado()
                            || alvoDaHud(e.getRawX(), e.getRawY())) return false;
                    // A press with button state 0 counts as the primary button.
                    if(botao==0) botao=MotionEvent.BUTTON_PRIMARY;
                    botoesSoltos=botao;
                    if((botoesSoltos & MotionEvent.BUTTON_PRIMARY)!=0) tec(A_ATIRAR,true);
                    if((botoesSoltos & MotionEvent.BUTTON_SECONDARY)!=0) tec(A_MIRAR,true);
                    return true;

                default:
                    // Moves while buttons are held are consumed; UP or CANCEL releases whatever
                    // was pressed.
                    if(botoesSoltos==0) return false;
                    if(acao==MotionEvent.ACTION_UP || acao==MotionEvent.ACTION_CANCEL){
                        if((botoesSoltos & MotionEvent.BUTTON_PRIMARY)!=0) tec(A_ATIRAR,false);
                        if((botoesSoltos & MotionEvent.BUTTON_SECONDARY)!=0) tec(A_MIRAR,false);
                        botoesSoltos=0;
                    }
                    return true;

            }
        }catch(Throwable ignored){}
        return false;
    }

    /**
     * Uses raw screen coordinates; a null act throws inside the try and gives false.
     */
    private static boolean alvoDaHud(float x, float y){
        try{
            return alvo(act.getWindow().getDecorView(), x, y, new int[2]);
        }catch(Throwable ignored){ return false; }
    }
    /**
     * Hit-tests children from last to first, so views drawn on top are checked first. Invisible
     * views, views with alpha under 0.05 and the game SurfaceView are skipped. One location array
     * is reused through the recursion.
     */
    private static boolean alvo(View v, float x, float y, int[] l){
        if(v==null || v.getVisibility()!=View.VISIBLE || v.getAlpha()<0.05f) return false;
        if(v instanceof SurfaceView) return false;
        v.getLocationOnScreen(l);
        if(x<l[0] || y<l[1] || x>=l[0]+v.getWidth() || y>=l[1]+v.getHeight()) return false;
        if(v instanceof ViewGroup){
            ViewGroup g=(ViewGroup)v;
            for(int i=g.getChildCount()-1;i>=0;i--)
                if(alvo(g.getChildAt(i), x, y, l)) return true;
        }
        return v.isClickable() || v.isLongClickable();
    }

    /**
     * The cached view is reused while attached; a new search also installs the capture listener on
     * the view it finds.
     */
    private static View jogo(){
        if(jogo!=null && jogo.isAttachedToWindow()) return jogo;
        jogo=null;
        try{
            jogo = acharSurface(act.getWindow().getDecorView());
            if(jogo!=null)
                jogo.setOnCapturedPointerListener(CAPTURADO);
        }catch(Throwable t){ Log.w(TAG,"mouse: sem a tela do jogo: "+t); }
        return jogo;
    }
    /**
     * Depth-first in child order, returning the first SurfaceView reached.
     */
    private static View acharSurface(View v){
        if(v instanceof SurfaceView) return v;
        if(v instanceof ViewGroup){
            ViewGroup g=(ViewGroup)v;
            for(int i=0;i<g.getChildCount();i++){
                View r=acharSurface(g.getChildAt(i));
                if(r!=null) return r;
            }
        }
        return null;
    }

    private static final View.OnCapturedPointerListener CAPTURADO =
            new View.OnCapturedPointerListener(){
        // While captured, coordinates are relative moves, so the current sample and all batched
        // history samples are summed. Example: history x values 2 and 3 plus current 4 give dx=9.
        public boolean onCapturedPointer(View v, MotionEvent e){
            try{
                int acao = e.getActionMasked();

                if(acao==MotionEvent.ACTION_SCROLL){
                    float v2 = e.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    if(v2!=0) Armas.ciclar(v2<0 ? 1 : -1);
                    return true;
                }

                if(acao==MotionEvent.ACTION_MOVE || acao==MotionEvent.ACTION_HOVER_MOVE){
                    float dx=e.getX(), dy=e.getY();
                    for(int i=0;i<e.getHistorySize();i++){
                        dx+=e.getHistoricalX(i); dy+=e.getHistoricalY(i);
                    }
                    if(ativo && (dx!=0||dy!=0)) nMouse(dx,dy);
                }

                int botoes = e.getButtonState();
                // On BUTTON_RELEASE the button state may still include the released button, so
                // that bit is removed.
                if(acao==MotionEvent.ACTION_BUTTON_RELEASE)
                    botoes &= ~e.getActionButton();
                if(botoes!=botoesMouse){
                    // XOR picks the bits that changed; only primary (fire) and secondary (aim) are
                    // mapped.
                    if(((botoesMouse ^ botoes) & MotionEvent.BUTTON_PRIMARY)!=0)
                        tec(A_ATIRAR,(botoes & MotionEvent.BUTTON_PRIMARY)!=0);
                    if(((botoesMouse ^ botoes) & MotionEvent.BUTTON_SECONDARY)!=0)
                        tec(A_MIRAR,(botoes & MotionEvent.BUTTON_SECONDARY)!=0);
                    botoesMouse=botoes;
                }
            }catch(Throwable t){ Log.w(TAG,"mouse: "+t); }
            // Captured events are always consumed, even after an error.
            return true;
        }
    };

    private static boolean capturado(){
        try{ View v=jogo(); return v!=null && v.hasPointerCapture(); }
        catch(Throwable t){ return false; }
    }
    /**
     * Needs window focus; the view is focused first because pointer capture needs a focused view.
     */
    private static void capturar(){
        try{
            if(!ativo || semCaptura) return;
            final View v=jogo();
            if(v!=null && v.hasWindowFocus()){
                if(!v.hasFocus()) v.requestFocus();
                v.requestPointerCapture();

                // Se a captura não pegou, passa a usar o mouse solto.
                H.postDelayed(new Runnable(){
                    public void run(){
                        try{
                            // The check after 600 ms needs focus and nothing covering the game, so
                            // a failure caused by an overlay or a focus change does not switch
                            // modes.
                            if(ativo && !semCaptura && !v.hasPointerCapture()
                                    && v.hasWindowFocus() && !Ponte.cobrindo() && !ocupado()){
                                semCaptura=true;
                                Log.i(TAG,"mouse: o aparelho n\u00e3o deixa capturar o ponteiro: c\u00e2mera pelo movimento do mouse solto");
                            }
                        }catch(Throwable ignored){}
                    }
                },600);
            }
        }catch(Throwable t){ Log.w(TAG,"mouse: captura: "+t); }
    }
    private static void soltar(){
        try{ View v=jogo(); if(v!=null && v.hasPointerCapture()) v.releasePointerCapture(); }
        catch(Throwable ignored){}
        // Only buttons tracked under capture are released here; botoesSoltos is left to its own
        // paths.
        if(botoesMouse!=0){ tec(A_ATIRAR,false); tec(A_MIRAR,false); botoesMouse=0; }
    }

    /**
     * The tips open only on the first activation in each process.
     */
    private static boolean dicasMostradas;

    /**
     * nLigar runs before ativo is set, so if it throws, ativo stays false and nativoOk blocks any
     * later attempt.
     */
    private static void ativar(String motivo){
        if(ativo || modo==MODO_NUNCA || act==null) return;
        try{
            if(!nativoOk) return;
            nLigar(true, true);
            ativo=true;
            sensibilidade();
            querCaptura=true;
            capturar();
            if(!dicasMostradas){ dicasMostradas=true; TecladoDicas.ligar(act); }
            Log.i(TAG,"teclado e mouse LIGADOS ("+motivo+")");
        }catch(Throwable t){
            nativoOk=false;
            Log.w(TAG,"teclado e mouse sem a ponte nativa: "+t);
        }
    }
    /**
     * Held keys are released while ativo is still true, then capture is released, and only then is
     * the native side turned off.
     */
    private static void desativar(String motivo){
        if(!ativo) return;
        soltarTudo("modo desligado");
        ativo=false;
        soltar();
        try{ nLigar(false, false); }catch(Throwable ignored){}
        Log.i(TAG,"teclado e mouse desligados ("+motivo+"): bot\u00f5es de toque de volta");
    }

    static void sensibilidade(){
        try{
            int barra = Math.max(0, Math.min(100, Ajustes.valor("cam_sens")));
            // The slider is clamped to 0..100, giving 0.4..1.6; for example 50 gives 0.4+0.6=1.0,
            // and 150 is clamped to 100, giving 1.6.
            float cam = 0.4f + barra*0.012f;
            nSensibilidade(cam, Ajustes.valor("inverter")==1);
        }catch(Throwable ignored){}
    }

    /**
     * segura is updated before the native call, and an out-of-range index is still sent but not
     * recorded. A failure clears nativoOk without changing ativo.
     */
    private static void tec(int acao, boolean segura){
        if(acao>=0 && acao<TecladoMouse.segura.length) TecladoMouse.segura[acao]=segura;
        try{ nTecla(acao,segura); }catch(Throwable t){ nativoOk=false; }
    }

    private static void painel(int botao){
        try{
            // The cast to SAMP, a null act or a null ui ends silently in the catch or the check.
            SAMP s=(SAMP)act;
            if(s.ui!=null) s.ui._sendButtonPanelKey(botao);
        }catch(Throwable ignored){}
    }
    /**
     * Keys and pointer capture are released before the chat opens, so nothing stays held while
     * typing.
     */
    private static void abrirChat(){
        soltarTudo("chat");
        soltar();
        try{ nAbrirChat(); }catch(Throwable ignored){}
    }

    /**
     * Any exception counts as not busy.
     */
    private static boolean ocupado(){
        try{
            if(HudEditor.aberto()) return true;
            if(TecladoMapaTela.aberta()) return true;
            SAMP s=(SAMP)act;
            return s!=null && s.ui!=null && (s.ui.getKeyboardState() || s.ui.getDialogState());
        }catch(Throwable t){ return false; }
    }
}
