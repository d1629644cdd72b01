/*
 * Intercepts Entity.remove and Entity.setRemoved so that a Player with an active InvincibleState
 * is not removed for the KILLED reason. The shared check resets two player fields and calls
 * InvincibleState.repairBeforeRead before the removal is cancelled. Other entities, other reasons
 * and inactive players pass through unchanged.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleRemovalMixin
{
    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$guardInvincibleRemoval(
            final Entity.RemovalReason reason,
            final CallbackInfo ci)
    {
        if (this.sweetmagictinker$blockRemoval(reason, ci))
            ci.cancel();
    }

    /**
     * setRemoved gets the same check, so a KILLED removal is also stopped when it arrives through
     * this method rather than through remove.
     */
    @Inject(method = "setRemoved", at = @At("HEAD"), cancellable = true)
    private void sweetmagictinker$guardDirectRemovedState(
            final Entity.RemovalReason reason,
            final CallbackInfo ci)
    {
        if (this.sweetmagictinker$blockRemoval(reason, ci))
            ci.cancel();
    }

    /**
     * Returns true only when the entity is a Player, InvincibleState.isActive holds and the reason
     * is KILLED; cancelling is left to the two callers.
     */
    private boolean sweetmagictinker$blockRemoval(
            final Entity.RemovalReason reason,
            final CallbackInfo ci)
    {
        if (!((Object) this instanceof Player player)
                || (!InvincibleState.isActive(player)
                        || reason != Entity.RemovalReason.KILLED))
            return false;

        // Clear the death flag and death timer before repairing the player.
        player.f_20890_ = false;
        player.f_20919_ = 0;
        // The repair runs inside the check, so every true result has already applied these side
        // effects before the caller cancels.
        InvincibleState.repairBeforeRead(player);
        return true;
    }
}
