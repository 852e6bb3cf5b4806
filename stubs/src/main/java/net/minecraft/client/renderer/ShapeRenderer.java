// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ShapeRenderer {
    private ShapeRenderer() {}

    /** The stand-in records the box in the buffer instead of drawing its edges. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ,
                                     float red, float green, float blue, float alpha) {
        // Ignores poseStack and colour, unlike the game.
        buffer.boxes.add(new double[] {minX, minY, minZ, maxX, maxY, maxZ});
    }
}
