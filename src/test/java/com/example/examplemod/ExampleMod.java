/*
 * Registers two mod-bus listeners, one for IMC enqueue and one for client setup, and puts the mod
 * on the Forge event bus so its chat handler runs. During IMC enqueue it sends five messages to
 * "lantaza": a crash handler, a compatibility layer, an emergency save request, a compatibility
 * check naming itself, and a "make_coffee" message. At client setup it reads the LantaZa API and
 * logs what it reports. Every chat line is then logged as heard.
 */
package com.example.examplemod;

import com.lantaza.api.ICompatibilityLayer;
import com.lantaza.api.ICrashHandler;
import com.lantaza.api.INoMoreCTDAPI;
import com.lantaza.api.NoMoreCTDAPI;
import com.mojang.logging.LogUtils;

import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * A second mod for the tests: it talks to LantaZa by IMC and through its API, and listens to the chat.
 */
@Mod("examplemod")
public class ExampleMod {
    private static final Logger LOGGER = LogUtils.getLogger();

    public ExampleMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // addListener takes the event type from each method's parameter, so enqueueIMC and
        // clientSetup need no annotation.
        modBus.addListener(this::enqueueIMC);
        modBus.addListener(this::clientSetup);
        // Only this registration makes the @SubscribeEvent onChat receive chat events; the mod-bus
        // listeners above are separate.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void enqueueIMC(InterModEnqueueEvent event) {
        // sendTo takes a supplier of any object, so the cast gives the inner lambda its
        // ICrashHandler target type. The handler logs the message and returns true for every
        // crash.
        InterModComms.sendTo("lantaza", "register_crash_handler", () -> (ICrashHandler) (exception, context) -> {
            LOGGER.info("examplemod handled the crash: {}", exception.getMessage());
            return true;
        });
        // The layer reports HIGH compatibility and says it can hot reload, but its hot reload hook
        // does nothing.
        InterModComms.sendTo("lantaza", "register_compat_layer", () -> new ICompatibilityLayer() {
            @Override
            public void onInit() {
                LOGGER.info("examplemod compatibility layer initialized");
            }

            @Override
            public boolean canHotReload() {
                return true;
            }

            @Override
            public void onHotReload() {
            }

            @Override
            public CompatibilityLevel getCompatibilityLevel() {
                return CompatibilityLevel.HIGH;
            }
        });
        // The last three messages carry plain strings; "make_coffee" is sent like any other method
        // name.
        InterModComms.sendTo("lantaza", "request_emergency_save", () -> "now");
        InterModComms.sendTo("lantaza", "check_compatibility", () -> "examplemod");
        InterModComms.sendTo("lantaza", "make_coffee", () -> "black");
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // orElseThrow makes client setup fail with NoSuchElementException if the API is absent at
        // this point.
        INoMoreCTDAPI api = NoMoreCTDAPI.getAPI().orElseThrow();
        LOGGER.info("examplemod sees LantaZa API {}: conflicts {}, safe mode {}, hot reload {}, bettercrashes issues {}",
                api.getAPIVersion(), api.getDetectedConflicts(), api.isSafeMode(), api.isFeatureEnabled("hot_reload"),
                api.hasKnownIssues("bettercrashes"));
    }

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent event) {
        // Logs every chat message, including the "boom" lines other test mods react to.
        LOGGER.info("examplemod heard: {}", event.getMessage().getString());
    }
}
