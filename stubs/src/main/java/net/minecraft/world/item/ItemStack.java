// Stand-in for Minecraft's ItemStack: one item, empty when it is air.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item(Identifier.parse("minecraft:air")));

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item.equals(EMPTY.item);
    }
}
