/*
 * Stops world time on the server for a duration that grows with the wand level, then tells clients
 * through ModNetwork. onItemAction refuses while a stop is already running or when TimeDataHandler
 * warns about an incompatibility. Otherwise it records the caster as manipulator, starts the stop,
 * sets stopTime and syncs that value with the caster's id. getDuration turns the wand level into
 * ticks, and the private overload passes that through spell tuning with the same cap.
 */
package com.zalvibex.item.magic;

import com.zalvibex.network.ModNetwork;
import com.zalvibex.time.TimeDataHandler;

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

public class TimeStopMagic extends BaseMagicItem {
  private static final int TIER = 5;
  private static final int RECAST_TIME = 3600;
  private static final int USE_MF = 360000;
  private static final int BASE_DURATION = 200;
  private static final int PER_LEVEL_DURATION = 5;
  private static final int MAX_DURATION = 500;

  public TimeStopMagic() {
    super("magic_time_stop", SMMagicType.CHARGE, SMElement.TIME, TIER, RECAST_TIME, USE_MF, false, "magic_time_stop");
  }

  public boolean onItemAction(final PlayerInfo playerInfo, final WandInfo wandInfo, final MagicInfo magicInfo) {
    if (playerInfo.client()) return true;

    final var handler = TimeDataHandler.get();
    // A running stop blocks a new cast; returning false here reports the cast as failed.
    if (handler.isTimeStopped()) return false;

    final var player = playerInfo.player();
    if (handler.warnTimeStopIncompatible(player)) return false;

    final var level = playerInfo.world();
    // The manipulator is set before the stop starts, and stopTime is written only after
    // startWorldTimeStop returns.
    handler.setTimeManipulator(player);
    handler.startWorldTimeStop(level);
    handler.stopTime = getDuration(wandInfo, player);

    playSound(player, SoundInit.CHANGETIME, 0.35F, 0.75F);
    spawnStartParticles(level, player);

    if (level instanceof ServerLevel serverLevel)
      ModNetwork.syncTimeStop(serverLevel.m_7654_(), true, handler.stopTime, player.m_20148_());
    return true;
  }

  public List<MutableComponent> magicToolTip(final List<MutableComponent> list) {
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_time_stop").m_130940_(ChatFormatting.AQUA));
    // The arguments 10 and 25 are fixed literals that equal BASE_DURATION and MAX_DURATION divided
    // by 20, and they will not change if those constants change.
    list.add(Component.m_237110_("tooltip.sweetmagictinker.magic_time_stop.duration", 10, 25).m_130940_(ChatFormatting.GRAY));
    return list;
  }

  public void addTip(final ItemStack stack, final List<Component> list) {
    list.add(tierTip(TIER));
    list.add(Component.m_237115_("tooltip.sweetmagictinker.magic_time_stop").m_130940_(ChatFormatting.AQUA));
    list.add(Component.m_237110_("tooltip.sweetmagictinker.magic_time_stop.duration", 10, 25).m_130940_(ChatFormatting.GRAY));
  }

  public int getDuration(final WandInfo wandInfo) {
    // A null wand or a negative level counts as level 0, giving the 200 base.
    final int level = wandInfo == null ? 0 : Math.max(0, wandInfo.level());
    final int capped = Math.min(level, 60);
    // Level 60 reaches exactly 200 + 300 = 500, so the MAX_DURATION cap matches the level cap;
    // level 20 gives 300.
    return Math.min(MAX_DURATION, BASE_DURATION + capped * PER_LEVEL_DURATION);
  }

  private int getDuration(final WandInfo wandInfo, final Player player) {
    // tunedDuration gets the level duration together with MAX_DURATION as its cap.
    return MaterialMagicHelper.tunedDuration(this, wandInfo, player, getDuration(wandInfo), MAX_DURATION);
  }

  private void spawnStartParticles(final Level level, final Player player) {
    if (level instanceof ServerLevel serverLevel) {
      serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 24, 0.65D, 0.55D, 0.65D, 0.04D);
      // Thirty-two points spaced evenly on a circle of radius 2.4, one block above the player's
      // feet, form the ring.
      for (int i = 0; i < 32; i++) {
        double angle = Math.PI * 2D * i / 32D;
        double x = player.m_20185_() + Math.cos(angle) * 2.4D;
        double z = player.m_20189_() + Math.sin(angle) * 2.4D;
        serverLevel.m_8767_(ParticleTypes.f_123789_, x, player.m_20186_() + 1D, z, 2, 0.05D, 0.15D, 0.05D, 0.02D);
      }
    }
  }
}
