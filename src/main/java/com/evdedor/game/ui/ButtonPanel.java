package com.evdedor.game.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evdedor.game.databinding.ActivityGameButtonpanelBinding;

/**
 * The game's button panel: each button sends its key through UI._sendButtonPanelKey
 * (TAB 2, ALT 3, 2 7, Y 8, N 9, G 10, as the HUD's keyboard shortcuts send them); button_extend
 * folds the row away and back.
 */
public class ButtonPanel {

    public ButtonPanel(Activity activity, UI ui) {
        ActivityGameButtonpanelBinding b = ActivityGameButtonpanelBinding.inflate(activity.getLayoutInflater());
        View[] buttons = {b.buttonEsc, b.buttonF, b.buttonTab, b.buttonAlt, b.buttonSpc, b.buttonH, b.buttonC,
                b.button2, b.buttonY, b.buttonN, b.buttonG};
        for (int i = 0; i < buttons.length; i++) {
            final int key = i;
            buttons[i].setOnClickListener(v -> ui._sendButtonPanelKey(key));
        }
        b.buttonExtend.setOnClickListener(v -> b.buttonsLayout.setVisibility(
                b.buttonsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        activity.addContentView(b.buttonpanelLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
