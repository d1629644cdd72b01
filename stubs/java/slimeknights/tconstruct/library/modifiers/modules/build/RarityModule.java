// Stand-in for Tinkers' Construct's RarityModule: raises the rarity kept in the tool's volatile data.
package slimeknights.tconstruct.library.modifiers.modules.build;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.hook.build.VolatileDataModifierHook;
import slimeknights.tconstruct.library.tools.nbt.IToolContext;
import slimeknights.tconstruct.library.tools.nbt.ToolDataNBT;

public record RarityModule(Rarity rarity) implements VolatileDataModifierHook {
    public static final ResourceLocation RARITY = new ResourceLocation("tconstruct", "rarity");

    @Override
    public void addVolatileData(IToolContext context, ModifierEntry modifier, ToolDataNBT volatileData) {
        if (rarity.ordinal() > volatileData.getInt(RARITY)) {
            volatileData.putInt(RARITY, rarity.ordinal());
        }
    }
}
