/*
 * Freezes the world for a time stop on the server and mirrors it on the client, then puts
 * everything back when time resumes. startWorldTimeStop raises the freeze flags and clears old
 * snapshots. The hold methods then take a snapshot of each entity, level or block entity the first
 * time they see it and write that snapshot back on every later call. Lethal damage from the time
 * manipulator is queued in pendingDeaths instead of killing the target, and
 * stopWorldTimeStop(MinecraftServer) restores each level's weather, entities and block entities
 * before it applies those deaths and wipes the server-side state. The client side keeps its own
 * flag, manipulator and per-entity snapshots, which are reset only through syncClientTimeStop.
 */
package com.zalvibex.time;

import com.zalvibex.compat.CuriosCompat;
import com.zalvibex.mixins.WalkAnimationStateAccessor;
import com.zalvibex.network.ModNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

public class TimeDataHandler {
    /**
     * The single shared handler, so the server-side and client-side state below live in one object
     * for the whole program.
     */
    public static final TimeDataHandler INSTANCE = new TimeDataHandler();

    /**
     * Sentinel for a stop with no end; syncClientTimeStop keeps it as is and does not clamp it up
     * to 1.
     */
    public static final int PERMANENT_STOP_TIME = -1;
    /**
     * Item tag whose members block a time stop; hasTimeStopIncompatibleItem checks every inventory
     * slot and any equipped curios against it.
     */
    private static final TagKey<Item> TIME_STOP_INCOMPATIBLE_ITEMS = ItemTags.create(
            new ResourceLocation("sweetmagictinker", "time_stop_incompatible"));
    /**
     * Built once and reused for every warning sent by warnTimeStopIncompatible.
     */
    private static final Component TIME_STOP_INCOMPATIBLE_MESSAGE = Component.m_237113_("终末之环与时间停止不兼容。");
    /**
     * Persistent-data marker set while an entity's gravity is forced off by a hold, so that
     * restoreLingeringTimeStopEntityState can still undo the hold if no snapshot restore clears
     * it.
     */
    private static final String TIME_STOP_HELD_KEY = "sweetmagictinker_time_stop_held";
    /**
     * Records the entity's no-gravity flag as it was before the first hold, next to the marker
     * above.
     */
    private static final String TIME_STOP_ORIGINAL_NO_GRAVITY_KEY = "sweetmagictinker_time_stop_original_no_gravity";

    /**
     * Server-side stop flag; the isFreeze getters report their flag only while this is also true.
     */
    private boolean timeStopped = false;
    /**
     * Starts as, and is reset to, a fresh random UUID instead of null, so the equals call in
     * isTimeManipulator needs no null check.
     */
    private UUID timeManipulator = UUID.randomUUID();
    /**
     * Reset to 0 by clearStopState; no other code here reads or changes it.
     */
    public int stopTime = 0;
    /**
     * Raised and lowered together with timeStopped by the start and stop methods; each one is read
     * only through its isFreeze getter.
     */
    private boolean freezeBlockEntities = false;
    private boolean freezeFluids = false;
    private boolean freezeBlockRandomTicks = false;
    private boolean freezeWorldTime = false;
    /**
     * Snapshot of the world clock and weather, filled by startWorldTimeStop and by the first
     * saveLevelState for each dimension. clearStopState leaves these values in place, so the
     * getters return the last snapshot even after time resumes.
     */
    private long snapshotWorldTime = 0L;
    private int snapshotRainTime = 0;
    private int snapshotThunderTime = 0;
    private boolean snapshotRaining = false;
    private boolean snapshotThundering = false;

    /**
     * Client-side mirror of the stop, set only by syncClientTimeStop and kept apart from the
     * server fields so both sides can share this one instance.
     */
    private boolean clientTimeStopped = false;
    private int clientStopTime = 0;
    private UUID clientTimeManipulator = UUID.randomUUID();
    /**
     * First-seen snapshot per entity UUID. Later saves never overwrite an entry, so holds and the
     * final restore use the state from the moment the entity was first frozen.
     */
    private final Map<UUID, EntityState> entityStates = new HashMap<>();
    /**
     * One weather and clock snapshot per dimension, keyed by the level's resource key.
     */
    private final Map<ResourceKey<Level>, LevelState> levelStates = new HashMap<>();
    /**
     * Snapshots of furnaces, brewing stands and hoppers, keyed by dimension and position so that
     * equal blocks in different dimensions stay apart.
     */
    private final Map<BlockEntityKey, BlockEntityState> blockEntityStates = new HashMap<>();
    /**
     * Client-side snapshots, created lazily on first render or tick and cleared whenever
     * syncClientTimeStop runs.
     */
    private final Map<UUID, ClientEntityState> clientEntityStates = new HashMap<>();
    /**
     * Deaths held back during the stop, keyed by entity UUID; putIfAbsent keeps the first damage
     * source for each entity.
     */
    private final Map<UUID, PendingDeath> pendingDeaths = new HashMap<>();

    /**
     * Record equality on both parts lets a newly built key find an existing snapshot in
     * blockEntityStates.
     */
    private record BlockEntityKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Server-side snapshot of one entity. The constructor copies the current position into the
     * current, previous and old position fields alike, so a restore leaves no interpolation step
     * behind.
     */
    private static class EntityState {
        final ResourceKey<Level> dimension;
        final boolean invulnerable;
        final boolean hasGravity, onGround;
        final Vec3 deltaMovement;
        final double x, y, z;
        final double xo, yo, zo;
        final double xOld, yOld, zOld;
        final float yRot, xRot, yRotO, xRotO;
        final float walkDist, walkDistO, moveDist, flyDist, fallDistance;
        final int invulnerableTime, fireTicks, tickCount;
        final int pickUpDelay, itemAge, tntFuse;

        final boolean swinging;
        final InteractionHand swingingArm;
        final int swingTime, hurtTime, hurtDuration, deathTime;
        final float attackAnim, oAttackAnim;

        final boolean jumping;
        final float walkAnimationSpeedOld;
        final float walkAnimationSpeed;
        final float walkAnimationPosition;

