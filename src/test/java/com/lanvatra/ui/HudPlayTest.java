/*
 * Feeds one HUD message through the server path, plays the screen by touch, then checks what the
 * views draw and which chat commands Motor recorded. The message turns on the minimap with a GPS
 * target, the vehicle button, an interact label and a parachute flag. Each later step taps, holds
 * or sends a PVP message. The final loop checks the commands from the interact button, the vehicle
 * panel and the emote wheel.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.evdedor.game.R;
import com.meldarex.mobile.game.Motor;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HudPlayTest {

    @Test
    public void mapVehicleWeaponsWheelsInteractFallAndCombat() throws Exception {
        Jogador j = new Jogador().entrar();
        try (Motor motor = new Motor()) {
            j.servidor("§HUD§{\"v\":1,\"mc\":1,\"mp\":\"2:1600:-1700\",\"gd\":\"1700,-1600\",\"gn\":\"Prefeitura\","
                    + "\"vh\":1,\"it\":\"Entrar\",\"pq\":1,\"pqa\":500}");
            Jogador.esperar(500);
            // Minimap: the GPS route's label; free fall.
            assertTrue(j.desenho("Minimapa$Vista"), j.desenho("Minimapa$Vista").contains("PREFEITURA · "));
            assertTrue(j.desenho("Queda"), j.desenho("Queda").contains("QUEDA LIVRE\nABRA O PARAQUEDAS\n"));
            View interagir = j.vistas("Interagir$Botao").get(0);
            // Tapping the interact button sends "/entrar", which is checked at the end.
            Jogador.toque(interagir, interagir.getWidth() / 2f, interagir.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            // Into the parked car (G): the vehicle panel and its buttons.
            j.jogo.findViewById(R.id.button_g).performClick();
            Jogador.esperar(1000);
            List<View> botoes = j.vistas("PainelVeiculo$BotaoPainel");
            // The first three panel buttons account for "/farol", "/motor" and "/trancar" in the
            // recorded commands.
            for (View b : botoes.subList(0, 3)) {
                Jogador.toque(b, b.getWidth() / 2f, b.getWidth() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
                Jogador.esperar(500);
            }
            j.jogo.findViewById(R.id.button_g).performClick();
            Jogador.esperar(500);
            // Weapons dock: a tap takes the fist, the wheel held on the gun's card picks the gun.
            List<View> cartoes = j.vistas("Armas$Cartao").stream().filter(View::isShown).collect(Collectors.toList());
            Jogador.toque(cartoes.get(1), 5, 5, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
            assertEquals(0, HudEditor.nArma()[0]);
            Jogador.esperar(500);
            Jogador.segurar(cartoes.get(0), -80);
            // Slot 0 of nArma() holds the chosen weapon: 0 after the tap, 31 after the held wheel.
            assertEquals(31, HudEditor.nArma()[0]);
            // Emote wheel on the DANCE pill.
            Jogador.segurar(j.vistas("BarraCelestial$Pilula").get(0), 80);
            // A kill: hit marker, damage and the kill card.
            j.servidor("§PVP§{\"h\":30,\"c\":1,\"k\":\"Fulano_Silva\"}");
            assertTrue(j.desenho("Mira"), j.desenho("Mira").contains("-30\nABATEU  FULANO SILVA\n"));
            // "/emote " is checked only as a prefix, without a newline.
            for (String comando : new String[] {"/entrar\n", "/farol\n", "/motor\n", "/trancar\n", "/emote "}) {
                assertTrue(motor.recebeu(), motor.recebeu().contains("chat: " + comando));
            }
        }
    }
}
