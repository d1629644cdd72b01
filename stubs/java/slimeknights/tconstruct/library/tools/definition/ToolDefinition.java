// Stand-in for Tinkers' Construct's ToolDefinition: a tool's id, whose stats and slots come from the
// tool definition data file of that id.
package slimeknights.tconstruct.library.tools.definition;

import net.minecraft.resources.ResourceLocation;

public class ToolDefinition {
    private final ResourceLocation id;

    private ToolDefinition(ResourceLocation id) {
        this.id = id;
    }

    public static ToolDefinition create(ResourceLocation id) {
        return new ToolDefinition(id);
    }

    public ResourceLocation getId() {
        return id;
    }
}
