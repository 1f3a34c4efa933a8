/*
 * Client entry point: on client start it loads the config from disk, registers the details key
 * binding under its own category, and hooks LagHudRenderer.render into the HUD render callback.
 * The loaded config and the binding sit in static fields that the renderer and the settings screen
 * read through the two package-private accessors.
 */
package com.solraro.amilagging;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class AmILaggingClient implements ClientModInitializer {
	/**
	 * Null until onInitializeClient runs; LagConfigScreen edits this same instance in place and
	 * then saves it.
	 */
	private static LagConfig config;
	private static class_304 showDetailsKey;
	private static final class_304.class_11900 KEY_CATEGORY =
			class_304.class_11900.method_74698(class_2960.method_60655("amilagging", "main"));

	@Override
	public void onInitializeClient() {
		// The config is loaded before the HUD callback is registered, so render normally sees it,
		// though render also copes with null.
		config = LagConfig.load();
		showDetailsKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.amilagging.show_details",
			class_3675.class_307.field_1668,
			342,
			KEY_CATEGORY
		));
		HudRenderCallback.EVENT.register(LagHudRenderer::render);
	}

	static LagConfig getConfig() {
		return config;
	}

	/**
	 * The null checks let the HUD call this before initialization; true only when the option is on
	 * and the binding's method_1434 check returns true.
	 */
	static boolean shouldShowDetailedOverlay() {
		return config != null
			&& config.detailedOverlayEnabled
			&& showDetailsKey != null
			&& showDetailsKey.method_1434();
	}
}
