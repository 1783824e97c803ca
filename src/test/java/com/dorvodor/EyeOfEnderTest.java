/*
 * Checks what an Eye of Ender does on an End portal frame: it is cancelled and kept while a
 * cooldown runs and goes in otherwise, under the message, Creative bypass, first-attempt and
 * fixed-timestamp settings. Four tests read the outcome from the lines printed after an eye
 * command, and the last calls useOn directly with no player.
 */
package com.dorvodor;

import static com.dorvodor.RunningServer.fresh;
import static com.dorvodor.RunningServer.secondsLeft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

class EyeOfEnderTest {
    /**
     * Outcome lines printed after an eye attempt: KEPT when the use was cancelled, INSERTED when
     * the eye went into the frame.
     */
    static final String KEPT = "holds 1 Eye of Ender; the frame is empty";
    static final String INSERTED = "holds 0 Eye of Ender; the frame holds an eye";

    @Test
    void survivalEyeIsCancelledAndKeptDuringCooldown() throws Exception {
        String printed = fresh(null, null).run("eye Steve");
        assertTrue(printed.startsWith("to Steve: The End portal is locked. Time left: "), printed);
        assertEquals(24 * 3600, secondsLeft(printed), 60);
        assertTrue(printed.contains("Steve " + KEPT));

        assertEquals("Steve " + KEPT, fresh("{\"sendMessage\": false}", null).run("eye Steve").trim());
        // A cooldown of 0 hours leaves nothing to block, so the eye goes in.
        assertTrue(fresh("{\"cooldownHours\": 0}", null).run("eye Steve").contains(INSERTED));
    }

    @Test
    void creativePlayerPassesOnlyWithBypass() throws Exception {
        assertTrue(fresh(null, null).run("eye Alex creative").contains(KEPT));
        assertTrue(fresh("{\"allowCreativeBypass\": true}", null).run("eye Alex creative").contains(INSERTED));
    }

    @Test
    void firstSurvivalAttemptStartsTheCooldownAndIsCancelled() throws Exception {
        RunningServer running = fresh(CommandsTest.FIRST_ATTEMPT, null);
        // The Creative player gets through only because no cooldown runs yet, and this use does
        // not start one.
        assertTrue(running.run("eye Alex creative").contains(INSERTED));
        assertEquals(-1, secondsLeft(running.run("dorvodor status")));
        assertTrue(running.run("eye Steve").contains(KEPT));
        assertEquals(24 * 3600, secondsLeft(running.run("dorvodor status")), 60);

        // Started at 1 ms with a 1 ms duration, so long over and already announced; a first
        // attempt then starts no new cooldown.
        String over = "{\"startedAtMs\": 1, \"durationMs\": 1, \"unlockedOnce\": true}";
        assertTrue(fresh(CommandsTest.FIRST_ATTEMPT, over).run("eye Steve").contains(INSERTED));
    }

    @Test
    void fixedTimestampCooldownRunsFromThatTime() throws Exception {
        String fixed = "{\"startMode\": \"FIXED_TIMESTAMP\", \"fixedStartTimestamp\": ";
        long now = System.currentTimeMillis();
        RunningServer running = fresh(fixed + (now - 3_600_000) + "}", null);
        assertEquals(23 * 3600, secondsLeft(running.run("dorvodor status")), 60);
        assertTrue(running.run("eye Steve").contains(KEPT));

        assertTrue(fresh(fixed + (now - 25 * 3_600_000) + "}", null).run("eye Steve").contains(INSERTED));
        // A fixed start of 0 gives no active cooldown.
        assertEquals(-1, secondsLeft(fresh(fixed + "0}", null).run("dorvodor status")));
    }

    @Test
    void mixinCancelsUseOnWithNoPlayerWhileBlocked() throws Exception {
        ServerLevel level = fresh(null, null).server.overworld();
        BlockPos pos = new BlockPos(1, 2, 3);
        level.setBlock(pos, new BlockState(Blocks.END_PORTAL_FRAME, false));
        ItemStack eye = new ItemStack(Items.ENDER_EYE, 1);
        // With no player the guard neither bypasses nor messages, yet it still returns CONSUME,
        // leaving the frame empty and the single eye unspent.
        assertEquals(InteractionResult.CONSUME, eye.getItem().useOn(new UseOnContext(level, null, eye, new BlockHitResult(pos))));
        assertFalse(level.getBlockState(pos).hasEye());
        assertEquals(1, eye.getCount());
    }
}
