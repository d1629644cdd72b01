// Stand-in for Minecraft's Item and its Properties.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class Item {
    public final int maxStackSize;
    public final Item craftingRemainingItem;
    public final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.fireResistant = properties.fireResistant;
    }

    /** The translation key, item.<namespace>.<path> of the registered id. */
    public String m_5524_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** The name of a stack of this item. */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5524_());
    }

    /** Adds this item's tooltip lines. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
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
