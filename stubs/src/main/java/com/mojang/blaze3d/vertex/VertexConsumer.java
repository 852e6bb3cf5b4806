// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** The stand-in draws nothing: it keeps the corners {minX, minY, minZ, maxX, maxY, maxZ} of each box drawn into it. */
public final class VertexConsumer {
    public final List<double[]> boxes = new ArrayList<>();
}
