/*
 * Drives an entity's death through its own death call, then its drop call if needed. Loot is
 * generated directly through LootForceUtil only when neither call produced drops and nothing was
 * canceled. A per-thread Attempt records what the event handlers saw while those calls ran: the
 * death event, the drops event and whether it held items, any item entity joining a level, and a
 * drop-hook completion report. Handlers record only while an Attempt is active on the current
 * thread. The entity-specific handlers also require the event's entity to be that Attempt's
 * target.
 */
package com.zalvibex.health;

import com.zalvibex.agent.SweetMagicTinkerAgentHooks;
import com.zalvibex.util.LootForceUtil;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EndingDeathDropRecovery {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A ThreadLocal lets a nested call for another entity run its own Attempt. The finally block
     * restores the outer Attempt, so the outer call keeps its recorded state.
     */
    private static final ThreadLocal<Attempt> ACTIVE_ATTEMPT = new ThreadLocal<>();

    private EndingDeathDropRecovery() {
    }

    public static void dieWithDropRecovery(LivingEntity target, DamageSource source, Player player) {
        if (target == null || source == null || target.m_9236_().m_5776_() || target.m_213877_()) {
            return;
        }

        Attempt previous = ACTIVE_ATTEMPT.get();
        Attempt attempt = new Attempt(target);
        ACTIVE_ATTEMPT.set(attempt);
        try {
            // The death call runs only when the target's f_20890_ flag is false. Its errors are
            // logged and swallowed so the fallback steps still run.
            if (!target.f_20890_) {
                try {
                    SweetMagicTinkerAgentHooks.runEndingDeathDispatch(target, () -> target.m_6667_(source));
                } catch (Throwable error) {
                    LOGGER.debug("[EndingDeathRecovery] native death call failed entity={}",
                            EntityType.m_20613_(target.m_6095_()), error);
                }
            }
            // Stops as soon as the game's path is known to have handled things. That covers either
            // event being canceled, the drops list being non-empty when observed, or any item
            // entity joining a level.
            if (attempt.deathCanceled() || attempt.dropCanceled() || attempt.hasDropOutput()) {
                return;
            }
            // The drop call is made directly only if the death call never reached it. Neither a
            // completion report nor a drops event counts as reaching it otherwise.
            if (!attempt.dropHookCompleted && !attempt.dropEventObserved) {
                try {
                    target.m_6668_(source);
                } catch (Throwable error) {
                    LOGGER.debug("[EndingDeathRecovery] entity drop hook failed entity={}",
                            EntityType.m_20613_(target.m_6095_()), error);
                }
            }
            if (attempt.dropCanceled() || attempt.hasDropOutput()) {
                return;
            }

            // The second argument is 0 without a player, and the third is true only when a player
            // is given. The returned list is used here only for its size in the log.
            List<ItemStack> forced = LootForceUtil.generateEntityLoot(
                    target,
                    player == null ? 0.0F : player.m_36336_(),
                    player != null,
                    source,
                    player);
            LOGGER.debug("[EndingDeathRecovery] empty native drop path recovered entity={} forcedDrops={}",
                    EntityType.m_20613_(target.m_6095_()), forced.size());
        } finally {
            if (previous == null) {
                ACTIVE_ATTEMPT.remove();
            } else {
                ACTIVE_ATTEMPT.set(previous);
            }
        }
    }

    /**
     * LOWEST priority with receiveCanceled means the handler also sees canceled events. The cancel
     * state itself is read later through deathCanceled().
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void observeDeath(LivingDeathEvent event) {
        Attempt attempt = activeFor(event.getEntity());
        if (attempt != null) {
            attempt.deathEvent = event;
        }
    }

    public static void observeCompletedDropHook(LivingEntity entity) {
        Attempt attempt = activeFor(entity);
        if (attempt != null) {
            attempt.dropHookCompleted = true;
        }
    }

    /**
     * HIGHEST priority records whether the list had items before other handlers change it. The |=
     * keeps the flag true if several drops events fire for the same target.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void observeDrops(LivingDropsEvent event) {
        Attempt attempt = activeFor(event.getEntity());
        if (attempt != null) {
            attempt.dropEvent = event;
            attempt.dropEventObserved = true;
            attempt.dropCollectionHadItems |= !event.getDrops().isEmpty();
        }
    }

    /**
     * This handler does not check the target. Any item entity joining any level on this thread
     * while an Attempt is active counts as drop output.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void observeItemSpawn(EntityJoinLevelEvent event) {
        Attempt attempt = ACTIVE_ATTEMPT.get();
        if (attempt != null && event.getEntity() instanceof ItemEntity) {
            attempt.itemSpawnObserved = true;
        }
    }

    /**
     * Returns the Attempt only when the entity is the same instance as its target. Events for
     * other entities during the call are ignored.
     */
    private static Attempt activeFor(LivingEntity entity) {
        Attempt attempt = ACTIVE_ATTEMPT.get();
        return attempt != null && attempt.target == entity ? attempt : null;
    }

    /**
     * Mutable record for one call, written by the event handlers and read by dieWithDropRecovery
     * on the same thread.
     */
    private static final class Attempt {
        private final LivingEntity target;
        private LivingDeathEvent deathEvent;
        private LivingDropsEvent dropEvent;
        private boolean dropHookCompleted;
        private boolean dropEventObserved;
        private boolean dropCollectionHadItems;
        private boolean itemSpawnObserved;

        private Attempt(LivingEntity target) {
            this.target = target;
        }

        private boolean deathCanceled() {
            return deathEvent != null && deathEvent.isCanceled();
        }

        private boolean dropCanceled() {
            return dropEvent != null && dropEvent.isCanceled();
        }

        private boolean hasDropOutput() {
            return dropCollectionHadItems || itemSpawnObserved;
        }
    }
}
