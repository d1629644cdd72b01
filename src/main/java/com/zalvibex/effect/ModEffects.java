/*
 * Deferred registry of the mod's three mob effects under the sweetmagictinker namespace; each
 * RegistryObject resolves only after EFFECTS has been registered, so calls like INVINCIBLE.get()
 * must come after that.
 */
package com.zalvibex.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS = 
        DeferredRegister.create(Registries.f_256929_, "sweetmagictinker");
    
    public static final RegistryObject<MobEffect> HEALTH_LOCK = 
        EFFECTS.register(HealthLockEffect.ID, HealthLockEffect::new);
    public static final RegistryObject<MobEffect> BOW_ALTHOUGH = 
        EFFECTS.register(bowalthough.ID, bowalthough::new);
    public static final RegistryObject<MobEffect> INVINCIBLE =
        EFFECTS.register(InvincibleEffect.ID, InvincibleEffect::new);
}
