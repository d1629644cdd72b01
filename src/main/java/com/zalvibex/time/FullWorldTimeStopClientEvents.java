/*
 * On the client, this tints the GUI each frame while the handler reports the client as time
 * stopped. It draws in the Post event, after the GUI has rendered, so the tint lies over the rest
 * of the GUI.
 */
package com.zalvibex.time;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class FullWorldTimeStopClientEvents {

	private static final TimeDataHandler HANDLER = TimeDataHandler.get();
	/**
	 * The value is ARGB with a partial alpha byte and zero colour channels, giving a translucent
	 * dark layer.
	 */
	private static final int TIME_STOP_OVERLAY_COLOR = 0x50000000;

	@SubscribeEvent
	public static void onRenderGui(RenderGuiEvent.Post event) {
		if (!HANDLER.isClientTimeStopped()) {
			return;
		}

		GuiGraphics graphics = event.getGuiGraphics();
		graphics.m_280509_(0, 0, graphics.m_280182_(), graphics.m_280206_(), TIME_STOP_OVERLAY_COLOR);
	}
}
