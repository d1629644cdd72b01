/*
 * Sets the player's f_35936_ ability flag while armor with this modifier ticks in its correct
 * slot, and restores the earlier flight state once no armor slot holds a tool with GENESIS_FLIGHT.
 * The two halves share state only through three booleans in the player's persistent data: the tool
 * tick records the original flags once and sets a grant marker, and the server-side end-phase
 * player tick checks that marker and undoes the grant. The saved values are cleared before the
 * restore is applied.
 */
package com.zalvibex.Modifier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.impl.NoLevelsModifier;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GenesisFlightModifier extends NoLevelsModifier implements InventoryTickModifierHook {
    /**
     * The grant marker means the two saved flags below are valid and a restore is still pending.
     */
    private static final String GRANTED_FLIGHT_KEY = "sweetmagictinker_genesis_flight";
    private static final String ORIGINAL_MAYFLY_KEY = "sweetmagictinker_genesis_flight_original_mayfly";
    private static final String ORIGINAL_FLYING_KEY = "sweetmagictinker_genesis_flight_original_flying";

    @Override
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
        hookBuilder.addHook(this, ModifierHooks.INVENTORY_TICK);
    }

    @Override
    public void onInventoryTick(@NotNull IToolStackView tool, @NotNull ModifierEntry modifier, @NotNull Level level,
                                @NotNull LivingEntity livingEntity, int itemSlot, boolean isSelected,
                                boolean isCorrectSlot, @NotNull ItemStack stack) {
        if (level.f_46443_ || !isCorrectSlot || !(livingEntity instanceof Player player)) {
            return;
        }
        grantFlight(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!event.side.isServer() || event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        CompoundTag data = player.getPersistentData();
        // Nothing happens unless a grant is pending and no armor slot still carries the modifier,
        // so wearing the armor keeps flight and each grant is restored at most once.
        if (!data.m_128471_(GRANTED_FLIGHT_KEY) || hasGenesisFlightArmor(player)) {
            return;
        }

        // Armor was removed: restore the flight state saved when flight was granted
        boolean originalMayfly = data.m_128471_(ORIGINAL_MAYFLY_KEY);
        boolean originalFlying = data.m_128471_(ORIGINAL_FLYING_KEY);
        // Keys are removed before the f_35937_ check, so even when that check returns early the
        // grant counts as finished and the saved state is discarded.
        data.m_128473_(GRANTED_FLIGHT_KEY);
        data.m_128473_(ORIGINAL_MAYFLY_KEY);
        data.m_128473_(ORIGINAL_FLYING_KEY);

        if (player.m_150110_().f_35937_) {
            return;
        }
        player.m_150110_().f_35936_ = originalMayfly;
        // f_35935_ is only restored as true when f_35936_ was originally true as well.
        player.m_150110_().f_35935_ = originalMayfly && originalFlying;
        player.m_6885_();
    }

    private static void grantFlight(Player player) {
        CompoundTag data = player.getPersistentData();
        // Originals are recorded only on the first grant, so later ticks cannot overwrite them
        // with the already-granted value.
        if (!data.m_128471_(GRANTED_FLIGHT_KEY)) {
            data.m_128379_(ORIGINAL_MAYFLY_KEY, player.m_150110_().f_35936_);
            data.m_128379_(ORIGINAL_FLYING_KEY, player.m_150110_().f_35935_);
            data.m_128379_(GRANTED_FLIGHT_KEY, true);
        }
        // m_6885_ is called only when the flag actually changes, not on every tick.
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    private static boolean hasGenesisFlightArmor(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.m_254934_()) {
                continue;
            }
            ItemStack stack = player.m_6844_(slot);
            // isInitialized is checked before from, so item stacks that are not initialized tools
            // are skipped.
            if (ToolStack.isInitialized(stack)
                    && ToolStack.from(stack).getModifierLevel(SweetMagicModifierIds.GENESIS_FLIGHT) > 0) {
                return true;
            }
        }
        return false;
    }
}
