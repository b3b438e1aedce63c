/*
 * Logs Minecraft's crash reporting. Each time a CrashReport is constructed, it logs a warning with
 * the description and, when a cause is present, the cause's class name and message. A debug line
 * is logged whenever the static preload method starts.
 */
package com.lantaza.mixin;

import com.lantaza.LantaZa;

import net.minecraft.CrashReport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to hook into Minecraft's crash reporting.
 * Logs when a crash report is created.
 */
@Mixin(CrashReport.class)
public class CrashReportMixin {
    
    /**
     * RETURN injection runs after the constructor body finishes, once for each CrashReport
     * instance.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onCrashReportCreated(String description, Throwable cause, CallbackInfo ci) {
        LantaZa.LOGGER.warn("CrashReport created: " + description);
        if (cause != null) {
            LantaZa.LOGGER.warn("Cause: " + cause.getClass().getName() + ": " + cause.getMessage());
        }
    }
    
    @Inject(method = "preload", at = @At("HEAD"))
    private static void onPreload(CallbackInfo ci) {
        LantaZa.LOGGER.debug("CrashReport preload called - crash may be imminent");
    }
}
