// Stand-in for Minecraft's Level: only which side it is on.
package net.minecraft.world.level;

public record Level(boolean isClientSide) {
}
