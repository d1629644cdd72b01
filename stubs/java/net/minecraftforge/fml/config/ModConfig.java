// Stand-in for Forge's ModConfig: a registered spec of one mod, loaded from and saved to a plain
// "section.key = value" file under the host's config folder.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }

    /** Reads the file (writing the defaults first when it is missing) into the spec's values. */
    public void load(Path configDir) throws IOException {
        Path file = configDir.resolve(getFileName());
        if (!Files.exists(file)) {
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, ForgeConfigSpec.ConfigValue<?>> entry : spec.getValues().entrySet()) {
                String comment = spec.getComment(entry.getKey());
                if (comment != null) {
                    lines.add("# " + comment);
                }
                lines.add(entry.getKey() + " = " + entry.getValue().getDefault());
            }
            Files.createDirectories(configDir);
            Files.write(file, lines);
        }
        for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues().values()) {
            setFrom(value, null);
        }
        for (String line : Files.readAllLines(file)) {
            String trimmed = line.trim();
            int eq = trimmed.indexOf('=');
            if (trimmed.isEmpty() || trimmed.startsWith("#") || eq < 0) {
                continue;
            }
            ForgeConfigSpec.ConfigValue<?> value = spec.getValues().get(trimmed.substring(0, eq).trim());
            if (value != null) {
                setFrom(value, trimmed.substring(eq + 1).trim());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void setFrom(ForgeConfigSpec.ConfigValue<?> value, String text) {
        // Only BooleanValue entries are filled in this stub, with missing or malformed text giving
        // the default. Values of any other type are left untouched, whereas Forge reads and
        // corrects every value of the spec.
        if (value instanceof ForgeConfigSpec.BooleanValue bool) {
            bool.set(text == null || !("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))
                    ? bool.getDefault() : Boolean.parseBoolean(text));
        }
    }
}
