// Stand-in for Tinkers' Construct's ModifierEntry: a modifier id with a level; the modifier is looked up
// in the registry when asked for.
package slimeknights.tconstruct.library.modifiers;

import java.util.List;

import slimeknights.tconstruct.library.module.ModuleHook;

public final class ModifierEntry implements Comparable<ModifierEntry> {
    private final ModifierId id;
    private final int level;
    private Modifier modifier;

    public ModifierEntry(ModifierId id, int level) {
        this.id = id;
        this.level = level;
    }

    public ModifierEntry(Modifier modifier, int level) {
        this(modifier.getId(), level);
        this.modifier = modifier;
    }

    public ModifierId getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public Modifier getModifier() {
        if (modifier == null) {
            modifier = ModifierManager.getValue(id);
        }
        return modifier;
    }

    public boolean matches(ModifierId other) {
        return id.equals(other);
    }

    public ModifierEntry withLevel(int newLevel) {
        return new ModifierEntry(id, newLevel);
    }

    /** The modules of this entry's modifier registered for the hook. */
    public <T> List<T> getHooks(ModuleHook<T> hook) {
        return getModifier().getHooks(hook);
    }

    @Override
    public int compareTo(ModifierEntry other) {
        int byPriority = Integer.compare(other.getModifier().getPriority(), getModifier().getPriority());
        return byPriority != 0 ? byPriority : id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModifierEntry that && id.equals(that.id) && level == that.level;
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + level;
    }

    @Override
    public String toString() {
        return "ModifierEntry{" + id + ", " + level + "}";
    }
}
