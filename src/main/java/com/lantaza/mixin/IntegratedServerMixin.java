package com.lantaza.mixin;

import com.lantaza.LantaZa;

import net.minecraft.client.server.IntegratedServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for IntegratedServer - the server that runs inside the client.
 * Logs when the integrated server initializes.
 */
@Mixin(IntegratedServer.class)
public class IntegratedServerMixin {
    
    /**
     * This runs at the start of every integrated-server tick and currently does nothing.
     */
    @Inject(method = "tickServer", at = @At("HEAD"))
    private void onTickStart(CallbackInfo ci) {
    }
    
    /**
     * This runs at the very start of initServer, before any server setup, and logs only at debug
     * level.
     */
    @Inject(method = "initServer", at = @At("HEAD"))
    private void onInitServer(CallbackInfo ci) {
        LantaZa.LOGGER.debug("IntegratedServer initializing - LantaZa monitoring");
    }
}
