/*
 * Couples a dynamic Box2D square to a textured, rotating quad. Each update copies the body's
 * position and angle into pixel coordinates. It then reads and clears the hit flags and
 * intensities in the body's B2BodyUserData, turning strong hits into sounds and a temporary face
 * change. A phase field moves the box from PHASE_ON_MISSION to PHASE_FADING_OUT after it rests on
 * the ground, or straight to PHASE_TO_BE_REMOVED after it touches a boundary wall. draw uses the
 * position, angle, alpha and texture index that update last set.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.screen.PlayScreen;
import com.valradex.media.knockdown.sound.SoundManager;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Box
{
	private PointF position;
	private float alpha = 1, angleDegree = 0;
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	/**
	 * True whenever update saw the position change at all since the previous call, using an exact
	 * comparison.
	 */
	public boolean isInMotion = false;
	/**
	 * Counts consecutive updates in which the body touches the ground.
	 */
	private int continuousTouchCount = 0;
	/**
	 * textureID indexes playScreenTextures and is derived from type and faceIndex by
	 * updateTextureID; faceChangeWaitCount times how long face 1 stays up.
	 */
	private int textureID, faceChangeWaitCount = 0, faceIndex = 0, type = 0;
	public int phase = PHASE_ON_MISSION;
	
	public static final int PHASE_ON_MISSION = 0, PHASE_FADING_OUT = 1, 
			PHASE_TO_BE_REMOVED = 2, TYPE_BLUE = 0, TYPE_GREEN = 1, TYPE_ORANGE = 2;
	
	private Body b2Body;
	
	private static final String TAG = "Box";


	public Box(GL2GameSurfaceRenderer renderer, 
			PointF position, int type, World box2Dworld)
	{
		this.position = position;
		this.type = type;
		vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -32, 32, 32);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		// Picks the starting texture so draw has an index before the first update.
		updateTextureID();
		
		BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position.x/PlayScreen.WORLD_SCALE, position.y/PlayScreen.WORLD_SCALE);
        bodyDef.type = BodyType.DYNAMIC;
        b2Body = box2Dworld.createBody(bodyDef);
        
        PolygonShape polygonShape = new PolygonShape();
        // Half-extents of 20 pixels each make a 40-pixel square body, sized separately from the
        // drawn quad.
        polygonShape.setAsBox(40f/(2 * PlayScreen.WORLD_SCALE), 40f/(2 * PlayScreen.WORLD_SCALE));
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.3f;
        fixtureDef.shape = polygonShape;
        fixtureDef.restitution = 0.3f;
        b2Body.createFixture(fixtureDef);
        
        b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_BOX));
	}
	
	public void update(SoundManager sm)
	{
		Vec2 bodyPos = b2Body.getPosition();

        // Copied because position is the PointF passed to the constructor and is overwritten in
        // place below, which also moves the caller's object.
        PointF prePosition = new PointF(position.x, position.y);
        
        position.x = bodyPos.x * PlayScreen.WORLD_SCALE;
        position.y = bodyPos.y * PlayScreen.WORLD_SCALE;
        
        if (position.equals(prePosition.x, prePosition.y))
        	isInMotion = false;
        else 
        	isInMotion = true;
        
        // Box2D gives the angle in radians, and Matrix.rotateM in draw expects degrees.
        angleDegree = b2Body.getAngle() * 180/(float)Math.PI;
        
        if (phase == PHASE_ON_MISSION)
        {
        	// After a hit shows face 1, the counter climbs for 50 updates and the next update
        	// restores face 0 and resets it. A new hit during the wait does not restart the count.
        	if (faceIndex == 1)
            {
            	if (faceChangeWaitCount < 50)
            		faceChangeWaitCount ++;
            	else
            	{
            		faceIndex = 0;
            		updateTextureID();
            		faceChangeWaitCount = 0;
            	}
            }
        	
        	//collision under box2d
        	B2BodyUserData ud = (B2BodyUserData)b2Body.getUserData();
        	// Each flag is cleared as it is read so that one contact is handled once. Only an
        	// intensity above 2 plays a sound, passing that intensity, and shows face 1; the
        	// intensity is reset either way.
        	if (ud.isBoxHittedByBox)
        	{
        		ud.isBoxHittedByBox = false;
        		if (ud.boxHittedByBoxIntensity > 2)
        			sm.playSound(sm.boxHitBoxID, false, ud.boxHittedByBoxIntensity);
        		if (ud.boxHittedByBoxIntensity > 2)
        		{
        			faceIndex = 1;
            		updateTextureID();
        		}
            	ud.boxHittedByBoxIntensity = 0;
        	}
        	
        	if (ud.isBoxHittedByBall)
        	{
        		ud.isBoxHittedByBall = false;
        		if (ud.boxHittedByBallIntensity > 2)
        			sm.playSound(sm.ballHitBoxID, false, ud.boxHittedByBallIntensity);
        		if (ud.boxHittedByBallIntensity > 2)
        		{
        			faceIndex = 1;
            		updateTextureID();
        		}
        		ud.boxHittedByBallIntensity = 0;
        	}
        	
        	if (ud.isBoxHittedHardSurface)
        	{
        		ud.isBoxHittedHardSurface = false;
        		if (ud.boxHitHardSurfaceIntensity > 2)
        			sm.playSound(sm.boxHitPlatformID, false, ud.boxHitHardSurfaceIntensity);
        		if (ud.boxHitHardSurfaceIntensity > 2)
        		{
        			faceIndex = 1;
            		updateTextureID();
        		}
        		ud.boxHitHardSurfaceIntensity = 0;
        	}
        	
        	// Touching a boundary wall skips the fade and marks the box for removal at once.
        	if (ud.isTouchedBoundryWall)
            {
            	phase = PHASE_TO_BE_REMOVED;
            }
            else
            {
            	// Any update without ground contact resets the count, so the box must rest for
            	// more than 5 updates in a row; the 6th such update starts the fade.
            	if (ud.isBoxTouchingGround)
            		continuousTouchCount ++;
            	else 
            		continuousTouchCount = 0;
            
            	// resting on the ground for a while fades the box out
            	if (continuousTouchCount > 5)
            	{
            		// Leaving PHASE_ON_MISSION ends hit handling and face timing for this box.
            		phase = PHASE_FADING_OUT;
            		faceIndex = 2;
            		updateTextureID();
            	}
            }
        }
        else if (phase == PHASE_FADING_OUT)
        {
        	// Starting from 1, steps of 0.05 take about 20 updates to drop below 0. After that,
        	// update only syncs position, angle and isInMotion.
        	alpha -= 0.05;
        	if (alpha < 0)
        		phase = PHASE_TO_BE_REMOVED;
        }
	}
	
	/**
	 * Each type owns three consecutive texture indices, one for each faceIndex 0, 1 and 2; an
	 * unknown type or face leaves textureID as it was.
	 */
	private void updateTextureID()
	{
		switch (type)
		{
			case TYPE_BLUE:
				switch (faceIndex)
				{
					case 0:
						textureID = 12; break;
					case 1:
						textureID = 13; break;
					case 2:
						textureID = 14; break;
				}
				break;
			case TYPE_GREEN:
				switch (faceIndex)
				{
					case 0:
						textureID = 15; break;
					case 1:
						textureID = 16; break;
					case 2:
						textureID = 17; break;
				}
				break;
			case TYPE_ORANGE:
				switch (faceIndex)
				{
					case 0:
						textureID = 18; break;
					case 1:
						textureID = 19; break;
					case 2:
						textureID = 20; break;
				}
				break;
		}
	}
	
	public void draw(GL2GameSurfaceRenderer renderer)
	{
		// Interleaved data with a 20-byte stride: three position floats, then two texture
		// coordinates at float offset 3.
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
		
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// Maps the physics-pixel position onto the screen through PlayScreen.poRegPoint and
		// poScale, negated as in the other draws, then rotates about the quad's own origin.
		Matrix.translateM(renderer.m_fIdentity, 0, 
				-(PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale), 
				-(PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale), 1);
		Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0, 0, 1.0f);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, 
				renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		// Scaling is applied last to the combined matrix, so the vertices are scaled by poScale
		// before any other transform.
		Matrix.scaleM(renderer.m_fVPMatrix, 0, 
				PlayScreen.poScale, PlayScreen.poScale, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				renderer.textureSource.playScreenTextures[textureID]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	/**
	 * Removes the physics body from the world passed in.
	 */
	public void destroy(World box2Dworld)
	{
		box2Dworld.destroyBody(b2Body);
	}

	
}
