// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientLevel {
    private final List<Entity> entities;
    private final Map<BlockPos, BlockState> blocks;
    private final BlockState air;

    /** The stand-in's own: every position that blocks does not name holds air. */
    public ClientLevel(List<Entity> entities, Map<BlockPos, BlockState> blocks, BlockState air) {
        this.entities = entities;
        this.blocks = blocks;
        this.air = air;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, air);
    }
}
