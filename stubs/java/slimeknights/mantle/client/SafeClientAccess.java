// Stand-in for Mantle's SafeClientAccess: client state read without touching client classes; the host
// sets the client player and the held tooltip key (none held by default).
package slimeknights.mantle.client;

import net.minecraft.world.entity.player.Player;

public final class SafeClientAccess {
    private static volatile TooltipKey tooltipKey = TooltipKey.NORMAL;
    private static volatile Player player;

    private SafeClientAccess() {
    }

    public static TooltipKey getTooltipKey() {
        return tooltipKey;
    }

    public static void setTooltipKey(TooltipKey key) {
        tooltipKey = key;
    }

    public static Player getPlayer() {
        return player;
    }

    public static void setPlayer(Player clientPlayer) {
        player = clientPlayer;
    }
}
