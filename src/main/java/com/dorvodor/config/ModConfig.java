/*
 * Holds the mod's settings, stored as JSON at config/dorvodor.json through Gson. load starts from
 * defaults and writes them out if the file is missing. Otherwise it parses the file and runs
 * validate to clamp or repair values, and any read or parse failure falls back to defaults. save
 * pretty-prints an instance back to disk, logging instead of throwing on I/O errors.
 * reloadFromDisk chains the two so corrected values reach the file.
 */
package com.dorvodor.config;

import com.dorvodor.DorvoDor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class ModConfig {

    public static final int MIN_COOLDOWN_HOURS = 0;

    /**
     * Upper clamp for cooldownHours; 87600 hours is 3650 days of 24 hours.
     */
    public static final int MAX_COOLDOWN_HOURS = 87600;

    // Whole hours the cooldown lasts.
    public volatile int cooldownHours = 24;

    /**
     * validate replaces a null value here with SERVER_START.
     */
    public volatile StartMode startMode = StartMode.SERVER_START;

    /**
     * validate only touches negative values, resetting them to 0.
     */
    public volatile long fixedStartTimestamp = 0L;

    public volatile boolean sendMessage = true;

    public volatile boolean broadcastUnlock = true;

    public volatile boolean allowCreativeBypass = false;

    // File path helper

    private static Path configPath() {
        // Relative path, so it resolves against the process working directory.
        return Paths.get("config", "dorvodor.json");
    }

    // Factory / Load

    public static ModConfig defaults() {
        return new ModConfig();
    }

    /**
     * Gson builds the instance through the no-argument constructor, so keys absent from the file
     * keep the field initialisers above.
     */
    public static ModConfig load() {
        Path path = configPath();
        ModConfig cfg = defaults();

        // A missing file gets the defaults written and returned unvalidated; the defaults already
        // lie in range.
        if (!Files.exists(path)) {
            DorvoDor.LOGGER.info("[{}] Config file not found at {} - writing defaults.", DorvoDor.MOD_ID, path);
            save(cfg);
            return cfg;
        }

        try {
            String json = Files.readString(path);
            ModConfig loaded = new Gson().fromJson(json, ModConfig.class);

            // fromJson returns null for empty input such as a blank file, and that case keeps the
            // defaults.
            if (loaded != null) {
                loaded.validate();
                cfg = loaded;
                DorvoDor.LOGGER.info(
                        "[{}] Config loaded from {}: cooldownHours={}, startMode={}, sendMessage={}",
                        DorvoDor.MOD_ID, path,
                        cfg.cooldownHours, cfg.startMode, cfg.sendMessage);
            } else {
                DorvoDor.LOGGER.warn("[{}] Config file {} parsed to null - using defaults.", DorvoDor.MOD_ID, path);
            }
        } catch (Throwable t) {
            /*
             * Any failure reading or parsing `config\endportalcooldown.json`
             * returns defaults
             */
            DorvoDor.LOGGER.error("[{}] Failed to read config from {} - using defaults. Reason: {}",
                    DorvoDor.MOD_ID, path, t.toString());
        }

        return cfg;
    }

    /**
     * Clamps cooldownHours into [0, 87600], so -5 becomes 0 and 100000 becomes 87600, and repairs
     * startMode and fixedStartTimestamp; load calls it on every parsed instance.
     */
    public void validate() {
        if (cooldownHours < MIN_COOLDOWN_HOURS) {
            DorvoDor.LOGGER.warn("[{}] cooldownHours {} < {} - clamping.",
                    DorvoDor.MOD_ID, cooldownHours, MIN_COOLDOWN_HOURS);
            cooldownHours = MIN_COOLDOWN_HOURS;
        }
        if (cooldownHours > MAX_COOLDOWN_HOURS) {
            DorvoDor.LOGGER.warn("[{}] cooldownHours {} > {} - clamping.",
                    DorvoDor.MOD_ID, cooldownHours, MAX_COOLDOWN_HOURS);
            cooldownHours = MAX_COOLDOWN_HOURS;
        }
        if (startMode == null) {
            startMode = StartMode.SERVER_START;
        }
        if (fixedStartTimestamp < 0L) {
            fixedStartTimestamp = 0L;
        }
    }

    // Save

    public static void save(ModConfig cfg) {
        Objects.requireNonNull(cfg, "cfg");
        Path path = configPath();
        try {
            // Creates the config directory first so writeString does not fail when it does not
            // exist yet.
            Files.createDirectories(path.getParent());
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Files.writeString(path, gson.toJson(cfg));
        } catch (IOException ioe) {
            /*
             * Write failure should not crash the server just log the error
             * The mod still continues to work with the in-memory config for the session.
             */
            DorvoDor.LOGGER.error("[{}] Could not write config to {} - in-memory only. Reason: {}",
                    DorvoDor.MOD_ID, path, ioe.toString());
        }
    }

    /**
     * When the file was missing, load has already written it, so it is written a second time here.
     */
    public static ModConfig reloadFromDisk() {
        ModConfig cfg = load();
        save(cfg); // write back the validated config
        return cfg;
    }

    @Override
    public String toString() {
        return "ModConfig{cooldownHours="   + cooldownHours
                + ", startMode="            + startMode
                + ", fixedStartTimestamp="  + fixedStartTimestamp
                + ", sendMessage="          + sendMessage
                + ", broadcastUnlock="      + broadcastUnlock
                + ", allowCreativeBypass="  + allowCreativeBypass
                + "}";
    }
}