        EntityState(Entity entity) {
            this.dimension = entity.m_9236_().m_46472_();
            this.invulnerable = entity.m_20147_();
            this.hasGravity = !entity.m_20068_();
            this.onGround = entity.m_20096_();
            this.deltaMovement = entity.m_20184_();
            this.x = entity.m_20185_(); this.y = entity.m_20186_(); this.z = entity.m_20189_();
            this.xo = entity.m_20185_(); this.yo = entity.m_20186_(); this.zo = entity.m_20189_();
            this.xOld = entity.m_20185_(); this.yOld = entity.m_20186_(); this.zOld = entity.m_20189_();
            this.yRot = entity.m_146908_(); this.xRot = entity.m_146909_();
            this.yRotO = entity.m_146908_(); this.xRotO = entity.m_146909_();
            this.walkDist = entity.f_19787_; this.walkDistO = entity.f_19787_;
            // moveDist is stored as 0 rather than read from the entity, so both hold and restore
            // write 0 back.
            this.moveDist = 0; this.flyDist = entity.f_146794_;
            this.fallDistance = entity.f_19789_;
            this.invulnerableTime = entity.f_19802_; this.fireTicks = entity.m_20094_();
            this.tickCount = entity.f_19797_;
            // The pickup delay and age are only meaningful for item entities; the helpers return 0
            // for everything else.
            this.pickUpDelay = TimeDataHandler.getPickUpDelay(entity);
            this.itemAge = TimeDataHandler.getItemAge(entity);
            // The fuse value is only taken from primed TNT; every other entity stores 0, which is
            // never written back because restore only sets a fuse on PrimedTnt.
            this.tntFuse = (Object) entity instanceof PrimedTnt tnt ? tnt.m_32100_() : 0;

            if (entity instanceof LivingEntity living) {
                // The swing, hurt, death and attack animation values are stored as zero or false,
                // not copied, so holding and restoring a living entity clears them. Only the
                // swinging arm and the walk animation keep their real values.
                this.swinging = false;
                this.swingingArm = living.f_20912_;
                this.swingTime = 0; this.hurtTime = 0;
                this.hurtDuration = 0; this.deathTime = 0;
                this.attackAnim = 0; this.oAttackAnim = 0;

                this.jumping = false;
                // The walk animation is read through the mixin accessor; speedOld and speed are
                // kept so that restoreWalkAnimation can resume motion that freezeWalkAnimation set
                // to zero.
                WalkAnimationStateAccessor walkAnimation = (WalkAnimationStateAccessor) living.f_267362_;
                this.walkAnimationSpeedOld = walkAnimation.sweetmagictinker$getSpeedOld();
                this.walkAnimationSpeed = walkAnimation.sweetmagictinker$getSpeed();
                this.walkAnimationPosition = walkAnimation.sweetmagictinker$getPosition();
            } else {
                // Entities that are not living get neutral defaults; the LivingEntity branches in
                // hold and restore never read them.
                this.swinging = false;
                this.swingingArm = InteractionHand.MAIN_HAND;
                this.swingTime = 0; this.hurtTime = 0;
                this.hurtDuration = 0; this.deathTime = 0;
                this.attackAnim = 0; this.oAttackAnim = 0;
                this.jumping = false;
                this.walkAnimationSpeedOld = 0;
                this.walkAnimationSpeed = 0;
                this.walkAnimationPosition = 0;
            }
        }
    }

    /**
     * Snapshot of one dimension's day time and weather, read from ServerLevelData so that
     * restoreLevelState can write the same five values back.
     */
    private static class LevelState {
        final long dayTime;
        final int rainTime, thunderTime;
        final boolean raining, thundering;

        LevelState(ServerLevel serverLevel) {
            ServerLevelData serverLevelData = (ServerLevelData) serverLevel.m_6106_();
            this.dayTime = serverLevelData.m_6792_();
            this.rainTime = serverLevelData.m_6531_();
            this.thunderTime = serverLevelData.m_6558_();
            this.raining = serverLevelData.m_6533_();
            this.thundering = serverLevelData.m_6534_();
        }
    }

    /**
     * Client-side snapshot. Besides position it holds body and head rotation and interpolation
     * step counts, with the animation values fixed at zero, so the renderer draws a frozen pose.
     */
    private static class ClientEntityState {
        final double x, y, z;
        final double xo, yo, zo;
        final double xOld, yOld, zOld;
        final float yRot, xRot, yRotO, xRotO;
        final float walkDist, walkDistO, moveDist, flyDist;
        final int tickCount;
        final Vec3 deltaMovement;
        final boolean onGround;

        final boolean swinging;
        final InteractionHand swingingArm;
        final int swingTime, hurtTime, hurtDuration, deathTime;
        final float attackAnim, oAttackAnim, yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, animStep, animStepO;
        final int lerpSteps, lerpHeadSteps;
        final float walkAnimationPosition;
        final int itemAge;
        /**
         * Mutable, unlike the other fields: freezeClientEntityRenderPartialTick fills it on the
         * first frame that renders the entity.
         */
        boolean hasRenderPartialTick;
        float renderPartialTick;

        ClientEntityState(Entity entity) {
            this.x = entity.m_20185_(); this.y = entity.m_20186_(); this.z = entity.m_20189_();
            this.xo = entity.m_20185_(); this.yo = entity.m_20186_(); this.zo = entity.m_20189_();
            this.xOld = entity.m_20185_(); this.yOld = entity.m_20186_(); this.zOld = entity.m_20189_();
            this.yRot = entity.m_146908_(); this.xRot = entity.m_146909_();
            this.yRotO = entity.m_146908_(); this.xRotO = entity.m_146909_();
            this.walkDist = entity.f_19787_; this.walkDistO = entity.f_19787_;
            this.moveDist = 0; this.flyDist = entity.f_146794_;
            this.tickCount = entity.f_19797_;
            this.deltaMovement = entity.m_20184_();
            this.onGround = entity.m_20096_();
            this.itemAge = TimeDataHandler.getItemAge(entity);

            if (entity instanceof LivingEntity living) {
                this.swinging = false;
                this.swingingArm = living.f_20912_;
                this.swingTime = 0; this.hurtTime = 0;
                this.hurtDuration = 0; this.deathTime = 0;
                this.attackAnim = 0; this.oAttackAnim = 0;
                this.yBodyRot = living.f_20883_; this.yBodyRotO = living.f_20883_;
                this.yHeadRot = living.f_20885_; this.yHeadRotO = living.f_20885_;
                // animStep and the two lerp step counts are stored as 0, which stops the entity
                // from interpolating toward a pending server position while it is frozen.
                this.animStep = 0; this.animStepO = 0;
                this.lerpSteps = 0; this.lerpHeadSteps = 0;
                this.walkAnimationPosition = ((WalkAnimationStateAccessor) living.f_267362_).sweetmagictinker$getPosition();
            } else {
                this.swinging = false;
                this.swingingArm = InteractionHand.MAIN_HAND;
                this.swingTime = 0; this.hurtTime = 0;
                this.hurtDuration = 0; this.deathTime = 0;
                this.attackAnim = 0; this.oAttackAnim = 0;
                this.yBodyRot = 0; this.yBodyRotO = 0;
                this.yHeadRot = 0; this.yHeadRotO = 0;
                this.animStep = 0; this.animStepO = 0;
                this.lerpSteps = 0; this.lerpHeadSteps = 0;
                this.walkAnimationPosition = 0;
            }
            this.hasRenderPartialTick = false;
            this.renderPartialTick = 0;
        }
    }

