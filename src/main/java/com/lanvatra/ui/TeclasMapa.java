/*
 * Holds the game's keyboard bindings: a fixed table of actions with their default Android key
 * codes, plus one current key per action kept in static state and saved in shared preferences.
 * carregar fills the current keys from the defaults, then applies the saved "id=code" pairs.
 * tecla, acaoDe and definir call garantir first, so the first lookup loads the bindings even when
 * no Context was ever given. definir and restaurar change the current keys and call gravar, which
 * saves only the ones that differ from the default. nome turns a key code into a display label,
 * and rotulo joins it with tecla.
 */
package com.lanvatra.ui;

import android.content.Context;
import android.view.KeyEvent;

final class TeclasMapa {
    /**
     * All state and methods are static, so the class is never instantiated.
     */
    private TeclasMapa() {
    }

    /**
     * Each row is {id, description, default key code}; a default of 0 (NADA) leaves the action
     * without a key, as for the mouse-driven rows. Row position is the index into atual, and
     * acaoDe returns the first row whose key matches.
     */
    static final Object[][] ACOES = {
        { "frente", "Andar pra frente", KeyEvent.KEYCODE_W },
        { "tras", "Andar pra tr\u00e1s", KeyEvent.KEYCODE_S },
        { "esq", "Andar pra esquerda", KeyEvent.KEYCODE_A },
        { "dir", "Andar pra direita", KeyEvent.KEYCODE_D },
        { "correr", "Correr", KeyEvent.KEYCODE_SHIFT_LEFT },
        { "pular", "Pular \u00b7 freio de m\u00e3o", KeyEvent.KEYCODE_SPACE },
        { "agachar", "Agachar", KeyEvent.KEYCODE_C },
        { "atirar", "Atirar / socar (+ bot\u00e3o esquerdo)", 0 },
        { "mirar", "Mirar (+ bot\u00e3o direito)", 0 },
        { "recarregar", "Recarregar", KeyEvent.KEYCODE_R },
        { "granada", "Granada", KeyEvent.KEYCODE_Q },
        { "interagir", "Interagir", KeyEvent.KEYCODE_E },
        { "entrar", "Entrar / sair do carro", KeyEvent.KEYCODE_F },
        { "carona", "Carona (passageiro)", KeyEvent.KEYCODE_G },
        { "buzina", "Buzina", KeyEvent.KEYCODE_H },
        { "chat", "Chat", KeyEvent.KEYCODE_T },
        { "mapa", "Mapa", KeyEvent.KEYCODE_M },
        { "jogadores", "Jogadores", KeyEvent.KEYCODE_TAB },
        { "menu", "Menu", KeyEvent.KEYCODE_ESCAPE },
        { "arma_prox", "Pr\u00f3xima arma (+ roda do mouse)", 0 },
        { "arma_ant", "Arma anterior (+ roda do mouse)", 0 },
        { "arma1", "Arma 1", KeyEvent.KEYCODE_1 },
        { "arma2", "Arma 2", KeyEvent.KEYCODE_2 },
        { "arma3", "Arma 3", KeyEvent.KEYCODE_3 },
        { "arma4", "Arma 4", KeyEvent.KEYCODE_4 },
        { "arma5", "Arma 5", KeyEvent.KEYCODE_5 },
        { "arma6", "Arma 6", KeyEvent.KEYCODE_6 },
        { "arma7", "Arma 7", KeyEvent.KEYCODE_7 },
        { "arma8", "Arma 8", KeyEvent.KEYCODE_8 },
        { "arma9", "Arma 9", KeyEvent.KEYCODE_9 },
        { "soco", "Soco (m\u00e3o vazia)", KeyEvent.KEYCODE_0 },
    };

    /** 0 = a\u00e7\u00e3o sem tecla. */
    static final int NADA = 0;

    /*
     * Teclas reservadas ao sistema: F1, F2, Alt, Home, Voltar, volume,
     * power, troca de apps e Meta.
     */
    private static final int[] RESERVADAS = {
        KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2,
        KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT,
        KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK,
        KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_POWER,
        KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.KEYCODE_META_LEFT,
        KeyEvent.KEYCODE_META_RIGHT,
    };

    /**
     * atual[i] is the key now bound to ACOES[i], index-aligned with the table; ctx keeps the
     * application context so gravar can write after carregar has returned.
     */
    private static final int[] atual = new int[ACOES.length];
    private static boolean carregado = false;
    private static Context ctx;

    // ---- configura\u00e7\u00e3o (persiste s\u00f3 as teclas alteradas; as padr\u00e3o n\u00e3o s\u00e3o gravadas) ----

