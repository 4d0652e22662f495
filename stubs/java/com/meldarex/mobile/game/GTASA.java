package com.meldarex.mobile.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Stand-in for the game engine's activity (the engine is not here, README): the game view as
 * content, a plain dark SurfaceView like the one the engine draws in (TecladoMouse captures the
 * mouse on it), and the EGL fields that TelaoMundo reads by reflection, left null as no renderer
 * draws. onCreate loads the engine's native stand-in (stubs/native/bchud.c, the asset
 * bc_nativo/bchud.bin) where the engine loads its libraries.
 */
public class GTASA extends Activity {
    protected EGLContext eglContext;
    protected EGLDisplay eglDisplay;
    protected EGLConfig eglConfig;
    protected int[] contextAttrs;

    /**
     * One load per class loader. The JVM lets a library file live in one class loader only, and
     * Robolectric makes one per sandbox, so each load takes its own temporary copy of the asset.
     */
    private static boolean carregado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView jogo = new SurfaceView(this);
        jogo.setBackgroundColor(0xFF101418);
        setContentView(jogo);
        carregar();
    }

    private void carregar() {
        if (carregado) return;
        try (InputStream in = getAssets().open("bc_nativo/bchud.bin")) {
            File so = File.createTempFile("libbchud", ".so");
            so.deleteOnExit();
            Files.copy(in, so.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(so.getAbsolutePath());
            carregado = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
