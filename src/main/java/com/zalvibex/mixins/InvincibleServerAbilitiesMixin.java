/*
 * After the server has handled a player abilities packet, and only for a player with an active
 * InvincibleState, passes the packet's m_134264_ value to InvincibleState.updateFlightAuthority
 * and then calls m_6885_ on that player.
 */
package com.zalvibex.mixins;

import com.zalvibex.effect.InvincibleState;

import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerGamePacketListenerImpl.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleServerAbilitiesMixin
{
    /**
     * Shadowed ServerPlayer field of the listener, used as the player the handled packet is
     * applied to.
     */
    @Shadow public ServerPlayer f_9743_;

    /**
     * At TAIL the original handling has already run, so the recorded value and the following
     * m_6885_ call come after any change the handler made.
     */
    @Inject(method = "handlePlayerAbilities", at = @At("TAIL"))
    private void sweetmagictinker$rememberInvincibleFlight(
            final ServerboundPlayerAbilitiesPacket packet,
            final CallbackInfo ci)
    {
        if (InvincibleState.isActive(this.f_9743_))
        {
            InvincibleState.updateFlightAuthority(this.f_9743_, packet.m_134264_());
            this.f_9743_.m_6885_();
        }
    }
}
