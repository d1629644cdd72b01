// Stand-in for Minecraft's EnchantmentCategory: the kinds of item an enchantment applies to.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory {
    ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_CHEST, ARMOR_HEAD
}
