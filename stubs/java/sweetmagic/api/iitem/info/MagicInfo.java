// Stand-in for SweetMagic's MagicInfo: the spell stack taken from a wand slot and its IMagic item.
package sweetmagic.api.iitem.info;

import net.minecraft.world.item.ItemStack;
import sweetmagic.api.iitem.IMagic;

public record MagicInfo(ItemStack stack) {
    public IMagic magic() {
        return stack.m_41720_() instanceof IMagic magic ? magic : null;
    }
}
