// Stand-in for the game (Fabric Loader and Fabric API for Minecraft 26.1): not the real API, only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(listeners -> context ->
            listeners.forEach(listener -> listener.afterEntities(context)));

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(LevelRenderContext context);
    }
}
