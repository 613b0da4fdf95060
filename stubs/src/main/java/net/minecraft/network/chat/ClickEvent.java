// Stand-in for Minecraft's ClickEvent: what clicking a chat text does.
package net.minecraft.network.chat;

import java.nio.file.Path;

public interface ClickEvent {
    record OpenFile(Path path) implements ClickEvent {
    }
}
