// Stand-in for SweetMagic's SMWand: the wand item. Use casts the selected spell (SHOT and CHARGE spells
// on release after charging); MF, level and spell slots live in the stack's NBT (see IWand).
package sweetmagic.init.item.magic;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import sweetmagic.api.iitem.IMagic;
import sweetmagic.api.iitem.IWand;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;

public class SMWand extends Item implements IWand {
    /** Ticks a SHOT or CHARGE spell must be charged before release casts it. */
    public static final int MIN_CHARGE = 10;

    public final String name;
    public final int tier;
    public final int maxMF;
    public final int slot;

    public SMWand(String name, int tier, int maxMF, int slot) {
        super(new Item.Properties().m_41487_(1));
        this.name = name;
        this.tier = tier;
        this.maxMF = maxMF;
        this.slot = slot;
    }

    @Override
    public int getSlot() {
        return slot;
    }

    @Override
    public int getMaxMF(ItemStack stack) {
        return maxMF;
    }

    @Override
    public boolean isCreativeWand() {
        return name.startsWith("creative");
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        WandInfo wandInfo = new WandInfo(stack);
        ItemStack magicStack = getSlotItem(player, wandInfo);
        if (!(magicStack.m_41720_() instanceof IMagic magic)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (magic.getMagicType() != null && magic.getMagicType().isCharge()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        magicAction(new PlayerInfo(player), wandInfo, new MagicInfo(magicStack));
        return InteractionResultHolder.m_19092_(stack, world.m_5776_());
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public void m_5551_(ItemStack stack, Level world, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player) || m_8105_(stack) - timeLeft < MIN_CHARGE) {
            return;
        }
        WandInfo wandInfo = new WandInfo(stack);
        ItemStack magicStack = getSlotItem(player, wandInfo);
        if (magicStack.m_41720_() instanceof IMagic) {
            magicAction(new PlayerInfo(player), wandInfo, new MagicInfo(magicStack));
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("MF: " + getMF(stack) + " / " + getMaxMF(stack)));
        ItemStack magicStack = getSlotItem(null, new WandInfo(stack));
        if (!magicStack.m_41619_()) {
            tooltip.add(magicStack.m_41786_());
        }
    }
}
