package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's player-list entry: a player's latency as the server last reported it.
 */
public final class class_640 {
	public final UUID profileId;
	public volatile int latency;

	public class_640(UUID profileId) {
		this.profileId = profileId;
	}

	public int method_2959() {
		return latency;
	}
}
