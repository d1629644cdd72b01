// Stand-in for Minecraft's UseOnContext: who used which stack, with which hand.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's, this stub holds no block hit, so it gives no clicked position, face or
 * location.
 */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
    }

    public ItemStack m_43722_() {
        return stack;
    }

    public Player m_43723_() {
        return player;
    }

    public InteractionHand m_43724_() {
        return hand;
    }

    public Level m_43725_() {
        return level;
    }
}
