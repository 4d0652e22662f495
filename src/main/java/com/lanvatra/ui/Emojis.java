/*
 * Converts between ":code:" words and emoji characters using one fixed map filled in a static
 * block. trocar replaces known codes found by a lowercase pattern, leaving other text as is.
 * paraCodigos goes the other way, rewriting each mapped emoji, with or without the U+FE0F
 * selector, back to its code.
 */
package com.lanvatra.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *  :CÓDIGO: → EMOJI DE COR. Só casa :código: de 2 a 12 letras minúsculas,
 *  então "OOC:" e "22:15:" passam intactos.
 */
final class Emojis {

    private Emojis() {}

    private static final Map<String, String> MAPA = new HashMap<String, String>();
    /**
     * Two to twelve lowercase ASCII letters; digits, capitals and accented letters never match.
     */
    private static final Pattern CODIGO = Pattern.compile(":([a-z]{2,12}):");

    static {
        MAPA.put("fogo", "\uD83D\uDD25");       MAPA.put("risos", "\uD83D\uDE02");
        MAPA.put("amor", "\uD83D\uDE0D");        MAPA.put("coracao", "\u2764\uFE0F");
        MAPA.put("joinha", "\uD83D\uDC4D");      MAPA.put("palmas", "\uD83D\uDC4F");
        MAPA.put("chorando", "\uD83D\uDE2D");    MAPA.put("bravo", "\uD83D\uDE21");
        MAPA.put("choque", "\uD83D\uDE31");      MAPA.put("oculos", "\uD83D\uDE0E");
        MAPA.put("festa", "\uD83E\uDD73");       MAPA.put("dinheiro", "\uD83E\uDD11");
        MAPA.put("caveira", "\uD83D\uDC80");     MAPA.put("coroa", "\uD83D\uDC51");
        MAPA.put("foguete", "\uD83D\uDE80");     MAPA.put("estrela", "\u2B50");
        MAPA.put("brilho", "\u2728");            MAPA.put("olhos", "\uD83D\uDC40");
        MAPA.put("pensando", "\uD83E\uDD14");     MAPA.put("ok", "\uD83D\uDC4C");
        MAPA.put("paz", "\u270C\uFE0F");         MAPA.put("musica", "\uD83C\uDFB5");
        MAPA.put("cem", "\uD83D\uDCAF");         MAPA.put("cerveja", "\uD83C\uDF7A");
        MAPA.put("futebol", "\u26BD");           MAPA.put("carro", "\uD83D\uDE97");
        MAPA.put("sirene", "\uD83D\uDEA8");      MAPA.put("raio", "\u26A1");
        MAPA.put("beijo", "\uD83D\uDE18");       MAPA.put("piscada", "\uD83D\uDE09");
        MAPA.put("triste", "\uD83D\uDE22");      MAPA.put("sono", "\uD83D\uDE34");
        MAPA.put("enjoo", "\uD83E\uDD22");        MAPA.put("diabo", "\uD83D\uDE08");
        MAPA.put("anjo", "\uD83D\uDE07");         MAPA.put("fantasma", "\uD83D\uDC7B");
        MAPA.put("palhaco", "\uD83E\uDD21");      MAPA.put("rezar", "\uD83D\uDE4F");
        MAPA.put("forca", "\uD83D\uDCAA");       MAPA.put("trofeu", "\uD83C\uDFC6");
    }

    /** Troca os :código: conhecidos pelo emoji (desconhecidos ficam intactos). */
    static String trocar(String texto) {
        // Returns the same instance when no code can be present, so text without a colon costs
        // nothing.
        if (texto == null || texto.indexOf(':') < 0) return texto;
        Matcher m = CODIGO.matcher(texto);
        StringBuffer sb = null;
        while (m.find()) {
            String em = MAPA.get(m.group(1));
            // An unknown code is skipped without appendReplacement, so its text stays and is
            // copied by the next appendReplacement or appendTail; e.g. ":xyz: :fogo:" keeps
            // ":xyz:".
            if (em == null) continue;
            // The buffer is created only at the first known code; with none, the input comes back
            // unchanged.
            if (sb == null) sb = new StringBuffer(texto.length());
            // quoteReplacement stops a '$' or '\' in the value from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(em));
        }
        if (sb == null) return texto;
        m.appendTail(sb);
        return sb.toString();
    }

    /** Devolve o :código: no lugar dos emojis de cor de uma string (com e sem o VS16). */
    static String paraCodigos(String s) {
        if (s == null) return null;
        for (Map.Entry<String, String> e : MAPA.entrySet()) {
            String em = e.getValue();
            // For values without U+FE0F, sl equals em and the second replace finds nothing left to
            // change.
            String sl = em.replace("\uFE0F", "");        // versão sem o VS16
            if (s.contains(em)) s = s.replace(em, ":" + e.getKey() + ":");
            if (!sl.isEmpty() && s.contains(sl)) s = s.replace(sl, ":" + e.getKey() + ":");
        }
        // The final replace drops any selector that was not part of a mapped emoji.
        return s.replace("\uFE0F", "");                  // VS16 solto também some
    }

}
