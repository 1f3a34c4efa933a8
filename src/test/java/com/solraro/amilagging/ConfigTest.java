/*
 * Checks how the stored settings file is read. Values present at start are used, while null or
 * unknown values, an empty file and broken JSON each fall back to defaults, and an empty file is
 * rewritten. Game.start runs once for the class, so the later tests write the file themselves and
 * call LagConfig.load directly.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {
	@BeforeAll
	static void start() throws Exception {
		Game.start("{\"mode\": \"PING\", \"corner\": \"BOTTOM_RIGHT\", \"detailedOverlayEnabled\": true, \"showRealtimeGraph\": true}");
	}

	@Test
	void storedSettingsAreReadAtStart() {
		LagConfig config = AmILaggingClient.getConfig();
		assertEquals(List.of(LagConfig.TrackMode.PING, LagConfig.Corner.BOTTOM_RIGHT, true, true),
			List.of(config.mode, config.corner, config.detailedOverlayEnabled, config.showRealtimeGraph));
	}

	@Test
	void nullAndUnknownValuesFallBackToDefaults() throws Exception {
		// SIDEWAYS is not a tracking mode, and corner and showRealtimeGraph are null, so only
		// detailedOverlayEnabled keeps its stored value; the others come back as ALL, TOP_LEFT and
		// false.
		Files.writeString(Game.configFile(), "{\"mode\": \"SIDEWAYS\", \"corner\": null, \"detailedOverlayEnabled\": true, \"showRealtimeGraph\": null}");
		LagConfig config = LagConfig.load();
		assertEquals(List.of(LagConfig.TrackMode.ALL, LagConfig.Corner.TOP_LEFT, true, false),
			List.of(config.mode, config.corner, config.detailedOverlayEnabled, config.showRealtimeGraph));
	}

	@Test
	void emptyFileIsWrittenAgainWithDefaults() throws Exception {
		Files.writeString(Game.configFile(), "");
		LagConfig config = LagConfig.load();
		assertEquals(LagConfig.TrackMode.ALL, config.mode);
		String saved = Files.readString(Game.configFile());
		assertTrue(saved.contains("\"mode\": \"ALL\"") && saved.contains("\"corner\": \"TOP_LEFT\""), saved);
	}

	@Test
	void malformedFileFallsBackToDefaults() throws Exception {
		Files.writeString(Game.configFile(), "{\"mode\": \"PING\",\n");
		assertEquals(LagConfig.TrackMode.ALL, LagConfig.load().mode);
	}
}
