/*
 * Converts game text carrying brace-introduced six-character color codes into styled Android text,
 * in two string passes whose result goes to Html.fromHtml.
 */
package com.evdedor.game;

import android.text.Html;
import android.text.Spanned;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.StringDecoder;

public class Utils {
    // Collects the six characters after each '{' as a color code and replaces them with a numbered
    // marker, then rewrites every marker with its collected code before parsing the text as HTML.
    public static Spanned transformColors(String text) {
        String quoted;
        LinkedList<String> colors = new LinkedList<>();
        int index = 0;
        int colorIndex = 0;
        while (index < text.length()) {
            // A '{' is taken only when at least seven characters follow it: in a 10-character text
            // a '{' at index 2 passes (9 < 10) but one at index 3 does not.
            if (text.charAt(index) == '{' && index + 7 < text.length()) {
                colors.addLast(StringDecoder.decode(-64119757170135L) + text.substring(index + 1, index + 7));
                // The index keeps counting in the rewritten string, so scanning resumes just after
                // the kept '{' and runs over the text that was inserted.
                text = text.substring(0, index + 1) + StringDecoder.decode(-64179886712279L) + colorIndex + text.substring(index + 7);
                ++colorIndex;
            }
            ++index;
        }
        colorIndex = 0;
        Iterator<String> iterator = colors.iterator();
        while (iterator.hasNext()) {
            String color = iterator.next();
            // Marker number 0 is matched and replaced with a different pair of decoded pieces than
            // the later markers.
            if (colorIndex == 0) {
                // Pattern.quote and Matcher.quoteReplacement make both the search and the
                // replacement literal, so regex symbols in the pieces or color text act as plain
                // characters.
                quoted = Pattern.quote(StringDecoder.decode(-64149821941207L) + colorIndex + StringDecoder.decode(-63917893707223L));
                text = text.replaceAll(quoted, StringDecoder.decode(-63909303772631L) + Matcher.quoteReplacement(color) + StringDecoder.decode(-63986613183959L));
            } else {
                quoted = Pattern.quote(StringDecoder.decode(-63982318216663L) + colorIndex + StringDecoder.decode(-64025267889623L));
                text = text.replaceAll(quoted, StringDecoder.decode(-64016677955031L) + Matcher.quoteReplacement(color) + StringDecoder.decode(-63849174230487L));
            }
            ++colorIndex;
        }
        // The closing suffix is appended only when at least one code was collected, so text
        // without codes passes through unchanged here.
        text = colors.size() >= 1 ? new StringBuilder(text).append(StringDecoder.decode(-63844879263191L)).toString() : text;
        return Html.fromHtml(text.replaceAll(Pattern.quote(StringDecoder.decode(-63879239001559L)), StringDecoder.decode(-64764002264535L)));
    }
}
