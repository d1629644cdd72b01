/*
 * Forces a living entity to die through a staged, tick-driven sequence that works around health
 * values which may not stick on the first write. stage() merges the target and an optional killer
 * into a shared concurrent map keyed by the target's UUID, then runs reconcile() at once; the
 * FORGE server-tick handler keeps calling reconcile() for queued entries. reconcile() rewrites
 * health to zero through HealthLedgerService, waits one tick after a physical commit, checks that
 * zero again, and only then dispatches death. An entry leaves the map once death is dispatched, or
 * when its target is collected, m_213877_() holds, or its m_7654_() is not the ticking server.
 */
package com.zalvibex.health;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EndingDeathVerdict {

    /**
     * Caps how many map entries one server tick examines; the counter also counts entries that get
     * dropped, so entries past the eighth in iteration order wait for a later tick.
     */
    private static final int MAX_RECONCILIATIONS_PER_TICK = 8;
    private static final long RETRY_INTERVAL_TICKS = 2L;
    /**
     * Keying by UUID makes repeated stage() calls for one entity share a single verdict, and the
     * concurrent map allows PENDING.remove while onServerTick iterates entrySet().
     */
    private static final Map<UUID, PendingVerdict> PENDING = new ConcurrentHashMap<>();

    private EndingDeathVerdict() {
    }

    /**
     * Queues a death verdict for the target (remembering the killer, if any)
     * and immediately attempts to reconcile it.
     */
    public static void stage(LivingEntity target, Player killer) {
        // Nothing is queued for a null target, when m_5776_() on its m_9236_() is true, or when
        // m_213877_() is already true.
        if (target == null || target.m_9236_().m_5776_() || target.m_213877_()) {
            return;
        }

        UUID id = target.m_20148_();
        // The merge keeps an existing verdict's confirm and dispatch state and refreshes its
        // target reference. A null killer leaves any earlier killerId in place. nextAttempt is
        // lowered to the current tick, so a restage skips any back-off: nextAttempt 102 at tick
        // 100 becomes 100.
        PendingVerdict verdict = PENDING.compute(id, (ignored, existing) -> {
            PendingVerdict resolved = existing == null ? new PendingVerdict(target) : existing;
            resolved.target = new WeakReference<>(target);
            if (killer != null) {
                resolved.killerId = killer.m_20148_();
            }
            resolved.nextAttempt = Math.min(resolved.nextAttempt, target.m_9236_().m_46467_());
            return resolved;
        });

        // The return value is ignored here; dropping finished or dead entries is left to
        // onServerTick.
        reconcile(target, verdict, target.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }

        int processed = 0;
        for (Map.Entry<UUID, PendingVerdict> entry : PENDING.entrySet()) {
            if (processed++ >= MAX_RECONCILIATIONS_PER_TICK) {
                break;
            }
            PendingVerdict verdict = entry.getValue();
            LivingEntity target = verdict.target.get();
            // Short-circuiting means reconcile() only runs for a target that is still referenced,
            // not m_213877_(), and owned by this server.
            boolean retain = target != null
                && !target.m_213877_()
                && target.m_9236_().m_7654_() == event.getServer()
                && reconcile(target, verdict, target.m_9236_().m_46467_());
            if (!retain) {
                if (target != null) {
                    RadicalHealthProjection.clear(target);
                }
                // The two-argument remove only deletes the mapping if it still holds this exact
                // verdict, so a new verdict created for the UUID in the meantime stays queued.
                PENDING.remove(entry.getKey(), verdict);
            }
        }
    }

    /**
     * Returns true to keep the verdict queued and false to drop it, which onServerTick acts on.
     */
    private static boolean reconcile(LivingEntity target, PendingVerdict verdict, long now) {
        if (verdict.deathDispatched || target.m_213877_()) {
            return false;
        }

        // confirmAfter of -1 means no commit is awaiting confirmation. After a commit at tick 100,
        // calls at tick 100 return true; at 101 zero is verified and death dispatched, or
        // nextAttempt becomes 101 and the rewrite below runs again in the same call.
        if (verdict.confirmAfter >= 0L) {
            if (now < verdict.confirmAfter) {
                return true;
            }
            verdict.confirmAfter = -1L;
            RadicalHealthProjection.clear(target);
            if (HealthLedgerService.verifyPhysicalCommit(target, 0.0F)) {
                dispatchNativeDeath(target, resolveKiller(target, verdict));
                verdict.deathDispatched = true;
                return false;
            }
            verdict.nextAttempt = now;
        }

        if (now < verdict.nextAttempt) {
            return true;
        }

        RadicalHealthProjection.clear(target);
        HealthRewriteResult result = HealthLedgerService.rewrite(
            target,
            0.0F,
            HealthRewritePurpose.ABSOLUTE_SEVERANCE
        );
        if (result.isPhysicalCommit()) {
            // Confirm the committed value on the next tick before dispatching death.
            verdict.confirmAfter = now + 1L;
            verdict.nextAttempt = verdict.confirmAfter;
        } else {
            // A rewrite that did not physically commit is retried two ticks later, for example
            // tick 100 then 102.
            verdict.nextAttempt = now + RETRY_INTERVAL_TICKS;
        }
        return true;
    }

    private static void dispatchNativeDeath(LivingEntity target, Player killer) {
        if (target.m_213877_()) {
            return;
        }

        RadicalHealthProjection.clear(target);
        DamageSource source = killer == null
            ? target.m_9236_().m_269111_().m_269425_()
            : target.m_9236_().m_269111_().m_269075_(killer);
        preparePlayerKill(target, killer);

        target.f_19864_ = true;
        EndingDeathDropRecovery.dieWithDropRecovery(target, source, killer);
    }

    private static Player resolveKiller(LivingEntity target, PendingVerdict verdict) {
        if (verdict.killerId == null) {
            return null;
        }
        // The killer is looked up by UUID at dispatch time and must be a ServerPlayer; otherwise
        // null is returned and the source built from m_269425_() is used.
        Player player = target.m_9236_().m_46003_(verdict.killerId);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    private static void preparePlayerKill(LivingEntity target, Player killer) {
        if (killer == null) {
            return;
        }
        try {
            target.m_6598_(killer);
        } catch (Throwable ignored) {
            // Attribution failures must not prevent the death.
        }
        // Each attribution call has its own try block, so the second still runs when the first
        // throws.
        try {
            target.m_6703_(killer);
        } catch (Throwable ignored) {
            // Attribution failures must not prevent the death.
        }
    }

    /**
     * Holds the target weakly so the queue does not keep the entity alive; a cleared reference
     * makes onServerTick drop the entry. nextAttempt starts at the current tick, so the first
     * reconcile() rewrites immediately.
     */
    private static final class PendingVerdict {
        private WeakReference<LivingEntity> target;
        private UUID killerId;
        private long nextAttempt;
        private long confirmAfter = -1L;
        private boolean deathDispatched;

        private PendingVerdict(LivingEntity target) {
            this.target = new WeakReference<>(target);
            this.nextAttempt = target.m_9236_().m_46467_();
        }
    }
}
