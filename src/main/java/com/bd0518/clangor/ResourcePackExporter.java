/*
 * Packs the clangor config folder into a timestamped zip in the game's resourcepacks folder, on a
 * background thread. The zip also gets a README and, when present, local weapon mappings and
 * blacklist as JSON. Folder scan, walk, README and JSON are written in that order inside one
 * stream. Afterwards the result is reported on the client thread, either as a chat line with a
 * link to the folder or as a failure message.
 */
package com.bd0518.clangor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.NotNull;

public class ResourcePackExporter {
    private static final String README_CONTENT = """
        Clangor Sound Pack
        ==================
        
        About:
        ------
        This pack is built for the "Clangor" mod.
        (Note: Clangor is the technical framework used to generate this pack;
        the audio content inside is curated by the pack creator.)
        
        Getting Started:
        ----------------
        1. Install the [Clangor] mod.
        2. Put this .zip file in your "resourcepacks" folder.
        3. Enable it in the game menu.
        4. Tip: Move this pack above other sound packs in the list to ensure it works!
        
        Sharing your pack:
        ------------------
        If you share your custom sound pack, please take a moment to credit the
        original sound designers or sources of your audio files. It shows respect
        for the creators and helps the community grow.
        
        Happy modding!""";

    /**
     * onComplete may be null; it runs on the client thread only after a successful write, never
     * when an exception is caught.
     */
    public static void exportAsync(Runnable onComplete) {
        // With no executor given, runAsync uses the common ForkJoinPool; any Exception thrown
        // inside is caught below, so failures are logged rather than left in the future.
        CompletableFuture.runAsync(() -> {
            try {
                SoundFolderManager.scan();
                
                Path sourceDir = FabricLoader.getInstance().getConfigDir().resolve("clangor");
                Path targetDir = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
                
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The pattern has one-second resolution, giving a name like
                // Clangor_Export_yyyyMMdd_HHmmss.zip.
                Path zipPath = targetDir.resolve("Clangor_Export_" + timestamp + ".zip");

                // createDirectories also creates any missing parent folders.
                if (!Files.exists(targetDir)) Files.createDirectories(targetDir);

                try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipPath))) {
                    
                    // Only visitFile is overridden, so folders get no entries of their own; files
                    // are added with their paths relative to sourceDir. A missing sourceDir makes
                    // the walk throw, which ends in the failure branch.
                    Files.walkFileTree(sourceDir, new SimpleFileVisitor<>() {
                        @Override
                        public @NotNull FileVisitResult visitFile(Path file, @NotNull BasicFileAttributes attrs) throws IOException {
                            // Zip files under the config folder are skipped, so no archive ends up
                            // nested inside the export.
                            if (file.toString().endsWith(".zip")) return FileVisitResult.CONTINUE;
                            
                            // 统一路径分隔符为斜杠，防止 Windows 兼容问题
                            String entryName = sourceDir.relativize(file).toString().replace(File.separator, "/");
                            // Each file gets its own entry: open it, stream the bytes, close it,
                            // before the next entry starts.
                            zos.putNextEntry(new ZipEntry(entryName));
                            Files.copy(file, zos);
                            zos.closeEntry();
                            return FileVisitResult.CONTINUE;
                        }
                    });

                    // Written after the walk as a fixed root-level entry.
                    zos.putNextEntry(new ZipEntry("README.txt"));
                    zos.write(README_CONTENT.getBytes(StandardCharsets.UTF_8));
                    zos.closeEntry();

                    // 导出映射数据
                    var localMappings = WeaponMappingManager.getLocalMappings();
                    // An empty mapping set writes no mappings.json at all, rather than an empty
                    // JSON document.
                    if (!localMappings.isEmpty()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        String mappingsJson = gson.toJson(localMappings);
                        // 放在 Clangor 命名空间下
                        zos.putNextEntry(new ZipEntry("assets/clangor/weapon_mappings/mappings.json"));
                        zos.write(mappingsJson.getBytes(StandardCharsets.UTF_8));
                        zos.closeEntry();

                    }

                    // 导出黑名单数据
                    var blacklist = WeaponMappingManager.getLocalBlacklist();
                    if (!blacklist.isEmpty()) {
                        Gson gson = new GsonBuilder().setPrettyPrinting().create();
                        String blJson = gson.toJson(blacklist);
                        // 放在 Clangor 命名空间下
                        zos.putNextEntry(new ZipEntry("assets/clangor/weapon_mappings/blacklist.json"));
                        zos.write(blJson.getBytes(StandardCharsets.UTF_8));
                        zos.closeEntry();

                    }
                }

                // The zip is already closed by try-with-resources here; chat and the callback are
                // handed to the client thread.
                Minecraft.getInstance().execute(() -> {
                    sendFeedback(zipPath);
                    if (onComplete != null) onComplete.run();
                });

            } catch (Exception e) {
                Clangor.LOGGER.error("Export failed", e);
                Minecraft.getInstance().execute(() -> {
                    // With no player, for example outside a world, only the log records the
                    // failure.
                    if (Minecraft.getInstance().player != null){
                        Minecraft.getInstance().player.sendSystemMessage(Component.translatable("clangor.export.failed"));
                        
                    }
                });
            }
        });
    }
    private static void sendFeedback(Path zipPath) {
        // The click opens the zip's parent folder (resourcepacks), not the zip itself; the file
        // name is shown underlined.
        Component message = Component.translatable("clangor.export.success")
            .append(Component.literal(zipPath.getFileName().toString())
            .setStyle(Style.EMPTY.withUnderlined(true).withClickEvent(new ClickEvent.OpenFile(zipPath.getParent())))
        );

        // The log line below is written whether or not a player exists.
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(message);
        Clangor.LOGGER.info("Resource pack exported to: {}", zipPath.toAbsolutePath());
    }
}
