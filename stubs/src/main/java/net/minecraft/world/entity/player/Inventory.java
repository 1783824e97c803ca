/* Stand-in for Minecraft's Inventory: stacks in slots, slot 0 being the main hand. */
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    final List<ItemStack> items = new ArrayList<>(List.of(ItemStack.EMPTY));

    public boolean add(ItemStack stack) {
        return items.add(stack);
    }

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
