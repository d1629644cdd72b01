/*
 * Adjusts SweetMagic spell power and charge time for ModifiableSMWand tool stacks by passing the
 * value through each applicable modifier in a fixed order. modifySpellPower chains the level-gated
 * modifier steps, adds a bonus derived from attack damage, then runs the circuit and roulette
 * steps and a possible lucky strike. Callers that cannot pass the wand directly can store a
 * per-thread context with pushSpellContext, call modifyActiveSpellPower, and then call
 * clearSpellContext, so that a later call on the same thread does not pick up an old wand. Charge
 * ticks go through a shorter chain of three modifiers.
 */
package com.zalvibex.Modifier;

import com.zalvibex.tool.ModifiableSMWand;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

import sweetmagic.api.iitem.IMagic;

public final class SweetMagicSpellSynergy {
    /**
     * Holds at most one context per thread: a second push replaces the first rather than stacking
     * on it.
     */
    private static final ThreadLocal<SpellContext> ACTIVE_CONTEXT = new ThreadLocal<>();

    private SweetMagicSpellSynergy() {
    }

    /**
     * Returns power unchanged when the stack is not a wand tool, magic is null, or power is zero
     * or negative. Otherwise each step takes the previous step's output, so reordering the blocks
     * below changes the result. A null player is passed on to the steps that accept one and skips
     * the final lucky strike.
     */
    public static float modifySpellPower(@Nullable Player player, ItemStack wandStack, IMagic magic, float power) {
        IToolStackView tool = getTool(wandStack);
        if (tool == null || magic == null || power <= 0.0F) {
            return power;
        }

        float modified = power;
        if (tool.getModifierLevel(SweetMagicModifierIds.DEUS_RUIN) > 0) {
            modified = DeusRuinModifier.modifySpellPower(tool, modified);
        }
        // Trait levels come from SweetMagicSynergyTraits, so they count either the directly
        // installed trait or the lower level of the pair that forms it.
        int starboundCircuitLevel = SweetMagicSynergyTraits.starboundCircuitLevel(tool);
        if (starboundCircuitLevel > 0) {
            modified = StarboundCircuitModifier.modifySpellPower(magic, modified, starboundCircuitLevel);
        }
        int bloodflameHexLevel = SweetMagicSynergyTraits.bloodflameHexLevel(tool);
        if (bloodflameHexLevel > 0) {
            modified = BloodflameHexModifier.modifySpellPower(magic, modified, bloodflameHexLevel);
        }
        int prismCalibrationLevel = SweetMagicSynergyTraits.prismCalibrationLevel(tool);
        if (prismCalibrationLevel > 0) {
            modified = PrismCalibrationModifier.modifySpellPower(magic, modified, prismCalibrationLevel);
        }
        int stellarCascadeLevel = tool.getModifierLevel(SweetMagicModifierIds.STELLAR_CASCADE);
        if (stellarCascadeLevel > 0) {
            modified = StellarCascadeModifier.modifySpellPower(tool, magic, modified, stellarCascadeLevel);
        }
        int phaseLanceLevel = tool.getModifierLevel(SweetMagicModifierIds.PHASE_LANCE);
        if (phaseLanceLevel > 0) {
            modified = PhaseLanceModifier.modifySpellPower(player, magic, modified, phaseLanceLevel);
        }
        int genesisOverdriveLevel = tool.getModifierLevel(SweetMagicModifierIds.GENESIS_OVERDRIVE);
        if (genesisOverdriveLevel > 0) {
            modified = GenesisOverdriveModifier.modifySpellPower(tool, magic, modified, genesisOverdriveLevel);
        }

        boolean tinkerSpell = isSweetMagicTinkerSpell(magic);
        // The attack bonus is added after the level-gated steps, so those steps never see it,
        // while the circuit, roulette and lucky strike steps below do.
        float attackBonus = spellPowerFromAttack(player, wandStack, tool, tinkerSpell);
        modified += attackBonus;

        // roulette modifiers compare against the power before circuit effects
        float rouletteBasePower = modified;
        modified = SpellCircuitModifier.modifySpellPower(tool, player, magic, modified);
        // InverseRouletteModifier receives both the pre-circuit value and the SpellCircuitModifier
        // result, so it must run after the circuit step.
        modified = InverseRouletteModifier.modifySpellPower(tool, player, magic, rouletteBasePower, modified);
        int wishGraceLevel = tool.getModifierLevel(SweetMagicModifierIds.WISH_GRACE);
        if (wishGraceLevel > 0 && player != null) {
            // The lucky strike uses the player's random source with a 10% chance per level of
            // doubling the power (see WishGraceModifier).
            return WishGraceModifier.applyLuckyStrike(wishGraceLevel, player.m_217043_(), modified);
        }
        return modified;
    }

    /**
     * Overload without a player: player-dependent steps receive null and the lucky strike never
     * applies.
     */
    public static float modifySpellPower(ItemStack wandStack, IMagic magic, float power) {
        return modifySpellPower(null, wandStack, magic, power);
    }

    /**
     * Should be followed by clearSpellContext on the same thread, or the stored wand stays
     * attached to that thread and is used by any later modifyActiveSpellPower call there.
     */
    public static void pushSpellContext(@Nullable Player player, ItemStack wandStack, IMagic magic) {
        ACTIVE_CONTEXT.set(new SpellContext(player, wandStack, magic));
    }

