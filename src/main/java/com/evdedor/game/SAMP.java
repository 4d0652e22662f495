/*
 * Abstract game base extending GTASA that carries one shared UI reference.
 */
package com.evdedor.game;

import com.meldarex.mobile.game.GTASA;
import com.evdedor.game.ui.UI;

public abstract class SAMP extends GTASA {

    public UI ui;


}
