// Stand-in for Minecraft's Items: the vanilla items the code names.
package net.minecraft.world.item;

public final class Items {
    /** Air, the item of an empty stack. */
    public static final Item f_41852_ = new Item(new Item.Properties());
    /** The empty bucket. */
    public static final Item f_42446_ = new Item(new Item.Properties().m_41487_(16));
    /** A compass, whose model reads the angle property. */
    public static final Item f_42522_ = new Item(new Item.Properties());
    /** The clock, whose model reads the time property. */
    public static final Item f_42524_ = new Item(new Item.Properties());
    /** The repair material of the wand tier. */
    public static final Item f_42585_ = new Item(new Item.Properties());
    /** The recovery compass, whose model reads the angle property. */
    public static final Item f_220211_ = new Item(new Item.Properties());

    private Items() {
    }
}
