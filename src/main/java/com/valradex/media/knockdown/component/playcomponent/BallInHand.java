/*
 * Draws the ball held on the slingshot as a textured quad at a screen position, with no physics
 * body and a fixed alpha of 1.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BallInHand {
	private static final String TAG = "BallInHand";
	
	/**
	 * Static, so every instance shares these buffers, and each constructor replaces them with new
	 * ones.
	 */
	private static FloatBuffer vertexBuffer;
	private static ShortBuffer drawListBuffer;
	private float alpha = 1.0f;
	
	public PointF position;
	
	public BallInHand(GL2GameSurfaceRenderer renderer, PointF position) {
		this.position = position;
		
		//Create model
		vertexBuffer = OpenGLUtils.createVertexBuffer(-16, -16, 16, 16);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void setPosition(PointF position) {
		this.position = position;
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		
		//Set alpha
		GLES20.glUniform1f(renderer.iAlpha, alpha);
        
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // position is used as it is, without the poScale and poRegPoint mapping that Ball applies.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
        
        //Draw
        GLES20.glEnable(GLES20.GL_BLEND);
		
		//Set active texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Play-screen texture 4, unlike the shot Ball's texture 3.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[4]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
		
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	/**
	 * Holds no body or per-instance GL object, so it has nothing to release.
	 */
	public void destroy() {
		
	}
}
