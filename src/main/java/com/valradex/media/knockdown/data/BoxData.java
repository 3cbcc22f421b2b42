/*
 * Plain record of one box: its x and y coordinates and a type code taken from the three colour
 * constants, 0 to 2.
 */
package com.valradex.media.knockdown.data;

public class BoxData {
    /**
     * 方块1：蓝色
     */
    public static final int TYPE_BLUE = 0;
    /**
     * 方块2：绿色
     */
    public static final int TYPE_GREEN = 1;
    /**
     * 方块3：黄色
     */
    public static final int TYPE_YELLOW = 2;

    /**
     * 坐标 x
     */
    public float x;
    /**
     * 坐标 y
     */
    public float y;
    /**
     * 方块类型
     */
    public int type;

    /**
     * Stores values as given; type is not checked against the constants.
     */
    public BoxData(float x, float y, int type){
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
