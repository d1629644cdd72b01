// Stand-in for SweetMagic's AbstractMagicShot: a spell projectile that homes on a target and picks the
// targets its effect may hit.
package sweetmagic.init.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMagicShot extends Projectile {
    protected AbstractMagicShot(Level level) {
        super(level);
    }

    /** Turns the motion toward the target's middle by turnRate (0 keeps it, 1 points straight), same speed. */
    public void reckonBullet(Entity target, float turnRate) {
        Vec3 motion = m_20184_();
        Vec3 toTarget = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_()).m_82546_(m_20182_());
        double speed = motion.m_82553_();
        if (toTarget.m_82556_() < 1.0E-7D || speed < 1.0E-7D) {
            return;
        }
        Vec3 turned = motion.m_82541_().m_82490_(1.0D - turnRate).m_82549_(toTarget.m_82541_().m_82490_(turnRate));
        if (turned.m_82556_() > 1.0E-7D) {
            m_20256_(turned.m_82541_().m_82490_(speed));
        }
    }

    /** A living target other than the owner and not allied to it. */
    public boolean canTargetEffect(LivingEntity target, Entity owner) {
        return target != null && target.m_6084_() && target != owner && (owner == null || !target.m_7307_(owner));
    }
}
