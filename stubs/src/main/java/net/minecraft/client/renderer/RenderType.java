// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package net.minecraft.client.renderer;

public final class RenderType {
    private static final RenderType LINES = new RenderType();

    private RenderType() {}

    public static RenderType lines() {
        return LINES;
    }
}
