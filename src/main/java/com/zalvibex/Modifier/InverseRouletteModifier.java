/*
 * Runs a six-slot gamble on spell casts, kept as four ints in the tool's persistent data. When no
 * round is active, a successful cast with player.m_6144_() true pays 20% of the tool's maximum MF
 * to load a round. One slot is chosen as golden, and every other slot gets a random effect code;
 * all six codes are packed three bits each into one int. Each later successful cast settles the
 * slot at index SHOTS_USED, and modifySpellPower and modifyRecastTime read that same slot to
 * adjust the cast. The round ends on the golden slot, after six settled slots, or when DURATION
 * ticks pass; the inventory tick and the tooltip only report or clear this state.
 */
package com.zalvibex.Modifier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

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

import sweetmagic.api.iitem.IMFTool;
import sweetmagic.api.iitem.IMagic;

public class InverseRouletteModifier extends NoLevelsModifier implements InventoryTickModifierHook, TooltipModifierHook {
    /**
     * Persistent-data keys for one round: the tick at which it expires, how many slots have been
     * settled, the 1-based golden slot and the packed effects. clearState zeroes all four
     * together.
     */
    private static final ResourceLocation ACTIVE_UNTIL = key("inverse_roulette_until");
    private static final ResourceLocation SHOTS_USED = key("inverse_roulette_shots_used");
    private static final ResourceLocation GOLDEN_SLOT = key("inverse_roulette_golden_slot");
    private static final ResourceLocation EFFECTS = key("inverse_roulette_effects");

    /**
     * Six slots at 3 bits each use 18 bits, so all effects fit in one int.
     */
    private static final int SLOT_COUNT = 6;
    /**
     * 1200 ticks, which remainingSeconds reports as 60 seconds.
     */
    private static final int DURATION = 1200;
    /**
     * Example: a maximum of 1000 MF costs round(200) = 200; a maximum of 2 gives round(0.4) = 0,
     * which is raised to 1.
     */
    private static final float ACTIVATION_COST_RATIO = 0.20F;
    private static final float GOLDEN_POWER_BONUS = 4.0F;
    private static final float DUD_POWER_PENALTY = 0.15F;
    private static final float GOLDEN_RECAST_MULTIPLIER = 0.50F;
    private static final float JAM_RECAST_MULTIPLIER = 1.15F;
    private static final float LEAK_RATIO = 0.10F;
    private static final float LUCKY_REFUND_RATIO = 0.25F;

