/*
 * Static helpers that scale a spell's power and its charge time for this modifier. The class
 * overrides no hook registration, so callers pass in the IMagic and the level themselves. Power
 * gets a bonus per level, and the bonus is doubled when the spell counts as focused. A spell is
 * focused when its main or sub SMElement qualifies, or else when its item registry path contains
 * one of a few words. Charge ticks are lengthened only for CHARGE or SHOT spell types.
 */
package com.zalvibex.Modifier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import slimeknights.tconstruct.library.modifiers.Modifier;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IMagic;

public class PrismCalibrationModifier extends Modifier {

    public static float modifySpellPower(IMagic magic, float amount, int level) {
        // Zero or negative amounts and a null spell pass through unchanged.
        if (amount <= 0.0F || magic == null) {
            return amount;
        }

        // Example: a focused spell at level 2 gets a factor of 1.24, so 10 power becomes 12.4; an
        // unfocused spell at the same level gets 11.2.
        float bonus = isFocusedSpell(magic) ? 0.12F : 0.06F;
        return amount * (1.0F + bonus * Math.max(1, level));
    }

    public static int modifyChargeTicks(IMagic magic, int remainingTicks, int level) {
        if (remainingTicks <= 0 || magic == null || !isChargeable(magic)) {
            return remainingTicks;
        }

        int safeLevel = Math.max(1, level);
        // At level 1 the ticks are multiplied by 2.8 and 24 is added. At level 2 it is 3.6 and 48,
        // so 10 remaining ticks become round(36 + 48) = 84.
        float multiplier = 2.8F + 0.8F * (safeLevel - 1);
        float penalty = 24.0F * safeLevel;
        return Math.round(remainingTicks * multiplier + penalty);
    }

    private static boolean isFocusedSpell(IMagic magic) {
        SMElement mainElement = magic.getElement();
        SMElement subElement = magic.getSubElement();

        if (isFocusedElement(mainElement) || isFocusedElement(subElement)) {
            return true;
        }

        // This registry-path check is reached only when neither element qualifies. An IMagic that
        // is not an Item is never treated as focused by name.
        if (magic instanceof Item item) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null) {
                return false;
            }

            String path = key.m_135815_();
            return path.contains("critical")
                    || path.contains("holy")
                    || path.contains("light")
                    || path.contains("reflash")
                    || path.contains("effectremover")
                    || path.contains("judgment");
        }

        return false;
    }

    private static boolean isFocusedElement(SMElement element) {
        return element != null && element.is(SMElement.SHINE, SMElement.LIGHTNING);
    }

    private static boolean isChargeable(IMagic magic) {
        SMMagicType magicType = magic.getMagicType();
        return magicType != null && (magicType.is(SMMagicType.CHARGE) || magicType.is(SMMagicType.SHOT));
    }
}
