package com.lanvatra.ui;

import android.app.Activity;
import android.app.ActivityManager;

/** O aparelho aguenta o YouTube numa VirtualDisplay? Não em aparelho de pouca memória. */
final class Graficos {

    static final long MEMORIA_MINIMA = 3L << 30; // 3 GB

    private Graficos() {}

    static boolean aguentaYoutube(Activity a) {
        ActivityManager am = (ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE);
        if (am == null || am.isLowRamDevice()) return false;
        ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(m);
        return m.totalMem >= MEMORIA_MINIMA;
    }
}
