/*
 * Keeps a per-tool cast state in the tool's persistent data: an imprint chain, a domain window, a
 * burnout window and an armed pursuit, each timed by an absolute game-tick deadline compared
 * against the level's game time. The public static methods form the casting interface.
 * modifySpellPower and modifyRecastTime only read that state, onSuccessfulCast advances the chain
 * and may open the domain, and prepareDomainSpell, cancelPreparedDomainSpell and
 * onDomainSpellSuccess bracket casts made inside the domain. A pursuit armed by prepareDomainSpell
 * is spent by the LivingHurtEvent handler on the player's next hit against an enemy, which
 * dispatches on the stored magic type. The inventory tick of the selected tool expires stale
 * deadlines, plays the aura and burnout effects, and resets the whole cycle once burnout ends.
 */
package com.zalvibex.Modifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import slimeknights.mantle.client.TooltipKey;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.display.TooltipModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ModDataNBT;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IMFTool;
import sweetmagic.api.iitem.IMagic;
import sweetmagic.init.entity.animal.AbstractSummonMob;

/**
 * 术式回路：连续切换不同类型的术式来积累印记。
 *
 * 印记（最多 4 层，每次新增时刷新为 8 秒）：
 * - 每层威力 +20%，前摇 -5%；
 * - 成功施法时按已支付 MF × 5% × 层数返还。
 *
 * 叠满 4 层时消耗最大 MF 的 20% 进入“循环领域”（10 秒）：
 * - 威力 +200%，前摇 ×65%；
 * - 施放追击术式后 3 秒内，玩家的下一次命中会触发元素追击：
 *   【普通】以命中处为中心 ±5.5 格范围内最多 8 个敌人受到伤害；
 *   【射击】连锁至附近最多 2 个敌人；
 *   【蓄力】在命中点发动黑闪。
 * - 施放领域术式可延长领域 2 秒（仅一次）；
 * - 施放召唤术式会强化 32 格内己方召唤体 10 秒。
 *
 * 领域结束后进入 12 秒魔力痕迹，期间不积累印记也不返还 MF。
 */
