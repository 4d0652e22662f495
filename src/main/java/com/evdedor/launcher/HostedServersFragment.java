/*
 * Builds the hosted list page. The JSON list is fetched asynchronously with a new OkHttpClient,
 * and the body is handed to a ServerListAdapter created without a delete callback, so its rows
 * offer no delete. The same load runnable runs once at creation and again on each pull to refresh.
 */
package com.evdedor.launcher;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdedor.game.databinding.FragmentHostedServersBinding;

import core.LauncherConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @brief Hosted servers (child page of ServersPageFragment): the list at LauncherConfig.serversUrl,
 * [{"host": ..., "port": ...}, ...], fetched again on refresh.
 */
public class HostedServersFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHostedServersBinding binding = FragmentHostedServersBinding.inflate(inflater, container, false);
        ServerListAdapter adapter = new ServerListAdapter(null);
        Runnable load = () -> new OkHttpClient().newCall(new Request.Builder().url(LauncherConfig.serversUrl).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.w("HostedServers", LauncherConfig.serversUrl + ": " + e);
                        // OkHttp callbacks run off the main thread, so posting to the list view
                        // moves the adapter update onto the UI thread; a failure shows an empty
                        // list.
                        binding.serversList.post(() -> adapter.setServers("[]"));
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The body is read on the callback thread before posting, since string()
                        // consumes it and may block.
                        String list = response.body().string();
                        binding.serversList.post(() -> adapter.setServers(list));
                    }
                });
        adapter.attach(binding.serversList, binding.refresh, binding.searchEditText, load);
        load.run();
        return binding.getRoot();
    }
}
