// Stand-in for Minecraft's Enchantment: an enchantment and the category of items it applies to.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public final EnchantmentCategory f_44672_;

    public Enchantment(EnchantmentCategory category) {
        this.f_44672_ = category;
    }
}
