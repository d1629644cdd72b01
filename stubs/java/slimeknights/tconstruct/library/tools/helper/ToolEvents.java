// Stand-in for Tinkers' Construct's tool event handlers on the Forge bus: the armor hooks of the hurt
// entity's equipment (DamageBlock cancels the attack, ModifyDamage changes the hurt amount).
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.armor.DamageBlockModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.armor.ModifyDamageModifierHook;
import slimeknights.tconstruct.library.tools.context.EquipmentContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public final class ToolEvents {
    private static boolean initialized;

    private ToolEvents() {
    }

    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingAttackEvent.class, ToolEvents::livingAttack);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, ToolEvents::livingHurt);
        }
    }

    static void livingAttack(LivingAttackEvent event) {
        EquipmentContext context = new EquipmentContext(event.getEntity());
        if (isDamageBlocked(context, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    static void livingHurt(LivingHurtEvent event) {
        EquipmentContext context = new EquipmentContext(event.getEntity());
        if (context.hasModifiableArmor()) {
            event.setAmount(modifyDamageTaken(context, event.getSource(), event.getAmount()));
        }
    }

    public static boolean isDamageBlocked(EquipmentContext context, DamageSource source, float amount) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            IToolStackView tool = context.getToolInSlot(slot);
            if (tool == null || tool.isBroken()) {
                continue;
            }
            for (ModifierEntry entry : tool.getModifierList()) {
                for (DamageBlockModifierHook hook : entry.getHooks(ModifierHooks.DAMAGE_BLOCK)) {
                    if (hook.isDamageBlocked(tool, entry, context, slot, source, amount)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Direct damage is damage whose direct entity is its causing entity (a melee hit). */
    public static float modifyDamageTaken(EquipmentContext context, DamageSource source, float amount) {
        boolean isDirectDamage = source.m_7639_() != null && source.m_7640_() == source.m_7639_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            IToolStackView tool = context.getToolInSlot(slot);
            if (tool == null || tool.isBroken()) {
                continue;
            }
            for (ModifierEntry entry : tool.getModifierList()) {
                for (ModifyDamageModifierHook hook : entry.getHooks(ModifierHooks.MODIFY_DAMAGE)) {
                    amount = hook.modifyDamageTaken(tool, entry, context, slot, source, amount, isDirectDamage);
                }
            }
        }
        return amount;
    }
}
