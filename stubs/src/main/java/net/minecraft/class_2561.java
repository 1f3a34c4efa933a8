package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's text: a literal, or a translation from the en_us language files of
 * the game and the mods.
 */
public final class class_2561 {
	private static Map<String, String> language;

	private final String string;

	private class_2561(String string) {
		this.string = string;
	}

	public static class_2561 method_43470(String literal) {
		return new class_2561(literal);
	}

	public static class_2561 method_43473() {
		return new class_2561("");
	}

	/**
	 * Unlike Minecraft, which looks the key up in the chosen language when the text is read, this
	 * stub fixes the en_us value at creation.
	 */
	public static class_2561 method_43471(String key) {
		return new class_2561(language().getOrDefault(key, key));
	}

	public String getString() {
		return string;
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			read("minecraft");
			FabricLoader.mods().forEach(mod -> read(mod.get("id").getAsString()));
		}
		return language;
	}

	private static void read(String namespace) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
			if (in != null) {
				JsonObject entries = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				entries.entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
