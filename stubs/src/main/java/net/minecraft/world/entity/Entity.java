// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid;
    /**
     * The position is final here, while entities in the game move.
     */
    private final double x;
    private final double y;
    private final double z;
    private boolean glowing;

    /** The stand-in's own: the launcher places each entity of the world file. */
    public Entity(EntityType<?> type, UUID uuid, double x, double y, double z, boolean glowing) {
        this.type = type;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.glowing = glowing;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean hasGlowingTag() {
        return glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }
}
