// Stand-in for Tinkers' Construct's ModifierNBT: an ordered list of modifier entries (one per id, levels
// summed), stored as a ListTag of {name, level}.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;

public final class ModifierNBT {
    public static final ModifierNBT EMPTY = new ModifierNBT(List.of());
    private static final String NAME = "name";
    private static final String LEVEL = "level";

    private final List<ModifierEntry> modifiers;

    private ModifierNBT(List<ModifierEntry> modifiers) {
        this.modifiers = Collections.unmodifiableList(modifiers);
    }

    public static ModifierNBT of(List<ModifierEntry> entries) {
        Map<ModifierId, Integer> levels = new LinkedHashMap<>();
        for (ModifierEntry entry : entries) {
            levels.merge(entry.getId(), entry.getLevel(), Integer::sum);
        }
        List<ModifierEntry> list = new ArrayList<>();
        levels.forEach((id, level) -> {
            if (level > 0) {
                list.add(new ModifierEntry(id, level));
            }
        });
        list.sort(Comparator.comparingInt(entry -> -entry.getModifier().getPriority()));
        return new ModifierNBT(list);
    }

    public List<ModifierEntry> getModifiers() {
        return modifiers;
    }

    public boolean isEmpty() {
        return modifiers.isEmpty();
    }

    public int getLevel(ModifierId id) {
        for (ModifierEntry entry : modifiers) {
            if (entry.matches(id)) {
                return entry.getLevel();
            }
        }
        return 0;
    }

    /** A copy with the level of the id changed by the given amount (removed at 0 or less). */
    public ModifierNBT withModifier(ModifierId id, int level) {
        List<ModifierEntry> list = new ArrayList<>(modifiers);
        list.add(new ModifierEntry(id, level));
        return of(list);
    }

    public ListTag serializeToNBT() {
        ListTag list = new ListTag();
        for (ModifierEntry entry : modifiers) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_(NAME, entry.getId().toString());
            tag.m_128405_(LEVEL, entry.getLevel());
            list.add(tag);
        }
        return list;
    }

    public static ModifierNBT readFromNBT(ListTag list) {
        List<ModifierEntry> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String name = tag.m_128461_(NAME);
            if (!name.isEmpty()) {
                entries.add(new ModifierEntry(new ModifierId(new net.minecraft.resources.ResourceLocation(name)), tag.m_128451_(LEVEL)));
            }
        }
        return of(entries);
    }

    @Override
    public String toString() {
        return "ModifierNBT" + modifiers;
    }
}
