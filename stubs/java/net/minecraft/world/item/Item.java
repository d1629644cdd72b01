// Stand-in for Minecraft's Item with its Properties and the Forge item methods (IForgeItem) the code
// overrides: the plain behaviour of an item without special use, damage kept in the "Damage" tag.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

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

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** Right-click use: passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Use on a block: passes. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** How long the item can be held in use. */
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    /** Release after holding the item in use. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** Each tick while in an entity's inventory. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public void m_7836_(ItemStack stack, Level level, Player player) {
    }

    /** Fixes up a stack's tag after loading. */
    public void m_142312_(CompoundTag tag) {
    }

    public Rarity m_41460_(ItemStack stack) {
        return Rarity.COMMON;
    }

    public boolean m_8120_(ItemStack stack) {
        return maxStackSize == 1 && m_41465_();
    }

    /** Whether the item takes damage. */
    public boolean m_41465_() {
        return false;
    }

    public float m_8102_(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        return false;
    }

    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        return false;
    }

    public boolean m_142522_(ItemStack stack) {
        return stack.m_41768_();
    }

    /** Width of the durability bar, 0 to 13. */
    public int m_142158_(ItemStack stack) {
        int max = getMaxDamage(stack);
        return max <= 0 ? 13 : Math.round(13.0F - getDamage(stack) * 13.0F / max);
    }

    /** Colour of the durability bar, from green (whole) to red (broken). */
    public int m_142159_(ItemStack stack) {
        int max = getMaxDamage(stack);
        float left = max <= 0 ? 1.0F : Math.max(0.0F, (max - (float) getDamage(stack)) / max);
        return java.awt.Color.HSBtoRGB(left / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    public int getMaxDamage(ItemStack stack) {
        return 0;
    }

    public int getDamage(ItemStack stack) {
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_("Damage");
    }

    public void setDamage(ItemStack stack, int damage) {
        stack.m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public boolean isDamaged(ItemStack stack) {
        return getDamage(stack) > 0;
    }

    /** Damage left for the caller to apply. */
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<T> onBroken) {
        return amount;
    }

    public boolean isRepairable(ItemStack stack) {
        return m_41465_();
    }

    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return m_8120_(stack);
    }

    public int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) {
        return getAllEnchantments(stack).getOrDefault(enchantment, 0);
    }

    /** No enchantments: the host keeps no enchantment registry. */
    public Map<Enchantment, Integer> getAllEnchantments(ItemStack stack) {
        return Map.of();
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return ImmutableMultimap.of();
    }

    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return null;
    }

    public boolean hasCustomEntity(ItemStack stack) {
        return false;
    }

    public Entity createEntity(Level level, Entity original, ItemStack stack) {
        return null;
    }

    public int getDefaultTooltipHideFlags(ItemStack stack) {
        return 0;
    }

    /** True stops the attack. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        return false;
    }

    /** True stops the block breaking. */
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        return false;
    }

    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        return false;
    }

    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return false;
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
