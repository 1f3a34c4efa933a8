/*
 * Immutable result of one LagMonitor update, with smoothed ping and fps rounded to whole numbers.
 */
package com.solraro.amilagging;

record LagSnapshot(
	int pingMs,
	int jitterMs,
	int fps,
	int wifiSignalPercent,
	double cpuLoad,
	double memoryUsage,
	float serverTps,
	float packetsReceivedPerSecond,
	float packetsSentPerSecond,
	LagLevel level,
	String reason,
	boolean serverLikelyIssue
) {
}
