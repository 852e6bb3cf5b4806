// Stand-in for the game (Minecraft 26.1, Mojang names): not the real class, only what the mod calls.
package com.mojang.blaze3d.vertex;

/**
 * Empty, unlike the game's matrix stack.
 */
public final class PoseStack {}
