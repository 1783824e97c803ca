/* Stand-in for Minecraft's ServerPlayer: a player on the server, who runs commands with no operator level. */
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, String name) {
        super(name);
        this.server = server;
    }

    @Override
    public void sendSystemMessage(Component message) {
        server.show(getName().getString(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        // This is always level ALL here, whereas Minecraft uses the player's operator level.
        return new CommandSourceStack(getName().getString(), PermissionLevel.ALL, server);
    }
}
