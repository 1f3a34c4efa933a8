package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Stand-in for Fabric API's key-binding registry: the binding is kept on the client, which
 * presses it while its key is held.
 */
public final class KeyBindingHelper {
	private KeyBindingHelper() {
	}

	public static class_304 registerKeyBinding(class_304 keyBinding) {
		class_310.method_1551().keyBindings.add(keyBinding);
		return keyBinding;
	}
}
