// Stand-in for Minecraft's PackRepository: collects the packs that its sources offer.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private List<Pack> available = List.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = Set.of(sources);
    }

    /**
     * Unlike Minecraft's repository, this stub keeps no selected packs and only rebuilds the
     * available list.
     */
    public void reload() {
        List<Pack> packs = new ArrayList<>();
        for (RepositorySource source : sources) source.loadPacks(packs::add);
        available = packs;
    }

    public List<Pack> getAvailablePacks() {
        return available;
    }
}
