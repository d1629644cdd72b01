// Stand-in for SweetMagic's Aether Recovery Book: use refills MF of the IMFTool items in the player's
// inventory that are not full, and is spent (not by creative players).
package sweetmagic.init.item.magic;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import sweetmagic.api.iitem.IMFTool;

public class AetherRecoveryBook extends Item {
    public final int healMF;

    public AetherRecoveryBook(int healMF) {
        super(new Item.Properties());
        this.healMF = healMF;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        return use(world, player, hand);
    }

    // The two lambdas below compile to lambda$use$0(ItemStack) and lambda$use$1(int, ItemStack), which
    // the mod's mixin names: keep them the only lambdas of this class, in this order.
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack book = player.m_21120_(hand);
        if (world.m_5776_()) {
            return InteractionResultHolder.m_19092_(book, true);
        }
        int healMF = this.healMF;
        Inventory inventory = player.m_150109_();
        List<ItemStack> targets = Stream.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)
                .flatMap(List::stream)
                .filter(stack -> stack.m_41720_() instanceof IMFTool tool && !tool.isMaxMF(stack))
                .toList();
        if (targets.isEmpty()) {
            return InteractionResultHolder.m_19100_(book);
        }
        targets.forEach(stack -> ((IMFTool) stack.m_41720_()).insetMF(stack, healMF));
        if (!player.m_150110_().f_35937_) {
            book.m_41764_(book.m_41613_() - 1);
        }
        return InteractionResultHolder.m_19090_(book);
    }
}
