// Stand-in for SweetMagic's PlayerInfo: the caster, its level and the side a cast runs on.
package sweetmagic.api.iitem.info;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public record PlayerInfo(Player player, Level world, boolean client) {
    public PlayerInfo(Player player) {
        this(player, player.m_9236_(), player.m_9236_().m_5776_());
    }
}
