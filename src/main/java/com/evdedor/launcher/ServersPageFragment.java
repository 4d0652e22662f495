/*
 * Hosts the two server lists in a child container. Each time a toggle button becomes checked, the
 * container's fragment is replaced by a new instance for that button; unchecking does nothing.
 */
package com.evdedor.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdedor.game.R;
import com.evdedor.game.databinding.FragmentServersPageBinding;

/**
 * @brief Servers page of MainActivity (bottom button 1): its toggle shows the player's saved
 * servers (FavoriteServersFragment) or the hosted list (HostedServersFragment) in servers_container.
 */
public class ServersPageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentServersPageBinding binding = FragmentServersPageBinding.inflate(inflater, container, false);
        binding.serversToggleGroup.addOnButtonCheckedListener((group, id, checked) -> {
            if (checked) {
                getChildFragmentManager().beginTransaction().replace(R.id.servers_container,
                        id == R.id.hosted_servers ? new HostedServersFragment() : new FavoriteServersFragment()).commit();
            }
        });
        // Checked only on first creation, which fires the listener and adds the first child; after
        // recreation the child fragment manager restores the child itself.
        if (savedInstanceState == null) {
            binding.serversToggleGroup.check(R.id.favorite_servers);
        }
        return binding.getRoot();
    }
}
