// The stand-in host's mod loader: does Forge's part of loading a mod jar's @Mod class (construct it in
// its loading context with its own mod bus, fire RegisterEvent for every registry on that bus, then load
// the configs it registered). A mod is loaded once per JVM, as in game.
package stubhost;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModHost {
    private static final Map<String, ModLoadingContext> LOADED = new HashMap<>();

    private ModHost() {
    }

    public static synchronized ModLoadingContext load(String modClassName, Path configDir) throws ReflectiveOperationException, IOException {
        ModLoadingContext loaded = LOADED.get(modClassName);
        if (loaded != null) {
            return loaded;
        }
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClassName + " is not a @Mod class");
        }
        IEventBus modBus = EventBus.create();
        ModLoadingContext context = new ModLoadingContext(mod.value(), modBus);
        ModLoadingContext.setActive(context);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } finally {
            ModLoadingContext.setActive(null);
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        for (ModConfig config : context.getConfigs()) {
            config.load(configDir);
        }
        LOADED.put(modClassName, context);
        return context;
    }
}
