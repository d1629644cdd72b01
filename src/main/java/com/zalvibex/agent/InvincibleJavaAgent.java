/*
 * A static facade over SweetMagicTinkerAgentHooks and SweetMagicTinkerAgentBootstrap. protect
 * registers an "aegis" for a living player at a given health, and once the bootstrap is installed
 * it also prepares a data gateway for the class of the player's m_20088_() object. It then reports
 * whether the registration is present. The remaining methods forward installation, removal and
 * lookups.
 */
package com.zalvibex.agent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class InvincibleJavaAgent {

    private InvincibleJavaAgent() {
    }

    public static boolean protect(Player player) {
        // A null player becomes NaN here, which the overload below rejects, so no null reaches the
        // hooks.
        return protect(player, player == null ? Float.NaN : player.m_21223_());
    }

    public static boolean protect(Player player, float health) {
        // Rejects NaN, infinities and zero or negative health, so only a positive finite value is
        // ever registered.
        if (player == null || !Float.isFinite(health) || health <= 0.0F) {
            return false;
        }

        SweetMagicTinkerAgentHooks.activateAegis(player, health);
        if (SweetMagicTinkerAgentBootstrap.isInstalled()) {
            SweetMagicTinkerAgentMain.ensureAegisDataGateway(((Object) player.m_20088_()).getClass());
        }

        // The result is read back from the registry rather than assumed, so false means
        // activateAegis left nothing registered.
        return SweetMagicTinkerAgentHooks.isAegisRegistered(player);
    }

    public static boolean install() {
        return SweetMagicTinkerAgentBootstrap.install();
    }

    public static boolean isInstalled() {
        return SweetMagicTinkerAgentBootstrap.isInstalled();
    }

    public static void unprotect(Player player) {
        SweetMagicTinkerAgentHooks.deactivateAegis(player);
    }

    public static boolean isProtected(LivingEntity entity) {
        return SweetMagicTinkerAgentHooks.isAegisRegistered(entity);
    }

    public static Float lockedHealth(LivingEntity entity) {
        float health = SweetMagicTinkerAgentHooks.getRegisteredAegisHealth(entity);
        // A non-finite value from the hooks means "no locked health" and is returned as null.
        return Float.isFinite(health) ? health : null;
    }
}
