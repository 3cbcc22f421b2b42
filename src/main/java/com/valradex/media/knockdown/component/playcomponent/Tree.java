/*
 * Places a tree in one of three sizes as a textured quad plus a Box2D body. The constructor picks
 * the quad, texture index and two box sizes by type. It then builds one body at position with a
 * tall trunk box and a small branch box tilted by -35 degrees. draw renders the sprite through the
 * renderer's shared matrices, and destroy removes the body from the world it was built in.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Tree {

	private static final String TAG = "Tree";
 
	public static final int TYPE_SMALL = 0;
	public static final int TYPE_MEDIUM = 1;
	public static final int TYPE_LARGE = 2;

	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	
	private Body b2Body;
	
	/**
	 * Index into the renderer's playScreenTextures array, chosen by type.
	 */
	private int textureID;
	
	/**
	 * Kept by reference, but the body is placed from it only once in the constructor. Changing
	 * this PointF later moves the sprite but not the body.
	 */
	private PointF position;
	private float alpha = 1f;
	
	private int type = Tree.TYPE_SMALL;

	public Tree(GL2GameSurfaceRenderer glRenderer, PointF position, int type, World box2Dworld)
	{
		this.position = position;
		
		this.type = type;

		PointF firstB2ShapePosition = new PointF();
		PointF firstB2ShapeDimention = new PointF();
				
		PointF secondB2ShapePosition = new PointF();
		PointF secondB2ShapeDimention = new PointF();
		
		// type must be one of the three constants; any other value leaves vertexBuffer null and
		// both boxes at size zero. Medium and large share the 256-wide quad and the branch box,
		// and differ in texture and in trunk height and offset.
		switch(type)
		{
		case TYPE_SMALL:
			vertexBuffer = OpenGLUtils.createVertexBuffer(
					-64f, -32f, 64f, 32f);
			textureID = 26;
			
			firstB2ShapePosition.set(-13f, -3f);
			firstB2ShapeDimention.set(32f, 86f);

			secondB2ShapePosition.set(6f, -23f);
			secondB2ShapeDimention.set(30f, 10f);
			
			break;
		case TYPE_MEDIUM:
			vertexBuffer = OpenGLUtils.createVertexBuffer(
					-128f, -32f, 128f, 32f);
			textureID = 27;
			
			firstB2ShapePosition.set(-13f, -41f);
			firstB2ShapeDimention.set(32f, 136f);

			secondB2ShapePosition.set(6f, -87f);
			secondB2ShapeDimention.set(30f, 10f);
			
			break;
		case TYPE_LARGE:
			vertexBuffer = OpenGLUtils.createVertexBuffer(
					-128f, -32f, 128f, 32f);
			textureID = 28;
	
			firstB2ShapePosition.set(-13f, -22f);
			firstB2ShapeDimention.set(32f, 174f);

			secondB2ShapePosition.set(6f, -87f);
			secondB2ShapeDimention.set(30f, 10f);
			
			break;
		}
	
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		BodyDef b2BodyDef = new BodyDef();
		// Sprite units are divided by WORLD_SCALE to get Box2D units, for the body position here
		// and for every box below.
		b2BodyDef.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
		b2Body = box2Dworld.createBody(b2BodyDef);

		PolygonShape fixturePolygon = new PolygonShape();
		// setAsBox takes half extents, hence the division by 2. For the small trunk, 32 by 86
		// gives half extents of 16 by 43 centred at offset (-13,-3), each then divided by
		// WORLD_SCALE.
		fixturePolygon.setAsBox(firstB2ShapeDimention.x / 2 / PlayScreen.WORLD_SCALE, firstB2ShapeDimention.y / 2 / PlayScreen.WORLD_SCALE, 
				new Vec2((firstB2ShapePosition.x / PlayScreen.WORLD_SCALE), firstB2ShapePosition.y / PlayScreen.WORLD_SCALE), 0f);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = fixturePolygon;
		fixtureDef.restitution = 0.4f;
		b2Body.createFixture(fixtureDef);
		
		// A new shape for the branch, turned by -35 degrees converted to radians.
		fixturePolygon = new PolygonShape();
		fixturePolygon.setAsBox(secondB2ShapeDimention.x / 2 / PlayScreen.WORLD_SCALE, secondB2ShapeDimention.y / 2 / PlayScreen.WORLD_SCALE, 
				new Vec2((secondB2ShapePosition.x / PlayScreen.WORLD_SCALE), secondB2ShapePosition.y / PlayScreen.WORLD_SCALE), (float)(-35 * Math.PI / 180));

		// The same FixtureDef is reused, so the branch fixture also gets restitution 0.4.
		fixtureDef.shape = fixturePolygon;
		
		b2Body.createFixture(fixtureDef);
		
		b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_TREE));
	}

	public void draw(GL2GameSurfaceRenderer glRenderer)
	{
		/* Tree sprite */
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);

		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, vertexBuffer);

		GLES20.glUniform1f(glRenderer.iAlpha, alpha);

		Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
		// Same transform order as the slingshot sprites: the quad is scaled by poScale, then moved
		// to poRegPoint plus the scaled position, negated.
		Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale),
				-(PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale), 1.0f);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
		Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
		GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);

		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[textureID]);
		GLES20.glUniform1i(glRenderer.iTexLoc, 0);
		
		// Draw triangle
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	/**
	 * Must be given the world the constructor used; the vertex and index buffers are left in
	 * place.
	 */
	public void destroy(World box2Dworld)
	{
		/*
		 * Remove the box2D objects and body
		 */
		box2Dworld.destroyBody(b2Body);
	}
}
