// Stand-in for Minecraft's ServerLevel: a level on the server. Its tick runs the world border, weather,
// sky brightness and clock, scheduled block and fluid ticks, raids, entities and block entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final Raids raids = new Raids(this);

    public ServerLevel(MinecraftServer server, ServerLevelData levelData, ResourceKey<Level> dimension) {
        super(levelData, dimension, false);
        this.server = server;
        this.serverLevelData = levelData;
        server.addLevel(this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    public Iterable<Entity> m_8583_() {
        return new ArrayList<>(entities.values());
    }

    public void tick(BooleanSupplier haveTime) {
        m_6857_().tick();
        advanceWeatherCycle();
        updateSkyBrightness();
        serverLevelData.m_6253_(serverLevelData.m_6793_() + 1L);
        serverLevelData.m_6247_(serverLevelData.m_6792_() + 1L);
        long gameTime = m_46467_();
        blockTicks.tick(gameTime, 65536, this::tickBlock);
        fluidTicks.tick(gameTime, 65536, this::tickFluid);
        raids.tick();
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        entities.values().removeIf(Entity::m_213877_);
        tickBlockEntities();
    }

    /** Rain and thunder count down and flip when they reach 0; a count of 0 starts a new one. */
    private void advanceWeatherCycle() {
        // Fixed lengths here; Minecraft draws rain and thunder lengths at random from ranges and
        // first counts down a clear-weather time.
        int rainTime = serverLevelData.m_6531_();
        if (rainTime > 0) {
            serverLevelData.m_6399_(--rainTime);
            if (rainTime == 0) {
                serverLevelData.m_5565_(!serverLevelData.m_6533_());
            }
        } else {
            serverLevelData.m_6399_(serverLevelData.m_6533_() ? 12000 : 168000);
        }
        int thunderTime = serverLevelData.m_6558_();
        if (thunderTime > 0) {
            serverLevelData.m_6398_(--thunderTime);
            if (thunderTime == 0) {
                serverLevelData.m_5557_(!serverLevelData.m_6534_());
            }
        } else {
            serverLevelData.m_6398_(serverLevelData.m_6534_() ? 3600 : 168000);
        }
    }

    private void tickBlock(BlockPos pos, Block block) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) {
            block.tick(state, this, pos);
        }
    }

    private void tickFluid(BlockPos pos, Fluid fluid) {
        // Ticks the fluid without looking at the position, unlike Minecraft, which ticks only when
        // the fluid state there is that fluid.
        fluid.tick(this, pos);
    }

    /** Sends particles to the players within 32 blocks; returns how many were sent to. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : m_6907_()) {
            if (m_8624_(player, particle, false, x, y, z, count, dx, dy, dz, speed)) {
                sent++;
            }
        }
        return sent;
    }

    /** Sends particles to one player if it is in this level and in reach (512 blocks when long-distance, else 32). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // No packet is sent here, and reach is measured from the player's exact position;
        // Minecraft measures from its block's centre and sends a particle packet when in reach.
        if (player.m_9236_() != this) {
            return false;
        }
        double ox = player.m_20185_() - x;
        double oy = player.m_20186_() - y;
        double oz = player.m_20189_() - z;
        double reach = longDistance ? 512.0D : 32.0D;
        return ox * ox + oy * oy + oz * oz < reach * reach;
    }

    /** Tells the players an entity took damage; the stand-in has no clients to tell. */
    @Override
    public void broadcastDamageEvent(Entity entity, DamageSource source) {
    }
}