    public static void pushSpellContext(ItemStack wandStack, IMagic magic) {
        pushSpellContext(null, wandStack, magic);
    }

    public static void clearSpellContext() {
        ACTIVE_CONTEXT.remove();
    }

    /**
     * Runs the full modifySpellPower chain with the context last pushed on this thread, or returns
     * power unchanged when none is set.
     */
    public static float modifyActiveSpellPower(float power) {
        SpellContext context = ACTIVE_CONTEXT.get();
        if (context == null) {
            return power;
        }
        return modifySpellPower(context.player(), context.wandStack(), context.magic(), power);
    }

    /**
     * Uses the same guard as modifySpellPower: non-wand stacks, null magic or non-positive ticks
     * return usedTicks as it is. Only phase casting, prism calibration and phase lance take part,
     * each receiving the previous result in that order.
     */
    public static int modifyChargeTicks(ItemStack wandStack, Player player, IMagic magic, int usedTicks) {
        IToolStackView tool = getTool(wandStack);
        if (tool == null || magic == null || usedTicks <= 0) {
            return usedTicks;
        }

        int modified = usedTicks;
        int phaseCastingLevel = SweetMagicSynergyTraits.phaseCastingLevel(tool);
        if (phaseCastingLevel > 0) {
            modified = PhaseCastingModifier.modifyChargeTicks(player, magic, modified, phaseCastingLevel);
        }
        int prismCalibrationLevel = SweetMagicSynergyTraits.prismCalibrationLevel(tool);
        if (prismCalibrationLevel > 0) {
            modified = PrismCalibrationModifier.modifyChargeTicks(magic, modified, prismCalibrationLevel);
        }
        int phaseLanceLevel = tool.getModifierLevel(SweetMagicModifierIds.PHASE_LANCE);
        if (phaseLanceLevel > 0) {
            modified = PhaseLanceModifier.modifyChargeTicks(player, magic, modified, phaseLanceLevel);
        }
        return modified;
    }

    @Nullable
    public static IToolStackView getToolView(ItemStack stack) {
        // Returns null for a null stack, when m_41619_ reports true, or when the item is not a
        // ModifiableSMWand; ensureInitialized runs before from so the stack is set up from the
        // wand's tool definition before it is read.
        if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ModifiableSMWand wand)) {
            return null;
        }
        ToolStack.ensureInitialized(stack, wand.getToolDefinition());
        return ToolStack.from(stack);
    }

    /**
     * Returns the larger of the tool's attack-damage stat and the player's attack attribute. For
     * example, a stat of 8 with an attribute of 10 while the wand is held gives 10, and the same
     * wand not held gives 8.
     */
    public static float panelAttackDamage(@Nullable Player player, ItemStack wandStack, @Nullable IToolStackView tool) {
        float toolDamage = 0.0F;
        if (tool != null) {
            try {
                float damage = tool.getStats().get(ToolStats.ATTACK_DAMAGE);
                if (Float.isFinite(damage)) {
                    toolDamage = Math.max(0.0F, damage);
                }
            } catch (Exception ignored) {
                toolDamage = 0.0F;
            }
        }

        // the player's attack attribute only counts while the wand is held
        float heldDamage = 0.0F;
        if (player != null && wandStack != null && !wandStack.m_41619_()
                && (ItemStack.m_41728_(player.m_21205_(), wandStack)
                || ItemStack.m_41728_(player.m_21206_(), wandStack))) {
            heldDamage = (float) player.m_21133_(Attributes.f_22281_);
        }

        return Math.max(toolDamage, heldDamage);
    }

    /**
     * Example: attack 20 with a tinker spell gives 20*0.28 + 8*0.52 = 9.76, and with another spell
     * 20*0.20 + 8*0.34 = 6.72. At or below the baseline of 12, only the first term counts.
     */
    private static float spellPowerFromAttack(@Nullable Player player, ItemStack wandStack, @Nullable IToolStackView tool, boolean tinkerSpell) {
        float attackDamage = panelAttackDamage(player, wandStack, tool);
        if (attackDamage <= 0.0F) {
            return 0.0F;
        }
        float baseline = 12.0F;
        float excess = Math.max(0.0F, attackDamage - baseline);
        float bonus = attackDamage * (tinkerSpell ? 0.28F : 0.20F)
                + excess * (tinkerSpell ? 0.52F : 0.34F);
        return bonus;
    }

    @Nullable
    private static IToolStackView getTool(ItemStack stack) {
        return getToolView(stack);
    }

    /**
     * True only for Item instances whose registry key is found and whose id parts match
     * "sweetmagictinker" and a "magic_" prefix. IMagic implementations that are not Items never
     * count.
     */
    private static boolean isSweetMagicTinkerSpell(IMagic magic) {
        if (magic instanceof Item item) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            return id != null && "sweetmagictinker".equals(id.m_135827_()) && id.m_135815_().startsWith("magic_");
        }
        return false;
    }

    /**
     * Snapshot of the cast arguments held in ACTIVE_CONTEXT between push and clear.
     */
    private record SpellContext(@Nullable Player player, ItemStack wandStack, IMagic magic) {
    }

}
