/*
 * Lengthens the charge of charge and shot type spells while the player is moving, through the
 * static modifyChargeTicks. The modifier itself registers no hooks.
 */
package com.zalvibex.Modifier;

import net.minecraft.world.entity.player.Player;

import slimeknights.tconstruct.library.modifiers.Modifier;

import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IMagic;

public class PhaseCastingModifier extends Modifier {

    /**
     * The level is floored at 1. At level 1, 20 ticks give 20 × 4.0 + 36 = 116; at level 2 they
     * give 20 × 5.4 + 72 = 180. Zero or negative ticks, a null magic, another magic type or a
     * player who isn't moving return the input unchanged.
     */
    public static int modifyChargeTicks(Player player, IMagic magic, int usedTicks, int level) {
        if (usedTicks <= 0 || magic == null || !isChargeable(magic) || !isMovingThroughPhase(player)) return usedTicks;
        int safeLevel = Math.max(1, level);
        float scale = 4.0F + 1.4F * (safeLevel - 1);
        return Math.round(usedTicks * scale + 36.0F * safeLevel);
    }

    // Sprinting, airborne or moving horizontally
    private static boolean isMovingThroughPhase(Player player) {
        if (player == null) return false;
        return player.m_20142_() || !player.m_20096_() || player.m_20184_().m_165925_() > 0.02;
    }

    /**
     * Only the CHARGE and SHOT types count; a null type does not.
     */
    private static boolean isChargeable(IMagic magic) {
        SMMagicType type = magic.getMagicType();
        return type != null && (type.is(SMMagicType.CHARGE) || type.is(SMMagicType.SHOT));
    }
}
