/*
 * Models one shot ball through four phases. While on the slingshot, updatePositionWithSlingShot
 * places it. shoot creates a bullet Box2D circle, pushes it along the aim angle, tags it with ball
 * user data and moves it to the on-mission phase. Each update copies the body's position and angle
 * back into screen units, plays hit sounds, and moves the ball to fading or removal. draw renders
 * it as a textured quad. update and hasBallTouchedAnything read b2Body, so they need shoot to have
 * run first.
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

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Ball {
	private static final String TAG = "Ball";
	/**
	 * Offset, in the same units as position, from the slingshot seat along the aim angle.
	 */
	private static final float DISTANCE_FROM_SEAT = 12.0f;
	public static final int PHASE_ON_SLINGSHOT = 0;
	public static final int PHASE_ON_MISSION = 1;
	public static final int PHASE_FADING_OUT = 2;
	public static final int PHASE_TO_BE_REMOVED = 3;
	
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	
	private float alpha = 1.0f;
	private float angleDegree = 0.0f;
	/**
	 * Number of consecutive on-mission updates in which the ball was touching something.
	 */
	private int continuousTouchCount = 0;
	
	public PointF position;
	public int phase = PHASE_ON_SLINGSHOT;
	private Body b2Body;
	
	public Ball(GL2GameSurfaceRenderer renderer, PointF position) {
		this.position = position;
		
		//Create model
		vertexBuffer = OpenGLUtils.createVertexBuffer(-16, -16, 16, 16);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void setPosition(PointF value) {
		this.position = value;
	}
	
	public void updatePositionWithSlingShot(PointF slingShotSeatPosition, float angle) {
		// The angle is in radians: at angle 0 the ball sits 12 units to the right of the seat, and
		// at π/2 it sits 12 units along +y.
		position.x = slingShotSeatPosition.x + ((float)Math.cos(angle) * DISTANCE_FROM_SEAT);
		position.y = slingShotSeatPosition.y + ((float)Math.sin(angle) * DISTANCE_FROM_SEAT);
	}
	
	public void shoot(World box2Dworld, float force, float angle) {
		//Create b2body
		BodyDef bodyDef = new BodyDef();
		// Dividing by WORLD_SCALE converts screen units into Box2D units; update multiplies by it
		// to convert back.
		bodyDef.position.set(position.x/PlayScreen.WORLD_SCALE, position.y/PlayScreen.WORLD_SCALE);
		bodyDef.type = BodyType.DYNAMIC;
		// Bullet mode turns on continuous collision for this fast body so that it does not pass
		// through thin bodies.
		bodyDef.bullet = true;
		bodyDef.angularDamping = 0.5f;
		
		b2Body = box2Dworld.createBody(bodyDef);
		
		//Create shape
		CircleShape circle = new CircleShape();
		circle.m_radius = 0.4f;
		//Create fixture
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = 0.8f;
		fixtureDef.shape = circle;
		fixtureDef.restitution = 0.7f;
		fixtureDef.friction = 1.0f;
		
		//Add fixture to b2body
		b2Body.createFixture(fixtureDef);
		
		//Shoot
		float multiplier = force * 9.0f;
		// The force acts at the centre of mass, so it adds no spin; force 10 at angle 0 gives (90,
		// 0).
		b2Body.applyForce(new Vec2((float)Math.cos(angle) * multiplier, (float)Math.sin(angle) * multiplier), b2Body.getWorldCenter());
		
		//Set user data
		b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_BALL));
		
		phase = PHASE_ON_MISSION;
	}
	
	public void update(SoundManager sm) {
		//Update position and angleDegree from B2Body
		Vec2 bodyPosition = b2Body.getPosition();
		
		position.x = bodyPosition.x * PlayScreen.WORLD_SCALE;
		position.y = bodyPosition.y * PlayScreen.WORLD_SCALE;
		// Radians to degrees, the unit Matrix.rotateM takes in draw.
		angleDegree = b2Body.getAngle() * 180.0f / (float)Math.PI;
		
		if (phase == PHASE_ON_MISSION) {
			//Check collision with others
			B2BodyUserData userData = (B2BodyUserData)b2Body.getUserData();
			
			if (userData.isBallHittedHardSurface) {
				// The flag is cleared on every read, so each reported hit plays at most one sound,
				// and only if its impulse exceeds 2.
				userData.isBallHittedHardSurface = false;
				
				//Play sound
				if (userData.ballHitHardSurfaceIntensity > 2.0f) {
					sm.playSound(sm.ballHitPlatformID, false, userData.ballHitHardSurfaceIntensity);
				}
				
				userData.ballHitHardSurfaceIntensity = 0;
			}
			
			//If hit boundry wall
			if (userData.isTouchedBoundryWall) {
				//Remove
				phase = PHASE_TO_BE_REMOVED;
			}
			//Fade out once the ball rests on something
			else {
				if (userData.isBallTouchingAnything) {
					continuousTouchCount++;
				}
				else {
					continuousTouchCount = 0;
				}
				
				// Fading starts on the 11th touching update in a row, and only while angular
				// velocity stays within ±2 rad/s.
				if (continuousTouchCount > 10) {
					if (b2Body.getAngularVelocity() > -2.0f && b2Body.getAngularVelocity() < 2.0f) {
						//Slowly fade out
						phase = PHASE_FADING_OUT;
					}
				}
			}
		}
		else if (phase == PHASE_FADING_OUT) {
			//Slowly fade out
			alpha += -0.05;
			
			// Alpha drops by 0.05 per update from 1.0, so removal comes about 20 to 21 updates
			// after fading begins.
			if (alpha < 0) {
				//Mark for removal
				phase = PHASE_TO_BE_REMOVED;
			}
		}
	}
	
	public boolean hasBallTouchedAnything() {
		// The user data is set in shoot, so calling this earlier dereferences a null body.
		return ((B2BodyUserData)b2Body.getUserData()).hasBallTouchedAything;
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		vertexBuffer.position(0);
		// Each vertex holds 5 floats (3 position, 2 texture), so the stride is 20 bytes, and
		// position(3) moves to the texture coordinates.
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		
		//Set alpha
		GLES20.glUniform1f(renderer.iAlpha, alpha);
        
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Screen placement is poRegPoint plus position scaled by poScale, passed in negated, then
        // rotated about z by the body's angle.
        Matrix.translateM(renderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + (position.x * PlayScreen.poScale)), -(PlayScreen.poRegPoint.y + (position.y * PlayScreen.poScale)), 1);
        Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0.0f, 0.0f, 1.0f);
        
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        // The scale is applied to the combined matrix, so the 32-unit quad is sized by poScale,
        // and the z scale of 0 flattens it.
        Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
        
        //Draw
        GLES20.glEnable(GLES20.GL_BLEND);
		
		//Set active texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Ball uses play-screen texture 3; BallInHand uses 4.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[3]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
		
        // Six indices draw the quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	public void destroy(World box2Dworld) {
		// Before shoot there is no body, so nothing is destroyed.
		if (b2Body != null) {
			box2Dworld.destroyBody(b2Body);
		}
	}
}
