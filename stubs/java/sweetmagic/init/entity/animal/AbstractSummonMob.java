// Stand-in for SweetMagic's AbstractSummonMob: a mob summoned by a player, owned by its UUID.
package sweetmagic.init.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractSummonMob extends Mob {
    private UUID ownerUUID;

    protected AbstractSummonMob(Level level) {
        super(level);
    }

    public UUID m_21805_() {
        return ownerUUID;
    }

    public void m_21816_(UUID owner) {
        ownerUUID = owner;
    }
}
