// Stand-in for Tinkers' Construct's ModifierTraitHook: lets a modifier grant further modifiers (traits)
// when a tool is rebuilt.
package slimeknights.tconstruct.library.modifiers.hook.build;

import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;

public interface ModifierTraitHook {
    /** firstEncounter is true the first time this modifier is met while collecting the traits. */
    void addTraits(IToolContext context, ModifierEntry modifier, TraitBuilder builder, boolean firstEncounter);

    interface TraitBuilder {
        void add(ModifierEntry entry);
    }
}
