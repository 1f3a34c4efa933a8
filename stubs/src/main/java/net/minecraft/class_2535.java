package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's client connection: hands each packet from the server to the network
 * handler and averages the packets per second.
 */
public final class class_2535 {
	private final AtomicInteger received = new AtomicInteger();
	private volatile float averageReceived;
	private class_634 listener;

	void setListener(class_634 listener) {
		this.listener = listener;
	}

	public void receive(class_2761 packet) {
		received.incrementAndGet();
		listener.method_11079(packet);
	}

	/**
	 * Called once a second by the client.
	 */
	void updateStats() {
		averageReceived = received.getAndSet(0);
	}

	public float method_10762() {
		return averageReceived;
	}

	/**
	 * The stand-in client sends no packets of its own.
	 */
	public float method_10745() {
		return 0.0F;
	}
}