    /**
     * Holds what finishPendingDeaths needs to look up the entity again after the stop: the
     * dimension it was in when it was damaged, and the source to kill it with.
     */
    private static class PendingDeath {
        final ResourceKey<Level> dimension;
        final DamageSource source;

        PendingDeath(LivingEntity entity, DamageSource source) {
            this.dimension = entity.m_9236_().m_46472_();
            this.source = source;
        }
    }

    /**
     * One flat record for three block entity kinds; only the fields that match the kind hold real
     * values, and applyBlockEntityState picks the fields by the same type checks.
     */
    private static class BlockEntityState {
        final int furnaceLitTime, furnaceLitDuration, furnaceCookingProgress, furnaceCookingTotalTime;
        final int brewTime;
        final int hopperCooldown;

        BlockEntityState(BlockEntity be) {
            if ((Object) be instanceof AbstractFurnaceBlockEntity furnace) {
                this.furnaceLitTime = furnace.f_58316_;
                this.furnaceLitDuration = furnace.f_58317_;
                this.furnaceCookingProgress = furnace.f_58318_;
                this.furnaceCookingTotalTime = furnace.f_58319_;
            } else {
                this.furnaceLitTime = 0;
                this.furnaceLitDuration = 0;
                this.furnaceCookingProgress = 0;
                this.furnaceCookingTotalTime = 0;
            }
            this.brewTime = (Object) be instanceof BrewingStandBlockEntity brewing ? brewing.f_58976_ : 0;
            // The hopper cooldown is read through reflection, because this class reaches it by
            // field name rather than through a direct field access.
            this.hopperCooldown = (Object) be instanceof HopperBlockEntity hopper ? TimeDataHandler.getHopperCooldown(hopper) : 0;
        }
    }

    /**
     * Returns the shared INSTANCE; there is no other way to reach the state that the start, hold
     * and stop methods share.
     */
    public static TimeDataHandler get() {
        return INSTANCE;
    }

    /**
     * Marks the entity, by UUID, as the one exempt from freezing whose damage goes through
     * applyManipulatorDamage.
     */
    public void setTimeManipulator(Entity entity) {
        this.timeManipulator = entity.m_20148_();
    }

    /**
     * A new random UUID is used instead of null, so comparisons stay valid and no other entity
     * matches it.
     */
    public void removeTimeManipulator() {
        this.timeManipulator = UUID.randomUUID();
    }

    public boolean isTimeStopped() {
        return this.timeStopped;
    }

    public boolean isClientTimeStopped() {
        return this.clientTimeStopped;
    }

    /**
     * Begins a stop. Every snapshot map is emptied first, so nothing from an earlier stop leaks
     * in, and entities and block entities are captured lazily by the hold methods afterwards.
     */
    public void startWorldTimeStop(LevelAccessor level) {
        this.timeStopped = true;
        this.freezeBlockEntities = true;
        this.freezeFluids = true;
        this.freezeBlockRandomTicks = true;
        this.freezeWorldTime = true;
        this.entityStates.clear();
        this.blockEntityStates.clear();
        this.levelStates.clear();
        this.pendingDeaths.clear();
        LevelData levelData = level.m_6106_();
        // Takes the clock from the generic LevelData, so a non-server level still gets a
        // world-time snapshot even though it has no LevelState.
        this.snapshotWorldTime = levelData.m_6792_();
        // Only server levels get a full weather snapshot; because levelStates was just cleared,
        // saveLevelState is sure to run its capture and overwrite the snapshot fields.
        if (level instanceof ServerLevel serverLevel) {
            this.saveLevelState(serverLevel);
        }
    }

    /**
     * On a non-server level nothing is restored or synced, and the state is simply cleared.
     */
    public void stopWorldTimeStop(LevelAccessor level) {
        if (level instanceof ServerLevel serverLevel) {
            this.stopWorldTimeStop(serverLevel.m_7654_());
        } else {
            this.clearStopState();
        }
    }

    /**
     * Ends a stop on the server. The flags drop first, so the isFreeze getters return false while
     * snapshots are written back.
     */
    public void stopWorldTimeStop(MinecraftServer server) {
        // Sent before clearStopState, so the packet still carries the current manipulator's UUID
        // instead of the random one that clearStopState assigns.
        ModNetwork.syncTimeStop(server, false, 0, this.timeManipulator);
        this.timeStopped = false;
        this.freezeBlockEntities = false;
        this.freezeFluids = false;
        this.freezeBlockRandomTicks = false;
        this.freezeWorldTime = false;

        // Each loaded level restores its weather, then its entities, then its block entities; each
        // restore only touches snapshots whose dimension matches that level.
        for (ServerLevel serverLevel : server.m_129785_()) {
            this.restoreLevelState(serverLevel);
            this.restoreEntities(serverLevel);
            this.restoreBlockEntities(serverLevel);
        }
        // Deaths run only after all levels are restored, so any entity that died here does so at
        // its restored position and not inside a frozen pose.
        this.finishPendingDeaths(server);
        // Clears all snapshots and the manipulator last, after the deaths that still needed
        // pendingDeaths and the level lookups.
        this.clearStopState();
    }

