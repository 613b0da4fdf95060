/*
 * Resolves an item id to a swing category and material settings by merging two sources: the local
 * mappings and blacklist in ClangorConfig.INSTANCE, and the ones read from weapon_mappings JSON
 * files in resource packs into packMappings and packBlacklist. Each per-item lookup checks local
 * data first, so a local entry shadows a pack entry for the same id. Methods that change local
 * data edit the config collections and save at once, and refresh rereads the config file before
 * reloading pack data.
 */
package com.bd0518.clangor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class WeaponMappingManager {

    /**
     * JSON shape of one mapping, filled by Gson by field name from both the config file and pack
     * files; materialName stays null when no custom material is set.
     */
    public static class MappingEntry {
        public String category;
        public boolean materialEnabled;
        public String materialName;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Replaced as a whole by loadPackMappings rather than edited in place; volatile makes each new
     * map visible to readers on other threads.
     */
    private static volatile Map<String, MappingEntry> packMappings = new LinkedHashMap<>();
    private static volatile Set<String> packBlacklist = new HashSet<>();

    /**
     * Preset names in display order; getAllCategories starts from the hashed PRESET_CATEGORIES
     * copy, so its preset order is hash order, not this order.
     */
    private static final List<String> PRESET_CATEGORIES_LIST = Arrays.asList(
            "sword", "axe", "pickaxe", "shovel", "hoe", "empty_hand",
            "rods", "trident", "mace", "spear", "bow",
            "crossbow", "dagger", "scythe", "sickle", "staff",
            "whip", "katana", "club", "glaive", "gauntlet");

    /**
     * reloadLocalMappings forces materialEnabled true for these, and the swing handler always
     * tries a material sound folder for them.
     */
    private static final Set<String> MATERIAL_PRESET_CATEGORIES = new HashSet<>(Arrays.asList(
            "sword", "axe", "pickaxe", "shovel", "hoe"));

    public static List<String> getPresetCategories() {
        return PRESET_CATEGORIES_LIST;
    }

    public static boolean isPresetMaterialSupported(String category) {
        return MATERIAL_PRESET_CATEGORIES.contains(category);
    }

    /**
     * Static fields initialise in text order, so the list above already exists here.
     */
    private static final Set<String> PRESET_CATEGORIES = new HashSet<>(PRESET_CATEGORIES_LIST);

    /**
     * Precedence, highest first: local mapping, local blacklist, pack mapping, pack blacklist. For
     * example, an id in a pack blacklist that also has a local mapping is not blacklisted, while
     * an id in the local blacklist beats a pack mapping.
     */
    public static boolean isBlacklisted(String itemId) {
        if (ClangorConfig.INSTANCE.weaponMappings.containsKey(itemId))
            return false;
        if (ClangorConfig.INSTANCE.blacklist.contains(itemId))
            return true;
        if (packMappings.containsKey(itemId))
            return false;
        return packBlacklist.contains(itemId);
    }

    /**
     * The local mapping is dropped first because isBlacklisted lets it override the local
     * blacklist.
     */
    public static void addBlacklist(String itemId) {
        ClangorConfig.INSTANCE.weaponMappings.remove(itemId);
        ClangorConfig.INSTANCE.blacklist.add(itemId);
        ClangorConfig.INSTANCE.save();
    }

    /**
     * Only the local list changes; an id also in a pack blacklist stays blacklisted.
     */
    public static void removeBlacklist(String itemId) {
        ClangorConfig.INSTANCE.blacklist.remove(itemId);
        ClangorConfig.INSTANCE.save();
    }

    /**
     * Returns the live config set, so a caller's edits change the config without being saved.
     */
    public static Set<String> getLocalBlacklist() {
        return ClangorConfig.INSTANCE.blacklist;
    }

    /**
     * Null when neither source has the id, which the swing handler takes as a cue to use the
     * built-in category.
     */
    public static String getMapping(String itemId) {
        MappingEntry entry = ClangorConfig.INSTANCE.weaponMappings.get(itemId);
        if (entry == null)
            entry = packMappings.get(itemId);
        return entry != null ? entry.category : null;
    }

    public static String getMappingCategoryOnly(String itemId) {
        return getMapping(itemId);
    }

    public static boolean hasLocalMapping(String itemId) {
        return ClangorConfig.INSTANCE.weaponMappings.containsKey(itemId);
    }

    /**
     * Same local-then-pack choice as getMapping, so a local entry with the flag off hides a pack
     * entry with it on; no entry gives false.
     */
    public static boolean isMappingMaterialEnabled(String itemId) {
        MappingEntry entry = ClangorConfig.INSTANCE.weaponMappings.get(itemId);
        if (entry == null)
            entry = packMappings.get(itemId);
        return entry != null && entry.materialEnabled;
    }

    public static String getMappingMaterialName(String itemId) {
        MappingEntry entry = ClangorConfig.INSTANCE.weaponMappings.get(itemId);
        if (entry == null)
            entry = packMappings.get(itemId);
        return entry != null ? entry.materialName : null;
    }

    /**
     * removeBlacklist runs first and saves once, then the new entry overwrites any local one and a
     * second save follows. Category and material are stored without sanitizeString.
     */
    public static void addLocalMapping(String itemId, String category, boolean matEnabled, String customMat) {
        removeBlacklist(itemId);
        MappingEntry entry = new MappingEntry();
        entry.category = category;
        entry.materialEnabled = matEnabled;
        entry.materialName = (customMat == null || customMat.isEmpty()) ? null : customMat;
        ClangorConfig.INSTANCE.weaponMappings.put(itemId, entry);
        ClangorConfig.INSTANCE.save();
    }

    public static void removeLocalMapping(String itemId) {
        ClangorConfig.INSTANCE.weaponMappings.remove(itemId);
        ClangorConfig.INSTANCE.save();
    }

    /**
     * The view is read-only, but the MappingEntry objects in it are the config's own and can still
     * be changed.
     */
    public static Map<String, MappingEntry> getLocalMappings() {
        return Collections.unmodifiableMap(ClangorConfig.INSTANCE.weaponMappings);
    }

    /**
     * Duplicates collapse; an entry whose category is null adds null to the set.
     */
    public static Set<String> getAllCategories() {
        Set<String> categories = new LinkedHashSet<>(PRESET_CATEGORIES);
        for (MappingEntry entry : ClangorConfig.INSTANCE.weaponMappings.values()) {
            categories.add(entry.category);
        }
        for (MappingEntry entry : packMappings.values()) {
            categories.add(entry.category);
        }
        return categories;
    }

    public static boolean isPresetCategory(String category) {
        return PRESET_CATEGORIES.contains(category);
    }

    public static boolean isCustomCategory(String category) {
        return !PRESET_CATEGORIES.contains(category);
    }

    /**
     * For example "Great Sword!" lowercases to "great sword!" and the space and "!" become
     * underscores, giving "great_sword_".
     */
    public static String sanitizeString(String input) {
        if (input == null || input.isEmpty())
            return "";
        return input.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    public static void loadPackMappings() {
        // Results go into fresh collections published only at the end, so lookups during the scan
        // see the previous pack data.
        Map<String, MappingEntry> newMappings = new LinkedHashMap<>();
        Set<String> newBlacklist = new HashSet<>();

        Minecraft client = Minecraft.getInstance();
        // Returning here skips publishing, leaving the previous pack data in place.
        if (client == null)
            return;

        ResourceManager manager = client.getResourceManager();
        if (manager == null)
            return;

        try {
            // 读取映射：listResources 通过 Predicate 直接过滤文件名
            Map<Identifier, Resource> resources = manager.listResources(
                    "weapon_mappings",
                    id -> id.getPath().endsWith("mappings.json"));

            Type mappingType = new TypeToken<Map<String, MappingEntry>>() {
            }.getType();

            for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
                // Any failure reading or parsing one file is swallowed, dropping only that file's
                // entries; the outer catch covers a failure of listResources itself.
                try (InputStream is = entry.getValue().open()) {
                    Map<String, MappingEntry> mappings = GSON.fromJson(new InputStreamReader(is), mappingType);
                    if (mappings != null) {
                        for (Map.Entry<String, MappingEntry> m : mappings.entrySet()) {
                            // An id is skipped when mapped locally or taken by an earlier file, so
                            // if two packs map the same id, only the first one in the map's
                            // iteration order is kept.
                            if (!ClangorConfig.INSTANCE.weaponMappings.containsKey(m.getKey()) &&
                                    !newMappings.containsKey(m.getKey())) {
                                newMappings.put(m.getKey(), m.getValue());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        try {
            // 读取黑名单
            Map<Identifier, Resource> blResources = manager.listResources(
                    "weapon_mappings",
                    id -> id.getPath().endsWith("blacklist.json"));
            // Blacklists from all matching files are merged as a union, with entries kept exactly
            // as written.
            for (Map.Entry<Identifier, Resource> entry : blResources.entrySet()) {
                try (InputStream is = entry.getValue().open()) {
                    Reader reader = new InputStreamReader(is);
                    Set<String> bl = GSON.fromJson(reader, new TypeToken<Set<String>>() {
                    }.getType());
                    if (bl != null)
                        newBlacklist.addAll(bl);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        packMappings = newMappings;
        packBlacklist = newBlacklist;
    }

    /**
     * Keeps each id whose effective entry has materialEnabled set, mapped to its effective
     * category; order follows the HashSet from getAllMappedItems.
     */
    public static Map<String, String> getMaterialEnabledMappings() {
        Map<String, String> result = new LinkedHashMap<>();
        for (String itemId : getAllMappedItems()) {
            if (isMappingMaterialEnabled(itemId)) {
                result.put(itemId, getMappingCategoryOnly(itemId));
            }
        }
        return result;
    }

    private static Set<String> getAllMappedItems() {
        Set<String> allItems = new HashSet<>(ClangorConfig.INSTANCE.weaponMappings.keySet());
        allItems.addAll(packMappings.keySet());
        return allItems;
    }

    /**
     * Local config must load first, because loadPackMappings skips ids mapped locally.
     */
    public static void refresh() {
        reloadLocalMappings(); // 重新读取本地配置文件
        loadPackMappings(); // 重新读取资源包
    }

    // 从文件重新读取本地映射和黑名单
    private static void reloadLocalMappings() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve("clangor_config.json");
        if (!Files.exists(configPath))
            return;
        try {
            // Parsing into a separate ClangorConfig means a parse error throws before INSTANCE is
            // touched; only memory is updated, nothing is written back.
            ClangorConfig freshConfig = GSON.fromJson(Files.readString(configPath), ClangorConfig.class);
            if (freshConfig != null) {
                // 1. 刷新 weaponMappings
                if (freshConfig.weaponMappings != null) {
                    // 规范化每个映射条目的字段
                    for (MappingEntry entry : freshConfig.weaponMappings.values()) {
                        // For example "Long Blade" becomes "long_blade" before the category checks
                        // below.
                        if (entry.category != null) {
                            entry.category = sanitizeString(entry.category);
                        }
                        if (entry.materialName != null && !entry.materialName.isEmpty()) {
                            entry.materialName = sanitizeString(entry.materialName);
                        }
                    }
                    // materialEnabled is derived rather than taken from the file: the five
                    // material presets get true, other presets get false with the material
                    // cleared, and a custom category gets true only if listed in
                    // materialCategories. For example "katana" ends false with no material.
                    for (MappingEntry entry : freshConfig.weaponMappings.values()) {
                        String cat = entry.category;
                        if (isPresetMaterialSupported(cat)) {
                            entry.materialEnabled = true;
                        } else if (isPresetCategory(cat)) {
                            entry.materialEnabled = false;
                            entry.materialName = null;
                        } else {
                            // Reads the fresh file's materialCategories, which step 3 copies into
                            // INSTANCE only afterwards.
                            if (freshConfig.materialCategories != null && freshConfig.materialCategories.contains(cat)) {
                                entry.materialEnabled = true;
                            } else {
                                entry.materialEnabled = false;
                                entry.materialName = null;
                            }
                        }
                    }
                    // Clearing and refilling keeps INSTANCE's own map object, so views from
                    // getLocalMappings see the new contents.
                    ClangorConfig.INSTANCE.weaponMappings.clear();
                    ClangorConfig.INSTANCE.weaponMappings.putAll(freshConfig.weaponMappings);
                }
                // 2. 刷新 blacklist
                if (freshConfig.blacklist != null) {
                    ClangorConfig.INSTANCE.blacklist.clear();
                    for (String id : freshConfig.blacklist) {
                        if (id != null) {
                            // Trimmed and lowercased with the default locale; null ids are
                            // dropped.
                            ClangorConfig.INSTANCE.blacklist.add(id.trim().toLowerCase());
                        }
                    }
                }
                // 3. 刷新 materialCategories
                if (freshConfig.materialCategories != null) {
                    ClangorConfig.INSTANCE.materialCategories.clear();
                    ClangorConfig.INSTANCE.materialCategories.addAll(freshConfig.materialCategories);
                }
            }
        } catch (IOException e) {
            Clangor.LOGGER.warn("Failed to reload local weapon mappings/blacklist", e);
        } catch (JsonSyntaxException | JsonIOException e) {
            Clangor.LOGGER.error("Invalid JSON in clangor_config.json, keeping existing data.", e);
        }
    }

}
