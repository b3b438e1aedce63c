// Stand-in for Forge's ForgeConfigSpec (see the class comment).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Stand-in for Forge's ForgeConfigSpec: a tree of typed, commented values built with
 * {@link Builder}, stored in a TOML file through night-config once bound with {@link #load(Path)}.
 */
public class ForgeConfigSpec {
    private final Map<List<String>, String> tableComments;
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(Map<List<String>, String> tableComments, List<ConfigValue<?>> values) {
        this.tableComments = tableComments;
        this.values = values;
    }

    /**
     * Binds this spec to {@code file} and reads it: missing or invalid entries take their defaults.
     * The file is written when it was missing or needed a correction.
     */
    public synchronized void load(Path file) {
        Path abs = file.toAbsolutePath();
        boolean write = !Files.exists(abs);
        try {
            if (abs.getParent() != null) Files.createDirectories(abs.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create folder for " + abs, e);
        }
        try (CommentedFileConfig cfg = open(abs)) {
            if (!write) {
                cfg.load();
            }
            for (ConfigValue<?> v : values) write |= !v.read(cfg.get(v.path));
        }
        this.file = abs;
        if (write) save();
    }

    /** Writes every current value, with its comment, to the bound file; does nothing when unbound. */
    public synchronized void save() {
        if (file == null) return;
        // A fresh config each time: night-config's parser does not keep key order, so rewriting keeps the spec's order.
        try (CommentedFileConfig cfg = open(file)) {
            for (ConfigValue<?> v : values) {
                cfg.set(v.path, v.get());
                if (v.comment != null) cfg.setComment(v.path, v.comment);
            }
            tableComments.forEach(cfg::setComment);
            cfg.save();
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
    }

    /** Builds a spec: {@code comment} applies to the next {@code push} or {@code define}. */
    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a table; the name may be dotted ("a.b" pushes a then b, the comment goes to b). */
        public Builder push(String path) {
            current.addAll(split(path));
            if (comment != null) tableComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            comment = null;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), takeComment(null), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new LinkedHashMap<>(tableComments), List.copyOf(values.values()));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(((ConfigValue<?>) value).path, value);
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String takeComment(String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return c;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** One value of the spec; holds its default until a file is loaded or {@link #set} is called. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Changes the value in memory; {@link ForgeConfigSpec#save()} writes it. */
        public void set(T newValue) {
            value = Objects.requireNonNull(newValue, "value");
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Takes a raw value from the file; returns false (and uses the default) when it is missing or invalid. */
        boolean read(Object raw) {
            T v = raw == null ? null : reader.apply(raw);
            value = v == null ? defaultValue : v;
            return v != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null);
            this.min = min;
            this.max = max;
        }

        /** Sets the value, clamped into [min, max]. */
        @Override
        public void set(Integer newValue) {
            super.set(Math.max(min, Math.min(max, Objects.requireNonNull(newValue, "value"))));
        }
    }
}
