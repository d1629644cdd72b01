// Stand-in for Minecraft's Blocks: the vanilla blocks the code names.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /** Air: the state of every position that holds no block. */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_().m_278788_().m_222994_());

    /** Lava: a liquid without loot that gives light 15. */
    public static final Block f_49991_ = new Block(BlockBehaviour.Properties.m_284310_()
            .m_278788_().m_222994_().m_280170_().m_60953_(state -> 15));

    private Blocks() {
    }
}
