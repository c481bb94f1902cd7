// Stand-in for Forge's ForgeConfigSpec: a tree of typed config values, filled from a TOML file (night-config).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    // Values missing from the file, of the wrong type or out of range keep their default.
    @Override
    public void load(Path file) {
        values.forEach(v -> v.set(null));
        // A missing file leaves every default in place, and no file is ever written, while Forge
        // creates the file with its defaults and rewrites a file whose values are missing or
        // invalid.
        if (!Files.exists(file)) return;
        Config toml;
        try (Reader reader = Files.newBufferedReader(file)) {
            toml = new TomlParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("reading config " + file, e);
        }
        for (ConfigValue<?> v : values) {
            v.set(lookup(toml, v.path));
        }
    }

    private static Object lookup(Config config, List<String> path) {
        Object node = config;
        for (String key : path) {
            if (!(node instanceof Config c)) return null;
            node = c.get(List.of(key));
        }
        return node;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String path) {
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        // Comments only matter for a written file; the stand-in never writes one.
        public Builder comment(String... lines) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        // Turns a raw TOML value into T, or null when it is of the wrong type or out of range.
        private final Function<Object, T> parse;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> parse) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parse = parse;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        void set(Object raw) {
            T parsed = raw == null ? null : parse.apply(raw);
            value = parsed == null ? defaultValue : parsed;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                    ? ((Number) raw).intValue() : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    // Stored by constant name, matched ignoring case.
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, raw -> {
                if (!(raw instanceof String name)) return null;
                for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) return constant;
                }
                return null;
            });
        }
    }
}
