package com.valradex.media.knockdown.data;

public class TreeData {
    /**
     * 坐标 x
     */
    public float x;
    /**
     * 坐标 y
     */
    public float y;
    /**
     * 树类型: Tree.TYPE_SMALL, TYPE_MEDIUM or TYPE_LARGE (0 to 2)
     */
    public int type;

    /**
     * Other type values are stored unchecked.
     */
    public TreeData(float x, float y, int type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

}
