/*
 * Defines an item whose use on the server toggles a world-wide time stop held in TimeDataHandler.
 * If no stop is active, the user becomes the manipulator, the stop starts and ModNetwork
 * broadcasts it; if a stop is active, it ends. Its m_7626_ result and tooltip use literal strings
 * through TextUtils instead of translation keys.
 */
package com.zalvibex.item;

import com.zalvibex.network.ModNetwork;
import com.zalvibex.time.TimeDataHandler;
import com.zalvibex.util.TextUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class timeclock extends Item {
    public timeclock() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public @NotNull Component m_7626_(@NotNull ItemStack stack) {
        return TextUtils.rainbow("缄时怀表");
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the server side with a ServerPlayer changes state. The client, and any other case,
        // falls through to the m_19090_ result.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            TimeDataHandler data = TimeDataHandler.get();

            if (!data.isTimeStopped()) {
                // When warnTimeStopIncompatible returns true, nothing starts and the m_19100_
                // result is returned instead.
                if (data.warnTimeStopIncompatible(player)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                // The manipulator is set before the stop begins. stopTime is then forced to -1,
                // and that -1 is what syncTimeStop sends along with the player's m_20148_() value.
                data.setTimeManipulator(player);
                data.startWorldTimeStop(level);
                data.stopTime = -1;

                ModNetwork.syncTimeStop(sp.f_8924_, true, data.stopTime, player.m_20148_());
            } else {
                // Any use while a stop is active ends it, since no manipulator check is made on
                // this path.
                data.stopWorldTimeStop(level);
            }
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // Adds a blank line, a rainbow title and four literal lines with fixed hex colors; the
        // last line goes through m_6881_() before ITALIC is applied, and super runs last.
        tooltip.add(Component.m_237119_());

        tooltip.add(TextUtils.rainbow("零刻星仪 - 缄时怀表"));

        tooltip.add(TextUtils.color("群星将秒针藏入深蓝的夹页，万象于此失声。", 0x9BE7FF));

        tooltip.add(TextUtils.color("轻合表盖，零刻律令便自齿轮深处醒来。", 0xF7D37A));

        tooltip.add(TextUtils.color("再启一次，被封存的瞬息将重新流回世界。", 0xC6A4FF));

        tooltip.add(TextUtils.color("「它并未征服时间，只是让时间忘记了下一步。」", 0x8F8AA8)
                .m_6881_()
                .m_130940_(ChatFormatting.ITALIC));

        super.m_7373_(stack, level, tooltip, flag);
    }
}
