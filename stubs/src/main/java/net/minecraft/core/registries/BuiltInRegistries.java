// Stand-in for Minecraft's BuiltInRegistries: the item registry's id lookup.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static final class ItemRegistry {
        public Identifier getKey(Item item) {
            return item.id();
        }
    }
}
