/*
 * Holds a ball's type code; TYPE_NORMAL (0) is this class's only constant.
 */
package com.valradex.media.knockdown.data;

public class BallData {

	/**
	 * 普通球
	 */
	public static final int TYPE_NORMAL = 0;

	/**
	 * 球类型
	 */
	public int type;

	public BallData(int type) {
		this.type = type;
	}
}
