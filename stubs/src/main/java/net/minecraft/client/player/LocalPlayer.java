// Stand-in for Minecraft's client player: ticks, and prints the chat messages it is sent.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer() {
        super(new Level(true));
    }

    public void tick() {
    }

    public void sendSystemMessage(Component message) {
        System.out.println("chat " + message.getString());
    }
}
