// Stand-in for Minecraft's client (see the class comment).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.CrashReport;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;

import org.slf4j.Logger;

/**
 * Stand-in for Minecraft's client: one instance with its screen, chat, clipboard, ticks and, once the
 * player joins, a singleplayer world with its integrated server.
 */
public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The loaded chunks reach this far around the player. */
    private static final int CHUNK_RADIUS = 2;
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final File f_91069_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public String f_90977_;

    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.m_85441_(), window.m_85442_());
    private final TextureManager textureManager = new TextureManager(Integer.getInteger("standin.textures", 64));
    private final ResourceManager resourceManager = new ResourceManager(List.of(new PackResources("vanilla"),
            new PackResources("mod_resources")));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> chat = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final int fps = Integer.getInteger("standin.fps", 60);
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private boolean running = true;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_90977_ = fps + " fps T: 120 vsync fancy fancy-clouds B: 2";
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /** Shows a screen sized to the GUI; none, outside a world, is the title screen. */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** Runs a task at the next frame or tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One frame: runs the queued tasks, as the game does every frame (the stand-in draws nothing). */
    public void runFrame() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One client tick: queued tasks, then START, the integrated server's tick, END. */
    public void tick() {
        runFrame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (singleplayerServer != null) {
            try {
                singleplayerServer.tickServer();
            } catch (Throwable t) {
                crash(new CrashReport("Exception in server tick loop", t));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Prints the report and stops the game, as the game does on a crash. */
    public void crash(CrashReport report) {
        LOGGER.error("#@!@# Game crashed!\n{}", report.m_127526_());
        System.exit(-1);
    }

    public CommandDispatcher<CommandSourceStack> getClientCommands() {
        return clientCommands;
    }

    /** Runs a typed command: the client's own commands first, then the world's server commands. */
    public void runCommand(String command) {
        String name = command.split(" ")[0];
        try {
            if (clientCommands.getSuggestions("", new CommandSourceStack(this, singleplayerServer, 4)).contains(name)) {
                clientCommands.execute(command, new CommandSourceStack(this, singleplayerServer, 4));
            } else if (singleplayerServer != null) {
                singleplayerServer.getDispatcher().execute(command, new CommandSourceStack(this, singleplayerServer, 4));
            } else {
                addChat("Unknown or incomplete command, see below for error");
            }
        } catch (CommandSyntaxException e) {
            addChat(e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            addChat("An unexpected error occurred trying to execute that command");
        }
    }

    /** A chat line from the server: the mods see it, then the chat shows it. */
    public void receiveChat(String message) {
        Component component = Component.m_237113_(message);
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(component));
        addChat(component.getString());
    }

    public synchronized void addChat(String line) {
        chat.add(line);
    }

    /** The chat lines shown since the last call. */
    public synchronized List<String> takeChat() {
        List<String> lines = new ArrayList<>(chat);
        chat.clear();
        return lines;
    }

    /** Starts a singleplayer world: its server, the level with its entities and chunks, and the player. */
    public void joinWorld() {
        singleplayerServer = new IntegratedServer();
        singleplayerServer.initServer();
        f_91074_ = new LocalPlayer(this, 0.5, 64, 0.5);
        List<Entity> entities = new ArrayList<>(List.of(f_91074_, new Entity(EntityType.PIG, 4, 64, 2),
                new Entity(EntityType.COW, -3, 64, 5), new Entity(EntityType.ZOMBIE, 8, 64, -6)));
        List<ChunkAccess> chunks = new ArrayList<>();
        for (int x = -CHUNK_RADIUS; x <= CHUNK_RADIUS; x++) {
            for (int z = -CHUNK_RADIUS; z <= CHUNK_RADIUS; z++) {
                chunks.add(new ChunkAccess(new ChunkPos(x, z)));
            }
        }
        f_91073_ = new ClientLevel(this, entities, chunks);
        connection = new ClientPacketListener(f_91074_.m_20148_(), 25);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(f_91073_));
        chunks.forEach(chunk -> MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk)));
        LOGGER.info("Started singleplayer world");
        m_91152_(null);
    }

    /** Leaves the world and stops its server. */
    public void leaveWorld() {
        if (f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        }
        f_91073_ = null;
        f_91074_ = null;
        connection = null;
        singleplayerServer = null;
        LOGGER.info("Left the world");
    }

    public int m_260875_() {
        return fps;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public String m_91388_() {
        return "forge-47.2.0";
    }

    public String m_91389_() {
        return "release";
    }

    /** Reloads the resource packs: there is nothing to reload in the stand-in. */
    public CompletableFuture<Void> m_91391_() {
        LOGGER.info("Reloading resource packs");
        return CompletableFuture.completedFuture(null);
    }

    /** Asks the game to stop. */
    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
