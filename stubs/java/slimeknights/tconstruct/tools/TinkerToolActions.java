// Stand-in for Tinkers' Construct's TinkerToolActions: tool actions Tinkers adds.
package slimeknights.tconstruct.tools;

import net.minecraftforge.common.ToolAction;

public final class TinkerToolActions {
    public static final ToolAction SHIELD_DISABLE = ToolAction.get("shield_disable");

    private TinkerToolActions() {
    }
}
