// Stand-in for Minecraft's LivingEntity: its level, swinging, using an item and playing sounds.
package net.minecraft.world.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

public abstract class LivingEntity {
    private final Level level;
    private boolean usingItem;

    protected LivingEntity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    /**
     * The body is empty in this stub, whereas Minecraft's swing sets the swinging hand and starts
     * the arm swing.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    public void startUsingItem(InteractionHand hand) {
        usingItem = true;
    }

    public void stopUsingItem() {
        usingItem = false;
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().soundEngine.play(sound::location);
    }
}
