/*
 * Holds one level's setup: lock and star state, play-area size, ground height, zoom limits,
 * slingshot position and the boxes, platforms, balls and trees it places.
 */
package com.valradex.media.knockdown.data;

import android.graphics.PointF;

/**
 * 一关数据
 */
public class LevelData {

	/*
	是否锁定
	 */
    public boolean isLocked = true;
	public int[] successStars;
	public int starCount = 0;
    /**
     * 区域大小
     */
    public PointF areaSize;

    /**
     * 地面高度
     */
    public float groundY;

    /**
     * 缩放因子
     */
    public float maxScale;
    /**
     * Zoom bounds and the starting zoom.
     */
    public float minScale;
    public float startScale;

   public SlingShotData slingShot;

    /*-------------------------游戏数据-----------------------------*/
    /**
     * 木箱
     */
    public BoxData[] boxes;
    /**
     * 木板
     */
    public PlatformData[] platforms;

    /**
     * 球
     */
    public BallData[] balls;

    /**
     * 树
     */
    public TreeData[] trees;

}
