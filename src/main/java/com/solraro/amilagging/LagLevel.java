/*
 * Grades each metric into one of five levels and combines them by taking the most severe. Each
 * level carries how many of the four indicator bars to light, an ARGB color, and a severity rank
 * that worst uses to compare levels. Five of the seven graders (jitter, Wi-Fi, CPU, memory and
 * TPS) return GOOD for negative input, so those metrics cannot raise the level when no reading is
 * supplied.
 */
package com.solraro.amilagging;

enum LagLevel {
	GOOD(4, 0xFF4CAF50, 1),
	OK(3, 0xFFFFC107, 2),
	SLIGHTLY_LAGGY(2, 0xFFFF9800, 3),
	LAGGY(1, 0xFFF57C00, 4),
	VERY_LAGGY(1, 0xFFFF1744, 5);

	private final int bars;
	private final int color;
	/**
	 * Orders levels for worst; the rank rises from 1 for GOOD to 5 for VERY_LAGGY.
	 */
	private final int severity;

	LagLevel(int bars, int color, int severity) {
		this.bars = bars;
		this.color = color;
		this.severity = severity;
	}

	int bars() {
		return bars;
	}

	int color() {
		return color;
	}

	int severity() {
		return severity;
	}

	/**
	 * Each argument goes to its own grader; jitter here is the absolute difference between the two
	 * ping samples.
	 */
	static LagLevel from(
		double pingMs,
		double fps,
		int lastPing,
		int currentPing,
		int wifiSignalPercent,
		double cpuLoad,
		double memoryUsage,
		float serverTps
	) {
		LagLevel pingLevel = fromPing(pingMs);
		LagLevel fpsLevel = fromFps(fps);
		LagLevel jitterLevel = fromJitter(lastPing, currentPing);
		LagLevel wifiLevel = fromWifiSignal(wifiSignalPercent);
		LagLevel cpuLevel = fromCpuLoad(cpuLoad);
		LagLevel memoryLevel = fromMemoryUsage(memoryUsage);
		LagLevel serverTpsLevel = fromServerTps(serverTps);
		return worst(pingLevel, fpsLevel, jitterLevel, wifiLevel, cpuLevel, memoryLevel, serverTpsLevel);
	}

	static LagLevel fromPing(double pingMs) {
		// Bounds are inclusive: exactly 80 ms is GOOD, while 80.1 is OK.
		if (pingMs <= 80.0D) {
			return GOOD;
		}
		if (pingMs <= 150.0D) {
			return OK;
		}
		if (pingMs <= 250.0D) {
			return SLIGHTLY_LAGGY;
		}
		if (pingMs <= 400.0D) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	/**
	 * A NaN or negative fps fails every check and falls through to VERY_LAGGY.
	 */
	static LagLevel fromFps(double fps) {
		if (fps >= 55.0D) {
			return GOOD;
		}
		if (fps >= 45.0D) {
			return OK;
		}
		if (fps >= 30.0D) {
			return SLIGHTLY_LAGGY;
		}
		if (fps >= 20.0D) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	static LagLevel fromJitter(int lastPing, int currentPing) {
		// A negative previous ping skips the jitter check; otherwise, e.g., 40 then 170 gives a
		// jitter of 130, which is SLIGHTLY_LAGGY.
		if (lastPing < 0) {
			return GOOD;
		}

		int jitter = Math.abs(currentPing - lastPing);
		if (jitter <= 60) {
			return GOOD;
		}
		if (jitter <= 120) {
			return OK;
		}
		if (jitter <= 200) {
			return SLIGHTLY_LAGGY;
		}
		if (jitter <= 300) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	static LagLevel fromWifiSignal(int percent) {
		// Negative input returns GOOD, unlike 0, which falls through to VERY_LAGGY.
		if (percent < 0) {
			return GOOD;
		}
		if (percent >= 80) {
			return GOOD;
		}
		if (percent >= 65) {
			return OK;
		}
		if (percent >= 50) {
			return SLIGHTLY_LAGGY;
		}
		if (percent >= 35) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	static LagLevel fromCpuLoad(double load) {
		// Load is a fraction: 0.80 falls in (0.75, 0.90] and gives SLIGHTLY_LAGGY.
		if (load < 0.0D || Double.isNaN(load)) {
			return GOOD;
		}
		if (load <= 0.60D) {
			return GOOD;
		}
		if (load <= 0.75D) {
			return OK;
		}
		if (load <= 0.90D) {
			return SLIGHTLY_LAGGY;
		}
		if (load <= 0.97D) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	static LagLevel fromMemoryUsage(double usage) {
		if (usage < 0.0D || Double.isNaN(usage)) {
			return GOOD;
		}
		if (usage <= 0.70D) {
			return GOOD;
		}
		if (usage <= 0.80D) {
			return OK;
		}
		if (usage <= 0.90D) {
			return SLIGHTLY_LAGGY;
		}
		if (usage <= 0.95D) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	static LagLevel fromServerTps(float serverTps) {
		// Thresholds count down from 19.5, so 17.0 TPS is SLIGHTLY_LAGGY.
		if (serverTps < 0.0F || Float.isNaN(serverTps)) {
			return GOOD;
		}
		if (serverTps >= 19.5F) {
			return GOOD;
		}
		if (serverTps >= 18.0F) {
			return OK;
		}
		if (serverTps >= 16.0F) {
			return SLIGHTLY_LAGGY;
		}
		if (serverTps >= 13.0F) {
			return LAGGY;
		}
		return VERY_LAGGY;
	}

	/**
	 * Strictly greater keeps the first of equal severities; an empty array would fail on
	 * levels[0], but from always passes seven levels.
	 */
	private static LagLevel worst(LagLevel... levels) {
		LagLevel worst = levels[0];
		for (LagLevel level : levels) {
			if (level.severity > worst.severity) {
				worst = level;
			}
		}
		return worst;
	}
}
