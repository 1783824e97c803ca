/* Stand-in for Minecraft's PlayerList: the players on the server, by name. */
package net.minecraft.server.players;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<String, ServerPlayer> players = new ConcurrentHashMap<>();
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The player of that name, who joins first if new. */
    public ServerPlayer join(String name) {
        return players.computeIfAbsent(name, newName -> new ServerPlayer(server, newName));
    }
}
