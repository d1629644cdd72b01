/*
 * Wraps existing client item-property functions for three items so their values stop changing
 * while client time is stopped. register looks up each current function and swaps in a wrapper
 * that keeps the last value seen while time ran and returns it until time resumes.
 */
package com.zalvibex.client;

import com.zalvibex.time.TimeDataHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ClientTimeStopItemProperties
{
	private static final ResourceLocation ANGLE = new ResourceLocation("angle");
	private static final ResourceLocation TIME = new ResourceLocation("time");

	public static void register()
	{
		freezeProperty(Items.f_42524_, TIME);
		freezeProperty(Items.f_42522_, ANGLE);
		freezeProperty(Items.f_220211_, ANGLE);
	}

	/**
	 * An item with no function for the property is left as is, so no wrapper is registered without
	 * something to delegate to.
	 */
	private static void freezeProperty(Item item, ResourceLocation property)
	{
		ItemPropertyFunction original = ItemProperties.m_117829_(item, property);
		if (original == null)
		{
			return;
		}
		ItemProperties.register(item, property, new FrozenProperty(original));
	}

	/**
	 * One instance per item and property, so every stack of that item shares a single frozen
	 * value.
	 */
	private static class FrozenProperty implements ItemPropertyFunction
	{
		private final ItemPropertyFunction original;
		private boolean hasFrozenValue = false;
		private float frozenValue = 0.0F;

		private FrozenProperty(ItemPropertyFunction original)
		{
			this.original = original;
		}

		@Override
		public float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed)
		{
			// The original is still called while frozen, but its result is discarded once a value
			// is held.
			float value = original.m_141951_(stack, level, entity, seed);
			if (TimeDataHandler.get().isClientTimeStopped())
			{
				// Covers time already being stopped on the first call: the current value becomes
				// the frozen one.
				if (!hasFrozenValue)
				{
					frozenValue = value;
					hasFrozenValue = true;
				}
				return frozenValue;
			}
			frozenValue = value;
			hasFrozenValue = true;
			return value;
		}
	}
}
