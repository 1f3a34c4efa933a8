package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's screen: a title and its buttons, set up each time it is shown.
 */
public class class_437 {
	public final class_2561 field_22785;
	public int field_22789;
	public int field_22790;
	public final List<class_4185> buttons = new ArrayList<>();

	public class_437(class_2561 title) {
		this.field_22785 = title;
	}

	protected void method_25426() {
	}

	/**
	 * Escape: leaves the screen.
	 */
	public void method_25419() {
		class_310.method_1551().method_1507(null);
	}

	protected <T extends class_4185> T method_37063(T button) {
		buttons.add(button);
		return button;
	}

	/**
	 * The first button whose label begins with the given text, as a player picks it by sight.
	 */
	public class_4185 button(String labelStart) {
		return buttons.stream().filter(button -> button.method_25369().getString().startsWith(labelStart)).findFirst()
			.orElseThrow(() -> new IllegalArgumentException("No button \"" + labelStart + "\" on " + field_22785.getString()));
	}
}
