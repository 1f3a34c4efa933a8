/*
 * Draws the lag indicator on each HUD frame. It samples a LagSnapshot from one shared LagMonitor,
 * places a four-bar icon in the configured corner, and lights the first bars in the color of the
 * snapshot's LagLevel. At LAGGY or VERY_LAGGY it prints the reason beside the icon. It can also
 * add a history graph and, when AmILaggingClient allows it, a multi-line details panel, both
 * placed relative to the icon so they extend away from the screen edge. All drawing uses filled
 * rectangles, including the graph's lines and points.
 */
package com.solraro.amilagging;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

final class LagHudRenderer {
	private static final int X_OFFSET = 4;
	private static final int Y_OFFSET = 4;
	private static final int PADDING = 2;
	private static final int BAR_WIDTH = 2;
	private static final int BAR_GAP = 1;
	private static final int BAR_MAX_HEIGHT = 9;
	/**
	 * 2 padding on each side, plus four 2-wide bars and three 1-wide gaps, gives 4 + 8 + 3 = 15
	 * pixels.
	 */
	private static final int WIDTH = (PADDING * 2) + (BAR_WIDTH * 4) + (BAR_GAP * 3);
	/**
	 * Fits the 9-pixel tallest bar plus 2 pixels of padding above and below.
	 */
	private static final int HEIGHT = 13;

	private static final int BACKGROUND_COLOR = 0x66000000;
	private static final int INACTIVE_COLOR = 0xFF555555;
	private static final int WARNING_TEXT_COLOR = 0xFFFF5555;
	private static final int GRAPH_WIDTH = 56;
	private static final int GRAPH_HEIGHT = 24;
	private static final int GRAPH_GAP = 3;
	private static final int GRAPH_BACKGROUND = 0x44222222;
	private static final int GRAPH_GUIDE_COLOR = 0x22FFFFFF;
	private static final int GRAPH_BORDER_COLOR = 0x66FFFFFF;
	private static final int DETAILS_TEXT_COLOR = 0xFFE0E0E0;
	private static final int DETAILS_LINE_HEIGHT = 10;
	/**
	 * One monitor serves every frame; render samples it once per call, and the graph reads its
	 * history from the same instance.
	 */
	private static final LagMonitor MONITOR = new LagMonitor();

	private LagHudRenderer() {
	}

	static void render(class_332 context, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		if (client == null) {
			return;
		}

		// Returns before sampling when client.field_1690.field_1842 is set, so no sample is taken
		// on those frames.
		if (client.field_1690.field_1842) {
			return;
		}

		LagSnapshot snapshot = MONITOR.sample(client);
		LagConfig config = AmILaggingClient.getConfig();
		LagConfig.Corner corner = (config == null || config.corner == null) ? LagConfig.Corner.TOP_LEFT : config.corner;

		int screenWidth = client.method_22683().method_4486();
		int screenHeight = client.method_22683().method_4502();
		// Right and bottom corners measure from the far edge: on a 320-wide screen TOP_RIGHT gives
		// x = 320 - 4 - 15 = 301.
		int x = corner.isRight() ? (screenWidth - X_OFFSET - WIDTH) : X_OFFSET;
		int y = corner.isBottom() ? (screenHeight - Y_OFFSET - HEIGHT) : Y_OFFSET;

		// The background extends one pixel beyond the box on every side.
		context.method_25294(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, BACKGROUND_COLOR);

		for (int i = 0; i < 4; i++) {
			// Heights rise in quarter steps of 9: round(2.25) = 2, round(4.5) = 5, round(6.75) =
			// 7, then 9.
			int barHeight = (int) Math.round((i + 1) / 4.0D * BAR_MAX_HEIGHT);
			int barX = x + PADDING + (i * (BAR_WIDTH + BAR_GAP));
			// Bars are bottom-aligned: each top moves down by the height it lacks compared with
			// the tallest bar.
			int barY = y + PADDING + (BAR_MAX_HEIGHT - barHeight);

			int barBottom = y + PADDING + BAR_MAX_HEIGHT;

			// Lights the first level.bars() bars from the left, e.g. 3 for OK; LAGGY and
			// VERY_LAGGY both light one and differ only in color.
			boolean active = i < snapshot.level().bars();
			int color = active ? snapshot.level().color() : INACTIVE_COLOR;
			context.method_25294(barX, barY, barX + BAR_WIDTH, barBottom, color);
		}

		String reason = snapshot.reason();
		if ((snapshot.level() == LagLevel.LAGGY || snapshot.level() == LagLevel.VERY_LAGGY)
			&& reason != null && !reason.isBlank()) {
			int textWidth = client.field_1772.method_1727(reason);
			// The text sits 6 pixels outside the box, to its left for right-hand corners so it
			// stays on screen.
			int textX = corner.isRight() ? (x - 6 - textWidth) : (x + WIDTH + 6);
			int textY = corner.isBottom() ? (y + 1) : (y + 2);
			context.method_51433(client.field_1772, reason, textX, textY, WARNING_TEXT_COLOR, false);
		}

		if (config != null && Boolean.TRUE.equals(config.showRealtimeGraph)) {
			renderTinyGraph(context, screenWidth, x, y, corner, snapshot.level());
		}

		if (AmILaggingClient.shouldShowDetailedOverlay()) {
			renderDetailedOverlay(context, client, snapshot, x, y, corner);
		}
	}