    static synchronized void carregar(Context c) {
        // A null argument keeps any Context stored earlier, which is how garantir can call
        // carregar(null) without losing persistence.
        if (c != null) ctx = c.getApplicationContext();
        // Resetting to the defaults first means any id missing from the saved string keeps its
        // default key.
        for (int i = 0; i < ACOES.length; i++) atual[i] = (Integer) ACOES[i][2];
        try {
            if (ctx != null) {
                // With nothing saved, the empty string splits into one empty piece, which the eq
                // check below skips.
                String dados = ctx.getSharedPreferences("bc_teclas", Context.MODE_PRIVATE).getString("mapa", "");
                for (String par : dados.split(",")) {
                    int eq = par.indexOf('=');
                    // eq <= 0 skips pieces with no '=' or with an empty id; ids not in ACOES are
                    // skipped by the next check.
                    if (eq <= 0) continue;
                    int i = indice(par.substring(0, eq));
                    if (i < 0) continue;
                    // A value of 0, as in "tras=0", leaves the action unbound. A value that does
                    // not parse throws to the catch, so pairs applied before it stay and the rest
                    // keep their defaults.
                    atual[i] = Integer.parseInt(par.substring(eq + 1).trim());
                }
            }
        } catch (Throwable t) {
            // mapa salvo ileg\u00edvel \u00e9 ignorado
        }
        // Set even when nothing could be read, so garantir does not try to load again.
        carregado = true;
    }

    private static void garantir() {
        if (!carregado) carregar(null);
    }

