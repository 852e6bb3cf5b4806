// Stand-in for the game (Fabric Loader and Fabric API for Minecraft 26.1): not the real API, only what the mod calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