	private static void renderTinyGraph(class_332 context, int screenWidth, int indicatorX, int indicatorY, LagConfig.Corner corner, LagLevel level) {
		int[] history = MONITOR.getGraphHistory();
		// A line needs at least two samples.
		if (history.length <= 1) {
			return;
		}

		// Shows at most the newest 56 samples; with 30 samples of history the graph is 30 wide and
		// start is 0.
		int graphWidth = Math.min(GRAPH_WIDTH, history.length);
		// For right-hand corners the graph is right-aligned to the same margin as the icon, since
		// it can be wider than the icon.
		int x = corner.isRight() ? (screenWidth - X_OFFSET - graphWidth) : indicatorX;
		// Bottom corners stack the graph above the icon and top corners below it, with a 3-pixel
		// gap.
		int y = corner.isBottom() ? (indicatorY - GRAPH_GAP - GRAPH_HEIGHT) : (indicatorY + HEIGHT + GRAPH_GAP);

		int start = history.length - graphWidth;

		int lineColor = level.color();

		// Same RGB as the line, at alpha 0x33, for the area fill.
		int fillColor = withAlpha(lineColor, 0x33);

		int graphBottom = y + GRAPH_HEIGHT - 1;
		context.method_25294(x - 1, y - 1, x + graphWidth + 1, y + GRAPH_HEIGHT + 1, GRAPH_BACKGROUND);
		drawGraphFrame(context, x, y, graphWidth);

		// Y positions are computed once and reused by both the fill pass and the line pass.
		int[] ys = new int[graphWidth];
		for (int i = 0; i < graphWidth; i++) {
			ys[i] = graphValueToY(history[start + i], y);
		}

		// Fills each column from its sample down to the last row; this is drawn before the line so
		// the line stays on top.
		for (int i = 0; i < graphWidth; i++) {
			context.method_25294(x + i, ys[i], x + i + 1, graphBottom + 1, fillColor);
		}

		int prevX = x;
		int prevY = ys[0];
		drawPoint(context, prevX, prevY, lineColor);

		for (int i = 1; i < graphWidth; i++) {
			int graphX = x + i;
			int graphY = ys[i];
			drawLine(context, prevX, prevY, graphX, graphY, lineColor);
			prevX = graphX;
			prevY = graphY;
		}

		drawCurrentPoint(context, x + graphWidth - 1, ys[graphWidth - 1], lineColor);
	}

	/**
	 * Clamps to 0..1000 and maps linearly to 0..23 rows below the top, so larger values sit lower:
	 * 500 gives top + round(11.5) = top + 12.
	 */
	private static int graphValueToY(int graphValue, int graphTop) {
		int clamped = Math.max(0, Math.min(1000, graphValue));
		float ratio = clamped / 1000.0F;
		return graphTop + Math.round((GRAPH_HEIGHT - 1) * ratio);
	}

