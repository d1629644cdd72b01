// Stand-in for Tinkers' Construct's ToolDamageUtil: damaging a tool through the tool damage hooks; a tool
// whose damage reaches its durability breaks (and stays, broken).
package slimeknights.tconstruct.library.tools.helper;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.behavior.ToolDamageModifierHook;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public final class ToolDamageUtil {
    private ToolDamageUtil() {
    }

    /** The max damage shown to vanilla: the durability stat. */
    public static int getFakeMaxDamage(ItemStack stack) {
        if (!ToolStack.isInitialized(stack)) {
            return 0;
        }
        return ToolStack.from(stack).getStats().getInt(ToolStats.DURABILITY);
    }

    /** Returns true if this damage broke the tool. Creative players do not damage tools. */
    public static boolean damage(IToolStackView tool, int amount, LivingEntity entity, ItemStack stack) {
        if (amount <= 0 || tool.isBroken() || tool.isUnbreakable()) {
            return false;
        }
        if (entity instanceof Player player && player.m_150110_().f_35937_) {
            return false;
        }
        for (ModifierEntry entry : tool.getModifierList()) {
            for (ToolDamageModifierHook hook : entry.getHooks(ModifierHooks.TOOL_DAMAGE)) {
                amount = hook.onDamageTool(tool, entry, amount, entity);
                if (amount <= 0) {
                    return false;
                }
            }
        }
        tool.setDamage(tool.getDamage() + amount);
        return tool.isBroken();
    }

    /** Damages the tool held in the slot; returns true if it broke. */
    public static boolean damageAnimated(IToolStackView tool, int amount, LivingEntity entity, EquipmentSlot slot) {
        return damage(tool, amount, entity, entity == null ? null : entity.m_6844_(slot));
    }

    public static <T extends LivingEntity> void handleDamageItem(ItemStack stack, int amount, T damager, Consumer<T> onBroken) {
        if (damage(ToolStack.from(stack), amount, damager, stack)) {
            onBroken.accept(damager);
        }
    }
}
