/*
 * Drives the dorvodor console command: each test starts a server on freshly written config and
 * state files, types lines at its console and checks the replies. Times left are parsed from the
 * Xh Ym Zs text and compared with a 60 second delta, which covers time passed between writing a
 * start time and reading status.
 */
package com.dorvodor;

import static com.dorvodor.RunningServer.CONFIG;
import static com.dorvodor.RunningServer.fresh;
import static com.dorvodor.RunningServer.secondsLeft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Starts the cooldown at the first attempt instead of at server start, so with no state file
     * no cooldown runs yet.
     */
    static final String FIRST_ATTEMPT = "{\"startMode\": \"FIRST_ATTEMPT\"}";

    @Test
    void statusShowsTimeLeftOrInactive() throws Exception {
        String active = fresh(null, null).run("dorvodor status");
        assertTrue(active.startsWith("to Server: End portal cooldown active. Time left: "), active);
        assertEquals(24 * 3600, secondsLeft(active), 60);
        assertEquals("to Server: No End portal cooldown is active.", fresh(FIRST_ATTEMPT, null).run("dorvodor status").trim());
    }

    @Test
    void resetReappliesTheStartModeOrFailsWithNoServer() throws Exception {
        long hourAgo = System.currentTimeMillis() - 3_600_000;
        // Started 3,600,000 ms ago with an 86,400,000 ms (24 h) duration, so 23 h (82,800 s) are
        // left before the reset.
        RunningServer running = fresh(null, "{\"startedAtMs\": " + hourAgo + ", \"durationMs\": 86400000}");
        assertEquals(23 * 3600, secondsLeft(running.run("dorvodor status")), 60);
        assertEquals("to Server: End portal cooldown reset.", running.run("dorvodor reset").trim());
        assertEquals(24 * 3600, secondsLeft(running.run("dorvodor status")), 60);

        running = fresh(FIRST_ATTEMPT, null);
        // Under FIRST_ATTEMPT this attempt starts a cooldown, so the reset below has one to clear.
        running.run("eye Steve");
        running.run("dorvodor reset");
        assertEquals(-1, secondsLeft(running.run("dorvodor status")));

        running.run("stop");
        assertEquals("to Server: End portal cooldown reset failed: no server running", running.run("dorvodor reset").trim());
    }

    @Test
    void reloadChangesSettingsButNotARunningCooldown() throws Exception {
        RunningServer running = fresh(null, null);
        RunningServer.write(CONFIG, "{\"cooldownHours\": 1, \"sendMessage\": false}");
        assertEquals("to Server: DorvoDor config reloaded.", running.run("dorvodor reload").trim());
        // With sendMessage now false, the blocked attempt prints nothing to Steve, yet the running
        // cooldown keeps its 24 h instead of the new 1 h.
        assertFalse(running.run("eye Steve").contains("to Steve"));
        assertEquals(24 * 3600, secondsLeft(running.run("dorvodor status")), 60);
    }

    @Test
    void playerWithoutOperatorLevelCannotRunTheCommand() throws Exception {
        assertTrue(fresh(null, null).run("as Steve dorvodor status").startsWith("Error: "));
    }
}
