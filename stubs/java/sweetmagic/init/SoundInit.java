// Stand-in for SweetMagic's SoundInit: the SweetMagic sounds the mod plays.
package sweetmagic.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class SoundInit {
    public static final SoundEvent CHANGETIME = sound("changetime");
    public static final SoundEvent FLASH = sound("flash");
    public static final SoundEvent IRIS_FINISH = sound("iris_finish");
    public static final SoundEvent LASER_SHOT = sound("laser_shot");
    public static final SoundEvent LEVELUP = sound("levelup");
    public static final SoundEvent RECAST_CLEAR = sound("recast_clear");
    public static final SoundEvent SHOCK_WAVE = sound("shock_wave");
    public static final SoundEvent STARDUST = sound("stardust");

    private SoundInit() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("sweetmagic", name));
    }
}
