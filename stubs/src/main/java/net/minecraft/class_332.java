package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Minecraft's draw context: fills and text drawn into an image of the scaled window,
 * blended by their alpha over the world behind. The texts drawn are kept as lines too.
 */
public final class class_332 {
	private static final int WORLD_COLOR = 0xFF6F95C9;

	public final BufferedImage image;
	public final List<String> texts = new ArrayList<>();
	private final int[] pixels;

	public class_332(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		Arrays.fill(pixels, WORLD_COLOR);
	}

	/**
	 * Ignores any transform, unlike Minecraft, whose fill uses the current matrix stack.
	 */
	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		int alpha = color >>> 24;
		for (int y = Math.max(Math.min(y1, y2), 0); y < Math.min(Math.max(y1, y2), image.getHeight()); y++) {
			for (int x = Math.max(Math.min(x1, x2), 0); x < Math.min(Math.max(x1, x2), image.getWidth()); x++) {
				int below = pixels[y * image.getWidth() + x];
				int blended = 0xFF000000;
				for (int shift = 0; shift < 24; shift += 8) {
					int channel = ((color >> shift & 0xFF) * alpha + (below >> shift & 0xFF) * (255 - alpha)) / 255;
					blended |= channel << shift;
				}
				pixels[y * image.getWidth() + x] = blended;
			}
		}
	}

	/**
	 * The shadow flag is ignored; Minecraft draws a drop shadow when it is true.
	 */
	public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
		Graphics2D graphics = image.createGraphics();
		graphics.setFont(textRenderer.font);
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + graphics.getFontMetrics().getAscent());
		graphics.dispose();
		texts.add(String.format("text \"%s\" at %d,%d colour %08X", text, x, y, color));
		return x + textRenderer.method_1727(text);
	}
}