    /**
     * Resets the server side to its idle state, including stopTime and the manipulator; the
     * snapshot world and weather fields are not touched.
     */
    private void clearStopState() {
        this.timeStopped = false;
        this.freezeBlockEntities = false;
        this.freezeFluids = false;
        this.freezeBlockRandomTicks = false;
        this.freezeWorldTime = false;
        this.entityStates.clear();
        this.blockEntityStates.clear();
        this.levelStates.clear();
        this.pendingDeaths.clear();
        this.stopTime = 0;
        this.removeTimeManipulator();
    }

    /**
     * Client-side counterpart of clearStopState, reached when syncClientTimeStop is told the stop
     * is no longer active.
     */
    private void clearClientStopState() {
        this.clientTimeStopped = false;
        this.clientStopTime = 0;
        this.clientTimeManipulator = UUID.randomUUID();
        this.clientEntityStates.clear();
    }

    /**
     * Matches on UUID equality; a null entity is never the manipulator.
     */
    public boolean isTimeManipulator(Entity entity) {
        return entity != null && this.timeManipulator.equals(entity.m_20148_());
    }

    public UUID getTimeManipulator() {
        return this.timeManipulator;
    }

    /**
     * Applies a server stop packet on the client, turning the stop off or starting a fresh stop
     * with an empty snapshot map.
     */
    public void syncClientTimeStop(boolean active, int stopTime, UUID timeManipulator) {
        if (!active) {
            this.clearClientStopState();
            return;
        }

        this.clientTimeStopped = true;
        // Any value other than the permanent sentinel is raised to at least 1: 0 becomes 1, -5
        // becomes 1 and 200 stays 200.
        this.clientStopTime = stopTime == PERMANENT_STOP_TIME ? PERMANENT_STOP_TIME : Math.max(1, stopTime);
        this.clientTimeManipulator = timeManipulator == null ? UUID.randomUUID() : timeManipulator;
        // Clearing here makes each new stop take fresh client snapshots, not ones left from a
        // previous stop.
        this.clientEntityStates.clear();
    }

    /**
     * Only non-null, non-manipulator entities can be frozen, and a living one only while m_6084_
     * returns true; dead entities are left to their own ticking.
     */
    public boolean canEntityBeStopped(Entity entity) {
        return entity != null
                && !this.isTimeManipulator(entity)
                && (!(entity instanceof LivingEntity living) || living.m_6084_());
    }

    /**
     * Same test as canEntityBeStopped, but against the client's copy of the manipulator UUID.
     */
    public boolean canClientEntityBeStopped(Entity entity) {
        return entity != null
                && !this.clientTimeManipulator.equals(entity.m_20148_())
                && (!(entity instanceof LivingEntity living) || living.m_6084_());
    }

    /**
     * Readies a frozen target to take a hit: the invulnerable flag goes back to its snapshot
     * value, and the fields stored as invulnerableTime and hurtTime are zeroed so the next damage
     * is not absorbed.
     */
    public void prepareManipulatorAttack(LivingEntity target) {
        if (target == null || !this.timeStopped) {
            return;
        }

        EntityState state = this.entityStates.get(target.m_20148_());
        // With no snapshot yet, the current invulnerable flag is left as it is.
        if (state != null) {
            target.m_20331_(state.invulnerable);
        }
        target.f_19802_ = 0;
        target.f_20916_ = 0;
    }

    /**
     * Counts as manipulator damage when either of the source's two entities (m_7639_ or m_7640_)
     * is the manipulator.
     */
    public boolean isManipulatorDamage(DamageSource source) {
        return source != null
                && (this.isTimeManipulator(source.m_7639_()) || this.isTimeManipulator(source.m_7640_()));
    }

    /**
     * Returns true when this handler has applied the damage itself, and false when the caller's
     * normal damage path should run instead.
     */
    public boolean applyManipulatorDamage(LivingEntity target, DamageSource source, float amount) {
        // When the target's level reports m_5776_ as true the handler does nothing, so these
        // health changes are applied on one side only.
        if (target == null || target.m_9236_().m_5776_()) {
            return false;
        }
        if (!this.timeStopped || !this.canEntityBeStopped(target) || !this.isManipulatorDamage(source)) {
            return false;
        }

        // The invulnerability reset must come first, or the damage below could be ignored.
        prepareManipulatorAttack(target);
        return applyDirectDamage(target, source, amount, true);
    }

    /**
     * Applies damage straight to health, bypassing the usual cooldown and armor path. With
     * holdAfterDamage the target is re-frozen, and during a stop a lethal hit becomes a queued
     * death.
     */
    private boolean applyDirectDamage(LivingEntity target, DamageSource source, float amount, boolean holdAfterDamage) {
        // Negative amounts count as 0, which is rejected on the next line.
        float damage = Math.max(0.0f, amount);
        if (damage <= 0.0f || !target.m_6084_()) {
            return false;
        }

        // A target already marked to die takes no more health loss; it is reported as handled so
        // the caller does not apply the damage again.
        if (pendingDeaths.containsKey(target.m_20148_())) {
            if (holdAfterDamage) {
                holdEntityState(target);
            }
            return true;
        }

        // Zeroes the fields restored as invulnerableTime, hurtTime and hurtDuration, and stops all
        // motion, so that the hit neither bounces the target nor is blocked by a recent-hit
        // window.
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        target.f_20917_ = 0;
        target.m_20334_(0, 0, 0);

        // Example: health 6 with damage 4 gives 2, while damage 10 gives max(0, -4) = 0, which is
        // lethal.
        float nextHealth = Math.max(0.0f, target.m_21223_() - damage);
        if (nextHealth <= 0.0f && holdAfterDamage && this.timeStopped) {
            // Keep the target alive until time resumes; the death is applied afterwards
            this.queuePendingDeath(target, source);
            // Health is pinned between 0.1 and 1.0, capped by max health: a max of 20 gives 1.0, a
            // max of 0.5 gives 0.5 and a max of 0.05 gives 0.1.
            target.m_21153_(Math.max(0.1f, Math.min(1.0f, target.m_21233_())));
            holdEntityState(target);
        } else if (nextHealth <= 0.0f && !target.f_20890_) {
            target.m_21153_(0.0f);
            target.m_6667_(source);
        } else if (holdAfterDamage) {
            target.m_21153_(nextHealth);
            this.holdEntityState(target);
        } else {
            target.m_21153_(nextHealth);
        }
        // Every path past the early checks reports the damage as handled.
        return true;
    }

