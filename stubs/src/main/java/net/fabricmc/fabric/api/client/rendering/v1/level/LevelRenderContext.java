// Stand-in for the game (Fabric Loader and Fabric API for Minecraft 26.1): not the real API, only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public interface LevelRenderContext {
    PoseStack poseStack();

    MultiBufferSource bufferSource();
}
