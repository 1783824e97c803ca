/* Stand-in for Minecraft's BlockState: a block, and whether it holds an Eye of Ender. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block, boolean hasEye) {
    public boolean is(Block other) {
        return block == other;
    }
}
