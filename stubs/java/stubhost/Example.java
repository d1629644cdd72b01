// The example host: loads the mod through its @Mod class as Forge would and prints what it registered.
package stubhost;

import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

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
    }
}
