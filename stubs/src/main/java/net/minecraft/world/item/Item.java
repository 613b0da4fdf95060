// Stand-in for Minecraft's Item: known by the id it is registered under.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier id) {
}