    /**
     * Keeps the first queued death for an entity; later lethal hits do not replace its damage
     * source.
     */
    private void queuePendingDeath(LivingEntity target, DamageSource source) {
        this.pendingDeaths.putIfAbsent(target.m_20148_(), new PendingDeath(target, source));
    }

    /**
     * Kills each queued entity once time has resumed. The entries are copied first, because
     * m_6667_ can run other handlers while the loop is still going.
     */
    private void finishPendingDeaths(MinecraftServer server) {
        for (Map.Entry<UUID, PendingDeath> entry : new ArrayList<>(this.pendingDeaths.entrySet())) {
            PendingDeath death = entry.getValue();
            ServerLevel serverLevel = server.m_129880_(death.dimension);
            // Entries whose dimension is no longer loaded, or whose entity cannot be found, are
            // skipped and then dropped by the clear below.
            if (serverLevel == null) {
                continue;
            }

            Entity entity = serverLevel.m_8791_(entry.getKey());
            // Applies the same zeroing as applyDirectDamage before setting health to 0, so the
            // kill is not blocked; entities already flagged by f_20890_ are left alone.
            if (entity instanceof LivingEntity living && !living.f_20890_) {
                living.f_19802_ = 0;
                living.f_20916_ = 0;
                living.f_20917_ = 0;
                living.m_20334_(0, 0, 0);
                living.m_21153_(0.0f);
                living.m_6667_(death.source);
            }
        }
        // Empties the queue even for skipped entries, so a death is never carried into a later
        // stop.
        this.pendingDeaths.clear();
    }

    /**
     * Scans the three inventory lists of m_150109_ in turn and returns on the first tagged stack.
     */
    public boolean hasTimeStopIncompatibleItem(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isTimeStopIncompatibleItem(stack)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (isTimeStopIncompatibleItem(stack)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (isTimeStopIncompatibleItem(stack)) {
                return true;
            }
        }
        // The Curios check runs only when that mod is loaded; the && short-circuit keeps
        // CuriosCompat from being called otherwise.
        return ModList.get().isLoaded("curios")
                && CuriosCompat.hasEquipped(player, TimeDataHandler::isTimeStopIncompatibleItem);
    }

    /**
     * Sends the warning only when an incompatible item is found, and returns true so the caller
     * can refuse to start the stop.
     */
    public boolean warnTimeStopIncompatible(Player player) {
        if (player != null && hasTimeStopIncompatibleItem(player)) {
            player.m_5661_(TIME_STOP_INCOMPATIBLE_MESSAGE, true);
            return true;
        }
        return false;
    }

    /**
     * Null and empty stacks never count, whatever their item.
     */
    private static boolean isTimeStopIncompatibleItem(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_204117_(TIME_STOP_INCOMPATIBLE_ITEMS);
    }

    /**
     * Keeps only the first snapshot for each UUID; calling it again during the same stop has no
     * effect.
     */
    public void saveEntityState(Entity entity) {
        if (entity == null) {
            return;
        }
        if (!this.entityStates.containsKey(entity.m_20148_())) {
            this.entityStates.put(entity.m_20148_(), new EntityState(entity));
        }
    }

    /**
     * Freezes an entity that appears during a stop at the place where it joined. The
     * previous-position fields take the current values, so it does not interpolate from an earlier
     * spot.
     */
    public void prepareJoinedEntityState(Entity entity) {
        if (!this.canEntityBeStopped(entity)) {
            return;
        }
        // The snapshot is taken before the fields below are zeroed, so the restore brings back the
        // pre-join values.
        this.saveEntityState(entity);

        entity.m_20334_(0, 0, 0);
        // Previous and old positions are copied from the current ones rather than from the
        // snapshot, since the entity may have no history yet.
        entity.f_19854_ = entity.m_20185_();
        entity.f_19855_ = entity.m_20186_();
        entity.f_19856_ = entity.m_20189_();
        entity.f_19790_ = entity.m_20185_();
        entity.f_19791_ = entity.m_20186_();
        entity.f_19792_ = entity.m_20189_();
        entity.f_19859_ = entity.m_146908_();
        entity.f_19860_ = entity.m_146909_();
        entity.f_19867_ = entity.f_19787_;
        // Zeroes the fields stored as moveDist, flyDist, fallDistance and invulnerableTime.
        entity.f_19788_ = 0;
        entity.f_146794_ = 0;
        entity.f_19789_ = 0;
        entity.f_19802_ = 0;

        if (entity instanceof LivingEntity living) {
            living.f_20911_ = false;
            living.f_20913_ = 0;
            living.f_20916_ = 0;
            living.f_20917_ = 0;
            living.f_20921_ = 0;
            living.f_20920_ = 0;
            living.f_20899_ = false;
            // The walk animation is frozen at its current position, with its speed set to zero.
            freezeWalkAnimation(living, ((WalkAnimationStateAccessor) living.f_267362_).sweetmagictinker$getPosition());

            // The same three Mob calls are repeated in holdEntityState and
            // restoreLingeringTimeStopEntityState, so they stay consistent across all three
            // methods.
            if ((Object) living instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_21561_(false);
            }
        }
    }

