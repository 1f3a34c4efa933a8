/*
 * Checks the TPS estimate fed by world-time packets: its value, how it is drawn, when it clears,
 * and when the server is the likely cause. The details key stays held for the whole class, so
 * frames carry the overlay lines.
 */
package com.solraro.amilagging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_2761;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.server.LocalServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerTpsTest {
	private static class_310 client;

	@BeforeAll
	static void start() throws Exception {
		client = Game.start("{\"mode\": \"SERVER\", \"detailedOverlayEnabled\": true}");
		client.holdKey(342, true);
	}

	@BeforeEach
	void startOffline() {
		client.play(0.1);
	}

	@Test
	void worldTimePacketsThroughTheNetworkHandlerFeedTheEstimateUntilOffline() {
		assertEquals(-1.0F, ServerTpsEstimator.getEstimatedTps());
		client.join(new LocalServer(12, 40));
		class_332 frame = client.play(2.5);
		assertEquals(12.0, ServerTpsEstimator.getEstimatedTps(), 1.0);
		assertEquals(List.of(Game.RED, Game.UNLIT, Game.UNLIT, Game.UNLIT), Game.bars(frame));
		assertEquals("text \"SERVER TPS\" at 25,6 colour FFFF5555", frame.texts.get(0));
		client.disconnect();
		client.play(0.1);
		assertEquals(-1.0F, ServerTpsEstimator.getEstimatedTps());
	}

	@Test
	void serverIsTheLikelyCauseOnlyWhileTheClientSideIsFine() {
		client.join(new LocalServer(12, 40));
		class_332 fine = client.play(2.5);
		client.frameRate = 15;
		class_332 slow = client.play(2.5);
		client.frameRate = 60;
		client.disconnect();
		// The cause line comes seventh, after the SERVER TPS label, at y 68 (18 + 10 × 5). At 15
		// FPS it keeps the cause but loses the warning colour.
		assertEquals("text \"Cause: SERVER TPS\" at 25,68 colour FFFF5555", fine.texts.get(6));
		assertEquals("text \"Cause: SERVER TPS\" at 25,68 colour FFE0E0E0", slow.texts.get(6));
	}

	@Test
	void estimateSkipsBackwardAndOverlongStepsButRebasesAndGoesStale() throws Exception {
		ServerTpsEstimator.reset();
		// The repeated 1000 is a zero step, and 3401 jumps 2401 ticks in about 100ms; both are
		// skipped, so there is no estimate yet. 3401 to 3403 in about 100ms then gives about 20
		// TPS.
		for (long time : new long[] {1_000L, 1_000L, 3_401L}) {
			ServerTpsEstimator.onWorldTimeUpdate(new class_2761(time));
			Thread.sleep(100);
		}
		assertEquals(-1.0F, ServerTpsEstimator.getEstimatedTps());
		ServerTpsEstimator.onWorldTimeUpdate(new class_2761(3_403L));
		assertEquals(20.0, ServerTpsEstimator.getEstimatedTps(), 3.0);
		// After 6.1 seconds with no packet, the estimate must go stale and read -1 again.
		Thread.sleep(6_100);
		assertEquals(-1.0F, ServerTpsEstimator.getEstimatedTps());
	}
}
