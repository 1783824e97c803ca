/*
 * Tracks one cooldown per running server (its start time, its length, and whether its end has been
 * seen) and keeps these three values in a JSON file in the world's data folder. The server-start
 * hook creates the holder, loads the saved values and may start a cooldown according to the
 * configured start mode. The stopping hook saves the values and clears the static references.
 * Callers poll isCurrentlyBlocked or the remaining-time methods. The first poll after expiry
 * records the unlock, saves it and may broadcast a chat message.
 */
package com.dorvodor;

import com.dorvodor.config.ModConfig;
import com.dorvodor.config.StartMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public class CooldownStateHolder {

    private static final String STATE_FILENAME = "dorvodor_state.json";
    private static final String JSON_KEY_STARTED_AT = "startedAtMs";
    private static final String JSON_KEY_DURATION = "durationMs";
    private static final String JSON_KEY_UNLOCKED_ONCE = "unlockedOnce";

    /**
     * Zero means no cooldown has started: isCurrentlyBlocked and startAt both treat 0 as not
     * running.
     */
    private final AtomicLong cooldownStartedAtMs = new AtomicLong(0);
    private final AtomicLong cooldownDurationMs = new AtomicLong(0);
    /**
     * Set when expiry is first seen. It keeps the start policy from starting a new cooldown, and
     * it stops the unlock from being saved and broadcast again.
     */
    private volatile boolean unlockedOnce = false;

    /**
     * Null before the server starts and after it stops, so callers of getInstance must check for
     * null.
     */
    private static volatile CooldownStateHolder instance;
    private static volatile Path stateFile;
    private static volatile MinecraftServer server;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void onServerStarted(MinecraftServer server) {
        try {
            // The holder exists before anything below can throw. The catch then keeps it in memory
            // only, and it persists nothing if stateFile was never set.
            instance = new CooldownStateHolder();
            CooldownStateHolder.server = server;
            ServerLevel overworld = server.overworld();
            // Returning here leaves stateFile null, so loading, saving and the start policy are
            // all skipped for this session.
            if (overworld == null) {
                DorvoDor.LOGGER.error("[{}] Overworld is null during server start - cooldown state will be in-memory only.", DorvoDor.MOD_ID);
                return;
            }
            Path dataDir = server.getWorldPath(LevelResource.DATA);
            Files.createDirectories(dataDir);
            stateFile = dataDir.resolve(STATE_FILENAME);

            instance.loadFromDisk();
            DorvoDor.LOGGER.info("[{}] Cooldown state loaded from {}. startedAtMs={}, durationMs={}, unlockedOnce={}", DorvoDor.MOD_ID, stateFile, instance.cooldownStartedAtMs.get(), instance.cooldownDurationMs.get(), instance.unlockedOnce);

            // Runs after loading so that a saved running or finished cooldown stops a new one from
            // starting.
            applyServerStartPolicyIfNeeded();
        } catch (Throwable t) {
            DorvoDor.LOGGER.error("[{}] Failed to load cooldown state - using in-memory state. Reason: {}", DorvoDor.MOD_ID, t.toString(), t);
            if (instance == null) {
                instance = new CooldownStateHolder();
            }
        }
    }

    public static void onServerStopping(MinecraftServer server) {
        try {
            if (instance != null) {
                instance.saveToDisk();
            }
        } catch (Throwable t) {
            DorvoDor.LOGGER.warn("[{}] Error saving state on shutdown: {}", DorvoDor.MOD_ID, t.toString());
        } finally {
            // Cleared even when the save failed, so the next server start in the same process
            // begins from fresh state.
            instance = null;
            stateFile = null;
            CooldownStateHolder.server = null;
        }
    }

    /**
     * Starts a cooldown only when none is running and none has already expired, so a restart does
     * not begin a cooldown again after one has finished. FIXED_TIMESTAMP starts it at
     * fixedStartTimestamp, and only when that is set.
     */
    private static void applyServerStartPolicyIfNeeded() {
        ModConfig cfg = DorvoDor.getConfig();
        // FIXED_TIMESTAMP with a timestamp of zero or less counts as no policy, and nothing
        // starts.
        boolean fixed = cfg.startMode == StartMode.FIXED_TIMESTAMP && cfg.fixedStartTimestamp > 0L;
        if (cfg.startMode == StartMode.SERVER_START || fixed) {
            if (instance != null && instance.cooldownStartedAtMs.get() == 0 && !instance.unlockedOnce) {
                if (fixed) {
                    instance.startAt(cfg.fixedStartTimestamp, cfg);
                } else {
                    instance.startNow(cfg);
                }
                DorvoDor.LOGGER.info("[{}] {} policy applied - cooldown started at {} ms, duration {} hours.", DorvoDor.MOD_ID, cfg.startMode, instance.cooldownStartedAtMs.get(), cfg.cooldownHours);
            }
        }
    }

    public static CooldownStateHolder getInstance() {
        return instance;
    }

    public void startNow(ModConfig cfg) {
        startAt(System.currentTimeMillis(), cfg);
    }

    private void startAt(long startedAtMs, ModConfig cfg) {
        // The compareAndSet from 0 means a start request is ignored while a cooldown is running,
        // and only the successful caller sets the duration and saves.
        if (cooldownStartedAtMs.compareAndSet(0, startedAtMs)) {
            // The multiplications are done in long, so large hour values do not
            // overflow int. For example, 24 hours gives 86,400,000 ms. Negative hours give 0,
            // which expires on the first check.
            long dur = cfg.cooldownHours * 60L * 60L * 1000L;
            if (dur < 0) dur = 0;
            cooldownDurationMs.set(dur);
            unlockedOnce = false;
            saveToDisk();
        }
    }

    /**
     * Blocked only while a started cooldown is within its duration. For example, with a start at
     * 1,000 ms and a duration of 5,000 ms, the call returns true until the clock reaches 6,000. At
     * 6,000 elapsed equals duration, and the call unlocks.
     */
    public boolean isCurrentlyBlocked() {
        long startedAt = cooldownStartedAtMs.get();
        if (startedAt == 0) return false;
        long duration = cooldownDurationMs.get();
        long elapsed = System.currentTimeMillis() - startedAt;
        if (elapsed >= duration) {
            // Only the first expired check flips the flag, saves and announces. Later checks just
            // return false.
            if (!unlockedOnce) {
                unlockedOnce = true;
                saveToDisk();
                broadcastUnlockIfConfigured();
            }
            return false;
        }
        return true;
    }

    public long getRemainingMs() {
        // This check can trigger the unlock save and broadcast as a side effect. Math.max covers
        // the clock passing the end between the two reads.
        if (!isCurrentlyBlocked()) return 0L;
        long startedAt = cooldownStartedAtMs.get();
        long duration = cooldownDurationMs.get();
        long remaining = (startedAt + duration) - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }

    public Optional<String> getRemainingFormatted() {
        long remaining = getRemainingMs();
        if (remaining <= 0) return Optional.empty();
        // Truncates to whole seconds and does not fold hours into days. For example, 3,725,400 ms
        // gives 3,725 s, which prints as "1h 2m 5s". Anything under one second prints "0h 0m 0s".
        long totalSeconds = remaining / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        return Optional.of(String.format("%dh %dm %ds", hours, minutes, seconds));
    }

    public static Optional<String> getStatusText() {
        CooldownStateHolder h = instance;
        if (h == null) return Optional.empty();
        return h.getRemainingFormatted();
    }

    /**
     * Clearing first lets the start policy's compareAndSet succeed. With SERVER_START a new
     * cooldown begins now, with FIXED_TIMESTAMP it begins at the configured time, and otherwise
     * the state stays cleared.
     */
    public void reset() {
        cooldownStartedAtMs.set(0L);
        cooldownDurationMs.set(0L);
        unlockedOnce = false;
        saveToDisk();
        applyServerStartPolicyIfNeeded();
    }

    /**
     * Any failure is swallowed, including a null server, so a broadcast problem never breaks the
     * cooldown check that calls this.
     */
    private void broadcastUnlockIfConfigured() {
        try {
            ModConfig cfg = DorvoDor.getConfig();
            if (cfg.broadcastUnlock) {
                server.getPlayerList().broadcastSystemMessage(Component.translatable("dorvodor.message.unlocked"), false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Missing keys default to 0 or false. Any read or parse error resets all three values to their
     * empty state.
     */
    private void loadFromDisk() {
        if (stateFile == null) return;
        if (!Files.exists(stateFile)) {
            DorvoDor.LOGGER.info("[{}] State file not found - starting fresh.", DorvoDor.MOD_ID);
            return;
        }
        try {
            String json = Files.readString(stateFile);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            cooldownStartedAtMs.set(obj.has(JSON_KEY_STARTED_AT) ? obj.get(JSON_KEY_STARTED_AT).getAsLong() : 0L);
            cooldownDurationMs.set(obj.has(JSON_KEY_DURATION) ? obj.get(JSON_KEY_DURATION).getAsLong() : 0L);
            unlockedOnce = obj.has(JSON_KEY_UNLOCKED_ONCE) ? obj.get(JSON_KEY_UNLOCKED_ONCE).getAsBoolean() : false;
        } catch (Throwable t) {
            DorvoDor.LOGGER.warn("[{}] Malformed state file {} - resetting. Reason: {}", DorvoDor.MOD_ID, stateFile, t.toString());
            cooldownStartedAtMs.set(0L);
            cooldownDurationMs.set(0L);
            unlockedOnce = false;
        }
    }

    /**
     * Rewrites the whole file on each call. A failure is only logged, and the values in memory
     * stay as they are.
     */
    private void saveToDisk() {
        if (stateFile == null) return;
        try {
            Files.createDirectories(stateFile.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty(JSON_KEY_STARTED_AT, cooldownStartedAtMs.get());
            obj.addProperty(JSON_KEY_DURATION, cooldownDurationMs.get());
            obj.addProperty(JSON_KEY_UNLOCKED_ONCE, unlockedOnce);
            Files.writeString(stateFile, GSON.toJson(obj));
        } catch (Throwable t) {
            DorvoDor.LOGGER.warn("[{}] Failed to save state to {}: {}", DorvoDor.MOD_ID, stateFile, t.toString());
        }
    }
}
