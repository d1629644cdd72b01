/*
 * Boosts melee damage and adds on-hit effects from a time mode that is either stored on the tool
 * or read from the level. getEffectiveMode is the shared decision point: a mode stored by
 * toggleStardustTime wins until its expiry tick; otherwise night with m_45527_ true at the
 * attacker counts as MODE_NIGHT. getMeleeDamage scales the hit from that mode. afterMeleeHit then
 * either runs the day or night burst through applyActiveMeleeMode or applies a lighter open-sky
 * effect. The night burst keeps a strike counter in the tool's persistent data, which
 * toggleStardustTime resets. Every spawn method emits particles and sounds only when the level is
 * a ServerLevel.
 */
package com.zalvibex.Modifier;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class StardustOathModifier extends Modifier
        implements MeleeDamageModifierHook, MeleeHitModifierHook {
    /**
     * Mode codes stored under STAR_TIME_MODE and returned by getActiveMode, getEffectiveMode and
     * toggleStardustTime; getActiveMode maps any other stored value to MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DAY = 1;
    public static final int MODE_NIGHT = 2;
    /**
     * Persistent-data keys: the game tick up to which a stored mode stays active, the stored mode
     * itself, and the night hit counter.
     */
    private static final ResourceLocation STAR_TIME_UNTIL = new ResourceLocation("sweetmagictinker", "stardust_time_until");
    private static final ResourceLocation STAR_TIME_MODE = new ResourceLocation("sweetmagictinker", "stardust_time_mode");
    private static final ResourceLocation STAR_STRIKES = new ResourceLocation("sweetmagictinker", "stardust_strikes");

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        // One object serves both hooks, so the damage boost and the after-hit effects read the
        // same effective mode.
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT);
    }

    /**
     * Multiplies the damage by a mode-dependent factor, with levels below 1 counted as 1. At level
     * 2, day gives 1 + 2.24 = 3.24x and night gives 1 + 4.44 = 5.44x.
     */
    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                                @NotNull ToolAttackContext context, float baseDamage, float damage) {
        LivingEntity attacker = context.getAttacker();
        // Non-positive damage or a missing attacker passes through unchanged.
        if (damage <= 0.0F || attacker == null) {
            return damage;
        }
        int level = Math.max(1, entry.getLevel());
        int mode = getEffectiveMode(tool, attacker.m_9236_(), attacker.m_20183_());
        if (mode == MODE_DAY) {
            return damage * (1.0F + 1.12F * level);
        }
        if (mode == MODE_NIGHT) {
            return damage * (1.0F + 2.22F * level);
        }
        // Reached only for MODE_NONE. getEffectiveMode returns that only when no stored mode is
        // active and it is not night with m_45527_ true, so the bonus here is 0.06 per level by
        // day under sky and 0 otherwise. For example, 10 damage at level 1 by day becomes 10.6.
        float bonus = getSkyBonus(attacker.m_9236_(), attacker.m_20183_()) * level;
        return damage * (1.0F + bonus);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry,
                              @NotNull ToolAttackContext context, float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        // Skips missing entities and zero-damage hits, and runs only when
        // target.m_9236_().f_46443_ is false.
        if (attacker == null || target == null || damageDealt <= 0.0F || target.m_9236_().f_46443_) {
            return;
        }

        int level = Math.max(1, entry.getLevel());
        // An active day or night mode replaces the open-sky effect below, so the target gets one
        // or the other, never both.
        if (applyActiveMeleeMode(tool, attacker, target, damageDealt, level)) {
            return;
        }

        if (isUnderOpenSky(attacker.m_9236_(), attacker.m_20183_())) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 70 + 12 * level, 0, true, false));
        }
    }

    /**
     * Runs the burst for the attacker's effective mode and returns true when one ran, which lets
     * callers skip their own fallback. It returns false for null inputs, non-positive damage or
     * MODE_NONE.
     */
    public static boolean applyActiveMeleeMode(IToolStackView tool, LivingEntity attacker, LivingEntity target,
                                               float damageDealt, int level) {
        if (tool == null || attacker == null || target == null || damageDealt <= 0.0F) {
            return false;
        }

        int mode = getEffectiveMode(tool, attacker.m_9236_(), attacker.m_20183_());
        if (mode == MODE_DAY) {
            triggerDawnForge(tool, attacker, target, level);
            return true;
        }
        if (mode == MODE_NIGHT) {
            triggerConstellationFall(tool, attacker, target, damageDealt, level);
            return true;
        }
        return false;
    }

    /**
     * Day burst: adds 1 + level meteor heat through StellarCascadeModifier and applies two effects
     * each to the attacker and the target. Durations grow with level, and amplifiers are level or
     * level - 1 floored at 0. The visuals play last.
     */
    private static void triggerDawnForge(IToolStackView tool, LivingEntity attacker, LivingEntity target, int level) {
        StellarCascadeModifier.addMeteorHeat(tool, 1 + level);
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 80 + 12 * level, level, true, false));
        attacker.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60 + 10 * level, Math.max(0, level - 1), true, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120 + 15 * level, 0, true, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70 + 12 * level, Math.max(0, level - 1), true, false));
        spawnDawnForge(attacker, target, level);
    }

    /**
     * Night burst that counts hits in STAR_STRIKES. Hits before the threshold only mark the
     * target. The hit that reaches the threshold resets the counter and deals starfall damage to
     * the target and to up to 1 + level nearby living entities.
     */
    private static void triggerConstellationFall(IToolStackView tool, LivingEntity attacker, LivingEntity target,
                                                 float damageDealt, int level) {
        int strikes = tool.getPersistentData().getInt(STAR_STRIKES) + 1;
        // The threshold is 4 - level/2 with integer division, floored at 1: level 1 gives 4,
        // levels 2 and 3 give 3, levels 4 and 5 give 2, and level 6 and up give 1. At level 2 the
        // first two hits mark and the third falls.
        int threshold = Math.max(1, 4 - level / 2);
        if (strikes < threshold) {
            tool.getPersistentData().putInt(STAR_STRIKES, strikes);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, true, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45 + 8 * level, Math.max(0, level - 1), true, false));
            spawnConstellationMark(target, strikes, threshold, level);
            return;
        }
        tool.getPersistentData().putInt(STAR_STRIKES, 0);
        // Starfall damage is the dealt damage times 0.85 + 0.2·level, plus the target's m_21233_()
        // times 0.075 + 0.025·level, and never below 8. At level 1 with 10 dealt and m_21233_() of
        // 20, that is 10.5 + 2 = 12.5.
        float starfall = Math.max(8.0F, damageDealt * (0.85F + 0.20F * level)
                + target.m_21233_() * (0.075F + 0.025F * level));
        spawnStarfall(attacker, target, level);
        target.f_19802_ = 0;
        target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), starfall);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 180, 0, true, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80 + 12 * level, level, true, false));

        // The splash radius grows 0.55 per level from 2.8, giving 3.35 at level 1. Candidates
        // exclude the attacker, the main target, entities failing m_6084_() and those for which
        // m_7307_(attacker) holds.
        double radius = 2.8D + 0.55D * level;
        List<LivingEntity> entities = target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && candidate != attacker && candidate != target && !candidate.m_7307_(attacker));
        // Sorted nearest first, so when more than maxTargets qualify, the closest ones take the
        // 45% splash.
        entities.sort(Comparator.comparingDouble(candidate -> candidate.m_20280_(target)));
        int maxTargets = 1 + level;
        for (int i = 0; i < Math.min(maxTargets, entities.size()); i++) {
            LivingEntity entity = entities.get(i);
            entity.f_19802_ = 0;
            entity.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), starfall * 0.45F);
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, true, false));
            spawnStarLink(target, entity, level);
        }
    }

    /**
     * Draws a particle line dropping onto the target from above, a ring around it and a burst at
     * the attacker. The sound volume stops growing past level 5.
     */
    private static void spawnDawnForge(LivingEntity attacker, LivingEntity target, int level) {
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = centerOf(target);
            sendParticleLine(serverLevel, ParticleTypes.f_123744_, center.m_82520_(0.0D, 2.4D + level * 0.2D, 0.0D),
                    center, 5 + level, 3, 0.06D, 0.05D);
            sendParticleRing(serverLevel, ParticleTypes.f_123744_, center, 0.85D + 0.16D * level,
                    18 + level * 3, 1, 0.04D);
            sendParticles(serverLevel, ParticleTypes.f_123810_, centerOf(attacker), 12 + level * 4,
                    0.22D, 0.04D);
            serverLevel.m_5594_(null, attacker.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS,
                    0.22F + 0.03F * Math.min(level, 5), 1.65F);
        }
    }

    private static void spawnConstellationMark(LivingEntity target, int strikes, int threshold, int level) {
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = centerOf(target);
            // Progress is strikes over threshold, so 2 of 4 gives 0.5; the ring widens as the
            // counter nears the threshold.
            double progress = (double) Math.max(1, strikes) / Math.max(1, threshold);
            double radius = 0.65D + 0.18D * level + 0.28D * progress;
            sendParticleRing(serverLevel, ParticleTypes.f_123810_, center.m_82520_(0.0D, 0.2D, 0.0D),
                    radius, 7 + strikes * 3, 1, 0.01D);
            sendParticleRing(serverLevel, ParticleTypes.f_175830_, center.m_82520_(0.0D, 0.55D, 0.0D),
                    radius * 0.72D, 6 + strikes * 2, 1, 0.025D);
            sendParticles(serverLevel, ParticleTypes.f_123809_, center, 18 + strikes * 7 + level * 3,
                    radius * 0.45D, 0.06D);
            sendParticles(serverLevel, ParticleTypes.f_123815_, center.m_82520_(0.0D, 0.35D, 0.0D),
                    6 + strikes * 2, radius * 0.18D, 0.05D);
            // Volume growth stops at level 4 and pitch growth at 4 strikes.
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS,
                    0.42F + 0.04F * Math.min(level, 4), 1.35F + 0.08F * Math.min(strikes, 4));
        }
    }

    private static void spawnStarfall(LivingEntity attacker, LivingEntity target, int level) {
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = centerOf(target);
            // The start point sits above the target and off to one side diagonally, rising 1.4
            // blocks and shifting 0.18 per level, so both lines read as a fall onto the center.
            Vec3 start = center.m_82520_(-1.4D - 0.18D * level, 8.5D + level * 1.4D, -1.4D - 0.18D * level);
            sendParticleLine(serverLevel, ParticleTypes.f_123810_, start, center, 12 + level * 2, 4, 0.07D, 0.04D);
            sendParticleLine(serverLevel, ParticleTypes.f_175830_, start.m_82520_(0.8D, -1.0D, 0.8D), center,
                    8 + level, 2, 0.05D, 0.04D);
            sendParticleRing(serverLevel, ParticleTypes.f_123810_, center, 1.45D + 0.38D * level,
                    28 + level * 6, 2, 0.04D);
            sendParticles(serverLevel, ParticleTypes.f_123747_, center, 1, 0.02D, 0.0D);
            sendParticles(serverLevel, ParticleTypes.f_123789_, center, 54 + level * 16,
                    0.85D + 0.18D * level, 0.08D);
            sendParticles(serverLevel, ParticleTypes.f_123815_, center.m_82520_(0.0D, 0.35D, 0.0D),
                    24 + level * 6, 0.45D + 0.08D * level, 0.08D);
            // The bolt is positioned, has m_20874_(true) applied and is added only when the
            // factory call returns non-null.
            LightningBolt lightning = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightning != null) {
                lightning.m_6027_(center.f_82479_, center.f_82480_, center.f_82481_);
                lightning.m_20874_(true);
                serverLevel.m_7967_(lightning);
            }
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS,
                    0.86F + 0.04F * Math.min(level, 5), 0.72F);
            serverLevel.m_5594_(null, attacker.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS,
                    0.42F, 1.45F);
        }
    }

    private static void spawnStarLink(LivingEntity origin, LivingEntity target, int level) {
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 originCenter = centerOf(origin);
            Vec3 targetCenter = centerOf(target);
            sendParticleLine(serverLevel, ParticleTypes.f_123810_, originCenter, targetCenter, 5 + level,
                    2, 0.03D, 0.02D);
            sendParticles(serverLevel, ParticleTypes.f_175830_, targetCenter, 8 + level * 2,
                    0.2D, 0.05D);
        }
    }

    private static void sendParticles(ServerLevel level, net.minecraft.core.particles.ParticleOptions particle,
                                      Vec3 center, int count, double radius, double speed) {
        // Spreads horizontally by radius and vertically by 0.55 of it.
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_,
                count, radius, radius * 0.55D, radius, speed);
    }

    private static void sendParticleLine(ServerLevel level, net.minecraft.core.particles.ParticleOptions particle,
                                         Vec3 start, Vec3 end, int steps, int count, double spread, double speed) {
        // Steps are floored at 1. Points run from t=0 to t=1 inclusive, so steps + 1 emissions
        // land on both endpoints; for example, 5 steps give 6 points.
        int safeSteps = Math.max(1, steps);
        for (int i = 0; i <= safeSteps; i++) {
            double t = i / (double) safeSteps;
            Vec3 point = start.m_165921_(end, t);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_,
                    count, spread, spread, spread, speed);
        }
    }

    private static void sendParticleRing(ServerLevel level, net.minecraft.core.particles.ParticleOptions particle,
                                         Vec3 center, double radius, int points, int count, double speed) {
        // Uses at least 6 points, evenly spaced on a horizontal circle at the center's height.
        int safePoints = Math.max(6, points);
        for (int i = 0; i < safePoints; i++) {
            double angle = Math.PI * 2.0D * i / safePoints;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(particle, x, center.f_82480_, z, count, 0.05D, 0.05D, 0.05D, speed);
        }
    }

    private static Vec3 centerOf(LivingEntity entity) {
        // Gives the point half of m_20206_() above m_20182_(), which is where every effect above
        // is aimed.
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * True when the tool has either this modifier or STELLAR_CASCADE above level 0; a null tool
     * gives false.
     */
    public static boolean hasTimeControl(IToolStackView tool) {
        return tool != null && (tool.getModifierLevel(SweetMagicModifierIds.STARDUST_OATH) > 0
                || tool.getModifierLevel(SweetMagicModifierIds.STELLAR_CASCADE) > 0);
    }

    /**
     * Picks the opposite of the current phase: MODE_DAY if isNight holds, else MODE_NIGHT. Only on
     * a ServerLevel does it move the day time and write tool data; on any other level it just
     * returns the chosen mode.
     */
    public static int toggleStardustTime(IToolStackView tool, Level level) {
        if (tool == null || level == null) {
            return MODE_NONE;
        }

        int mode = isNight(level) ? MODE_DAY : MODE_NIGHT;
        if (level instanceof ServerLevel serverLevel) {
            net.minecraft.world.level.storage.ServerLevelData levelData =
                    (net.minecraft.world.level.storage.ServerLevelData) serverLevel.m_6106_();
            long dayTime = levelData.m_6792_();
            // Jumps forward, never backward, to the next 18000 (night) or 6000 (day) in the 24000
            // cycle. Example: dayTime 30000 gives current 6000. For night, target 18000 is above
            // current, so the new time is 24000 + 18000 = 42000. For day, target 6000 is not above
            // current, so it rolls over to 48000 + 6000 = 54000.
            long current = Math.floorMod(dayTime, 24000L);
            long target = mode == MODE_NIGHT ? 18000L : 6000L;
            long base = dayTime - current;
            if (current >= target) {
                base += 24000L;
            }
            levelData.m_6247_(base + target);

            // Duration uses the higher of the two modifier levels, at least 1, as 20·(240 +
            // 60·level) ticks, for example 6000 at level 1. The result is clamped to
            // Integer.MAX_VALUE because the key holds an int.
            int levelBonus = Math.max(tool.getModifierLevel(SweetMagicModifierIds.STARDUST_OATH),
                    tool.getModifierLevel(SweetMagicModifierIds.STELLAR_CASCADE));
            tool.getPersistentData().putInt(STAR_TIME_MODE, mode);
            tool.getPersistentData().putInt(STAR_TIME_UNTIL,
                    (int) Math.min(Integer.MAX_VALUE,
                            serverLevel.m_46467_() + 20L * (240L + 60L * Math.max(1, levelBonus))));
            // Resets the night counter, so a freshly set mode starts from zero strikes.
            tool.getPersistentData().putInt(STAR_STRIKES, 0);
        }
        return mode;
    }

    public static int getActiveMode(IToolStackView tool, Level level) {
        if (tool == null || level == null) {
            return MODE_NONE;
        }
        // The stored mode stays active while its expiry tick is not below the current m_46467_()
        // truncated to int.
        if (tool.getPersistentData().getInt(STAR_TIME_UNTIL) < (int) level.m_46467_()) {
            return MODE_NONE;
        }
        int mode = tool.getPersistentData().getInt(STAR_TIME_MODE);
        return mode == MODE_DAY || mode == MODE_NIGHT ? mode : MODE_NONE;
    }

    private static int getEffectiveMode(IToolStackView tool, Level level, BlockPos pos) {
        int activeMode = getActiveMode(tool, level);
        if (activeMode != MODE_NONE) {
            return activeMode;
        }
        // The fallback only ever yields MODE_NIGHT, never MODE_DAY, and needs both m_45527_ at pos
        // and isNight.
        if (level != null && pos != null && level.m_45527_(pos) && isNight(level)) {
            return MODE_NIGHT;
        }
        return MODE_NONE;
    }

    private float getSkyBonus(Level level, BlockPos pos) {
        if (!level.m_45527_(pos)) {
            return 0.0F;
        }
        return isNight(level) ? 0.12F : 0.06F;
    }

    /**
     * Reads m_46468_() modulo 24000 and treats 13000 through 23000 inclusive as night.
     */
    private static boolean isNight(Level level) {
        long dayTime = level.m_46468_() % 24000L;
        return dayTime >= 13000L && dayTime <= 23000L;
    }

    private boolean isUnderOpenSky(Level level, BlockPos pos) {
        return level.m_45527_(pos);
    }
}