    /**
     * Effect codes held in the 3-bit fields. GOLDEN is written only into the chosen slot, and the
     * other slots store m_188503_(GOLDEN) as their code.
     */
    private static final int EMPTY = 0;
    private static final int DUD = 1;
    private static final int LEAK = 2;
    private static final int JAM = 3;
    private static final int LUCKY = 4;
    private static final int GOLDEN = 5;

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK, ModifierHooks.TOOLTIP);
    }

    public static boolean isPresent(IToolStackView tool) {
        // A null tool counts as absent, and each public entry point checks this first, so tools
        // without the modifier pass through unchanged.
        return tool != null && tool.getModifierLevel(SweetMagicModifierIds.INVERSE_ROULETTE) > 0;
    }

    /**
     * Only the slot about to be settled counts. Example with base 10 and current 30: golden gives
     * 30 + 40 = 70, and a dud gives max(1, 30 - 1.5) = 28.5, so a dud never drops the power below
     * 10% of the base.
     */
    public static float modifySpellPower(IToolStackView tool, @Nullable Player player, @Nullable IMagic magic, float circuitBasePower, float currentPower) {
        if (!isPresent(tool) || player == null || magic == null || circuitBasePower <= 0.0F || currentPower <= 0.0F) {
            return currentPower;
        }
        int effect = currentEffect(tool, gameTime(player.m_9236_()));
        if (effect == GOLDEN) {
            return currentPower + circuitBasePower * GOLDEN_POWER_BONUS;
        }
        if (effect == DUD) {
            return Math.max(circuitBasePower * 0.10F, currentPower - circuitBasePower * DUD_POWER_PENALTY);
        }
        return currentPower;
    }

    /**
     * Example with 20 ticks: golden gives round(10) = 10 and jam gives round(23) = 23; with 3
     * ticks, golden gives round(1.5) = 2. Values of 1 or less come back unchanged.
     */
    public static int modifyRecastTime(IToolStackView tool, int now, int recastTime) {
        if (!isPresent(tool) || recastTime <= 1) {
            return recastTime;
        }
        int effect = currentEffect(tool, now);
        if (effect == GOLDEN) {
            return Math.max(1, Math.round(recastTime * GOLDEN_RECAST_MULTIPLIER));
        }
        if (effect == JAM) {
            return Math.max(1, Math.round(recastTime * JAM_RECAST_MULTIPLIER));
        }
        return recastTime;
    }

    /**
     * paidCost is the MF this cast spent, used for refunds and leaks. The check on
     * player.m_9236_().f_46443_ keeps the round state to one side of the game.
     */
    public static void onSuccessfulCast(IToolStackView tool, Player player, ItemStack stack, IMagic magic, int paidCost) {
        if (!isPresent(tool) || player.m_9236_().f_46443_ || magic == null) {
            return;
        }
        int now = gameTime(player.m_9236_());
        // Settling and then returning means a cast during a round never loads a new one. The cast
        // that loads a round is not settled itself; the first slot is settled by the next cast.
        if (isActive(tool, now)) {
            settleCurrentSlot(tool, player, stack, paidCost, now);
            return;
        }
        // Leftover data from a timed-out round is zeroed before a possible reload.
        clearExpired(tool, now);
        if (player.m_6144_()) {
            tryLoad(tool, player, stack, now);
        }
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level, @NotNull LivingEntity holder, int itemSlot, boolean isSelected, boolean isCorrectSlot, @NotNull ItemStack stack) {
        // Returns early when level.f_46443_ is set, when the tool is not selected, or when the
        // holder is not a Player.
        if (level.f_46443_ || !isSelected || !(holder instanceof Player player)) {
            return;
        }
        int now = gameTime(level);
        if (!isActive(tool, now)) {
            // A nonzero ACTIVE_UNTIL on an inactive round means the round timed out or holds
            // out-of-range values. Clearing it sets the field to 0, so the expiry message is shown
            // only once.
            if (tool.getPersistentData().getInt(ACTIVE_UNTIL) > 0) {
                clearState(tool.getPersistentData());
                player.m_5661_(Component.m_237115_("message.sweetmagictinker.inverse_roulette.expired").m_130940_(ChatFormatting.DARK_GRAY), true);
            }
            return;
        }
        // On every 12th value of f_19797_, one particle is placed on a circle of radius 0.75
        // around the player, 1.05 above its position. The angle grows by 0.32 per tick, so
        // successive particles land 3.84 radians apart.
        if (holder.f_19797_ % 12 == 0 && level instanceof ServerLevel serverLevel) {
            double angle = holder.f_19797_ * 0.32D;
            serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_() + Math.cos(angle) * 0.75D, player.m_20186_() + 1.05D, player.m_20189_() + Math.sin(angle) * 0.75D, 1, 0.02D, 0.05D, 0.02D, 0.0D);
        }
    }

    @Override
    public void addTooltip(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @Nullable Player player, @NotNull List<Component> tooltip, @NotNull TooltipKey tooltipKey, @NotNull TooltipFlag tooltipFlag) {
        // With no player there is no game time to compare against, so no line is added.
        if (player == null) {
            return;
        }
        int now = gameTime(player.m_9236_());
        if (isActive(tool, now)) {
            tooltip.add(Component.m_237110_("tooltip.sweetmagictinker.inverse_roulette.loaded", remainingSlots(tool), remainingSeconds(tool.getPersistentData().getInt(ACTIVE_UNTIL), now)).m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.inverse_roulette.ready").m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void tryLoad(IToolStackView tool, Player player, ItemStack stack, int now) {
        // The maximum MF comes from the item when it is an IMFTool; otherwise it comes from
        // MagiaFluxModifier's value for the tool.
        int maxMF = stack.m_41720_() instanceof IMFTool mfTool ? mfTool.getMaxMF(stack) : MagiaFluxModifier.getMaxMF(tool);
        int cost = Math.max(1, Math.round(maxMF * ACTIVATION_COST_RATIO));
        // When player.m_150110_().f_35937_ is set, the cost is neither checked nor paid. Otherwise
        // a failed consumeMF leaves the round unloaded and reports the cost.
        if (!player.m_150110_().f_35937_ && !MagiaFluxModifier.consumeMF(tool, stack, cost)) {
            player.m_5661_(Component.m_237110_("message.sweetmagictinker.inverse_roulette.insufficient", cost).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The golden slot is 1 plus m_188503_(SLOT_COUNT); isActive accepts only 1 to SLOT_COUNT.
        int goldenSlot = 1 + player.m_217043_().m_188503_(SLOT_COUNT);
        // Each slot's effect is packed into 3 bits of a single int
        int encodedEffects = 0;
        for (int slot = 1; slot <= SLOT_COUNT; ++slot) {
            int effect = slot == goldenSlot ? GOLDEN : player.m_217043_().m_188503_(GOLDEN);
            // Slot s uses bits (s-1)*3 to (s-1)*3+2. Example: a golden code in slot 3 sets 5 << 6
            // = 320.
            encodedEffects |= effect << ((slot - 1) * 3);
        }

        ModDataNBT data = tool.getPersistentData();
        // Example: loading at tick 5000 keeps the round active until the game time reaches 6200.
        data.putInt(ACTIVE_UNTIL, now + DURATION);
        data.putInt(SHOTS_USED, 0);
        data.putInt(GOLDEN_SLOT, goldenSlot);
        data.putInt(EFFECTS, encodedEffects);
        player.m_5661_(Component.m_237110_("message.sweetmagictinker.inverse_roulette.loaded", SLOT_COUNT).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        spawnLoadEffect(player);
    }

    private static void settleCurrentSlot(IToolStackView tool, Player player, ItemStack stack, int paidCost, int now) {
        // A result of -1 means there is no valid slot, so nothing is settled.
        int effect = currentEffect(tool, now);
        if (effect < 0) {
            return;
        }
        ModDataNBT data = tool.getPersistentData();
        int used = data.getInt(SHOTS_USED) + 1;
        // The golden slot refunds the whole paid cost and ends the round at once, without storing
        // the incremented count.
        if (effect == GOLDEN) {
            MagiaFluxModifier.insertMF(tool, stack, Math.max(0, paidCost));
            player.m_5661_(Component.m_237115_("message.sweetmagictinker.inverse_roulette.golden").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            spawnGoldenEffect(player);
            clearState(data);
            return;
        }

        // The count is stored before the messages, so remaining is the number of slots left after
        // this one; on the third shot, used is 3 and remaining is 3.
        data.putInt(SHOTS_USED, used);
        int remaining = Math.max(0, SLOT_COUNT - used);
        if (effect == DUD) {
            showBlankResult(player, "dud", ChatFormatting.RED, remaining);
        } else if (effect == LEAK) {
            // Example: a cost of 50 drains round(5.0) = 5 MF, limited to the MF present. No MF is
            // drained when f_35937_ is set.
            int leak = Math.round(Math.max(0, paidCost) * LEAK_RATIO);
            if (!player.m_150110_().f_35937_) {
                consumeUpTo(tool, stack, leak);
            }
            showBlankResult(player, "leak", ChatFormatting.DARK_PURPLE, remaining);
        } else if (effect == JAM) {
            showBlankResult(player, "jam", ChatFormatting.DARK_RED, remaining);
        } else if (effect == LUCKY) {
            // Example: a cost of 50 refunds round(12.5) = 13 MF.
            int refund = Math.round(Math.max(0, paidCost) * LUCKY_REFUND_RATIO);
            MagiaFluxModifier.insertMF(tool, stack, refund);
            showBlankResult(player, "lucky", ChatFormatting.AQUA, remaining);
        } else {
            showBlankResult(player, "empty", ChatFormatting.GRAY, remaining);
        }
        spawnBlankEffect(player, effect);
        // The round ends once the count reaches SLOT_COUNT.
        if (used >= SLOT_COUNT) {
            clearState(data);
        }
    }

    private static void consumeUpTo(IToolStackView tool, ItemStack stack, int requested) {
        int current = stack.m_41720_() instanceof IMFTool mfTool ? mfTool.getMF(stack) : MagiaFluxModifier.getMF(tool);
        // The request is clamped to between 0 and the current MF. Example: asking for 5 with 3
        // stored drains 3, and nothing is drained at 0.
        int consumed = Math.min(Math.max(0, requested), Math.max(0, current));
        if (consumed > 0) {
            MagiaFluxModifier.consumeMF(tool, stack, consumed);
        }
    }

    private static void showBlankResult(Player player, String result, ChatFormatting color, int remaining) {
        // result becomes the last part of the translation key, and the number of slots left is
        // passed as its argument.
        player.m_5661_(Component.m_237110_("message.sweetmagictinker.inverse_roulette." + result, remaining).m_130940_(color), true);
    }

    /**
     * Returns -1 when no round is active or the index is out of range, and every caller treats -1
     * as no effect.
     */
    private static int currentEffect(IToolStackView tool, int now) {
        if (!isActive(tool, now)) {
            return -1;
        }
        ModDataNBT data = tool.getPersistentData();
        int slotIndex = data.getInt(SHOTS_USED);
        if (slotIndex < 0 || slotIndex >= SLOT_COUNT) {
            return -1;
        }
        // Example: with SHOTS_USED at 2, EFFECTS is shifted right by 6 and masked with 7 to read
        // slot 3's code.
        return (data.getInt(EFFECTS) >> (slotIndex * 3)) & 7;
    }

    private static boolean isActive(IToolStackView tool, int now) {
        if (!isPresent(tool)) {
            return false;
        }
        ModDataNBT data = tool.getPersistentData();
        // All fields must be in range: not yet expired, shots from 0 to 5, and a golden slot from
        // 1 to 6. A cleared state fails on both ACTIVE_UNTIL and GOLDEN_SLOT.
        return data.getInt(ACTIVE_UNTIL) > now
                && data.getInt(SHOTS_USED) >= 0
                && data.getInt(SHOTS_USED) < SLOT_COUNT
                && data.getInt(GOLDEN_SLOT) >= 1
                && data.getInt(GOLDEN_SLOT) <= SLOT_COUNT;
    }

    private static int remainingSlots(IToolStackView tool) {
        return Math.max(0, SLOT_COUNT - tool.getPersistentData().getInt(SHOTS_USED));
    }

    private static void clearExpired(IToolStackView tool, int now) {
        ModDataNBT data = tool.getPersistentData();
        // An ACTIVE_UNTIL of 0 means idle, so only a set time that has passed is cleared.
        if (data.getInt(ACTIVE_UNTIL) > 0 && data.getInt(ACTIVE_UNTIL) <= now) {
            clearState(data);
        }
    }

    private static void clearState(ModDataNBT data) {
        data.putInt(ACTIVE_UNTIL, 0);
        data.putInt(SHOTS_USED, 0);
        data.putInt(GOLDEN_SLOT, 0);
        data.putInt(EFFECTS, 0);
    }

    private static int gameTime(Level level) {
        // Game time is a long; capping it at Integer.MAX_VALUE keeps the stored int comparisons
        // from wrapping to negative.
        return (int) Math.min(Integer.MAX_VALUE, level.m_46467_());
    }

    private static int remainingSeconds(int until, int now) {
        // This is a ceiling division: 21 ticks gives (21 + 19) / 20 = 2 seconds, 20 ticks gives 1,
        // and 0 or fewer gives 0.
        return Math.max(0, (until - now + 19) / 20);
    }

    private static ResourceLocation key(String path) {
        return new ResourceLocation("sweetmagictinker", path);
    }

    private static void spawnLoadEffect(Player player) {
        // Particles and sounds are sent only from a ServerLevel; on any other level this returns
        // without doing anything.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 36, 0.8D, 0.8D, 0.8D, 0.25D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 0.65F);
    }

    private static void spawnBlankEffect(Player player, int effect) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A lucky slot gets its own particle and a pitch of 1.45; every other blank uses a pitch
        // of 0.65.
        level.m_8767_(effect == LUCKY ? ParticleTypes.f_123810_ : ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(), 12, 0.35D, 0.45D, 0.35D, 0.03D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12088_, SoundSource.PLAYERS, 0.8F, effect == LUCKY ? 1.45F : 0.65F);
    }

    private static void spawnGoldenEffect(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 70, 1.0D, 1.2D, 1.0D, 0.22D);
        level.m_8767_(ParticleTypes.f_123815_, player.m_20185_(), player.m_20186_() + 1.1D, player.m_20189_(), 35, 0.7D, 0.9D, 0.7D, 0.16D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11700_, SoundSource.PLAYERS, 1.6F, 1.15F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.1F, 1.35F);
    }
}
