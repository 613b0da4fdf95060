// Stand-in for Minecraft's Player: an inventory whose selected slot is the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // The off hand always gives EMPTY here, while Minecraft returns the off-hand slot's stack.
        return hand == InteractionHand.MAIN_HAND ? inventory.getItem(inventory.getSelectedSlot()) : ItemStack.EMPTY;
    }
}
