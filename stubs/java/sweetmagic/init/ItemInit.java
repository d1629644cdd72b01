// Stand-in for SweetMagic's ItemInit: the SweetMagic items the mod names.
package sweetmagic.init;

import net.minecraft.world.item.Item;

public final class ItemInit {
    /** Accessory counted in a porch by the wand's exp bonus. */
    public static final Item magicians_grobe = new Item(new Item.Properties().m_41487_(1));

    private ItemInit() {
    }
}
