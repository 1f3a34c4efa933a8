/*
 * Settings screen that copies the shared LagConfig into local fields when it initializes, lets
 * four buttons cycle or toggle those copies, and writes them back and saves only in saveAndClose.
 * Each button handler changes one field and then refreshes every label, so the text matches the
 * local state. Nothing reaches the config until the Done button or the close action runs
 * saveAndClose. A fifth button shows fixed text about the details key and has an empty handler.
 */
package com.solraro.amilagging;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class LagConfigScreen extends class_437 {
	private final class_437 parent;

	/**
	 * These defaults stay in place when no config is loaded or it holds nulls.
	 */
	private LagConfig.TrackMode mode = LagConfig.TrackMode.ALL;
	private LagConfig.Corner corner = LagConfig.Corner.TOP_LEFT;
	private boolean detailedOverlayEnabled;
	private boolean showRealtimeGraph;

	private class_4185 modeButton;
	private class_4185 cornerButton;
	private class_4185 detailedOverlayButton;
	private class_4185 graphButton;

	LagConfigScreen(class_437 parent) {
		super(class_2561.method_43470("Am I Lagging? Settings"));
		this.parent = parent;
	}

	/**
	 * Reloads the local copies from the config each time it runs, so any unsaved button changes
	 * are reset if it runs again.
	 */
	@Override
	protected void method_25426() {
		LagConfig config = AmILaggingClient.getConfig();
		if (config != null) {
			if (config.mode != null) {
				mode = config.mode;
			}
			if (config.corner != null) {
				corner = config.corner;
			}
			detailedOverlayEnabled = config.detailedOverlayEnabled;
			// Boolean.TRUE.equals treats a null Boolean as off instead of failing on unboxing.
			showRealtimeGraph = Boolean.TRUE.equals(config.showRealtimeGraph);
		}

		int centerX = this.field_22789 / 2;
		// Rows stack in 24-pixel steps starting 52 pixels above the vertical center; the 220-wide
		// buttons are centered by offsetting them 110 to the left.
		int y = this.field_22790 / 2 - 52;

		// Created with empty text; the refreshButtonLabels call at the end fills in every label
		// once all the buttons exist.
		this.modeButton = class_4185.method_46430(class_2561.method_43473(), button -> {
			this.mode = nextMode(this.mode);
			refreshButtonLabels();
		}).method_46434(centerX - 110, y, 220, 20).method_46431();
		this.method_37063(this.modeButton);

		this.cornerButton = class_4185.method_46430(class_2561.method_43473(), button -> {
			this.corner = nextCorner(this.corner);
			refreshButtonLabels();
		}).method_46434(centerX - 110, y + 24, 220, 20).method_46431();
		this.method_37063(this.cornerButton);

		this.detailedOverlayButton = class_4185.method_46430(class_2561.method_43473(), button -> {
			this.detailedOverlayEnabled = !this.detailedOverlayEnabled;
			refreshButtonLabels();
		}).method_46434(centerX - 110, y + 48, 220, 20).method_46431();
		this.method_37063(this.detailedOverlayButton);

		this.graphButton = class_4185.method_46430(class_2561.method_43473(), button -> {
			this.showRealtimeGraph = !this.showRealtimeGraph;
			refreshButtonLabels();
		}).method_46434(centerX - 110, y + 72, 220, 20).method_46431();
		this.method_37063(this.graphButton);

		class_4185 keyInfo = class_4185.method_46430(class_2561.method_43470("Details Key: Left Alt (change in Controls)"), button -> {
		}).method_46434(centerX - 110, y + 96, 220, 20).method_46431();
		keyInfo.field_22763 = false;
		this.method_37063(keyInfo);

		this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
			saveAndClose();
		}).method_46434(centerX - 50, y + 122, 100, 20).method_46431());

		refreshButtonLabels();
	}

	/**
	 * The close action also saves, so edits persist whether Done or the close action is used.
	 */
	@Override
	public void method_25419() {
		saveAndClose();
	}

	/**
	 * With no loaded config the edits are dropped, but the screen still returns to its parent;
	 * mode and corner are never null here, because they start with defaults and are only replaced
	 * by non-null values.
	 */
	private void saveAndClose() {
		LagConfig config = AmILaggingClient.getConfig();
		if (config != null) {
			config.mode = this.mode;
			config.corner = this.corner;
			config.detailedOverlayEnabled = this.detailedOverlayEnabled;
			config.showRealtimeGraph = this.showRealtimeGraph;
			config.save();
		}
		class_310.method_1551().method_1507(this.parent);
	}

	/**
	 * Each button is checked against null in case a refresh runs before method_25426 has created
	 * it.
	 */
	private void refreshButtonLabels() {
		if (this.modeButton != null) {
			this.modeButton.method_25355(class_2561.method_43470("Tracking: " + this.mode.label()));
		}
		if (this.cornerButton != null) {
			this.cornerButton.method_25355(class_2561.method_43470("Screen Corner: " + this.corner.label()));
		}
		if (this.detailedOverlayButton != null) {
			this.detailedOverlayButton.method_25355(class_2561.method_43470("Detailed Overlay (hold key): " + onOff(this.detailedOverlayEnabled)));
		}
		if (this.graphButton != null) {
			this.graphButton.method_25355(class_2561.method_43470("Realtime Graph: " + onOff(this.showRealtimeGraph)));
		}
	}

	private static String onOff(boolean value) {
		return value ? "ON" : "OFF";
	}

	/**
	 * Wraps past the last constant: MEMORY has ordinal 7 of 8, so (7 + 1) % 8 = 0 selects ALL.
	 */
	private static LagConfig.TrackMode nextMode(LagConfig.TrackMode current) {
		LagConfig.TrackMode[] values = LagConfig.TrackMode.values();
		return values[(current.ordinal() + 1) % values.length];
	}

	/**
	 * The same wrap for the four corners: BOTTOM_RIGHT (3) goes back to TOP_LEFT (0).
	 */
	private static LagConfig.Corner nextCorner(LagConfig.Corner current) {
		LagConfig.Corner[] values = LagConfig.Corner.values();
		return values[(current.ordinal() + 1) % values.length];
	}
}
