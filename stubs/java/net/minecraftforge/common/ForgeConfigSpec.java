// Stand-in for Forge's ForgeConfigSpec: a config spec built from pushed sections and defined values,
// whose values are read once the host has loaded the config (ModConfig.load).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> comments;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** The values by their dotted path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public String getComment(String path) {
        return comments.get(path);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String comment;

        /**
         * Forge turns a pending comment into the pushed section's comment; this stub leaves it
         * pending, so it lands on the next defined value instead.
         */
        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            String dotted = String.join(".", full);
            if (values.containsKey(dotted)) {
                throw new IllegalArgumentException("Config value defined twice: " + dotted);
            }
            BooleanValue value = new BooleanValue(dotted, defaultValue);
            values.put(dotted, value);
            if (comment != null) {
                comments.put(dotted, comment);
            }
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, comments);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        private boolean loaded;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** As in Forge, reading before the config is loaded is an error. */
        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        /**
         * Forge needs a loaded config to write into; this stub only keeps the value in memory, and
         * setting it counts as loading.
         */
        public void set(T newValue) {
            value = newValue;
            loaded = true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }
}
