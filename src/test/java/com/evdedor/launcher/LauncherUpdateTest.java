/*
 * Drives a full update run in Robolectric. Each test queues the update JSON and the file bodies on
 * a MockWebServer, starts UpdateActivity with a mode extra, and waits while the screen works with
 * the UpdateService instance built in setup. Setup points LauncherConfig's static request URL and
 * game folder at the server and the app's files folder before any screen starts. Assertions then
 * check the files on disk, the request count, and the state, progress and file name views.
 */
package com.evdedor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdedor.game.R;

import core.LauncherConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import strings.StringDecoder;

import support.UpdateMode;
import support.UpdateState;

/**
 * UpdateActivity started as SplashTask starts it, bound to a real UpdateService, against the update
 * server's stand-in (mockwebserver).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherUpdateTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server with an empty
     * response queue.
     */
    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<UpdateService> service;

    @Before
    public void serviceAndServer() throws Exception {
        server.start();
        // These are static fields shared with the launcher code, so they are reassigned for every
        // test before any screen starts.
        LauncherConfig.requestUrl = server.url("/update.json").toString();
        LauncherConfig.gameDir = new File(app.getFilesDir(), "game");
        // Robolectric creates no bound service itself: bindService gets this one's binder, as Android would.
        service = Robolectric.buildService(UpdateService.class).create();
        Intent intent = new Intent(app, UpdateService.class);
        // The binder is registered for this exact intent, so every UpdateActivity in a test binds
        // the one service built here. The second test relies on that to check again on the same
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, UpdateService.class), service.get().onBind(intent));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * MockWebServer answers in arrival order whatever the path, so the first response is the
     * update JSON and the file bodies must follow in the order the update fetches them. setup()
     * takes the activity through create, start and resume.
     */
    private UpdateActivity startUpdate(String answer, String... files) {
        server.enqueue(new MockResponse().setBody(answer));
        for (String file : files) {
            server.enqueue(new MockResponse().setBody(file));
        }
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra(StringDecoder.decode(-44040785061335L), UpdateMode.j.name());
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /**
     * Polls at most 400 times with 10 ms sleeps, about four seconds, idling the main looper each
     * round so callbacks posted from the service's thread can run. On timeout it just returns, and
     * the assertions that follow report the failure.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * File URLs resolve against the server's /files/ path. The server and lite lists take
     * comma-joined entry strings, and an empty string gives an empty list.
     */
    private String answer(String version, String serverFiles, String liteFiles) {
        return "{\"version\":\"" + version + "\",\"url\":\"" + server.url("/files/") + "\",\"type\":\"DEFAULT\","
                + "\"server\":{\"files\":[" + serverFiles + "]},\"lite\":{\"files\":[" + liteFiles + "]}}";
    }

    private static String entry(String name, int size) {
        return "{\"name\":\"" + name + "\",\"size\":" + size + ",\"type\":\"\"}";
    }

    private static String text(UpdateActivity update, int id) {
        return ((TextView) update.findViewById(id)).getText().toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * kept.dat already has its listed 3 bytes, car.mdl has 1 byte but is listed as 4, lite.dat is
     * absent, and ../outside.dat points outside the game folder.
     */
    @Test
    public void anUpdateDownloadsTheMissingAndWrongSizedFilesWithProgress() throws Exception {
        File kept = new File(LauncherConfig.gameDir, "kept.dat");
        File wrongSize = new File(LauncherConfig.gameDir, "models/car.mdl");
        wrongSize.getParentFile().mkdirs();
        Files.write(kept.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        Files.write(wrongSize.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        String serverFiles = entry("kept.dat", 3) + "," + entry("models/car.mdl", 4) + "," + entry("../outside.dat", 1);

        // The two bodies are served in order, so "car!" must be the server file's download and
        // "li" the lite file's.
        UpdateActivity update = startUpdate(answer("2", serverFiles, entry("lite.dat", 2)), "car!", "li");
        until(update::isFinishing);

        assertEquals(UpdateState.IDLE.name(), text(update, R.id.update_state));
        assertEquals("abc", read(kept));
        assertEquals("car!", read(wrongSize));
        assertEquals("li", read(new File(LauncherConfig.gameDir, "lite.dat")));
        // The entry with ../ writes nothing beside the game folder.
        assertFalse(new File(LauncherConfig.gameDir.getParentFile(), "outside.dat").exists());
        // One JSON request plus car.mdl and lite.dat gives 3; kept.dat and outside.dat are never
        // requested.
        assertEquals(3, server.getRequestCount());
        ProgressBar bar = update.findViewById(R.id.progressBar);
        assertFalse(bar.isIndeterminate());
        // The bar counts the bytes to fetch: 4 for car.mdl plus 2 for lite.dat gives 6, with
        // kept.dat's 3 left out.
        assertEquals(6, bar.getMax());
        assertEquals(6, bar.getProgress());
        // The file name view keeps the last file fetched.
        assertEquals("lite.dat", text(update, R.id.filename));
        // The system stops the service once the screen is gone: the service's thread ends.
        Thread thread = service.get().handler.getLooper().getThread();
        service.destroy();
        // Waits up to five seconds for the looper thread to end after destroy.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aSecondCheckOnTheSameServiceFetchesOnlyWhatIsStillMissing() throws Exception {
        // The first check fails after a.dat; a second screen bound to the same service checks again.
        String files = answer("2", entry("a.dat", 1) + "," + entry("b.dat", 1), "");
        // Queued here are the JSON, then "a" for a.dat, then a 404 for b.dat. That ends the first
        // check as FAILED after three requests.
        UpdateActivity failed = startUpdate(files, "a");
        server.enqueue(new MockResponse().setResponseCode(404));
        until(() -> text(failed, R.id.update_state).equals(UpdateState.FAILED.name()));

        // The retry queues the JSON and "b". a.dat now has its listed size and is not fetched
        // again, so the total is 3 + 2 = 5.
        UpdateActivity retry = startUpdate(files, "b");
        until(retry::isFinishing);

        assertTrue(retry.isFinishing());
        assertEquals("b", read(new File(LauncherConfig.gameDir, "b.dat")));
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void withoutAnUpdateMessage2BringsTheFilePath() throws Exception {
        // The installed version name equals the answer's version "2", so there is no update. Only
        // the JSON is requested, missing.dat is not downloaded, and the screen finishes with
        // updateFile set to a path in the game folder.
        PackageInfo game = new PackageInfo();
        game.packageName = StringDecoder.decode(-43813151794647L);
        game.versionName = "2";
        shadowOf(app.getPackageManager()).installPackage(game);

        UpdateActivity update = startUpdate(answer("2", entry("missing.dat", 5), ""));
        until(() -> update.updateFile != null);

        assertEquals(new File(LauncherConfig.gameDir, StringDecoder.decode(-39943386260951L)).getAbsolutePath(),
                update.updateFile.getPath());
        assertTrue(update.isFinishing());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void garbageFromTheServerIsShownAsFailedAndNothingIsWritten() throws Exception {
        // The body is not JSON: the state becomes FAILED, the game folder is never created and the
        // screen stays open.
        UpdateActivity update = startUpdate("<html>no update here");
        until(() -> text(update, R.id.update_state).equals(UpdateState.FAILED.name()));

        assertEquals(UpdateState.FAILED.name(), text(update, R.id.update_state));
        assertFalse(LauncherConfig.gameDir.exists());
        assertFalse(update.isFinishing());
    }
}
