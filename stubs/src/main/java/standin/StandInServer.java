/*
 * Stands in for a Minecraft dedicated server with Fabric Loader. It loads every mod whose
 * fabric.mod.json is on the class path: its language file, the HEAD injections of its mixins, its
 * main entrypoints (and, started with the argument "client", its client entrypoints). It starts a
 * server whose world folder is world/ under the working folder and reads console lines: "stop";
 * "eye <player> [creative]", that player right-clicking an empty End portal frame with one Eye of
 * Ender in the main hand; "as <player> <command>"; or a command run at the highest level.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class StandInServer extends MinecraftServer {
    /** HEAD injections by target class and method name, such as "a.b.Item.useOn". */
    private static final Map<String, List<Injection>> HEAD_INJECTIONS = new ConcurrentHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console = new CommandSourceStack("Server", PermissionLevel.OWNERS, this);
    private int framesPlaced;

    private record Injection(Object mixin, Method handler) {
    }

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
        HEAD_INJECTIONS.clear();
        Component.LANGUAGE.clear();
        ClassLoader loader = StandInServer.class.getClassLoader();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = read(url);
            mods.add(mod);
            String lang = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
            for (URL langFile : Collections.list(loader.getResources(lang))) {
                read(langFile).entrySet().forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
            }
            for (JsonElement config : mod.has("mixins") ? mod.getAsJsonArray("mixins") : List.<JsonElement>of()) {
                loadMixins(read(loader.getResource(config.getAsString())));
            }
        }
        // Fabric Loader also runs "server" entrypoints on a dedicated server; none run here.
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
        // Fabric passes a command build context as the second argument; this passes null.
        CommandRegistrationCallback.EVENT.listeners()
                .forEach(listener -> listener.register(dispatcher, null, Commands.CommandSelection.DEDICATED));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(this));
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        try {
            if (line.equals("stop")) {
                // Fabric also fires SERVER_STOPPED once the server has stopped; only
                // SERVER_STOPPING fires here.
                ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
                return false;
            }
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "eye" -> useEye(getPlayerList().join(words[1]), words.length > 2 && words[2].equals("creative"));
                case "as" -> dispatcher.execute(words[2], getPlayerList().join(words[1]).createCommandSourceStack());
                default -> dispatcher.execute(line, console);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e.getMessage());
        }
        return true;
    }

    /** The use-block listeners first; when all pass, the held item's useOn. */
    private void useEye(ServerPlayer player, boolean creative) {
        player.setCreative(creative);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_EYE, 1));
        BlockPos pos = new BlockPos(0, 64, framesPlaced++);
        overworld().setBlock(pos, new BlockState(Blocks.END_PORTAL_FRAME, false));
        BlockHitResult hit = new BlockHitResult(pos);
        InteractionResult result = InteractionResult.PASS;
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            result = listener.interact(player, overworld(), InteractionHand.MAIN_HAND, hit);
            if (result != InteractionResult.PASS) {
                break;
            }
        }
        if (result == InteractionResult.PASS) {
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            // Minecraft puts back a creative player's stack count after useOn; this call does not,
            // so the eye is spent unless a listener or injection stops it.
            held.getItem().useOn(new UseOnContext(overworld(), player, held, hit));
        }
        out.println(player.getName().getString() + " holds " + player.getInventory().countItem(Items.ENDER_EYE)
                + " Eye of Ender; the frame " + (overworld().getBlockState(pos).hasEye() ? "holds an eye" : "is empty"));
    }

    /** Reads each mixin's target from its class file, as @Mixin is not kept at run time. */
    private static void loadMixins(JsonObject config) throws Exception {
        for (JsonElement name : config.getAsJsonArray("mixins")) {
            Class<?> mixinClass = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
            ClassNode node = new ClassNode();
            try (InputStream in = mixinClass.getResourceAsStream(mixinClass.getSimpleName() + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            // Mixin weaves handlers into the target class, so their this is the target; here they
            // run on a separate instance of the mixin class.
            Object mixin = mixinClass.getDeclaredConstructor().newInstance();
            for (AnnotationNode annotation : node.invisibleAnnotations) {
                if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                    continue;
                }
                for (Object target : (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1)) {
                    for (Method handler : mixinClass.getDeclaredMethods()) {
                        Inject inject = handler.getAnnotation(Inject.class);
                        // Only injections whose first At is HEAD are kept; Mixin would also apply
                        // other injection points and annotations.
                        if (inject == null || !inject.at()[0].value().equals("HEAD")) {
                            continue;
                        }
                        handler.setAccessible(true);
                        for (String method : inject.method()) {
                            String key = ((Type) target).getClassName() + "." + method.split("\\(")[0];
                            HEAD_INJECTIONS.computeIfAbsent(key, k -> new ArrayList<>()).add(new Injection(mixin, handler));
                        }
                    }
                }
            }
        }
    }

    /** Runs the HEAD injections into the target's method, in turn, until one cancels the callback. */
    public static void injectHead(Object target, String method, CallbackInfoReturnable<?> callback, Object... args) {
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = callback;
        for (Injection injection : HEAD_INJECTIONS.getOrDefault(target.getClass().getName() + "." + method, List.of())) {
            try {
                if (!callback.isCancelled()) {
                    injection.handler().invoke(injection.mixin(), withCallback);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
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
