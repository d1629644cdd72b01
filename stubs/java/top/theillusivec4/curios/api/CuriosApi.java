// Stand-in for Curios' CuriosApi: each living entity's curio inventory (created on first lookup).
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return LazyOptional.empty();
        }
        ICuriosItemHandler handler;
        synchronized (INVENTORIES) {
            // Every entity gets a handler here on first lookup, held only in this weak map, unlike
            // Curios, where the inventory is a capability attached to the entity and an entity
            // without curio slots gives an empty optional.
            handler = INVENTORIES.computeIfAbsent(entity, e -> new Handler());
        }
        return LazyOptional.of(() -> handler);
    }

    private static final class Handler implements ICuriosItemHandler {
        private final Map<String, List<ItemStack>> curios = new LinkedHashMap<>();

        @Override
        public Map<String, List<ItemStack>> getCurios() {
            return curios;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            List<ItemStack> stacks = curios.computeIfAbsent(identifier, id -> new ArrayList<>());
            while (stacks.size() <= index) {
                stacks.add(ItemStack.f_41583_);
            }
            stacks.set(index, stack);
        }

        @Override
        public boolean isEquipped(Predicate<ItemStack> filter) {
            for (List<ItemStack> stacks : curios.values()) {
                for (ItemStack stack : stacks) {
                    if (stack != null && !stack.m_41619_() && filter.test(stack)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