	/**
	 * Steps along the longer axis so consecutive points touch: from (0,0) to (3,1) takes 3 steps
	 * and plots (0,0), (1,0), (2,1) and (3,1).
	 */
	private static void drawLine(class_332 context, int x0, int y0, int x1, int y1, int color) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));

		// Equal endpoints would make t = 0/0, so a single point is drawn instead.
		if (steps == 0) {
			drawPoint(context, x0, y0, color);
			return;
		}

		for (int i = 0; i <= steps; i++) {
			float t = (float) i / steps;
			int x = Math.round(x0 + (dx * t));
			int y = Math.round(y0 + (dy * t));
			drawPoint(context, x, y, color);
		}
	}

	private static void drawPoint(class_332 context, int x, int y, int color) {
		context.method_25294(x, y, x + 1, y + 1, color);
	}

	/**
	 * A 3x3 white square with the line color in its center marks the newest sample.
	 */
	private static void drawCurrentPoint(class_332 context, int x, int y, int color) {
		context.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFFFFFFFF);
		context.method_25294(x, y, x + 1, y + 1, color);
	}

	/**
	 * Four 1-pixel border strips sit just outside the plot area, then three faint guides at
	 * quarter heights: 6, 12 and 17 rows below the top of a 24-high graph.
	 */
	private static void drawGraphFrame(class_332 context, int x, int y, int width) {
		context.method_25294(x - 1, y - 1, x + width + 1, y, GRAPH_BORDER_COLOR);
		context.method_25294(x - 1, y + GRAPH_HEIGHT, x + width + 1, y + GRAPH_HEIGHT + 1, GRAPH_BORDER_COLOR);
		context.method_25294(x - 1, y - 1, x, y + GRAPH_HEIGHT + 1, GRAPH_BORDER_COLOR);
		context.method_25294(x + width, y - 1, x + width + 1, y + GRAPH_HEIGHT + 1, GRAPH_BORDER_COLOR);

		for (int i = 1; i < 4; i++) {
			int guideY = y + Math.round((GRAPH_HEIGHT - 1) * (i / 4.0F));
			context.method_25294(x, guideY, x + width, guideY + 1, GRAPH_GUIDE_COLOR);
		}
	}

	/**
	 * Keeps the low 24 color bits and replaces the top byte with the given alpha.
	 */
	private static int withAlpha(int color, int alpha) {
		return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
	}

	private static void renderDetailedOverlay(class_332 context, class_310 client, LagSnapshot snapshot, int indicatorX, int indicatorY, LagConfig.Corner corner) {
		String[] lines = new String[]{
			"Ping: " + snapshot.pingMs() + "ms",
			"Jitter: " + snapshot.jitterMs() + "ms",
			"FPS: " + snapshot.fps(),
			"TPS: " + fmtTps(snapshot.serverTps()) + "  Pkt RX/TX: " + fmt(snapshot.packetsReceivedPerSecond()) + "/" + fmt(snapshot.packetsSentPerSecond()),
			"CPU/MEM: " + percent(snapshot.cpuLoad()) + "/" + percent(snapshot.memoryUsage()),
			"Cause: " + snapshot.reason()
		};

		// Bottom corners put the panel above the icon: six 10-pixel lines start 2 + 60 = 62 pixels
		// above the icon's top.
		int topY = corner.isBottom()
			? (indicatorY - 2 - (lines.length * DETAILS_LINE_HEIGHT))
			: (indicatorY + HEIGHT + 1);

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// For right-hand corners each line is right-aligned 6 pixels left of the icon, using
			// that line's own width.
			int textX = corner.isRight() ? (indicatorX - 6 - client.field_1772.method_1727(line)) : (indicatorX + WIDTH + 6);
			// Only the last line, the cause, turns red, and only when the snapshot flags a likely
			// server issue.
			int color = (i == lines.length - 1 && snapshot.serverLikelyIssue()) ? WARNING_TEXT_COLOR : DETAILS_TEXT_COLOR;
			context.method_51433(client.field_1772, line, textX, topY + (i * DETAILS_LINE_HEIGHT), color, false);
		}
	}

	/**
	 * Negative or NaN values print as n/a; otherwise one decimal with a /s suffix, and Locale.ROOT
	 * keeps the decimal separator a dot.
	 */
	private static String fmt(float packets) {
		if (packets < 0.0F || Float.isNaN(packets)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.1f/s", packets);
	}

	/**
	 * Two decimals, so 19.5 prints as 19.50.
	 */
	private static String fmtTps(float tps) {
		if (tps < 0.0F || Float.isNaN(tps)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.2f", tps);
	}

	/**
	 * Takes a fraction: 0.734 prints as 73%.
	 */
	private static String percent(double value) {
		if (value < 0.0D || Double.isNaN(value)) {
			return "n/a";
		}
		return String.format(Locale.ROOT, "%.0f%%", value * 100.0D);
	}
}
