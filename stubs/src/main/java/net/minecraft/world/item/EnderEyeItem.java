/*
 * Stand-in for Minecraft's EnderEyeItem: used on an End portal frame with no eye, it puts one in.
 * The HEAD injections of the loaded mixins run first, and a cancelled callback returns its value.
 */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.StandInServer;

public class EnderEyeItem extends Item {
    @Override
    public InteractionResult useOn(UseOnContext context) {
        CallbackInfoReturnable<InteractionResult> callback = new CallbackInfoReturnable<>("useOn", true);
        StandInServer.injectHead(this, "useOn", callback, context);
        if (callback.isCancelled()) {
            return callback.getReturnValue();
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (state == null || !state.is(Blocks.END_PORTAL_FRAME) || state.hasEye()) {
            return InteractionResult.PASS;
        }
        level.setBlock(pos, new BlockState(Blocks.END_PORTAL_FRAME, true));
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