@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpellCircuitModifier extends NoLevelsModifier
        implements InventoryTickModifierHook, TooltipModifierHook {

    /**
     * Each key names an entry in the tool's persistent data under the sweetmagictinker namespace.
     * The *_UNTIL keys hold absolute ticks on the gameTime scale, and a stored 0 means the state
     * is off, which is what the clear helpers write.
     */
    private static final ResourceLocation IMPRINTS =
            key("spell_circuit_imprints");
    /**
     * Holds the typeCode of the last magic type that earned an imprint, so casting the same type
     * twice in a row adds nothing.
     */
    private static final ResourceLocation LAST_TYPE =
            key("spell_circuit_last_type");
    private static final ResourceLocation IMPRINT_UNTIL =
            key("spell_circuit_imprint_until");
    private static final ResourceLocation DOMAIN_UNTIL =
            key("spell_circuit_domain_until");
    private static final ResourceLocation BURNOUT_UNTIL =
            key("spell_circuit_burnout_until");
    /**
     * Counts successful casts made during the domain; it is incremented in onDomainSpellSuccess
     * and zeroed on activation and on reset.
     */
    private static final ResourceLocation DOMAIN_CASTS =
            key("spell_circuit_domain_casts");
    /**
     * Set after the first field-type extension, so a single domain can be lengthened at most once.
     */
    private static final ResourceLocation FIELD_EXTENDED =
            key("spell_circuit_field_extended");
    /**
     * Limits the burnout message and effects to one showing per domain cycle.
     */
    private static final ResourceLocation BURNOUT_NOTIFIED =
            key("spell_circuit_burnout_notified");
    /**
     * The three PENDING keys together describe one armed pursuit: its typeCode, its elementCode
     * and its expiry tick.
     */
    private static final ResourceLocation PENDING_TYPE =
            key("spell_circuit_pending_type");
    private static final ResourceLocation PENDING_ELEMENT =
            key("spell_circuit_pending_element");
    private static final ResourceLocation PENDING_UNTIL =
            key("spell_circuit_pending_until");

    private static final int MAX_IMPRINTS = 4; // 累计四层印记后开启领域
    private static final int IMPRINT_DURATION = 8 * 20; // 8 秒痕迹持续时间
    private static final int DOMAIN_DURATION = 10 * 20; // 10 秒领域持续时间
    private static final int BURNOUT_DURATION = 12 * 20; // 12 秒魔力痕迹持续时间
    private static final int FIELD_EXTENSION = 2 * 20; // 领域术式延长的时间（2 秒）
    private static final int PENDING_PURSUIT_DURATION = 3 * 20; // 追击触发的窗口时间


    private static final float DOMAIN_POWER_BONUS = 2.00F; // 领域期间威力加成（200%）
    private static final float DOMAIN_ACTIVATION_COST_RATIO = 0.20F; // 开启领域消耗（最大 MF 的 20%）


    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        // 注册钩子，处理背包刻更新和工具提示
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.TOOLTIP);
    }

    /**
     * A null view counts as absent, so callers may pass a view that could be null.
     */
    public static boolean isPresent(IToolStackView tool) {
        // 判断工具是否带有“术式回路”修改器
        return tool != null
                && tool.getModifierLevel(SweetMagicModifierIds.SPELL_CIRCUIT) > 0;
    }

    /**
     * Power is tripled while the domain runs, otherwise multiplied by 1 + 0.2 per active imprint.
     * For example, power 10 with 3 imprints gives 16, and 30 inside the domain. Boss spells and
     * non-positive power pass through unchanged.
     */
    public static float modifySpellPower(IToolStackView tool, @Nullable Player player,
                                         @Nullable IMagic magic, float power) {
        if (!isPresent(tool) || player == null || magic == null || power <= 0F
                || isBossSpell(magic)) {
            return power;
        }

        int now = gameTime(player.m_9236_()); // 当前游戏时间
        if (isDomainActive(tool, now)) {
            return power * 3.0F; // 领域期间威力 +200%
        }

        int imprints = getActiveImprints(tool, now);
        return power * (1.0F + 0.2F * imprints); // 未开领域时威力 +每层20%
    }

    /**
     * Unlike modifySpellPower, the caller supplies now, which must be on the gameTime scale to
     * compare against the stored deadlines. A 40-tick recast becomes round(40 × 0.8) = 32 with 4
     * imprints and round(40 × 0.65) = 26 in the domain. Results never go below 1, and inputs of 1
     * or less are returned as they are.
     */
    public static int modifyRecastTime(IToolStackView tool, @Nullable IMagic magic,
                                       int now, int recastTime) {
        if (!isPresent(tool) || magic == null || recastTime <= 1 || isBossSpell(magic)) {
            return recastTime;
        }

        if (isDomainActive(tool, now)) {
            return Math.max(1, Math.round(recastTime * 0.65F)); // 领域期间前摇×65%
        }

        int imprints = getActiveImprints(tool, now);
        return Math.max(1, Math.round(recastTime * (1.0F - 0.05F * imprints))); // 每层前摇减少 5%
    }


    /**
     * Nothing happens during the domain or burnout, so casts there neither refund MF nor add
     * imprints. The refund uses the imprint count from before this cast: paying 50 MF with 3
     * imprints returns round(50 × 0.15) = round(7.5) = 8.
     */
    public static void onSuccessfulCast(IToolStackView tool, Player player,
                                        ItemStack stack, IMagic magic, int paidCost) {
        if (!isPresent(tool) || player.m_9236_().f_46443_ || magic == null
                || isBossSpell(magic)) {
            return;
        }

        int now = gameTime(player.m_9236_());
        if (isDomainActive(tool, now) || isBurnoutActive(tool, now)) {
            return;
        }

        ModDataNBT data = tool.getPersistentData();
        int currentImprints = getActiveImprints(tool, now);
        if (currentImprints > 0 && paidCost > 0) {
            int refund = Math.round(paidCost * 0.05F * currentImprints);
            MagiaFluxModifier.insertMF(tool, stack, refund); // 返还已支付 MF 的 5% × 层数
        }

        // ALL-element spells never add an imprint or change LAST_TYPE. They only retry activation,
        // silently, when the chain is already full.
        SMElement element = magic.getElement();
        if (element != null && element.is(SMElement.ALL)) {
            if (currentImprints >= MAX_IMPRINTS) {
                tryActivateDomain(tool, player, stack, now, false);
            }
            return;
        }

        // Type 0 covers null and boss types. Only a repeat of LAST_TYPE is ignored, so alternating
        // between two types is enough to keep stacking.
        int type = typeCode(magic.getMagicType());
        if (type == 0 || type == data.getInt(LAST_TYPE)) {
            return;
        }

        // Every new imprint refreshes the single shared 8-second window, so all stacks expire
        // together.
        int nextImprints = Math.min(MAX_IMPRINTS, currentImprints + 1);
        data.putInt(IMPRINTS, nextImprints);
        data.putInt(LAST_TYPE, type);
        data.putInt(IMPRINT_UNTIL, now + IMPRINT_DURATION);
        player.m_5661_(Component.m_237110_(
                        "message.sweetmagictinker.spell_circuit.imprint",
                        nextImprints, MAX_IMPRINTS)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        spawnImprint(player, magic, nextImprints);

        // The failure message appears only on the cast that first reaches 4. Later casts of a
        // different type at 4 retry silently, and the chain stays at 4 until its window lapses or
        // the domain opens.
        if (nextImprints >= MAX_IMPRINTS) {
            tryActivateDomain(tool, player, stack, now, currentImprints < MAX_IMPRINTS);
        }
    }

    /**
     * Arms a pursuit only for shot, normal or charge spells cast inside the domain, and returns
     * whether it did. A new arming overwrites any earlier pending one.
     */
    public static boolean prepareDomainSpell(IToolStackView tool, Player player,
                                             IMagic magic) {
        if (!isPresent(tool) || player.m_9236_().f_46443_ || magic == null) {
            return false;
        }

        int now = gameTime(player.m_9236_());
        SMMagicType type = magic.getMagicType();
        if (!isDomainActive(tool, now) || isBossSpell(magic) || type == null
                || (!type.is(SMMagicType.SHOT) && !type.is(SMMagicType.NORMAL)
                && !type.is(SMMagicType.CHARGE))) {
            return false;
        }

        ModDataNBT data = tool.getPersistentData();
        data.putInt(PENDING_TYPE, typeCode(type));
        data.putInt(PENDING_ELEMENT, elementCode(magic.getElement()));
        data.putInt(PENDING_UNTIL, now + PENDING_PURSUIT_DURATION);
        return true;
    }

    /**
     * Clears the pending entry without checking for the modifier; a null view is ignored.
     */
    public static void cancelPreparedDomainSpell(IToolStackView tool) {
        if (tool != null) {
            clearPendingPursuit(tool.getPersistentData());
        }
    }

    /**
     * Counts the cast, then a field spell extends the domain once and a summon spell buffs
     * summons; other types are only counted.
     */
    public static void onDomainSpellSuccess(IToolStackView tool, Player player,
                                            IMagic magic) {
        if (!isPresent(tool) || player.m_9236_().f_46443_ || magic == null
                || isBossSpell(magic)) {
            return;
        }

        int now = gameTime(player.m_9236_());
        if (!isDomainActive(tool, now)) {
            return;
        }

        SMMagicType type = magic.getMagicType();
        ModDataNBT data = tool.getPersistentData();
        data.putInt(DOMAIN_CASTS, data.getInt(DOMAIN_CASTS) + 1);
        ParticleOptions particle = particleFor(magic.getElement());


        if (type != null && type.is(SMMagicType.FIELD)) {
            extendDomainOnce(tool, player, now); // 领域内施放领域术式，延长领域时间 2 秒（仅一次）
        } else if (type != null && type.is(SMMagicType.SUMMON)) {
            strengthenSummons(player, particle); // 领域内施放召唤术式，强化己方召唤体
        }
    }

    /**
     * Fires the armed pursuit on any hurt event whose damage traces back to a player and lands on
     * an enemy, whatever weapon dealt the hit.
     */
    @SubscribeEvent
    public static void onSpellHit(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }

        Player player = sourcePlayer(event.getSource().m_7639_(),
                event.getSource().m_7640_());
        if (player == null || !isEnemy(player, target)) {
            return;
        }

        // The pursuit comes from whichever wand in the inventory is armed, not necessarily the
        // held one.
        PendingWand pending = findPendingWand(player);
        if (pending == null) {
            return;
        }

        // Type and element are read before clearing, and clearing happens before any pursuit
        // damage. If that damage reaches this handler again, this wand no longer holds a pending
        // entry, so no second pursuit chains off it.
        ModDataNBT data = pending.tool().getPersistentData();
        int typeCode = data.getInt(PENDING_TYPE);
        SMElement element = elementFromCode(data.getInt(PENDING_ELEMENT));
        clearPendingPursuit(data);

        float pursuitDamage = getPursuitDamageFromHit(pending.tool(), player,
                pending.stack(), event.getAmount());
        ParticleOptions particle = particleFor(element);
        if (typeCode == typeCode(SMMagicType.SHOT)) {
            triggerShotPursuit(player, target, pursuitDamage, particle);
        } else if (typeCode == typeCode(SMMagicType.NORMAL)) {
            triggerNormalPursuit(player, target, pursuitDamage, particle);
        } else if (typeCode == typeCode(SMMagicType.CHARGE)) {
            triggerBlackFlash(player, target, pursuitDamage, particle);
        }
    }

    /**
     * Runs only for the selected stack of a player while level.f_46443_ is unset, so cleanup and
     * effects happen only while the tool is held. The other methods compare deadlines directly, so
     * their timing does not depend on this tick.
     */
    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                                @NotNull Level level, @NotNull LivingEntity holder, int itemSlot,
                                boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isSelected || !(holder instanceof Player player)) {
            return;
        }

        int now = gameTime(level);
        ModDataNBT data = tool.getPersistentData();
        // Expired pending and imprint entries are zeroed here so stale values do not linger in the
        // data.
        if (data.getInt(PENDING_UNTIL) > 0 && now >= data.getInt(PENDING_UNTIL)) {
            clearPendingPursuit(data);
        }
        if (data.getInt(IMPRINT_UNTIL) > 0 && now >= data.getInt(IMPRINT_UNTIL)) {
            clearImprints(data);

        }

        // While the domain runs, the aura appears when holder.f_19797_ is a multiple of 10, and
        // the burnout checks below are skipped.
        if (isDomainActive(tool, now)) {
            if (holder.f_19797_ % 10 == 0) {
                spawnDomainAura(player);
            }
            return;
        }

        // The DOMAIN_UNTIL > 0 test ties the notice to a cycle that actually opened, and the flag
        // keeps it to one showing.
        if (data.getInt(DOMAIN_UNTIL) > 0 && isBurnoutActive(tool, now)
                && !data.getBoolean(BURNOUT_NOTIFIED)) {
            data.putBoolean(BURNOUT_NOTIFIED, true);
            player.m_5661_(Component.m_237115_(
                            "message.sweetmagictinker.spell_circuit.burnout")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
            spawnBurnout(player);
        }
        // Once burnout ends, every domain-cycle key is reset, returning the tool to the plain
        // imprint state.
        if (data.getInt(BURNOUT_UNTIL) > 0 && now >= data.getInt(BURNOUT_UNTIL)) {
            data.putInt(DOMAIN_UNTIL, 0);
            data.putInt(BURNOUT_UNTIL, 0);
            data.putInt(DOMAIN_CASTS, 0);
            data.putBoolean(FIELD_EXTENDED, false);
            data.putBoolean(BURNOUT_NOTIFIED, false);
            clearPendingPursuit(data);
        }
    }

    /**
     * Shows exactly one state line, checked in the order domain, burnout, imprints; with no player
     * there is no line.
     */
    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier,
                           @Nullable Player player, @NotNull List<Component> tooltip,
                           @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        if (player == null) {
            return;
        }

        int now = gameTime(player.m_9236_());
        if (isDomainActive(tool, now)) {
            tooltip.add(Component.m_237110_(
                            "tooltip.sweetmagictinker.spell_circuit.domain_state",
                            remainingSeconds(
                                    tool.getPersistentData().getInt(DOMAIN_UNTIL),
                                    now))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else if (isBurnoutActive(tool, now)) {
            tooltip.add(Component.m_237110_(
                            "tooltip.sweetmagictinker.spell_circuit.burnout_state",
                            remainingSeconds(
                                    tool.getPersistentData().getInt(BURNOUT_UNTIL),
                                    now))
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.m_237110_(
                            "tooltip.sweetmagictinker.spell_circuit.imprint_state",
                            getActiveImprints(tool, now), MAX_IMPRINTS)
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * The cost is 20% of max MF and at least 1: a max of 1000 costs 200, and a max of 3 costs
     * round(0.6) = 1. Max MF comes from the item when it is an IMFTool, otherwise from
     * MagiaFluxModifier. When player.m_150110_().f_35937_ is set, consumeMF is never called and no
     * MF is taken.
     */
    private static boolean tryActivateDomain(IToolStackView tool, Player player,
                                             ItemStack stack, int now, boolean showFailure) {
        int maxMF = stack.m_41720_() instanceof IMFTool mfTool
                ? mfTool.getMaxMF(stack)
                : MagiaFluxModifier.getMaxMF(tool);
        int activationCost = Math.max(1, Math.round(maxMF * DOMAIN_ACTIVATION_COST_RATIO));
        if (!player.m_150110_().f_35937_
                && !MagiaFluxModifier.consumeMF(tool, stack, activationCost)) {
            if (showFailure) {
                player.m_5661_(Component.m_237110_(
                                "message.sweetmagictinker.spell_circuit.insufficient",
                                activationCost)
                        .m_130940_(ChatFormatting.RED), true);
            }
            return false;
        }

        // On success, imprints and any pending pursuit are cleared, and both deadlines are set
        // from the same now, so burnout ends at now + 200 + 240 = now + 440 ticks.
        ModDataNBT data = tool.getPersistentData();
        clearImprints(data);
        data.putInt(DOMAIN_UNTIL, now + DOMAIN_DURATION);
        data.putInt(BURNOUT_UNTIL, now + DOMAIN_DURATION + BURNOUT_DURATION);
        data.putInt(DOMAIN_CASTS, 0);
        data.putBoolean(FIELD_EXTENDED, false);
        data.putBoolean(BURNOUT_NOTIFIED, false);
        clearPendingPursuit(data);

        player.m_5661_(Component.m_237115_(
                        "message.sweetmagictinker.spell_circuit.domain")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), true);
        spawnDomainOpening(player);
        return true;
    }

    /**
     * Both deadlines move by the same 40 ticks, so burnout keeps its full 12 seconds after the
     * lengthened domain.
     */
    private static void extendDomainOnce(IToolStackView tool, Player player, int now) {
        ModDataNBT data = tool.getPersistentData();
        if (data.getBoolean(FIELD_EXTENDED) || !isDomainActive(tool, now)) {
            return;
        }

        data.putBoolean(FIELD_EXTENDED, true);
        data.putInt(DOMAIN_UNTIL, data.getInt(DOMAIN_UNTIL) + FIELD_EXTENSION);
        data.putInt(BURNOUT_UNTIL, data.getInt(BURNOUT_UNTIL) + FIELD_EXTENSION);
        player.m_5661_(Component.m_237115_(
                        "message.sweetmagictinker.spell_circuit.field_extend")
                .m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Hits the primary target plus the two enemies nearest it within 7 blocks of its bounding box,
     * each for 30% of the pursuit damage, with a particle trail from the player to each. Pursuit
     * damage of 52 gives 15.6 per target.
     */
    private static void triggerShotPursuit(Player player, LivingEntity primary,
                                           float damage, ParticleOptions particle) {
        List<LivingEntity> targets = new ArrayList<>();
        targets.add(primary);
        List<LivingEntity> nearby = player.m_9236_().m_6443_(LivingEntity.class,
                primary.m_20191_().m_82400_(7.0D), candidate ->
                        isEnemy(player, candidate) && candidate != primary);
        nearby.sort(Comparator.comparingDouble(candidate ->
                candidate.m_20280_(primary)));
        for (LivingEntity entity : nearby) {
            if (targets.size() >= 3) {
                break;
            }
            targets.add(entity);
        }

        for (LivingEntity target : targets) {
            dealPursuitDamage(player, target, damage * 0.30F);
            spawnPursuitLine(player, target, particle, 7, 2);
        }
    }

    /**
     * Damages up to 8 enemies in an 11-block cube centred on the primary's mid-height, nearest
     * first, for 50% each. The primary is included only if it still passes isEnemy.
     */
    private static void triggerNormalPursuit(Player player, LivingEntity primary,
                                             float damage, ParticleOptions particle) {
        Vec3 center = primary.m_20182_().m_82520_(0.0D,
                primary.m_20206_() * 0.5D, 0.0D);
        AABB box = new AABB(center.f_82479_ - 5.5D, center.f_82480_ - 5.5D,
                center.f_82481_ - 5.5D, center.f_82479_ + 5.5D,
                center.f_82480_ + 5.5D, center.f_82481_ + 5.5D);
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class,
                box, entity -> isEnemy(player, entity));
        targets.sort(Comparator.comparingDouble(entity -> entity.m_20238_(center)));
        for (int i = 0; i < Math.min(8, targets.size()); i++) {
            dealPursuitDamage(player, targets.get(i), damage * 0.50F);
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(particle, center.f_82479_, center.f_82480_,
                    center.f_82481_, 46, 2.8D, 1.2D, 2.8D, 0.10D);
            serverLevel.m_8767_(ParticleTypes.f_123809_, center.f_82479_,
                    center.f_82480_, center.f_82481_, 30, 3.2D, 1.0D, 3.2D, 0.06D);
        }
    }

    /**
     * Deals the full pursuit damage to the single target, then plays particles and a sound at its
     * mid-height.
     */
    private static void triggerBlackFlash(Player player, LivingEntity target,
                                          float damage, ParticleOptions particle) {
        dealPursuitDamage(player, target, damage);
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = target.m_20182_().m_82520_(0.0D,
                    target.m_20206_() * 0.5D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123747_, center.f_82479_,
                    center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.m_8767_(particle, center.f_82479_, center.f_82480_,
                    center.f_82481_, 80, 0.9D, 0.9D, 0.9D, 0.14D);
            serverLevel.m_8767_(ParticleTypes.f_123789_, center.f_82479_,
                    center.f_82480_, center.f_82481_, 55, 1.2D, 0.8D, 1.2D, 0.10D);
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_,
                    SoundSource.PLAYERS, 0.85F, 0.72F);
        }
    }

    /**
     * Only AbstractSummonMob entities within 32 blocks whose m_21805_ equals the player's UUID are
     * affected; each gets three 200-tick effects with amplifiers 2, 1 and 1.
     */
    private static void strengthenSummons(Player player, ParticleOptions particle) {
        UUID owner = player.m_20148_();
        List<AbstractSummonMob> summons = player.m_9236_().m_6443_(
                AbstractSummonMob.class, player.m_20191_().m_82400_(32.0D),
                mob -> owner.equals(mob.m_21805_()));
        for (AbstractSummonMob summon : summons) {
            summon.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 10 * 20, 2, true, false));
            summon.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10 * 20, 1,true, false));
            summon.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 10 * 20, 1,true, false));
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(particle, summon.m_20185_(),
                        summon.m_20186_() + summon.m_20206_() * 0.6D,
                        summon.m_20189_(), 24, 0.55D, 0.45D, 0.55D, 0.08D);
            }
        }
    }

    /**
     * Skips zero or negative damage and targets failing m_6084_. The damage source is built with
     * the player in both entity slots.
     */
    private static void dealPursuitDamage(Player player, LivingEntity target,
                                          float damage) {
        if (damage <= 0.0F || !target.m_6084_()) {
            return;
        }
        target.f_19802_ = 0;
        target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
    }

    /**
     * Twice the triggering hit plus 75% of the panel attack damage, never below 24. A hit of 5
     * with panel 10 gives 17.5, which is raised to 24; a hit of 20 with panel 16 gives 40 + 12 =
     * 52.
     */
    private static float getPursuitDamageFromHit(IToolStackView tool, Player player,
                                                 ItemStack wandStack, float hitDamage) {
        float panelDamage = SweetMagicSpellSynergy.panelAttackDamage(
                player, wandStack, tool);
        return Math.max(24.0F, Math.max(0.0F, hitDamage) * 2.0F
                + panelDamage * 0.75F);
    }

    /**
     * Places steps + 1 evenly spaced bursts from player.m_146892_() to the target at 55% of its
     * height; steps must be positive because it divides the fraction.
     */
    private static void spawnPursuitLine(Player player, LivingEntity target,
                                         ParticleOptions particle, int steps, int count) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20182_().m_82520_(0.0D,
                target.m_20206_() * 0.55D, 0.0D);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, (double) i / steps);
            serverLevel.m_8767_(particle, point.f_82479_, point.f_82480_,
                    point.f_82481_, count, 0.05D, 0.05D, 0.05D, 0.04D);
        }
    }

    /**
     * Gives each imprint its own quarter of a 1.35-block circle: imprint 1 at angle 0, 2 at π/2, 3
     * at π, 4 at 3π/2. The sound pitch rises by 0.12 per imprint, from 1.12 to 1.48.
     */
    private static void spawnImprint(Player player, IMagic magic, int imprint) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        ParticleOptions particle = particleFor(magic.getElement());
        double angle = Math.PI * 2.0D * (imprint - 1) / MAX_IMPRINTS;
        double x = player.m_20185_() + Math.cos(angle) * 1.35D;
        double z = player.m_20189_() + Math.sin(angle) * 1.35D;
        serverLevel.m_8767_(particle, x, player.m_20186_() + 1.25D, z,
                22, 0.18D, 0.28D, 0.18D, 0.06D);
        serverLevel.m_5594_(null, player.m_20183_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.35F,
                1.0F + imprint * 0.12F);
    }

    private static void spawnDomainOpening(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 center = player.m_20182_().m_82520_(0, 1.0, 0);

        // 水平扩散圆环
        for (int i = 0; i < 36; i++) {
            // 36 points at 10-degree steps on a 3.4-block radius, one block above m_20182_().
            double angle = Math.PI * 2 * i / 36;
            double radius = 3.4;
            serverLevel.m_8767_(ParticleTypes.f_123810_,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius,
                    2, 0.04, 0.08, 0.04, 0.03);
        }

        // 向四周散开的粒子
        serverLevel.m_8767_(ParticleTypes.f_123789_, center.f_82479_,
                center.f_82480_, center.f_82481_, 150, 2.2D, 1.3D, 2.2D, 0.16D);

        serverLevel.m_8767_(ParticleTypes.f_123809_,
                center.f_82479_, center.f_82480_ + 0.4, center.f_82481_,
                120, 2.8, 1.1, 2.8, 0.12);
        serverLevel.m_8767_(ParticleTypes.f_123747_,
                center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);

        // 音效
        serverLevel.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.72F);
        serverLevel.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.18F);
    }

    /**
     * Called from onInventoryTick every 10 ticks while the domain is active.
     */
    private static void spawnDomainAura(Player player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            double y = player.m_20186_() + 1.0D;
            serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), y,
                    player.m_20189_(), 12, 1.6D, 0.75D, 1.6D, 0.04D);
            serverLevel.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), y,
                    player.m_20189_(), 8, 1.1D, 0.55D, 1.1D, 0.05D);
        }
    }

    /**
     * Shown once per cycle, when onInventoryTick first sees burnout after a domain.
     */
    private static void spawnBurnout(Player player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(),
                    player.m_20186_() + 1.0D, player.m_20189_(),
                    45, 1.1D, 0.80D, 1.1D, 0.04D);
            serverLevel.m_8767_(ParticleTypes.f_123783_, player.m_20185_(),
                    player.m_20186_() + 1.0D, player.m_20189_(),
                    35, 1.5D, 0.90D, 1.5D, 0.03D);
            serverLevel.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.65F, 0.75F);
        }
    }


    /**
     * Checks elements in order and returns the first match. Null and TIME share one particle, and
     * an element matching none of the checks gets the same particle as EARTH.
     */
    private static ParticleOptions particleFor(@Nullable SMElement element) {
        if (element == null) {
            return ParticleTypes.f_123809_;
        }
        if (element.is(SMElement.FLAME)) {
            return ParticleTypes.f_123744_;
        }
        if (element.is(SMElement.FROST)) {
            return ParticleTypes.f_175821_;
        }
        if (element.is(SMElement.CYCLON)) {
            return ParticleTypes.f_123796_;
        }
        if (element.is(SMElement.LIGHTNING)) {
            return ParticleTypes.f_175830_;
        }
        if (element.is(SMElement.EARTH)) {
            return ParticleTypes.f_123797_;
        }
        if (element.is(SMElement.SHINE)) {
            return ParticleTypes.f_123810_;
        }
        if (element.is(SMElement.DARK)) {
            return ParticleTypes.f_123771_;
        }
        if (element.is(SMElement.WATER)) {
            return ParticleTypes.f_123769_;
        }
        if (element.is(SMElement.GRAVITY)) {
            return ParticleTypes.f_123789_;
        }
        if (element.is(SMElement.BLAST)) {
            return ParticleTypes.f_123813_;
        }
        if (element.is(SMElement.TOXIC)) {
            return ParticleTypes.f_123763_;
        }
        if (element.is(SMElement.TIME)) {
            return ParticleTypes.f_123809_;
        }
        if (element.is(SMElement.ALL)) {
            return ParticleTypes.f_123767_;
        }
        return ParticleTypes.f_123797_;
    }

    /**
     * The causing entity is credited first; otherwise the owner of a projectile is credited, so
     * projectile hits whose causing entity is not a player can still count.
     */
    @Nullable
    private static Player sourcePlayer(@Nullable Entity causingEntity,
                                       @Nullable Entity directEntity) {
        if (causingEntity instanceof Player player) {
            return player;
        }
        if (directEntity instanceof Projectile projectile
                && projectile.m_19749_() instanceof Player owner) {
            return owner;
        }
        return null;
    }

    /**
     * Scans inventory slots in index order and returns the first tool with an unexpired pending
     * pursuit of a shot, normal or charge type. Expired entries met on the way are cleared.
     */
    @Nullable
    private static PendingWand findPendingWand(Player player) {
        int now = gameTime(player.m_9236_());
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            IToolStackView tool = SweetMagicSpellSynergy.getToolView(stack);
            if (!isPresent(tool)) {
                continue;
            }
            ModDataNBT data = tool.getPersistentData();
            int until = data.getInt(PENDING_UNTIL);
            if (until <= now) {
                if (until > 0) {
                    clearPendingPursuit(data);
                }
                continue;
            }

            int type = data.getInt(PENDING_TYPE);
            if (type == typeCode(SMMagicType.SHOT)
                    || type == typeCode(SMMagicType.NORMAL)
                    || type == typeCode(SMMagicType.CHARGE)) {
                return new PendingWand(tool, stack);
            }
        }
        return null;
    }

    /**
     * Codes are ordinal + 1 so that 0 can mean no element. elementFromCode reverses this and
     * returns null for 0 or any code past the enum, which particleFor turns into its default
     * particle.
     */
    private static int elementCode(@Nullable SMElement element) {
        return element == null ? 0 : element.ordinal() + 1;
    }

    @Nullable
    private static SMElement elementFromCode(int code) {
        SMElement[] values = SMElement.values();
        return code > 0 && code <= values.length ? values[code - 1] : null;
    }

    /**
     * Requires m_6084_(), excludes the player itself, and excludes any entity for which
     * m_7307_(player) is true.
     */
    private static boolean isEnemy(Player player, LivingEntity entity) {
        return entity.m_6084_() && entity != player && !entity.m_7307_(player);
    }

    private static boolean isBossSpell(IMagic magic) {
        SMMagicType type = magic.getMagicType();
        return type != null && type.is(SMMagicType.BOSS);
    }

    /**
     * Uses the same ordinal + 1 scheme, with null and BOSS both mapped to 0, so they never count
     * as a type switch or a valid pending type.
     */
    private static int typeCode(@Nullable SMMagicType type) {
        return type == null || type.is(SMMagicType.BOSS)
                ? 0 : type.ordinal() + 1;
    }

    /**
     * Imprints count only while IMPRINT_UNTIL is still ahead of now, and the stored value is
     * clamped to the range 0 to 4.
     */
    private static int getActiveImprints(IToolStackView tool, int now) {
        ModDataNBT data = tool.getPersistentData();
        return data.getInt(IMPRINT_UNTIL) > now
                ? Math.min(MAX_IMPRINTS, Math.max(0, data.getInt(IMPRINTS))) : 0;
    }

    /**
     * Requires the modifier, unlike isBurnoutActive, which reads the deadlines alone.
     */
    public static boolean isDomainActive(IToolStackView tool, int now) {
        return isPresent(tool) && tool.getPersistentData().getInt(DOMAIN_UNTIL) > now;
    }

    /**
     * Burnout is the span at or after DOMAIN_UNTIL and before BURNOUT_UNTIL; with both at 0 it is
     * false.
     */
    private static boolean isBurnoutActive(IToolStackView tool, int now) {
        ModDataNBT data = tool.getPersistentData();
        return data.getInt(DOMAIN_UNTIL) <= now
                && data.getInt(BURNOUT_UNTIL) > now;
    }

    private static void clearImprints(ModDataNBT data) {
        data.putInt(IMPRINTS, 0);
        data.putInt(LAST_TYPE, 0);
        data.putInt(IMPRINT_UNTIL, 0);
    }

    private static void clearPendingPursuit(ModDataNBT data) {
        data.putInt(PENDING_TYPE, 0);
        data.putInt(PENDING_ELEMENT, 0);
        data.putInt(PENDING_UNTIL, 0);
    }

    /**
     * Game time is a long; it is capped at Integer.MAX_VALUE so it fits the int deadlines.
     */
    private static int gameTime(Level level) {
        return (int) Math.min(Integer.MAX_VALUE, level.m_46467_());
    }

    /**
     * Rounds up to whole seconds: 21 ticks left gives 2, 20 gives 1, and a passed deadline gives
     * 0.
     */
    private static int remainingSeconds(int until, int now) {
        return Math.max(0, (until - now + 19) / 20);
    }

    private static ResourceLocation key(String path) {
        return new ResourceLocation("sweetmagictinker", path);
    }

    /**
     * Pairs the tool view with its stack, so the hit handler reads the data and computes panel
     * damage from the same wand.
     */
    private record PendingWand(IToolStackView tool, ItemStack stack) {
    }
}
