/*
 * Keeps no style: the formatting calls return the component unchanged, where Minecraft's apply the
 * formats to its style. Arguments that are components become their text before formatting.
 */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Stand-in for Minecraft's MutableComponent: a literal or translated text with its siblings.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder();
        if (literal != null) {
            text.append(literal);
        } else {
            Object[] plain = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            String pattern = Language.translate(key);
            text.append(args.length == 0 ? pattern : String.format(pattern.replace("%d", "%s"), plain));
        }
        siblings.forEach(s -> text.append(s.getString()));
        return text.toString();
    }

    @Override
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    @Override
    public MutableComponent m_130944_(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
