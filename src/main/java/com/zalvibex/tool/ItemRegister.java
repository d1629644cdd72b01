/*
 * Holds the mod's item registers: a plain Forge DeferredRegister and a Tinkers' Construct register
 * extension. The wand item is registered through the extension under "tic_wand", built lazily from
 * the wand definition in ToolDefinitions.
 */
package com.zalvibex.tool;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.mantle.registration.object.ItemObject;
import slimeknights.tconstruct.common.registration.ItemDeferredRegisterExtension;

public class ItemRegister {

	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
			ForgeRegistries.ITEMS,
			"sweetmagictinker"
	);

	public static final ItemDeferredRegisterExtension TINKER_ITEMS = new ItemDeferredRegisterExtension("sweetmagictinker");

	// 魔杖
	public static final ItemObject<ModifiableSMWand> WAND = TINKER_ITEMS.register(
			"tic_wand",
			() -> new ModifiableSMWand(ToolDefinitions.WAND, 1));

}
