/*
 * Dispatches inter-mod messages sent to this mod on to NoMoreCTDAPI, and sends presence notices to
 * other mods. processIMC reads each queued message, picks a handler by the message's method
 * string, and wraps each one in its own try so that one bad message does not stop the rest. The
 * registration handlers call the sender's supplier and accept the result only if it implements the
 * expected interface. enqueueIMC and processIMC take the events of Forge's enqueue and process
 * phases, which the loader runs in that order.
 */
package com.lantaza.compat;

import com.mojang.logging.LogUtils;
import com.lantaza.api.ICompatibilityLayer;
import com.lantaza.api.ICrashHandler;
import com.lantaza.api.NoMoreCTDAPI;

import java.util.function.Supplier;

import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;

import org.slf4j.Logger;

/**
 * Handles Inter-Mod Communications (IMC) for LantaZa
 * Allows other mods to interact with LantaZa
 */
public class IMCHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // IMC Methods that other mods can send to LantaZa
    public static final String REGISTER_CRASH_HANDLER = "register_crash_handler";
    /**
     * These strings are the method names senders must use. processIMC matches them exactly, case
     * included, and any other name is only logged as unknown.
     */
    public static final String REGISTER_COMPAT_LAYER = "register_compat_layer";
    public static final String REQUEST_EMERGENCY_SAVE = "request_emergency_save";
    public static final String CHECK_COMPATIBILITY = "check_compatibility";

    /**
     * Process IMC messages sent to LantaZa
     */
    public static void processIMC(InterModProcessEvent event) {
        LOGGER.info("Processing Inter-Mod Communications...");

        event.getIMCStream().forEach(message -> {
            String method = message.method();
            String sender = message.senderModId();

            try {
                switch (method) {
                    case REGISTER_CRASH_HANDLER:
                        // The supplier is passed on unevaluated and called inside the handler, so
                        // an exception thrown by the sender's supplier is caught by the
                        // surrounding try.
                        handleCrashHandlerRegistration(sender, message.messageSupplier());
                        break;

                    case REGISTER_COMPAT_LAYER:
                        handleCompatLayerRegistration(sender, message.messageSupplier());
                        break;

                    case REQUEST_EMERGENCY_SAVE:
                        handleEmergencySaveRequest(sender);
                        break;

                    case CHECK_COMPATIBILITY:
                        handleCompatibilityCheck(sender, message.messageSupplier());
                        break;

                    default:
                        LOGGER.warn("Unknown IMC method '{}' from mod {}", method, sender);
                        break;
                }
            } catch (Exception e) {
                // Only the exception message is logged, with no stack trace, and processing
                // continues with the next message.
                LOGGER.error("Error processing IMC from mod {}: {}", sender, e.getMessage());
            }
        });

        LOGGER.info("Finished processing Inter-Mod Communications");
    }

    /**
     * Enqueue IMC messages to be sent to other mods
     */
    public static void enqueueIMC(InterModEnqueueEvent event) {
        // The four sendTo calls below use two method names and constant string payloads, one call
        // per target mod id, and their return values are ignored.
        LOGGER.info("Enqueuing Inter-Mod Communications...");

        // Notify other crash/performance mods about LantaZa presence
        InterModComms.sendTo("crashutilities", "lantaza_loaded", () -> "LantaZa is active and handling crashes");
        InterModComms.sendTo("bettercrashes", "lantaza_loaded", () -> "LantaZa is active and handling crashes");
        InterModComms.sendTo("spark", "lantaza_monitoring", () -> "LantaZa performance monitoring active");
        InterModComms.sendTo("laggoggles", "lantaza_monitoring", () -> "LantaZa performance monitoring active");
    }

    /**
     * Handle registration of external crash handlers
     */
    private static void handleCrashHandlerRegistration(String modId, Supplier<?> supplier) {
        // A null result fails the instanceof check, so it is logged as the wrong type and not
        // registered.
        Object handler = supplier.get();
        if (handler instanceof ICrashHandler) {
            NoMoreCTDAPI.getInstance().registerCrashHandler(modId, (ICrashHandler) handler);
            LOGGER.info("Registered crash handler from mod: {}", modId);
        } else {
            LOGGER.error("Invalid crash handler from mod {}: wrong type", modId);
        }
    }

    /**
     * Handle registration of compatibility layers
     */
    private static void handleCompatLayerRegistration(String modId, Supplier<?> supplier) {
        Object layer = supplier.get();
        if (layer instanceof ICompatibilityLayer) {
            // Registration is keyed by the sender's mod id, so the API learns which mod owns the
            // layer.
            NoMoreCTDAPI.getInstance().registerCompatibilityLayer(modId, (ICompatibilityLayer) layer);
            LOGGER.info("Registered compatibility layer from mod: {}", modId);
        } else {
            LOGGER.error("Invalid compatibility layer from mod {}: wrong type", modId);
        }
    }

    /**
     * Handle emergency save requests from other mods
     */
    private static void handleEmergencySaveRequest(String modId) {
        LOGGER.info("Emergency save requested by mod: {}", modId);
        // No payload is read, so any mod sending this method triggers the API's emergency save.
        NoMoreCTDAPI.getInstance().requestEmergencySave();
    }

    /**
     * Handle compatibility checks from other mods
     */
    private static void handleCompatibilityCheck(String modId, Supplier<?> supplier) {
        // The result only decides the log level; nothing is sent back to the requesting mod, and
        // the supplier is never called.
        boolean hasIssues = NoMoreCTDAPI.getInstance().hasKnownIssues(modId);

        if (hasIssues) {
            LOGGER.warn("Mod {} has known compatibility issues with LantaZa", modId);
        } else {
            LOGGER.info("Mod {} is compatible with LantaZa", modId);
        }
    }
}
