package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for Mod Menu's mod list: its "Configure" button shows the first mod's settings
 * screen over the list.
 */
public final class ModMenu {
	private ModMenu() {
	}

	public static class_437 openConfigScreen(class_437 parent) {
		ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
		class_437 screen = api.getModConfigScreenFactory().create(parent);
		class_310.method_1551().method_1507(screen);
		return screen;
	}
}
