// Stand-in for Minecraft's Pack: a resource pack over a folder that holds a pack.mcmeta.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public record Pack(PackLocationInfo location, Path root) {
    public enum Position { TOP }

    public static Pack readMetaAndCreate(PackLocationInfo info, PathPackResources.PathResourcesSupplier resources, PackType type, PackSelectionConfig config) {
        // This checks only that pack.mcmeta exists, whereas Minecraft also reads and parses its
        // metadata.
        return Files.isRegularFile(resources.root().resolve("pack.mcmeta")) ? new Pack(info, resources.root()) : null;
    }
}
