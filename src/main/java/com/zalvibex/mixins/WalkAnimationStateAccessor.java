/*
 * Exposes the speedOld, speed and position fields of WalkAnimationState through getter and setter
 * pairs, so other code can read and overwrite a walk animation's state directly.
 */
package com.zalvibex.mixins;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {

    @Accessor("speedOld")
    float sweetmagictinker$getSpeedOld();

    @Accessor("speedOld")
    void sweetmagictinker$setSpeedOld(float speedOld);

    @Accessor("speed")
    float sweetmagictinker$getSpeed();

    @Accessor("speed")
    void sweetmagictinker$setSpeed(float speed);

    @Accessor("position")
    float sweetmagictinker$getPosition();

    @Accessor("position")
    void sweetmagictinker$setPosition(float position);
}
