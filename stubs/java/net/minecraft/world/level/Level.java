// Stand-in for Minecraft's Level: a world on the client or the server side, holding its level data,
// blocks and block entities (in chunks), entities, world border and damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final DamageSources f_268497_ = new DamageSources();
    protected final LevelData f_46442_;
    protected final List<TickingBlockEntity> f_151512_ = new ArrayList<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private int skyDarken;

    protected Level(boolean clientSide) {
        this(new PrimaryLevelData(), f_46428_, clientSide);
    }

    protected Level(LevelData levelData, ResourceKey<Level> dimension, boolean clientSide) {
        this.f_46442_ = levelData;
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        updateSkyBrightness();
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public LevelData m_6106_() {
        return f_46442_;
    }

    public long m_46467_() {
        return f_46442_.m_6793_();
    }

    public long m_46468_() {
        return f_46442_.m_6792_();
    }

    /** Day while the sky is bright enough (darkness below 4). */
    public boolean m_46461_() {
        return skyDarken < 4;
    }

    public DamageSources m_269111_() {
        return f_268497_;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** The server this level runs on; none for a level that is not a server level. */
    public MinecraftServer m_7654_() {
        return null;
    }

    public LevelChunk m_46745_(BlockPos pos) {
        long key = ((long) (pos.m_123341_() >> 4) << 32) | ((pos.m_123343_() >> 4) & 0xFFFFFFFFL);
        return chunks.computeIfAbsent(key, k -> new LevelChunk(this));
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    public BlockState m_8055_(BlockPos pos) {
        return m_46745_(pos).m_8055_(pos);
    }

    /** Sets a block; with flag 1 its neighbours are told, unless a NeighborNotifyEvent is cancelled. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_46745_(pos).m_6978_(pos, state, false);
        if (old == state) {
            return false;
        }
        if ((flags & 1) != 0) {
            MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, state));
        }
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return m_46745_(pos).m_7702_(pos);
    }

    /** Puts a block entity into its chunk; one that ticks is ticked by this level from now on. */
    public void m_151523_(BlockEntity blockEntity) {
        m_46745_(blockEntity.m_58899_()).m_142169_(blockEntity);
        if (blockEntity instanceof TickingBlockEntity ticking && !f_151512_.contains(ticking)) {
            f_151512_.add(ticking);
        }
    }

    /** No block above the position in its column. */
    public boolean m_45527_(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> entry : m_46745_(pos).blocks().entrySet()) {
            BlockPos at = entry.getKey();
            if (at.m_123341_() == pos.m_123341_() && at.m_123343_() == pos.m_123343_() && at.m_123342_() > pos.m_123342_()) {
                return false;
            }
        }
        return true;
    }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : m_8055_(pos).m_60791_();
    }

    public abstract List<? extends Player> m_6907_();

    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Adds an entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity entity : entities.values()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Plays a sound; the stand-in has no audio, so nothing is heard. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Told when an entity took damage; a server level sends it to the players. */
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }

    /** Starts an explosion unless an ExplosionEvent.Start listener cancels it, then runs both of its phases. */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) {
            return explosion;
        }
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    /** Ticks every ticking block entity and drops the removed ones. */
    protected void tickBlockEntities() {
        for (TickingBlockEntity ticker : new ArrayList<>(f_151512_)) {
            if (ticker.isRemoved()) {
                f_151512_.remove(ticker);
            } else {
                ticker.tick();
            }
        }
    }

    /** Sky darkness (0 bright .. 11 dark) from the time of day and the weather. */
    public void updateSkyBrightness() {
        double dayFraction = frac(m_46468_() / 24000.0D - 0.25D);
        double timeOfDay = (dayFraction * 2.0D + (0.5D - Math.cos(dayFraction * Math.PI) / 2.0D)) / 3.0D;
        double light = 0.5D + 2.0D * Math.max(-0.25D, Math.min(0.25D, Math.cos(timeOfDay * Math.PI * 2.0D)));
        light *= 1.0D - (f_46442_.m_6533_() ? 5.0D / 16.0D : 0.0D);
        light *= 1.0D - (f_46442_.m_6534_() ? 5.0D / 16.0D : 0.0D);
        skyDarken = (int) ((1.0D - light) * 11.0D);
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }
}
