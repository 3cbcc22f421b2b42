/*
 * Pairs a static physics slab along the play area with a ground texture drawn as repeated quads
 * shifted 1024 units apart. The constructor sizes the tiling from the area width, or from the
 * width a 1280:768 shape would need at the area's height if the area is narrower than that shape.
 * It then rounds that width up to a power of two. draw binds the texture once and issues one quad
 * per tile.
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
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Ground 
{

	private PointF position;
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private int graphicWidth = 0, repitition = 1;
	private float alpha = 1;
	
	private Body b2Body;

	
	private static final String TAG = "Ground";
	
	public Ground(GL2GameSurfaceRenderer renderer, World box2Dworld,
			PointF position, PointF areaSize)
	{
		this.position = position;
		// Example: a 1600 × 768 area is wider than 1280:768, so getPowerOfTwo(1600) gives 2048. A
		// 1000 × 800 area instead uses 1280/768 × 800 ≈ 1333, which also gives 2048.
		if (areaSize.x / areaSize.y > 1280.0f/768) //GL2Surface 1280x768
			graphicWidth = getPowerOfTwo(areaSize.x);
		else graphicWidth = getPowerOfTwo(1280.0f/768 * areaSize.y);
		
		// graphicWidth is a power of two no smaller than 1024, so this is 1, 2, 4 and so on; 2048
		// gives two tiles.
		repitition = graphicWidth/1024;
		
		vertexBuffer = OpenGLUtils.createVertexBuffer(-64, 0, 64, 1024);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		BodyDef bodyDef = new BodyDef();
        // The body is centred horizontally on the area and sits at position.y.
        bodyDef.position.set((position.x + areaSize.x/2)/PlayScreen.WORLD_SCALE, (position.y)/PlayScreen.WORLD_SCALE);
        b2Body = box2Dworld.createBody(bodyDef);
        
        PolygonShape polygonShape = new PolygonShape();
        // These are half sizes again: the slab is areaSize.x + 200 wide, reaching 100 past each
        // side, and 20 thick.
        polygonShape.setAsBox((areaSize.x + 200)/(2 * PlayScreen.WORLD_SCALE), 10f/PlayScreen.WORLD_SCALE);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = polygonShape;
        fixtureDef.restitution = 0.3f;
        fixtureDef.friction = 1;
        b2Body.createFixture(fixtureDef);
        
        b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_GROUND));
	}

	// smallest power of two, starting at 1024, not below value
	private int getPowerOfTwo(float value)
	{
		// Example: 1333 doubles once to 2048, and any value up to 1024 returns 1024.
		int pValue = 1024;
		while (pValue < value)
			pValue *= 2;
		return pValue;
	}
	
	public void draw(GL2GameSurfaceRenderer renderer)
	{
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 
				renderer.textureSource.playScreenTextures[2]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		// The texture and alpha are set once above, because every tile uses the same ones.
		for (int i = 0; i < repitition; i ++)
		{
			vertexBuffer.position(0);
			GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
			vertexBuffer.position(3);
			GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
			
			Matrix.setIdentityM(renderer.m_fIdentity, 0);
			// Tile i is shifted i × 1024 along x before the poRegPoint and poScale mapping.
			Matrix.translateM(renderer.m_fIdentity, 0, 
					-(PlayScreen.poRegPoint.x + (position.x + i * 1024) * PlayScreen.poScale), 
					-(PlayScreen.poRegPoint.y + (position.y + 26) * PlayScreen.poScale), 1);
			Matrix.rotateM(renderer.m_fIdentity, 0, 0, 0, 0, 1.0f);
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, 
					renderer.m_fIdentity, 0);
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
			Matrix.scaleM(renderer.m_fVPMatrix, 0, 
					PlayScreen.poScale, PlayScreen.poScale, 0);
			GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
			
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);	
		}
	}
	
	/**
	 * Removes the ground body from the world passed in.
	 */
	public void destroy(World box2Dworld)
	{
		box2Dworld.destroyBody(b2Body);
	}
	
}
