// Stand-in for Minecraft's Explosion: explode() finds the blocks to blow up and hurts and pushes the
// entities in reach; finalizeExplosion(boolean) removes those blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public void explode() {
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = new BlockPos((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
                    // Every non-air block in the sphere is taken; Minecraft casts rays that blast
                    // resistance can stop.
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.m_8055_(pos).m_60795_()) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        double reach = radius * 2.0D;
        Vec3 center = new Vec3(x, y, z);
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        for (Entity entity : level.m_6443_(Entity.class, area, e -> e != source)) {
            Vec3 away = entity.m_20182_().m_82546_(center);
            double distance = away.m_82553_() / reach;
            if (distance <= 1.0D) {
                double impact = 1.0D - distance;
                entity.m_6469_(level.m_269111_().m_269264_(), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
                entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
            }
        }
    }

    public void finalizeExplosion(boolean spawnParticles) {
        for (BlockPos pos : toBlow) {
            // Blocks only turn to air here, with no drops; Minecraft's drops loot from them.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
