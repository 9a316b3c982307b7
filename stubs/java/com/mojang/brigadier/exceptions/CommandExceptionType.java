package com.mojang.brigadier.exceptions;

/**
 * Stand-in for Brigadier's CommandExceptionType: marks a kind of command error.
 */
public interface CommandExceptionType {
}
