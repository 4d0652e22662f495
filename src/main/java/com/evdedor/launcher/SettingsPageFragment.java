/*
 * Binds the settings controls to the settings block of the game's settings file through
 * GameSettings. Each listener calls save, which reads the whole document again, puts one key and
 * writes the document back. load sets every control from the file with loading raised, which stops
 * the writes those settings would otherwise trigger. restore removes the page's keys and calls
 * load, so each control falls back to its default. The file-set toggle is handled apart from this:
 * it writes through FileSetChoiceListener and is read from two separate preference files.
 */
package com.evdedor.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewKt;
import androidx.fragment.app.Fragment;

import com.evdedor.game.R;
import com.evdedor.game.databinding.FragmentSettingsPageBinding;
import com.evdedor.game.databinding.LayoutSettingAspectRatioBinding;
import com.evdedor.game.databinding.LayoutSettingSampVersionBinding;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import core.GameSettings;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import strings.StringDecoder;

import support.FileSetChoiceListener;

/**
 * @brief Settings page of MainActivity (bottom button 2). Each control shows its value from
 * SAMP/settings.json (client.settings) and saves a change at once: fps_limit and aspect_ratio are the
 * keys that BCConfig and Ajustes read, the other controls are kept under their view's id name. The
 * file set (lite / full) is the splash's choice, kept where the splash reads it. restore_button
 * removes the page's keys, so every control is back at its default.
 */
public class SettingsPageFragment extends Fragment {
    /**
     * Kept so chatStrings, load and restore can reach the controls after onCreateView.
     */
    private FragmentSettingsPageBinding binding;
    private MaterialSwitch[] switches;
    private TextInputEditText[] fields;
    /**
     * @brief true while load() fills the controls, so that filling them saves nothing.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSettingsPageBinding b = binding = FragmentSettingsPageBinding.inflate(inflater, container, false);
        // Each switch and field saves under its own view id name, so adding a control to these
        // arrays is enough for load, save and restore to cover it.
        switches = new MaterialSwitch[] {b.displayfpsSwitch, b.fullscreenSwitch, b.newinterfaceSwitch,
                b.systemkeyboardSwitch, b.timestampSwitch, b.voiceSwitch, b.fastconnectSwitch, b.cleoSwitch, b.amlSwitch,
                b.modloaderSwitch, b.modifySwitch, b.monetSwitch};
        fields = new TextInputEditText[] {b.chatposx, b.chatposy, b.chatsizex, b.chatsizey, b.fontsize};

        // Dropdown choices are saved as their position in the string array, not as their text;
        // load maps the stored index back through the adapter.
        b.sampVersion.setAdapter(dropdown(R.array.samp_versions, false));
        b.aspectRatio.setAdapter(dropdown(R.array.aspect_ratios, true));
        b.sampVersion.setOnItemClickListener((parent, view, position, id) -> save(key(b.sampVersion), position));
        b.aspectRatio.setOnItemClickListener((parent, view, position, id) -> save("aspect_ratio", position));
        b.fpslimitLayout.addOnButtonCheckedListener((group, id, checked) -> {
            if (checked) {
                // Any checked id other than the 120 and 90 buttons saves 60.
                save("fps_limit", id == R.id.fpslimit_120 ? 120 : id == R.id.fpslimit_90 ? 90 : 60);
            }
        });
        // This listener does not go through save, so it tests loading itself; otherwise the check
        // calls in load would write the stored choice back.
        b.datatypeLayout.addOnButtonCheckedListener((group, id, checked) -> {
            if (checked && !loading) {
                // data_full saves 1; any other checked button saves 0.
                FileSetChoiceListener.save(requireContext(), id == R.id.data_full ? 1 : 0);
            }
        });
        b.chatMinus.setOnClickListener(view -> chatStrings(-1));
        b.chatPlus.setOnClickListener(view -> chatStrings(1));
        // These listeners also fire when load calls setChecked or setText; save drops those calls
        // while loading is set.
        for (MaterialSwitch control : switches) {
            control.setOnCheckedChangeListener((view, checked) -> save(key(view), checked));
        }
        for (TextInputEditText field : fields) {
            TextViewKt.doAfterTextChanged(field, text -> {
                save(key(field), text.toString());
                return Unit.INSTANCE;
            });
        }
        b.restoreButton.setOnClickListener(view -> restore());
        load();
        return b.getRoot();
    }

    /**
     * @brief Rows of the samp_version (LayoutSettingSampVersionBinding) and aspect_ratio
     * (LayoutSettingAspectRatioBinding) dropdowns.
     */
    private ArrayAdapter<String> dropdown(int items, boolean aspectRatio) {
        return new ArrayAdapter<String>(requireContext(), 0, getResources().getStringArray(items)) {
            @NonNull
            @Override
            public View getView(int position, View row, @NonNull ViewGroup parent) {
                // A recycled row is reused as it is; otherwise the row layout for this dropdown is
                // inflated. The cast holds because this method only ever returns those TextView
                // roots.
                TextView text = row != null ? (TextView) row : aspectRatio
                        ? LayoutSettingAspectRatioBinding.inflate(getLayoutInflater(), parent, false).getRoot()
                        : LayoutSettingSampVersionBinding.inflate(getLayoutInflater(), parent, false).getRoot();
                text.setText(getItem(position));
                return text;
            }
        };
    }

