// Stand-in for Tinkers' Construct's ToolAttackContext: who attacks what, with which hand, in a tool's
// melee attack.
package slimeknights.tconstruct.library.tools.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ToolAttackContext {
    private final LivingEntity attacker;
    private final Player playerAttacker;
    private final InteractionHand hand;
    private final EquipmentSlot slotType;
    private final Entity target;
    private final LivingEntity livingTarget;
    private final boolean critical;
    private final float cooldown;
    private final boolean extraAttack;

    public ToolAttackContext(LivingEntity attacker, Player playerAttacker, InteractionHand hand, EquipmentSlot slotType, Entity target,
                             LivingEntity livingTarget, boolean critical, float cooldown, boolean extraAttack) {
        this.attacker = attacker;
        this.playerAttacker = playerAttacker;
        this.hand = hand;
        this.slotType = slotType;
        this.target = target;
        this.livingTarget = livingTarget;
        this.critical = critical;
        this.cooldown = cooldown;
        this.extraAttack = extraAttack;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public Player getPlayerAttacker() {
        return playerAttacker;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public EquipmentSlot getSlotType() {
        return slotType;
    }

    public Entity getTarget() {
        return target;
    }

    public LivingEntity getLivingTarget() {
        return livingTarget;
    }

    public boolean isCritical() {
        return critical;
    }

    public float getCooldown() {
        return cooldown;
    }

    public boolean isFullyCharged() {
        return cooldown > 0.9F;
    }

    public boolean isExtraAttack() {
        return extraAttack;
    }

    public Level getLevel() {
        return attacker.m_9236_();
    }
}
