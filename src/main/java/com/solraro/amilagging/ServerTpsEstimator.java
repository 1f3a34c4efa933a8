/*
 * Estimates server ticks per second by dividing the server-time ticks between two world-time
 * packets by the milliseconds between their arrivals, and folds each value into an average
 * weighted 0.25 toward the new one. State is static and every method synchronized, so packet
 * handling and readers share one estimate. getEstimatedTps reports -1 until an estimate exists or
 * after 6 seconds without a packet.
 */
package com.solraro.amilagging;

import net.minecraft.class_156;
import net.minecraft.class_2761;

public final class ServerTpsEstimator {
	private static final double SMOOTHING = 0.25;
	private static final long STALE_AFTER_MS = 6_000L;

	private static long lastPacketAtMs = -1L;
	private static long lastServerTime = Long.MIN_VALUE;
	private static double smoothedTps = -1.0;

	private ServerTpsEstimator() {
	}

	public static synchronized void onWorldTimeUpdate(class_2761 packet) {
		long now = class_156.method_658();
		long serverTime = packet.comp_3219();

		if (lastPacketAtMs > 0L && lastServerTime != Long.MIN_VALUE) {
			long dtMs = now - lastPacketAtMs;
			long dtTicks = serverTime - lastServerTime;
			// Skips pairs with no elapsed time, a backwards or stalled server clock, or a jump
			// over 2400 ticks; e.g. 40 ticks over 2000 ms gives 20 TPS.
			if (dtMs > 0L && dtTicks > 0L && dtTicks <= 2_400L) {
				double instantTps = (dtTicks * 1000.0) / dtMs;
				instantTps = clamp(instantTps, 0.0, 40.0);
				if (smoothedTps < 0.0) {
					smoothedTps = instantTps;
				} else {
					smoothedTps = smooth(smoothedTps, instantTps);
				}
			}
		}

		lastPacketAtMs = now;
		lastServerTime = serverTime;
	}

	public static synchronized float getEstimatedTps() {
		if (smoothedTps < 0.0) {
			return -1.0f;
		}
		if (lastPacketAtMs < 0L || class_156.method_658() - lastPacketAtMs > STALE_AFTER_MS) {
			return -1.0f;
		}
		return (float) smoothedTps;
	}

	public static synchronized void reset() {
		lastPacketAtMs = -1L;
		lastServerTime = Long.MIN_VALUE;
		smoothedTps = -1.0;
	}

	private static double smooth(double current, double next) {
		return current * (1.0 - SMOOTHING) + next * SMOOTHING;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}
}
