// The stand-in game's main (see the class comment).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.CrashReport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.locale.Language;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * The stand-in game's main: run in a game directory, it loads the mods, shows the title screen, then
 * acts out the typed lines of standard input as a player would, printing the screen and the new chat
 * lines after each. With -Dstandin.fastTicks=true, ticks pass without waiting.
 */
public class Main {
    private static final boolean FAST_TICKS = Boolean.getBoolean("standin.fastTicks");
    private static String clipboard = "";

    /**
     * The arguments are ignored, where Minecraft's main parses launch options such as the game
     * directory; here the game directory is the working directory.
     */
    public static void main(String[] args) throws Exception {
        Thread.currentThread().setName("Render thread");
        Minecraft minecraft = new Minecraft(new File("."));
        ModLoader loader = new ModLoader();
        loader.loadMods();
        CrashReport.preload();
        List<ClassLoader> loaders = new ArrayList<>(loader.getLoaders());
        loaders.add(Main.class.getClassLoader());
        List<String> namespaces = new ArrayList<>(ModList.get().getMods().stream().map(IModInfo::getNamespace).toList());
        Language.load(loaders.stream().distinct().toList(), namespaces);
        loader.runSetup();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(minecraft.getClientCommands()));
        minecraft.m_91152_(new TitleScreen());
        print(minecraft);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Each typed line stands in for a frame of player input: the loop waits on standard input
        // instead of running frames on its own as Minecraft's loop does.
        while (minecraft.isRunning() && (line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(minecraft, line);
                minecraft.runFrame();
            } catch (Throwable t) {
                minecraft.crash(new CrashReport("Unexpected error", t));
            }
            print(minecraft);
        }
        System.out.println("Stopping!");
        System.exit(0);
    }

    /** Acts out one typed line; one it cannot act out is printed, as the game goes on. */
    private static void act(Minecraft minecraft, String line) throws InterruptedException {
        String word = line.split(" ")[0];
        String rest = line.substring(word.length()).strip();
        Screen screen = minecraft.f_91080_;
        if (line.startsWith("/")) {
            minecraft.runCommand(line.substring(1));
            return;
        }
        if (screen == null && List.of("click", "type", "scroll").contains(word)) {
            System.out.println("(no screen to " + word + ")");
            return;
        }
        switch (word) {
            case "click" -> click(minecraft, rest);
            case "type" -> screen.m_6702_().stream().filter(l -> l instanceof EditBox).findFirst()
                    .ifPresentOrElse(box -> ((EditBox) box).m_94164_(rest), () -> System.out.println("(no text box)"));
            case "scroll" -> {
                Double amount = number(rest);
                if (amount != null) {
                    screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, amount);
                }
            }
            case "esc" -> {
                if (screen == null && minecraft.f_91073_ != null) {
                    minecraft.m_91152_(new PauseScreen(true));
                } else if (screen != null && screen.m_6913_()) {
                    screen.m_7379_();
                }
            }
            case "tick" -> {
                Double ticks = rest.isEmpty() ? Double.valueOf(1) : number(rest);
                for (int i = 0; ticks != null && i < ticks; i++) {
                    minecraft.tick();
                    if (!FAST_TICKS) {
                        Thread.sleep(50);
                    }
                }
            }
            case "join" -> minecraft.joinWorld();
            case "open" -> minecraft.m_91152_(switch (rest) {
                case "pause" -> new PauseScreen(true);
                case "packs" -> new PackSelectionScreen(screen);
                default -> new TitleScreen();
            });
            case "say" -> minecraft.receiveChat(rest);
            case "quit" -> minecraft.m_91395_();
            default -> System.out.println("(unknown line: " + line + ")");
        }
    }

    /** The number typed, or null, printed, when the text is not one. */
    private static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            System.out.println("(not a number: " + text + ")");
            return null;
        }
    }

    /** Clicks the middle of the first button, then text, on screen that contains the text (its case first). */
    private static void click(Minecraft minecraft, String text) {
        Screen screen = minecraft.f_91080_;
        List<GuiGraphics.DrawnText> drawn = render(screen).texts();
        GuiGraphics.DrawnText target = null;
        for (boolean ignoreCase : new boolean[] {false, true}) {
            for (boolean button : new boolean[] {true, false}) {
                for (GuiGraphics.DrawnText shown : drawn) {
                    if (target == null && (!button || shown.text().startsWith("["))
                            && (ignoreCase ? shown.text().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
                            : shown.text().contains(text))) {
                        target = shown;
                    }
                }
            }
        }
        if (target == null || !screen.m_6375_(target.x() + target.width() / 2.0, target.y() + 4, 0)) {
            System.out.println("(nothing to click: " + text + ")");
        }
    }

    private static GuiGraphics render(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0);
        return graphics;
    }

    /** Prints the current screen, its texts top to bottom, the new chat lines, and the clipboard when it changed. */
    private static void print(Minecraft minecraft) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("== In game (no screen) ==");
        } else {
            System.out.println("== Screen: " + screen.getClass().getSimpleName() + " ==");
            Map<Integer, List<GuiGraphics.DrawnText>> rows = new TreeMap<>();
            render(screen).texts().forEach(t -> rows.computeIfAbsent(t.y(), y -> new ArrayList<>()).add(t));
            rows.values().forEach(row -> System.out.println("  " + row.stream().map(GuiGraphics.DrawnText::text)
                    .collect(Collectors.joining("   "))));
        }
        if (!minecraft.f_91068_.m_90876_().equals(clipboard)) {
            clipboard = minecraft.f_91068_.m_90876_();
            System.out.println("[CLIPBOARD] " + clipboard.lines().findFirst().orElse(""));
        }
        minecraft.takeChat().forEach(chat -> System.out.println("[CHAT] " + ChatFormatting.m_126649_(chat)));
        System.out.flush();
    }
}
