/*
 * Opens the settings screen the way the mod list does and presses its buttons by label, then
 * checks what is saved and which screen is shown. One test saves with Done and then with escape;
 * the other cycles both choices through every label and back to the start.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsScreenTest {
	private static final class_437 MOD_LIST = new class_437(class_2561.method_43470("Mods"));
	private static class_310 client;

	@BeforeAll
	static void start() throws Exception {
		client = Game.start(null);
	}

	@Test
	void buttonsEditTheSettingsAndDoneOrEscapeSavesThemAndShowsTheParent() throws Exception {
		class_437 screen = ModMenu.openConfigScreen(MOD_LIST);
		assertSame(screen, client.field_1755);
		for (String label : List.of("Tracking", "Screen Corner", "Detailed Overlay", "Realtime Graph", "Details Key")) {
			screen.button(label).method_25306();
		}
		assertFalse(screen.button("Details Key").field_22763);
		screen.button("Done").method_25306();
		assertSame(MOD_LIST, client.field_1755);
		// From the defaults, one press each moves tracking from ALL to SERVER and the corner from
		// TOP_LEFT to TOP_RIGHT, and turns both switches on. saved() reparses the file, so spacing
		// does not matter.
		assertEquals("{\"mode\":\"SERVER\",\"corner\":\"TOP_RIGHT\",\"detailedOverlayEnabled\":true,\"showRealtimeGraph\":true}", saved());

		screen = ModMenu.openConfigScreen(MOD_LIST);
		screen.button("Tracking").method_25306();
		screen.method_25419();
		assertSame(MOD_LIST, client.field_1755);
		// One more press moves SERVER to PING, and closing with method_25419 alone must save it
		// too.
		assertEquals("PING", JsonParser.parseString(saved()).getAsJsonObject().get("mode").getAsString());
	}

	@Test
	void trackingAndCornerCycleInOrderAndWrapAround() {
		LagConfig config = AmILaggingClient.getConfig();
		config.mode = LagConfig.TrackMode.MEMORY;
		config.corner = LagConfig.Corner.BOTTOM_RIGHT;
		class_437 screen = ModMenu.openConfigScreen(MOD_LIST);
		List<String> labels = new ArrayList<>();
		// Starting from MEMORY, eight presses go round all modes and back to it; four corner
		// presses from BOTTOM_RIGHT do the same.
		for (int i = 0; i < 8; i++) {
			labels.add(press(screen, "Tracking"));
		}
		for (int i = 0; i < 4; i++) {
			labels.add(press(screen, "Screen Corner"));
		}
		// Restores the defaults, since the config object is shared by the whole class.
		config.mode = LagConfig.TrackMode.ALL;
		config.corner = LagConfig.Corner.TOP_LEFT;
		assertEquals(List.of("Tracking: All Metrics", "Tracking: Server", "Tracking: Ping", "Tracking: FPS", "Tracking: Ping Jitter",
			"Tracking: Wi-Fi Signal", "Tracking: CPU Load", "Tracking: Memory Usage", "Screen Corner: Top Left",
			"Screen Corner: Top Right", "Screen Corner: Bottom Left", "Screen Corner: Bottom Right"), labels);
	}

	private static String press(class_437 screen, String label) {
		screen.button(label).method_25306();
		// Reads the label after the press, so it names the new value.
		return screen.button(label).method_25369().getString();
	}

	private static String saved() throws Exception {
		return JsonParser.parseString(Files.readString(Game.configFile())).toString();
	}
}
