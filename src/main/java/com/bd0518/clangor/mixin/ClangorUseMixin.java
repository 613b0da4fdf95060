/*
 * Plays a charge sound on the client when a player starts using an item, such as drawing a bow,
 * unless the item is blacklisted.
 */
package com.bd0518.clangor.mixin;

import com.bd0518.clangor.ClangorUtils;
import com.bd0518.clangor.WeaponMappingManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class ClangorUseMixin {

    @Inject(method = "startUsingItem", at = @At("HEAD"))
    private void clangor$handleUseCharge(InteractionHand hand, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;

        if (entity.level().isClientSide() && entity instanceof Player player) {
            ItemStack stack = player.getItemInHand(hand);
            String itemName = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();

            if (WeaponMappingManager.isBlacklisted(itemName)) {
                return;
            }

            // The category depends on the stack alone; weapon mappings affect only the blacklist
            // check here, not the chosen sound.
            String category = ClangorUtils.getUseCategory(stack);
            if (category != null) {
                // For example, a category of bow gives the event id use.bow.charge.
                ClangorUtils.playSound(player, "use." + category + ".charge");
            }
        }
    }
}
