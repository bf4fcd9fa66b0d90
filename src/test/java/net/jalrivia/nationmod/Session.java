package net.jalrivia.nationmod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import console.ConsoleHost;

/** A console host run in-process on a fresh (or given) world folder, with its output captured. */
public class Session {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final ConsoleHost host;

    public Session() { this(newWorld()); }

    public Session(File world) {
        try {
            host = new ConsoleHost(world, new PrintStream(buffer, true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static File newWorld() {
        try {
            return Files.createTempDirectory("world").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What was printed since the last run. */
    public String output() { return buffer.toString(); }

    /** Runs the lines and returns what they printed. */
    public String run(String... lines) {
        buffer.reset();
        try {
            for (String line : lines) host.run(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return buffer.toString();
    }
}
