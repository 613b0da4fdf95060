/*
 * Hooks the resource pack repository in two ways: before each reload it runs
 * SoundFolderManager.scan, and after construction it adds a pack source that exposes the clangor
 * folder in the config directory as a client resource pack. The source writes a minimal
 * pack.mcmeta when none exists, so the folder can load as a pack.
 */
package com.bd0518.clangor.mixin;

import com.bd0518.clangor.Clangor;
import com.bd0518.clangor.ClangorConfig;
import com.bd0518.clangor.SoundFolderManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackRepository.class)
public class FolderPackSourceMixin {

    @Shadow @Final @Mutable
    private Set<RepositorySource> sources;

    @Inject(method = "reload", at = @At("HEAD"))
    private void clangor$onReload(CallbackInfo ci) {
        // Runs at the start of every reload, before the repository gathers packs.
        SoundFolderManager.scan();
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void clangor$injectCustomSource(CallbackInfo ci) {
        RepositorySource clangorSource = (consumer) -> {
            // The flag is read each time the repository asks this source for packs, so a change
            // takes effect on the next reload.
            if (!ClangorConfig.INSTANCE.builtinPackEnabled) return;

            Path configPath = FabricLoader.getInstance().getConfigDir().resolve("clangor");

            // 如果目录下没有 pack.mcmeta，尝试创建一个最简版
            Path mcmetaPath = configPath.resolve("pack.mcmeta");
            if (!Files.exists(mcmetaPath)) {
                try {
                    // The folder is created first so writing the metadata cannot fail for a
                    // missing directory.
                    Files.createDirectories(configPath);
                    Files.writeString(mcmetaPath, "{\n" +
                            "  \"pack\": {\n" +
                            "    \"description\": \"Clangor Addon\",\n" +
                            "    \"pack_format\": 15,\n" +
                            "    \"min_format\": 15,\n" +
                            "    \"max_format\": 88,\n" +
                            "    \"supported_formats\": [15, 64]\n" +
                            "  }\n" +
                            "}");
                } catch (Exception e) {
                    Clangor.LOGGER.error("Failed to create initial pack.mcmeta", e);
                }
            }

            // Checked again because creating the file may have failed; without metadata no pack is
            // offered.
            if (Files.exists(configPath.resolve("pack.mcmeta"))) {
                PackLocationInfo info = new PackLocationInfo(
                        "clangor_external",
                        Component.literal("Clangor Default"),
                        PackSource.BUILT_IN,
                        Optional.empty()
                );

                // Placed at the top of the stack, so its resources override those of lower packs.
                PackSelectionConfig selectionConfig = new PackSelectionConfig(
                        true, // 默认加载
                        Pack.Position.TOP,
                        false
                );

                // 使用 readMetaAndCreate 并传递 PackType.CLIENT_RESOURCES
                Pack externalPack = Pack.readMetaAndCreate(
                        info,
                        new PathPackResources.PathResourcesSupplier(configPath),
                        PackType.CLIENT_RESOURCES,
                        selectionConfig
                );

                if (externalPack != null) {
                    consumer.accept(externalPack);
                }
            }
        };

        // The source goes into a fresh copy that replaces the field, rather than into the existing
        // set.
        Set<RepositorySource> newSources = new HashSet<>(this.sources);
        newSources.add(clangorSource);
        this.sources = newSources;

        Clangor.LOGGER.info("Successfully injected external resource path via Mixin.");
    }
}
