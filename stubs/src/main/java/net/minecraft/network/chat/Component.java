/* Stand-in for Minecraft's Component: literal text, or a translation key with its arguments. */
package net.minecraft.network.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Component {
    /** English text by translation key, filled by the server from the language files it loads. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        return args == null ? text : String.format(LANGUAGE.getOrDefault(text, text), args);
    }
}
