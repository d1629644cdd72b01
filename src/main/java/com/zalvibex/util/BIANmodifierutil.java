/*
 * Static helpers for tool modifiers: they scale or add to every numeric tool stat, test blocks,
 * light and which mod an entity comes from, build a box around an entity, hold a fixed table of
 * damage-source builders, run four health-cutting attack routines and repair durability. The four
 * attack routines share one pattern. Each computes a remaining-health figure from m_21223_, the
 * damage, a multiplier and one percent of m_21233_, lands a 1.0 hit credited to the player, pushes
 * the figure through LivingEntityUtil, and calls AbsoluteSeverance.finishEntityDeathWithAnimation
 * once it reaches zero. No helper keeps state between calls; the damage table is the only shared
 * constant.
 */
package com.zalvibex.util;

import com.zalvibex.Modifier.AbsoluteSeverance;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.tools.item.IModifiableDisplay;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.INumericToolStat;
import slimeknights.tconstruct.library.tools.stat.IToolStat;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class BIANmodifierutil {
    /**
     * Walks every stat registered in ToolStats and multiplies only those that are INumericToolStat
     * by the same factor on the builder; other kinds of stat are skipped and left untouched.
     */
    public static void multiplyAllToolStats(ModifierStatsBuilder builder, double multiplier) {
        // 获取所有注册的工具属性
        Collection<IToolStat<?>> allStats = ToolStats.getAllStats();

        for (IToolStat<?> stat : allStats) {
            // 检查是不是数字属性
            if (stat instanceof INumericToolStat<?> numericStat) {
                numericStat.multiply(builder, multiplier);
            }
        }
    }

    /**
     * Same walk as multiplyAllToolStats, but the value goes to add, so each numeric stat is raised
     * by that amount rather than scaled; for example 0.5 adds 0.5 to every numeric stat.
     */
    public static void addAllToolStats(ModifierStatsBuilder builder, double multiplier) {
        // 获取所有注册的工具属性
        Collection<IToolStat<?>> allStats = ToolStats.getAllStats();

        for (IToolStat<?> stat : allStats) {
            // 检查是不是数字属性
            if (stat instanceof INumericToolStat<?> numericStat) {
                numericStat.add(builder, multiplier);
            }
        }
    }

    public static boolean isOre(BlockState state) {
        // Tests the block state against Forge's ores block tag, so any block that a mod puts in
        // that tag counts.
        return state.m_204336_(Tags.Blocks.ORES);
    }

    /**
     * Matches when the registry id path contains the text or when the lowercased class name does;
     * only the class name is lowercased here, so uppercase letters in the text can never match it.
     */
    private boolean isThisEntity(LivingEntity livingEntity, String string) {
        String className = livingEntity.getClass().getName().toLowerCase();
        ResourceLocation id = EntityType.m_20613_(livingEntity.m_6095_());
        if (id.m_135815_().contains(string)) return true;
        return className.contains(string);
    }

    /**
     * Looks only at fields declared directly on the runtime class, not inherited ones, and only at
     * fields whose type is exactly ServerBossEvent; the first such field holding a non-null value
     * makes the entity count as a boss.
     */
    public boolean isBoss(LivingEntity living) {
        try {
            Class<?> clazz = living.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == ServerBossEvent.class) {
                    field.setAccessible(true);
                    ServerBossEvent bossEvent = (ServerBossEvent) field.get(living);
                    if (bossEvent != null) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IllegalAccessException e) {
            System.err.println("反射坠机，无法获取ServerBossEvent字段");
            return false;
        }
    }
    public static boolean isEntityInSunlight(Entity entity) {
        Level level = entity.m_9236_();
        BlockPos pos = entity.m_20183_();
        // All three must hold, in this order: m_46461_ on the level, m_45527_ at the entity's
        // block position, and a SKY light level of 14 or more there; once one check fails, the
        // later ones are skipped.
        return level.m_46461_() &&
                level.m_45527_(pos) &&
                level.m_45517_(LightLayer.SKY, pos) >= 14;
    }
    /**
     * Builds a cube centred on the holder with half-width range on each axis; for range 3 at 10,
     * 64, -5 it spans 7, 61, -8 to 13, 67, -2.
     */
    public static AABB csdyAABB(double range, @NotNull Entity holder){
        return new AABB(holder.m_20185_() - range, holder.m_20186_() - range, holder.m_20189_() - range, holder.m_20185_() + range, holder.m_20186_() + range, holder.m_20189_() + range);
    }
    // 每个生成器以给定实体为参数构造一种伤害来源
    public static final List<Function<LivingEntity, DamageSource>> DAMAGE_SOURCE_GENERATORS = List.of(
            living -> living.m_269291_().m_269230_(living),
            living -> living.m_269291_().m_269325_(),
            living -> living.m_269291_().m_269354_(),
            living -> living.m_269291_().m_269254_(),
            living -> living.m_269291_().m_269063_(),
            living -> living.m_269291_().m_269483_(),
            living -> living.m_269291_().m_269036_(living, living),
            living -> living.m_269291_().m_269109_(),
            living -> living.m_269291_().m_268989_(),
            living -> living.m_269291_().m_269103_(living),
            living -> living.m_269291_().m_269515_(),
            living -> living.m_269291_().m_269264_(),
            living -> living.m_269291_().m_269047_(),
            living -> living.m_269291_().m_269387_(),
            living -> living.m_269291_().m_269318_(),
            living -> living.m_269291_().m_269104_(living, living),
            living -> living.m_269291_().m_269233_(),
            living -> living.m_269291_().m_269548_(),
            living -> living.m_269291_().m_269299_(living, living),
            living -> living.m_269291_().m_269425_(),
            living -> living.m_269291_().m_269264_(),
            living -> living.m_269291_().m_269364_(living),
            living -> living.m_269291_().m_269549_(),
            living -> living.m_269291_().m_287287_(),
            living -> {
                // 玩家与非玩家分别构造伤害来源
                if (living instanceof Player) {
                    return living.m_269291_().m_269075_((Player) living);
                } else {
                    return living.m_269291_().m_269333_(living);
                }
            },
            living -> living.m_269291_().m_269571_(),
            living -> living.m_269291_().m_269064_(),
            living -> living.m_269291_().m_269285_(living),
            living -> living.m_269291_().m_269396_(living),
            living -> living.m_269291_().m_269555_(),
            living -> living.m_269291_().m_269374_(living),
            living -> living.m_269291_().m_269525_(living, living),
            living -> living.m_269291_().m_269251_()
    );


    /**
     * Runs every generator in list order with the given entity and produces one new source per
     * entry; generators that take entities receive this same one for every argument.
     */
    public static List<DamageSource> damageSourcesFromForge(LivingEntity source) {
        return DAMAGE_SOURCE_GENERATORS.stream()
                .map(func -> func.apply(source))
                .collect(Collectors.toList());
    }
    /**
     * A null entity is never from the mod; otherwise the registry namespace is checked first, and
     * the class name is the fallback for entities registered under another namespace.
     */
    public static boolean isFromDummmmmmyMod(Entity entity) {
        if (entity == null) return false;
        ResourceLocation entityId = EntityType.m_20613_(entity.m_6095_());
        if (entityId != null && entityId.m_135827_().equals("dummmmmmy")) return true;
        return entity.getClass().getName().contains("dummmmmmy");
    }

    /**
     * This and the next two checks rely only on the fully qualified class name containing the
     * given package text, and null entities return false.
     */
    public static boolean isFromOmniMod(Entity entity) {
        if (entity == null) return false;
        return entity.getClass().getName().contains("omnimobs");
    }

    public static boolean isFromWzzMod(Entity entity) {
        if (entity == null) return false;
        return entity.getClass().getName().contains("witherzilla");
    }

    public static boolean isFromIceAndFire(Entity entity) {
        if (entity == null) return false;
        return entity.getClass().getName().contains("iceandfire");
    }
    /**
     * Unlike the other routines, this one marks the target through markSuperAbsoluteSeverance and
     * uses damage as given, so zero or negative damage removes nothing beyond the one-percent
     * term.
     */
    public static void SupermodifierAbsoluteSeverance(LivingEntity target, Player player, float damage, float value) {
        if (target.m_21223_() <= 0) return;
        // Computed before the hit below, so it starts from pre-hit health; with m_21223_ 40,
        // m_21233_ 100, damage 10 and value 2 it is 40 - 20 - 1 = 19.
        float reHealth = target.m_21223_() - (damage * value) - (target.m_21233_() * 0.01f);
        DamageSource playerKill = target.m_9236_().f_268497_.m_269075_(player);
        // A 1.0 hit credited to the player goes through the normal damage path before the health
        // figure is forced.
        target.m_6469_(playerKill, 1.0F);
        LivingEntityUtil.markSuperAbsoluteSeverance(target);
        LivingEntityUtil.setAbsoluteSeveranceHealth(target, reHealth);
        LivingEntityUtil.SuperforceSetAllCandidateHealth(target, reHealth);
        // Finishes the kill either when the computed figure is spent or when health read back
        // after the writes is already zero; both stores are pinned to 0 before
        // finishEntityDeathWithAnimation runs.
        if (reHealth <= 0.0F || target.m_21223_() <= 0) {
            LivingEntityUtil.SuperforceSetAllCandidateHealth(target, 0.0F);
            LivingEntityUtil.setAbsoluteSeveranceHealth(target, 0.0F);
            AbsoluteSeverance.finishEntityDeathWithAnimation(target, playerKill, player, true);
        }
    }

    public static void modifierAbsoluteSeverance(LivingEntity target, Player player, float damage, float value) {
        if (target.m_21223_() <= 0) return;
        // Zero or negative damage is replaced by 1 so that value still removes something; damage
        // -5 with value 3 removes 3 plus the one-percent term.
        float effectiveDamage = damage > 0 ? damage : 1f;
        float reHealth = target.m_21223_() - (effectiveDamage * value) - (target.m_21233_() * 0.01f);
        DamageSource playerKill = target.m_9236_().f_268497_.m_269075_(player);
        target.m_6469_(playerKill, 1.0F);
        LivingEntityUtil.setAbsoluteSeveranceHealth(target, reHealth);
        LivingEntityUtil.SuperforceSetAllCandidateHealth(target, reHealth);
        if (reHealth <= 0.0F || target.m_21223_() <= 0) {
            LivingEntityUtil.SuperforceSetAllCandidateHealth(target, 0.0F);
            LivingEntityUtil.setAbsoluteSeveranceHealth(target, 0.0F);
            AbsoluteSeverance.finishEntityDeathWithAnimation(target, playerKill, player, true);
        }
    }

    /**
     * Same computation as modifierAbsoluteSeverance, but it writes only through
     * SuperforceSetAllCandidateHealth and, on a kill, calls finishEntityDeathWithAnimation without
     * first writing 0.
     */
    public static void modifierCutting(LivingEntity target, Player player, float damage, float value) {
        if (target.m_21223_() <= 0) return;
        float effectiveDamage = damage > 0 ? damage : 1f;
        float reHealth = target.m_21223_() - (effectiveDamage * value) - (target.m_21233_() * 0.01f);
        DamageSource playerKill = target.m_9236_().f_268497_.m_269075_(player);
        target.m_6469_(playerKill, 1.0F);
        LivingEntityUtil.SuperforceSetAllCandidateHealth(target, reHealth);
        if (reHealth <= 0.0F || target.m_21223_() <= 0) {
            AbsoluteSeverance.finishEntityDeathWithAnimation(target, playerKill, player, true);
        }
    }
    public static void modifierSeverance(LivingEntity target, Player player, float damage, float value, float baseDamage) {
        if (target.m_21223_() <= 0) return;
        DamageSource playerKill = target.m_9236_().f_268497_.m_269075_(player);
        target.m_6469_(playerKill, 1.0F);
        // Read after the 1.0 hit, unlike the other routines, with baseDamage subtracted on top;
        // with m_21223_ 49 after the hit, m_21233_ 200, damage 10, value 3 and baseDamage 5 it is
        // 49 - 30 - 2 - 5 = 12.
        float reHealth = target.m_21223_() - (damage * value) - (target.m_21233_() * 0.01f) - baseDamage;
        LivingEntityUtil.SuperforceSetAllCandidateHealth(target, reHealth);
        if (reHealth <= 0.0F || target.m_21223_() <= 0) {
            LivingEntityUtil.SuperforceSetAllCandidateHealth(target, 0.0F);
            AbsoluteSeverance.finishEntityDeathWithAnimation(target, playerKill, player, true);
        }
    }
    /**
     * Lowers damage by amount but never below zero: damage 30 with amount 10 gives 20, and with
     * amount 50 gives 0; amounts of zero or less and undamaged items are left alone.
     */
    public static void repairItem(ItemStack stack, int amount) {
        if (amount <= 0) return;
        // Items implementing IModifiableDisplay keep their damage in the ToolStack view; other
        // items keep it in the plain stack value read by m_41773_ and written by m_41721_.
        if (stack.m_41720_() instanceof IModifiableDisplay) {
            ToolStack tool = ToolStack.from(stack);
            int currentDamage = tool.getDamage();
            if (currentDamage <= 0) return;
            int newDamage = currentDamage - Math.min(amount, currentDamage);
            tool.setDamage(newDamage);
        } else {
            int damage = stack.m_41773_();
            if (damage == 0) return;
            int newDamage = damage - Math.min(amount, damage);
            stack.m_41721_(newDamage);
        }
    }

}
