/*
 * Bootstraps the mod. The constructor adds lifecycle listeners to the mod event bus and registers
 * the client config spec. On the client it also subscribes the event handlers and screen hooks to
 * the Forge bus. Common setup starts session logging on every side. Crash handling, features, mod
 * management, hot toggling, scanning and compatibility checks run only on the client. Inter-mod
 * messages go to IMCHandler, and a JVM shutdown hook closes the session log.
 */
package com.lantaza;

import com.mojang.logging.LogUtils;
import com.lantaza.client.ChatErrorLogger;
import com.lantaza.client.ClientEventHandler;
import com.lantaza.client.gui.ConfigButtonHandler;
import com.lantaza.client.gui.OptionsScreenHandler;
import com.lantaza.client.gui.PauseScreenHandler;
import com.lantaza.client.gui.TitleScreenHandler;
import com.lantaza.compat.IMCHandler;
import com.lantaza.compat.ModCompatibilityChecker;
import com.lantaza.crash.CrashHandler;
import com.lantaza.features.FeatureManager;
import com.lantaza.features.NewModScanner;
import com.lantaza.features.SessionLogger;
import com.lantaza.features.hotswap.HotModToggleEngine;
import com.lantaza.mods.DynamicModToggle;
import com.lantaza.mods.ModManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(LantaZa.MODID)
public class LantaZa {
    public static final String MODID = "lantaza";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LantaZa() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::enqueueIMC);
        modBus.addListener(this::processIMC);
        
        // The fully qualified name is needed because Forge's ModConfig is imported under the same
        // simple name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, com.lantaza.config.ModConfig.SPEC);

        // ClientEventHandler is registered as an instance so its non-static methods receive
        // events. The other handlers are registered as classes, so they must use static subscriber
        // methods.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(this::clientSetup);
            
            MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
            MinecraftForge.EVENT_BUS.register(ChatErrorLogger.class);
            
            MinecraftForge.EVENT_BUS.register(ConfigButtonHandler.class);
            MinecraftForge.EVENT_BUS.register(OptionsScreenHandler.class);
            MinecraftForge.EVENT_BUS.register(TitleScreenHandler.class);
            MinecraftForge.EVENT_BUS.register(PauseScreenHandler.class);
        }
        
        // The hook runs when the JVM exits, independent of Forge lifecycle events, so the session
        // log is closed on any normal JVM shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> SessionLogger.shutdown(), "LantaZa-Shutdown"));
        
        LOGGER.info("LantaZa initialized - Crash protection active!");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("LantaZa common setup");
        
        // Session logging starts before the side check, so it also runs on dedicated servers,
        // which matches the shutdown hook registered on every side.
        SessionLogger.init();
        // The CLIENT config read below is never loaded on a dedicated server
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        CrashHandler.init();
        FeatureManager.initializeFeatures();
        ModManager.init();
        
        // Hot toggling is opt-in: the engine and DynamicModToggle start only when this flag is on.
        // The scanner and compatibility check below always run on the client.
        if (com.lantaza.config.ModConfig.ENABLE_HOT_MOD_TOGGLE.get()) {
            HotModToggleEngine.init();
            DynamicModToggle.init();
            LOGGER.info("Hot Mod Toggle Engine initialized - Runtime mod swapping enabled!");
        }
        
        NewModScanner.init();
        LOGGER.info("New Mod Scanner initialized - Automatic mod detection enabled!");
        
        ModCompatibilityChecker.checkAllMods();
        
        LOGGER.info("==========================================================");
        LOGGER.info("LantaZa v1.6.0 - UNIVERSAL COMPATIBILITY!");
        LOGGER.info("Full Mixin support, Public API, IMC, and 20+ mod compatibility!");
        LOGGER.info("==========================================================");
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("LantaZa client setup");
    }

    /**
     * Both the enqueue and process phases pass the event unchanged to IMCHandler.
     */
    private void enqueueIMC(final InterModEnqueueEvent event) {
        IMCHandler.enqueueIMC(event);
    }

    private void processIMC(final InterModProcessEvent event) {
        IMCHandler.processIMC(event);
    }
}
