/*
 * Robolectric tests of the launcher's start: the splash's GPU probe, its timed hand-off to
 * MainActivity with UpdateActivity on top, the first-start file-set dialog, permission and storage
 * outcomes, bottom navigation, double-back-to-exit on all three screens, and the start checks that
 * close a screen quietly. @Before mounts storage and grants SplashActivity.requiredPermissions,
 * and LauncherPagesTest calls it too. mainIntent carries the extra that MainActivity checks before
 * it stays open; without that extra, or with another value, MainActivity finishes at once.
 */
package com.evdedor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.evdedor.game.R;

import core.LauncherConfig;
import core.TextureFormat;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import strings.StringDecoder;

import support.UpdateMode;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    /** A device with its storage mounted, where the user granted what the splash asks for. */
    @Before
    public void deviceWithStorageAndPermissions() {
        // Without mounted storage the splash only shows a toast and goes no further, as the
        // storage test below shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.requiredPermissions);
    }

    /**
     * A dynamic proxy in place of a real GL10: glGetString returns the given extension list for
     * GL_EXTENSIONS and a fixed name for any other query; other methods return 0 if they return
     * int, and null otherwise.
     */
    private static GL10 gpu(String extensions) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((int) args[0] == GL10.GL_EXTENSIONS ? extensions : "stand-in GPU")
                        : method.getReturnType() == int.class ? 0 : null);
    }

    @Test
    public void splashProbesTheGpuThenOpensMainActivityWithItsExtraAndTheUpdateOverIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LauncherConfig.labelText, ((TextView) splash.findViewById(R.id.ahahaha)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), LauncherConfig.gameDir);

        // Set to a different value first, so that the assertion can only pass if the probe
        // actually wrote the field.
        LauncherConfig.textureFormat = TextureFormat.DEFAULT;
        // With this extension list, the probe ends on PREFERRED.
        splash.onSurfaceCreated(gpu("GL_EXT_a GL_EXT_b"), null);
        // Idling runs the step the probe posted back, which hides the probe's surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TextureFormat.PREFERRED, LauncherConfig.textureFormat);
        assertEquals(View.GONE, splash.surfaceView.getVisibility());

        // Nothing has started yet, because the hand-off is delayed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Moving the clock forward 2500 ms lets the delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Newest first: the update check over MainActivity, in the mode that registers with the service.
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(UpdateMode.j.name(), update.getStringExtra(StringDecoder.decode(-44040785061335L)));
        // MainActivity was started first, carrying the extra that its check expects.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StringDecoder.decode(-64330210567639L), next.getStringExtra(StringDecoder.decode(-64532074030551L)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartAsksForTheFileSetAndKeepsTheChoice() {
        Context app = RuntimeEnvironment.getApplication();
        // A value other than the expected one: no file set was chosen yet.
        app.getSharedPreferences(StringDecoder.decode(-60464740001239L), Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode(-60198452028887L), "none").commit();
        // The stored value does not match, so the splash shows the file-set dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The lite button saves choice 0, closes the dialog and runs the hand-off directly, with
        // no delay, which is why only an idle is needed here.
        dialog.findViewById(R.id.lite_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(StringDecoder.decode(-60267171505623L), app.getSharedPreferences(StringDecoder.decode(-60464740001239L),
                Context.MODE_PRIVATE).getString(StringDecoder.decode(-60198452028887L), null));
        // UpdateActivity is started last, so it is the first one returned.
        assertEquals(UpdateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAreToldAndTheStartGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        // Results follow PackageManager's values, 0 for granted and -1 for denied; here two are
        // denied, and a single toast is still expected.
        splash.onRequestPermissionsResult(1337, SplashActivity.requiredPermissions, new int[] {0, -1, -1});
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutStorageTheSplashStaysAndMainActivityGoesBackToIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One toast is shown for the missing storage, and even after 5 s nothing is started.
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        // MainActivity sends the user back to the splash and closes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(StringDecoder.decode(-64532074030551L), StringDecoder.decode(-64330210567639L));
    }

    @Test
    public void bottomButtonsMoveBetweenThePagesAndBackTwiceCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        NavController nav = Navigation.findNavController(main, R.id.nav_host_fragment);
        assertEquals(R.id.home, nav.getCurrentDestination().getId());

        main.findViewById(R.id.play_button).performClick();
        assertEquals(R.id.play, nav.getCurrentDestination().getId());
        main.findViewById(R.id.settings_button).performClick();
        assertEquals(R.id.settings, nav.getCurrentDestination().getId());
        main.findViewById(R.id.home_button).performClick();
        assertEquals(R.id.home, nav.getCurrentDestination().getId());

        // The first back press only warns, as the next test shows, so two presses are needed to
        // close.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFirstOnlyWarnsAndASecondPressWithinTwoSecondsCloses() {
        // Mode i only binds to the service, so the screen opens without starting a check.
        Intent update = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra(StringDecoder.decode(-44040785061335L), UpdateMode.i.name());
        for (Activity screen : new Activity[] {Robolectric.buildActivity(SplashActivity.class).setup().get(),
                Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get(),
                Robolectric.buildActivity(UpdateActivity.class, update).setup().get()}) {
            // The clock is not moved between the two presses, so the second one falls within the
            // allowed window.
            int toasts = ShadowToast.shownToastCount();
            screen.onBackPressed();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // The screen's class name is the assertion's message, so a failure names the screen.
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aStartThatFailsItsChecksClosesQuietly() throws Exception {
        // MainActivity without its extra, or with another value.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class, mainIntent()
                .putExtra(StringDecoder.decode(-64532074030551L), "other")).setup().get().isFinishing());
        // PackageManager knows this package under another uid: the package check fails on both screens.
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo other = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Changing the uid and installing the package again makes PackageManager report a uid
        // different from the running app's.
        other.applicationInfo.uid++;
        shadowOf(app.getPackageManager()).installPackage(other);
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get().isFinishing());
    }
}
