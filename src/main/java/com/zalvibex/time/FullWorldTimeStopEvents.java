/*
 * Enforces a world time stop on the server through Forge events, with TimeDataHandler holding the
 * shared state. The server tick counts stopTime down and ends the stop. Level, player and join
 * handlers freeze level state, block entities, players and newly joined entities, while block,
 * fluid, explosion and note block events are cancelled. Players who log in during a stop are sent
 * its state through ModNetwork, and the stop is ended when the server is stopping.
 */
package com.zalvibex.time;

import com.zalvibex.network.ModNetwork;

import java.lang.reflect.Field;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.NoteBlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sweetmagictinker", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FullWorldTimeStopEvents {

	private static final TimeDataHandler HANDLER = TimeDataHandler.get();

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Counting only in the END phase decrements once per server tick instead of twice.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		if (!HANDLER.isTimeStopped()) {
			return;
		}

		// The manipulator is looked up among connected players; when offline the lookup gives null
		// and the incompatibility check is skipped.
		ServerPlayer manipulator = event.getServer().m_6846_().m_11259_(HANDLER.getTimeManipulator());
		if (manipulator != null && HANDLER.warnTimeStopIncompatible(manipulator)) {
			HANDLER.stopWorldTimeStop(event.getServer());
			return;
		}

		// -1 means the time stop has no time limit
		if (HANDLER.stopTime == -1) {
			return;
		}

		// Example: stopTime 3 becomes 2, then 1, then 0 on the third tick, which ends the stop at
		// once. A value already at 0 or below, other than -1, is not decremented and ends the stop
		// on the next tick.
		if (HANDLER.stopTime > 0) {
			HANDLER.stopTime--;
		}

		if (HANDLER.stopTime <= 0) {
			HANDLER.stopWorldTimeStop(event.getServer());
		}
	}

	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent event) {
		if (!event.side.isServer() || !HANDLER.isTimeStopped()) {
			return;
		}

		// Level state is held in both the START and END phases, since this block checks no phase.
		if (event.level instanceof ServerLevel serverLevel && HANDLER.isFreezeWorldTime()) {
			HANDLER.holdLevelState(serverLevel);
		}

		// Block entities are held only in the END phase.
		if (event.phase == TickEvent.Phase.END
			&& event.level instanceof ServerLevel serverLevel
			&& HANDLER.isFreezeBlockEntities()) {
			holdBlockEntities(serverLevel);
		}
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (!event.side.isServer() || !HANDLER.isTimeStopped()) {
			return;
		}

		// Runs in both tick phases, and only for players that canEntityBeStopped accepts.
		if (HANDLER.canEntityBeStopped(event.player)) {
			HANDLER.holdEntityState(event.player);
		}
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		if (event.getLevel().m_5776_()) {
			return;
		}

		// Entities joining during a stop are frozen on arrival. Any other join calls
		// restoreLingeringTimeStopEntityState, so state left from an earlier stop does not remain
		// on the entity.
		if (HANDLER.isTimeStopped() && HANDLER.canEntityBeStopped(event.getEntity())) {
			prepareJoinedEntity(event.getEntity());
		} else {
			HANDLER.restoreLingeringTimeStopEntityState(event.getEntity());
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && HANDLER.isTimeStopped()) {
			// Sends stopTime as the remaining ticks, so a stop with no time limit reaches the
			// client as -1.
			ModNetwork.sendTimeStop(player, true, HANDLER.stopTime, HANDLER.getTimeManipulator());
		}
	}

	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		// Calls stopWorldTimeStop while the server object is still available during shutdown.
		if (HANDLER.isTimeStopped()) {
			HANDLER.stopWorldTimeStop(event.getServer());
		}
	}

	private static void prepareJoinedEntity(Entity entity) {
		HANDLER.prepareJoinedEntityState(entity);
		// Falling blocks are also marked to cancel their drop.
		if (entity instanceof FallingBlockEntity fallingBlock) {
			cancelFallingBlockDrop(fallingBlock);
		}
	}

	private static void cancelFallingBlockDrop(FallingBlockEntity fallingBlock) {
		try {
			// The field is found by its declared name. If it is missing or cannot be set, the
			// exception is swallowed and the entity is left unchanged.
			Field cancelDropField = FallingBlockEntity.class.getDeclaredField("cancelDrop");
			cancelDropField.setAccessible(true);
			cancelDropField.setBoolean(fallingBlock, true);
		} catch (NoSuchFieldException | IllegalAccessException ignored) {
		}
	}

	private static void holdBlockEntities(ServerLevel serverLevel) {
		// Walks each chunk holder from the level's chunk source and holds each block entity in
		// each chunk that is present.
		for (ChunkHolder chunkHolder : serverLevel.m_7726_().f_8325_.m_140416_()) {
			LevelChunk levelChunk = chunkHolder.m_140085_();
			// Holders that give no chunk are skipped.
			if (levelChunk == null) {
				continue;
			}

			for (BlockEntity be : levelChunk.m_62954_().values()) {
				HANDLER.holdBlockEntityState(be);
			}
		}
	}

	@SubscribeEvent
	public static void onBlockRandomTick(BlockEvent.CropGrowEvent.Pre event) {
		// This depends only on isFreezeBlockRandomTicks, not on isTimeStopped. The event is not
		// cancelable; a DENY result stops the growth.
		if (HANDLER.isFreezeBlockRandomTicks()) {
			event.setResult(Event.Result.DENY);
		}
	}

	@SubscribeEvent
	public static void onBlockUpdate(BlockEvent.NeighborNotifyEvent event) {
		if (HANDLER.isTimeStopped()) {
			// Cancelling neighbor notifications stops block changes from passing updates on to
			// their neighbors while time is stopped.
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onLiquidFlow(BlockEvent.FluidPlaceBlockEvent event) {
		// Like the crop check, this depends only on isFreezeFluids, not on isTimeStopped.
		if (HANDLER.isFreezeFluids()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onExplosion(ExplosionEvent.Start event) {
		// Explosions are cancelled at their start for as long as time is stopped, so none of their
		// effects take place.
		if (HANDLER.isTimeStopped()) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void onNoteBlockPlay(NoteBlockEvent.Play event) {
		if (HANDLER.isTimeStopped()) {
			event.setCanceled(true);
		}
	}
}
