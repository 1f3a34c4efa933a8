package net.minecraft;

/**
 * Stand-in for Minecraft's render tick counter, which the HUD callbacks receive.
 */
public interface class_9779 {
}
