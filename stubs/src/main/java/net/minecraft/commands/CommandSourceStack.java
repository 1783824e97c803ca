/* Stand-in for Minecraft's CommandSourceStack: who runs a command, at which level, on which server. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final String name;
    private final PermissionLevel level;
    private final MinecraftServer server;

    public CommandSourceStack(String name, PermissionLevel level, MinecraftServer server) {
        this.name = name;
        this.level = level;
        this.server = server;
    }

    public PermissionSet permissions() {
        return permission -> permission instanceof Permission.HasCommandLevel needed
                && level.compareTo(needed.level()) >= 0;
    }

    /**
     * broadcastToOps is ignored here, whereas Minecraft also relays the message to other operators
     * when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        server.show(name, message.get());
    }
}
