package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's SignText: the four lines of one sign face. Immutable; setMessage
 * returns a changed copy.
 */
public final class SignText {

    private final Component[] messages;

    public SignText() {
        this(new Component[]{Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /**
     * The filtered flag is ignored; Minecraft's reads a separate filtered line.
     */
    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    public SignText setMessage(int line, Component message) {
        Component[] copy = Arrays.copyOf(messages, messages.length);
        copy[line] = message;
        return new SignText(copy);
    }

    @Override
    public String toString() {
        return Arrays.stream(messages).map(m -> "\"" + m.getString() + "\"").toList().toString();
    }
}
