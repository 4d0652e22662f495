/*
 * Wraps an optional DialogManager; with a null manager, every method does nothing or reports
 * hidden.
 */
package com.evdedor.game.ui.widgets;

import com.meldarex.mobile.game.ui.dialog.DialogManager;

public class Dialog {

    private final DialogManager dm;

    public Dialog(DialogManager dm) {
        this.dm = dm;
    }

    public void sendDialogResponse(int button, int dialogId, int listItem, byte[] input) {
        // A null input is passed as an empty array, so the manager never receives null.
        if (dm != null) dm.sendDialogResponse(button, dialogId, listItem, (input == null) ? new byte[0] : input );
    }

    public boolean isVisible() {
        return dm != null && dm.naTela();
    }

    public void Hide() {
        if(dm != null) {
            dm.hideWithoutReset();
            // The flag is cleared by hand after hiding.
            dm.isShow = false;
        }
    }

}
