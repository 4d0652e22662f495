package com.meldarex.mobile.game;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Prepara os dados do cliente do 2.10 antes da partida.
 *
 *  - copia do APK o que falta (Text/, Textures/, scache*.txt e a fonte da UI);
 *  - troca no texdb/gta3.img os arquivos que têm versão nativa no APK;
 *  - apaga os caches CINFO.BIN/MINFO.BIN quando os dados mudaram.
 */
final class BCDados {

    /**
     * Holds the data signature from the last run in which the caches were deleted.
     */
    private static final String ESTADO = ".bc2_estado";
    private static final String TAG = "BCDados";

    private BCDados() {
    }

    static void preparar(Context contexto) {
        try {
            File raiz = contexto.getExternalFilesDir(null);
            if (raiz == null) raiz = contexto.getFilesDir();

            File gta3 = new File(raiz, "texdb/gta3.img");
            if (!gta3.isFile()) {
                // Sem os dados não tem o que preparar.
                return;
            }

            // Pastas inteiras do APK.
            copiarSeFaltar(contexto, "Text", raiz);
            copiarSeFaltar(contexto, "Textures", raiz);
            // Arquivos soltos na raiz: regrava se o tamanho mudou.
            copiarArquivoSeFaltar(contexto, "scache.txt", raiz);
            copiarArquivoSeFaltar(contexto, "scache_small.txt", raiz);
            copiarArquivoSeFaltar(contexto, "scache_small_low.txt", raiz);

            File fonte = new File(raiz, "SAMP/fonts/arial_bold.ttf");
            // An empty font file counts as missing.
            if (!fonte.isFile() || fonte.length() == 0) {
                fonte.getParentFile().mkdirs();
                byte[] fb = asset(contexto, "bc2/SAMP/fonts/arial_bold.ttf");
                try (FileOutputStream o = new FileOutputStream(fonte)) {
                    o.write(fb);
                }
                Log.i(TAG, "fonte da UI copiada do APK");
            }

            // This runs before the signature is taken because rewriting gta3.img changes its date.
            // Signing afterwards keeps the next start from treating the same data as new.
            boolean trocou = nativizar(contexto, gta3);
            // Enquanto a assinatura não muda e nada foi nativizado, só confere
            // se o cache ficou mais velho que os dados.
            String assin = assinatura(raiz, gta3);
            File vigia = new File(raiz, ESTADO);
            String antigo = vigia.isFile() ? ler(vigia) : "";
            if (!trocou && assin.equals(antigo)) {
                cacheVelho(raiz);
                return;
            }

            // Dados novos: apaga os caches do 2.10 e grava a nova assinatura.
            String apagou = "CINFO " + new File(raiz, "CINFO.BIN").delete()
                    + ", MINFO " + new File(raiz, "models/MINFO.BIN").delete();
            // A false from delete() only means that cache wasn't there.
            Log.i(TAG, "dados novos: caches do 2.10 apagados (" + apagou + ")");
            try (FileOutputStream o = new FileOutputStream(vigia)) {
                o.write(assin.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            Log.e(TAG, "preparar", t);
        }
    }

    /** Dados cuja data é comparada com a dos caches do 2.10. */
    private static final String[] DADOS_DO_CACHE = {
            "texdb/gta3.img", "texdb/gta_int.img", "texdb/samp.img",
            "texdb/player.img", "texdb/SAMPCOL.img",
            "SAMP/peds.ide", "SAMP/vehicles.ide",
            "SAMP/SAMP.ide",
            "SAMP/lanvatra_script.IDE",
            "SAMP/gta.dat",
            "data/gta.dat", "data/default.dat", "data/peds.ide",
            "data/vehicles.ide", "data/object.dat"
    };

    /**
     * Apaga o cache do 2.10 (CINFO.BIN/MINFO.BIN) quando ele é mais velho do
     * que algum dos arquivos de DADOS_DO_CACHE.
     */
    private static void cacheVelho(File raiz) {
        try {
            File cinfo = new File(raiz, "CINFO.BIN");
            File minfo = new File(raiz, "models/MINFO.BIN");
            // Uses the older of the two caches. With neither present there is nothing to expire.
            long primeiro = Long.MAX_VALUE;
            if (cinfo.isFile()) primeiro = Math.min(primeiro, cinfo.lastModified());
            if (minfo.isFile()) primeiro = Math.min(primeiro, minfo.lastModified());
            if (primeiro == Long.MAX_VALUE) return;

            long ultimo = 0;
            String culpado = null;
            for (String rel : DADOS_DO_CACHE) {
                File f = new File(raiz, rel);
                if (f.isFile() && f.lastModified() > ultimo) {
                    ultimo = f.lastModified();
                    culpado = rel;
                }
            }
            // 2s de folga na comparação das datas.
            if (culpado != null && ultimo > primeiro + 2000) {
                Log.i(TAG, "cache do 2.10 mais velho que " + culpado
                        + ": apagado (CINFO " + cinfo.delete()
                        + ", MINFO " + minfo.delete() + ")");
            }
        } catch (Throwable t) {
            Log.w(TAG, "cacheVelho: " + t);
        }
    }

    /** Assinatura dos dados: hash do .bc_dados.json + tamanho e data do gta3.img. */
    private static String assinatura(File raiz, File gta3) throws Exception {
        File json = new File(raiz, ".bc_dados.json");
        String js = json.isFile() ? ler(json) : "";
        // A missing .bc_dados.json reads as empty, which leaves gta3.img's size and date to tell
        // data sets apart.
        return js.hashCode() + "|" + gta3.length() + "|" + gta3.lastModified();
    }

    /**
     * Num gta3.img no formato VER2, troca cada arquivo que existe em
     * assets/bc2/nativos/ pela versão nativa. Devolve true se gravou algo.
     */
    private static boolean nativizar(Context contexto, File gta3) throws Exception {
        String[] nativos = contexto.getAssets().list("bc2/nativos");
        if (nativos == null || nativos.length == 0) return false;

        RandomAccessFile img = new RandomAccessFile(gta3, "rw");
        try {
            byte[] cab = new byte[8];
            img.readFully(cab);
            // Layout read here: "VER2", then a little-endian entry count. Each 32-byte entry holds
            // a sector offset (4 bytes), a sector count (2 bytes at +4) and a NUL-padded 24-byte
            // name at +8. Sectors are 2048 bytes.
            if (cab[0] != 'V' || cab[1] != 'E' || cab[2] != 'R' || cab[3] != '2') {
                // Não é um img VER2: nada a fazer.
                return false;
            }

            int nArquivos = ByteBuffer.wrap(cab, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            byte[] entradas = new byte[nArquivos * 32];
            img.readFully(entradas);
            ByteBuffer dir = ByteBuffer.wrap(entradas).order(ByteOrder.LITTLE_ENDIAN);

            long tamanhoSetores = img.length() / 2048L;
            boolean trocou = false;

            for (int i = 0; i < nArquivos; i++) {
                int base = i * 32;
                // The name is cut at the first NUL and lowercased. The asset is opened under its own
                // name, which matches it in any case.
                String nome = new String(entradas, base + 8, 24, StandardCharsets.ISO_8859_1)
                        .split("\0", 2)[0].toLowerCase();
                String arquivo = achar(nativos, nome);
                if (arquivo == null) continue;

                long offset = dir.getInt(base) & 0xFFFFFFFFL;
                int setoresAtuais = dir.getShort(base + 4) & 0xFFFF;
                byte[] nativo = asset(contexto, "bc2/nativos/" + arquivo);
                // Idempotência: o nativo já está no lugar? pula.
                int nComparar = Math.min(Math.max(setoresAtuais, 1) * 2048, nativo.length);
                // Equal only if the native file fits inside the current sectors and matches byte
                // for byte. For example, with 3 sectors and a 5000-byte native, 5000 bytes are
                // read and compared.
                byte[] naImagem = new byte[nComparar];
                img.seek(offset * 2048L);
                img.readFully(naImagem);
                if (nComparar == nativo.length && Arrays.equals(naImagem, nativo)) {
                    continue;
                }

                // Descobre onde o arquivo seguinte começa: daí quantos setores
                // este pode crescer SEM pisar nos outros.
                long fimPermitido = tamanhoSetores;
                // Every entry is scanned, not just the next one in the list, and the closest start
                // beyond this offset wins. With none, the end of the file is the limit.
                for (int j = 0; j < nArquivos; j++) {
                    long o = dir.getInt(j * 32) & 0xFFFFFFFFL;
                    if (o > offset && o < fimPermitido) fimPermitido = o;
                }
                // Never less than the current size. For example, 4 current sectors with the next
                // file 6 sectors ahead gives 6 vacant.
                long vagos = Math.max(setoresAtuais, fimPermitido - offset);
                // Rounds up to whole sectors: 5000 bytes -> 3, 4096 -> 2, 4097 -> 3.
                int precisam = (nativo.length + 2047) / 2048;
                if (precisam > vagos) {
                    // Não cabe. Não grava, pra não pisar no arquivo seguinte.
                    Log.w(TAG, nome + ": o nativo não cabe (" + precisam + " > " + vagos
                            + " setores), fica o que está");
                    continue;
                }

                // Completa com zeros até o fim do último setor.
                byte[] escrever = new byte[precisam * 2048];
                System.arraycopy(nativo, 0, escrever, 0, nativo.length);
                img.seek(offset * 2048L);
                img.write(escrever);
                // Only the size field changes. The offset stays, so the file is rewritten in
                // place.
                dir.putShort(base + 4, (short) precisam);
                trocou = true;
                Log.i(TAG, nome + ": formato de PC -> nativo do 2.10");
            }

            if (trocou) {
                // The directory goes back in a single write, right after the 8-byte header, once
                // all entries are done.
                img.seek(8);
                img.write(entradas);
            }
            return trocou;
        } finally {
            img.close();
        }
    }

    /** The listed name that equals nome in any case, or null. */
    private static String achar(String[] lista, String nome) {
        for (String s : lista) {
            if (s.equalsIgnoreCase(nome)) return s;
        }
        return null;
    }

    /**
     * An asset path whose listing is non-empty is treated as a folder. Files already present and
     * non-empty are never overwritten, so a changed asset won't replace them.
     */
    private static void copiarSeFaltar(Context contexto, String dir, File raiz) {
        try {
            String[] itens = contexto.getAssets().list(dir);
            if (itens == null) return;
            for (String item : itens) {
                String caminho = dir + "/" + item;
                // Subpasta: desce recursivamente.
                String[] sub = contexto.getAssets().list(caminho);
                if (sub != null && sub.length > 0) {
                    copiarSeFaltar(contexto, caminho, raiz);
                    continue;
                }
                File destino = new File(raiz, caminho);
                if (destino.isFile() && destino.length() > 0) continue;
                destino.getParentFile().mkdirs();
                byte[] bytes = asset(contexto, caminho);
                try (FileOutputStream o = new FileOutputStream(destino)) {
                    o.write(bytes);
                }
                Log.i(TAG, "copiado do APK: " + caminho);
            }
        } catch (Throwable t) {
            Log.e(TAG, "copiar " + dir, t);
        }
    }

    /** Arquivo solto na raiz do cliente (scache.txt): compara tamanho, não deixa velho para trás. */
    private static void copiarArquivoSeFaltar(Context contexto, String caminho, File raiz) {
        try {
            File destino = new File(raiz, caminho);
            byte[] novo = asset(contexto, caminho);
            // A file of the same size counts as current even if its content differs. A missing
            // file, or one of any other size, is rewritten.
            if (destino.isFile() && destino.length() == novo.length) return;
            File pai = destino.getParentFile();
            if (pai != null) pai.mkdirs();
            try (FileOutputStream o = new FileOutputStream(destino)) {
                o.write(novo);
            }
            Log.i(TAG, "copiado do APK (raiz): " + caminho);
        } catch (Throwable t) {
            Log.e(TAG, "copiar arquivo " + caminho, t);
        }
    }

    private static byte[] asset(Context contexto, String caminho) throws Exception {
        try (InputStream in = contexto.getAssets().open(caminho)) {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] b = new byte[16384];
            int n;
            while ((n = in.read(b)) > 0) saida.write(b, 0, n);
            return saida.toByteArray();
        }
    }

    private static String ler(File arquivo) throws Exception {
        try (InputStream in = new FileInputStream(arquivo)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            return out.toString("UTF-8");
        }
    }
}
