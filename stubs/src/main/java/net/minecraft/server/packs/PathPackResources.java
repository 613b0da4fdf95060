// Stand-in for Minecraft's PathPackResources: a pack over a folder.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources {
    public record PathResourcesSupplier(Path root) {
    }
}
