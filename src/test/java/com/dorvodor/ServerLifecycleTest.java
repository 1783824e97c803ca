/*
 * Covers the mod across server starts and stops: command registration, the client entrypoint,
 * writing and clamping the config, saving and reloading the cooldown state, and the one-time
 * unlock message. Tests share the config and world folders in the working folder.
 * RunningServer.fresh clears them, while RunningServer.start reuses what the last run left, as a
 * restart does.
 */
package com.dorvodor;

import static com.dorvodor.RunningServer.CONFIG;
import static com.dorvodor.RunningServer.STATE;
import static com.dorvodor.RunningServer.read;
import static com.dorvodor.RunningServer.secondsLeft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ServerLifecycleTest {

    @Test
    void modLoadsAndRegistersItsCommand() throws Exception {
        String printed = RunningServer.fresh(null, null).run("dorvodor status");
        assertTrue(printed.startsWith("to Server: "), printed);
    }

    @Test
    void clientStartLogsThatItIsThere() throws Exception {
        PrintStream log = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true));
        try {
            new StandInServer(new PrintStream(OutputStream.nullOutputStream()), true);
        } finally {
            // Restored in finally, so a throwing constructor does not leave later tests logging
            // into this buffer.
            System.setErr(log);
        }
        assertTrue(logged.toString().contains("Client initializer OK"), logged.toString());
    }

    @Test
    void missingConfigGetsDefaultsWritten() throws Exception {
        RunningServer.fresh(null, null);
        JsonObject config = read(CONFIG);
        assertEquals(24, config.get("cooldownHours").getAsInt());
        assertEquals("SERVER_START", config.get("startMode").getAsString());
        assertTrue(config.get("broadcastUnlock").getAsBoolean());
    }

    @Test
    void outOfRangeValuesAreClampedAndWrittenBackOnReload() throws Exception {
        // 100000 hours is clamped to 87600 (3650 days), a null start mode becomes SERVER_START and
        // a negative timestamp becomes 0, and reload writes the clamped values back.
        RunningServer running = RunningServer.fresh(
                "{\"cooldownHours\": 100000, \"startMode\": null, \"fixedStartTimestamp\": -5}", null);
        assertEquals(87600 * 3600, secondsLeft(running.run("dorvodor status")), 60);
        running.run("dorvodor reload");
        JsonObject config = read(CONFIG);
        assertEquals(87600, config.get("cooldownHours").getAsInt());
        assertEquals("SERVER_START", config.get("startMode").getAsString());
        assertEquals(0, config.get("fixedStartTimestamp").getAsLong());
    }

    @Test
    void unreadableConfigGivesDefaults() throws Exception {
        assertEquals(24 * 3600, secondsLeft(RunningServer.fresh("{ not json", null).run("dorvodor status")), 60);
    }

    @Test
    void serverStartCooldownIsSavedAtStopAndKeptAtNextStart() throws Exception {
        RunningServer.fresh(null, null).run("stop");
        long startedAt = read(STATE).get("startedAtMs").getAsLong();
        assertTrue(startedAt > 0);
        // Lets the clock move, so a restart that chose a new start time would save a different
        // startedAtMs.
        Thread.sleep(5);
        RunningServer.start().run("stop");
        assertEquals(startedAt, read(STATE).get("startedAtMs").getAsLong());
    }

    @Test
    void brokenStateFileStartsFresh() throws Exception {
        // An unparsable state file is dropped and a new 24 hour cooldown begins, which is saved
        // with a real start time at stop.
        RunningServer running = RunningServer.fresh(null, "{ broken");
        assertEquals(24 * 3600, secondsLeft(running.run("dorvodor status")), 60);
        running.run("stop");
        assertTrue(read(STATE).get("startedAtMs").getAsLong() > 0);
    }

    @Test
    void firstCheckAfterExpiryTellsEveryPlayerOnce() throws Exception {
        // Started 7,200,000 ms (2 h) ago with a 3,600,000 ms (1 h) duration, so it ended an hour
        // ago.
        String expired = "{\"startedAtMs\": " + (System.currentTimeMillis() - 7_200_000) + ", \"durationMs\": 3600000}";
        String unlocked = "The End portal cooldown is over: Eyes of Ender go into End portal frames again.\n";
        RunningServer running = RunningServer.fresh(null, expired);
        // Both players run a command first, so they are online when the first status check sees
        // the expiry and messages each of them.
        running.run("as Steve list", "as Alex list");
        assertEquals("to Steve: " + unlocked + "to Alex: " + unlocked + "to Server: No End portal cooldown is active.\n",
                running.run("dorvodor status"));
        assertTrue(read(STATE).get("unlockedOnce").getAsBoolean());
        // unlockedOnce is saved as true, so later checks and eye attempts do not announce again.
        assertFalse(running.run("dorvodor status", "eye Steve").contains(unlocked));

        running = RunningServer.fresh("{\"broadcastUnlock\": false}", expired);
        running.run("as Steve list", "as Alex list");
        assertFalse(running.run("dorvodor status").contains(unlocked));
    }
}
