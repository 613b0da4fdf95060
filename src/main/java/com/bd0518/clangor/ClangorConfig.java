/*
 * Keeps the mod's settings in one JSON-backed singleton: weapon mappings, a blacklist, material
 * categories and a switch for the built-in pack. The file is read once, when the class
 * initializes, and save writes the fields of the instance it is called on back to the same file,
 * pretty-printed.
 */
package com.bd0518.clangor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public class ClangorConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("clangor_config.json");

    public static ClangorConfig INSTANCE = load();

    public Map<String, WeaponMappingManager.MappingEntry> weaponMappings = new LinkedHashMap<>();
    public Set<String> blacklist = new HashSet<>();
    public Set<String> materialCategories = new HashSet<>();
    public boolean builtinPackEnabled = true;

    private static ClangorConfig load() {
        if (Files.exists(PATH)) {
            try {
                ClangorConfig config = GSON.fromJson(Files.readString(PATH), ClangorConfig.class);
                // Gson gives null for an empty file. That case, like any read or parse error,
                // falls back to defaults without rewriting the file.
                if (config != null) return config;
            } catch (Exception e) {
                Clangor.LOGGER.error("Failed to read {}, using defaults", PATH, e);
            }
        }
        return new ClangorConfig();
    }

    public void save() {
        try {
            // Creating the parent directory first keeps the write from failing when the config
            // folder does not exist yet.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(this));
        } catch (IOException e) {
            Clangor.LOGGER.error("Failed to save {}", PATH, e);
        }
    }
}
