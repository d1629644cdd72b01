// Stand-in for Tinkers' Construct's ToolStats: the registered tool stats.
package slimeknights.tconstruct.library.tools.stat;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ToolStats {
    private static final Map<ResourceLocation, IToolStat<?>> ALL = new LinkedHashMap<>();

    public static final FloatToolStat DURABILITY = register("durability", 1, 1);
    public static final FloatToolStat ATTACK_DAMAGE = register("attack_damage", 0, 0);
    public static final FloatToolStat ATTACK_SPEED = register("attack_speed", 1, 0);
    public static final FloatToolStat MINING_SPEED = register("mining_speed", 1, 0.1f);
    public static final FloatToolStat ARMOR = register("armor", 0, 0);
    public static final FloatToolStat ARMOR_TOUGHNESS = register("armor_toughness", 0, 0);
    public static final FloatToolStat KNOCKBACK_RESISTANCE = register("knockback_resistance", 0, 0);
    public static final FloatToolStat DRAW_SPEED = register("draw_speed", 1, 0);
    public static final FloatToolStat VELOCITY = register("velocity", 1, 0);
    public static final FloatToolStat ACCURACY = register("accuracy", 0.75f, 0.1f);
    public static final FloatToolStat PROJECTILE_DAMAGE = register("projectile_damage", 0, 0);

    private ToolStats() {
    }

    private static FloatToolStat register(String name, float defaultValue, float min) {
        // Only float stats are registered, and each has no upper bound. Tinkers' Construct also
        // registers a harvest tier stat and caps stats such as armor.
        FloatToolStat stat = new FloatToolStat(new ResourceLocation("tconstruct", name), defaultValue, min, Float.MAX_VALUE);
        ALL.put(stat.getName(), stat);
        return stat;
    }

    public static Collection<IToolStat<?>> getAllStats() {
        return Collections.unmodifiableCollection(ALL.values());
    }

    public static IToolStat<?> getToolStat(ResourceLocation name) {
        return ALL.get(name);
    }
}
