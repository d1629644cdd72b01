// Stand-in for SweetMagic's IWand: a wand holding spells in slots (stack NBT), casting the selected one
// with its MF cost and recast, and gaining levels from casts.
package sweetmagic.api.iitem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.tile.inventory.SMInventory;

public interface IWand extends IMFTool {
    String MF = "mf";
    String LEVEL = "level";
    String EXP = "exp";
    String SELECT_SLOT = "selectSlot";
    String ADVANCED = "advanced";
    /** Game time until which a spell stack is recasting, kept on the spell stack inside the wand. */
    String RECAST = "recastTime";

    /** Number of spell slots. */
    int getSlot();

    boolean isCreativeWand();

    /** The wand in the main hand, else in the off hand, else the empty stack. */
    static ItemStack getWand(Player player) {
        ItemStack main = player.m_21205_();
        if (!main.m_41619_() && main.m_41720_() instanceof IWand) {
            return main;
        }
        ItemStack off = player.m_21206_();
        return !off.m_41619_() && off.m_41720_() instanceof IWand ? off : ItemStack.f_41583_;
    }

    default CompoundTag getNBT(ItemStack stack) {
        return stack.m_41784_();
    }

    @Override
    default int getMF(ItemStack stack) {
        return getNBT(stack).m_128451_(MF);
    }

    @Override
    default void setMF(ItemStack stack, int mf) {
        getNBT(stack).m_128405_(MF, Math.max(0, Math.min(mf, getMaxMF(stack))));
    }

    default int getWandLevel(ItemStack stack) {
        return getNBT(stack).m_128451_(LEVEL);
    }

    default boolean canUseMagic(ItemStack stack, int mf) {
        return isCreativeWand() || getMF(stack) >= mf;
    }

    default int getSelectSlot(ItemStack stack) {
        return Math.floorMod(getNBT(stack).m_128451_(SELECT_SLOT), Math.max(1, getSlot()));
    }

    /** The spell stack in the selected slot. */
    default ItemStack getSlotItem(Player player, WandInfo wandInfo) {
        return new SMInventory.WandInventory(wandInfo).getStackInSlot(getSelectSlot(wandInfo.stack()));
    }

    default int getCostMF(Player player, ItemStack stack, MagicInfo magicInfo) {
        IMagic magic = magicInfo.magic();
        return magic == null || isCreativeWand() ? 0 : Math.max(0, magic.getUseMF());
    }

    /** The MF left once the spell is paid for. */
    default int setMF(Player player, ItemStack stack, MagicInfo magicInfo) {
        return Math.max(0, getMF(stack) - getCostMF(player, stack, magicInfo));
    }

    default int getRecastTime(Player player, ItemStack stack, MagicInfo magicInfo) {
        IMagic magic = magicInfo.magic();
        return magic == null ? 0 : Math.max(0, magic.getRecastTime());
    }

    /** Ticks left before the spell stack can be cast again. */
    default int getRecast(Level world, ItemStack magicStack) {
        CompoundTag tag = magicStack.m_41783_();
        return tag == null ? 0 : (int) Math.max(0L, Math.min(Integer.MAX_VALUE, tag.m_128454_(RECAST) - world.m_46467_()));
    }

    /** Spell power for a wand level. */
    default float getPower(float level) {
        return 1.0F + level * 0.2F;
    }

    default void magicAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        if (!magicActionBeforeCheck(playerInfo, wandInfo, magicInfo)) {
            return;
        }
        magicActionAfter(playerInfo, wandInfo, magicInfo, onAction(playerInfo, wandInfo, magicInfo));
    }

    /** A spell, no recast running and enough MF (creative players need none). */
    default boolean magicActionBeforeCheck(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        Player player = playerInfo.player();
        return magicInfo.magic() != null && getRecast(playerInfo.world(), magicInfo.stack()) <= 0
                && (player.m_150110_().f_35937_ || canUseMagic(wandInfo.stack(), getCostMF(player, wandInfo.stack(), magicInfo)));
    }

    default boolean onAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        return magicInfo.magic() != null && magicInfo.magic().onItemAction(playerInfo, wandInfo, magicInfo);
    }

    /** On the server after a successful cast: pays MF, starts the recast on the slot and adds exp. */
    default void magicActionAfter(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo, boolean success) {
        if (!success || playerInfo.client()) {
            return;
        }
        Player player = playerInfo.player();
        ItemStack stack = wandInfo.stack();
        int recast = getRecastTime(player, stack, magicInfo);
        if (!player.m_150110_().f_35937_) {
            setMF(stack, setMF(player, stack, magicInfo));
        }
        if (recast > 0) {
            SMInventory.WandInventory inventory = new SMInventory.WandInventory(wandInfo);
            ItemStack magicStack = inventory.getStackInSlot(getSelectSlot(stack));
            if (!magicStack.m_41619_()) {
                magicStack.m_41784_().m_128356_(RECAST, playerInfo.world().m_46467_() + recast);
                inventory.writeBack();
            }
        }
        levelUpCheck(playerInfo.world(), player, stack, getAddExp(player, magicInfo), true);
    }

    default int getAddExp(Player player, MagicInfo magicInfo) {
        return magicInfo.magic() == null ? 1 : Math.max(1, magicInfo.magic().getUseMF() / 10);
    }

    default int getMaxLevel() {
        return 100;
    }

    /** Adds exp; each level needs 100 exp per level reached, up to getMaxLevel. */
    default void levelUpCheck(Level world, Player player, ItemStack stack, int addExp, boolean isFirst) {
        if (isCreativeWand()) {
            return;
        }
        CompoundTag tags = getNBT(stack);
        int level = tags.m_128451_(LEVEL);
        int exp = tags.m_128451_(EXP) + Math.max(0, addExp);
        while (level < getMaxLevel() && exp >= (level + 1) * 100) {
            exp -= (level + 1) * 100;
            level++;
        }
        tags.m_128405_(LEVEL, level);
        tags.m_128405_(EXP, exp);
        checkAdavanced(player, stack);
    }

    /** A wand at its max level becomes advanced once, and its holder is told. */
    default void checkAdavanced(Player player, ItemStack stack) {
        CompoundTag tags = getNBT(stack);
        if (tags.m_128451_(LEVEL) >= getMaxLevel() && !tags.m_128471_(ADVANCED)) {
            tags.m_128379_(ADVANCED, true);
            player.m_5661_(Component.m_237115_("tip.sweetmagic.wand_advanced"), true);
        }
    }

    /** Amplifier + 1 of the player's effect, 0 without it. */
    default int getPotionLevel(Player player, MobEffect effect) {
        MobEffectInstance instance = player.m_21124_(effect);
        return instance == null ? 0 : instance.m_19564_() + 1;
    }

    default void playSound(Level world, Player player, SoundEvent sound, float volume, float pitch) {
        world.m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
