package com.zalvibex.compat;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Bridge isolated from Curios API types.
 *
 * Without Curios the API types are absent and the lookup simply reports
 * nothing equipped.
 */
public final class CuriosCompat {
    private CuriosCompat() {
    }

    public static boolean hasEquipped(Player player, Predicate<ItemStack> predicate) {
        if (player == null || predicate == null) {
            return false;
        }
        // LinkageError covers Curios classes being absent at runtime, and RuntimeException covers
        // lookup failures. Both report nothing equipped.
        try {
            return CuriosApi.getCuriosInventory(player)
                .map(inventory -> ((ICuriosItemHandler) inventory).isEquipped(predicate))
                .orElse(false);
        } catch (LinkageError | RuntimeException ignored) {
            return false;
        }
    }
}
