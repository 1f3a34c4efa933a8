package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's client play network handler: takes the server's packets and holds the
 * player list, here the client's own entry.
 */
public class class_634 {
	private final class_2535 connection;
	private final class_640 playerEntry;

	public class_634(class_2535 connection, class_640 playerEntry) {
		this.connection = connection;
		this.playerEntry = playerEntry;
		connection.setListener(this);
	}

	/**
	 * The stand-in keeps no world whose time the packet would set; the mods' mixins read it here.
	 */
	public void method_11079(class_2761 packet) {
	}

	public class_640 method_2871(UUID uuid) {
		return playerEntry.profileId.equals(uuid) ? playerEntry : null;
	}

	public class_2535 method_48296() {
		return connection;
	}
}
