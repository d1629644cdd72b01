// Stand-in for SweetMagic's WandInfo: a wand stack, its IWand item and the level kept in its NBT.
package sweetmagic.api.iitem.info;

import net.minecraft.world.item.ItemStack;
import sweetmagic.api.iitem.IWand;

public record WandInfo(ItemStack stack) {
    public IWand wand() {
        return stack.m_41720_() instanceof IWand wand ? wand : null;
    }

    public int level() {
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128451_(IWand.LEVEL);
    }
}
