// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<?> type, UUID uuid, double x, double y, double z, boolean glowing) {
        super(type, uuid, x, y, z, glowing);
    }
}
