/*
 * Forge-bus handlers that stop a player from being attacked, hurt, damaged or killed while
 * protective conditions hold. The attack and death handlers check the HEALTH_LOCK and BOW_ALTHOUGH
 * effects through m_21023_ as well as InvincibleState.isActive, while the hurt and final-damage
 * handlers check only InvincibleState. Every matching case cancels the event, and the
 * InvincibleState cases also call InvincibleJavaAgent.protect.
 */
package com.zalvibex.event;

import com.zalvibex.agent.InvincibleJavaAgent;
import com.zalvibex.effect.InvincibleState;
import com.zalvibex.effect.ModEffects;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ELivingEvent {

    @SubscribeEvent
    public static void SUPERARMOR(LivingAttackEvent event) {
        // The three checks are independent, so several can match in one call; the last match
        // decides f_19802_, which means an active InvincibleState leaves it at 20 rather than 1.
        if (event.getEntity() instanceof Player player) {
            if (player.m_21023_(ModEffects.HEALTH_LOCK.get())) {
                player.f_19802_ = 1;
                event.setCanceled(true);
            }
            if(player.m_21023_(ModEffects.BOW_ALTHOUGH.get())) {
                player.f_19802_ = 1;
                event.setCanceled(true);
            }

            if (InvincibleState.isActive(player)) {
                InvincibleJavaAgent.protect(player);
                player.f_19802_ = 20;
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void protectFromHurt(LivingHurtEvent event) {
        // The same InvincibleState guard is repeated in each later damage phase, so an attack that
        // is not cancelled at LivingAttackEvent is still cancelled here.
        if (event.getEntity() instanceof Player player && InvincibleState.isActive(player)) {
            InvincibleJavaAgent.protect(player);
            player.f_19802_ = 20;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void protectFromFinalDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof Player player && InvincibleState.isActive(player)) {
            InvincibleJavaAgent.protect(player);
            player.f_19802_ = 20;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void SUPERARMORR(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {

            // Unlike the attack handler, this one leaves f_19802_ alone; the effect cases pass
            // m_21233_ to m_21153_ before cancelling death, while the InvincibleState case only
            // cancels.
            if (player.m_21023_(ModEffects.HEALTH_LOCK.get())) {
                player.m_21153_(player.m_21233_());
                event.setCanceled(true);
            }
            if(player.m_21023_(ModEffects.BOW_ALTHOUGH.get())) {
                player.m_21153_(player.m_21233_());
                event.setCanceled(true);
            }

            if (InvincibleState.isActive(player)) {
                InvincibleJavaAgent.protect(player);
                event.setCanceled(true);
            }
        }
    }

}
