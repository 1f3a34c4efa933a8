/*
 * Starts the game with no stored settings and checks what the mod's start leaves behind: a default
 * settings file, one key binding, one HUD listener and its mixin woven into class_634.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void startWritesDefaultConfigRegistersDetailsKeyAndHudAndWeavesMixin() throws Exception {
		class_310 client = Game.start(null);

		JsonObject saved = JsonParser.parseString(Files.readString(Game.configFile())).getAsJsonObject();
		assertEquals("ALL", saved.get("mode").getAsString());
		assertEquals("TOP_LEFT", saved.get("corner").getAsString());
		assertEquals(false, saved.get("detailedOverlayEnabled").getAsBoolean());
		assertEquals(false, saved.get("showRealtimeGraph").getAsBoolean());

		class_304 key = client.keyBindings.get(0);
		assertEquals(List.of("key.amilagging.show_details", 342, "amilagging:main"),
			List.of(key.translationKey, key.code, key.category.id().toString()));
		// Exactly one listener means the HUD callback is registered only once.
		assertEquals(1, HudRenderCallback.EVENT.listeners().size());
		// The HUD is drawn from the first frame, when no frame has been counted yet: FPS is VERY_LAGGY.
		assertEquals(List.of(Game.RED, Game.UNLIT, Game.UNLIT, Game.UNLIT), Game.bars(Game.play(client, 40, 0.1)));
		// Reflection finds a method named onWorldTimeUpdate among class_634's own methods only if
		// the mixin was applied when the class loaded.
		assertTrue(Arrays.stream(class_634.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("onWorldTimeUpdate")),
			"amilagging.mixins.json is woven into the network handler");
	}
}
