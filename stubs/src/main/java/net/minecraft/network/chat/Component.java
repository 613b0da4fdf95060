// Stand-in for Minecraft's chat Component: literal or translated text, a style, appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Component {
    // 由宿主从每个已加载模组的 assets/<modid>/lang/en_us.json 填入
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component setStyle(Style style) {
        this.style = style;
        return this;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? LANGUAGE.getOrDefault(text, text) : text);
        // Minecraft's getString returns only the text of the component and its siblings, while
        // this stub also prints the click event in brackets.
        if (style.clickEvent() != null) out.append(" [").append(style.clickEvent()).append(']');
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
