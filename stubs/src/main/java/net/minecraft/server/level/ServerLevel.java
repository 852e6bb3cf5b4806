// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.Entity;

public final class ServerLevel {
    private final Map<UUID, Entity> entities = new HashMap<>();

    public ServerLevel(List<Entity> entities) {
        entities.forEach(entity -> this.entities.put(entity.getUUID(), entity));
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }
}
