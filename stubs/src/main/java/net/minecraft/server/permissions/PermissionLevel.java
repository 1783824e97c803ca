/* Stand-in for Minecraft's PermissionLevel, lowest first. */
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL,
    MODERATORS,
    GAMEMASTERS,
    ADMINS,
    OWNERS
}
