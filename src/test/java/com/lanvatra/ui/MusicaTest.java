/*
 * Checks two music paths against a VideoSiteStub that serves two videos. The first is a search the
 * BCUI page makes through its BCBridge interface, with results returned as a JavaScript callback.
 * The second is the radio started by Som.radioLigar, which plays the videos' audio in turn. The
 * pop track's player is scripted to fail one second in, so the radio has to move on to the funk
 * track on a second MediaPlayer. The listener passed to the radio collects each track's title and
 * channel as JSON.
 */
package com.lanvatra.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.VideoSiteStub;

@RunWith(RobolectricTestRunner.class)
public class MusicaTest {

    @Test
    public void aPaginaBuscaMusicasNoSiteEARadioPulaAFaixaQueFalha() throws Exception {
        try (VideoSiteStub site = new VideoSiteStub(0)) {
            // Set before the player enters the game, pointing the app's video lookups at the local
            // site.
            System.setProperty("bc.videoUrl", site.url());
            VideoSiteStub.Video pop = new VideoSiteStub.Video("popPopPop01", "Pop sucessos 2025 mais tocadas", "Canal Um", 180);
            VideoSiteStub.Video funk = new VideoSiteStub.Video("funkFunk_02", "Funk sucessos 2025 mais tocadas", "Canal Dois", 200);
            pop.audio.put(site.url() + "/audio/pop.m4a", 128);
            funk.audio.put(site.url() + "/audio/funk.m4a", 96);
            site.videos.addAll(Arrays.asList(pop, funk));
            // O áudio do pop quebra 1 s depois de começar; o do funk toca.
            ShadowMediaPlayer.MediaInfo quebra = new ShadowMediaPlayer.MediaInfo(180_000, 0);
            quebra.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            // MediaInfo is looked up by exact data source, so these URLs must match what the radio
            // hands each player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site.url() + "/audio/pop.m4a"), quebra);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(site.url() + "/audio/funk.m4a"), new ShadowMediaPlayer.MediaInfo(200_000, 0));
            List<MediaPlayer> players = new ArrayList<>();
            // Records each MediaPlayer the shadow creates, in order: index 0 is expected to be
            // pop's and index 1 funk's.
            ShadowMediaPlayer.setCreateListener((player, sombra) -> players.add(player));

            Jogador j = new Jogador().entrar();
            // O servidor prepara a página BCUI; a página busca música pela ponte BCBridge.
            j.jogo.getDialogManager().show(2, 0, "BCUI", "preparar|", "", "");
            WebView pagina = (WebView) j.vistas("WebView").stream()
                    .filter(w -> shadowOf((WebView) w).getJavascriptInterface("BCBridge") != null).findFirst().get();
            ((Ponte.Js) shadowOf(pagina).getJavascriptInterface("BCBridge")).buscarYt("funk", "bcMusicas");
            Jogador.esperar(() -> shadowOf(pagina).getLastEvaluatedJavascript() != null);
            assertEquals("try{bcMusicas([{\"i\":\"funkFunk_02\",\"d\":200,\"t\":\"Funk sucessos 2025 mais tocadas\",\"a\":\"Canal Dois\"}]);}catch(e){}",
                    shadowOf(pagina).getLastEvaluatedJavascript());

            List<String> tocando = new ArrayList<>();
            Som.radioLigar(j.jogo, tocando::add);
            // A second player that is playing means the radio dropped pop after its scheduled
            // error and opened funk.
            Jogador.esperar(() -> players.size() == 2 && players.get(1).isPlaying());
            assertEquals(DataSource.toDataSource(site.url() + "/audio/funk.m4a"), shadowOf(players.get(1)).getDataSource());
            // Both tracks are reported, pop first, even though pop broke one second after
            // starting.
            assertEquals(Arrays.asList("{\"t\":\"Pop sucessos 2025 mais tocadas\",\"a\":\"Canal Um\"}",
                    "{\"t\":\"Funk sucessos 2025 mais tocadas\",\"a\":\"Canal Dois\"}"), tocando);
        }
    }
}
