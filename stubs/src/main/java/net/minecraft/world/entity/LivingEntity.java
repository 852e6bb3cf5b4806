// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, UUID uuid, double x, double y, double z, boolean glowing) {
        super(type, uuid, x, y, z, glowing);
    }
}
