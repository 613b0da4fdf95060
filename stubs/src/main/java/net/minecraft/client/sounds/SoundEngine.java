// Stand-in for Minecraft's SoundEngine: every sound ends here and is printed, not heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    public enum PlayResult { STARTED, STARTED_SILENTLY }

    public PlayResult play(SoundInstance sound) {
        System.out.println("sound " + sound.getIdentifier());
        return PlayResult.STARTED;
    }
}
