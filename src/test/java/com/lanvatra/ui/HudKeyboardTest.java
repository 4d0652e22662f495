package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evdedor.game.R;
import com.meldarex.mobile.game.Motor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HudKeyboardTest {

    @Test
    public void touchControlsKeyboardAndMouseKeyMappingCameraAndHeat() throws Exception {
        Jogador j = new Jogador();
        // The phone is hot: at its first check the thermal mode caps the FPS.
        j.jogo.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 470));
        j.entrar().servidor("§HUD§{\"v\":1,\"voa\":1}");
        assertTrue(j.vistas("VooBotoes$Botao").get(0).isShown());
        View analogico = j.vistas("Analogico$Vista").get(0);
        assertTrue(analogico.isShown());
        // A finger on the fire button lights its ring.
        View decor = j.jogo.getWindow().getDecorView(), aneis = j.vistas("ToqueBotoes$Vista").get(0);
        Jogador.toque(decor, 560f / 640 * decor.getWidth(), 330f / 448 * decor.getHeight(), MotionEvent.ACTION_DOWN);
        assertTrue(Jogador.desenhar(aneis).getCirclePaintHistoryCount() > 0);
        Jogador.toque(decor, 0, 0, MotionEvent.ACTION_UP);
        // The camera button: MÉDIO to LONGE.
        View camera = j.texto("MÉDIO");
        ((ViewGroup) camera.getParent()).getChildAt(0).performClick();
        assertEquals("LONGE", j.texto("LONGE").getText().toString());

        // The first key of a physical keyboard: keyboard and mouse play, hints, touch controls away.
        ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
        Jogador.esperar(50);
        j.tecla(KeyEvent.KEYCODE_W);
        Jogador.esperar(700);
        View dicas = j.vistas("TecladoDicas$Cartao").get(0);
        assertTrue(dicas.isShown());
        assertFalse(analogico.isShown());
        j.tecla(KeyEvent.KEYCODE_F1);
        assertFalse(dicas.isShown());
        // The settings page turns the own crosshair on; both mouse buttons fire a round and aim.
        new Ponte.Js().cfgMudar("mira_propria", "1");
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords onde = new MotionEvent.PointerCoords();
        onde.x = 270;
        onde.y = 260;
        MotionEvent clique = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {mouse},
                new MotionEvent.PointerCoords[] {onde}, 0, MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_SECONDARY, 1, 1, 7, 0,
                InputDevice.SOURCE_MOUSE, 0);
        ((ShadowInputEvent) Shadow.extract(clique)).setDevice(Jogador.TECLADO);
        j.jogo.dispatchTouchEvent(clique);
        Jogador.esperar(300);
        assertEquals(49, HudEditor.nArma()[1]);
        assertEquals(8, Jogador.desenhar(j.vistas("Mira").get(0)).getLinePaintHistoryCount());
        // F gets into the parked car.
        j.tecla(KeyEvent.KEYCODE_F);
        assertEquals(0, HudEditor.nTipoVeiculo());

        // F2: the ride key moves from G to K.
        try (Motor motor = new Motor()) {
            j.tecla(KeyEvent.KEYCODE_F2);
            ((View) j.texto("Carona (passageiro)").getParent()).performClick();
            j.tecla(KeyEvent.KEYCODE_K);
            j.tecla(KeyEvent.KEYCODE_ESCAPE);
            assertFalse(TecladoMapaTela.aberta());
            j.tecla(KeyEvent.KEYCODE_K);
            assertTrue(motor.recebeu(), motor.recebeu().contains("panel key: 10\n"));
            // T opens the chat field; a typed line reaches the engine, and Back then closes only the field.
            j.tecla(KeyEvent.KEYCODE_T);
            assertTrue(j.jogo.chatAberto());
            EditText campo = j.jogo.findViewById(R.id.keyboard_input);
            campo.setText("oi");
            campo.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertTrue(motor.recebeu(), motor.recebeu().contains("chat: oi\n"));
            j.tecla(KeyEvent.KEYCODE_T);
            j.tecla(KeyEvent.KEYCODE_BACK);
            assertFalse(j.jogo.chatAberto());
            assertFalse(j.jogo.isFinishing());
        }
        Jogador.esperar(15000);
        assertNotNull(j.texto("Celular quente: o jogo baixou pra 30 FPS até esfriar"));
    }
}
