package net.minecraft.client.main;

import com.terraformersmc.modmenu.ModMenu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.server.LocalServer;

/**
 * Stand-in for Minecraft's launcher entry point: starts the client with the mods on the class
 * path, then plays as its options say (README.md lists them).
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> options = new HashMap<>();
		for (int i = 0; i < args.length; i++) {
			boolean flag = i + 1 == args.length || args[i + 1].startsWith("--");
			options.put(args[i].substring(2), flag ? "" : args[++i]);
		}

		// The game takes its window size from --width and --height; this stub fixes 427 by 240
		// scaled pixels.
		class_310 client = new class_310(Path.of(options.getOrDefault("gameDir", ".")), 427, 240);
		for (class_304 binding : client.keyBindings) {
			String category = "key.category." + binding.category.id().namespace() + "." + binding.category.id().path();
			System.out.printf("Key \"%s\": key code %d, category \"%s\" (%s)%n", class_2561.method_43471(binding.translationKey).getString(),
				binding.code, class_2561.method_43471(category).getString(), binding.category.id());
		}
		// The game starts at its title screen; here the client joins an in-process LocalServer
		// unless --offline is given.
		if (!options.containsKey("offline")) {
			int[] latencies = Arrays.stream(options.getOrDefault("ping", "40").split(",")).mapToInt(Integer::parseInt).toArray();
			client.join(new LocalServer(Integer.parseInt(options.getOrDefault("tps", "20")), latencies));
		}
		if (options.containsKey("press")) {
			ModMenu.openConfigScreen(new class_437(class_2561.method_43470("Mods")));
			printScreen(client.field_1755);
			for (String label : options.get("press").split(",")) {
				System.out.println("Press " + label);
				if (label.equals("Esc")) {
					client.field_1755.method_25419();
				} else {
					client.field_1755.button(label).method_25306();
				}
				printScreen(client.field_1755);
			}
		}
		if (options.containsKey("hold")) {
			client.holdKey(Integer.parseInt(options.get("hold")), true);
		}
		client.field_1690.field_1842 = options.containsKey("hideHud");
		client.frameRate = Integer.parseInt(options.getOrDefault("fps", "60"));

		// Here play stops after --seconds; the game runs until closed.
		class_332 frame = client.play(Double.parseDouble(options.getOrDefault("seconds", "5")));
		if (options.containsKey("screenshot") && frame != null) {
			ImageIO.write(frame.image, "png", new File(options.get("screenshot")));
			System.out.println("Last frame written to " + options.get("screenshot") + (frame.texts.isEmpty() ? ", with no text" : ", with:"));
			frame.texts.forEach(text -> System.out.println("  " + text));
		}
	}

	private static void printScreen(class_437 screen) {
		if (screen == null) {
			System.out.println("  no screen");
			return;
		}
		StringBuilder line = new StringBuilder("  screen \"" + screen.field_22785.getString() + "\":");
		for (class_4185 button : screen.buttons) {
			line.append(" [").append(button.method_25369().getString()).append(button.field_22763 ? "]" : "] (inactive)");
		}
		System.out.println(line);
	}
}
