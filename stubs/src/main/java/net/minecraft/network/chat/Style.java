// Stand-in for Minecraft's chat Style: underline and click event.
package net.minecraft.network.chat;

public record Style(boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(false, null);

    public Style withUnderlined(boolean underlined) {
        return new Style(underlined, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(underlined, clickEvent);
    }
}
