/*
 * Plain record of one platform: its x and y coordinates and a size code from the three constants,
 * small 0, medium 1, big 2.
 */
package com.valradex.media.knockdown.data;

public class PlatformData {
    /**
     * 木板1：小
     */
    public static final int TYPE_SMALL = 0;
    /**
     * 木板2：中
     */
    public static final int TYPE_MEDIUM = 1;
    /**
     * 木板3：大
     */
    public static final int TYPE_BIG = 2;

    /**
     * 坐标 x
     */
    public float x;
    /**
     * 坐标 y
     */
    public float y;
    /**
     * 木板类型
     */
    public int type;

    /**
     * Copies the arguments as given; type is not validated.
     */
    public PlatformData(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

}
