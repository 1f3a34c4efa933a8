/*
 * Persisted client settings, stored as pretty-printed JSON in the Fabric config directory, read
 * once through load and rewritten by save. Gson fills the package-private fields directly, and the
 * settings screen and HUD read and write them on the shared instance. applyDefaults replaces null
 * enum or Boolean fields, which an explicit JSON null would produce, before a loaded config is
 * returned and before each write. The nested enums supply the display labels shown on the settings
 * screen, and Corner also supplies the edges the HUD anchors to.
 */
package com.solraro.amilagging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

final class LagConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("am-i-lagging.json");

	TrackMode mode = TrackMode.ALL;
	Corner corner = Corner.TOP_LEFT;
	boolean detailedOverlayEnabled = false;
	/**
	 * Boxed so a JSON null can be read; applyDefaults turns null into false, and readers compare
	 * it with Boolean.TRUE.equals.
	 */
	Boolean showRealtimeGraph = false;

	/**
	 * Returns the stored config. If the file is absent, unreadable, not valid JSON or parses to
	 * null, it falls back to a default config, which is also written back to disk.
	 */
	static LagConfig load() {
		if (Files.exists(PATH)) {
			try {
				String raw = Files.readString(PATH);
				LagConfig config = GSON.fromJson(raw, LagConfig.class);
				if (config != null) {
					config.applyDefaults();
					return config;
				}
			} catch (IOException | JsonParseException ignored) {
			}
		}

		LagConfig config = new LagConfig();
		config.save();
		return config;
	}

	void save() {
		// Runs before writing so that nulls set by callers never reach the file.
		applyDefaults();
		try {
			// Creates the config directory if it is missing; an IOException here or while writing
			// is swallowed, so a failed save leaves the in-memory values in effect.
			Files.createDirectories(PATH.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(PATH)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException ignored) {
		}
	}

	private void applyDefaults() {
		if (mode == null) {
			mode = TrackMode.ALL;
		}
		if (corner == null) {
			corner = Corner.TOP_LEFT;
		}
		if (showRealtimeGraph == null) {
			showRealtimeGraph = false;
		}
	}

	/**
	 * The order of these constants is the cycle order used by the settings screen's mode button.
	 */
	enum TrackMode {
		ALL("All Metrics"),
		SERVER("Server"),
		PING("Ping"),
		FPS("FPS"),
		JITTER("Ping Jitter"),
		WIFI("Wi-Fi Signal"),
		CPU("CPU Load"),
		MEMORY("Memory Usage");

		private final String label;

		TrackMode(String label) {
			this.label = label;
		}

		String label() {
			return label;
		}
	}

	/**
	 * The two flags choose which screen edges the HUD measures from; TOP_LEFT sets neither.
	 */
	enum Corner {
		TOP_LEFT("Top Left", false, false),
		TOP_RIGHT("Top Right", true, false),
		BOTTOM_LEFT("Bottom Left", false, true),
		BOTTOM_RIGHT("Bottom Right", true, true);

		private final String label;
		private final boolean right;
		private final boolean bottom;

		Corner(String label, boolean right, boolean bottom) {
			this.label = label;
			this.right = right;
			this.bottom = bottom;
		}

		String label() {
			return label;
		}

		boolean isRight() {
			return right;
		}

		boolean isBottom() {
			return bottom;
		}
	}
}
