/*
 * Draws a green stroked rectangle along the view's bounds, with a stroke width that defaults to 4
 * px and can be changed through the setter.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {

	private int srokeWidth = 4;

	public BorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paintEditVideoFrame = new Paint();
		paintEditVideoFrame.setAntiAlias(true);
		paintEditVideoFrame.setStrokeWidth(srokeWidth);
		paintEditVideoFrame.setStyle(Paint.Style.STROKE);
		paintEditVideoFrame.setColor(0xFF8FDD51);
		// The top and bottom are inset by half the stroke so the centred stroke isn't clipped
		// there; nothing is drawn when the width is half the stroke or less.
		if (getWidth() > srokeWidth / 2) {
			canvas.drawRect(0, (srokeWidth / 2), getWidth(), getHeight()
					- (srokeWidth / 2), paintEditVideoFrame);
		}
		super.onDraw(canvas);
	}

	/**
	 * The new width is used on the next onDraw; the setter itself does not ask for a redraw.
	 */
	public void setSrokewidth(int width) {
		this.srokeWidth = width;
	}

}
