// Stand-in for Forge's ModLoadingContext: the context of the mod being constructed, which takes
// the mod's config registrations for the host to load.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> ACTIVE = new ThreadLocal<>();

    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final FMLJavaModLoadingContext javaContext;

    public ModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.javaContext = new FMLJavaModLoadingContext(modEventBus);
    }

    public FMLJavaModLoadingContext getJavaContext() {
        return javaContext;
    }

    /**
     * With no context set on this thread this stub throws, unlike Forge, whose thread-local
     * context always exists and reports the minecraft namespace when no mod is active.
     */
    public static ModLoadingContext get() {
        ModLoadingContext context = ACTIVE.get();
        if (context == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return context;
    }

    public static void setActive(ModLoadingContext context) {
        ACTIVE.set(context);
    }

    public String getActiveNamespace() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
