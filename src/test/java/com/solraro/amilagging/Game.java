package com.solraro.amilagging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.server.LocalServer;

/**
 * Starts the stand-in game with the mod, as its Main does, and reads what a frame shows. Each test
 * class runs in a JVM of its own, so each starts the game once.
 */
final class Game {
	static final int GREEN = 0xFF4CAF50;
	static final int ORANGE = 0xFFF57C00;
	static final int RED = 0xFFFF1744;
	static final int UNLIT = 0xFF555555;
	static final int WIDTH = 427;

	private Game() {
	}

	static class_310 start(String storedConfig) throws IOException {
		Path gameDir = Files.createTempDirectory("amilagging");
		if (storedConfig != null) {
			Files.createDirectories(gameDir.resolve("config"));
			Files.writeString(gameDir.resolve("config/am-i-lagging.json"), storedConfig);
		}
		return new class_310(gameDir, WIDTH, 240);
	}

	static Path configFile() {
		return FabricLoader.getInstance().getConfigDir().resolve("am-i-lagging.json");
	}

	/**
	 * Plays on a 20 TPS server that reports the given ping, then leaves it.
	 */
	static class_332 play(class_310 client, int ping, double seconds) {
		client.join(new LocalServer(20, ping));
		try {
			return client.play(seconds);
		} finally {
			client.disconnect();
		}
	}

	/**
	 * The colour of each of the four bars, left to right, of an indicator whose box starts at x, y.
	 */
	static List<Integer> bars(class_332 frame, int x, int y) {
		return IntStream.range(0, 4).mapToObj(i -> frame.image.getRGB(x + 2 + 3 * i, y + 10)).toList();
	}

	static List<Integer> bars(class_332 frame) {
		return bars(frame, 4, 4);
	}
}
