/*
 * Plays a selection sound for the held item whenever the client player's selected hotbar slot
 * changes, checked once per tick.
 */
package com.bd0518.clangor.mixin;

import com.bd0518.clangor.ClangorUtils;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public class ClangorSelectMixin {

    /**
     * Starts at -1, which matches no slot, so the first tick plays the sound for an item already
     * held.
     */
    @Unique
    private int clangor$lastSelectedSlot = -1;

    @Inject(method = "tick", at = @At("HEAD"))
    private void clangor$onTick(CallbackInfo ci) {
        LocalPlayer player = (LocalPlayer) (Object) this;
        int currentSlot = ((InventoryAccessor) player.getInventory()).getSelected();

        if (currentSlot != clangor$lastSelectedSlot) {
            clangor$lastSelectedSlot = currentSlot;

            ItemStack stack = player.getInventory().getItem(currentSlot);
            // An empty slot still updates the tracked slot but plays nothing.
            if (!stack.isEmpty()) {
                ClangorUtils.playSelectSound(player, stack);
            }
        }
    }
}
