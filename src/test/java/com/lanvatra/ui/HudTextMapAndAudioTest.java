/*
 * Unit checks for three helpers. Hud.consertar repairs text whose UTF-8 bytes were misread once or
 * twice. MapaServidor swaps and restores the map texture files. YouTubeResolver picks an audio URL
 * from the local video site stub.
 */
package com.lanvatra.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VideoSiteStub;

@RunWith(RobolectricTestRunner.class)
public class HudTextMapAndAudioTest {

    @Test
    public void hudTextReadAsLatin1KeepsItsAccentsAndTextEncodedTwiceIsUndone() throws Exception {
        String texto = "Você subiu MISSÃO ação";
        assertEquals(texto, Hud.consertar(new String(texto.getBytes(UTF_8), ISO_8859_1)));
        // This adds a second layer: UTF-8 bytes read as windows-1251, whose own UTF-8 bytes are
        // then read as Latin-1, and consertar must undo both.
        String duasVezes = new String(texto.getBytes(UTF_8), "windows-1251");
        assertEquals(texto, Hud.consertar(new String(duasVezes.getBytes(UTF_8), ISO_8859_1)));
    }

    @Test
    public void restoringTheMapCutsOnlyTheTexturesTheSwapAppendedTo() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File dxt = new File(files, "texdb/txd/txd.dxt.dat"), etc = new File(files, "texdb/txd/txd.etc.dat");
        File anexo = new File(files, "anexo.dat");
        dxt.getParentFile().mkdirs();
        Files.write(dxt.toPath(), new byte[100]);
        Files.write(etc.toPath(), new byte[150]);
        Files.write(anexo.toPath(), new byte[20]);
        // Appending the 20-byte file to the DXT database gives 100 + 20 = 120 bytes, while the ETC
        // file stays at 150.
        MapaServidor.trocar(files, "cidade", new JSONArray(), anexo, 100);
        assertEquals(120, dxt.length());
        assertEquals(150, etc.length());
        // Restoring truncates the DXT file back to 100 bytes, so only the appended bytes are cut.
        MapaServidor.voltarRio(files);
        assertEquals(100, dxt.length());
        assertEquals(150, etc.length());
    }

    @Test
    public void lowestBitrateSkipsUnknownBitratesUnlessNoneIsKnown() throws Exception {
        try (VideoSiteStub site = new VideoSiteStub(0)) {
            // The resolver takes the site address from this system property.
            System.setProperty("bc.videoUrl", site.url());
            VideoSiteStub.Video v = new VideoSiteStub.Video("aaaaaaaaaaa", "Samba", "Banda", 200);
            // -1 marks a stream with an unknown bitrate.
            v.audio.put(site.url() + "/a/desconhecida.m4a", -1);
            v.audio.put(site.url() + "/a/48.m4a", 48);
            v.audio.put(site.url() + "/a/128.m4a", 128);
            VideoSiteStub.Video so = new VideoSiteStub.Video("bbbbbbbbbbb", "Forró", "Trio", 200);
            so.audio.put(site.url() + "/b/desconhecida.m4a", -1);
            site.videos.add(v);
            site.videos.add(so);
            // Among -1, 48 and 128 the 48 stream wins, because unknown ones are skipped while a
            // known one exists. The second video has only an unknown one, which is then returned.
            assertEquals(site.url() + "/a/48.m4a", YouTubeResolver.resolver("aaaaaaaaaaa"));
            assertEquals(site.url() + "/b/desconhecida.m4a", YouTubeResolver.resolver("bbbbbbbbbbb"));
        }
    }
}
