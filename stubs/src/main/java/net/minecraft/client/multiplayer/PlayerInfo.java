package net.minecraft.client.multiplayer;

/**
 * Stand-in for Minecraft's PlayerInfo: a player's latency.
 */
public class PlayerInfo {
    private final int latency;

    public PlayerInfo(int latency) {
        this.latency = latency;
    }

    public int m_105330_() {
        return latency;
    }
}
