/*
 * A wand spell that, when cast on the server, puts the caster into a timed invincible state, then
 * plays a flash sound and spawns particles around them. The duration comes from the wand level and
 * is passed, together with MAX_DURATION, through MaterialMagicHelper.tunedDuration before
 * InvincibleState.activate receives it. Both tooltip methods show the same effect text and a fixed
 * 60–180 second range.
 */
package com.zalvibex.item.magic;

import com.zalvibex.effect.InvincibleState;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.SoundInit;
import sweetmagic.init.item.magic.BaseMagicItem;

public class InvincibleMagic extends BaseMagicItem {

    private static final int TIER = 5;
    /**
     * Times are in ticks at 20 per second, so the recast is 2400 ticks.
     */
    private static final int RECAST_TIME = 20 * 120;
    private static final int USE_MF = 280_000;

    private static final int BASE_DURATION = 20 * 60;
    /**
     * Each wand level adds 40 ticks, which is 2 seconds.
     */
    private static final int PER_LEVEL_DURATION = 40;
    private static final int MAX_DURATION = 20 * 180;

    public InvincibleMagic() {
        super(
                "magic_invincible",
                SMMagicType.NORMAL,
                SMElement.SHINE,
                TIER,
                RECAST_TIME,
                USE_MF,
                false,
                "magic_invincible"
        );
    }

    @Override
    public boolean onItemAction(PlayerInfo info, WandInfo winfo, MagicInfo ainfo) {
        // The client side returns success without acting, so only the server applies the state,
        // sound and particles.
        if (info.client()) return true;

        Player player = info.player();
        int duration = this.getDuration(winfo, player);

        InvincibleState.activate(player, duration);

        this.playSound(player, SoundInit.FLASH, 0.4F, 1.25F);
        this.spawnStartParticles(info.world(), player);
        return true;
    }

    @Override
    public List<MutableComponent> magicToolTip(List<MutableComponent> tooltip) {
        tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_invincible").m_130940_(ChatFormatting.LIGHT_PURPLE));
        // The arguments 60 and 180 are literal seconds that match BASE_DURATION and MAX_DURATION,
        // so they must be edited by hand if those constants change.
        tooltip.add(Component.m_237110_(
                "tooltip.sweetmagictinker.magic_invincible.duration",
                60, 180).m_130940_(ChatFormatting.GRAY));
        return tooltip;
    }

    @Override
    public void addTip(ItemStack stack, List<Component> tooltip) {
        // Same lines as magicToolTip, preceded by the tier line.
        tooltip.add(this.tierTip(TIER));
        tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.magic_invincible").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237110_(
                "tooltip.sweetmagictinker.magic_invincible.duration",
                60, 180).m_130940_(ChatFormatting.GRAY));
    }

    public int getDuration(WandInfo winfo) {
        int level = winfo == null ? 0 : Math.max(0, winfo.level());
        // A null wand or a negative level yields 1200 ticks. Level 10 gives 1200 + 400 = 1600
        // ticks (80 s). Levels above 60 add nothing, because 1200 + 60 × 40 = 3600 already equals
        // MAX_DURATION.
        int effectiveLevel = Math.min(level, 60);
        return Math.min(MAX_DURATION, BASE_DURATION + effectiveLevel * PER_LEVEL_DURATION);
    }

    private int getDuration(WandInfo winfo, Player player) {
        return MaterialMagicHelper.tunedDuration(this, winfo, player, this.getDuration(winfo), MAX_DURATION);
    }

    private void spawnStartParticles(Level world, Player player) {
        // Particles are spawned only through a server level, which sends them to clients. Both
        // bursts are centred one block above the player's feet.
        if (!(world instanceof ServerLevel level)) return;
        level.m_8767_(
                ParticleTypes.f_123767_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                28, 0.5D, 0.65D, 0.5D, 0.08D
        );
        level.m_8767_(
                ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                16, 0.35D, 0.45D, 0.35D, 0.03D
        );
    }
}
