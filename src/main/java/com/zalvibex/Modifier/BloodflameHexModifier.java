/*
 * Provides a static spell-power multiplier for IMagic spells. No hooks are registered, so the
 * boost applies only where other code calls modifySpellPower and passes a level.
 */
package com.zalvibex.Modifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.tconstruct.library.modifiers.Modifier;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.iitem.IMagic;

/**
 * 炽血邪咒：提升火焰、剧毒、暗黑等邪术法术威力。
 */
public class BloodflameHexModifier extends Modifier {
    /**
     * Power at or below zero, a null magic, and non-matching spells pass through unchanged. The
     * level is clamped to at least 1; at level 2, power 10 becomes 10 * 1.4 = 14.
     */
    public static float modifySpellPower(IMagic magic, float power, int level) {
        if (power <= 0.0F || magic == null || !isBloodflameSpell(magic)) {
            return power;
        }
        return power * (1.0F + 0.2F * Math.max(1, level));
    }

    private static boolean isBloodflameSpell(IMagic magic) {
        SMElement element = magic.getElement();
        SMElement subElement = magic.getSubElement();
        // A match on either the main or the sub element is enough; the item's registry path is
        // checked only as a fallback.
        if (isBloodflameElement(element) || isBloodflameElement(subElement)) {
            return true;
        }
        if (magic instanceof Item item) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) {
                return false;
            }
            // This is a plain substring test on the registry path, so any path containing one of
            // these words matches, including one such as "fireball".
            String path = id.m_135815_();
            return path.contains("fire")
                    || path.contains("flame")
                    || path.contains("ignis")
                    || path.contains("blood")
                    || path.contains("venom")
                    || path.contains("poison")
                    || path.contains("toxin");
        }
        return false;
    }

    private static boolean isBloodflameElement(SMElement element) {
        // A null element counts as no match, so a spell with only a sub element still gets
        // checked.
        return element != null && element.is(SMElement.FLAME, SMElement.TOXIC, SMElement.DARK);
    }
}
