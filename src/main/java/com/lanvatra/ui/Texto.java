/*
 * Prepares strings for the game's text drawing. paraEnvio only swaps emojis for the game's codes
 * through Emojis.paraCodigos, while semAcento also folds the text down to 7-bit ASCII. Both pass
 * null through, and both return the input unchanged if the conversion throws.
 */
package com.lanvatra.ui;

import java.text.Normalizer;

/** Texto pronto pro jogo desenhar. */
public final class Texto {

    private Texto() {}

    /**
     * Só troca os emojis pelos nºs do jogo.
     */
    public static String paraEnvio(String s) {
        if (s == null) return null;
        // A failure in the emoji conversion is swallowed, so the caller gets back either the
        // converted text or the original.
        try { s = Emojis.paraCodigos(s);
        } catch (Throwable ignored) {}
        return s;
    }

    public static String semAcento(String s) {
        if (s == null) return null;
        // Fast path: if every char is below 128, the string is returned as is, with no emoji
        // conversion and no normalization.
        boolean so7bits = true;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) >= 128) { so7bits = false; break; }
        if (so7bits) return s;
        try {
            // Emojis are converted first. NFD then splits accented letters into a base letter plus
            // combining marks, e.g. 'ã' becomes 'a' followed by a combining tilde, and the loop
            // below drops the tilde.
            String n = Normalizer.normalize(Emojis.paraCodigos(s), Normalizer.Form.NFD);
            StringBuilder out = new StringBuilder(n.length());
            for (int i = 0; i < n.length(); i++) {
                char c = n.charAt(i);
                if (c < 128) { out.append(c); continue; }
                // tira os acentos combinantes que a decomposição separou
                if (Character.getType(c) == Character.NON_SPACING_MARK) continue;
                // A non-ASCII char with no case here is dropped, so anything the switch does not
                // list disappears from the output.
                switch (c) {
                    // latinos que não se decompõem: saem como letras simples
                    case '\u00df': out.append("ss"); break;
                    case '\u0110': out.append('D'); break;
                    case '\u0111': out.append('d'); break;
                    case '\u00e6': out.append("ae"); break;
                    case '\u00c6': out.append("AE"); break;
                    case '\u0153': out.append("oe"); break;
                    case '\u0152': out.append("OE"); break;
                    case '\u00f8': out.append('o');  break;
                    case '\u00d8': out.append('O');  break;
                    case '\u0142': out.append('l');  break;
                    case '\u0141': out.append('L');  break;
                    case '\u0131': out.append('i');  break;
                    case '\u00aa': out.append('a');  break;
                    case '\u00ba': out.append('o');  break;
                    // glifos inteiros que o normalizador solta
                    case '\u00a3': out.append("GBP"); break;
                    case '\u20ac': out.append("EUR"); break;
                    case '\u2026': out.append("..."); break;
                    case '\u2013': case '\u2014': out.append('-');  break;
                    case '\u201c': case '\u201d': case '\u00ab': case '\u00bb': out.append('"');  break;
                    case '\u2018': case '\u2019': case '\u00b4': out.append('\''); break;
                    case '\u00a1': out.append('!'); break;
                    case '\u00bf': out.append('?'); break;
                    case '\u00b0': out.append('o'); break;
                    case '\u00a0': out.append(' '); break;
                }
            }
            s = out.toString();
        } catch (Throwable ignored) {}
        return s;
    }
}
