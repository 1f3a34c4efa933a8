/*
 * Gathers one SystemMetricsSnapshot of system CPU load, heap usage ratio and Wi-Fi signal. CPU
 * load or heap usage that cannot be read becomes -1. The OS bean is looked up once, and a failed
 * cast leaves it null, so CPU load then stays -1.
 */
package com.solraro.amilagging;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

final class SystemMetrics {
	private static final OperatingSystemMXBean OS_BEAN = loadOsBean();

	private SystemMetrics() {
	}

	static SystemMetricsSnapshot sample() {
		double cpuLoad = -1.0;
		double memoryUsage = readHeapUsage();

		if (OS_BEAN != null) {
			cpuLoad = OS_BEAN.getSystemCpuLoad();
		}

		int wifiSignal = WifiSignalReader.getSignalPercent();
		return new SystemMetricsSnapshot(cpuLoad, memoryUsage, wifiSignal);
	}

	private static OperatingSystemMXBean loadOsBean() {
		try {
			return (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Used heap over max heap, e.g. 3 GiB of 4 GiB gives 0.75; an undefined max (getMax returns
	 * -1) yields -1, and the ratio is capped at 1.0.
	 */
	private static double readHeapUsage() {
		try {
			MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
			MemoryUsage heap = memoryMXBean.getHeapMemoryUsage();
			long max = heap.getMax();
			if (max <= 0L || max == Long.MAX_VALUE) {
				return -1.0;
			}
			double usage = (double) heap.getUsed() / max;
			if (usage < 0.0) {
				return -1.0;
			}
			if (usage > 1.0) {
				return 1.0;
			}
			return usage;
		} catch (Exception ignored) {
			return -1.0;
		}
	}
}
