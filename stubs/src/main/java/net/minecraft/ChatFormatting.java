package net.minecraft;

/**
 * Stand-in for Minecraft's ChatFormatting: the colour and style codes.
 */
public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** Drops every §-code from a text. */
    public static String m_126649_(String text) {
        // Any §x goes; Minecraft strips only known codes.
        return text == null ? null : text.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
