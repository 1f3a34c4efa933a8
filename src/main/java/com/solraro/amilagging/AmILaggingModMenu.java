/*
 * Hands Mod Menu a factory that builds a LagConfigScreen, with the screen Mod Menu passes in as
 * its parent.
 */
package com.solraro.amilagging;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class AmILaggingModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return LagConfigScreen::new;
	}
}
