/*
 * Inflates the home page layout and puts LauncherConfig.labelText into its second title; the rest
 * of the page comes from the layout itself.
 */
package com.evdedor.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdedor.game.databinding.FragmentInformationPageBinding;

import core.LauncherConfig;

/**
 * @brief Home page of MainActivity (bottom button 0): the launcher's title and its label.
 */
public class InformationPageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentInformationPageBinding binding = FragmentInformationPageBinding.inflate(inflater, container, false);
        // Read each time the view is created, so a changed value shows once the page is rebuilt.
        binding.secondTitleText.setText(LauncherConfig.labelText);
        return binding.getRoot();
    }
}
