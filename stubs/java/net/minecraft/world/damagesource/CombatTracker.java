// Stand-in for Minecraft's CombatTracker: the hits a living entity has taken in its current fight.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    public record Entry(DamageSource source, float damage) {
    }

    private final List<Entry> f_19276_ = new ArrayList<>();
    private final LivingEntity f_19277_;

    public CombatTracker(LivingEntity mob) {
        this.f_19277_ = mob;
    }

    public void m_289194_(DamageSource source, float damage) {
        f_19276_.add(new Entry(source, damage));
    }
}
