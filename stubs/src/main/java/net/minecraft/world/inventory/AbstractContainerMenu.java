/* Stand-in for Minecraft's AbstractContainerMenu; the stand-in has no client to resend a menu to. */
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
