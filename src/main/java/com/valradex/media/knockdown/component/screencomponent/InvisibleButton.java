/*
 * Detects taps in an undrawn rectangle from position to position + dimention, edges excluded.
 * onTouchEvent latches isTouched for any touch passed in, whatever its action, and update clears
 * it.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;

public class InvisibleButton {
	
	private final static String TAG = "InvisibleButton";

	private PointF	position;
	private PointF	dimention;
	
	private boolean	isTouched = false;
	
	public InvisibleButton(final GL2GameSurfaceRenderer context, PointF buttonPos, PointF buttonDimention) {
		this.position = buttonPos;
		this.dimention = buttonDimention;
	}
	
	public boolean getIsTouched() {
		return isTouched;
	}
	
	public void update() {
		isTouched = false;
	}
	
	public void onTouchEvent(PointF touchPos) {
		if ((touchPos.x > position.x && touchPos.x < (position.x + dimention.x)) &&
				(touchPos.y > position.y && touchPos.y < (position.y + dimention.y)))
			isTouched = true;
	}
}
