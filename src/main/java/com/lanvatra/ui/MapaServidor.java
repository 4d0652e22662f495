/*
 * Swaps a named file set into the app's files directory and undoes the swap. trocar checks every
 * listed path and writes a JSON journal. It then moves the cache files and the files being
 * replaced into the _rio folder, moves the set's files into place, and may append extra data to
 * the txd files. voltarRio reads that journal to move everything back and cut the txd files to
 * their old size, deleting the journal only when every step succeeded. Both methods are
 * synchronized on the class, and trocar calls voltarRio first, so at most one swap is in place.
 */
package com.lanvatra.ui;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONObject;

final class MapaServidor {

    private static final String TAG = "BCMapa";

    static final String PASTA = "mapas";
    /**
     * Folder under mapas where the replaced files and the caches are kept until voltarRio restores
     * them.
     */
    static final String RIO = "_rio";

    /**
     * Paths relative to filesDir that are moved into _rio during a swap and restored by voltarRio.
     */
    static final String[] CACHES = { "models/MINFO.BIN", "models/CINFO.BIN",
                                     "MINFO.BIN", "CINFO.BIN" };

    /**
     * Suffixes forming texdb/txd/txd.<suffix>.dat, the files that may get appended data.
     */
    static final String[] TXD_VARIANTES = { "dxt", "etc", "pvr" };

    static volatile boolean ocupado = false;

    private MapaServidor() {}

    static File raiz(File filesDir) { return new File(filesDir, PASTA); }

    // Journal of the current swap, used to undo it in voltarRio.
    static File diario(File filesDir) {
        return new File(raiz(filesDir), ".troca.json");
    }

    /**
     * Returns the name of the set in place from the journal. It gives an empty string when there
     * is no journal and "?" when the journal cannot be read or parsed.
     */
    static String atual(File filesDir) {
        try {
            File d = diario(filesDir);
            if (!d.isFile()) return "";
            return new JSONObject(ler(d)).optString("mapa", "");
        } catch (Throwable t) { return "?"; }
    }

    static synchronized void trocar(File filesDir, String mapa, JSONArray arquivos,
                                    File txdServidor, long txdBase) throws Exception {
        // Only one swap is journaled at a time, so any earlier swap is undone before this one
        // starts. voltarRio keeps the journal when undoing fails, and then nothing moves.
        voltarRio(filesDir);
        if (diario(filesDir).isFile()) throw new Exception("a troca anterior não voltou");

        File origem = dentro(raiz(filesDir), mapa);
        File rio = new File(raiz(filesDir), RIO);
        // Every path is checked against filesDir, _rio and the set's folder, and must exist in the
        // set, before any file moves. A bad list therefore fails with nothing changed.
        for (int i = 0; i < arquivos.length(); i++) {
            String rel = arquivos.getString(i);
            dentro(filesDir, rel);
            dentro(rio, rel);
            if (!dentro(origem, rel).isFile())
                throw new Exception("falta no conjunto: " + rel);
        }

        // The journal is written before anything moves, with caches false. It is rewritten with
        // caches true once the caches are set aside, which tells voltarRio whether files now at
        // the cache paths came after the swap.
        JSONObject j = new JSONObject();
        j.put("mapa", mapa);
        j.put("arquivos", arquivos);
        j.put("caches", false);
        JSONArray txdVariantes = new JSONArray();
        if (txdServidor != null) {
            // Only the variants at the base size get the appended data below, so only those are
            // cut back by voltarRio.
            for (String v : TXD_VARIANTES)
                if (new File(filesDir, "texdb/txd/txd." + v + ".dat").length() == txdBase)
                    txdVariantes.put("texdb/txd/txd." + v + ".dat");
            j.put("txd_base", txdBase);
        }
        j.put("txd", txdVariantes);
        raiz(filesDir).mkdirs();
        gravar(diario(filesDir), j.toString());

        for (String c : CACHES) {
            File onde = new File(filesDir, c);
            if (onde.isFile()) mover(onde, new File(rio, c));
        }
        j.put("caches", true);
        gravar(diario(filesDir), j.toString());

        for (int i = 0; i < arquivos.length(); i++) {
            String rel = arquivos.getString(i);
            File noFiles = new File(filesDir, rel);
            File guardado = new File(rio, rel);
            // An original is saved into _rio only if no copy is already there, so an earlier saved
            // copy is never overwritten by a file from a set.
            if (noFiles.exists() && !guardado.exists()) mover(noFiles, guardado);
            // The set's file is moved, not copied, so the set's folder lacks it until voltarRio
            // moves it back.
            mover(new File(origem, rel), noFiles);
        }

        if (txdServidor != null) {
            for (String v : TXD_VARIANTES) {
                File destino = new File(filesDir, "texdb/txd/txd." + v + ".dat");
                // The size is checked again, so data goes only to variants still at the base size.
                // With txdBase 1000, a 1000-byte txd.etc.dat grows by the size of txdServidor,
                // while a 1200-byte one is left alone.
                if (destino.isFile() && destino.length() == txdBase)
                    anexar(destino, txdServidor);
            }
        }
        Log.i(TAG, "mapa '" + mapa + "' no lugar (" + arquivos.length()
                + " arquivos" + (txdServidor != null ? " + anexo do txd" : "") + ")");
    }

