/*
 * Joins several android.os.Build fields into one lowercase string and checks it for known emulator
 * markers in table order, and eh reports true whenever qual finds a name.
 */
package com.lanvatra.ui;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** Reconhece emulador pelos dados do aparelho (android.os.Build). */
final class Emulador {

    private Emulador() {}

    static boolean eh(Context c) {
        return !qual(c).isEmpty();
    }

    /** Nome do emulador, ou "" num aparelho de verdade. */
    static String qual(Context c) {
        String tudo = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.MANUFACTURER + " "
                + Build.HARDWARE + " " + Build.PRODUCT + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        String[][] marcas = {
                {"bluestacks", "BlueStacks"}, {"genymotion", "Genymotion"}, {"nox", "Nox"},
                {"ldplayer", "LDPlayer"}, {"memu", "MEmu"}, {"ranchu", "Android Emulator"},
                {"goldfish", "Android Emulator"}, {"sdk_gphone", "Android Emulator"},
                {"generic", "Android Emulator"}, {"vbox86", "VirtualBox"}};
        // The first matching marker wins, so a string containing both "generic" and "vbox86"
        // yields "Android Emulator", because "generic" comes earlier in the table.
        for (String[] m : marcas) if (tudo.contains(m[0])) return m[1];
        return "";
    }
}