    /**
     * Builds a list such as "pular=0,frente=…" from only the changed actions. When everything is
     * at its default it saves an empty string, which carregar reads as no overrides. apply()
     * writes in the background.
     */
    private static synchronized void gravar() {
        try {
            if (ctx == null) return;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ACOES.length; i++) {
                // An action cleared to NADA whose default is a real key counts as changed, so it
                // is saved as "id=0" and stays cleared after a reload.
                if (atual[i] != ((Integer) ACOES[i][2]).intValue()) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(ACOES[i][0]).append('=').append(atual[i]);
                }
            }
            ctx.getSharedPreferences("bc_teclas", Context.MODE_PRIVATE)
                .edit().putString("mapa", sb.toString()).apply();
        } catch (Throwable t) {
            // sem armazenamento: a liga\u00e7\u00e3o vale at\u00e9 fechar
        }
    }

    /**
     * Searches the ids in order and returns -1 for an unknown one. It reads only the fixed table,
     * so it does not need garantir.
     */
    static int indice(String id) {
        for (int i = 0; i < ACOES.length; i++) if (ACOES[i][0].equals(id)) return i;
        return -1;
    }

    /** Tecla da a\u00e7\u00e3o; NADA (0) se n\u00e3o tem ou \u00e9 s\u00f3 de mouse. */
    static int tecla(String id) {
        garantir();
        int i = indice(id);
        // An unknown id yields NADA, the same as an action with no key.
        return i < 0 ? NADA : atual[i];
    }

    /** A\u00e7\u00e3o ligada \u00e0 tecla; null se nenhuma. */
    static String acaoDe(int keyCode) {
        garantir();
        // Without this guard, 0 would match the unbound, mouse-only actions and return "atirar".
        if (keyCode == NADA) return null;
        for (int i = 0; i < ACOES.length; i++) {
            if (atual[i] == keyCode) return (String) ACOES[i][0];
        }
        // tecla j\u00e1 ligada a alguma a\u00e7\u00e3o n\u00e3o cai nos atalhos abaixo
        if (usada(keyCode)) return null;
        // atalhos alternativos para teclas livres: Shift, Enter, Ctrl, setas e teclado num\u00e9rico
        switch (keyCode) {
            // These fallbacks apply only to keys no action holds. For example, if "frente" is
            // moved off W, the up arrow still returns "frente".
            case KeyEvent.KEYCODE_DPAD_UP: return "frente";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "tras";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "esq";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "dir";
            // Left Shift is the default key for "correr"; it only reaches this case after "correr"
            // has been moved to another key and nothing else took Shift.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "correr";
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT: return "agachar";
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return "chat";
        }
        // The numpad codes are consecutive, so NUMPAD_3 gives 3 - 0 = 3 and returns "arma3", a
        // valid id.
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_1 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
            return "arma" + (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_0) return "soco";
        return null;
    }

    private static boolean usada(int keyCode) {
        for (int k : atual) if (k == keyCode) return true;
        return false;
    }

    /**
     * Returns true only for codes listed in RESERVADAS; definir itself does not check this list.
     */
    static boolean reservada(int keyCode) {
        for (int k : RESERVADAS) if (k == keyCode) return true;
        return false;
    }

    /**
     * Liga a tecla \u00e0 a\u00e7\u00e3o, soltando-a de outra a\u00e7\u00e3o que a tinha. Devolve
     * a descri\u00e7\u00e3o da a\u00e7\u00e3o que ficou solta ("" se nenhuma).
     */
    static synchronized String definir(String id, int keyCode) {
        garantir();
        int alvo = indice(id);
        // An unknown id changes nothing and reports that no action was released.
        if (alvo < 0) return "";
        String largada = "";
        for (int i = 0; i < ACOES.length; i++) {
            if (i == alvo) continue;
            // Clears every other action holding this key, so a key ends up bound to at most one
            // action. If several held it, largada keeps the description of the last one cleared.
            // Binding NADA only clears the target.
            if (atual[i] == keyCode && keyCode != NADA) {
                atual[i] = NADA;
                largada = (String) ACOES[i][1];
            }
        }
        // For example, definir("pular", KEYCODE_W) clears "frente" above, binds W to "pular", and
        // returns "Andar pra frente".
        atual[alvo] = keyCode;
        gravar();
        return largada;
    }

    /** Volta tudo ao padr\u00e3o e apaga o que foi salvo. */
    static synchronized void restaurar() {
        // After the reset no action differs from its default, so gravar saves an empty map.
        for (int i = 0; i < ACOES.length; i++) atual[i] = (Integer) ACOES[i][2];
        gravar();
    }

    /** Nome leg\u00edvel da tecla. */
    static String nome(int kc) {
        // An em dash labels an unbound action.
        if (kc == NADA) return "\u2014";
        switch (kc) {
            case KeyEvent.KEYCODE_SHIFT_LEFT: return "Shift";
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "Shift dir.";
            case KeyEvent.KEYCODE_SPACE: return "Espa\u00e7o";
            case KeyEvent.KEYCODE_CTRL_LEFT: return "Ctrl";
            case KeyEvent.KEYCODE_CTRL_RIGHT: return "Ctrl dir.";
            case KeyEvent.KEYCODE_ENTER: return "Enter";
            case KeyEvent.KEYCODE_TAB: return "Tab";
            case KeyEvent.KEYCODE_ESCAPE: return "Esc";
            case KeyEvent.KEYCODE_BACKSLASH: return "\\";
            case KeyEvent.KEYCODE_DEL: return "Backspace";
            case KeyEvent.KEYCODE_FORWARD_DEL: return "Delete";
            case KeyEvent.KEYCODE_GRAVE: return "`";
            case KeyEvent.KEYCODE_MINUS: return "-";
            case KeyEvent.KEYCODE_EQUALS: return "=";
            case KeyEvent.KEYCODE_LEFT_BRACKET: return "[";
            case KeyEvent.KEYCODE_RIGHT_BRACKET: return "]";
            case KeyEvent.KEYCODE_SEMICOLON: return ";";
            case KeyEvent.KEYCODE_APOSTROPHE: return "'";
            case KeyEvent.KEYCODE_COMMA: return ",";
            case KeyEvent.KEYCODE_PERIOD: return ".";
            case KeyEvent.KEYCODE_SLASH: return "/";
            case KeyEvent.KEYCODE_DPAD_UP: return "\u2191";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "\u2193";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "\u2190";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "\u2192";
            case KeyEvent.KEYCODE_PAGE_UP: return "PgUp";
            case KeyEvent.KEYCODE_PAGE_DOWN: return "PgDn";
            case KeyEvent.KEYCODE_CAPS_LOCK: return "Caps";
            case KeyEvent.KEYCODE_INSERT: return "Insert";
            case KeyEvent.KEYCODE_MOVE_HOME: return "Home";
            case KeyEvent.KEYCODE_MOVE_END: return "End";
        }
        // The letter codes are consecutive: KEYCODE_C is two past KEYCODE_A, so this returns 'A' +
        // 2 = "C".
        if (kc >= KeyEvent.KEYCODE_A && kc <= KeyEvent.KEYCODE_Z)
            return String.valueOf((char) ('A' + kc - KeyEvent.KEYCODE_A));
        if (kc >= KeyEvent.KEYCODE_0 && kc <= KeyEvent.KEYCODE_9)
            return String.valueOf((char) ('0' + kc - KeyEvent.KEYCODE_0));
        if (kc >= KeyEvent.KEYCODE_NUMPAD_0 && kc <= KeyEvent.KEYCODE_NUMPAD_9)
            return "Num " + (kc - KeyEvent.KEYCODE_NUMPAD_0);
        // F5 is four past F1, so this returns "F" + (4 + 1) = "F5".
        if (kc >= KeyEvent.KEYCODE_F1 && kc <= KeyEvent.KEYCODE_F12)
            return "F" + (kc - KeyEvent.KEYCODE_F1 + 1);
        String n = KeyEvent.keyCodeToString(kc);
        // Removes the 8-character "KEYCODE_" prefix; any other string from keyCodeToString is
        // returned as it is.
        return n.startsWith("KEYCODE_") ? n.substring(8) : n;
    }

    /** Rótulo da tecla ligada a uma ação. */
    static String rotulo(String id) {
        // An unknown or unbound id shows as the em dash from nome.
        return nome(tecla(id));
    }
}