    /**
     * Pins a stoppable entity to its first snapshot; it is meant to run repeatedly, for example
     * each tick, and undoes any changes made since the last call.
     */
    public void holdEntityState(Entity entity) {
        if (!this.canEntityBeStopped(entity)) {
            return;
        }
        // The entity is snapshotted on first contact, so the first hold writes back values equal
        // to its current state.
        saveEntityState(entity);

        EntityState state = this.entityStates.get(entity.m_20148_());
        if (state == null) {
            return;
        }

        // Position and rotation come from the snapshot, and the previous fields are set to the
        // same values, which leaves nothing to interpolate and so no jitter.
        entity.m_19890_(state.x, state.y, state.z, state.yRot, state.xRot);
        entity.m_20334_(0, 0, 0);
        entity.f_19854_ = state.x;
        entity.f_19855_ = state.y;
        entity.f_19856_ = state.z;
        entity.f_19790_ = state.x;
        entity.f_19791_ = state.y;
        entity.f_19792_ = state.z;
        entity.f_19859_ = state.yRot;
        entity.f_19860_ = state.xRot;
        entity.f_19787_ = state.walkDist;
        entity.f_19867_ = state.walkDistO;
        entity.f_19788_ = state.moveDist;
        entity.f_146794_ = state.flyDist;
        entity.f_19861_ = state.onGround;
        entity.f_19789_ = state.fallDistance;
        entity.m_7311_(state.fireTicks);
        entity.f_19797_ = state.tickCount;
        // Turns gravity off while recording the original flag in persistent data, so it can be put
        // back even if the snapshot is lost.
        applyTemporaryNoGravity(entity, state);
        // max() keeps a higher current value: after applyDirectDamage zeroes the field, this puts
        // back the snapshot value, for example max(0, 10) = 10.
        entity.f_19802_ = Math.max(entity.f_19802_, state.invulnerableTime);

        if (entity instanceof LivingEntity living) {
            living.f_20911_ = state.swinging;
            living.f_20912_ = state.swingingArm;
            living.f_20913_ = state.swingTime;
            living.f_20916_ = state.hurtTime;
            living.f_20917_ = state.hurtDuration;
            living.f_20919_ = state.deathTime;
            living.f_20921_ = state.attackAnim;
            living.f_20920_ = state.oAttackAnim;
            living.f_20899_ = state.jumping;
            freezeWalkAnimation(living, state.walkAnimationPosition);

            // Mobs lose their path, target and the flag set through m_21561_ on every hold, so
            // their AI does not act from one call to the next.
            if ((Object) living instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_21561_(false);
            }
        }

        if (entity instanceof ItemEntity item) {
            item.f_31985_ = state.itemAge;
            // Integer.MAX_VALUE keeps a frozen item from being picked up; restoreEntityState later
            // writes the real delay back.
            item.m_32010_(Integer.MAX_VALUE);
        } else if ((Object) entity instanceof PrimedTnt tnt) {
            // Re-setting the fuse on each hold stops the countdown at its snapshot value.
            tnt.m_32085_(state.tntFuse);
        }
    }

    /**
     * Client-side hold; it does nothing unless the client believes a stop is active and the entity
     * is not the client's manipulator.
     */
    public void holdClientEntityState(Entity entity) {
        if (!this.clientTimeStopped || !this.canClientEntityBeStopped(entity)) {
            return;
        }

        ClientEntityState state = getOrCreateClientEntityState(entity);
        applyClientEntityState(entity, state);
    }

    /**
     * Returns a frozen partial tick for rendering. The first frame's value is kept for the rest of
     * the stop, so the interpolated pose does not drift between frames.
     */
    public float freezeClientEntityRenderPartialTick(Entity entity, float partialTick) {
        if (!this.clientTimeStopped || !this.canClientEntityBeStopped(entity)) {
            return partialTick;
        }

        ClientEntityState state = getOrCreateClientEntityState(entity);
        // Example: a first frame with 0.37 stores 0.37, and every later frame returns 0.37
        // whatever it passes in; a first value of 1.4 would be stored as 1.0.
        if (!state.hasRenderPartialTick) {
            state.renderPartialTick = clampPartialTick(partialTick);
            state.hasRenderPartialTick = true;
        }
        applyClientEntityState(entity, state);
        return state.renderPartialTick;
    }

    /**
     * Creates the snapshot on first access during a stop; syncClientTimeStop clears the map, so
     * each stop starts fresh.
     */
    private ClientEntityState getOrCreateClientEntityState(Entity entity) {
        return this.clientEntityStates.computeIfAbsent(
                entity.m_20148_(),
                ignored -> new ClientEntityState(entity));
    }

    /**
     * Saves each dimension once per stop. The snapshot fields are only overwritten when a
     * dimension is first captured, so with several levels they reflect the last new dimension
     * saved.
     */
    public void saveLevelState(ServerLevel serverLevel) {
        this.levelStates.computeIfAbsent(serverLevel.m_46472_(), key -> {
            LevelState state = new LevelState(serverLevel);
            this.snapshotWorldTime = state.dayTime;
            this.snapshotRainTime = state.rainTime;
            this.snapshotThunderTime = state.thunderTime;
            this.snapshotRaining = state.raining;
            this.snapshotThundering = state.thundering;
            return state;
        });
    }

    /**
     * Saving before restoring means the first call captures the level's current weather, and every
     * later call writes that capture back.
     */
    public void holdLevelState(ServerLevel serverLevel) {
        this.saveLevelState(serverLevel);

        this.restoreLevelState(serverLevel);
    }

    /**
     * Freezes furnaces, brewing stands and hoppers at their first snapshot. Block entities that
     * are null, flagged by m_58901_ or without a level are ignored.
     */
    public void holdBlockEntityState(BlockEntity be) {
        if (be == null || be.m_58901_() || be.m_58904_() == null) {
            return;
        }
        // Every other block entity type is left running, since BlockEntityState has no fields for
        // it.
        if (!((Object) be instanceof AbstractFurnaceBlockEntity)
                && !((Object) be instanceof BrewingStandBlockEntity)
                && !((Object) be instanceof HopperBlockEntity)) {
            return;
        }

        // The position goes through m_7949_ before it is stored in the key.
        BlockEntityKey key = new BlockEntityKey(be.m_58904_().m_46472_(), be.m_58899_().m_7949_());
        // The first snapshot per key wins, and it is applied again on every call.
        BlockEntityState state = this.blockEntityStates.computeIfAbsent(key, ignored -> new BlockEntityState(be));
        applyBlockEntityState(be, state);
    }

    /**
     * Writes a saved dimension's day time, rain and thunder timers and weather flags back;
     * dimensions never saved are left unchanged.
     */
    private void restoreLevelState(ServerLevel serverLevel) {
        LevelState state = this.levelStates.get(serverLevel.m_46472_());
        if (state == null) {
            return;
        }
        ServerLevelData levelData = (ServerLevelData) serverLevel.m_6106_();
        levelData.m_6247_(state.dayTime);
        levelData.m_6399_(state.rainTime);
        levelData.m_6398_(state.thunderTime);
        levelData.m_5565_(state.raining);
        levelData.m_5557_(state.thundering);
    }

