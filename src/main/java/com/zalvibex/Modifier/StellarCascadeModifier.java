/*
 * Tracks a heat counter from 0 to 6 on a melee tool and turns it into extra melee and spell
 * damage. getMeleeDamage scales each hit by level and current heat. afterMeleeHit adds one heat
 * per landed hit; once heat reaches 4 it resets to 0 and releases a cascade that strikes the main
 * target again and up to 2 + 2·level nearby entities. The static helpers let other code read, add
 * to, spend, or use the same METEOR_HEAT value for spell power.
 */
package com.zalvibex.Modifier;

import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeDamageModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.combat.MeleeHitModifierHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.context.ToolAttackContext;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.iitem.IMagic;

/**
 * Builds meteor heat on melee hits and releases it as a cascade on nearby enemies; heat also boosts impact spells.
 */
public class StellarCascadeModifier extends Modifier implements MeleeDamageModifierHook, MeleeHitModifierHook {
    /**
     * Persistent-data key for heat. Every reader and writer below goes through this key, and a
     * missing key reads as 0.
     */
    private static final ResourceLocation METEOR_HEAT = new ResourceLocation("sweetmagictinker", "meteor_heat");

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.MELEE_DAMAGE, ModifierHooks.MELEE_HIT);
    }

    /**
     * Multiplies melee damage by 1 + 0.20·level + 0.08·heat·level. For example, level 2 with 3
     * heat gives 0.4 + 0.48, so damage × 1.88. Non-positive damage or a missing attacker or target
     * is returned unchanged.
     */
    @Override
    public float getMeleeDamage(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                                float baseDamage, float damage) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        if (damage <= 0 || attacker == null || target == null) {
            return damage;
        }
        int level = Math.max(1, entry.getLevel());
        int heat = tool.getPersistentData().getInt(METEOR_HEAT);
        float bonus = 0.20F * level + 0.08F * heat * level;
        return damage * (1 + bonus);
    }

    @Override
    public void afterMeleeHit(@NotNull IToolStackView tool, @NotNull ModifierEntry entry, @NotNull ToolAttackContext context,
                              float damageDealt) {
        LivingEntity attacker = context.getAttacker();
        LivingEntity target = context.getLivingTarget();
        // Nothing happens when target.m_9236_().f_46443_ is set, so heat changes and the cascade
        // only run when that flag is false.
        if (attacker == null || target == null || damageDealt <= 0 || target.m_9236_().f_46443_) {
            return;
        }
        int level = Math.max(1, entry.getLevel());
        // The StardustOathModifier melee mode is applied only when the tool has no STARDUST_OATH
        // level.
        if (tool.getModifierLevel(SweetMagicModifierIds.STARDUST_OATH) <= 0) {
            StardustOathModifier.applyActiveMeleeMode(tool, attacker, target, damageDealt, level);
        }

        // Heat rises by one per hit and is capped at 6. Since the cascade resets it at 4, melee
        // hits alone go 1, 2, 3 and trigger on the fourth hit. Heat raised through addMeteorHeat
        // triggers on the next hit.
        int heat = Math.min(6, tool.getPersistentData().getInt(METEOR_HEAT) + 1);
        tool.getPersistentData().putInt(METEOR_HEAT, heat);
        if (heat < 4) {
            return;
        }

        // Heat is cleared before any cascade damage is dealt, so every trigger spends the full
        // stored heat.
        tool.getPersistentData().putInt(METEOR_HEAT, 0);
        // At level 2 the radius is 7.0 blocks, up to 6 extra targets are hit, and each takes
        // max(6, dealt × 0.91). With 10 damage dealt that is 9.1 each.
        double radius = 4.0D + 1.5D * level;
        int maxTargets = 2 + 2 * level;
        float cascadeDamage = Math.max(6.0F, damageDealt * (0.55F + 0.18F * level));
        // target.f_19802_ is zeroed right before this second damage call on the same target in the
        // same swing. The main target takes 70% of the cascade damage, 6.37 in the example above.
        target.f_19802_ = 0;
        target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), cascadeDamage * 0.7F);
        // Collects entities inside the target's box grown by radius. The attacker, the main
        // target, entities failing m_6084_() and those for which m_7307_(attacker) is true are
        // left out.
        List<LivingEntity> entities = target.m_9236_().m_6443_(
                LivingEntity.class,
                target.m_20191_().m_82400_(radius),
                entity -> entity.m_6084_() && entity != attacker && entity != target && !entity.m_7307_(attacker));
        // Sorting by m_20280_ to the target in ascending order means the closest entities are the
        // ones hit when more than maxTargets are found.
        entities.sort(Comparator.comparingDouble(entity -> entity.m_20280_(target)));
        // An empty list skips the loop, so only the main target is hit.
        for (int i = 0; i < Math.min(maxTargets, entities.size()); i++) {
            LivingEntity entity = entities.get(i);
            entity.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), cascadeDamage);
            // Each cascade victim gets three effects: a fixed 140-tick one, plus two whose
            // duration grows by 20 ticks per level and whose amplifier is level - 1, never below
            // 0.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 140, 0, true, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60 + 20 * level, Math.max(0, level - 1), true, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80 + 20 * level, Math.max(0, level - 1), true, false));
        }
    }

    /**
     * Scales spell power for impact spells only. magic_meteor_judgement gets 0.52 per level plus
     * 0.20 per heat, and other impact spells get 0.20 and 0.08. Level 1 with 3 heat on the meteor
     * spell gives power × 2.12. Heat is read but not spent.
     */
    public static float modifySpellPower(IToolStackView tool, IMagic magic, float power, int level) {
        if (power <= 0 || magic == null || tool == null || !isImpactSpell(magic)) {
            return power;
        }
        int heat = tool.getPersistentData().getInt(METEOR_HEAT);
        boolean meteorSpell = isSpell(magic, "magic_meteor_judgement");
        float bonus = (meteorSpell ? 0.52F : 0.20F) * Math.max(1, level) + (meteorSpell ? 0.20F : 0.08F) * heat;
        return power * (1 + bonus);
    }

    public static int getMeteorHeat(IToolStackView tool) {
        return tool == null ? 0 : tool.getPersistentData().getInt(METEOR_HEAT);
    }

    /**
     * Zero or negative amounts are ignored, and the total is capped at 6, the same ceiling used by
     * afterMeleeHit.
     */
    public static void addMeteorHeat(IToolStackView tool, int amount) {
        if (tool == null || amount <= 0) {
            return;
        }
        tool.getPersistentData().putInt(METEOR_HEAT, Math.min(6, getMeteorHeat(tool) + amount));
    }

    /**
     * Returns how much heat was actually removed, never more than is stored. With 2 heat and a
     * request for 5, it returns 2 and leaves 0.
     */
    public static int consumeMeteorHeat(IToolStackView tool, int amount) {
        if (tool == null || amount <= 0) {
            return 0;
        }
        int heat = getMeteorHeat(tool);
        int consumed = Math.min(heat, amount);
        tool.getPersistentData().putInt(METEOR_HEAT, heat - consumed);
        return consumed;
    }

    /**
     * A spell counts as impact if its element or sub-element passes isImpactElement. Otherwise,
     * for an Item, its registry path is checked for any of five substrings; the namespace is not
     * checked. Any other IMagic returns false.
     */
    private static boolean isImpactSpell(IMagic magic) {
        SMElement element = magic.getElement();
        SMElement subElement = magic.getSubElement();
        if (isImpactElement(element) || isImpactElement(subElement)) {
            return true;
        }
        if (magic instanceof Item item) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) {
                return false;
            }
            String path = id.m_135815_();
            return path.contains("blast") || path.contains("burst") || path.contains("meteor") || path.contains("quake") || path.contains("critical");
        }
        return false;
    }

    private static boolean isImpactElement(SMElement element) {
        return element != null && element.is(SMElement.GRAVITY, SMElement.BLAST);
    }

    /**
     * Matches only the exact path in the sweetmagictinker namespace, unlike the substring test in
     * isImpactSpell. An unregistered item or a non-Item magic returns false.
     */
    private static boolean isSpell(IMagic magic, String path) {
        if (magic instanceof Item item) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            return id != null && id.m_135827_().equals("sweetmagictinker") && id.m_135815_().equals(path);
        }
        return false;
    }
}
