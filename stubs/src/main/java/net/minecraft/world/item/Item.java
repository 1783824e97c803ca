/* Stand-in for Minecraft's Item. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }
}
