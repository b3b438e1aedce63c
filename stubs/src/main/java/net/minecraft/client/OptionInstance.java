package net.minecraft.client;

/**
 * Stand-in for Minecraft's OptionInstance: one video setting's value.
 */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T m_231551_() {
        return value;
    }

    public void m_231514_(T value) {
        this.value = value;
    }
}