    private String key(View control) {
        // The key is the view's id resource name, so renaming an id in the layout changes the key
        // and the old stored value is no longer read.
        return getResources().getResourceEntryName(control.getId());
    }

    private void chatStrings(int step) {
        // Never below 1: text 1 with step -1 stays 1, and text 7 with step 1 gives 8.
        int lines = Math.max(1, Integer.parseInt(binding.chatStrings.getText().toString()) + step);
        binding.chatStrings.setText(String.valueOf(lines));
        save(key(binding.chatStrings), lines);
    }

    /**
     * @brief Puts one key in client.settings and writes the file; text is kept as the number or
     * word it reads as, and an empty text or null removes the key.
     */
    private void save(String key, Object value) {
        // Drops every write while load is filling the controls.
        if (loading) {
            return;
        }
        try {
            JSONObject document = GameSettings.read(requireContext());
            if (value instanceof String) {
                // JSONTokener.nextValue reads "12" as a number, "true" as a boolean and a bare
                // word as a string, so typed numbers are stored as JSON numbers. An empty string
                // becomes null, and put with null removes the key.
                value = ((String) value).isEmpty() ? null : new JSONTokener((String) value).nextValue();
            }
            GameSettings.block(document, "settings").put(key, value);
            // The whole document is written back, so keys outside the settings block are kept.
            GameSettings.write(requireContext(), document);
        } catch (JSONException e) {
            Log.w("Settings", "settings.json: " + e);
        }
    }

    private void load() {
        FragmentSettingsPageBinding b = binding;
        loading = true;
        try {
            JSONObject settings = GameSettings.block(GameSettings.read(requireContext()), "settings");
            // optInt gives 0 for a missing or unreadable key, so the first array item shows by
            // default; passing false to setText keeps the dropdown from filtering its list.
            b.sampVersion.setText(String.valueOf(b.sampVersion.getAdapter().getItem(settings.optInt(key(b.sampVersion)))), false);
            b.aspectRatio.setText(String.valueOf(b.aspectRatio.getAdapter().getItem(settings.optInt("aspect_ratio"))), false);
            int fps = settings.optInt("fps_limit", 60);
            // Stored values round down to a button: 100 checks the 90 button and 45 checks the 60
            // button, with 60 as the default when the key is missing.
            b.fpslimitLayout.check(fps >= 120 ? R.id.fpslimit_120 : fps >= 90 ? R.id.fpslimit_90 : R.id.fpslimit_60);
            b.chatStrings.setText(String.valueOf(settings.optInt(key(b.chatStrings),
                    Integer.parseInt(getString(R.string.chat_strings_default)))));
            for (MaterialSwitch control : switches) {
                // A missing key gives false for a switch and empty text for a field.
                control.setChecked(settings.optBoolean(key(control)));
            }
            for (TextInputEditText field : fields) {
                field.setText(settings.optString(key(field)));
            }
        } catch (JSONException e) {
            Log.w("Settings", "settings.json: " + e);
        }
        // The file-set choice is read as SplashActivity.checkStorageAndStart reads it.
        SharedPreferences prefs = requireContext().getSharedPreferences(StringDecoder.decode(-60464740001239L), Context.MODE_PRIVATE);
        SharedPreferences prefs2 = requireContext().getSharedPreferences(StringDecoder.decode(-60323006080471L), Context.MODE_PRIVATE);
        // Lite is checked when the first preference file holds the expected value; otherwise full
        // is checked only when the second one does. If neither matches, the toggle keeps its
        // current state.
        if (prefs.getString(StringDecoder.decode(-60198452028887L), StringDecoder.decode(-60297236276695L))
                .equals(StringDecoder.decode(-60267171505623L))) {
            b.datatypeLayout.check(R.id.data_lite);
        } else if (prefs2.getString(StringDecoder.decode(-60125437584855L), StringDecoder.decode(-60138322486743L))
                .equals(StringDecoder.decode(-60194157061591L))) {
            b.datatypeLayout.check(R.id.data_full);
        }
        // Cleared only after every control is set, the toggle checks included; because the catch
        // above swallows read errors, this line is still reached after a failed read.
        loading = false;
    }

    private void restore() {
        FragmentSettingsPageBinding b = binding;
        try {
            JSONObject document = GameSettings.read(requireContext());
            JSONObject settings = GameSettings.block(document, "settings");
            // Removes exactly the keys that the controls save under; the file-set choice is kept
            // elsewhere and is not touched.
            for (View control : switches) {
                settings.remove(key(control));
            }
            for (View control : fields) {
                settings.remove(key(control));
            }
            for (String key : new String[] {key(b.sampVersion), "aspect_ratio", "fps_limit", key(b.chatStrings)}) {
                settings.remove(key);
            }
            GameSettings.write(requireContext(), document);
        } catch (JSONException e) {
            Log.w("Settings", "settings.json: " + e);
        }
        // Reloading shows each control at the default that a missing key gives.
        load();
    }
}
