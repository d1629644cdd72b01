// The example host: loads the mod through its @Mod class as Forge would and prints what it registered.
package stubhost;

import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Path configDir = Path.of(args.length > 0 ? args[0] : "target/example-run/config");
        ModLoadingContext context = ModHost.load("com.zalvibex.SweetMagicTinker", configDir);
        System.out.println("Loaded mod " + context.getActiveNamespace());
        for (ModConfig config : context.getConfigs()) {
            System.out.println("config " + config.getType() + " " + configDir.resolve(config.getFileName()));
            config.getSpec().getValues().forEach((path, value) -> System.out.println("  " + path + " = " + value.get()));
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
            long ours = registry.getKeys().stream().filter(id -> id.m_135827_().equals(context.getActiveNamespace())).count();
            System.out.println("registry " + registry.getRegistryKey().m_135782_() + ": " + ours + " entries of the mod");
            registry.getKeys().stream().filter(id -> id.m_135827_().equals(context.getActiveNamespace()))
                    .forEach(id -> System.out.println("  " + id));
        }
    }
}
