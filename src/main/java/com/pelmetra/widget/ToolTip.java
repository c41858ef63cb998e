/*
 * Builder gathers the settings, and build copies them into a new immutable ToolTip through the
 * private constructor. A ToolTip keeps the values it was built with, even if the same Builder is
 * changed and built again later.
 */
package com.pelmetra.widget;

/**
 * What a ToolTipView shows: its text, text colour and size (pixels), background colour, padding
 * and corner radius (both in dp, scaled by the view's density). Made with ToolTip.Builder.
 */
public class ToolTip {
	private final CharSequence text;
	private final int textColor;
	private final float textSize;
	private final int backgroundColor;
	private final int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private final float cornerRadius;

	private ToolTip(Builder b) {
		text = b.text;
		textColor = b.textColor;
		textSize = b.textSize;
		backgroundColor = b.backgroundColor;
		paddingLeft = b.paddingLeft;
		paddingTop = b.paddingTop;
		paddingRight = b.paddingRight;
		paddingBottom = b.paddingBottom;
		cornerRadius = b.cornerRadius;
	}

	public CharSequence getText() { return text; }
	public int getTextColor() { return textColor; }
	public float getTextSize() { return textSize; }
	public int getBackgroundColor() { return backgroundColor; }
	public int getPaddingLeft() { return paddingLeft; }
	public int getPaddingTop() { return paddingTop; }
	public int getPaddingRight() { return paddingRight; }
	public int getPaddingBottom() { return paddingBottom; }
	public float getCornerRadius() { return cornerRadius; }

	public static class Builder {
		/**
		 * Defaults: empty text, opaque black text, and a 14 px text size. ToolTipView applies the
		 * size unscaled, in pixels. The background is opaque white, and padding and corner radius
		 * are zero.
		 */
		private CharSequence text = "";
		private int textColor = 0xFF000000;
		private float textSize = 14f;
		private int backgroundColor = 0xFFFFFFFF;
		private int paddingLeft, paddingTop, paddingRight, paddingBottom;
		private float cornerRadius;

		public Builder withText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder withTextColor(int color) {
			textColor = color;
			return this;
		}

		public Builder withTextSize(float size) {
			textSize = size;
			return this;
		}

		public Builder withBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}

		/**
		 * Values are in dp. ToolTipView rounds each one times the density, so 8 at density 2.0
		 * gives 16 px.
		 */
		public Builder withPadding(int left, int top, int right, int bottom) {
			paddingLeft = left;
			paddingTop = top;
			paddingRight = right;
			paddingBottom = bottom;
			return this;
		}

		public Builder withCornerRadius(float radius) {
			cornerRadius = radius;
			return this;
		}

		/**
		 * Each call makes a new ToolTip from the Builder's values at that moment.
		 */
		public ToolTip build() {
			return new ToolTip(this);
		}
	}
}
