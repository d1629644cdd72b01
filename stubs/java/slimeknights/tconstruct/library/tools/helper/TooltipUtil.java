// Stand-in for Tinkers' Construct's TooltipUtil: a tool's tooltip (modifier names, stats when shift is
// held, then the modifiers' tooltip hooks).
package slimeknights.tconstruct.library.tools.helper;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.IToolStat;

public final class TooltipUtil {
    /** ItemStack hide flag for the vanilla attribute lines, which the tool tooltip replaces. */
    public static final int HIDE_MODIFIERS = 2;

    private TooltipUtil() {
    }

    public static void addInformation(IModifiable item, ItemStack stack, Level level, List<Component> tooltip, TooltipKey tooltipKey, TooltipFlag tooltipFlag) {
        if (!ToolStack.isInitialized(stack)) {
            return;
        }
        ToolStack tool = ToolStack.from(stack);
        if (tool.isBroken()) {
            tooltip.add(Component.m_237115_("tooltip.tconstruct.broken").m_130940_(ChatFormatting.RED));
        }
        for (ModifierEntry entry : tool.getModifierList()) {
            if (entry.getModifier().shouldDisplay(tooltipFlag.m_7050_())) {
                tooltip.add(entry.getModifier().getDisplayName(tool, entry));
            }
        }
        if (tooltipKey == TooltipKey.SHIFT) {
            for (Map.Entry<IToolStat<?>, Float> stat : tool.getStats().getValues().entrySet()) {
                // Each stat line shows the raw float after its translation key, while Tinkers'
                // Construct formats the value through the stat itself.
                tooltip.add(Component.m_237115_("tool_stat." + stat.getKey().getName().m_135827_() + "." + stat.getKey().getName().m_135815_())
                        .m_130946_(": " + stat.getValue()));
            }
        }
        Player player = SafeClientAccess.getPlayer();
        for (ModifierEntry entry : tool.getModifierList()) {
            for (TooltipModifierHook hook : entry.getHooks(ModifierHooks.TOOLTIP)) {
                hook.addTooltip(tool, entry, player, tooltip, tooltipKey, tooltipFlag);
            }
        }
    }

    /** Tools with a loaded definition hide the vanilla attribute lines. */
    public static int getModifierHideFlags(ToolDefinition definition) {
        return definition.isDataLoaded() ? HIDE_MODIFIERS : 0;
    }
}