    static synchronized void voltarRio(File filesDir) {
        File d = diario(filesDir);
        if (!d.isFile()) return;
        try {
            JSONObject j = new JSONObject(ler(d));
            String mapa = j.optString("mapa", "");
            File origem = new File(raiz(filesDir), mapa);
            File rio = new File(raiz(filesDir), RIO);

            // Cut the appended txd data back to its original size.
            long txdBase = j.optLong("txd_base", -1L);
            JSONArray txdVariantes = j.optJSONArray("txd");
            // A journal without txd_base yields -1, so no truncation is tried.
            if (txdVariantes != null && txdBase > 0) {
                for (int i = 0; i < txdVariantes.length(); i++) {
                    File destino = new File(filesDir, txdVariantes.getString(i));
                    if (destino.isFile() && destino.length() > txdBase) {
                        java.io.RandomAccessFile raf = new java.io.RandomAccessFile(destino, "rw");
                        try { raf.setLength(txdBase); } finally { raf.close(); }
                    }
                }
            }

            JSONArray arq = j.optJSONArray("arquivos");
            // With no set name nothing is moved back here, since origem would then be the mapas
            // folder itself.
            if (arq != null && mapa.length() > 0) {
                for (int i = 0; i < arq.length(); i++) {
                    String rel = arq.getString(i);
                    File noFiles = new File(filesDir, rel);
                    File daQuadra = new File(origem, rel);
                    File doRio = new File(rio, rel);
                    // The swapped-in file goes back to the set's folder unless a copy is already
                    // there, and then the saved original, if any, takes its place. A file that had
                    // no original simply leaves the files directory.
                    if (noFiles.exists() && !daQuadra.exists()) mover(noFiles, daQuadra);
                    if (doRio.exists()) {
                        if (noFiles.exists()) noFiles.delete();
                        mover(doRio, noFiles);
                    }
                }
            }

            boolean cachesMovidos = j.optBoolean("caches", false);
            for (String c : CACHES) {
                File onde = new File(filesDir, c);
                File guardado = new File(rio, c);
                // Once the caches were moved aside, anything now at a cache path was made after
                // the swap and is deleted, even when no saved copy exists.
                if (cachesMovidos && onde.exists()) onde.delete();
                if (guardado.exists()) {
                    if (onde.exists()) onde.delete();
                    mover(guardado, onde);
                }
            }
            // The journal is deleted only after every step. Any exception is logged and leaves the
            // journal in place, so a later trocar refuses to start.
            d.delete();
            Log.i(TAG, "mapa do Rio de volta (estava '" + mapa + "')");
        } catch (Throwable t) {
            Log.e(TAG, "voltarRio", t);
        }
    }

    // Resolves rel under base and requires the result to lie inside base.
    private static File dentro(File base, String rel) throws Exception {
        File f = new File(base, rel);
        String b = base.getCanonicalPath();
        // The trailing separator makes the prefix test match whole folder names. For base
        // /x/mapas, /x/mapas2/a fails, and rel "" also fails because it resolves to /x/mapas
        // itself.
        if (!b.endsWith(File.separator)) b = b + File.separator;
        if (!f.getCanonicalPath().startsWith(b))
            throw new Exception("fora da pasta: " + rel);
        return f;
    }

    private static void mover(File de, File pra) throws Exception {
        File pai = pra.getParentFile();
        if (pai != null) pai.mkdirs();
        if (de.renameTo(pra)) return;
        // Rename failed: copy, check size, then delete the source.
        java.io.InputStream in = new java.io.FileInputStream(de);
        java.io.OutputStream out;
        // If the target cannot be opened, the input is closed before the exception is rethrown.
        try { out = new java.io.FileOutputStream(pra); } catch (Exception e) { in.close(); throw e; }
        try {
            byte[] b = new byte[65536];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        } finally { in.close(); out.close(); }
        // On a size mismatch the source is kept and an exception is thrown, leaving the partial
        // target in place.
        if (pra.length() != de.length()) throw new Exception("não moveu " + de);
        de.delete();
    }

    private static void anexar(File destino, File extra) throws Exception {
        java.io.InputStream in = new java.io.FileInputStream(extra);
        java.io.OutputStream out;
        // The true flag opens destino in append mode, so extra's bytes go after its existing
        // content.
        try { out = new java.io.FileOutputStream(destino, true); } catch (Exception e) { in.close(); throw e; }
        try {
            byte[] b = new byte[65536];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        } finally { in.close(); out.close(); }
    }

    static String ler(File f) throws Exception {
        java.io.InputStream in = new java.io.FileInputStream(f);
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            // The whole file is read into memory and decoded as UTF-8.
            return new String(b.toByteArray(), "UTF-8");
        } finally { in.close(); }
    }

    // Writes to a temp file, syncs it and renames it over the target.
    static void gravar(File f, String s) throws Exception {
        File tmp = new File(f.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(s.getBytes("UTF-8"));
            out.getFD().sync();
        } finally { out.close(); }
        // If the rename does not replace an existing target, the target is deleted and the rename
        // is tried once more before failing.
        if (!tmp.renameTo(f)) { f.delete(); if (!tmp.renameTo(f)) throw new Exception("não gravou " + f); }
    }
}
