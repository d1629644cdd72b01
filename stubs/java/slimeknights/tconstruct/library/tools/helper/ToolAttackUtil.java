// Stand-in for Tinkers' Construct's ToolAttackUtil: a tool's melee attack; damage from the attack stat
// through the melee damage hooks, knockback through beforeMeleeHit, then the hurt and afterMeleeHit or
// failedMeleeHit, and one point of tool damage for a hit.
package slimeknights.tconstruct.library.tools.helper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public final class ToolAttackUtil {
    public static final float BASE_KNOCKBACK = 0.4F;

    private ToolAttackUtil() {
    }

    public static boolean attackEntity(IToolStackView tool, LivingEntity attacker, InteractionHand hand, Entity target) {
        return attackEntity(tool, attacker, hand, target, 1.0F, false);
    }

    /** Returns whether the target was hurt. A broken tool does not attack. */
    public static boolean attackEntity(IToolStackView tool, LivingEntity attacker, InteractionHand hand, Entity target, float cooldown, boolean isExtraAttack) {
        if (tool.isBroken() || target == null) {
            return false;
        }
        Player player = attacker instanceof Player p ? p : null;
        LivingEntity livingTarget = target instanceof LivingEntity living ? living : null;
        EquipmentSlot slot = hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        ToolAttackContext context = new ToolAttackContext(attacker, player, hand, slot, target, livingTarget, false, cooldown, isExtraAttack);

        // Damage here starts from the tool's attack stat alone and is not scaled by the cooldown
        // argument, unlike Tinkers' Construct, which works from the attacker's attack attribute
        // and weakens hits made before the cooldown has recharged.
        float baseDamage = tool.getStats().get(ToolStats.ATTACK_DAMAGE);
        float damage = baseDamage;
        for (ModifierEntry entry : tool.getModifierList()) {
            for (MeleeDamageModifierHook hook : entry.getHooks(ModifierHooks.MELEE_DAMAGE)) {
                damage = hook.getMeleeDamage(tool, entry, context, baseDamage, damage);
            }
        }
        // The knockback gathered through beforeMeleeHit is never applied to the target in this
        // stub, while Tinkers' Construct pushes the target back by that amount.
        float knockback = BASE_KNOCKBACK;
        for (ModifierEntry entry : tool.getModifierList()) {
            for (MeleeHitModifierHook hook : entry.getHooks(ModifierHooks.MELEE_HIT)) {
                knockback = hook.beforeMeleeHit(tool, entry, context, damage, BASE_KNOCKBACK, knockback);
            }
        }

        float healthBefore = livingTarget == null ? 0.0F : livingTarget.m_21223_();
        DamageSource source = player != null ? attacker.m_269291_().m_269075_(player) : attacker.m_269291_().m_269333_(attacker);
        boolean hit = target.m_6469_(source, damage);
        if (!hit) {
            for (ModifierEntry entry : tool.getModifierList()) {
                for (MeleeHitModifierHook hook : entry.getHooks(ModifierHooks.MELEE_HIT)) {
                    hook.failedMeleeHit(tool, entry, context, damage);
                }
            }
            return false;
        }
        float damageDealt = livingTarget == null ? damage : healthBefore - livingTarget.m_21223_();
        for (ModifierEntry entry : tool.getModifierList()) {
            for (MeleeHitModifierHook hook : entry.getHooks(ModifierHooks.MELEE_HIT)) {
                hook.afterMeleeHit(tool, entry, context, damageDealt);
            }
        }
        ToolDamageUtil.damageAnimated(tool, 1, attacker, slot);
        return true;
    }
}
