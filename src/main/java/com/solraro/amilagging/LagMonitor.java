/*
 * Samples client performance at most every 50 ms, smooths ping and frame rate with an exponential
 * average, and rates each signal through LagLevel. sample drives everything: it reads ping, frame
 * rate, packet rates, system metrics and the shared ServerTpsEstimator, and picks the level for
 * the configured track mode. It pushes a 0..1000 graph value into a 64-slot ring buffer, derives a
 * reason label and a server-issue flag, and caches the result as a LagSnapshot that calls within
 * the interval return unchanged. getGraphHistory reads the ring back oldest first. All smoothing
 * and graph fields are plain, unsynchronized instance state.
 */
package com.solraro.amilagging;

import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LagMonitor {
	/**
	 * Weight of each new reading in the exponential average: a smoothed 100 ms and a new 200 ms
	 * give 100*0.8 + 200*0.2 = 120.
	 */
	private static final double SMOOTHING = 0.2;
	/**
	 * Minimum gap between real updates; calls inside it get the cached snapshot back.
	 */
	private static final long UPDATE_INTERVAL_MS = 50L;
	/**
	 * Minimum gap between two VERY_LAGGY log lines.
	 */
	private static final long DEBUG_INTERVAL_MS = 5000L;
	/**
	 * Ring buffer size for the graph; once full, each push overwrites the oldest value.
	 */
	private static final int GRAPH_SAMPLES = 64;
	private static final Logger LOGGER = LogManager.getLogger("AmILagging");

	/**
	 * -1 marks "not yet seeded", so the first reading is taken as-is instead of being averaged
	 * with the sentinel.
	 */
	private double smoothedPing = -1.0;
	private double smoothedFps = -1.0;
	/**
	 * Previous raw ping, -1 before the first sample or when ping was unavailable; jitter is
	 * measured against it.
	 */
	private int lastPing = -1;
	private long lastUpdateMs;
	private long lastDebugMs;
	/**
	 * Circular storage: graphHistoryIndex is the next slot to write and graphHistoryCount how many
	 * slots hold data, capped at GRAPH_SAMPLES.
	 */
	private final int[] graphHistory = new int[GRAPH_SAMPLES];
	private int graphHistoryIndex;
	private int graphHistoryCount;
	/**
	 * Placeholder returned until the first real update, with -1 marking unknown values.
	 */
	private LagSnapshot lastSnapshot = new LagSnapshot(
		0,
		0,
		0,
		-1,
		-1.0D,
		-1.0D,
		-1.0F,
		-1.0F,
		-1.0F,
		LagLevel.GOOD,
		"",
		false
	);

	LagSnapshot sample(class_310 client) {
		long now = class_156.method_658();
		if (now - this.lastUpdateMs < UPDATE_INTERVAL_MS) {
			return this.lastSnapshot;
		}

		this.lastUpdateMs = now;
		// Without a player or network handler the TPS estimate from an earlier connection is
		// dropped, so getEstimatedTps gives -1 until new time packets arrive.
		if (client.field_1724 == null || client.method_1562() == null) {
			ServerTpsEstimator.reset();
		}
		int fps = Math.max(client.method_47599(), 0);
		int ping = getPingMs(client);
		// Unknown ping (-1) counts as 0 for smoothing and levels, while the raw value is what
		// lastPing keeps.
		int normalizedPing = Math.max(ping, 0);

		if (this.smoothedPing < 0.0) {
			this.smoothedPing = normalizedPing;
		} else {
			this.smoothedPing = smooth(this.smoothedPing, normalizedPing);
		}

		if (this.smoothedFps < 0.0) {
			this.smoothedFps = fps;
		} else {
			this.smoothedFps = smooth(this.smoothedFps, fps);
		}

		// Absolute change from the previous raw ping, e.g. 60 then 95 gives 35; it is 0 when no
		// previous ping is known.
		int jitter = this.lastPing < 0 ? 0 : Math.abs(normalizedPing - this.lastPing);
		SystemMetricsSnapshot systemMetrics = SystemMetrics.sample();
		float estimatedTps = ServerTpsEstimator.getEstimatedTps();
		float avgReceived = getAveragePacketsReceived(client);
		float avgSent = getAveragePacketsSent(client);

		LagLevel pingLevel = LagLevel.fromPing(this.smoothedPing);
		LagLevel fpsLevel = LagLevel.fromFps(this.smoothedFps);
		// fromJitter gets the previous ping, which is only overwritten further down.
		LagLevel jitterLevel = LagLevel.fromJitter(this.lastPing, normalizedPing);
		LagLevel wifiLevel = LagLevel.fromWifiSignal(systemMetrics.wifiSignalPercent());
		LagLevel cpuLevel = LagLevel.fromCpuLoad(systemMetrics.cpuLoad());
		LagLevel memoryLevel = LagLevel.fromMemoryUsage(systemMetrics.memoryUsage());
		LagLevel serverTpsLevel = LagLevel.fromServerTps(estimatedTps);
		LagLevel overallLevel = LagLevel.from(
			this.smoothedPing,
			this.smoothedFps,
			this.lastPing,
			normalizedPing,
			systemMetrics.wifiSignalPercent(),
			systemMetrics.cpuLoad(),
			systemMetrics.memoryUsage(),
			estimatedTps
		);
		// Falls back to ALL when there is no config or no mode set.
		LagConfig.TrackMode trackMode = LagConfig.TrackMode.ALL;
		LagConfig config = AmILaggingClient.getConfig();
		if (config != null && config.mode != null) {
			trackMode = config.mode;
		}

		LagLevel shownLevel = switch (trackMode) {
			case SERVER -> serverTpsLevel;
			case PING -> pingLevel;
			case FPS -> fpsLevel;
			case JITTER -> jitterLevel;
			case WIFI -> wifiLevel;
			case CPU -> cpuLevel;
			case MEMORY -> memoryLevel;
			case ALL -> overallLevel;
		};
		pushGraphHistory(computeGraphValue(
			trackMode,
			shownLevel,
			this.smoothedPing,
			this.smoothedFps,
			jitter,
			systemMetrics.wifiSignalPercent(),
			systemMetrics.cpuLoad(),
			systemMetrics.memoryUsage(),
			estimatedTps
		));
		// The level shown for the chosen mode is passed as the overall level, so the flag follows
		// the tracked signal.
		boolean likelyServerIssue = isLikelyServerIssue(
			shownLevel,
			pingLevel,
			jitterLevel,
			serverTpsLevel,
			fpsLevel,
			wifiLevel,
			cpuLevel,
			memoryLevel
		);
		String reasonLabel = resolveReasonLabel(trackMode, pingLevel, fpsLevel, jitterLevel, wifiLevel, cpuLevel, memoryLevel, serverTpsLevel);
		// Written only after every use of the previous ping above; moving it earlier would make
		// jitter always 0.
		this.lastPing = ping;
		this.lastSnapshot = new LagSnapshot(
			(int) Math.round(this.smoothedPing),
			jitter,
			(int) Math.round(this.smoothedFps),
			systemMetrics.wifiSignalPercent(),
			systemMetrics.cpuLoad(),
			systemMetrics.memoryUsage(),
			estimatedTps,
			avgReceived,
			avgSent,
			shownLevel,
			reasonLabel,
			likelyServerIssue
		);
		maybeLogDebug(
			now,
			shownLevel,
			pingLevel,
			fpsLevel,
			jitterLevel,
			wifiLevel,
			cpuLevel,
			memoryLevel,
			serverTpsLevel,
			jitter,
			estimatedTps,
			avgReceived,
			avgSent,
			systemMetrics,
			likelyServerIssue
		);
		return this.lastSnapshot;
	}

	/**
	 * Copies the ring oldest first: while filling, data starts at slot 0; once full, the next slot
	 * to write holds the oldest value. After 70 pushes, count is 64 and index 6, so the copy reads
	 * slots 6..63 then 0..5.
	 */
	int[] getGraphHistory() {
		if (this.graphHistoryCount <= 0) {
			return new int[0];
		}
		int[] ordered = new int[this.graphHistoryCount];
		int start = this.graphHistoryCount == GRAPH_SAMPLES ? this.graphHistoryIndex : 0;
		for (int i = 0; i < this.graphHistoryCount; i++) {
			ordered[i] = this.graphHistory[(start + i) % GRAPH_SAMPLES];
		}
		return ordered;
	}

	/**
	 * Writes at most one line per 5 seconds, and only while the shown level is VERY_LAGGY; the
	 * throttle timestamp moves only when a line is written.
	 */
	private void maybeLogDebug(
		long now,
		LagLevel level,
		LagLevel pingLevel,
		LagLevel fpsLevel,
		LagLevel jitterLevel,
		LagLevel wifiLevel,
		LagLevel cpuLevel,
		LagLevel memoryLevel,
		LagLevel serverTpsLevel,
		int jitter,
		float estimatedTps,
		float avgReceived,
		float avgSent,
		SystemMetricsSnapshot systemMetrics,
		boolean likelyServerIssue
	) {
		if (level != LagLevel.VERY_LAGGY) {
			return;
		}
		if (now - this.lastDebugMs < DEBUG_INTERVAL_MS) {
			return;
		}
		this.lastDebugMs = now;
		LOGGER.info(
			"AmILagging: VERY_LAGGY ping={}ms (lvl={}) fps={} (lvl={}) jitter={}ms (lvl={}) wifi={}%(lvl={}) cpu={} (lvl={}) mem={} (lvl={}) tps={} (lvl={}) pkts={}rx/{}tx serverLikely={}",
			Math.round(this.smoothedPing),
			pingLevel,
			Math.round(this.smoothedFps),
			fpsLevel,
			jitter,
			jitterLevel,
			systemMetrics.wifiSignalPercent(),
			wifiLevel,
			formatPercent(systemMetrics.cpuLoad()),
			cpuLevel,
			formatPercent(systemMetrics.memoryUsage()),
			memoryLevel,
			formatTps(estimatedTps),
			serverTpsLevel,
			formatPackets(avgReceived),
			formatPackets(avgSent),
			likelyServerIssue
		);
	}

	/**
	 * Negative or NaN means unavailable; Locale.ROOT keeps output the same under any locale, e.g.
	 * 0.437 becomes "44%".
	 */
	private static String formatPercent(double value) {
		if (value < 0.0 || Double.isNaN(value)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.0f%%", value * 100.0);
	}

	/**
	 * One decimal place, "n/a" when the reading is missing.
	 */
	private static String formatPackets(float value) {
		if (value < 0.0f || Float.isNaN(value)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.1f", value);
	}

	private static String formatTps(float value) {
		if (value < 0.0f || Float.isNaN(value)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static double smooth(double current, double next) {
		return current * (1.0 - SMOOTHING) + next * SMOOTHING;
	}

	/**
	 * Returns -1 when there is no player, no network handler or no list entry for the player's id;
	 * otherwise it returns the entry's method_2959 value.
	 */
	private static int getPingMs(class_310 client) {
		if (client.field_1724 == null) {
			return -1;
		}
		class_634 handler = client.method_1562();
		if (handler == null) {
			return -1;
		}
		class_640 entry = handler.method_2871(client.field_1724.method_5667());
		if (entry == null) {
			return -1;
		}
		return entry.method_2959();
	}

	/**
	 * -1 signals that no handler or connection exists.
	 */
	private static float getAveragePacketsReceived(class_310 client) {
		class_634 handler = client.method_1562();
		if (handler == null) {
			return -1.0f;
		}
		class_2535 connection = handler.method_48296();
		if (connection == null) {
			return -1.0f;
		}
		return connection.method_10762();
	}

	private static float getAveragePacketsSent(class_310 client) {
		class_634 handler = client.method_1562();
		if (handler == null) {
			return -1.0f;
		}
		class_2535 connection = handler.method_48296();
		if (connection == null) {
			return -1.0f;
		}
		return connection.method_10745();
	}

	/**
	 * Values clamp to 0..1000 before storage, and the write index wraps to 0 after slot 63.
	 */
	private void pushGraphHistory(int value) {
		this.graphHistory[this.graphHistoryIndex] = clamp(value, 0, 1000);
		this.graphHistoryIndex = (this.graphHistoryIndex + 1) % GRAPH_SAMPLES;
		if (this.graphHistoryCount < GRAPH_SAMPLES) {
			this.graphHistoryCount += 1;
		}
	}

	/**
	 * Scores every signal on a 0..1000 scale where higher means worse, then takes the tracked one
	 * or, for ALL, the maximum of all seven.
	 */
	private static int computeGraphValue(
		LagConfig.TrackMode trackMode,
		LagLevel shownLevel,
		double smoothedPing,
		double smoothedFps,
		int jitter,
		int wifiSignalPercent,
		double cpuLoad,
		double memoryUsage,
		float estimatedTps
	) {
		double pingScore = scorePing(smoothedPing);
		double fpsScore = scoreFps(smoothedFps);
		double jitterScore = scoreJitter(jitter);
		double wifiScore = scoreWifi(wifiSignalPercent);
		double cpuScore = scoreCpu(cpuLoad);
		double memoryScore = scoreMemory(memoryUsage);
		double serverTpsScore = scoreServerTps(estimatedTps);

		double value = switch (trackMode) {
			case SERVER -> serverTpsScore;
			case PING -> pingScore;
			case FPS -> fpsScore;
			case JITTER -> jitterScore;
			case WIFI -> wifiScore;
			case CPU -> cpuScore;
			case MEMORY -> memoryScore;
			case ALL -> Math.max(
				pingScore,
				Math.max(fpsScore, Math.max(jitterScore, Math.max(wifiScore, Math.max(cpuScore, Math.max(memoryScore, serverTpsScore)))))
			);
		};

		// Keep graph shape aligned with discrete lag level while preserving continuous movement.
		if (shownLevel.bars() <= 1) {
			// 1 or fewer bars lifts the value to at least 900, 2 to 600, 3 to 350; e.g. a ping
			// score of 400 with 2 bars plots at 600. More bars leave the score as it is.
			value = Math.max(value, 900);
		} else if (shownLevel.bars() == 2) {
			value = Math.max(value, 600);
		} else if (shownLevel.bars() == 3) {
			value = Math.max(value, 350);
		}

		return clamp(value, 0, 1000);
	}

	/**
	 * Linear bands that meet at their ends, so the curve has no jumps: 115 ms lies in 80..150, t =
	 * 0.5, giving 250 + 300*0.5 = 400. Pings over 700 ms score 1000.
	 */
	private static double scorePing(double pingMs) {
		if (pingMs <= 80.0) return mapRange(pingMs, 0.0, 80.0, 80.0, 250.0);
		if (pingMs <= 150.0) return mapRange(pingMs, 80.0, 150.0, 250.0, 550.0);
		if (pingMs <= 250.0) return mapRange(pingMs, 150.0, 250.0, 550.0, 800.0);
		if (pingMs <= 400.0) return mapRange(pingMs, 250.0, 400.0, 800.0, 960.0);
		return mapRange(Math.min(pingMs, 700.0), 400.0, 700.0, 960.0, 1000.0);
	}

	/**
	 * Reversed mapping, so more frames score lower; above 240 fps t clamps to 1 and the score
	 * stays 70, and negative fps counts as 0 (score 1000).
	 */
	private static double scoreFps(double fps) {
		if (fps >= 55.0) return mapRange(fps, 55.0, 240.0, 250.0, 70.0);
		if (fps >= 45.0) return mapRange(fps, 45.0, 55.0, 550.0, 250.0);
		if (fps >= 30.0) return mapRange(fps, 30.0, 45.0, 800.0, 550.0);
		if (fps >= 20.0) return mapRange(fps, 20.0, 30.0, 950.0, 800.0);
		return mapRange(Math.max(fps, 0.0), 0.0, 20.0, 1000.0, 950.0);
	}

	/**
	 * 35 ms falls in the first band: 100 + 150*35/60 = 187.5. Jitter over 600 ms scores 1000.
	 */
	private static double scoreJitter(int jitterMs) {
		int jitter = Math.max(jitterMs, 0);
		if (jitter <= 60) return mapRange(jitter, 0.0, 60.0, 100.0, 250.0);
		if (jitter <= 120) return mapRange(jitter, 60.0, 120.0, 250.0, 550.0);
		if (jitter <= 200) return mapRange(jitter, 120.0, 200.0, 550.0, 800.0);
		if (jitter <= 300) return mapRange(jitter, 200.0, 300.0, 800.0, 950.0);
		return mapRange(Math.min(jitter, 600), 300.0, 600.0, 950.0, 1000.0);
	}

	/**
	 * A negative percent scores 100, the lowest jitter score, so it never raises the ALL maximum.
	 * 72% sits in 65..80: 550 - 300*(7/15) = 410.
	 */
	private static double scoreWifi(int percent) {
		if (percent < 0) return 100.0;
		int p = clamp(percent, 0, 100);
		if (p >= 80) return mapRange(p, 80.0, 100.0, 250.0, 120.0);
		if (p >= 65) return mapRange(p, 65.0, 80.0, 550.0, 250.0);
		if (p >= 50) return mapRange(p, 50.0, 65.0, 800.0, 550.0);
		if (p >= 35) return mapRange(p, 35.0, 50.0, 950.0, 800.0);
		return mapRange(p, 0.0, 35.0, 1000.0, 950.0);
	}

	/**
	 * Load is capped at 1.2; 0.8 falls in 0.75..0.90, giving 550 + 250*(0.05/0.15), about 633.
	 */
	private static double scoreCpu(double load) {
		if (load < 0.0 || Double.isNaN(load)) return 100.0;
		double l = Math.min(Math.max(load, 0.0), 1.2);
		if (l <= 0.60) return mapRange(l, 0.0, 0.60, 80.0, 250.0);
		if (l <= 0.75) return mapRange(l, 0.60, 0.75, 250.0, 550.0);
		if (l <= 0.90) return mapRange(l, 0.75, 0.90, 550.0, 800.0);
		if (l <= 0.97) return mapRange(l, 0.90, 0.97, 800.0, 950.0);
		return mapRange(l, 0.97, 1.20, 950.0, 1000.0);
	}

	/**
	 * Same shape as the CPU curve with higher lower bands: 0.85 gives 550 + 250*0.5 = 675.
	 */
	private static double scoreMemory(double usage) {
		if (usage < 0.0 || Double.isNaN(usage)) return 100.0;
		double m = Math.min(Math.max(usage, 0.0), 1.2);
		if (m <= 0.70) return mapRange(m, 0.0, 0.70, 80.0, 250.0);
		if (m <= 0.80) return mapRange(m, 0.70, 0.80, 250.0, 550.0);
		if (m <= 0.90) return mapRange(m, 0.80, 0.90, 550.0, 800.0);
		if (m <= 0.95) return mapRange(m, 0.90, 0.95, 800.0, 950.0);
		return mapRange(m, 0.95, 1.20, 950.0, 1000.0);
	}

	/**
	 * TPS 17 lies in 16..18: 800 - 250*0.5 = 675; 20.5 or more scores 80.
	 */
	private static double scoreServerTps(float tps) {
		if (tps < 0.0f || Float.isNaN(tps)) return 100.0;
		float p = Math.max(tps, 0.0f);
		if (p >= 19.5f) return mapRange(p, 19.5, 20.5, 250.0, 80.0);
		if (p >= 18.0f) return mapRange(p, 18.0, 19.5, 550.0, 250.0);
		if (p >= 16.0f) return mapRange(p, 16.0, 18.0, 800.0, 550.0);
		if (p >= 13.0f) return mapRange(p, 13.0, 16.0, 950.0, 800.0);
		return mapRange(p, 0.0, 13.0, 1000.0, 950.0);
	}

	/**
	 * Rounds after clamping, e.g. 599.6 becomes 600.
	 */
	private static int clamp(double value, int min, int max) {
		return (int) Math.round(Math.max(min, Math.min(max, value)));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Linear interpolation with t clamped to 0..1, so inputs outside the range stick to the
	 * nearest end; an empty or reversed input range returns outMin.
	 */
	private static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
		if (inMax <= inMin) {
			return outMin;
		}
		double t = (value - inMin) / (inMax - inMin);
		t = Math.max(0.0, Math.min(1.0, t));
		return outMin + (outMax - outMin) * t;
	}

	/**
	 * Only a strictly higher severity replaces the current pick, so ties keep the earlier signal
	 * in the order ping, FPS, jitter, Wi-Fi, CPU, memory, server TPS; equal ping and server
	 * severities give PING.
	 */
	private static LagConfig.TrackMode pickWorstMode(
		LagLevel pingLevel,
		LagLevel fpsLevel,
		LagLevel jitterLevel,
		LagLevel wifiLevel,
		LagLevel cpuLevel,
		LagLevel memoryLevel,
		LagLevel serverTpsLevel
	) {
		LagConfig.TrackMode worst = LagConfig.TrackMode.PING;
		int severity = pingLevel.severity();
		if (fpsLevel.severity() > severity) {
			worst = LagConfig.TrackMode.FPS;
			severity = fpsLevel.severity();
		}
		if (jitterLevel.severity() > severity) {
			worst = LagConfig.TrackMode.JITTER;
			severity = jitterLevel.severity();
		}
		if (wifiLevel.severity() > severity) {
			worst = LagConfig.TrackMode.WIFI;
			severity = wifiLevel.severity();
		}
		if (cpuLevel.severity() > severity) {
			worst = LagConfig.TrackMode.CPU;
			severity = cpuLevel.severity();
		}
		if (memoryLevel.severity() > severity) {
			worst = LagConfig.TrackMode.MEMORY;
			severity = memoryLevel.severity();
		}
		if (serverTpsLevel.severity() > severity) {
			worst = LagConfig.TrackMode.SERVER;
		}
		return worst;
	}

	private static LagLevel worstOf(LagLevel... levels) {
		LagLevel worst = levels[0];
		for (LagLevel level : levels) {
			if (level.severity() > worst.severity()) {
				worst = level;
			}
		}
		return worst;
	}

	/**
	 * SERVER, PING and JITTER get fixed text and other modes use label(); ALL first picks the
	 * worst signal and labels it the same way.
	 */
	private static String resolveReasonLabel(
		LagConfig.TrackMode mode,
		LagLevel pingLevel,
		LagLevel fpsLevel,
		LagLevel jitterLevel,
		LagLevel wifiLevel,
		LagLevel cpuLevel,
		LagLevel memoryLevel,
		LagLevel serverTpsLevel
	) {
		if (mode == LagConfig.TrackMode.SERVER) {
			return "SERVER TPS";
		}
		if (mode == LagConfig.TrackMode.PING) {
			return "PING";
		}
		if (mode == LagConfig.TrackMode.JITTER) {
			return "PING JITTER";
		}
		if (mode == LagConfig.TrackMode.ALL) {
			LagConfig.TrackMode worst = pickWorstMode(pingLevel, fpsLevel, jitterLevel, wifiLevel, cpuLevel, memoryLevel, serverTpsLevel);
			return switch (worst) {
				case SERVER -> "SERVER TPS";
				case PING -> "PING";
				case JITTER -> "PING JITTER";
				default -> worst.label();
			};
		}
		return mode.label();
	}

	/**
	 * True only when the shown level is at least LAGGY, server TPS is at least LAGGY and none of
	 * FPS, Wi-Fi, CPU or memory reaches LAGGY, so the local side looks fine while the server lags.
	 */
	private static boolean isLikelyServerIssue(
		LagLevel overallLevel,
		LagLevel pingLevel,
		LagLevel jitterLevel,
		LagLevel serverTpsLevel,
		LagLevel fpsLevel,
		LagLevel wifiLevel,
		LagLevel cpuLevel,
		LagLevel memoryLevel
	) {
		if (overallLevel.severity() < LagLevel.LAGGY.severity()) {
			return false;
		}

		boolean serverSignalsBad = serverTpsLevel.severity() >= LagLevel.LAGGY.severity();
		boolean localSignalsBad = fpsLevel.severity() >= LagLevel.LAGGY.severity()
			|| wifiLevel.severity() >= LagLevel.LAGGY.severity()
			|| cpuLevel.severity() >= LagLevel.LAGGY.severity()
			|| memoryLevel.severity() >= LagLevel.LAGGY.severity();

		return serverSignalsBad && !localSignalsBad;
	}
}
