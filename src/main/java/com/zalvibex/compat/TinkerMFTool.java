/*
 * Lets MagiaFlux stored on Tinkers' Construct tools be read and written through IMFTool. Every
 * operation first resolves the stack with getTool, which yields a tool only for an initialized
 * IModifiable item that is not itself an IMFTool and carries the MagiaFlux modifier. Without a
 * tool, reads return 0 and writes do nothing, and storage rules stay in MagiaFluxModifier.
 */
package com.zalvibex.compat;

import com.zalvibex.Modifier.MagiaFluxModifier;

import net.minecraft.world.item.ItemStack;

import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

import sweetmagic.api.iitem.IMFTool;

/**
 * Exposes MagiaFlux stored on Tinker-managed tools through the IMFTool
 * contract.
 */
public final class TinkerMFTool implements IMFTool {
    public static final TinkerMFTool INSTANCE = new TinkerMFTool();

    private TinkerMFTool() {
    }

    public static boolean canHandle(ItemStack stack) {
        return getTool(stack) != null;
    }

    private static ToolStack getTool(ItemStack stack) {
        try {
            // Items that implement IMFTool themselves are skipped so they keep their own MF
            // handling.
            if (stack.m_41619_()
                    || stack.m_41720_() instanceof IMFTool
                    || !(stack.m_41720_() instanceof IModifiable)
                    || !ToolStack.isInitialized(stack)) {
                return null;
            }
            ToolStack tool = ToolStack.from(stack);
            return MagiaFluxModifier.hasModifier(tool) ? tool : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public int getMaxMF(ItemStack stack) {
        ToolStack tool = getTool(stack);
        return tool == null ? 0 : MagiaFluxModifier.getMaxMF(tool);
    }

    public void setMaxMF(int maxMF) {
        // Maximum MF is derived from the tool itself and is not settable here.
    }

    @Override
    public int getMF(ItemStack stack) {
        ToolStack tool = getTool(stack);
        return tool == null ? 0 : MagiaFluxModifier.getMF(tool);
    }

    @Override
    public void setMF(ItemStack stack, int amount) {
        ToolStack tool = getTool(stack);
        if (tool != null) {
            MagiaFluxModifier.setMF(tool, amount);
        }
    }

    /**
     * Returns the amount actually stored, measured after setMF, so a cap inside setMF shows: with
     * 90 stored, adding 20 and ending at 100 returns 10. A zero or negative amount adds nothing.
     */
    public int insetMF(ItemStack stack, int amount) {
        ToolStack tool = getTool(stack);
        if (tool == null || amount <= 0) {
            return 0;
        }
        int before = MagiaFluxModifier.getMF(tool);
        MagiaFluxModifier.setMF(tool, before + amount);
        return MagiaFluxModifier.getMF(tool) - before;
    }

    /**
     * Same test as canHandle, so it is true even while the stored MF is 0.
     */
    public boolean hasMF(ItemStack stack) {
        return canHandle(stack);
    }
}
