/* Stand-in for Minecraft's ItemStack: an item and a count. */
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /**
     * Unlike Minecraft, which gives EMPTY for empty stacks, this always copies.
     */
    public ItemStack copy() {
        return new ItemStack(item, count);
    }
}
