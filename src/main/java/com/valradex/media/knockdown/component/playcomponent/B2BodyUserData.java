/*
 * Tags a Box2D body with a fixed type. It also holds flags and hit intensities that the contact
 * listener sets during a world step, and game objects such as Ball read and clear them afterward.
 */
package com.valradex.media.knockdown.component.playcomponent;

public class B2BodyUserData {
	//Type
	public static final int BODY_TYPE_BALL = 0;
	public static final int BODY_TYPE_BOX = 1;
	public static final int BODY_TYPE_PLATFORM = 2;
	public static final int BODY_TYPE_TREE = 3;
	public static final int BODY_TYPE_GROUND = 4;
	public static final int BODY_TYPE_BOUNDRY_WALL = 5;
	
	
	/**
	 * Set once in the constructor and compared against the BODY_TYPE constants.
	 */
	private int bodyType;
	
	//Collision type
	public boolean isBallTouchingAnything = false;
	public boolean isBoxTouchingGround = false;
	
	/**
	 * Each flag and intensity pair is written by the contact listener and reset by the object that
	 * reads it.
	 */
	public boolean isBallHittedHardSurface = false;
	public float ballHitHardSurfaceIntensity = 0;
	
	public boolean isBoxHittedByBall = false;
	public float boxHittedByBallIntensity = 0;
	
	public boolean isBoxHittedHardSurface = false;
	public float boxHitHardSurfaceIntensity = 0;
	
	public boolean isBoxHittedByBox = false;
	public float boxHittedByBoxIntensity = 0;
	
	/**
	 * Nothing in these classes clears this flag once it is set.
	 */
	public boolean isTouchedBoundryWall = false;
	
	//Event type
	public boolean hasBallTouchedAything = false;
	
	
	public B2BodyUserData(int bodyType) {
		this.bodyType = bodyType;
	}
	
	public int getBodyType() {
		return bodyType;
	}
	
}
