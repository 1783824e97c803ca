/* Stand-in for Minecraft's Permission: here only a required command level. */
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
