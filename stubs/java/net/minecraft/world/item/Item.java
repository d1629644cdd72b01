// Stand-in for Minecraft's Item and its Properties.
package net.minecraft.world.item;

public class Item {
    public final int maxStackSize;
    public final Item craftingRemainingItem;
    public final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.fireResistant = properties.fireResistant;
    }

    public static class Properties {
        int maxStackSize = 64;
        Item craftingRemainingItem;
        boolean fireResistant;

        /** The item left in the crafting grid. */
        public Properties m_41495_(Item remainder) {
            craftingRemainingItem = remainder;
            return this;
        }

        /** Stack size. */
        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        /** Fire resistant. */
        public Properties m_41486_() {
            fireResistant = true;
            return this;
        }
    }
}
