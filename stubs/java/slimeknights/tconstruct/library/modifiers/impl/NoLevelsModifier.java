// Stand-in for Tinkers' Construct's NoLevelsModifier: a modifier whose name shows no level.
package slimeknights.tconstruct.library.modifiers.impl;

import net.minecraft.network.chat.Component;
import slimeknights.tconstruct.library.modifiers.Modifier;

public class NoLevelsModifier extends Modifier {
    @Override
    public Component getDisplayName(int level) {
        return getDisplayName();
    }
}
