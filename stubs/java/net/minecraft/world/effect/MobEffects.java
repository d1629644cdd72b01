// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names, with their categories;
// absorption adds absorption health and luck adds to the luck attribute while they last.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19596_ = of("speed", MobEffectCategory.BENEFICIAL, 3402751);
    public static final MobEffect f_19597_ = of("slowness", MobEffectCategory.HARMFUL, 9154528);
    public static final MobEffect f_19598_ = of("haste", MobEffectCategory.BENEFICIAL, 14270531);
    public static final MobEffect f_19600_ = of("strength", MobEffectCategory.BENEFICIAL, 16762624);
    public static final MobEffect f_19603_ = of("jump_boost", MobEffectCategory.BENEFICIAL, 16646020);
    public static final MobEffect f_19604_ = of("nausea", MobEffectCategory.HARMFUL, 5578058);
    public static final MobEffect f_19605_ = of("regeneration", MobEffectCategory.BENEFICIAL, 13458603);
    public static final MobEffect f_19606_ = of("resistance", MobEffectCategory.BENEFICIAL, 9520880);
    public static final MobEffect f_19607_ = of("fire_resistance", MobEffectCategory.BENEFICIAL, 16750848);
    public static final MobEffect f_19609_ = of("invisibility", MobEffectCategory.BENEFICIAL, 16185078);
    public static final MobEffect f_19611_ = of("night_vision", MobEffectCategory.BENEFICIAL, 12779366);
    public static final MobEffect f_19613_ = of("weakness", MobEffectCategory.HARMFUL, 4738376);
    public static final MobEffect f_19614_ = of("poison", MobEffectCategory.HARMFUL, 8889187);
    public static final MobEffect f_19615_ = of("wither", MobEffectCategory.HARMFUL, 7561558);
    public static final MobEffect f_19617_ = new Named("absorption", MobEffectCategory.BENEFICIAL, 2445989) {
        @Override
        public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
        }

        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            entity.m_7911_(entity.m_6103_() - 4 * (amplifier + 1));
        }
    };
    public static final MobEffect f_19619_ = of("glowing", MobEffectCategory.NEUTRAL, 9740385);
    public static final MobEffect f_19621_ = new Named("luck", MobEffectCategory.BENEFICIAL, 3381504) {
        private final UUID id = UUID.fromString("03C3C89D-7037-4B42-869F-B146BCB64D2E");

        @Override
        public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            AttributeInstance luck = attributes.m_22146_(Attributes.f_22286_);
            luck.m_22120_(id);
            luck.m_22118_(new AttributeModifier(id, "effect.minecraft.luck " + amplifier, amplifier + 1, AttributeModifier.Operation.ADDITION));
        }

        @Override
        public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
            attributes.m_22146_(Attributes.f_22286_).m_22120_(id);
        }
    };
    public static final MobEffect f_19591_ = of("slow_falling", MobEffectCategory.BENEFICIAL, 15978425);

    private static class Named extends MobEffect {
        private final String name;

        Named(String name, MobEffectCategory category, int color) {
            super(category, color);
            this.name = name;
        }

        @Override
        public String m_19481_() {
            return "effect.minecraft." + name;
        }
    }

    /**
     * Effects built here keep MobEffect's empty hooks, so speed, slowness, haste, strength and
     * weakness change no attributes, and poison, wither and regeneration neither hurt nor heal,
     * unlike the game's effects.
     */
    private static MobEffect of(String name, MobEffectCategory category, int color) {
        return new Named(name, category, color);
    }
}
