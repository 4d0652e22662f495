package com.meldarex.mobile.game;
// TEMPORARY (helper C writes the real stand-in)
public class GTASA extends android.app.Activity {
    protected android.opengl.EGLContext eglContext; protected android.opengl.EGLDisplay eglDisplay; protected android.opengl.EGLConfig eglConfig; protected int[] contextAttrs;
    @Override protected void onCreate(android.os.Bundle b) { super.onCreate(b); setContentView(new android.view.View(this)); }
}
