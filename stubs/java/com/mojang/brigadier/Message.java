package com.mojang.brigadier;

/**
 * Stand-in for Brigadier's Message: a piece of text, used for error messages.
 */
public interface Message {

    String getString();
}
