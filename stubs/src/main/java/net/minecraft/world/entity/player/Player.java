/* Stand-in for Minecraft's Player: a name, a game mode, an inventory and an open menu. */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    private final String name;
    private final Inventory inventory = new Inventory();
    private boolean creative;

    protected Player(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.items.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.items.set(0, stack);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The stand-in world has no item entities, so a dropped stack is gone. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
    }

    public abstract void sendSystemMessage(Component message);
}
