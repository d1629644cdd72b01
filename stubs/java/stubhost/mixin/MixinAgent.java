// Part of the stand-in host: stands in for Forge's mixin launch service. A -javaagent that boots the real
// Mixin library, adds the mod's mixin config, moves Mixin to the DEFAULT phase and hands every class that
// loads to Mixin's transformer, so mixins act on the stand-in classes as they do in game.
package stubhost.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    public static final String CONFIG_PROPERTY = "stubhost.mixin.config";
    public static final String DEFAULT_CONFIG = "sweetmagictinker.mixins.json";

    private static final String[] SKIPPED = {
        "java.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "com.google.", "stubhost.mixin."
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        Mixins.addConfiguration(System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StubMixinService.transformerFactory().createTransformer();
        instrumentation.addTransformer(new Transformer(transformer));
    }

    private record Transformer(IMixinTransformer mixins) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (internalName == null || redefined != null) {
                return null;
            }
            String name = internalName.replace('/', '.');
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            try {
                byte[] transformed = mixins.transformClassBytes(name, name, bytes);
                return transformed == bytes ? null : transformed;
            } catch (Throwable t) {
                // The JVM drops whatever a ClassFileTransformer throws; say it aloud instead.
                System.err.println("[stubhost.mixin] mixin transformation of " + name + " failed");
                t.printStackTrace();
                return null;
            }
        }
    }
}
