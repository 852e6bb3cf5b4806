// Stand-in for the game (Fabric Loader and Fabric API for Minecraft 26.1): not the real API, only what the mod calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface FabricClientCommandSource {
    void sendFeedback(Component message);
}
