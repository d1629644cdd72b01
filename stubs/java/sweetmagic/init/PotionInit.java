// Stand-in for SweetMagic's PotionInit: the SweetMagic effects the mod names.
package sweetmagic.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class PotionInit {
    /** Raises the exp a wand gains per cast. */
    public static final MobEffect increased_experience = new MobEffect(MobEffectCategory.BENEFICIAL, 0x7FD7FF) {
    };

    private PotionInit() {
    }
}
