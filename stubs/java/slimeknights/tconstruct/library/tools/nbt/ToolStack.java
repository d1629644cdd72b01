// Stand-in for Tinkers' Construct's ToolStack: a view of a tool ItemStack's CompoundTag (modifier lists,
// persistent and volatile data, stats, damage, broken flag) that rebuilds traits, volatile data and
// stats through the modifiers' hooks.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.hook.build.ModifierTraitHook;
import slimeknights.tconstruct.library.modifiers.hook.build.ToolStatsModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.build.VolatileDataModifierHook;
import slimeknights.tconstruct.library.tools.SlotType;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.item.IModifiable;
import slimeknights.tconstruct.library.tools.stat.ModifierStatsBuilder;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class ToolStack implements IToolStackView {
    public static final String TAG_UPGRADES = "tic_upgrades";
    public static final String TAG_MODIFIERS = "tic_modifiers";
    public static final String TAG_STATS = "tic_stats";
    public static final String TAG_PERSISTENT = "tic_persistent_data";
    public static final String TAG_VOLATILE = "tic_volatile_data";
    public static final String TAG_BROKEN = "tic_broken";
    public static final String TAG_DAMAGE = "Damage";
    private static final int TAG_COMPOUND = 10;

    private final ItemStack stack;
    private final Item item;
    private final ToolDefinition definition;
    private final CompoundTag nbt;
    private ModifierNBT upgrades;
    private ModifierNBT modifiers;
    private StatsNBT stats;

    protected ToolStack(ItemStack stack, Item item, ToolDefinition definition, CompoundTag nbt) {
        this.stack = stack;
        this.item = item;
        this.definition = definition;
        this.nbt = nbt;
    }

    public static ToolStack from(ItemStack stack) {
        return new ToolStack(stack, stack.m_41720_(), definitionOf(stack.m_41720_()), stack.m_41784_());
    }

    /** A new tool stack of the item, with its stats built. */
    public static ToolStack createTool(Item item, ToolDefinition definition) {
        ItemStack stack = new ItemStack(item);
        ToolStack tool = new ToolStack(stack, item, definition, stack.m_41784_());
        tool.rebuildStats();
        return tool;
    }

    public static ToolDefinition definitionOf(Item item) {
        return item instanceof IModifiable modifiable ? modifiable.getToolDefinition() : ToolDefinition.EMPTY;
    }

    public static boolean isInitialized(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_STATS);
    }

    public static void ensureInitialized(ItemStack stack, ToolDefinition definition) {
        if (!isInitialized(stack)) {
            new ToolStack(stack, stack.m_41720_(), definition, stack.m_41784_()).rebuildStats();
        }
    }

    /** Builds the tool data of a tag loaded without it. */
    public static void verifyTag(Item item, CompoundTag nbt, ToolDefinition definition) {
        if (!nbt.m_128441_(TAG_STATS)) {
            new ToolStack(null, item, definition, nbt).rebuildStats();
        }
    }

    public ItemStack getStack() {
        return stack;
    }

    public CompoundTag getNbt() {
        return nbt;
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public ToolDefinition getDefinition() {
        return definition;
    }

    @Override
    public ModifierNBT getUpgrades() {
        if (upgrades == null) {
            upgrades = ModifierNBT.readFromNBT(nbt.m_128437_(TAG_UPGRADES, TAG_COMPOUND));
        }
        return upgrades;
    }

    @Override
    public ModifierNBT getModifiers() {
        if (modifiers == null) {
            modifiers = ModifierNBT.readFromNBT(nbt.m_128437_(TAG_MODIFIERS, TAG_COMPOUND));
        }
        return modifiers;
    }

    @Override
    public StatsNBT getStats() {
        if (stats == null) {
            stats = StatsNBT.readFromNBT(nbt.m_128469_(TAG_STATS));
        }
        return stats;
    }

    private CompoundTag child(String key) {
        if (!nbt.m_128441_(key)) {
            nbt.m_128365_(key, new CompoundTag());
        }
        return nbt.m_128469_(key);
    }

    @Override
    public ModDataNBT getPersistentData() {
        return new ModDataNBT(child(TAG_PERSISTENT));
    }

    @Override
    public ToolDataNBT getVolatileData() {
        return new ToolDataNBT(child(TAG_VOLATILE));
    }

    public int getFreeSlots(SlotType type) {
        return getVolatileData().getSlots(type);
    }

    @Override
    public int getDamage() {
        return isBroken() ? getStats().getInt(ToolStats.DURABILITY) : nbt.m_128451_(TAG_DAMAGE);
    }

    /** Sets the damage, clamped to the durability; reaching the durability breaks the tool. */
    @Override
    public void setDamage(int damage) {
        int durability = getStats().getInt(ToolStats.DURABILITY);
        int clamped = Math.max(0, Math.min(damage, durability));
        nbt.m_128405_(TAG_DAMAGE, clamped);
        nbt.m_128379_(TAG_BROKEN, clamped >= durability);
    }

    @Override
    public boolean isBroken() {
        return nbt.m_128471_(TAG_BROKEN);
    }

    /** Adds levels of a modifier (negative removes them) and rebuilds the tool. */
    public void addModifier(ModifierId id, int level) {
        upgrades = getUpgrades().withModifier(id, level);
        nbt.m_128365_(TAG_UPGRADES, upgrades.serializeToNBT());
        rebuildStats();
    }

    /** Recomputes traits, volatile data and stats from the upgrades and the tool definition. */
    public void rebuildStats() {
        ModifierNBT base = getUpgrades();
        modifiers = base;
        List<ModifierEntry> all = new ArrayList<>(base.getModifiers());
        Deque<ModifierEntry> pending = new ArrayDeque<>(base.getModifiers());
        Set<ModifierId> encountered = new HashSet<>();
        ModifierTraitHook.TraitBuilder traits = trait -> {
            all.add(trait);
            pending.add(trait);
        };
        while (!pending.isEmpty()) {
            ModifierEntry entry = pending.poll();
            boolean firstEncounter = encountered.add(entry.getId());
            for (ModifierTraitHook hook : entry.getHooks(ModifierHooks.MODIFIER_TRAITS)) {
                hook.addTraits(this, entry, traits, firstEncounter);
            }
        }
        modifiers = ModifierNBT.of(all);
        nbt.m_128365_(TAG_MODIFIERS, modifiers.serializeToNBT());

        ToolDataNBT volatileData = new ToolDataNBT(new CompoundTag());
        for (Map.Entry<SlotType, Integer> slot : definition.getStartingSlots().entrySet()) {
            volatileData.addSlots(slot.getKey(), slot.getValue());
        }
        ModifierStatsBuilder builder = ModifierStatsBuilder.builder();
        for (ModifierEntry entry : modifiers.getModifiers()) {
            for (VolatileDataModifierHook hook : entry.getHooks(ModifierHooks.VOLATILE_DATA)) {
                hook.addVolatileData(this, entry, volatileData);
            }
        }
        nbt.m_128365_(TAG_VOLATILE, volatileData.getData());
        for (ModifierEntry entry : modifiers.getModifiers()) {
            for (ToolStatsModifierHook hook : entry.getHooks(ModifierHooks.TOOL_STATS)) {
                hook.addToolStats(this, entry, builder);
            }
        }
        // Stats come only from the definition's base stats and the modifiers' stat hooks, and this
        // stub stores no materials, while Tinkers' Construct also derives stats from the materials
        // of the tool's parts.
        stats = builder.build(definition.getBaseStats());
        nbt.m_128365_(TAG_STATS, stats.serializeToNBT());
        int durability = stats.getInt(ToolStats.DURABILITY);
        if (isBroken() ? nbt.m_128451_(TAG_DAMAGE) < durability : nbt.m_128451_(TAG_DAMAGE) > durability) {
            setDamage(nbt.m_128451_(TAG_DAMAGE));
        }
    }

    @Override
    public String toString() {
        return "ToolStack{" + item + ", " + getModifiers() + ", " + getStats() + "}";
    }
}
