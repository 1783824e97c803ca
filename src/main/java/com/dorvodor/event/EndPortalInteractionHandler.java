package com.dorvodor.event;

import com.dorvodor.CooldownStateHolder;
import com.dorvodor.DorvoDor;
import com.dorvodor.config.ModConfig;
import com.dorvodor.config.StartMode;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cancels Ender Eye use on End Portal frames while the cooldown is active, and starts the cooldown
 * on the first attempt in FIRST_ATTEMPT mode.
 */
public final class EndPortalInteractionHandler {

    // Private Constructor (Utility Class)

    private EndPortalInteractionHandler() {}

    // Public registration point

    public static void register() {
        UseBlockCallback.EVENT.register(EndPortalInteractionHandler::onUseBlock);
        DorvoDor.LOGGER.info("[{}] Registered End Portal interaction handler.", DorvoDor.MOD_ID);
    }

    /**
     * PASS lets vanilla and later listeners run; CONSUME ends the interaction, so the Eye is not
     * inserted. Any exception also gives PASS.
     */
    private static InteractionResult onUseBlock(
            Player player,
            Level world,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        try {
            // Only handle the server side
            if (world.isClientSide()) {
                return InteractionResult.PASS;
            }

            CooldownStateHolder state = CooldownStateHolder.getInstance();
            if (state == null) {
                // State not initialised, dont interfere with vanilla logic
                return InteractionResult.PASS;
            }

            // The creative bypass is checked before the FIRST_ATTEMPT start below, so bypassing
            // players never start the cooldown.
            ModConfig cfg = DorvoDor.getConfig();

            // Optional Override for Creative player bypass
            if (cfg.allowCreativeBypass && player.isCreative()) {
                return InteractionResult.PASS;
            }

            // Block clicked is End Portal Frame
            BlockPos pos = hitResult.getBlockPos();
            if (pos == null) {
                return InteractionResult.PASS;
            }

            // portal frame block in world that player clicked on
            BlockState blockState = world.getBlockState(pos);
            if (blockState == null || !blockState.is(Blocks.END_PORTAL_FRAME)) {
                return InteractionResult.PASS;
            }

            // Item in player hand is Ender Eye
            ItemStack heldStack = player.getItemInHand(hand);
            // Only an Ender Eye in the hand used for this click counts; the other hand is not
            // checked.
            if (heldStack == null || heldStack.isEmpty()) {
                return InteractionResult.PASS;
            }
            if (!heldStack.is(Items.ENDER_EYE)) {
                return InteractionResult.PASS;
            }

            // If not currently blocked, an attempt may start the cooldown
            if (!state.isCurrentlyBlocked()) {
                // Only the FIRST_ATTEMPT strategy responds to an attempt to insert an Eye

                if (cfg.startMode != StartMode.FIRST_ATTEMPT || player.isCreative()) {
                    /*
                     * Strategy is SERVER_START or FIXED_TIMESTAMP.
                     * Vanilla Eye insertion works normally, return PASS.
                     *
                     * Creative players are allowed to insert Eyes without triggering cooldown for FIRST_ATTEMPT mode,
                     * return PASS.
                     */
                    return InteractionResult.PASS;
                }

                // FIRST_ATTEMPT, non creative, start cooldown now
                state.startNow(cfg);
                // A cooldown that has already run out does not block again.
                if (!state.isCurrentlyBlocked()) {
                    return InteractionResult.PASS;
                }
                // Creative players without the bypass cannot start the cooldown, but they are
                // still blocked once it runs. After starting, this same attempt falls through and
                // is cancelled.
                DorvoDor.LOGGER.info("[{}] FIRST_ATTEMPT: cooldown started by player {} at {}",
                        DorvoDor.MOD_ID, player.getName().getString(), pos);
            }

            // For fixed timestamp mode with no time remaining, let vanilla block interaction happen normally
            if (cfg.startMode == StartMode.FIXED_TIMESTAMP && state.getRemainingMs() <= 0L && cfg.fixedStartTimestamp > 0L) {
                // Reached only when blocked or just started: FIXED_TIMESTAMP with a set, non-zero
                // timestamp and no remaining time is let through.
                return InteractionResult.PASS;
            }

            // Cancel vanilla insertion logic

            returnItemToPlayer(player, hand, heldStack);

            if (cfg.sendMessage) {
                sendBlockedMessage(player, state);
            }

            return InteractionResult.CONSUME;

        } catch (Throwable t) {
            /*
             * If anything throws, pass the event:
             * vanilla behaviour is safer than a broken feature.
             */
            DorvoDor.LOGGER.error(
                    "[{}] Unhandled exception in EndPortalInteractionHandler - passing event. Reason: {}",
                    DorvoDor.MOD_ID, t.toString(), t);
            return InteractionResult.PASS;
        }
    }

    /**
     * Acts only for a ServerPlayer. Gives one Eye back only when the held count is 0 or less, and
     * always resends the open menu so the client shows the server's inventory.
     */
    private static void returnItemToPlayer(Player player, InteractionHand hand, ItemStack heldStack) {
        try {
            // Server side only (isClientSide already checked before calling)
            if (!(player instanceof ServerPlayer sp)) return;

            // Create copy of Ender Eye to return to player inventory
            ItemStack returnedStack = heldStack.copy();

            // If the held stack was used up, give one Eye back
            if (heldStack.getCount() <= 0) {
                // Return one copy of the Eye to the player
                returnedStack.setCount(1);

                // Add to the player inventory
                if (!sp.getInventory().add(returnedStack)) {
                    // If inventory full, drop as entity item
                    sp.drop(returnedStack, false);
                }

                sp.containerMenu.broadcastChanges();
            }

            // Force inventory update
            sp.containerMenu.broadcastChanges();

        } catch (Throwable t) {
            DorvoDor.LOGGER.error(
                    "[{}] Failed to return Eye of Ender to player {}. Reason: {}",
                    DorvoDor.MOD_ID,
                    player != null ? player.getName().getString() : "<null>",
                    t.toString(), t);
        }
    }

    private static void sendBlockedMessage(Player player, CooldownStateHolder state) {
        try {
            // An empty Optional shows as zero time rather than skipping the message.
            String remainingStr = state.getRemainingFormatted().orElse("0h 0m 0s");
            // Translatable component; the client resolves the key from its language file
            Component msg = Component.translatable(
                    "dorvodor.message.blocked",
                    remainingStr);

            // sendSystemMessage on player targets that specific player client
            player.sendSystemMessage(msg);

        } catch (Throwable t) {
            DorvoDor.LOGGER.error("[{}] Failed to send blocked message to player. Reason: {}",
                    DorvoDor.MOD_ID, t.toString(), t);
        }
    }
}
