package com.meldarex.mobile.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evdedor.game.ui.ButtonPanel;
import com.evdedor.game.ui.Keyboard;
import com.evdedor.game.ui.UI;
import com.lanvatra.ui.Ponte;
import com.meldarex.mobile.game.ui.dialog.DialogManager;

/**
 * A atividade do jogo: monta o chat, o teclado, o painel de botões e os diálogos por cima da
 * tela do motor, prepara os arquivos e passa entrada e foco pra Ponte.
 */
public class SAMP extends com.evdedor.game.SAMP {

    private static SAMP instancia;

    private Keyboard teclado;
    private DialogManager dialogos;

    public static SAMP getInstance() {
        return instancia;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        ui = new UI(this);
        new ButtonPanel(this, ui);
        teclado = new Keyboard(this, ui);
        dialogos = new DialogManager(this);
        // settings.ini e os dados antes do motor ler: fora da thread da tela.
        final android.content.Context app = getApplicationContext();
        new Thread(() -> {
            BCConfig.sincronizar(app);
            BCDados.preparar(app);
        }, "bc-preparar").start();
    }

    /** O motor pede um diálogo do servidor. */
    public DialogManager getDialogManager() {
        return dialogos;
    }

    public boolean chatAberto() {
        return teclado.isOpen();
    }

    public boolean dialogoAberto() {
        return dialogos.naTela();
    }

    /** Abre o campo do chat já com o texto. */
    public static void bcPreencher(String texto) {
        final SAMP s = instancia;
        if (s != null) s.runOnUiThread(() -> s.teclado.open(texto));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        Ponte.observarTecla(e);
        if (Ponte.tecla(e)) return true;
        boolean voltar = e.getKeyCode() == KeyEvent.KEYCODE_BACK || e.getKeyCode() == KeyEvent.KEYCODE_ESCAPE;
        if (voltar && teclado.isOpen()) {
            if (e.getAction() == KeyEvent.ACTION_UP) teclado.close();
            return true;
        }
        // Esc/Voltar num diálogo clássico responde como o segundo botão, mesmo oculto.
        if (voltar && dialogos.naTela()) {
            if (e.getAction() == KeyEvent.ACTION_UP) dialogos.responder(0);
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return Ponte.toque(e) || super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent e) {
        return Ponte.mouse(e) || super.dispatchGenericMotionEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean foco) {
        super.onWindowFocusChanged(foco);
        Ponte.foco(foco);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissoes, int[] resultados) {
        super.onRequestPermissionsResult(code, permissoes, resultados);
        Ponte.permissao(code, resultados);
    }
}
