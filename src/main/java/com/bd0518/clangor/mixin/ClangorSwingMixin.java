/*
 * Picks and plays a swing sound when the client player swings the main hand at anything other than
 * a block. The item's category comes from WeaponMappingManager, falling back to ClangorUtils, and
 * is turned into a sound event id that may include a material folder.
 */
package com.bd0518.clangor.mixin;

import com.bd0518.clangor.ClangorUtils;
import com.bd0518.clangor.WeaponMappingManager;
import com.bd0518.clangor.compat.BetterCombatCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class ClangorSwingMixin {

    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;Z)V", at = @At("HEAD"))
    private void clangor$handleDynamicSwing(InteractionHand hand, boolean updateSelf, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // Runs only on the client and only for players; server-side swings and other mobs make no
        // sound here.
        if (!entity.level().isClientSide() || !(entity instanceof Player player)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Swings aimed at a block, as when mining, are skipped.
        if (client.hitResult != null && client.hitResult.getType() == HitResult.Type.BLOCK) {
            return;
        }

        if (hand != InteractionHand.MAIN_HAND || entity.isUsingItem()) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        // The registry key string, such as minecraft:iron_sword, is the id used by the mapping and
        // blacklist lookups.
        String itemName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

        if (WeaponMappingManager.isBlacklisted(itemName)) {
            return;
        }

        // 获取动作分类（优先使用映射，否则使用内置分类）
        String category = WeaponMappingManager.getMapping(itemName);
        if (category == null) {
            category = ClangorUtils.getSwingCategory(itemName);
        }
        if (category == null) {
            return;
        }

        // Better Combat 兼容
        if (BetterCombatCompat.isEnabled() && BetterCombatCompat.hasWeaponAttributes(stack)) {
            return;
        }

        boolean isCustom = WeaponMappingManager.isCustomCategory(category);
        boolean materialEnabled = WeaponMappingManager.isMappingMaterialEnabled(itemName);

        String eventId;
        if (materialEnabled) {
            // 材质动作：带材质子文件夹
            String material = ClangorUtils.getMaterial(stack);
            // For example, a sword whose material resolves to iron tries swing.sword.iron, and
            // falls back to swing.sword.general when that folder has no sounds.
            eventId = "swing." + category + "." + material;
            if (!ClangorUtils.isFolderNotEmpty(eventId)) {
                eventId = "swing." + category + ".general";
            }
        } else {
            // 纯动作：自定义分类一律使用 swing.<分类>（无子文件夹）
            // 预设中的进阶武器也统一使用此路径（因为它们没有材质支持）
            if (isCustom || category.equals("trident") || category.equals("mace") || category.equals("empty_hand") ||
                    category.equals("rods") || category.equals("spear") || category.equals("dagger") ||
                    category.equals("staff") || category.equals("scythe") || category.equals("whip") ||
                    category.equals("sickle") || category.equals("katana") || category.equals("club") ||
                    category.equals("glaive") || category.equals("gauntlet")) {
                // Custom categories and the listed presets use a flat id with no material folder,
                // for example swing.katana.
                eventId = "swing." + category;
            } else {
                // 其他预设分类（如 sword, axe 等）仍按材质查找，找不到时回退到 general
                String material = ClangorUtils.getMaterial(stack);
                // Presets not in the list above, namely sword, axe, pickaxe, shovel, hoe, bow and
                // crossbow, still get the material lookup even when the material flag is off.
                eventId = "swing." + category + "." + material;
                if (!ClangorUtils.isFolderNotEmpty(eventId)) {
                    eventId = "swing." + category + ".general";
                }
            }
        }

        ClangorUtils.playSound(player, eventId);
    }
}
