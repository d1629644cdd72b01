// Stand-in for Tinkers' Construct's IToolContext: what a tool build hook may read of the tool.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.List;

import net.minecraft.world.item.Item;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;

public interface IToolContext {
    Item getItem();

    ToolDefinition getDefinition();

    /** All modifiers of the tool, traits included. */
    ModifierNBT getModifiers();

    /** The modifiers added to the tool, without traits. */
    ModifierNBT getUpgrades();

    ModDataNBT getPersistentData();

    default List<ModifierEntry> getModifierList() {
        return getModifiers().getModifiers();
    }

    default int getModifierLevel(ModifierId id) {
        return getModifiers().getLevel(id);
    }
}
