/*
 * Chat input overlay that stays hidden until open is called. open fills the field, puts the cursor
 * at the end, moves the history cursor past the newest entry and raises the soft keyboard. send
 * trims the text, passes non-empty text to UI._keyboardSend, appends it to history and then always
 * closes. The prev and next buttons walk the history with a clamped index. When ChatCeleste.LIGADO
 * is set, the input, its buttons and send are handed to ChatCeleste, which is repositioned on
 * every layout change.
 */
package com.evdedor.game.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.evdedor.game.databinding.ActivityGameKeyboardBinding;
import com.lanvatra.ui.ChatCeleste;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input: sends through UI._keyboardSend, keeps what was sent for prev / next, and tells
 * ChatCeleste when it opens, closes or moves.
 */
public class Keyboard {

    private final Activity activity;
    private final UI ui;
    private final ActivityGameKeyboardBinding binding;
    private final List<String> history = new ArrayList<>();
    private int historyIndex;

    public Keyboard(Activity activity, UI ui) {
        this.activity = activity;
        this.ui = ui;
        binding = ActivityGameKeyboardBinding.inflate(activity.getLayoutInflater());
        binding.keyboardLayout.setVisibility(View.GONE);
        binding.keyboardInput.setOnEditorActionListener((v, action, event) -> {
            // Other editor actions return false, so the default handling still runs.
            if (action != EditorInfo.IME_ACTION_SEND) return false;
            send();
            return true;
        });
        // Inserts at index 0, so the slash goes in front of any typed text, whatever the cursor
        // position.
        binding.keyboardButtonSlash.setOnClickListener(v -> binding.keyboardInput.getText().insert(0, "/"));
        binding.keyboardButtonPrev.setOnClickListener(v -> fromHistory(-1));
        binding.keyboardButtonNext.setOnClickListener(v -> fromHistory(1));
        activity.addContentView(binding.keyboardLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (ChatCeleste.LIGADO) {
            ChatCeleste.ligar(activity, binding.keyboardInputLayout, binding.keyboardInput,
                    new View[] {binding.keyboardButtonSlash, binding.keyboardButtonPrev, binding.keyboardButtonNext},
                    this::send);
            binding.keyboardLayout.addOnLayoutChangeListener(
                    (v, l, t, r, b, ol, ot, or, ob) -> ChatCeleste.posicionarAgora());
        }
    }

    public boolean isOpen() {
        return binding.keyboardLayout.getVisibility() == View.VISIBLE;
    }

    public void open(String text) {
        binding.keyboardInput.setText(text);
        binding.keyboardInput.setSelection(text.length());
        // Index equal to size points one past the newest entry, so the first prev step lands on
        // the newest one.
        historyIndex = history.size();
        binding.keyboardLayout.setVisibility(View.VISIBLE);
        binding.keyboardInput.requestFocus();
        input().showSoftInput(binding.keyboardInput, 0);
        ChatCeleste.mostrou();
    }

    public void close() {
        binding.keyboardLayout.setVisibility(View.GONE);
        input().hideSoftInputFromWindow(binding.keyboardInput.getWindowToken(), 0);
        ChatCeleste.escondeu();
    }

    private void send() {
        String text = binding.keyboardInput.getText().toString().trim();
        // Empty or whitespace-only input sends nothing and leaves the history unchanged, but the
        // keyboard still closes below.
        if (!text.isEmpty()) {
            ui._keyboardSend(text);
            history.add(text);
        }
        close();
    }

    private void fromHistory(int step) {
        if (history.isEmpty()) return;
        // Clamped to 0..size-1. With 3 entries and index 3 after open, prev gives 2 and repeated
        // prev stops at 0; next from 2 stays at 2.
        historyIndex = Math.max(0, Math.min(history.size() - 1, historyIndex + step));
        binding.keyboardInput.setText(history.get(historyIndex));
        binding.keyboardInput.setSelection(binding.keyboardInput.length());
    }

    private InputMethodManager input() {
        return (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    }
}
