package com.evdedor.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evdedor.game.R;
import com.evdedor.game.databinding.FragmentFavoriteServersBinding;
import com.evdedor.game.databinding.LayoutServerAddBinding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief The player's saved servers (child page of ServersPageFragment), kept in the preferences
 * file favorite_servers as the same list as the hosted one, [{"host": ..., "port": ...}, ...].
 * add_server opens the add dialog; a row's dialog deletes one.
 */
public class FavoriteServersFragment extends Fragment {
    private static final Pattern ADDRESS = Pattern.compile("([^:\\s]+):(\\d{1,5})");

    private ServerListAdapter adapter;

    private SharedPreferences favorites() {
        return requireContext().getSharedPreferences("favorite_servers", Context.MODE_PRIVATE);
    }

    private void save() {
        favorites().edit().putString("servers", adapter.toJson()).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentFavoriteServersBinding binding = FragmentFavoriteServersBinding.inflate(inflater, container, false);
        adapter = new ServerListAdapter(this::save);
        adapter.attach(binding.serversList, binding.refresh, binding.searchEditText, () -> adapter.queryAll());
        adapter.setServers(favorites().getString("servers", "[]"));
        binding.addServer.setOnClickListener(view -> add());
        return binding.getRoot();
    }

    /**
     * @brief Add dialog: a host:port address is saved and queried; an empty or malformed one is
     * refused with a message on the field.
     */
    private void add() {
        LayoutServerAddBinding add = LayoutServerAddBinding.inflate(getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(add.getRoot()).create();
        add.addServer.setOnClickListener(view -> {
            Matcher address = ADDRESS.matcher(String.valueOf(add.addressInputText.getText()).trim());
            int port = address.matches() ? Integer.parseInt(address.group(2)) : 0;
            if (port < 1 || port > 65535) {
                add.addressInput.setError(getString(R.string.servers_address_invalid));
                return;
            }
            adapter.add(address.group(1), port);
            save();
            dialog.dismiss();
        });
        dialog.show();
    }
}
