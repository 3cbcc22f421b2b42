/*
 * Keeps a row of BallInHand objects on a BallInHandBack strip and slides the row left when the
 * front ball is taken out. removeFirstBall starts a Tween for the ball that becomes the new front.
 * Each update call advances that tween, re-spaces the remaining balls behind the front one and
 * resizes the strip to the new row length. The container and the back share the same PointF
 * position object.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.data.BallData;
import com.valradex.media.knockdown.uitls.Tween;

import java.util.ArrayList;

public class BallInHandContainer
{
	public PointF position;
	
	private BallInHandBack back;
	/**
	 * Raw list that holds only BallInHand instances, with the front ball at index 0.
	 */
	private ArrayList ballsInHand = new ArrayList();
	private static final float BALL_POSITION_GAP = 36.0f;
	
	private Tween ballsMoveTween;
	
	private static final String TAG = "BallInHandContainer";

	public BallInHandContainer(GL2GameSurfaceRenderer renderer, 
			PointF position, BallData[] ballsData)
	{
		this.position = position;
		// Example: four entries at x 100 give a strip width of 3 × 36 + 22 = 130 and balls at x
		// 127, 163 and 199.
		back = new BallInHandBack(renderer, position, 
				(ballsData.length - 1) * BALL_POSITION_GAP + 22);
		
		// the first ball is not kept in hand
		for (int i = 1 ; i < ballsData.length; i++)
		{
			ballsInHand.add(new BallInHand(renderer, new PointF(this.position.x + 27 + (i - 1) * BALL_POSITION_GAP , 
					this.position.y + 20)));
		}
	}
	
	public void setPosition(PointF position)
	{
		this.position = position;
	}
	
	public BallInHand removeFirstBall()
	{
		BallInHand ball = null;
		// An empty row returns null and leaves any running tween as it is.
		if (ballsInHand.size() <= 0) return ball;
		if (ballsInHand.size() > 1)
		{
			// Index 1 is read before the removal, so the tween moves the ball that will then be at
			// index 0 one gap to the left.
			ball = (BallInHand)ballsInHand.get(1);
			ballsMoveTween = new Tween(
					new float[]{ball.position.x}, 
					new float[]{ball.position.x - BALL_POSITION_GAP}, 500, Tween.TYPE_NORMAL);
		}
		else
		{
			// The last ball leaves, so nothing is left to slide.
			ballsMoveTween = null;
		}
		
		return (BallInHand)ballsInHand.remove(0);
	}
	
	public void update()
	{
		if (ballsMoveTween != null)
		{
			ballsMoveTween.update();
			
			for (int i = 0; i < ballsInHand.size(); i++)
            {
                BallInHand ball = (BallInHand)ballsInHand.get(i);
                if (i == 0)
                {
                    // Only the front ball follows the tween. Each later ball is placed one gap
                    // after the ball before it, which keeps the row evenly spaced.
                    ball.position.x = ballsMoveTween.positions[0];
                }
                else 
                {
                	ball.position.x = 
                			((BallInHand)ballsInHand.get(i - 1)).position.x + 
                			BALL_POSITION_GAP;
                }
            }
			
			// The new strip width is the last ball's x plus 27, minus the container x: balls at
			// 127 and 163 with x 100 give 90.
			back.setWidth(((BallInHand)ballsInHand.get(ballsInHand.size() - 1)).position.x + BALL_POSITION_GAP * 3/4 - position.x);
			// Clearing the tween stops further re-spacing until the next removal.
			if (ballsMoveTween.isMotionFinished) ballsMoveTween = null;
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer)
	{
		if (ballsInHand.size() > 0)
		{
			// back
			back.draw(renderer);
		}
		
		for (int i = 0; i < ballsInHand.size(); i++)
		{
			BallInHand ball = (BallInHand)ballsInHand.get(i);
			ball.draw(renderer);
		}
	}
	
	public void destroy()
	{
		back.destroy();
		// Destroys each ball from front to back and empties the list.
		while (ballsInHand.size() > 0)
		{
			BallInHand ball = (BallInHand)ballsInHand.get(0);
			ball.destroy();
			ballsInHand.remove(0);
		}
	}
}
