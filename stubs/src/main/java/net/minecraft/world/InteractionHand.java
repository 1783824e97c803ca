/* Stand-in for Minecraft's InteractionHand; stand-in players use only the main hand. */
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
