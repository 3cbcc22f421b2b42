package com.valradex.media.knockdown.data;

/**
 * 弹弓
 */
public class SlingShotData {

	/**
	 * The coordinates are stored as given, with no range check.
	 */
	public SlingShotData(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 坐标 x
	 */
	public float x;
	/**
	 * 坐标 y
	 */
	public float y;
}
