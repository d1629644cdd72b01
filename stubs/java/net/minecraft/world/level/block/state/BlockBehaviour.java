// Stand-in for Minecraft's BlockBehaviour and its Properties: the block settings the code sets.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    public final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public boolean hasLootTable = true;
        public boolean replaceable;
        public boolean liquid;
        public ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties m_284310_() {
            return new Properties();
        }

        /** Copies another block's settings. */
        public static Properties m_60926_(BlockBehaviour other) {
            // Only these four settings are copied; Minecraft's copy also takes strength, sound and
            // collision.
            Properties copy = new Properties();
            copy.hasLootTable = other.properties.hasLootTable;
            copy.replaceable = other.properties.replaceable;
            copy.liquid = other.properties.liquid;
            copy.lightEmission = other.properties.lightEmission;
            return copy;
        }

        /** No loot table. */
        public Properties m_222994_() {
            hasLootTable = false;
            return this;
        }

        /** Replaceable. */
        public Properties m_278788_() {
            replaceable = true;
            return this;
        }

        /** Liquid. */
        public Properties m_280170_() {
            liquid = true;
            return this;
        }

        /** Light emission by state. */
        public Properties m_60953_(ToIntFunction<BlockState> light) {
            lightEmission = light;
            return this;
        }
    }
}
