package net.minecraft.server;

import java.util.concurrent.locks.LockSupport;

import net.minecraft.class_2535;
import net.minecraft.class_2761;
import net.minecraft.class_640;

/**
 * Stand-in for a Minecraft server: ticks at a chosen rate, sends the world time every 20 ticks
 * and reports the player's latency, the next value of a list at each tick.
 */
public final class LocalServer {
	private final int tickRate;
	private final int[] latencies;
	private volatile boolean running;

	public LocalServer(int tickRate, int... latencies) {
		this.tickRate = tickRate;
		this.latencies = latencies;
	}

	public void connect(class_2535 connection, class_640 player) {
		player.latency = latencies[0];
		running = true;
		Thread thread = new Thread(() -> run(connection, player), "Server thread");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
	}

	private void run(class_2535 connection, class_640 player) {
		long tickNanos = 1_000_000_000L / tickRate;
		long next = System.nanoTime();
		for (long tick = 0; running; tick++) {
			player.latency = latencies[(int) (tick % latencies.length)];
			if (tick % 20 == 0) {
				connection.receive(new class_2761(tick));
			}
			next += tickNanos;
			LockSupport.parkNanos(next - System.nanoTime());
		}
	}
}
