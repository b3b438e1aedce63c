// Stand-in for Forge's ModLoader (see the class comment).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.MixinInjections;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.slf4j.Logger;

/**
 * Stand-in for Forge's ModLoader: finds the mods (every META-INF/mods.toml on the class path and in
 * mods/*.jar), constructs them and runs the start events in Forge's order.
 */
public class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The stand-in's own packages, which are no mod's classes. */
    private static final List<String> GAME_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/");

    private final List<ModContainer> containers = new ArrayList<>();
    private final List<List<Class<?>>> roots = new ArrayList<>();
    private final List<ClassLoader> loaders = new ArrayList<>();

    /** Finds the mods and constructs them, then loads the configs they registered. */
    public void loadMods() throws Exception {
        containers.add(builtIn("minecraft", "Minecraft", "1.20.1"));
        containers.add(builtIn("forge", "Forge", "47.2.0"));
        ClassLoader appLoader = ModLoader.class.getClassLoader();
        for (URL url : Collections.list(appLoader.getResources("META-INF/mods.toml"))) {
            if (url.getProtocol().equals("jar")) {
                FileSystems.newFileSystem(url.toURI(), Map.of());
            }
            discover(Paths.get(url.toURI()).getParent().getParent(), appLoader);
        }
        Path modsDir = FMLPaths.MODSDIR.get();
        Files.createDirectories(modsDir);
        try (Stream<Path> jars = Files.list(modsDir)) {
            for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, appLoader);
                FileSystem fs = FileSystems.newFileSystem(jar);
                if (Files.exists(fs.getPath("META-INF", "mods.toml"))) {
                    discover(fs.getPath("/"), loader);
                }
            }
        }
        // Mods are constructed in discovery order, and the dependencies read from mods.toml are
        // never checked or used for ordering, unlike Forge, which sorts mods by their declared
        // ordering and reports a missing mandatory dependency as a loading error.
        new ModList(containers);
        for (List<Class<?>> classes : roots) {
            construct(classes);
        }
        ModLoadingContext.get().setActiveContainer(null);
        for (ModContainer container : containers) {
            // Only client and common configs are loaded here; Forge also has server configs,
            // loaded per world, which this loader never reads.
            ForgeConfigSpec client = container.configs.get(ModConfig.Type.CLIENT);
            if (client != null) {
                client.load(FMLPaths.CONFIGDIR.get().resolve(container.getModId() + "-client.toml"));
            }
            ForgeConfigSpec common = container.configs.get(ModConfig.Type.COMMON);
            if (common != null) {
                common.load(FMLPaths.CONFIGDIR.get().resolve(container.getModId() + "-common.toml"));
            }
        }
        LOGGER.info("Loaded {} mods: {}", containers.size(), containers.stream().map(ModContainer::getModId).toList());
    }

    /** Common setup, client setup, then IMC: each mod gets the messages sent to it. */
    public void runSetup() {
        // Each event goes to one mod after another on this thread, whereas Forge dispatches these
        // setup events to the mods in parallel.
        postEach(new FMLCommonSetupEvent());
        postEach(new FMLClientSetupEvent());
        postEach(new InterModEnqueueEvent());
        for (ModContainer container : containers) {
            if (container instanceof FMLModContainer fml) {
                ModLoadingContext.get().setActiveContainer(container);
                fml.postEvent(new InterModProcessEvent(InterModComms.takeMessagesFor(container.getModId())));
            }
        }
        ModLoadingContext.get().setActiveContainer(null);
    }

    /** The class loaders of the mods, for their resources. */
    public List<ClassLoader> getLoaders() {
        return loaders;
    }

    private void postEach(Event event) {
        for (ModContainer container : containers) {
            if (container instanceof FMLModContainer fml) {
                ModLoadingContext.get().setActiveContainer(container);
                fml.postEvent(event);
            }
        }
    }

    private static ModContainer builtIn(String id, String name, String version) {
        return new ModContainer(new ModInfo(id, name, "", version, List.of())) {};
    }

    private void discover(Path root, ClassLoader loader) throws IOException {
        Config toml;
        try (Reader reader = new InputStreamReader(Files.newInputStream(root.resolve("META-INF/mods.toml")),
                StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        List<Config> mods = toml.getOrElse("mods", List.of());
        List<Class<?>> classes = modClasses(root, loader);
        for (Config mod : mods) {
            String modId = mod.get("modId");
            List<ModInfo.Dependency> dependencies = new ArrayList<>();
            List<Config> declared = toml.getOrElse(Arrays.asList("dependencies", modId), List.of());
            for (Config dependency : declared) {
                dependencies.add(new ModInfo.Dependency(dependency.get("modId"),
                        dependency.getOrElse("versionRange", "*"), dependency.getOrElse("mandatory", false)));
            }
            ModInfo info = new ModInfo(modId, mod.getOrElse("displayName", modId),
                    mod.getOrElse("description", "").trim(), mod.getOrElse("version", "1"), dependencies);
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)
                    && c.getAnnotation(Mod.class).value().equals(modId)).findFirst().orElse(null);
            containers.add(new FMLModContainer(info, modClass));
        }
        // The mixin configs: the MixinConfigs entry of the root's manifest, else the <modId>.mixins.json beside the mod
        Path manifest = root.resolve("META-INF/MANIFEST.MF");
        String named = null;
        if (Files.exists(manifest)) {
            try (InputStream in = Files.newInputStream(manifest)) {
                named = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            }
        }
        List<String> mixinConfigs = named != null ? Arrays.stream(named.split(",")).map(String::strip).toList()
                : mods.stream().map(mod -> mod.get("modId") + ".mixins.json").toList();
        for (String config : mixinConfigs) {
            if (Files.exists(root.resolve(config))) {
                MixinInjections.load(Files.readString(root.resolve(config)), loader);
            }
        }
        roots.add(classes);
        loaders.add(loader);
    }

    private static List<Class<?>> modClasses(Path root, ClassLoader loader) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                // Classes with a $ in their name are skipped, so a nested @Mod.EventBusSubscriber
                // class is never registered here, unlike Forge, whose scan also covers nested
                // classes.
                if (GAME_PACKAGES.stream().anyMatch(name::startsWith) || name.contains("$")) {
                    continue;
                }
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                } catch (Throwable e) {
                    LOGGER.debug("Skipped class {}: {}", name, e.toString());
                }
            }
        }
        return classes;
    }

    /** Constructs the root's @Mod classes and registers its event bus subscribers. */
    private void construct(List<Class<?>> classes) throws Exception {
        for (ModContainer container : containers) {
            if (container instanceof FMLModContainer fml && classes.contains(fml.getModClass())) {
                ModLoadingContext.get().setActiveContainer(fml);
                fml.constructMod();
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            if (subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                MinecraftForge.EVENT_BUS.register(type);
            } else {
                // With an empty modid this picks the first mod container among all loaded mods,
                // while Forge uses the mod whose file holds the class.
                containers.stream().filter(c -> c instanceof FMLModContainer)
                        .filter(c -> subscriber.modid().isEmpty() || c.getModId().equals(subscriber.modid()))
                        .findFirst().ifPresent(c -> ((FMLModContainer) c).getEventBus().register(type));
            }
        }
    }
}
