/*
 * Calls WeaponMappingManager, ClangorUtils and BetterCombatCompat directly in the test JVM, with
 * no child process. A FabricLoader is built once over a static temporary folder that reports only
 * clangor as loaded. All tests share one config file and whatever the manager holds in memory.
 */
package com.bd0518.clangor;

import static com.bd0518.clangor.WeaponMappingManager.getMapping;
import static com.bd0518.clangor.WeaponMappingManager.getMappingMaterialName;
import static com.bd0518.clangor.WeaponMappingManager.isBlacklisted;
import static com.bd0518.clangor.WeaponMappingManager.isMappingMaterialEnabled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.clangor.compat.BetterCombatCompat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// 不经宿主直接调用的规则：映射管理、配置规范化、内置分类、Better Combat 检测
class ClangorRulesTest {
    @TempDir
    static Path game;

    private static Path configFile;

    @BeforeAll
    static void loader() {
        // The constructor registers itself as the instance returned by getInstance. Its mod set
        // holds only clangor, so isModLoaded answers false for any other id.
        new FabricLoader(game, Set.of("clangor"));
        configFile = game.resolve("config/clangor_config.json");
    }

    @Test
    void mappingAndBlacklistCallsAreSaved() throws Exception {
        WeaponMappingManager.addBlacklist("mymod:blade");
        assertTrue(isBlacklisted("mymod:blade"));
        // Adding a mapping for a blacklisted id removes it from the blacklist. With materials
        // switched on and material steel, the custom category longblade is also recorded.
        WeaponMappingManager.addLocalMapping("mymod:blade", "longblade", true, "steel");
        assertFalse(isBlacklisted("mymod:blade"));
        assertEquals("longblade", getMapping("mymod:blade"));
        assertEquals("steel", getMappingMaterialName("mymod:blade"));
        assertEquals("longblade", WeaponMappingManager.getMaterialEnabledMappings().get("mymod:blade"));
        assertTrue(WeaponMappingManager.isCustomCategory("longblade") && WeaponMappingManager.getAllCategories().contains("longblade"));
        // Each change is saved at once to config/clangor_config.json under the game folder.
        assertTrue(Files.readString(configFile).contains("\"longblade\""));

        WeaponMappingManager.addBlacklist("mymod:blade");
        // Blacklisting a mapped id drops its mapping, and the saved file no longer mentions
        // longblade.
        assertNull(getMapping("mymod:blade"));
        assertTrue(Files.readString(configFile).contains("\"mymod:blade\"") && !Files.readString(configFile).contains("longblade"));
        WeaponMappingManager.removeBlacklist("mymod:blade");
        assertFalse(isBlacklisted("mymod:blade"));
        // Lower-cases the text and turns the space and the exclamation mark each into an
        // underscore: "My Blade!" becomes "my_blade_".
        assertEquals("my_blade_", WeaponMappingManager.sanitizeString("My Blade!"));
    }

    @Test
    void refreshNormalizesAHandWrittenConfigAndKeepsItOnInvalidJson() throws Exception {
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, """
                {"weaponMappings": {
                  "mymod:a": {"category": "Sword", "materialName": "Dark Steel"},
                  "mymod:b": {"category": "trident", "materialEnabled": true, "materialName": "iron"},
                  "mymod:c": {"category": "greatblade", "materialName": "iron"},
                  "mymod:d": {"category": "whipcord", "materialEnabled": true, "materialName": "iron"}},
                 "blacklist": [" MyMod:E "], "materialCategories": ["greatblade"]}""");
        WeaponMappingManager.refresh();
        // The category "Sword" is lower-cased to sword.
        assertEquals("sword", getMapping("mymod:a"));
        // mymod:a never sets materialEnabled, yet it reads as enabled for the sword category.
        assertTrue(isMappingMaterialEnabled("mymod:a"));
        assertEquals("dark_steel", getMappingMaterialName("mymod:a"));
        // mymod:b asks for a material, but for trident both the flag and the name are cleared.
        assertFalse(isMappingMaterialEnabled("mymod:b") || getMappingMaterialName("mymod:b") != null);
        // mymod:c is enabled because greatblade is listed in materialCategories. mymod:d with
        // whipcord is not listed and is cleared despite its true flag.
        assertTrue(isMappingMaterialEnabled("mymod:c"));
        assertFalse(isMappingMaterialEnabled("mymod:d") || getMappingMaterialName("mymod:d") != null);
        // The blacklist entry " MyMod:E " is trimmed and lower-cased.
        assertTrue(isBlacklisted("mymod:e"));

        Files.writeString(configFile, "{not json");
        // With invalid JSON, refresh keeps the values from the last good read, as the repeated
        // assertions show.
        WeaponMappingManager.refresh();
        assertEquals("sword", getMapping("mymod:a"));
        assertTrue(isBlacklisted("mymod:e"));
    }

    @Test
    void swingCategoryIsThePresetThatTheIdEndsIn() {
        // The match goes by the end of the id, so diamond_pickaxe gives pickaxe rather than axe,
        // and crossbow gives crossbow rather than bow. minecraft:air gives empty_hand, fishing_rod
        // gives rods, and dirt gives null.
        assertEquals("pickaxe", ClangorUtils.getSwingCategory("minecraft:diamond_pickaxe"));
        assertEquals("axe", ClangorUtils.getSwingCategory("minecraft:iron_axe"));
        assertEquals("crossbow", ClangorUtils.getSwingCategory("minecraft:crossbow"));
        assertEquals("bow", ClangorUtils.getSwingCategory("minecraft:bow"));
        assertEquals("empty_hand", ClangorUtils.getSwingCategory("minecraft:air"));
        assertEquals("rods", ClangorUtils.getSwingCategory("minecraft:fishing_rod"));
        assertNull(ClangorUtils.getSwingCategory("minecraft:dirt"));
    }

    @Test
    void betterCombatStaysOffWithoutTheMod() {
        // Only clangor is loaded, so init leaves the compat off, and hasWeaponAttributes answers
        // false even for the empty stack.
        BetterCombatCompat.init();
        assertFalse(BetterCombatCompat.isEnabled());
        assertFalse(BetterCombatCompat.hasWeaponAttributes(ItemStack.EMPTY));
    }
}
