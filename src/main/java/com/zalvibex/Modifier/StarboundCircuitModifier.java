/*
 * Static helper that raises spell power by 14% per level when the spell's main or sub SMElement is
 * SHINE, DARK, GRAVITY, TIME or BLAST. It overrides no hook registration. Other spells, null
 * spells and non-positive amounts come back unchanged.
 */
package com.zalvibex.Modifier;

import slimeknights.tconstruct.library.modifiers.Modifier;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.iitem.IMagic;

public class StarboundCircuitModifier extends Modifier {

    public static float modifySpellPower(IMagic magic, float amount, int level) {
        if (amount <= 0.0F || magic == null || !isAstralSpell(magic)) {
            return amount;
        }

        // Level 2 turns 10 power into 12.8, and levels below 1 count as 1.
        return amount * (1.0F + 0.14F * Math.max(1, level));
    }

    private static boolean isAstralSpell(IMagic magic) {
        SMElement mainElement = magic.getElement();
        SMElement subElement = magic.getSubElement();
        return isAstralElement(mainElement) || isAstralElement(subElement);
    }

    private static boolean isAstralElement(SMElement element) {
        return element != null && element.is(
                SMElement.SHINE,
                SMElement.DARK,
                SMElement.GRAVITY,
                SMElement.TIME,
                SMElement.BLAST
        );
    }
}
