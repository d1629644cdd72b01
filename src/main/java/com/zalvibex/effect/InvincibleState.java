/*
 * Server-side invincibility timer kept in the player's persistent NBT. activate stores a remaining
 * tick count, a frozen health value and the starting flight abilities. The END-phase player tick
 * then counts down, re-applies protection at the frozen health, restores flight and the camera,
 * and refreshes the visual effect, until clear undoes it all. reconcile is the shared repair step,
 * and the per-thread REPAIRING flag stops it from recursing. Three tick listeners keep a
 * one-player window that blocksLateServerMovementWrite consults.
 */
package com.zalvibex.effect;

import com.zalvibex.agent.InvincibleJavaAgent;
import com.zalvibex.util.DataflowHealthLedgerUtil;
import com.zalvibex.util.ForceHurtUtil;
import com.zalvibex.util.InvincibleMovementDebug;
import com.zalvibex.util.LivingEntityUtil;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InvincibleState {
    /**
     * Persistent NBT keys; a player is active while REMAINING_TICKS holds a value above zero.
     */
    private static final String REMAINING_TICKS = "sweetmagictinker:invincible_remaining_ticks";
    private static final String FROZEN_HEALTH = "sweetmagictinker:invincible_frozen_health";
    private static final String AUTHORITY_MAYFLY = "sweetmagictinker:invincible_authority_mayfly";
    private static final String AUTHORITY_FLYING = "sweetmagictinker:invincible_authority_flying";

    /**
     * Longest duration the visual effect gets on a normal refresh; activation uses the full
     * remaining time instead.
     */
    private static final int VISUAL_REFRESH_TICKS = 60;
    /**
     * Amplifier that, together with the m_19571_ flag, marks an effect instance as one added by
     * ensureVisualEffect.
     */
    private static final int AUTHORITY_EFFECT_AMPLIFIER = 0;

    /**
     * True while this thread runs reconcile, so health reads that reach repairBeforeRead during a
     * repair return without repairing again.
     */
    private static final ThreadLocal<Boolean> REPAIRING = ThreadLocal.withInitial(() -> false);
    /**
     * Tick count of each player's last read-triggered repair, keyed by UUID, allowing one such
     * reconcile per player per tick value.
     */
    private static final ConcurrentMap<UUID, Integer> LAST_READ_REPAIR_TICK = new ConcurrentHashMap<>();
    /**
     * Window state: the active player whose END tick finished most recently and that player's tick
     * count; null and Integer.MIN_VALUE mean no window is open.
     */
    private static ServerPlayer completedMovementPlayer;
    private static int completedMovementTick = Integer.MIN_VALUE;

    private InvincibleState() {
    }

    public static void activate(Player player, int duration) {
        if (player == null || player.m_9236_().f_46443_ || duration <= 0) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        boolean wasActive = isActive(player);
        // A repeat activation keeps the health frozen at first activation, while a fresh one
        // captures it now; a non-finite or non-positive result becomes 1.
        float frozen = wasActive ? frozenHealth(player) : captureFrozenHealth(player);
        if (!Float.isFinite(frozen) || frozen <= 0.0f) {
            frozen = 1.0f;
        }

        // Extending never shortens the timer: with 50 ticks left, a duration of 20 keeps 50 and a
        // duration of 200 raises it to 200.
        int remaining = Math.max(data.m_128451_(REMAINING_TICKS), duration);
        data.m_128350_(FROZEN_HEALTH, frozen);
        data.m_128405_(REMAINING_TICKS, remaining);

        // Flight abilities are stored only on first activation, so a repeat call cannot replace
        // them with values changed while invincible.
        if (!wasActive) {
            Abilities abilities = player.m_150110_();
            data.m_128379_(AUTHORITY_MAYFLY, abilities.f_35936_);
            data.m_128379_(AUTHORITY_FLYING, abilities.f_35935_);
        }

        clearCurrentHostileTargets(player);
        ensureVisualEffect(player, remaining, true);
        InvincibleJavaAgent.protect(player, frozen);
        ForceHurtUtil.makeNoDamage(player, frozen);
        LivingEntityUtil.ensureInvincibleWriteGuard(player);
        DataflowHealthLedgerUtil.ensureInvincibleReadProjection(player);
        // The deep pass runs at once here instead of waiting for a tick count that is a multiple
        // of 10.
        reconcile(player, true);
    }

    public static boolean isActive(@Nullable LivingEntity entity) {
        return entity instanceof Player player && remainingTicks(player) > 0;
    }

    public static int remainingTicks(Player player) {
        return player == null ? 0 : Math.max(0, player.getPersistentData().m_128451_(REMAINING_TICKS));
    }

    /**
     * Returns NaN, not zero, when the player is inactive or the stored value is invalid; a missing
     * key reads as 0 and so also gives NaN.
     */
    public static float frozenHealth(@Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || remainingTicks(player) <= 0) {
            return Float.NaN;
        }

        float frozen = player.getPersistentData().m_128457_(FROZEN_HEALTH);
        return Float.isFinite(frozen) && frozen > 0.0f ? frozen : Float.NaN;
    }

    /**
     * Works without server state: true only for an INVINCIBLE instance with amplifier 0 and the
     * m_19571_ flag set, as ensureVisualEffect adds it.
     */
    public static boolean hasAuthorityVisualMarker(@Nullable LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }

        MobEffectInstance effect = player.m_21124_(ModEffects.INVINCIBLE.get());
        return effect != null && effect.m_19564_() == AUTHORITY_EFFECT_AMPLIFIER && effect.m_19571_();
    }

    /**
     * Keeps the player's flying choice while active so restoreMovementAuthority honours it; mayfly
     * is only ever raised here, never cleared.
     */
    public static void updateFlightAuthority(Player player, boolean flying) {
        if (!isActive(player)) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (player.m_150110_().f_35936_) {
            data.m_128379_(AUTHORITY_MAYFLY, true);
        }
        data.m_128379_(AUTHORITY_FLYING, flying);
    }

    /**
     * Returns the frozen value (NaN when inactive) and first runs a shallow reconcile at most once
     * per player tick value; during a repair it skips reconciling.
     */
    public static float repairBeforeRead(@Nullable LivingEntity entity) {
        float frozen = frozenHealth(entity);
        if (!(entity instanceof Player player) || !Float.isFinite(frozen) || REPAIRING.get()) {
            return frozen;
        }

        int tick = player.f_19797_;
        Integer previousTick = LAST_READ_REPAIR_TICK.put(player.m_20148_(), tick);
        // put returns the previous tick, so a second read in the same tick finds an equal value
        // and skips; the Integer is unboxed, so values are compared.
        if (previousTick == null || previousTick != tick) {
            reconcile(player, false);
        }
        return frozen;
    }

    public static boolean isRepairing() {
        return REPAIRING.get();
    }

    public static void clear(Player player) {
        if (player == null) {
            return;
        }

        // Read before the keys are removed, because frozenHealth returns NaN once REMAINING_TICKS
        // is gone.
        float frozen = frozenHealth(player);
        player.getPersistentData().m_128473_(REMAINING_TICKS);
        player.getPersistentData().m_128473_(FROZEN_HEALTH);
        player.getPersistentData().m_128473_(AUTHORITY_MAYFLY);
        player.getPersistentData().m_128473_(AUTHORITY_FLYING);
        LAST_READ_REPAIR_TICK.remove(player.m_20148_());
        if (player == completedMovementPlayer) {
            completedMovementPlayer = null;
            completedMovementTick = Integer.MIN_VALUE;
        }
        ForceHurtUtil.recoverFromNoDamage(player);
        InvincibleJavaAgent.unprotect(player);
        // The keys are already gone, so the effect's removal hook sees the state as inactive and
        // unprotects as well.
        if (player.m_21023_(ModEffects.INVINCIBLE.get())) {
            player.m_21195_(ModEffects.INVINCIBLE.get());
        }

        float realMax = player.m_21233_();
        // Health returns to the frozen value capped at the real maximum: frozen 40 with max 20
        // gives 20, frozen 12 gives 12.
        if (Float.isFinite(realMax) && realMax > 0.0f && Float.isFinite(frozen)) {
            player.m_21153_(Math.min(frozen, realMax));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!event.side.isServer() || event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        int remaining = remainingTicks(player);
        if (remaining <= 0) {
            // An inactive player who is still protected is unprotected here.
            if (InvincibleJavaAgent.isProtected(player)) {
                InvincibleJavaAgent.unprotect(player);
            }
            return;
        }

        float frozen = frozenHealth(player);
        // While time remains, a missing or invalid frozen value is replaced by a newly captured
        // one.
        if (!Float.isFinite(frozen)) {
            frozen = captureFrozenHealth(player);
            player.getPersistentData().m_128350_(FROZEN_HEALTH, frozen);
        }

        InvincibleJavaAgent.protect(player, frozen);
        ForceHurtUtil.makeNoDamage(player, frozen);
        // Shallow repair on every tick; deep repair when the tick count is a multiple of 10.
        reconcile(player, player.f_19797_ % 10 == 0);
        restoreMovementAuthority(player);
        ensureVisualEffect(player, remaining, false);
        if (InvincibleMovementDebug.shouldSample(player)) {
            debugServerMovementState(player, "SERVER_PLAYER_END", remaining);
        }

        // The countdown comes after all repairs: with 1 remaining, this tick is the last one and
        // clear runs.
        if (--remaining <= 0) {
            clear(player);
        } else {
            player.getPersistentData().m_128405_(REMAINING_TICKS, remaining);
        }
    }

    /**
     * Lowest priority, so it runs after the other END-phase player listeners, including
     * onPlayerTick, and opens the window for the player just ticked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void markCompletedServerPlayerMovement(TickEvent.PlayerTickEvent event) {
        if (!event.side.isServer() || event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player instanceof ServerPlayer player && isActive(player)) {
            completedMovementPlayer = player;
            completedMovementTick = player.f_19797_;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void clearServerMovementWindowAtTickStart(TickEvent.ServerTickEvent event) {
        // Highest priority at server tick start, so no window carries into the next tick.
        if (event.phase == TickEvent.Phase.START) {
            completedMovementPlayer = null;
            completedMovementTick = Integer.MIN_VALUE;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clearServerMovementWindowAtTickEnd(TickEvent.ServerTickEvent event) {
        // Lowest priority at server tick end, so the window is closed only after every other END
        // listener has run.
        if (event.phase == TickEvent.Phase.END) {
            completedMovementPlayer = null;
            completedMovementTick = Integer.MIN_VALUE;
        }
    }

    public static boolean blocksLateServerMovementWrite(ServerPlayer player) {
        // Matches by identity and by equal tick count, and only while still active.
        return player != null
                && player == completedMovementPlayer
                && player.f_19797_ == completedMovementTick
                && isActive(player);
    }

    private static void ensureVisualEffect(Player player, int remaining, boolean forceFullDuration) {
        MobEffectInstance current = player.m_21124_(ModEffects.INVINCIBLE.get());
        // An instance without the marker is removed first, so a fresh marker-bearing instance is
        // added below.
        if (current != null && !hasAuthorityVisualMarker(player)) {
            player.m_21195_(ModEffects.INVINCIBLE.get());
            current = null;
        }

        // 不在每tick重新添加效果，只在持续时间接近结束或效果缺失时续签。
        if (!forceFullDuration && current != null && current.m_19557_() > 10) {
            return;
        }

        // Activation uses the whole remaining time; a refresh caps it at 60, so 500 remaining
        // gives 60, 5 gives 5, and the result is never below 1.
        int visualDuration = forceFullDuration ? remaining : Math.min(remaining, VISUAL_REFRESH_TICKS);
        player.m_7292_(new MobEffectInstance(ModEffects.INVINCIBLE.get(), Math.max(1, visualDuration),
                AUTHORITY_EFFECT_AMPLIFIER, true, false, true));
    }

    private static float captureFrozenHealth(Player player) {
        float max = player.m_21233_();
        float current = player.m_21223_();
        // Takes the larger of max and current health when both are finite: max 20 and current 30
        // gives 30, max NaN and current 8 gives 8, and nothing positive gives 1.
        float candidate = Float.isFinite(max) && max > 0.0f ? max : current;
        if (Float.isFinite(current) && current > candidate) {
            candidate = current;
        }
        return Float.isFinite(candidate) && candidate > 0.0f ? candidate : 1.0f;
    }

    private static void clearCurrentHostileTargets(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Checks every entity of the level; for each mob it drops the player as direct target and
        // from the same three memories that blocksHostileMemory guards.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Mob mob)) {
                continue;
            }

            if (mob.m_5448_() == player) {
                mob.m_6710_(null);
            }

            Brain<?> brain = mob.m_6274_();
            eraseIfSame(brain, MemoryModuleType.f_26372_, player);
            eraseIfSame(brain, MemoryModuleType.f_217782_, player);
            eraseIfSame(brain, MemoryModuleType.f_148206_, player);
        }
    }

    private static <T> void eraseIfSame(Brain<?> brain, MemoryModuleType<T> type, T target) {
        Optional<T> memory = brain.m_257414_(type);
        if (memory == null) {
            return;
        }

        T value = memory.orElse(null);
        // Identity comparison: only this exact player instance is erased, and an empty memory
        // reads as null and is left alone.
        if (value == target) {
            brain.m_21936_(type);
        }
    }

    /**
     * Resets death and hurt state and re-applies protection at the frozen health; the deep pass
     * also restores every health ledger. The finally block always relocks the data proxy at frozen
     * health, even if a step throws.
     */
    private static void reconcile(Player player, boolean deep) {
        float frozen = frozenHealth(player);
        if (!Float.isFinite(frozen) || frozen <= 0.0f || REPAIRING.get()) {
            return;
        }

        REPAIRING.set(true);
        ForceHurtUtil.LockHealthEntityData proxy = player.m_20088_() instanceof ForceHurtUtil.LockHealthEntityData data
                ? data
                : null;
        try {
            player.f_20890_ = false;
            player.f_20919_ = 0;
            player.f_20916_ = 0;
            player.f_20917_ = 0;
            // Invulnerability is raised to at least 20 ticks but never lowered.
            player.f_19802_ = Math.max(player.f_19802_, 20);

            ForceHurtUtil.makeNoDamage(player, frozen);
            InvincibleJavaAgent.protect(player, frozen);
            LivingEntityUtil.forceSetAbsoluteSeveranceDataHealth(player, frozen);

            if (deep) {
                // The lock fields are relaxed only while forceRestoreAllHealthLedgers runs, and
                // finally always sets them again.
                if (proxy != null) {
                    proxy.minHealth = 0.0f;
                    proxy.freezeExact = false;
                }
                LivingEntityUtil.forceRestoreAllHealthLedgers(player, frozen);
            }
        } finally {
            if (player.m_20088_() instanceof ForceHurtUtil.LockHealthEntityData lockData) {
                lockData.minHealth = frozen;
                lockData.freezeExact = true;
                // The health entry is written with the force flag after the lock is set, so the
                // synced value equals frozen.
                lockData.m_276349_(LivingEntity.f_20961_, frozen, true);
            }
            // Cleared last, so the forced write above still runs under the guard.
            REPAIRING.set(false);
        }
    }

    private static void restoreMovementAuthority(Player player) {
        // Points a player who is viewing through another entity's camera back to their own camera.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.m_8954_() != serverPlayer) {
            serverPlayer.m_9213_(serverPlayer);
        }

        CompoundTag data = player.getPersistentData();
        Abilities abilities = player.m_150110_();
        boolean changed = false;
        if (data.m_128471_(AUTHORITY_MAYFLY) && !abilities.f_35936_) {
            abilities.f_35936_ = true;
            changed = true;
        }
        if (data.m_128471_(AUTHORITY_FLYING) && !abilities.f_35935_) {
            abilities.f_35935_ = true;
            changed = true;
        }
        // Abilities are sent on only when a stored flag actually re-granted mayfly or flying.
        if (changed) {
            player.m_6885_();
        }
    }

    private static void debugServerMovementState(Player player, String stage, int remaining) {
        String camera = player instanceof ServerPlayer serverPlayer
                ? serverPlayer.m_8954_().getClass().getSimpleName() + "#" + serverPlayer.m_8954_().m_19879_()
                : "n/a";
        InvincibleMovementDebug.log(stage,
                "tick=%d remaining=%d pos=(%.4f,%.4f,%.4f) motion=(%.5f,%.5f,%.5f) fields=(%.3f,%.3f,%.3f) "
                        + "speedAttr=%.5f using=%s crouch=%s sprint=%s ground=%s camera=%s selfCamera=%s mayfly=%s flying=%s",
                player.f_19797_,
                remaining,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_20184_().f_82479_,
                player.m_20184_().f_82480_,
                player.m_20184_().f_82481_,
                player.f_20900_,
                player.f_20901_,
                player.f_20902_,
                player.m_21133_(Attributes.f_22279_),
                player.m_6117_(),
                player.m_6047_(),
                player.m_20142_(),
                player.m_20096_(),
                camera,
                !(player instanceof ServerPlayer serverPlayer) || serverPlayer.m_8954_() == serverPlayer,
                player.m_150110_().f_35936_,
                player.m_150110_().f_35935_);
    }
}
