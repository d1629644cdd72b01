/*
 * Applies a time-stop sync packet to client time state: an inactive packet always clears it, while
 * an active one is dropped when Minecraft.m_91087_().f_91073_ is null.
 */
package com.zalvibex.client;

import com.zalvibex.network.TimeStopSyncPacket;
import com.zalvibex.time.TimeDataHandler;

import net.minecraft.client.Minecraft;

public class ClientTimeStopSync
{
    public static void handle(TimeStopSyncPacket packet)
    {
        TimeDataHandler handler = TimeDataHandler.get();
        if (!packet.active())
        {
            handler.syncClientTimeStop(false, 0, null);
            return;
        }
        if (Minecraft.m_91087_().f_91073_ == null)
        {
            return;
        }
        handler.syncClientTimeStop(packet.active(), packet.remainingTicks(), packet.manipulator());
    }
}
