package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * Stand-in for Minecraft's text renderer: measures text in the font that the draw context uses.
 */
public final class class_327 {
	public final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 8);
	private final FontRenderContext context = new FontRenderContext(null, false, false);

	public int method_1727(String text) {
		return (int) Math.round(font.getStringBounds(text, context).getWidth());
	}
}
