// Stand-in for Minecraft's DamageType: a kind of damage, named by its id (tags list these ids).
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

public record DamageType(ResourceLocation id, String f_268677_) {
    public DamageType(String name) {
        this(new ResourceLocation("minecraft", name), name);
    }

    public String f_268677_() {
        return f_268677_;
    }
}
