/*
 * A level-free Tinkers' Construct modifier that adds 200 armor and 200 armor toughness to a tool's
 * stats, and adds a flat 1000 to the Attributes.f_22276_ attribute while the tool sits in an
 * armor-type slot. registerHooks puts this one instance on both the TOOL_STATS and ATTRIBUTES
 * hooks. The library then calls addToolStats while building stats and addAttributes for each
 * equipment slot.
 */
package com.zalvibex.Modifier;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.AttributesModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public  class lifearmor extends NoLevelsModifier implements ToolStatsModifierHook,AttributesModifierHook {
   @Override
   protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
      // Without these addHook calls neither interface method is ever invoked, even though the
      // class implements both hooks.
      hookBuilder.addHook(this, ModifierHooks.ATTRIBUTES);
      hookBuilder.addHook(this, ModifierHooks.TOOL_STATS);
   }//注册了两个钩子


   // 添加护甲和韧性属性
   @Override
   public  void addToolStats(@NotNull IToolContext context, @NotNull ModifierEntry modifier, @NotNull ModifierStatsBuilder builder) {
      // The amounts are fixed: the method never reads the modifier entry or context, so every tool
      // carrying this modifier gets the same +200.
      ToolStats.ARMOR.add(builder, 200); // 护甲
      ToolStats.ARMOR_TOUGHNESS.add(builder, 200); // 韧性
   }

   // 增加生命值
   @Override
   public  void addAttributes(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, EquipmentSlot slot, @NotNull BiConsumer<Attribute, AttributeModifier> consumer) {
      // Any slot whose m_20743_() is not EquipmentSlot.Type.ARMOR gets no attribute modifier.
      if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) { // 僅護甲
         // nameUUIDFromBytes hashes the string into a UUID that is the same on every call for the
         // same slot, so repeated attribute passes reuse one UUID per slot while different armor
         // slots get different UUIDs.
         UUID uuid = UUID.nameUUIDFromBytes(("tools_health_boost_" + slot.m_20751_()).getBytes());
         // ADDITION adds the flat 1000 to the attribute rather than scaling it.
         AttributeModifier modifier = new AttributeModifier(uuid, "tool_health_boost", 1000f, AttributeModifier.Operation.ADDITION);
         consumer.accept(Attributes.f_22276_, modifier);
      }
   }
}
