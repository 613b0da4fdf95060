/*
 * Exposes Inventory's selected field, the current hotbar slot, so ClangorSelectMixin can read it.
 */
package com.bd0518.clangor.mixin;

import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Inventory.class)
public interface InventoryAccessor {
    @Accessor("selected")
    int getSelected();
}
