/*
 * After vanilla handles a player-abilities packet on the client, this passes the packet to
 * InvincibleClientMovementEvents so the movement logic can record the server's flight state.
 */
package com.zalvibex.mixins;

import com.zalvibex.event.InvincibleClientMovementEvents;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 客户端记录服务端下发的飞行能力。 */
@Mixin(value = ClientPacketListener.class, priority = Integer.MAX_VALUE)
public abstract class InvincibleClientAbilitiesMixin {

    /**
     * Runs at TAIL and cancels nothing, so vanilla's handling of the packet is unchanged.
     */
    @Inject(method = "handlePlayerAbilities", at = @At("TAIL"))
    private void sweetmagictinker$captureServerFlight(ClientboundPlayerAbilitiesPacket packet, CallbackInfo ci) {
        InvincibleClientMovementEvents.acceptServerAbilities(packet);
    }
}
