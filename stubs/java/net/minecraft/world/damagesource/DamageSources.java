// Stand-in for Minecraft's DamageSources: a level's factory of damage sources, one damage type per
// factory method (named after the method where the type's vanilla name is not needed).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * The map is static, so every DamageSources instance shares one type object per name, while
     * the game takes each type from its level's damage type registry.
     */
    private static final java.util.Map<String, DamageType> TYPES = new java.util.concurrent.ConcurrentHashMap<>();

    private static DamageSource of(String name, Entity direct, Entity causing) {
        return new DamageSource(TYPES.computeIfAbsent(name, DamageType::new), direct, causing);
    }

    private static DamageSource of(String name) {
        return of(name, null, null);
    }

    /**
     * The type ids here are minecraft:player and minecraft:mob, where the game's attack types are
     * player_attack and mob_attack, so tag files read by this code must list the shorter ids.
     */
    public DamageSource m_269075_(Player player) {
        return of("player", player, player);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return of("mob", mob, mob);
    }

    public DamageSource m_269104_(Entity direct, Entity causing) {
        return of("indirect_magic", direct, causing);
    }

    public DamageSource m_269425_() {
        return of("magic");
    }

    public DamageSource m_269264_() {
        return of("generic");
    }

    public DamageSource m_269230_(Entity entity) { return of("m_269230_", entity, entity); }
    public DamageSource m_269103_(Entity entity) { return of("m_269103_", entity, entity); }
    public DamageSource m_269364_(Entity entity) { return of("m_269364_", entity, entity); }
    public DamageSource m_269285_(Entity entity) { return of("m_269285_", entity, entity); }
    public DamageSource m_269396_(Entity entity) { return of("m_269396_", entity, entity); }
    public DamageSource m_269374_(Entity entity) { return of("m_269374_", entity, entity); }
    public DamageSource m_269036_(Entity direct, Entity causing) { return of("m_269036_", direct, causing); }
    public DamageSource m_269299_(Entity direct, Entity causing) { return of("m_269299_", direct, causing); }
    public DamageSource m_269525_(Entity direct, Entity causing) { return of("m_269525_", direct, causing); }
    public DamageSource m_269325_() { return of("m_269325_"); }
    public DamageSource m_269354_() { return of("m_269354_"); }
    public DamageSource m_269254_() { return of("m_269254_"); }
    public DamageSource m_269063_() { return of("m_269063_"); }
    public DamageSource m_269483_() { return of("m_269483_"); }
    public DamageSource m_269109_() { return of("m_269109_"); }
    public DamageSource m_268989_() { return of("m_268989_"); }
    public DamageSource m_269515_() { return of("m_269515_"); }
    public DamageSource m_269047_() { return of("m_269047_"); }
    public DamageSource m_269387_() { return of("m_269387_"); }
    public DamageSource m_269318_() { return of("m_269318_"); }
    public DamageSource m_269233_() { return of("m_269233_"); }
    public DamageSource m_269548_() { return of("m_269548_"); }
    public DamageSource m_269549_() { return of("m_269549_"); }
    public DamageSource m_287287_() { return of("m_287287_"); }
    public DamageSource m_269571_() { return of("m_269571_"); }
    public DamageSource m_269064_() { return of("m_269064_"); }
    public DamageSource m_269555_() { return of("m_269555_"); }
    public DamageSource m_269251_() { return of("m_269251_"); }
}
