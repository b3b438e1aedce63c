/*
 * Holds seven video options at fixed starting values; unlike Minecraft's Options, it reads no
 * options.txt, so saved settings never apply.
 */
package net.minecraft.client;

/**
 * Stand-in for Minecraft's Options: the video settings the mod reads and changes.
 */
public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>(1.0);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>(4);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public OptionInstance<Double> m_232018_() {
        return entityDistanceScaling;
    }

    public OptionInstance<Boolean> m_231817_() {
        return enableVsync;
    }

    public OptionInstance<Integer> m_232119_() {
        return mipmapLevels;
    }

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    public OptionInstance<GraphicsStatus> m_232060_() {
        return graphicsMode;
    }

    public OptionInstance<Integer> m_232035_() {
        return framerateLimit;
    }
}
