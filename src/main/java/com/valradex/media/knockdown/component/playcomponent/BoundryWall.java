/*
 * The constructor converts the pixel position to world units by dividing by PlayScreen.WORLD_SCALE
 * and creates a body from a default BodyDef. Both walls are attached as fixtures of that one body.
 * destroy removes the body from the given world.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;

import com.valradex.media.knockdown.screen.PlayScreen;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Static body holding two tall walls, one on each side of the play area, tagged
 * BODY_TYPE_BOUNDRY_WALL in its user data.
 */
public class BoundryWall 
{
	
	private PointF position;
	private Body b2Body;
	
	
	private static final String TAG = "BoundryWall";

	public BoundryWall(World box2Dworld, PointF position, float playGroundWidth)
	{
		this.position = position;
		
		BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position.x/PlayScreen.WORLD_SCALE, position.y/PlayScreen.WORLD_SCALE);
        b2Body = box2Dworld.createBody(bodyDef);
        
        PolygonShape leftPolygonShape = new PolygonShape();
        // setAsBox takes half sizes, so this makes a wall 20 wide and 2000 tall, centred 100 left
        // of the body.
        leftPolygonShape.setAsBox(10f/PlayScreen.WORLD_SCALE, 1000f/PlayScreen.WORLD_SCALE, 
        		new Vec2(-100f/PlayScreen.WORLD_SCALE, 0), 0);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = leftPolygonShape;
        b2Body.createFixture(fixtureDef);
        
        PolygonShape rightPolygonShape = new PolygonShape();
        // The right wall is 40 wide and centred 100 past playGroundWidth; with a width of 1280
        // that is 1380 right of the body.
        rightPolygonShape.setAsBox(20f/PlayScreen.WORLD_SCALE, 1000f/PlayScreen.WORLD_SCALE, 
        		new Vec2((100 + playGroundWidth)/PlayScreen.WORLD_SCALE, 0), 0);
        // The same FixtureDef is reused, so both walls keep its default density, friction and
        // restitution.
        fixtureDef.shape = rightPolygonShape;
        b2Body.createFixture(fixtureDef);
        
        b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_BOUNDRY_WALL));
	}
	
	public void destroy(World box2Dworld)
	{
		box2Dworld.destroyBody(b2Body);
	}
}
