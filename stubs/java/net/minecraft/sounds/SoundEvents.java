// Stand-in for Minecraft's SoundEvents: the vanilla sounds the code plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Each id comes from the field's name, unlike Minecraft, whose sound events carry the game's
     * sound ids.
     */
    public static final SoundEvent f_11700_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11700_"));
    public static final SoundEvent f_11736_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11736_"));
    public static final SoundEvent f_11738_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11738_"));
    public static final SoundEvent f_11739_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11739_"));
    public static final SoundEvent f_11757_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11757_"));
    public static final SoundEvent f_11852_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11852_"));
    public static final SoundEvent f_11862_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11862_"));
    public static final SoundEvent f_11871_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11871_"));
    public static final SoundEvent f_11928_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_11928_"));
    public static final SoundEvent f_12088_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_12088_"));
    public static final SoundEvent f_12089_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_12089_"));
    public static final SoundEvent f_12275_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_12275_"));
    public static final SoundEvent f_144243_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_144243_"));
    public static final SoundEvent f_276532_ = SoundEvent.m_262824_(new ResourceLocation("sound_f_276532_"));

    private SoundEvents() {
    }
}
