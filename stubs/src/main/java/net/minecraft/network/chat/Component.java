package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's Component: a chat or screen text.
 */
public interface Component {
    /** The text as the player reads it (translations resolved). */
    String getString();

    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** A translated text. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** A translated text with arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    MutableComponent m_7220_(Component sibling);

    MutableComponent m_130940_(ChatFormatting format);

    MutableComponent m_130944_(ChatFormatting... formats);
}
