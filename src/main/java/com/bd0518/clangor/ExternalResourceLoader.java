/*
 * Hooks into client resource reloads: once every listener has passed the preparation barrier, it
 * clears a cached resource manager and refreshes weapon mappings on the game thread. register()
 * must run before any reload for this to happen.
 */
package com.bd0518.clangor;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.Unit;

import org.jetbrains.annotations.NotNull;

public class ExternalResourceLoader implements PreparableReloadListener {
    /**
     * Key that the listener is registered under with the client resource loader.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("clangor", "external_loader");

    @Override
     public @NotNull CompletableFuture<Void> reload(
        @NotNull PreparableReloadListener.SharedState sharedState, 
        @NotNull Executor backgroundExecutor, 
        @NotNull PreparationBarrier barrier, 
        @NotNull Executor gameExecutor) {

        Clangor.LOGGER.info("Reload signal detected, performing pre-scan...");
        
        // No data is prepared in the background; Unit.INSTANCE just passes the barrier, so the
        // cache clear and refresh wait for the apply stage and run on gameExecutor.
        return barrier.wait(Unit.INSTANCE).thenRunAsync(() -> {
            ClangorUtils.clearResourceManagerCache();
            WeaponMappingManager.refresh();
            
            Clangor.LOGGER.info("Pre-scan completed.");
            
        }, gameExecutor);
    }

    // 手动注册办法
    public static void register() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(ID, new ExternalResourceLoader());
    }
}
