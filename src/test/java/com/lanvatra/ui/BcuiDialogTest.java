/*
 * Plays a BCUI session end to end in Robolectric: dialogs shown through the game's DialogManager
 * are answered to the engine, which Motor records as text. The login dialog is answered with the
 * password saved in the launcher preferences. The BCUI dialog loads a WebView, and the test
 * answers that page's script by hand through ShadowWebView. The page's bridge and a closing dialog
 * then produce the last two answers.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.meldarex.mobile.game.Motor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BcuiDialogTest {

    @Test
    public void loginBcuiScreensAndControlDialogsAnswerTheEngine() throws Exception {
        Jogador j = new Jogador();
        // A page in the external folder, which other apps can write, is not the game's.
        File fora = new File(j.jogo.getExternalFilesDir(null), "bcui/index.html");
        fora.getParentFile().mkdirs();
        Files.write(fora.toPath(), "<html></html>".getBytes());
        // The login dialog's expected answer takes its input from this stored value.
        j.jogo.getSharedPreferences("bc_lancador", 0).edit().putString("senha", "segredo").commit();
        try (Motor motor = new Motor()) {
            j.jogo.getDialogManager().show(1, 3, "Login", "Digite a senha", "Entrar", "Sair");
            j.jogo.getDialogManager().show(2, 0, "BCUI", "loja|{\"itens\":[{\"nome\":\"Pizza\",\"acao\":\"comprar\",\"valor\":3}]}", "", "");
            Jogador.esperar(100);
            // The page loads, has bcAbrir and opens the screen: what its script would answer.
            WebView web = (WebView) j.vistas("WebView").get(0);
            ShadowWebView pagina = shadowOf(web);
            // The asset copy loads even though a page was written to the external folder.
            assertEquals("file:///android_asset/bcui/index.html", pagina.getLastLoadedUrl());
            pagina.getWebViewClient().onPageFinished(web, pagina.getLastLoadedUrl());
            // Answers the check for bcAbrir with a function. The next evaluated script is then the
            // call that opens "loja" with its JSON.
            pagina.getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
            assertTrue(pagina.getLastEvaluatedJavascript(), pagina.getLastEvaluatedJavascript().contains("(\"loja\",\"{"));
            pagina.getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
            assertEquals(View.VISIBLE, web.getVisibility());
            // The player buys on the page; the server then closes the screen.
            ((Ponte.Js) pagina.getJavascriptInterface("BCBridge")).enviar("comprar", "3");
            Jogador.esperar(100);
            j.jogo.getDialogManager().show(3, 0, "BCUI", "fechar", "", "");
            Jogador.esperar(100);
            assertEquals(View.GONE, web.getVisibility());
            // The fechar dialog hides the page and is answered with button 0 and input
            // "ok|fechar". The record starts with one chat line before the three dialog answers.
            assertTrue(motor.recebeu(), motor.recebeu().startsWith("chat: /bcui 6 100\n"
                    + "dialog 1: button 1, item -1, input: segredo\n"
                    + "dialog 2: button 1, item -1, input: comprar|3\n"
                    + "dialog 3: button 0, item -1, input: ok|fechar\n"));
        }
    }
}
