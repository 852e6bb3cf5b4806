// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

public final class Minecraft {
    /**
     * Final here, while the game reassigns these fields.
     */
    public final ClientLevel level;
    public final LocalPlayer player;
    private final MinecraftServer singleplayerServer;

    public Minecraft(ClientLevel level, LocalPlayer player, MinecraftServer singleplayerServer) {
        this.level = level;
        this.player = player;
        this.singleplayerServer = singleplayerServer;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }
}
