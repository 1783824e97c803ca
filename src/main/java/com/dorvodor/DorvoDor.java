/*
 * Fabric entry point that loads the configuration, falling back to defaults if loading fails. It
 * hooks the cooldown holder into server start and stop, registers the end portal handler, and adds
 * a /dorvodor command with status, reset and reload subcommands. The configuration sits in a
 * volatile static that other classes read through getConfig, and reload replaces it whole.
 */
package com.dorvodor;

import com.dorvodor.config.ModConfig;
import com.dorvodor.event.EndPortalInteractionHandler;

import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DorvoDor implements ModInitializer {
    public static final String MOD_ID = "dorvodor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Replaced as a whole on load or reload and not changed in place here.
     */
    private static volatile ModConfig config;

    @Override
    public void onInitialize() {
        LOGGER.info("[{}] Initializing End Portal Cooldown mod...", MOD_ID);

        try {
            config = ModConfig.load();
            LOGGER.info("[{}] Config loaded. cooldownHours={}, startMode={}", MOD_ID, config.cooldownHours, config.startMode);
        } catch (Throwable t) {
            LOGGER.error("[{}] Failed to load config - falling back to defaults. Reason: {}", MOD_ID, t.toString(), t);
            config = ModConfig.defaults();
        }

        // The holder exists only between these two events. Commands run outside that window find
        // no instance.
        ServerLifecycleEvents.SERVER_STARTED.register(CooldownStateHolder::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(CooldownStateHolder::onServerStopping);

        EndPortalInteractionHandler.register();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("dorvodor")
                    .requires(source -> source.permissions().hasPermission(new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS)))
                    .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())))
                    .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                    .then(Commands.literal("reload").executes(ctx -> reload(ctx.getSource())))
            );
        });

        LOGGER.info("[{}] Initialization complete.", MOD_ID);
    }

    /**
     * If this is called before onInitialize has set the config, defaults are created and stored,
     * so callers never get null.
     */
    public static ModConfig getConfig() {
        ModConfig c = config;
        if (c == null) {
            c = ModConfig.defaults();
            config = c;
        }
        return c;
    }

    /**
     * The field is assigned only after the reload returns, so a failure keeps the old config. The
     * rethrow lets the reload command report the message.
     */
    public static void reloadConfig() {
        try {
            config = ModConfig.reloadFromDisk();
            LOGGER.info("[{}] Config reloaded successfully.", MOD_ID);
        } catch (Throwable t) {
            LOGGER.error("[{}] Failed to reload config - keeping old config. Reason: {}", MOD_ID, t.toString(), t);
            throw new RuntimeException("Config reload failed: " + t.getMessage(), t);
        }
    }

    /**
     * Returns 1 whether or not a cooldown is active. No server, and no time remaining, both show
     * the inactive message. Asking for the status can trigger the unlock broadcast.
     */
    private static int status(CommandSourceStack source) {
        Optional<String> status = CooldownStateHolder.getStatusText();
        Component msg = status.map(s -> Component.translatable("dorvodor.message.status_active", s))
                .orElseGet(() -> Component.translatable("dorvodor.message.status_inactive"));
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * Only the success message passes true for sendSuccess's second argument. The failure messages
     * pass false.
     */
    private static int reset(CommandSourceStack source) {
        try {
            CooldownStateHolder holder = CooldownStateHolder.getInstance();
            if (holder == null) {
                source.sendSuccess(() -> Component.translatable("dorvodor.message.reset_failed", "no server running"), false);
                return 0;
            }
            holder.reset();
            source.sendSuccess(() -> Component.translatable("dorvodor.message.reset_success"), true);
            return 1;
        } catch (Throwable t) {
            LOGGER.error("[{}] Reset failed.", MOD_ID, t);
            source.sendSuccess(() -> Component.translatable("dorvodor.message.reset_failed", t.getMessage()), false);
            return 0;
        }
    }

    /**
     * The start policy is not reapplied here, so a changed start mode takes effect at the next
     * reset or server start. A running cooldown keeps the duration stored when it started.
     */
    private static int reload(CommandSourceStack source) {
        try {
            reloadConfig();
            source.sendSuccess(() -> Component.translatable("dorvodor.message.reload_success"), true);
            return 1;
        } catch (Throwable t) {
            source.sendSuccess(() -> Component.translatable("dorvodor.message.reload_failed", t.getMessage()), false);
            return 0;
        }
    }

    /**
     * Builds an identifier in this mod's namespace from the given path.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
