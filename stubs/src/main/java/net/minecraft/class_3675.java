package net.minecraft;

/**
 * Stand-in for Minecraft's input utilities: the kinds of key code.
 */
public final class class_3675 {
	private class_3675() {
	}

	public enum class_307 {
		field_1668
	}
}
