/*
 * Declares the wand's tool definition under the sweetmagictinker:tic_wand id, which ItemRegister
 * passes to the wand item.
 */
package com.zalvibex.tool;

import net.minecraft.resources.ResourceLocation;

import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

public class ToolDefinitions {

	public static final ToolDefinition WAND = ToolDefinition.create(new ResourceLocation("sweetmagictinker", "tic_wand"));

}
