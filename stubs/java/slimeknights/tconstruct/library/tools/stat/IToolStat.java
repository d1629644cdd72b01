// Stand-in for Tinkers' Construct's IToolStat: a named tool stat with a default value.
package slimeknights.tconstruct.library.tools.stat;

import net.minecraft.resources.ResourceLocation;

public interface IToolStat<T> {
    ResourceLocation getName();

    T getDefaultValue();
}
