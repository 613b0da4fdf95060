/*
 * Intercepts client sound playback so that player attack sounds can be replaced with this mod's
 * own hit sounds.
 */
package com.bd0518.clangor.mixin;

import com.bd0518.clangor.ClangorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public class ClangorHitInterceptor {

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void clangor$onPlay(SoundInstance soundInstance, CallbackInfoReturnable<SoundEngine.PlayResult> cir) {
        String path = soundInstance.getIdentifier().getPath();
        // Only player attack sounds are candidates; every other sound passes through untouched.
        if (path.startsWith("entity.player.attack.")) {
            LocalPlayer player = Minecraft.getInstance().player;
            // Without a local player, as outside a world, there is nothing to replace.
            if (player == null) {
                return;
            }

            String customEventId = ClangorUtils.getCustomHitEvent(player, path);
            if (customEventId != null) {
                // Vanilla playback is cancelled, by returning STARTED_SILENTLY, only when the
                // custom sound actually played; otherwise the original attack sound still plays.
                if (ClangorUtils.playSound(player, customEventId)) {
                    cir.setReturnValue(SoundEngine.PlayResult.STARTED_SILENTLY);
                }
            }
        }
    }
}
