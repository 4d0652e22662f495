package com.meldarex.mobile.game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What reaches the engine's stand-in: the lines it prints to System.out, caught while open. */
public final class Motor implements AutoCloseable {
    private final PrintStream antes = System.out;
    private final ByteArrayOutputStream linhas = new ByteArrayOutputStream();

    public Motor() {
        System.setOut(new PrintStream(linhas, true));
    }

    public String recebeu() {
        return linhas.toString();
    }

    @Override
    public void close() {
        System.setOut(antes);
    }
}
