/*
 * Plays one client through short sessions on local servers and inspects each returned frame: bar
 * colours from Game.bars, drawn text lines and graph pixels. The client and config are static and
 * shared, so resetSettings restores the same starting state before each test. Two tests sample a
 * LagMonitor of their own to check jitter and graph scores.
 */
package com.solraro.amilagging;

import static com.solraro.amilagging.Game.GREEN;
import static com.solraro.amilagging.Game.ORANGE;
import static com.solraro.amilagging.Game.RED;
import static com.solraro.amilagging.Game.UNLIT;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.server.LocalServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HudTest {
	private static class_310 client;
	private static LagConfig config;

	@BeforeAll
	static void start() throws Exception {
		client = Game.start(null);
		config = AmILaggingClient.getConfig();
	}

	@BeforeEach
	void resetSettings() {
		config.mode = LagConfig.TrackMode.PING;
		config.corner = LagConfig.Corner.TOP_LEFT;
		config.showRealtimeGraph = false;
		config.detailedOverlayEnabled = false;
		client.field_1690.field_1842 = false;
		client.frameRate = 60;
	}

	@Test
	void indicatorLightsBarsInTheColourOfTheLevelUnlessTheHudIsHidden() {
		assertEquals(List.of(GREEN, GREEN, GREEN, GREEN), Game.bars(Game.play(client, 40, 0.8)));
		assertEquals(List.of(RED, UNLIT, UNLIT, UNLIT), Game.bars(Game.play(client, 500, 0.8)));
		client.field_1690.field_1842 = true;
		class_332 hidden = Game.play(client, 500, 0.1);
		// With field_1842 set, the pixel at 6,14 (the first bar) must equal the corner pixel, so
		// no bar was drawn there.
		assertEquals(hidden.image.getRGB(0, 0), hidden.image.getRGB(6, 14));
	}

	@Test
	void causeLabelStandsBesideTheBarsAwayFromTheEdgeWhileLaggy() {
		assertEquals(List.of(), Game.play(client, 40, 0.8).texts);
		assertEquals(List.of("text \"PING\" at 25,6 colour FFFF5555"), Game.play(client, 300, 0.8).texts);
		config.corner = LagConfig.Corner.TOP_RIGHT;
		class_332 right = Game.play(client, 300, 0.2);
		// The box is 15 wide and kept 4 from the right edge, so with WIDTH 427 the bars start at x
		// 408 and the label must end 6 pixels before them.
		int barsX = Game.WIDTH - 4 - 15;
		assertEquals(ORANGE, Game.bars(right, barsX, 4).get(0));
		assertEquals(List.of("text \"PING\" at " + (barsX - 6 - client.field_1772.method_1727("PING")) + ",6 colour FFFF5555"), right.texts);
	}

	@Test
	void allShowsTheWorstMetricAndNamesItWhileOtherModesShowTheirOwn() {
		config.mode = LagConfig.TrackMode.ALL;
		class_332 all = Game.play(client, 500, 0.8);
		assertEquals(RED, Game.bars(all).get(0));
		assertEquals(List.of("text \"PING\" at 25,6 colour FFFF5555"), all.texts);
		client.frameRate = 15;
		// At 15 FPS with a good 40ms ping, FPS is the worst metric, so ALL names it instead of
		// PING.
		assertEquals(List.of("text \"FPS\" at 25,6 colour FFFF5555"), Game.play(client, 40, 2.5).texts);
		config.mode = LagConfig.TrackMode.SERVER;
		class_332 server = Game.play(client, 500, 0.3);
		assertEquals(List.of(GREEN, GREEN, GREEN, GREEN), Game.bars(server));
		assertEquals(List.of(), server.texts);
	}

	@Test
	void graphShowsTheLast56SamplesBelowOrAboveTheIndicatorWorseLower() {
		config.showRealtimeGraph = true;
		Point good = newestGraphPoint(Game.play(client, 40, 3.5), GREEN);
		Point bad = newestGraphPoint(Game.play(client, 500, 0.8), RED);
		// The newest point is the last of 56 columns starting at x 4, so x is 4 + 55 = 59.
		assertEquals(4 + 56 - 1, good.x);
		// Below a top-corner indicator the graph lies past y 17, and a worse sample sits lower, at
		// a larger y.
		assertTrue(good.y > 4 + 13 && bad.y > good.y, good + " " + bad);
		config.corner = LagConfig.Corner.BOTTOM_LEFT;
		assertTrue(newestGraphPoint(Game.play(client, 40, 0.8), GREEN).y < 240 - 4 - 13);
		config.showRealtimeGraph = false;
		assertNull(newestGraphPoint(Game.play(client, 40, 0.1), GREEN));
	}

	@Test
	void detailedOverlayShowsSixLinesWhileTheDetailsKeyIsHeld() {
		config.detailedOverlayEnabled = true;
		client.holdKey(342, true);
		class_332 held = Game.play(client, 40, 0.8);
		client.holdKey(342, false);
		List<String> lines = List.of("Ping: \\d+ms", "Jitter: \\d+ms", "FPS: \\d+", "TPS: .+  Pkt RX/TX: .+/s/.+/s", "CPU/MEM: .+%/.+%", "Cause: PING");
		assertEquals(6, held.texts.size(), held.texts.toString());
		for (int i = 0; i < 6; i++) {
			String pattern = "text \"" + lines.get(i) + "\" at 25," + (18 + 10 * i) + " colour FFE0E0E0";
			assertTrue(held.texts.get(i).matches(pattern), held.texts.get(i));
		}
		assertEquals(List.of(), Game.play(client, 40, 0.1).texts);
	}

	@Test
	void jitterIsTheChangeFromThePreviousRawPing() throws Exception {
		LagMonitor monitor = new LagMonitor();
		List<Integer> jitters = new ArrayList<>();
		// The -1 entry samples while disconnected. The expected jitters are 0 at the first sample,
		// 260 going from 40 to 300, 0 for the same ping again, 300 offline and 0 when 300 returns.
		for (int ping : new int[] {40, 300, 300, -1, 300}) {
			if (ping >= 0) {
				client.join(new LocalServer(20, ping));
			}
			jitters.add(monitor.sample(client).jitterMs());
			if (ping >= 0) {
				client.disconnect();
			}
			Thread.sleep(60);
		}
		assertEquals(List.of(0, 260, 0, 300, 0), jitters);
	}

	@Test
	void graphScoreIsFlooredByTheBarsShown() {
		// Each pair is a ping and the one graph score expected from a single sample of it; a new
		// LagMonitor per pair keeps the history to that one value.
		for (int[] pingAndScore : new int[][] {{40, 165}, {90, 350}, {160, 600}, {300, 900}}) {
			LagMonitor monitor = new LagMonitor();
			client.join(new LocalServer(20, pingAndScore[0]));
			monitor.sample(client);
			client.disconnect();
			assertArrayEquals(new int[] {pingAndScore[1]}, monitor.getGraphHistory(), "ping " + pingAndScore[0]);
		}
	}

	@Test
	void noWifiReadingLeavesTheLevelUntouched() {
		config.mode = LagConfig.TrackMode.WIFI;
		class_332 frame = Game.play(client, 40, 1.5);
		// -1 means no reading, and in WIFI mode it must still leave all four bars green.
		assertEquals(-1, WifiSignalReader.getSignalPercent());
		assertEquals(List.of(GREEN, GREEN, GREEN, GREEN), Game.bars(frame));
	}

	/**
	 * The newest point of the graph: a pixel of the line colour in a white square.
	 */
	private static Point newestGraphPoint(class_332 frame, int color) {
		// Starts one pixel in from every edge so both diagonal neighbours exist, and returns the
		// first match scanning rows from the top, or null if there is none.
		for (int y = 1; y < frame.image.getHeight() - 1; y++) {
			for (int x = 1; x < frame.image.getWidth() - 1; x++) {
				if (frame.image.getRGB(x, y) == color && frame.image.getRGB(x - 1, y - 1) == 0xFFFFFFFF && frame.image.getRGB(x + 1, y + 1) == 0xFFFFFFFF) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}
}
