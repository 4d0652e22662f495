package com.lanvatra;

import android.text.SpannableString;

/** Filtro do chat: o ChatEspelho pergunta antes de mostrar cada linha; null esconde a linha. */
public final class FiltroChat {

    private FiltroChat() {}

    /** Esconde as linhas que, sem as cores {RRGGBB}, ficam vazias. */
    public static Object filtrar(SpannableString linha) {
        String texto = linha.toString().replaceAll("\\{[0-9A-Fa-f]{6}\\}", "").trim();
        return texto.isEmpty() ? null : linha;
    }
}
