/*
 * Reports a Wi-Fi signal strength as a percentage, or -1 when unknown, by running platform
 * command-line tools and parsing their output with regexes. getSignalPercent always returns the
 * cached value at once and, when the interval has passed and no read is running, queues a refresh
 * on one background daemon thread; LAST_SIGNAL, LAST_UPDATE and IN_PROGRESS are shared between
 * callers and that thread. readSignalPercent picks the Windows, macOS or Linux reader from
 * os.name, and each reader tries its tools in order, falling back when output is null or
 * unmatched. dBm readings are converted to percent and results pass through clampPercent.
 */
package com.solraro.amilagging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_156;

final class WifiSignalReader {
	private static final long UPDATE_INTERVAL_MS = 5000;
	private static final int COMMAND_TIMEOUT_MS = 1200;

	/**
	 * Stays -1 until a read succeeds; a failed read keeps the previous value rather than resetting
	 * it.
	 */
	private static final AtomicInteger LAST_SIGNAL = new AtomicInteger(-1);
	private static final AtomicLong LAST_UPDATE = new AtomicLong(0);
	private static final AtomicBoolean IN_PROGRESS = new AtomicBoolean(false);
	/**
	 * One thread runs reads one at a time, and as a daemon it never keeps the JVM alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "am-i-lagging-wifi");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static final Pattern NETSH_SIGNAL = Pattern.compile("(?im)^\\s*Signal\\s*:\\s*(\\d+)%");
	/**
	 * Terse nmcli output marks the row in use with "*" or "yes" before the signal column, as in
	 * "*:72".
	 */
	private static final Pattern NMCLI_ACTIVE = Pattern.compile("(?m)^(\\*|yes):(\\d+)");
	private static final Pattern AIRPORT_RSSI = Pattern.compile("(?im)^\\s*agrCtlRSSI:\\s*(-?\\d+)");
	private static final Pattern WDUTIL_RSSI = Pattern.compile("(?im)^\\s*RSSI\\s*:\\s*(-?\\d+)");
	/**
	 * For example "Link Quality=42/70" gives group 1 = 42 and group 2 = 70.
	 */
	private static final Pattern IWCONFIG_QUALITY = Pattern.compile("(?im)Link Quality=(\\d+)/(\\d+)");
	private static final Pattern IWCONFIG_DBM = Pattern.compile("(?im)Signal level=(-?\\d+)\\s*dBm");

	private WifiSignalReader() {
	}

	static int getSignalPercent() {
		long now = class_156.method_658();
		// compareAndSet lets only one caller queue a read; concurrent callers just get the cached
		// value.
		if (now - LAST_UPDATE.get() >= UPDATE_INTERVAL_MS && IN_PROGRESS.compareAndSet(false, true)) {
			EXECUTOR.execute(() -> {
				try {
					int result = readSignalPercent();
					if (result >= 0) {
						LAST_SIGNAL.set(result);
					}
				} finally {
					// Set in finally so a failed or throwing read still waits a full interval
					// before retrying; IN_PROGRESS is cleared after it so no caller sees the old
					// timestamp with the flag free and queues a duplicate.
					LAST_UPDATE.set(class_156.method_658());
					IN_PROGRESS.set(false);
				}
			});
		}

		return LAST_SIGNAL.get();
	}

	private static int readSignalPercent() {
		// The empty default means an unknown os.name falls through to the Linux reader.
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.contains("win")) {
			return readWindows();
		}
		if (os.contains("mac")) {
			return readMac();
		}
		return readLinux();
	}

	private static int readWindows() {
		String output = runCommand(COMMAND_TIMEOUT_MS, "netsh", "wlan", "show", "interfaces");
		if (output == null) {
			return -1;
		}

		Matcher matcher = NETSH_SIGNAL.matcher(output);
		if (matcher.find()) {
			return clampPercent(parseIntSafe(matcher.group(1)));
		}
		return -1;
	}

	private static int readLinux() {
		String output = runCommand(COMMAND_TIMEOUT_MS, "nmcli", "-t", "-f", "IN-USE,SIGNAL", "dev", "wifi");
		if (output != null) {
			Matcher matcher = NMCLI_ACTIVE.matcher(output);
			if (matcher.find()) {
				return clampPercent(parseIntSafe(matcher.group(2)));
			}
		}

		output = runCommand(COMMAND_TIMEOUT_MS, "iwconfig");
		if (output == null) {
			return -1;
		}

		Matcher quality = IWCONFIG_QUALITY.matcher(output);
		if (quality.find()) {
			int num = parseIntSafe(quality.group(1));
			int den = parseIntSafe(quality.group(2));
			if (den > 0) {
				// For 42/70: 0.6 * 100 = 60.
				return clampPercent((int) Math.round((double) num / den * 100.0));
			}
		}

		Matcher dbm = IWCONFIG_DBM.matcher(output);
		if (dbm.find()) {
			int value = parseIntSafe(dbm.group(1));
			return clampPercent(dbmToPercent(value));
		}

		return -1;
	}

	private static int readMac() {
		String output = runCommand(
			COMMAND_TIMEOUT_MS,
			"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport",
			"-I"
		);
		if (output != null) {
			Matcher matcher = AIRPORT_RSSI.matcher(output);
			if (matcher.find()) {
				int dbm = parseIntSafe(matcher.group(1));
				return clampPercent(dbmToPercent(dbm));
			}
		}

		output = runCommand(COMMAND_TIMEOUT_MS, "/usr/bin/wdutil", "info");
		if (output == null) {
			return -1;
		}

		Matcher matcher = WDUTIL_RSSI.matcher(output);
		if (matcher.find()) {
			int dbm = parseIntSafe(matcher.group(1));
			return clampPercent(dbmToPercent(dbm));
		}

		return -1;
	}

	private static String runCommand(int timeoutMs, String... command) {
		try {
			Process process = new ProcessBuilder(command)
				.redirectErrorStream(true)
				.start();
			// On timeout the process is killed and null returned, so the caller moves to its next
			// tool.
			boolean finished = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
			if (!finished) {
				process.destroyForcibly();
				return null;
			}

			StringBuilder output = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					output.append(line).append('\n');
				}
			}

			return output.toString();
		} catch (Exception ignored) {
			return null;
		}
	}

	private static int parseIntSafe(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception ignored) {
			return -1;
		}
	}

	private static int clampPercent(int value) {
		// Negative input becomes the -1 sentinel, not 0.
		if (value < 0) {
			return -1;
		}
		if (value > 100) {
			return 100;
		}
		return value;
	}

	// Maps -100 dBm .. -50 dBm linearly onto 0 .. 100 percent.
	private static int dbmToPercent(int dbm) {
		// For example -70 dBm gives 30 * 2 = 60; -40 gives 120, capped to 100; -110 gives -20,
		// raised to 0.
		int percent = (dbm + 100) * 2;
		if (percent < 0) {
			return 0;
		}
		if (percent > 100) {
			return 100;
		}
		return percent;
	}
}
