// Stand-in for Minecraft's ResourceManager: the files under assets/<namespace>/ of the loaded packs, later packs on top.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

public class ResourceManager {
    private final List<Pack> packs;

    public ResourceManager(List<Pack> packs) {
        this.packs = packs;
    }

    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        for (Pack pack : packs) {
            Path assets = pack.root().resolve("assets");
            try (Stream<Path> files = Files.isDirectory(assets) ? Files.walk(assets) : Stream.empty()) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    String[] parts = assets.relativize(file).toString().replace(File.separatorChar, '/').split("/", 2);
                    if (parts.length < 2 || !parts[1].startsWith(path + "/")) return;
                    Identifier id = Identifier.fromNamespaceAndPath(parts[0], parts[1]);
                    if (filter.test(id)) found.put(id, new Resource(file));
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
