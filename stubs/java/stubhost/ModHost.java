// The stand-in host's mod loader: does Forge's part of loading a mod jar's @Mod class
// (construct it in its loading context, then load the configs it registered).
package stubhost;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class ModHost {
    private ModHost() {
    }

    public static ModLoadingContext load(String modClassName, Path configDir) throws ReflectiveOperationException, IOException {
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClassName + " is not a @Mod class");
        }
        ModLoadingContext context = new ModLoadingContext(mod.value());
        ModLoadingContext.setActive(context);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } finally {
            ModLoadingContext.setActive(null);
        }
        for (ModConfig config : context.getConfigs()) {
            config.load(configDir);
        }
        return context;
    }
}
