// Stand-in for Minecraft's LivingEntity: health in synched data (max health from the attribute),
// hurt through ForgeHooks with the invulnerability window, death with drops, effects, attributes,
// equipment and the tick/aiStep/travel steps. SRG methods call the readable ones mixins target.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

public abstract class LivingEntity extends Entity {
    public static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    public boolean f_20890_;
    public int f_20919_;
    public int f_20916_;
    public int f_20917_;
    protected float f_20898_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20894_;
    public float f_20895_;
    public boolean f_20899_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    public int f_20903_;
    public int f_20934_;
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;
    public float f_20920_;
    public float f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private final AttributeMap f_20943_ = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> f_20945_ = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker f_20944_ = new CombatTracker(this);
    private final Brain<LivingEntity> f_20939_ = new Brain<>();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private Collection<ItemEntity> capturedDrops;
    private float f_20950_;
    private LivingEntity f_20949_;
    private LivingEntity f_20948_;
    private Player f_20888_;
    private int f_20889_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        m_21153_(m_21233_());
    }

    protected LivingEntity(Level level) {
        super(level);
        m_21153_(m_21233_());
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(f_20961_, 1.0F);
    }

    // ---- health ----

    public float m_21223_() {
        return getHealth();
    }

    public float getHealth() {
        return f_19804_.m_135370_(f_20961_);
    }

    public void m_21153_(float health) {
        setHealth(health);
    }

    public void setHealth(float health) {
        f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(health, m_21233_())));
    }

    public float m_21233_() {
        return getMaxHealth();
    }

    public float getMaxHealth() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        heal(amount);
    }

    public void heal(float amount) {
        // No Forge heal event is posted here, unlike Forge's LivingEntity, so other code can
        // neither change nor cancel a heal.
        float health = m_21223_();
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return isDeadOrDying();
    }

    public boolean isDeadOrDying() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    public float m_6103_() {
        return f_20950_;
    }

    public void m_7911_(float amount) {
        f_20950_ = Math.max(0.0F, amount);
    }

    // ---- damage and death ----

    /** Attack event, then the invulnerability window (only the excess over the last hit gets through), then actuallyHurt; dies when health reaches 0. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!ForgeHooks.onLivingAttack(this, source, amount)) {
            return false;
        }
        if (m_20147_() || m_9236_().m_5776_() || m_21224_()) {
            return false;
        }
        boolean fullHit = true;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) {
                return false;
            }
            actuallyHurt(source, amount - f_20898_);
            f_20898_ = amount;
            fullHit = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        // Unlike Minecraft, this stub never checks a raised shield and gives the target no
        // knockback from the hit.
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            m_6598_(player);
        } else if (attacker instanceof LivingEntity living) {
            m_6703_(living);
        }
        if (fullHit) {
            m_9236_().broadcastDamageEvent(this, source);
            f_19864_ = true;
        }
        if (m_21224_()) {
            die(source);
        } else if (fullHit) {
            playHurtSound(source);
        }
        return true;
    }

    /** Hurt event, resistance, absorption, damage event, then the health write. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_20147_()) {
            return;
        }
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0.0F) {
            return;
        }
        // Only Resistance lowers the damage in this stub; Minecraft also takes off armour and
        // protection enchantments before absorption.
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        afterAbsorption = ForgeHooks.onLivingDamage(this, source, afterAbsorption);
        if (afterAbsorption != 0.0F) {
            f_20944_.m_289194_(source, afterAbsorption);
            m_21153_(m_21223_() - afterAbsorption);
        }
    }

    /** No audio in the stand-in. */
    protected void playHurtSound(DamageSource source) {
    }

    public void m_6667_(DamageSource source) {
        die(source);
    }

    /** Death event, then the dead flag and drops; the body is removed 20 ticks later. */
    public void die(DamageSource source) {
        if (ForgeHooks.onLivingDeath(this, source)) {
            return;
        }
        // Unlike Minecraft, dying here awards no kill score and sends clients no death event 3.
        if (!m_213877_() && !f_20890_) {
            f_20890_ = true;
            if (!m_9236_().m_5776_()) {
                dropAllDeathLoot(source);
            }
        }
    }

    public void m_6668_(DamageSource source) {
        dropAllDeathLoot(source);
    }

    /** Collects the drops, posts LivingDropsEvent and adds them to the level unless cancelled. */
    protected void dropAllDeathLoot(DamageSource source) {
        capturedDrops = new ArrayList<>();
        boolean recentlyHit = f_20889_ > 0;
        dropEquipment();
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        // The looting level is always 0 here, and only what dropEquipment adds is dropped: no loot
        // table and no experience, unlike Minecraft.
        if (!ForgeHooks.onLivingDrops(this, source, drops, 0, recentlyHit)) {
            for (ItemEntity drop : drops) {
                m_9236_().m_7967_(drop);
            }
        }
    }

    /** Drops what this entity leaves on death; a plain living entity has nothing to drop. */
    protected void dropEquipment() {
    }

    /** Drops a stack at this entity, into the captured drops while dying. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity drop = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5D, m_20189_(), stack);
        if (capturedDrops != null) {
            capturedDrops.add(drop);
        } else {
            m_9236_().m_7967_(drop);
        }
        return drop;
    }

    protected void m_6153_() {
        ++f_20919_;
        if (f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) {
            // Unlike Minecraft, no poof particle event goes out before the body is removed.
            m_142687_(RemovalReason.KILLED);
        }
    }

    public CombatTracker m_21231_() {
        return f_20944_;
    }

    public void m_6598_(Player player) {
        f_20888_ = player;
        f_20889_ = 100;
        m_6703_(player);
    }

    public void m_6703_(LivingEntity attacker) {
        f_20949_ = attacker;
    }

    public void m_21335_(Entity target) {
        f_20948_ = target instanceof LivingEntity living ? living : null;
    }

    public boolean m_6779_(LivingEntity target) {
        return canAttack(target);
    }

    public boolean canAttack(LivingEntity target) {
        // Only an invulnerable player is refused here; Minecraft also refuses players on Peaceful
        // difficulty and asks the target whether it can be seen as an enemy.
        return !(target instanceof Player player && player.m_150110_().f_35934_);
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    // ---- effects ----

    public boolean m_21023_(MobEffect effect) {
        return f_20945_.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return f_20945_.get(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return f_20945_.values();
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance old = f_20945_.get(effect.m_19544_());
        if (old == null) {
            f_20945_.put(effect.m_19544_(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (old.m_19558_(effect)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Every effect is accepted in this stub, while Minecraft refuses Regeneration and Poison
        // for undead mobs and lets Forge's applicable event decide.
        return true;
    }

    public void forceAddEffect(MobEffectInstance effect, Entity source) {
        if (canBeAffected(effect)) {
            MobEffectInstance old = f_20945_.put(effect.m_19544_(), effect);
            if (old == null) {
                onEffectAdded(effect, source);
            } else {
                onEffectUpdated(effect, true, source);
            }
        }
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!m_9236_().m_5776_()) {
            effect.m_19544_().m_6385_(this, f_20943_, effect.m_19564_());
        }
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
        if (reapply && !m_9236_().m_5776_()) {
            MobEffect type = effect.m_19544_();
            type.m_6386_(this, f_20943_, effect.m_19564_());
            type.m_6385_(this, f_20943_, effect.m_19564_());
        }
    }

    protected void m_7285_(MobEffectInstance effect) {
        if (!m_9236_().m_5776_()) {
            effect.m_19544_().m_6386_(this, f_20943_, effect.m_19564_());
        }
    }

    public MobEffectInstance m_6234_(MobEffect effect) {
        return f_20945_.remove(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = m_6234_(effect);
        if (removed == null) {
            return false;
        }
        m_7285_(removed);
        return true;
    }

    /** Ticks every effect and removes the ones that ran out. */
    protected void m_21217_() {
        for (MobEffect type : new ArrayList<>(f_20945_.keySet())) {
            MobEffectInstance effect = f_20945_.get(type);
            // The effect's tick hook may remove or replace it; only the same instance is dropped.
            if (effect != null && !effect.m_19552_(this) && !m_9236_().m_5776_() && f_20945_.get(type) == effect) {
                f_20945_.remove(type);
                m_7285_(effect);
            }
        }
    }

    // ---- attributes, equipment, brain ----

    public double m_21133_(Attribute attribute) {
        return f_20943_.m_22181_(attribute);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_254934_()) {
                armor.add(m_6844_(slot));
            }
        }
        return armor;
    }

    public Brain<?> m_6274_() {
        return f_20939_;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) {
            --f_20916_;
        }
        if (f_20889_ > 0) {
            --f_20889_;
        } else {
            f_20888_ = null;
        }
        if (m_21224_()) {
            m_6153_();
        }
        m_21217_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        f_20895_ = f_20894_;
        aiStep();
    }

    /** Swing, then the server AI, then travel with the movement input. */
    public void aiStep() {
        updateSwingTime();
        if (m_21224_()) {
            f_20899_ = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (!m_9236_().m_5776_()) {
            serverAiStep();
        }
        // Unlike Minecraft, the input isn't first scaled by 0.98 and the jump flag set by m_6862_
        // never makes the entity jump.
        travel(new Vec3(f_20900_, f_20901_, f_20902_));
    }

    protected void serverAiStep() {
    }

    public void m_6862_(boolean jumping) {
        f_20899_ = jumping;
    }

    /** Turns the input into motion along the facing, moves by the motion, then slows it by friction. */
    public void travel(Vec3 input) {
        double lengthSq = input.m_82556_();
        if (lengthSq > 1.0E-7D) {
            double speed = m_21133_(Attributes.f_22279_) * 0.1D;
            Vec3 step = (lengthSq > 1.0D ? input.m_82541_() : input).m_82490_(speed);
            double sin = Math.sin(m_146908_() * Math.PI / 180.0D);
            double cos = Math.cos(m_146908_() * Math.PI / 180.0D);
            m_20256_(m_20184_().m_82549_(new Vec3(step.f_82479_ * cos - step.f_82481_ * sin, step.f_82480_, step.f_82481_ * cos + step.f_82479_ * sin)));
        }
        Vec3 motion = m_20184_();
        double before = m_20185_();
        double beforeZ = m_20189_();
        // The position is set directly, so blocks and entities never stop the move, and no gravity
        // is added, unlike Minecraft.
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        float moved = (float) Math.hypot(m_20185_() - before, m_20189_() - beforeZ);
        f_19787_ += moved * 0.6F;
        f_267362_.m_267689_(moved * 4.0F, 0.4F);
        m_20256_(motion.m_82490_(0.91D));
    }

    protected void updateSwingTime() {
        f_20920_ = f_20921_;
        if (f_20911_) {
            ++f_20913_;
            // The swing always lasts 6 ticks here; Minecraft shortens it with Haste and lengthens
            // it with Mining Fatigue.
            if (f_20913_ >= 6) {
                f_20913_ = 0;
                f_20911_ = false;
            }
        } else {
            f_20913_ = 0;
        }
        f_20921_ = f_20913_ / 6.0F;
    }

    /** Client-side reaction to an entity event: 2 hurt, 3 death. */
    public void handleEntityEvent(byte id) {
        // Ids other than 2 and 3 are ignored here instead of going to Entity's handler as in
        // Minecraft.
        if (id == 2) {
            animateHurt(m_146908_());
        } else if (id == 3) {
            m_21153_(0.0F);
            f_20890_ = true;
        }
    }

    public void animateHurt(float yaw) {
        f_20917_ = 10;
        f_20916_ = f_20917_;
    }

    // ---- save data ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only these five values are saved; Minecraft also saves active effects, attributes and
        // the brain, which this stub loses on reload.
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128379_("Dead", f_20890_);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("AbsorptionAmount")) {
            m_7911_(tag.m_128457_("AbsorptionAmount"));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        if (tag.m_128441_("HurtTime")) {
            f_20916_ = tag.m_128451_("HurtTime");
        }
        if (tag.m_128441_("DeathTime")) {
            f_20919_ = tag.m_128451_("DeathTime");
        }
        if (tag.m_128441_("Dead")) {
            f_20890_ = tag.m_128471_("Dead");
        }
    }
}
