// Stand-in for Minecraft's Entity: position, motion, tick count, invulnerability window, synched data
// and removal, as fields and plain methods.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public int f_19797_;
    public int f_19802_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    protected final SynchedEntityData f_19804_;
    private Level f_19853_;
    private Vec3 f_19825_ = Vec3.f_82478_;
    private Vec3 f_19827_ = Vec3.f_82478_;
    private UUID f_19820_ = UUID.randomUUID();
    private RemovalReason f_146795_;

    protected Entity(Level level) {
        this.f_19853_ = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** Defines this entity's synched data items. */
    protected abstract void m_8097_();

    /** Told when one of its synched data items changes. */
    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public Level m_9236_() {
        return f_19853_;
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    public Vec3 m_20182_() {
        return f_19825_;
    }

    public double m_20185_() {
        return f_19825_.f_82479_;
    }

    public double m_20186_() {
        return f_19825_.f_82480_;
    }

    public double m_20189_() {
        return f_19825_.f_82481_;
    }

    public void m_6034_(double x, double y, double z) {
        f_19825_ = new Vec3(x, y, z);
    }

    public Vec3 m_20184_() {
        return f_19827_;
    }

    public void m_20256_(Vec3 motion) {
        f_19827_ = motion;
    }

    public void m_8119_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return f_146795_ != null;
    }

    public RemovalReason m_146911_() {
        return f_146795_;
    }

    public void m_142687_(RemovalReason reason) {
        if (f_146795_ == null) {
            f_146795_ = reason;
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }
}
