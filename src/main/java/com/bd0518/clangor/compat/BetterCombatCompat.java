/*
 * Detects the Better Combat mod at startup and offers a reflective check for whether an item has
 * Better Combat weapon attributes.
 */
package com.bd0518.clangor.compat;

import com.bd0518.clangor.Clangor;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;

public class BetterCombatCompat {
    private static boolean enabled = false;
    
    public static void init() {
        if (!FabricLoader.getInstance().isModLoaded("bettercombat")) return;
        enabled = true;
        Clangor.LOGGER.info("[Clangor] Better Combat detected \u2014 full integration pending 26.1 support.");
    }
    
    /**
     * Returns false whatever init recorded, so the swing handler never reaches
     * hasWeaponAttributes.
     */
    public static boolean isEnabled() {
        return false; // 暂时禁用
    }
    
    public static boolean hasWeaponAttributes(ItemStack stack) {
        try {
            // 尝试通过反射调用 WeaponRegistry（如果 Better Combat 有的话）
            // 如果版本不兼容，直接返回 false
            Class<?> weaponRegistryClass = Class.forName("net.bettercombat.logic.WeaponRegistry");
            // Looked up by reflection so this class loads without the mod; any failure, such as a
            // missing class or method, counts as no attributes.
            Object attributes = weaponRegistryClass.getMethod("getAttributes", ItemStack.class).invoke(null, stack);
            return attributes != null;
        } catch (Exception e) {
            // 如果类不存在或方法找不到，表示 Better Combat 不兼容或未安装
            return false;
        }
    }
}
