// Stand-in for Minecraft's Entity: position, rotation, motion, tick count, invulnerability window,
// fire, synched data, persistent data, save/load and removal, as fields and plain methods.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public int f_19797_;
    public int f_19802_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19861_;
    public boolean f_19864_;
    public boolean f_19812_;
    public float f_19787_;
    public float f_19867_;
    public float f_19788_;
    public float f_146794_;
    public float f_19789_;
    protected final SynchedEntityData f_19804_;
    private final EntityType<?> f_19847_;
    private final int f_19848_ = ENTITY_COUNTER.incrementAndGet();
    private Level f_19853_;
    private Vec3 f_19825_ = Vec3.f_82478_;
    private Vec3 f_19827_ = Vec3.f_82478_;
    private float f_19857_;
    private float f_19858_;
    private UUID f_19820_ = UUID.randomUUID();
    private RemovalReason f_146795_;
    private int f_19831_;
    private boolean f_19794_;
    private boolean f_146798_;
    private boolean sprinting;
    private boolean shiftKeyDown;
    /**
     * Every entity is 0.6 by 1.8 here whatever its type, while the game sizes each entity from its
     * type's dimensions, so bounding boxes and eye heights follow these two numbers.
     */
    private float width = 0.6F;
    private float height = 1.8F;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.f_19847_ = type;
        this.f_19853_ = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected Entity(Level level) {
        this(null, level);
    }

    /** Defines this entity's synched data items. */
    protected abstract void m_8097_();

    /** Told when one of its synched data items changes. */
    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    public EntityType<?> m_6095_() {
        return f_19847_ != null ? f_19847_ : EntityType.of(getClass());
    }

    public int m_19879_() {
        return f_19848_;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public Level m_9236_() {
        return f_19853_;
    }

    public DamageSources m_269291_() {
        return f_19853_.m_269111_();
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    /** Forge's per-entity data, saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Whether the level holds this entity. */
    public boolean isAddedToWorld() {
        return f_19853_ != null && f_19853_.m_6815_(f_19848_) == this;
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

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_()), (int) Math.floor(m_20189_()));
    }

    public void m_6034_(double x, double y, double z) {
        setPosRaw(x, y, z);
    }

    public void setPosRaw(double x, double y, double z) {
        f_19825_ = new Vec3(x, y, z);
    }

    public void m_6027_(double x, double y, double z) {
        m_19890_(x, y, z, m_146908_(), m_146909_());
    }

    public void m_19890_(double x, double y, double z, float yRot, float xRot) {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
        setPosRaw(x, y, z);
    }

    public float m_146908_() {
        return f_19857_;
    }

    public void m_146922_(float yRot) {
        f_19857_ = yRot;
    }

    public float m_146909_() {
        return f_19858_;
    }

    public void m_146926_(float xRot) {
        f_19858_ = xRot;
    }

    public Vec3 m_20154_() {
        float pitch = m_146909_() * ((float) Math.PI / 180F);
        float yaw = -m_146908_() * ((float) Math.PI / 180F);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public float m_20192_() {
        return height * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20186_() + m_20192_(), m_20189_());
    }

    public Vec3 m_20184_() {
        return f_19827_;
    }

    public void m_20256_(Vec3 motion) {
        setDeltaMovement(motion);
    }

    public void setDeltaMovement(Vec3 motion) {
        f_19827_ = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_20205_() {
        return width;
    }

    public float m_20206_() {
        return height;
    }

    public AABB m_20191_() {
        double half = width / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half, m_20185_() + half, m_20186_() + height, m_20189_() + half);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public boolean m_20096_() {
        return f_19861_;
    }

    public boolean m_20068_() {
        return f_146798_;
    }

    public void m_20242_(boolean noGravity) {
        f_146798_ = noGravity;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return m_6144_();
    }

    public boolean m_20147_() {
        return f_19794_;
    }

    public void m_20331_(boolean invulnerable) {
        f_19794_ = invulnerable;
    }

    public int m_20094_() {
        return f_19831_;
    }

    public void m_7311_(int ticks) {
        f_19831_ = ticks;
    }

    public void m_20254_(int seconds) {
        // No Fire Protection cut is made here, while the game shortens this time for living
        // entities by their armour's Fire Protection.
        int ticks = seconds * 20;
        if (f_19831_ < ticks) {
            m_7311_(ticks);
        }
    }

    public void m_20095_() {
        m_7311_(0);
    }

    public boolean m_5825_() {
        // This is always false here, while the game reads fire immunity from the entity type.
        return false;
    }

    public boolean m_6060_() {
        return !m_5825_() && f_19831_ > 0;
    }

    public boolean m_7307_(Entity other) {
        // There is no team check here, while the game's entity compares scoreboard teams.
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return hurt(source, amount);
    }

    /** A plain entity only marks itself hurt. */
    public boolean hurt(DamageSource source, float amount) {
        // Only the invulnerable flag is checked, while the game also refuses damage to removed
        // entities and lets through damage that bypasses invulnerability or comes from a creative
        // player.
        if (m_20147_()) {
            return false;
        }
        f_19864_ = true;
        return false;
    }

    public void m_8119_() {
        tick();
    }

    public void tick() {
        m_6075_();
    }

    public void m_6075_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        f_19867_ = f_19787_;
        f_19797_++;
        // Burning deals no damage here, unlike the game, which hurts a burning entity that is not
        // fire-immune every 20 ticks on the server.
        if (f_19831_ > 0) {
            f_19831_ = m_5825_() ? Math.max(0, f_19831_ - 4) : f_19831_ - 1;
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
        // The floor is -128 in every level, where the game discards below 64 under the level's
        // lowest build height.
        if (m_20186_() < -128.0D) {
            m_146870_();
        }
    }

    /** Reads the entity from a saved tag: the fire, invulnerable and Forge data present in it, then the subclass data. */
    public void m_20258_(CompoundTag tag) {
        // Position, motion, rotation, UUID and the game's other saved fields are not read back.
        if (tag.m_128441_("Fire")) {
            f_19831_ = tag.m_128451_("Fire");
        }
        if (tag.m_128441_("Invulnerable")) {
            f_19794_ = tag.m_128471_("Invulnerable");
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return f_146795_ != null;
    }

    public void m_142687_(RemovalReason reason) {
        remove(reason);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (f_146795_ == null) {
            f_146795_ = reason;
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }
}
