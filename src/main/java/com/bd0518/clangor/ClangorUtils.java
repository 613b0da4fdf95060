/*
 * Turns item ids into sound categories and materials, and plays clangor sound events only when
 * some enabled pack has audio for them. A category comes from the blacklist check, then a
 * configured mapping, then suffix matching against preset categories. The result builds event ids
 * such as select.<category> and hit.<category>.<kind>. Folder checks are cached per event id and
 * never expire on their own, so clearResourceManagerCache must run whenever the pack set changes,
 * or old answers stay.
 */
package com.bd0518.clangor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClangorUtils {
    private static final Map<String, Boolean> FOLDER_CACHE = new ConcurrentHashMap<>();

    /**
     * Example: minecraft:fishing_rod gives rods before presets are checked, and
     * minecraft:iron_sword gives sword when sword is a preset. Null means no category.
     */
    public static String getSwingCategory(String itemName) {
        if (itemName.equals("minecraft:air")) return "empty_hand";
        String path = itemName.substring(itemName.indexOf(':') + 1);
        if (path.endsWith("_rod")) return "rods";
        for (String category : WeaponMappingManager.getPresetCategories()) {
            // The first matching preset in the manager's iteration order wins.
            if (path.equals(category) || path.endsWith("_" + category)) return category;
        }
        return null;
    }

    public static String getMaterial(ItemStack stack) {
        String itemName = getItemName(stack);
        String material = WeaponMappingManager.getMappingMaterialName(itemName);
        if (material != null) return material;
        // Without a mapping, the material is the text before the first underscore: iron_sword
        // gives iron, stick gives general. A leading underscore also gives general, because index
        // 0 fails the test.
        String path = itemName.substring(itemName.indexOf(':') + 1);
        int underscore = path.indexOf('_');
        return underscore > 0 ? path.substring(0, underscore) : "general";
    }

    // 检查任意已启用资源包中 sounds/<事件路径>/ 下是否直接含有 .ogg，结果按事件缓存
    public static boolean isFolderNotEmpty(String eventId) {
        return FOLDER_CACHE.computeIfAbsent(eventId, id -> {
            // Example: event hit.sword.crit becomes sounds/hit/sword/crit. A file like
            // sounds/hit/sword/crit/a.ogg passes because its last slash sits at folder.length(),
            // while files in deeper subfolders fail.
            String folder = "sounds/" + id.replace('.', '/');
            return !Minecraft.getInstance().getResourceManager().listResources(folder, file ->
                    file.getNamespace().equals("clangor") && file.getPath().endsWith(".ogg")
                            && file.getPath().lastIndexOf('/') == folder.length()).isEmpty();
        });
    }

    public static void clearResourceManagerCache() {
        FOLDER_CACHE.clear();
    }

    public static boolean playSound(Player player, String eventId) {
        // Returning false tells the caller that nothing was played because no pack supplies this
        // event.
        if (!isFolderNotEmpty(eventId)) return false;
        player.playSound(SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("clangor", eventId)), 1.0F, 1.0F);
        return true;
    }

    public static String getUseCategory(ItemStack stack) {
        return getCategory(getItemName(stack));
    }

    public static void playSelectSound(LocalPlayer player, ItemStack stack) {
        String category = getCategory(getItemName(stack));
        // An item with no category, including a blacklisted one, plays nothing on selection.
        if (category != null) playSound(player, "select." + category);
    }

    public static String getCustomHitEvent(LocalPlayer player, String path) {
        String category = getCategory(getItemName(player.getItemInHand(InteractionHand.MAIN_HAND)));
        // Only the last dot-separated part of path is kept: category sword with path
        // entity.player.attack.crit gives hit.sword.crit.
        return category == null ? null : "hit." + category + "." + path.substring(path.lastIndexOf('.') + 1);
    }

    // 黑名单物品无分类；否则映射优先，再用内置分类
    private static String getCategory(String itemName) {
        if (WeaponMappingManager.isBlacklisted(itemName)) return null;
        String category = WeaponMappingManager.getMapping(itemName);
        return category != null ? category : getSwingCategory(itemName);
    }

    private static String getItemName(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
