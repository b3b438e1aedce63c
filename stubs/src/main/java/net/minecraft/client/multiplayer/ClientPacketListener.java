package net.minecraft.client.multiplayer;

import java.util.UUID;

/**
 * Stand-in for Minecraft's ClientPacketListener: the connection to the integrated server.
 */
public class ClientPacketListener {
    private final UUID player;
    private final PlayerInfo info;

    public ClientPacketListener(UUID player, int latency) {
        this.player = player;
        this.info = new PlayerInfo(latency);
    }

    public PlayerInfo m_104949_(UUID uuid) {
        return player.equals(uuid) ? info : null;
    }
}
