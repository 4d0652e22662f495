package com.evdedor.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdedor.game.databinding.LayoutServerInfoBinding;
import com.evdedor.game.databinding.LayoutServerItemBinding;
import com.meldarex.mobile.game.SAMP;

import core.GameSettings;
import core.ServerQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Server list of the favorite and hosted pages: a LayoutServerItemBinding row per server,
 * filled from the server's query (core.ServerQuery). The search field filters the rows, refresh
 * queries again, and a row opens the server's LayoutServerInfoBinding dialog (delete, connect).
 */
public final class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.Row> {
    /**
     * @brief A listed server and its last answer (null until it answers, or when it does not).
     */
    static final class Server {
        final String host;
        final int port;
        ServerQuery info;

        Server(String host, int port) {
            this.host = host;
            this.port = port;
        }

        String address() {
            return host + ":" + port;
        }

        String name() {
            return info != null ? info.name : address();
        }
    }

    static final class Row extends RecyclerView.ViewHolder {
        final LayoutServerItemBinding binding;

        Row(LayoutServerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final List<Server> servers = new ArrayList<>();
    private final List<Server> shown = new ArrayList<>();
    /**
     * @brief Called after a delete, to keep the list; null where the list is not the player's, and
     * the dialog offers no delete.
     */
    private final Runnable onDelete;
    private SwipeRefreshLayout refresh;
    private String search = "";
    private int pending;

    ServerListAdapter(Runnable onDelete) {
        this.onDelete = onDelete;
    }

    /**
     * @brief Shows the rows in list; typing in search filters them, a pull on refresh runs onRefresh.
     */
    void attach(RecyclerView list, SwipeRefreshLayout refresh, EditText search, Runnable onRefresh) {
        this.refresh = refresh;
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(this);
        refresh.setOnRefreshListener(onRefresh::run);
        TextViewKt.doAfterTextChanged(search, text -> {
            this.search = text.toString().toLowerCase(Locale.ROOT);
            filter();
            return Unit.INSTANCE;
        });
    }

    /**
     * @brief Replaces the servers by those of a list [{"host": ..., "port": ...}, ...] and queries them.
     */
    void setServers(String list) {
        servers.clear();
        try {
            JSONArray array = new JSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                servers.add(new Server(server.getString("host"), server.getInt("port")));
            }
        } catch (JSONException e) {
            Log.w("ServerList", "server list: " + e);
        }
        filter();
        queryAll();
    }

    String toJson() {
        JSONArray array = new JSONArray();
        for (Server server : servers) {
            array.put(new JSONObject(Map.of("host", server.host, "port", server.port)));
        }
        return array.toString();
    }

    void add(String host, int port) {
        Server server = new Server(host, port);
        servers.add(server);
        filter();
        query(server);
    }

    void queryAll() {
        refresh.setRefreshing(false);
        for (Server server : servers) {
            query(server);
        }
    }

    /**
     * @brief Queries the server on its own thread; its row shows the answer on the main thread.
     */
    private void query(Server server) {
        pending++;
        refresh.setRefreshing(true);
        new Thread(() -> {
            ServerQuery info = ServerQuery.query(server.host, server.port);
            refresh.post(() -> {
                server.info = info;
                refresh.setRefreshing(--pending > 0);
                filter();
            });
        }).start();
    }

    private void filter() {
        shown.clear();
        for (Server server : servers) {
            if (server.name().toLowerCase(Locale.ROOT).contains(search) || server.address().contains(search)) {
                shown.add(server);
            }
        }
        notifyDataSetChanged();
    }

    private static void show(Server server, TextView name, TextView address, TextView players, TextView gamemode,
                             TextView language) {
        ServerQuery info = server.info;
        name.setText(server.name());
        address.setText(server.address());
        players.setText(info != null ? info.players + "/" + info.maxPlayers : "");
        gamemode.setText(info != null ? info.gamemode : "");
        language.setText(info != null ? info.language : "");
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutServerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        Server server = shown.get(position);
        LayoutServerItemBinding item = row.binding;
        show(server, item.serverName, item.serverAddress, item.serverPlayers, item.serverGamemode, item.serverLanguage);
        item.serverPassword.setVisibility(server.info != null && server.info.password ? View.VISIBLE : View.GONE);
        item.serverLayout.setOnClickListener(view -> open(view.getContext(), server));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * @brief The server's dialog: its answer, the nickname (the one saved last) and password
     * fields, delete and connect.
     */
    private void open(Context context, Server server) {
        LayoutServerInfoBinding info = LayoutServerInfoBinding.inflate(LayoutInflater.from(context));
        show(server, info.serverName, info.serverAddress, info.serverPlayers, info.serverGamemode, info.serverLanguage);
        try {
            info.nicknameInputText.setText(GameSettings.block(GameSettings.read(context), "settings").optString("nick_name"));
        } catch (JSONException e) {
            Log.w("ServerList", "settings.json: " + e);
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setView(info.getRoot()).create();
        info.deleteButton.setVisibility(onDelete != null ? View.VISIBLE : View.GONE);
        info.deleteButton.setOnClickListener(view -> {
            servers.remove(server);
            filter();
            onDelete.run();
            dialog.dismiss();
        });
        info.connectButton.setOnClickListener(view -> {
            connect(context, server, String.valueOf(info.nicknameInputText.getText()),
                    String.valueOf(info.passwordInputText.getText()));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * @brief Saves the server and the nick where the game reads them (GameSettings.saveServer),
     * keeps the password that Lancador.senhaDoLogin answers the login with (bc_lancador senha),
     * and starts the game.
     */
    static void connect(Context context, Server server, String nick, String password) {
        GameSettings.saveServer(context, server.host, server.port, nick);
        context.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE).edit().putString("senha", password).apply();
        context.startActivity(new Intent(context, SAMP.class));
    }
}
