/* Stand-in for Minecraft's PlayerList: the players on the server, by name, in the order they joined. */
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The player of that name, who joins first if new. */
    public ServerPlayer join(String name) {
        return players.computeIfAbsent(name, newName -> new ServerPlayer(server, newName));
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        players.values().forEach(player -> player.sendSystemMessage(message));
    }
}
