/*
 * Stands in for a Minecraft dedicated server with Fabric Loader. It loads every mod whose
 * fabric.mod.json is on the class path, calling its main entrypoints (and, started with the
 * argument "client", its client entrypoints), starts a server whose world folder is world/ under
 * the working folder, and reads console lines: "stop", or a command run at the highest level.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;

public final class StandInServer extends MinecraftServer {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack("Server", PermissionLevel.OWNERS, this);

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out, args.length > 0 && args[0].equals("client"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line.trim())) {
        }
    }

    public StandInServer(PrintStream out, boolean client) throws Exception {
        super(Path.of("world"), out);
        Event.clearAll();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("fabric.mod.json"))) {
            mods.add(read(url));
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) entrypoint).onInitialize();
            }
        }
        for (JsonObject mod : client ? mods : List.<JsonObject>of()) {
            for (Object entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        CommandRegistrationCallback.EVENT.listeners()
                .forEach(listener -> listener.register(dispatcher, null, Commands.CommandSelection.DEDICATED));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(this));
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        try {
            if (line.equals("stop")) {
                ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
                return false;
            }
            dispatcher.execute(line, console);
        } catch (RuntimeException e) {
            out.println("Error: " + e.getMessage());
        }
        return true;
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws ReflectiveOperationException {
        List<Object> created = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : all != null && all.has(kind) ? all.getAsJsonArray(kind) : List.<JsonElement>of()) {
            created.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
