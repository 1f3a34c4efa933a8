package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.LocalServer;

/**
 * Stand-in for the Minecraft client: starts the mods, joins a stand-in server or stays offline,
 * and runs a game loop that draws each frame's HUD into an image of the scaled window.
 */
public class class_310 {
	private static final class_9779 TICK_COUNTER = new class_9779() {
	};
	private static class_310 instance;

	public final class_315 field_1690 = new class_315();
	public final class_327 field_1772 = new class_327();
	public final List<class_304> keyBindings = new ArrayList<>();
	public class_746 field_1724;
	public class_437 field_1755;
	public int frameRate = 60;
	private final class_1041 window;
	private class_634 networkHandler;
	private LocalServer server;
	private int currentFps;
	private int frameCounter;
	private long nextFpsUpdateMs;

	/**
	 * The mods' client entrypoints run here, as they do while the game starts.
	 */
	public class_310(Path gameDir, int scaledWidth, int scaledHeight) {
		instance = this;
		window = new class_1041(scaledWidth, scaledHeight);
		FabricLoader.getInstance().launch(gameDir);
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	/**
	 * The frames counted over the last whole second.
	 */
	public int method_47599() {
		return currentFps;
	}

	public class_1041 method_22683() {
		return window;
	}

	/**
	 * Shows a screen, or none: the screen takes the window's size and sets up its buttons anew.
	 */
	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) {
			screen.field_22789 = window.method_4486();
			screen.field_22790 = window.method_4502();
			screen.buttons.clear();
			screen.method_25426();
		}
	}

	public void join(LocalServer server) {
		this.server = server;
		field_1724 = new class_746();
		class_640 entry = new class_640(field_1724.method_5667());
		networkHandler = new class_634(new class_2535(), entry);
		server.connect(networkHandler.method_48296(), entry);
	}

	public void disconnect() {
		server.stop();
		field_1724 = null;
		networkHandler = null;
	}

	/**
	 * Holds or lets go of a key: the registered bindings on that key are pressed while it is held.
	 */
	public void holdKey(int code, boolean held) {
		for (class_304 binding : keyBindings) {
			if (binding.code == code) {
				binding.pressed = held;
			}
		}
	}

	/**
	 * Plays for the given time at frameRate frames a second and returns the last frame.
	 */
	public class_332 play(double seconds) {
		long frameNanos = 1_000_000_000L / frameRate;
		long next = System.nanoTime();
		long end = next + (long) (seconds * 1_000_000_000L);
		class_332 frame = null;
		while (next < end) {
			LockSupport.parkNanos(next - System.nanoTime());
			frame = renderFrame();
			// A late frame delays the next one; the loop never renders faster to catch up.
			next = Math.max(next + frameNanos, System.nanoTime());
		}
		return frame;
	}

	private class_332 renderFrame() {
		class_332 context = new class_332(window.method_4486(), window.method_4502());
		for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) {
			callback.onHudRender(context, TICK_COUNTER);
		}
		frameCounter++;
		long now = class_156.method_658();
		if (nextFpsUpdateMs == 0L) {
			nextFpsUpdateMs = now + 1000L;
		}
		if (now >= nextFpsUpdateMs) {
			currentFps = frameCounter;
			frameCounter = 0;
			nextFpsUpdateMs = now + 1000L;
			if (networkHandler != null) {
				networkHandler.method_48296().updateStats();
			}
		}
		return context;
	}
}
