/* Stand-in for Minecraft's MinecraftServer: one overworld, its world folder, and a console for messages. */
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    protected final PrintStream out;
    private final Path worldFolder;
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.worldFolder = worldFolder;
        this.out = out;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id());
    }

    /** Prints a message's text with whom it went to. */
    public void show(String recipient, Component message) {
        out.println("to " + recipient + ": " + message.getString());
    }
}
