/*
 * Immutable holder for one reading; SystemMetrics puts -1 for unreadable CPU load or heap usage.
 */
package com.solraro.amilagging;

record SystemMetricsSnapshot(
	double cpuLoad,
	double memoryUsage,
	int wifiSignalPercent
) {
}
