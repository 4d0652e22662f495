package com.meldarex.mobile.game;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Liga os dois arquivos de configuração do jogo.
 *
 * settings.ini  — host, porta, nick e a seção [gui].
 * settings.json — o que o launcher edita.
 *
 * Esta classe copia do .json pro .ini.
 */
final class BCConfig {

    private static final String TAG = "BCConfig";

    private BCConfig() {
    }

    /** Escreve host, porta, nick e as opções da [gui] no .ini. */
    static void sincronizar(Context contexto) {
        // Any failure is logged and swallowed, including a missing "client", "server" or
        // "settings" object or a non-numeric LAB port. The .ini is only rewritten at the very end,
        // so a failure before that leaves its content as it was.
        try {
            // Sem armazenamento externo, usa o interno.
            File raiz = contexto.getExternalFilesDir(null);
            if (raiz == null) raiz = contexto.getFilesDir();

            File ini = new File(raiz, "SAMP/settings.ini");
            // The bundled template is copied only when no .ini exists yet. An existing .ini is
            // always edited in place.
            if (!ini.isFile()) {
                ini.getParentFile().mkdirs();
                try (InputStream a = contexto.getAssets().open("settings.ini");
                     OutputStream o = new FileOutputStream(ini)) {
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = a.read(b)) > 0) o.write(b, 0, n);
                }
            }

            // Sem settings.json ainda (instalação nova) não tem o que copiar.
            File json = new File(raiz, "SAMP/settings.json");
            if (!json.isFile()) return;

            JSONObject j = new JSONObject(ler(json))
                    .getJSONObject("client");

            String host     = j.getJSONObject("server").optString("host", "");
            int    porta    = j.getJSONObject("server").optInt("port", 0);
            String nick     = j.getJSONObject("settings").optString("nick_name", "");

            // O arquivo de servidor de LAB manda sobre o launcher.
            File desvio = new File(raiz, "SAMP/bc2_servidor_lab.txt");
            if (desvio.isFile()) {
                // Expects exactly "host:port". Text with no colon or several colons is ignored. A
                // port that isn't a number throws and aborts the whole sync.
                String[] hp = ler(desvio).trim().split(":");
                if (hp.length == 2) {
                    host  = hp[0].trim();
                    porta = Integer.parseInt(hp[1].trim());
                    Log.w(TAG, "servidor de LAB: " + host + ":" + porta);
                }
            }

            String conteudo = ler(ini);
            // An empty host or nick, or port 0, means the JSON key was missing. In that case the
            // existing .ini line is kept.
            if (!host.isEmpty())  conteudo = trocar(conteudo, "host", host);
            if (porta > 0)        conteudo = trocar(conteudo, "port", String.valueOf(porta));
            if (!nick.isEmpty())  conteudo = trocar(conteudo, "name", nick);

            // Na seção [gui]: chat de voz desligado e teclado do Android ligado.
            conteudo = trocarSecao(conteudo, "gui", "VoiceChatEnable", "false");
            conteudo = trocarSecao(conteudo, "gui", "androidkeyboard", "1");

            // O 'fps_limit' do launcher vira FPSLimit, arredondado pro valor
            // permitido mais próximo (30/60/90/120).
            int fps = 60;
            JSONObject s = j.optJSONObject("settings");
            if (s != null) fps = s.optInt("fps_limit", 60);
            if (fps != 30 && fps != 60 && fps != 90 && fps != 120) {
                // Picks the nearest allowed value, with ties going up. For example, 44 -> 30, 45
                // -> 60, 100 -> 90 and 105 -> 120. Anything below 45, negatives included, becomes
                // 30, and anything from 105 up becomes 120.
                fps = fps < 45 ? 30 : fps < 75 ? 60 : fps < 105 ? 90 : 120;
            }
            conteudo = trocarSecao(conteudo, "gui", "FPSLimit", String.valueOf(fps));

            try (OutputStream o = new FileOutputStream(ini)) {
                o.write(conteudo.getBytes(StandardCharsets.UTF_8));
            }

            Log.i(TAG, "settings.ini <- settings.json: " + host + ":" + porta + " " + nick);
        } catch (Throwable t) {
            Log.e(TAG, "sincronizar", t);
        }
    }

    /**
     * Troca uma chave dentro da seção [client].
     *
     * Mexe só na linha que interessa e deixa o resto exatamente como estava.
     */
    private static String trocar(String ini, String chave, String valor) {
        return trocarSecao(ini, "client", chave, valor);
    }

    /**
     * Only the first line of the section matching "key =" (case-insensitive) is replaced,
     * rewritten as "key = value" with the key's given case. A missing key is added at the end of
     * the section. If the section itself is absent, nothing is added.
     */
    private static String trocarSecao(String ini, String secao, String chave, String valor) {
        String[] linhas = ini.split("\n", -1);
        StringBuilder saida = new StringBuilder();
        boolean dentro = false;
        boolean trocou = false;

        for (String linha : linhas) {
            String t = linha.trim();
            if (t.startsWith("[")) {
                // Se a seção acabou e a chave nunca existiu, acrescenta antes
                // do próximo bloco.
                if (dentro && !trocou) {
                    saida.append(chave).append(" = ").append(valor).append('\n');
                    trocou = true;
                }
                dentro = t.equalsIgnoreCase("[" + secao + "]");
            } else if (dentro && !trocou
                    && t.matches("(?i)" + chave + "\\s*=.*")) {
                saida.append(chave).append(" = ").append(valor).append('\n');
                trocou = true;
                continue;
            }
            saida.append(linha).append('\n');
        }
        if (dentro && !trocou) {
            saida.append(chave).append(" = ").append(valor).append('\n');
        }

        String fim = saida.toString();
        // O split com -1 deixa uma linha vazia no fim; tira o '\n' sobrando.
        return fim.endsWith("\n\n") ? fim.substring(0, fim.length() - 1) : fim;
    }

    private static String ler(File arquivo) throws IOException {
        try (InputStream in = new FileInputStream(arquivo)) {
            // Reads up to the size the file had when opened. If the read comes up short, it
            // returns only what was read.
            int n = (int) arquivo.length();
            byte[] b = new byte[n];
            int lido = 0;
            while (lido < n) {
                int r = in.read(b, lido, n - lido);
                if (r <= 0) break;
                lido += r;
            }
            return new String(b, 0, lido, StandardCharsets.UTF_8);
        }
    }
}
