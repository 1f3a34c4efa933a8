package net.minecraft;

/**
 * Stand-in for Minecraft's button: a label, and an action that a press runs while it is active.
 */
public class class_4185 {
	public boolean field_22763 = true;
	private class_2561 message;
	private final class_4241 onPress;

	private class_4185(class_2561 message, class_4241 onPress) {
		this.message = message;
		this.onPress = onPress;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(new class_4185(message, onPress));
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public class_2561 method_25369() {
		return message;
	}

	public void method_25306() {
		if (field_22763) {
			onPress.onPress(this);
		}
	}

	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}

	/**
	 * Builds the button; its place on the screen does not matter to the stand-in.
	 */
	public static final class class_7840 {
		private final class_4185 button;

		private class_7840(class_4185 button) {
			this.button = button;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			return this;
		}

		public class_4185 method_46431() {
			return button;
		}
	}
}
