// Stand-in for Minecraft's Screenshot (the renderer is not rebuilt): writes a blank PNG of the frame's size.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screenshot (the renderer is not rebuilt): writes a blank PNG of the frame's size.
 */
public class Screenshot {

    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name.endsWith(".png") ? name : name + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(target.f_83915_, target.f_83916_, BufferedImage.TYPE_INT_RGB), "png", file);
            callback.accept(Component.m_237113_("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
