package com.lantaza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the stand-in game's main in a fresh game directory under target/, fed typed lines, as a player runs it.
 */
final class Game {
    final Path dir;

    private Game(Path dir) {
        this.dir = dir;
    }

    /** A fresh game directory, target/games/name, with an empty mods/ folder. */
    static Game fresh(String name) throws IOException {
        // Absolute, because the game process runs with this directory as its working directory.
        Path dir = Paths.get("target", "games", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order deletes files before the folders holding them, since a folder only
                // deletes once it is empty.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(dir.resolve("mods"));
        return new Game(dir);
    }

    /** Runs the game with the lines typed in, then quit; returns all it printed (the log included). */
    String play(String... lines) throws Exception {
        return play(List.of(), (Object[]) lines);
    }

    /**
     * The same, with extra JVM options such as -Dstandin.fps=10; a step is a typed line, or an Action that the
     * test takes (such as dropping a jar into mods/) once the lines before it have been acted out.
     */
    String play(List<String> jvmOptions, Object... steps) throws Exception {
        // Test classes are left off the game's class path, so they reach the game only through
        // jars in mods/.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(java.io.File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(java.io.File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath));
        // Ticks run fast unless the caller sets the option itself (REAL_PACE sets it to false).
        command.addAll(jvmOptions.stream().anyMatch(o -> o.startsWith("-Dstandin.fastTicks"))
                ? jvmOptions : concat(jvmOptions, "-Dstandin.fastTicks=true"));
        command.add("net.minecraft.client.main.Main");
        // The error stream is merged so that log lines land in the returned text, in order with
        // the screens.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // A StringBuffer, because the reader thread appends while waitForScreens reads it from
        // this thread.
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(line -> output.append(line).append('\n')));
        reader.start();
        try (OutputStream in = process.getOutputStream()) {
            int typed = 0;
            for (Object step : steps) {
                if (step instanceof Action action) {
                    // Flushes before waiting, so every line typed so far has reached the game and
                    // can be acted out.
                    in.flush();
                    // The game prints one screen at start and one after each typed line, so typed
                    // lines need typed + 1 screens.
                    waitForScreens(process, output, typed + 1);
                    action.run();
                } else {
                    in.write((step + "\n").getBytes(StandardCharsets.UTF_8));
                    typed++;
                }
            }
            // Quit is always typed last so the game ends on its own. An IOException means it
            // already stopped.
            in.write("quit\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException stopped) {
            // the game stopped before all lines were typed
        }
        // If the game does not end within 90 s, the text printed so far is returned as it is.
        process.waitFor(90, TimeUnit.SECONDS);
        // Lets the reader finish taking in the game's last lines before the output is read.
        reader.join(10_000);
        return output.toString();
    }

    /** Something the test does while the game runs. */
    interface Action {
        void run() throws Exception;
    }

    /** Waits until the game has printed its screen the given number of times (at start, then after each line). */
    private static void waitForScreens(Process process, StringBuffer output, int screens) throws InterruptedException {
        // The wait gives up after 30 s or as soon as the game exits, so a game that prints less
        // cannot hang the test.
        long deadline = System.currentTimeMillis() + 30_000;
        while (process.isAlive() && System.currentTimeMillis() < deadline
                && output.toString().split("\n== ", -1).length <= screens) {
            Thread.sleep(20);
        }
    }

    /** Puts a mod jar into mods/: a mods.toml and the given classes of the tests (with their nested classes). */
    void addMod(String fileName, String modsToml, Class<?>... classes) throws IOException {
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("mods").resolve(fileName)))) {
            jar.putNextEntry(new JarEntry("META-INF/mods.toml"));
            jar.write(modsToml.getBytes(StandardCharsets.UTF_8));
            Path testClasses = Paths.get("target", "test-classes");
            for (Class<?> type : classes) {
                String path = type.getName().replace('.', '/');
                // Takes every file whose name begins with the simple name. That brings in nested
                // classes such as Name$1.class, and any other class whose name begins the same
                // way.
                try (Stream<Path> files = Files.list(testClasses.resolve(path).getParent())) {
                    for (Path file : files.filter(f -> f.getFileName().toString().startsWith(type.getSimpleName())).toList()) {
                        // Jar entry names use '/', so Windows separators are turned round.
                        jar.putNextEntry(new JarEntry(testClasses.relativize(file).toString().replace('\\', '/')));
                        jar.write(Files.readAllBytes(file));
                    }
                }
            }
        }
    }

    /** Presets LantaZa's config file (missing values take their defaults). */
    void config(String toml) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // This is the file name LantaZa reads its client config from.
        Files.writeString(dir.resolve("config/lantaza-client.toml"), toml);
    }

    /** The text of a file in the game directory. */
    String read(String relative) throws IOException {
        return Files.readString(dir.resolve(relative));
    }

    private static List<String> concat(List<String> list, String more) {
        List<String> all = new ArrayList<>(list);
        all.add(more);
        return all;
    }
}
