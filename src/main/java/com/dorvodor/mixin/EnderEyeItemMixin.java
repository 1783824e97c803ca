/*
 * Runs at the start of EnderEyeItem.useOn on the server and stops an eye from going into an End
 * Portal Frame while the cooldown holder reports blocked. The player is told the remaining time
 * and the open menu is resynced. The callback's return value is then set to CONSUME, which skips
 * the rest of vanilla useOn. Creative players pass when the bypass is enabled. Any exception is
 * logged and vanilla handling continues.
 */
package com.dorvodor.mixin;

import com.dorvodor.CooldownStateHolder;
import com.dorvodor.DorvoDor;
import com.dorvodor.config.ModConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnderEyeItem.class)
public class EnderEyeItemMixin {

    @Inject(
            // UseOnContext is what vanilla passes to EnderEyeItem.useOn
            method = "useOn(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void dorvodor$interceptUseOnBlock(
            UseOnContext context,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // Every early return and the catch leave the return value unset, so vanilla useOn runs
        // unchanged in those cases.
        try {
            Level world = context.getLevel();

            // Allow through on client-side
            if (world.isClientSide()) return;

            // Only interfere with server logic
            CooldownStateHolder holder = CooldownStateHolder.getInstance();
            // With no cooldown state yet there is nothing to check against, so vanilla handling
            // proceeds.
            if (holder == null) return;

            ModConfig cfg = DorvoDor.getConfig();

            // Optional override for Creative players
            Player player = context.getPlayer();
            // The context may carry no player; such uses are not bypassed, get no message, and are
            // still blocked below.
            if (cfg.allowCreativeBypass && player != null && player.isCreative()) return;

            // Check if its a portal frame block in the clicked position
            BlockPos pos = context.getClickedPos();
            if (pos == null) return;
            // Only frames are guarded; clicks on any other block keep vanilla ender eye behaviour.
            if (!world.getBlockState(pos).is(Blocks.END_PORTAL_FRAME)) return;

            // Cooldown is inactive, vanilla stuff can happen
            if (!holder.isCurrentlyBlocked()) return;

            // Cooldown is active, block use and send msg
            if (cfg.sendMessage && player != null) {
                // An empty Optional from the holder is shown as zero time remaining.
                String remainingStr = holder.getRemainingFormatted().orElse("0h 0m 0s");
                player.sendSystemMessage(
                        Component.translatable(
                                "dorvodor.message.blocked",
                                remainingStr));
            }

            // Pushes the server's slot contents to the client, whose copy of this method is not
            // intercepted.
            if (player instanceof ServerPlayer sp) {
                sp.containerMenu.broadcastChanges();
            }

            // Prevent eye from entering frame
            cir.setReturnValue(InteractionResult.CONSUME);

        } catch (Throwable t) {
            // passthrough
            DorvoDor.LOGGER.error(
                    "[{}] EnderEyeItemMixin threw - falling through to vanilla. Reason: {}",
                    DorvoDor.MOD_ID, t.toString(), t
            );
        }
    }
}
