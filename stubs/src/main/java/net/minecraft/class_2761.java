package net.minecraft;

/**
 * Stand-in for Minecraft's world-time packet: the server's world time in ticks.
 */
public record class_2761(long comp_3219) {
}
