package com.lanvatra.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Baixa um arquivo de texto. Um nome sozinho ("servidores.json") vem da base dos espelhos; um
 * endereço completo vem direto. Se o endereço direto falhar, cada origem da lista é tentada pela
 * Origem, falando com o IP dela mas se apresentando com o nome do endereço.
 */
final class Espelhos {

    /** Base dos arquivos pedidos só pelo nome. */
    static String base = System.getProperty("bc.espelhos", "http://localhost:8080/dados/");
    /** IPs das origens, separados por vírgula; vazio = nenhuma. */
    static String origens = System.getProperty("bc.origens", "");

    private Espelhos() {}

    static String texto(Context c, String nomeOuUrl) throws IOException {
        String url = nomeOuUrl.contains("://") ? nomeOuUrl : base + nomeOuUrl;
        IOException erro;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(8000);
            con.setReadTimeout(15000);
            try {
                if (con.getResponseCode() != 200) throw new IOException("HTTP " + con.getResponseCode() + " em " + url);
                return ler(con.getInputStream());
            } finally { con.disconnect(); }
        } catch (IOException e) {
            erro = e;
        }
        URL u = new URL(url);
        for (String origem : origens.split(",")) {
            if (origem.trim().isEmpty()) continue;
            Origem.Resp r = null;
            try {
                r = Origem.abrir(origem.trim(), u.getHost(), u.getFile(), 0, 8000, 15000);
                if (r.codigo == 200) return ler(r.corpo);
                erro = new IOException("HTTP " + r.codigo + " da origem " + origem);
            } catch (IOException e) {
                erro = e;
            } finally {
                if (r != null) r.fechar();
            }
        }
        throw erro;
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
