/*
 * Defines the genesis core item. Its m_7626_ override returns TextUtils.rainbow applied to the
 * translated text of its item key, and its m_7373_ override puts a blank line and three colored
 * translated lines into the tooltip ahead of anything the parent adds.
 */
package com.zalvibex.item;

import com.zalvibex.util.TextUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenesisCoreItem extends Item {
    public GenesisCoreItem() {
        super(new Properties().m_41486_());
    }

    @Override
    public @NotNull Component m_7626_(@NotNull ItemStack stack) {
        // The key is resolved to a plain string with getString first, because TextUtils.rainbow is
        // given text here and not a component; the result therefore follows the current language.
        return TextUtils.rainbow(Component.m_237115_("item.sweetmagictinker.genesis_core").getString());
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack,
                        @Nullable Level level,
                        @NotNull List<Component> tooltip,
                        @NotNull TooltipFlag flag) {
        // The blank separator comes first and super runs last, so any lines the parent adds follow
        // these three.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.genesis_core.1")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.genesis_core.2")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.genesis_core.3")
                .m_130940_(ChatFormatting.GOLD));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
