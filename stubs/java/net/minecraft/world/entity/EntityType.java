// Stand-in for Minecraft's EntityType: an entity kind with its id and a factory.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<Class<?>, EntityType<?>> BY_CLASS = new ConcurrentHashMap<>();

    public static final EntityType<Player> f_20532_ = new EntityType<>(new ResourceLocation("minecraft", "player"), null);
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(new ResourceLocation("minecraft", "lightning_bolt"), LightningBolt::new);

    private final ResourceLocation id;
    private final Function<Level, T> factory;

    public EntityType(ResourceLocation id, Function<Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** The type of entities made without one: named after their class (without an "Entity" ending),
     * in the namespace of its package's first part (minecraft for Minecraft's own). */
    static EntityType<?> of(Class<?> type) {
        return BY_CLASS.computeIfAbsent(type, c -> new EntityType<>(new ResourceLocation(
                c.getPackageName().isEmpty() || c.getPackageName().startsWith("net.minecraft") ? "minecraft" : c.getPackageName().split("\\.")[0],
                c.getSimpleName().replaceAll("(.)Entity$", "$1").replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase()), null));
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(level);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