    /**
     * Restores every snapshot taken in this level's dimension. The entries are copied first, which
     * keeps the loop stable if restoring triggers other code.
     */
    private void restoreEntities(ServerLevel serverLevel) {
        for (Map.Entry<UUID, EntityState> entry : new ArrayList<>(this.entityStates.entrySet())) {
            EntityState state = entry.getValue();
            // Matching on the dimension recorded at snapshot time means each snapshot is handled
            // by one level only.
            if (!state.dimension.equals(serverLevel.m_46472_())) {
                continue;
            }

            Entity entity = serverLevel.m_8791_(entry.getKey());
            // Entities that are no longer present are skipped; clearStopState drops their
            // snapshots afterwards.
            if (entity == null) {
                continue;
            }

            restoreEntityState(entity, state);
        }
    }

    /**
     * Unlike holdEntityState, this brings back motion, the invulnerable flag, the original
     * gravity, the exact invulnerableTime and the walk speeds, so the entity carries on as it was
     * before the stop.
     */
    private void restoreEntityState(Entity entity, EntityState state) {
        entity.m_19890_(state.x, state.y, state.z, state.yRot, state.xRot);
        entity.f_19854_ = state.xo;
        entity.f_19855_ = state.yo;
        entity.f_19856_ = state.zo;
        entity.f_19790_ = state.xOld;
        entity.f_19791_ = state.yOld;
        entity.f_19792_ = state.zOld;
        entity.f_19859_ = state.yRotO;
        entity.f_19860_ = state.xRotO;
        entity.f_19787_ = state.walkDist;
        entity.f_19867_ = state.walkDistO;
        entity.f_19788_ = state.moveDist;
        entity.f_146794_ = state.flyDist;
        entity.m_20331_(state.invulnerable);
        // Passes the snapshot flag, not the persistent-data copy, and clears the marker so
        // restoreLingeringTimeStopEntityState will not act on it later.
        restoreTemporaryNoGravity(entity, !state.hasGravity);
        entity.m_20256_(state.deltaMovement);
        entity.f_19861_ = state.onGround;
        entity.f_19789_ = state.fallDistance;
        entity.m_7311_(state.fireTicks);
        entity.f_19797_ = state.tickCount;
        // Set outright, not with max as in holdEntityState, so any time added during the stop is
        // dropped.
        entity.f_19802_ = state.invulnerableTime;

        if (entity instanceof LivingEntity living) {
            living.f_20911_ = state.swinging;
            living.f_20912_ = state.swingingArm;
            living.f_20913_ = state.swingTime;
            living.f_20916_ = state.hurtTime;
            living.f_20917_ = state.hurtDuration;
            living.f_20919_ = state.deathTime;
            living.f_20921_ = state.attackAnim;
            living.f_20920_ = state.oAttackAnim;
            living.f_20899_ = state.jumping;
            // The walk animation speed is restored from the snapshot, so walking resumes at the
            // pace it had when frozen.
            restoreWalkAnimation(living, state.walkAnimationSpeedOld, state.walkAnimationSpeed, state.walkAnimationPosition);
        }

        if (entity instanceof ItemEntity item) {
            item.f_31985_ = state.itemAge;
            // Replaces the Integer.MAX_VALUE delay set by holds with the delay captured at the
            // start.
            item.m_32010_(state.pickUpDelay);
        } else if ((Object) entity instanceof PrimedTnt tnt) {
            tnt.m_32085_(state.tntFuse);
        }
    }

    /**
     * Fallback for entities still carrying the hold marker with no snapshot restore, such as those
     * unloaded during a stop. It puts back the recorded gravity and resets motion and combat
     * fields, but not position.
     */
    public void restoreLingeringTimeStopEntityState(Entity entity) {
        // It does nothing when the level reports m_5776_ as true, matching the server-only use of
        // the marker.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag persistentData = entity.getPersistentData();
        // Entities that were never held, or were already restored, carry no marker and are left
        // alone.
        if (!persistentData.m_128471_(TIME_STOP_HELD_KEY)) {
            return;
        }

        // If the original flag was never written, the lookup gives false and the entity ends up
        // with gravity on.
        boolean originalNoGravity = persistentData.m_128471_(TIME_STOP_ORIGINAL_NO_GRAVITY_KEY);
        entity.m_20242_(originalNoGravity);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0;
        entity.f_19802_ = 0;
        // The marker is cleared right after use, so the reset happens at most once per hold.
        clearTemporaryNoGravityMarker(entity);

        if (entity instanceof LivingEntity living) {
            living.f_20899_ = false;
            living.f_20916_ = 0;
            living.f_20917_ = 0;
            living.f_20911_ = false;
            living.f_20913_ = 0;
            // The same three Mob calls as in holdEntityState clear any AI state left from the
            // moment of the freeze.
            if ((Object) living instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_21561_(false);
            }
        }
    }

    /**
     * Writes the marker only once per hold, recording the snapshot's no-gravity value, and then
     * forces no-gravity on.
     */
    private static void applyTemporaryNoGravity(Entity entity, EntityState state) {
        CompoundTag persistentData = entity.getPersistentData();
        // Without this check, a second hold would record the forced true as the original flag.
        if (!persistentData.m_128471_(TIME_STOP_HELD_KEY)) {
            persistentData.m_128379_(TIME_STOP_HELD_KEY, true);
            persistentData.m_128379_(TIME_STOP_ORIGINAL_NO_GRAVITY_KEY, !state.hasGravity);
        }
        entity.m_20242_(true);
    }

    /**
     * Puts the given no-gravity flag back and removes both persistent-data keys.
     */
    private static void restoreTemporaryNoGravity(Entity entity, boolean originalNoGravity) {
        entity.m_20242_(originalNoGravity);
        clearTemporaryNoGravityMarker(entity);
    }

    /**
     * Removes both keys, so a later stop begins with no marker.
     */
    private static void clearTemporaryNoGravityMarker(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        persistentData.m_128473_(TIME_STOP_HELD_KEY);
        persistentData.m_128473_(TIME_STOP_ORIGINAL_NO_GRAVITY_KEY);
    }

    /**
     * Writes each snapshot in this dimension back to the block entity now at its position,
     * filtering by dimension the same way restoreEntities does.
     */
    private void restoreBlockEntities(ServerLevel serverLevel) {
        for (Map.Entry<BlockEntityKey, BlockEntityState> entry : new ArrayList<>(this.blockEntityStates.entrySet())) {
            BlockEntityKey key = entry.getKey();
            if (!key.dimension.equals(serverLevel.m_46472_())) {
                continue;
            }

            BlockEntity be = serverLevel.m_7702_(key.pos);
            // Positions with no block entity, or one flagged by m_58901_, are skipped.
            if (be == null || be.m_58901_()) {
                continue;
            }

            applyBlockEntityState(be, entry.getValue());
        }
    }

