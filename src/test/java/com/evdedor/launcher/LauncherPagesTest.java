/*
 * Robolectric tests that drive MainActivity's three pages through their views: the home label, the
 * favorite server list queried against local game-server stubs, the hosted list fetched from a
 * local HTTP server, and the settings kept in GameSettings. Every test starts from the device
 * state that LauncherStartTest's @Before sets up, and builds MainActivity with mainIntent so that
 * its start check lets it stay open. Clicks post their work to the main looper, so the tests idle
 * it before asserting. Server rows fill in only as the queries answer, so rows() polls the list
 * until it settles.
 */
package com.evdedor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.game.R;
import com.google.android.material.textfield.TextInputLayout;
import com.meldarex.mobile.game.SAMP;
import com.sun.net.httpserver.HttpServer;

import core.GameSettings;
import core.LauncherConfig;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class LauncherPagesTest {
    /**
     * The application context, which the activity also writes to, so the preferences and settings
     * it saves can be read back here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceWithStorageAndPermissions() {
        // Without mounted storage MainActivity goes back to the splash and finishes, so this setup
        // is needed before any page can be reached.
        new LauncherStartTest().deviceWithStorageAndPermissions();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, LauncherStartTest.mainIntent()).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as page changes and adapter updates
        // posted by clicks; under Robolectric they stay queued until this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Names in the rows that the list shows, once the queries have answered (or after 5 s). */
    private static List<String> rows(Activity activity, int expected) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.servers_list);
        List<String> names = new ArrayList<>();
        // Polls at most 100 times at 50 ms, about 5 s, until the list holds the expected count and
        // no row's text contains a colon; a row with a colon is taken as one whose server has not
        // answered yet.
        for (int i = 0; i < 100 && (names.size() != expected || names.stream().anyMatch(name -> name.contains(":"))); i++) {
            Thread.sleep(50);
            idle();
            // RecyclerView creates its child rows only during layout, so without a fixed 480×800
            // measure and layout getChildCount would stay at zero.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // Rebuilt on each pass, so the result reflects only the latest layout.
            names.clear();
            for (int row = 0; row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                names.add(((TextView) item.findViewById(R.id.server_name)).getText() + " "
                        + ((TextView) item.findViewById(R.id.server_players)).getText());
            }
        }
        // On timeout this returns whatever the last pass saw, so the failing assertion shows the
        // actual rows.
        return names;
    }

    /**
     * setText fires the field's text watchers just as typing would, and the search filter and the
     * settings fields react to those watchers.
     */
    private static void type(View root, int field, String text) {
        ((TextView) root.findViewById(field)).setText(text);
    }

    @Test
    public void homePageShowsTheLabel() {
        MainActivity main = main();
        assertEquals(LauncherConfig.labelText, ((TextView) main.findViewById(R.id.second_title_text)).getText().toString());
        assertTrue(main.findViewById(R.id.social_links).isShown());
    }

    @Test
    public void favoriteServersAreAddedQueriedFilteredDeletedAndConnectSavesForTheGame() throws Exception {
        try (GameServerStub first = new GameServerStub("Primeiro", "Corrida", "Português", 3, 50, false);
             GameServerStub second = new GameServerStub("Segundo", "Mata-mata", "English", 10, 100, true)) {
            MainActivity main = main();
            main.findViewById(R.id.play_button).performClick();
            idle();
            // An address without a port is rejected: the dialog stays open and the address field
            // shows an error. Both addresses that include a port are accepted and close the
            // dialog.
            for (String address : new String[] {"127.0.0.1", "127.0.0.1:" + first.port(), "localhost:" + second.port()}) {
                main.findViewById(R.id.add_server).performClick();
                Dialog add = ShadowDialog.getLatestDialog();
                type(add.getWindow().getDecorView(), R.id.address_input_text, address);
                add.findViewById(R.id.add_server).performClick();
                assertEquals(address.indexOf(':') < 0, add.isShowing());
                assertEquals(address.indexOf(':') < 0, ((TextInputLayout) add.findViewById(R.id.address_input)).getError() != null);
                add.dismiss();
            }
            // Each row reads "name players/max", so the first stub's 3 of 50 players shows as
            // "Primeiro 3/50".
            assertEquals(List.of("Primeiro 3/50", "Segundo 10/100"), rows(main, 2));

            type(main.getWindow().getDecorView(), R.id.search_edit_text, "seg");
            // The lowercase "seg" still matches "Segundo", so the filter ignores case, at least
            // for this input.
            assertEquals(List.of("Segundo 10/100"), rows(main, 1));
            type(main.getWindow().getDecorView(), R.id.search_edit_text, "");
            assertEquals(2, rows(main, 2).size());
            ((RecyclerView) main.findViewById(R.id.servers_list)).getChildAt(0).findViewById(R.id.server_layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
            assertEquals(List.of("Segundo 10/100"), rows(main, 1));
            // Favorites are stored as a JSON array; after the delete, its only entry is the second
            // stub's port.
            assertEquals(second.port(), new JSONArray(app.getSharedPreferences("favorite_servers", Context.MODE_PRIVATE)
                    .getString("servers", "")).getJSONObject(0).getInt("port"));

            ((RecyclerView) main.findViewById(R.id.servers_list)).getChildAt(0).findViewById(R.id.server_layout).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals("Mata-mata", ((TextView) info.findViewById(R.id.server_gamemode)).getText().toString());
            type(info.getWindow().getDecorView(), R.id.nickname_input_text, "Jogador");
            type(info.getWindow().getDecorView(), R.id.password_input_text, "segredo");
            info.findViewById(R.id.connect_button).performClick();
            // On connect, the host is saved as it was typed ("localhost", not resolved to an IP),
            // together with the port and the nickname, in the game's settings.
            JSONObject client = GameSettings.read(app).getJSONObject("client");
            assertEquals("localhost", client.getJSONObject("server").getString("host"));
            assertEquals(second.port(), client.getJSONObject("server").getInt("port"));
            assertEquals("Jogador", client.getJSONObject("settings").getString("nick_name"));
            // The port and the password also go to a separate launcher preference file.
            SharedPreferences launcher = app.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE);
            assertEquals(second.port(), launcher.getInt("porta", 0));
            assertEquals("segredo", launcher.getString("senha", null));
            // Connect then starts the game's activity.
            assertEquals(SAMP.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void hostedServersLoadFromTheListAddress() throws Exception {
        try (GameServerStub server = new GameServerStub("Hospedado", "Livre", "Português", 7, 64, false)) {
            // Port 0 lets the system pick a free port, which is read back through getAddress.
            HttpServer list = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The list is a JSON array of host/port objects, with one entry pointing at the stub.
            byte[] body = ("[{\"host\":\"127.0.0.1\",\"port\":" + server.port() + "}]").getBytes(StandardCharsets.UTF_8);
            list.createContext("/servers.json", exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            list.start();
            // serversUrl is static, so it must point at the local server before MainActivity is
            // built and the hosted list is requested.
            LauncherConfig.serversUrl = "http://127.0.0.1:" + list.getAddress().getPort() + "/servers.json";
            try {
                MainActivity main = main();
                main.findViewById(R.id.play_button).performClick();
                idle();
                main.findViewById(R.id.hosted_servers).performClick();
                idle();
                assertEquals(List.of("Hospedado 7/64"), rows(main, 1));
            } finally {
                // The server is stopped in finally, so its port is released even when an assertion
                // fails.
                list.stop(0);
            }
        }
    }

    @Test
    public void settingsAreSavedShownAgainAndRestored() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.settings_button).performClick();
        idle();
        // Each control saves on change, with no separate save step, so the stored settings are
        // read right after the clicks.
        main.findViewById(R.id.fpslimit_120).performClick();
        main.findViewById(R.id.voice_switch).performClick();
        // The text "1.5" is stored as the number 1.5, not as a string.
        type(main.getWindow().getDecorView(), R.id.fontsize, "1.5");
        JSONObject settings = GameSettings.read(main).getJSONObject("client").getJSONObject("settings");
        assertEquals(120, settings.getInt("fps_limit"));
        assertTrue(settings.getBoolean("voice_switch"));
        assertEquals(1.5, settings.getDouble("fontsize"), 0);

        // Leaving the page and coming back rebuilds it, so the checks below show what was read
        // back from storage.
        main.findViewById(R.id.home_button).performClick();
        main.findViewById(R.id.settings_button).performClick();
        idle();
        assertTrue(((android.widget.Checkable) main.findViewById(R.id.fpslimit_120)).isChecked());
        assertTrue(((android.widget.Checkable) main.findViewById(R.id.voice_switch)).isChecked());
        assertEquals("1.5", ((TextView) main.findViewById(R.id.fontsize)).getText().toString());

        // Restore brings back the defaults: 60 fps checked, voice off, and the fps_limit key
        // removed, while the settings file on external storage still exists.
        main.findViewById(R.id.restore_button).performClick();
        assertTrue(((android.widget.Checkable) main.findViewById(R.id.fpslimit_60)).isChecked());
        assertFalse(((android.widget.Checkable) main.findViewById(R.id.voice_switch)).isChecked());
        assertFalse(GameSettings.read(main).getJSONObject("client").getJSONObject("settings").has("fps_limit"));
        assertTrue(new File(main.getExternalFilesDir(null), "SAMP/settings.json").isFile());
    }
}
