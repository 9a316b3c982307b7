package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/**
 * Stand-in for Minecraft's chat Component: plain literal text (section-sign codes kept as they are).
 */
public final class Component implements Message {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    @Override
    public String getString() { return text; }

    @Override
    public boolean equals(Object o) { return o instanceof Component c && c.text.equals(text); }

    @Override
    public int hashCode() { return text.hashCode(); }

    @Override
    public String toString() { return text; }
}