    /**
     * Writes the stored timers according to the block entity's type and calls m_6596_ after each
     * write; the branches are exclusive, so only one group of fields is set.
     */
    private static void applyBlockEntityState(BlockEntity be, BlockEntityState state) {
        if ((Object) be instanceof AbstractFurnaceBlockEntity furnace) {
            furnace.f_58316_ = state.furnaceLitTime;
            furnace.f_58317_ = state.furnaceLitDuration;
            furnace.f_58318_ = state.furnaceCookingProgress;
            furnace.f_58319_ = state.furnaceCookingTotalTime;
            furnace.m_6596_();
        } else if ((Object) be instanceof BrewingStandBlockEntity brewing) {
            brewing.f_58976_ = state.brewTime;
            brewing.m_6596_();
        } else if ((Object) be instanceof HopperBlockEntity hopper) {
            hopper.m_59395_(state.hopperCooldown);
            hopper.m_6596_();
        }
    }

    /**
     * Client-side write-back of position, rotation, distances, body and head pose and walk
     * position, which together freeze the entity's rendered pose.
     */
    private static void applyClientEntityState(Entity entity, ClientEntityState state) {
        entity.m_19890_(state.x, state.y, state.z, state.yRot, state.xRot);
        // Zeroing motion here keeps client-side movement from changing the position between
        // frames.
        entity.m_20334_(0, 0, 0);
        entity.f_19854_ = state.xo;
        entity.f_19855_ = state.yo;
        entity.f_19856_ = state.zo;
        entity.f_19790_ = state.xOld;
        entity.f_19791_ = state.yOld;
        entity.f_19792_ = state.zOld;
        entity.f_19859_ = state.yRotO;
        entity.f_19860_ = state.xRotO;
        entity.f_19787_ = state.walkDist;
        entity.f_19867_ = state.walkDistO;
        entity.f_19788_ = state.moveDist;
        entity.f_146794_ = state.flyDist;
        entity.f_19797_ = state.tickCount;
        entity.f_19861_ = state.onGround;
        if (entity instanceof ItemEntity item) {
            item.f_31985_ = state.itemAge;
        }

        if (entity instanceof LivingEntity living) {
            living.f_20911_ = state.swinging;
            living.f_20912_ = state.swingingArm;
            living.f_20913_ = state.swingTime;
            living.f_20916_ = state.hurtTime;
            living.f_20917_ = state.hurtDuration;
            living.f_20919_ = state.deathTime;
            living.f_20921_ = state.attackAnim;
            living.f_20920_ = state.oAttackAnim;
            living.f_20883_ = state.yBodyRot;
            living.f_20884_ = state.yBodyRotO;
            living.f_20885_ = state.yHeadRot;
            living.f_20886_ = state.yHeadRotO;
            living.f_20894_ = state.animStep;
            living.f_20895_ = state.animStepO;
            living.f_20903_ = state.lerpSteps;
            living.f_20934_ = state.lerpHeadSteps;
            freezeWalkAnimation(living, state.walkAnimationPosition);
        }
    }

    /**
     * Limits the value to 0..1, so -0.2 becomes 0.0 and 1.4 becomes 1.0.
     */
    private static float clampPartialTick(float partialTick) {
        return Math.max(0.0f, Math.min(1.0f, partialTick));
    }

    /**
     * Zeroing both speed values stops the walk cycle, while the position keeps the limbs where
     * they were.
     */
    private static void freezeWalkAnimation(LivingEntity living, float position) {
        WalkAnimationStateAccessor walkAnimation = (WalkAnimationStateAccessor) living.f_267362_;
        walkAnimation.sweetmagictinker$setSpeedOld(0.0F);
        walkAnimation.sweetmagictinker$setSpeed(0.0F);
        walkAnimation.sweetmagictinker$setPosition(position);
    }

    /**
     * Writes all three stored walk values back, undoing freezeWalkAnimation.
     */
    private static void restoreWalkAnimation(LivingEntity living, float speedOld, float speed, float position) {
        WalkAnimationStateAccessor walkAnimation = (WalkAnimationStateAccessor) living.f_267362_;
        walkAnimation.sweetmagictinker$setSpeedOld(speedOld);
        walkAnimation.sweetmagictinker$setSpeed(speed);
        walkAnimation.sweetmagictinker$setPosition(position);
    }

    /**
     * Gives 0 for anything that is not an item entity.
     */
    private static int getPickUpDelay(Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            return itemEntity.f_31986_;
        }
        return 0;
    }

    /**
     * Gives 0 for anything that is not an item entity, so non-items store an unused age.
     */
    private static int getItemAge(Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            return itemEntity.f_31985_;
        }
        return 0;
    }

    /**
     * Reads the hopper's "cooldownTime" field by reflection.
     */
    private static int getHopperCooldown(HopperBlockEntity hopper) {
        try {
            Field cooldownTimeField = HopperBlockEntity.class.getDeclaredField("cooldownTime");
            cooldownTimeField.setAccessible(true);
            return cooldownTimeField.getInt(hopper);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            return 0;
        }
    }

    /**
     * Each freeze query needs both the global stop flag and its own flag.
     */
    public boolean isFreezeBlockEntities() {
        return this.timeStopped && this.freezeBlockEntities;
    }

    public boolean isFreezeFluids() {
        return this.timeStopped && this.freezeFluids;
    }

    public boolean isFreezeBlockRandomTicks() {
        return this.timeStopped && this.freezeBlockRandomTicks;
    }

    public boolean isFreezeWorldTime() {
        return this.timeStopped && this.freezeWorldTime;
    }

    /**
     * Snapshot getters; they still return the last snapshot after the stop ends, because
     * clearStopState does not reset them.
     */
    public long getSnapshotWorldTime() {
        return this.snapshotWorldTime;
    }

    public int getSnapshotRainTime() {
        return this.snapshotRainTime;
    }

    public int getSnapshotThunderTime() {
        return this.snapshotThunderTime;
    }

    public boolean isSnapshotRaining() {
        return this.snapshotRaining;
    }

    public boolean isSnapshotThundering() {
        return this.snapshotThundering;
    }
}
