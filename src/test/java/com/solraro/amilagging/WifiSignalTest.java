/*
 * With the signal read as 42 percent in WIFI mode, expects one orange bar and the Wi-Fi cause
 * label after a second of play.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

/**
 * Runs with WIFI_SIGNAL=42, which the stand-in nmcli in stubs/bin reports (pom.xml).
 */
class WifiSignalTest {
	@Test
	void signalReadFromNmcliShowsItsLevelAndCause() throws Exception {
		class_332 frame = Game.play(Game.start("{\"mode\": \"WIFI\"}"), 40, 1.0);
		assertEquals(42, WifiSignalReader.getSignalPercent());
		assertEquals(List.of(Game.ORANGE, Game.UNLIT, Game.UNLIT, Game.UNLIT), Game.bars(frame));
		assertEquals(List.of("text \"Wi-Fi Signal\" at 25,6 colour FFFF5555"), frame.texts);
	}
}
