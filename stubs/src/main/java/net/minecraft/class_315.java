package net.minecraft;

/**
 * Stand-in for Minecraft's game options: whether F1 hid the HUD.
 */
public final class class_315 {
	public boolean field_1842;
}
