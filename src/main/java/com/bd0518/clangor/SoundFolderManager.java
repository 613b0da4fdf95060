/*
 * Writes a sounds.json for the clangor namespace under the config directory's
 * clangor/assets/clangor tree and replaces the old file on every scan. Event names are folder
 * paths joined with dots. The sorted walk and the TreeMap give the events and the files in each
 * event a stable order.
 */
package com.bd0518.clangor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class SoundFolderManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // 扫描 sounds/ 下的文件夹，每个含 .ogg 的文件夹生成一个声音事件，写入 sounds.json
    public static void scan() {
        Path assets = FabricLoader.getInstance().getConfigDir().resolve("clangor/assets/clangor");
        Path soundsDir = assets.resolve("sounds");
        try {
            Files.createDirectories(soundsDir);
            Map<String, Map<String, List<String>>> events = new TreeMap<>();
            try (Stream<Path> files = Files.walk(soundsDir)) {
                for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                    // Separators are turned into '/' so that ids come out the same on every file
                    // system.
                    String relative = soundsDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    // Files lying directly in sounds/ have no '/' and are skipped, since no event
                    // folder holds them.
                    if (!relative.endsWith(".ogg") || !relative.contains("/") || !Files.isRegularFile(file)) continue;
                    // Example: hit/sword/crit/a.ogg gives event hit.sword.crit with the sound
                    // entry clangor:hit/sword/crit/a.
                    String eventId = relative.substring(0, relative.lastIndexOf('/')).replace('/', '.');
                    // Map.of fixes each event to the single key sounds, and the list inside stays
                    // mutable for adding.
                    events.computeIfAbsent(eventId, id -> Map.of("sounds", new ArrayList<>()))
                            .get("sounds").add("clangor:" + relative.substring(0, relative.length() - 4));
                }
            }
            Files.writeString(assets.resolve("sounds.json"), GSON.toJson(events));
        } catch (IOException e) {
            Clangor.LOGGER.error("Failed to scan sound folders", e);
        }
    }
}
