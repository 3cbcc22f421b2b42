/*
 * Draws a horizontal backing strip as three textured quads: a stretchable middle piece between a
 * left cap and a right cap. The width decides both how long the middle quad is and where the right
 * cap sits, so setWidth rebuilds the middle vertex buffer, while the cap buffer is built once in
 * the constructor. draw overwrites the renderer's shared scratch matrices and GL state for each
 * quad in turn, so it needs a current GL context.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BallInHandBack 
{
	public PointF position;
	/**
	 * width starts at MIN_WIDTH and is only ever replaced by a larger value: a requested 22 leaves
	 * it at 42, while 58 is taken.
	 */
	private float width = MIN_WIDTH, alpha = 1.0f;
	
	private FloatBuffer middleVertexBuffer, sideVertexBuffer;
	private ShortBuffer drawListBuffer;
	
	private static final float MIN_WIDTH = 42.0f, SIDE_GRAPHIC_WIDTH = 11.0f;
	private static final String TAG = "BallInHandBack";
	
	public BallInHandBack(GL2GameSurfaceRenderer renderer, PointF position, float width)
	{
		this.position = position;
		if (width > MIN_WIDTH) this.width = width;
		createMiddleVertex();	
		sideVertexBuffer = OpenGLUtils.createVertexBuffer(-12, 0, 52, 16);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}
	
	public void setWidth(float width)
	{
		// A value that is not above 42 is ignored, which keeps the previous width and buffer; only
		// an accepted width builds a new buffer.
		if (width > MIN_WIDTH)
		{
			this.width = width;
			createMiddleVertex();
		}
	}
	
	public void setPosition(PointF position)
	{
		this.position = position;
	}
	
	/**
	 * 22 is twice SIDE_GRAPHIC_WIDTH, so a width of 94 builds the middle buffer for 72.
	 */
	private void createMiddleVertex()
	{
		// middle part spans the width between the two side graphics
		middleVertexBuffer
		 = OpenGLUtils.createVertexBuffer(-12, 0, 52, width - 22);
	}
	
	public void draw(GL2GameSurfaceRenderer renderer)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		
		middleVertexBuffer.position(0);
		// Interleaved layout of 5 floats per vertex with a 20-byte stride: three position floats,
		// then two texture coordinates starting at float offset 3.
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, middleVertexBuffer);
		middleVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, middleVertexBuffer);
		
		// Set once here; the uniform keeps this value for the two cap draws below.
		GLES20.glUniform1f(renderer.iAlpha, alpha);
		
		// m_fIdentity and m_fVPMatrix are scratch arrays owned by the renderer and are rebuilt for
		// every quad.
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// The middle quad starts SIDE_GRAPHIC_WIDTH right of position.x. Offsets are negated
		// before translating, as in the other components' draws.
		Matrix.translateM(renderer.m_fIdentity, 0, 
				-(position.x + SIDE_GRAPHIC_WIDTH), -position.y, 1);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, 
				renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 
				renderer.textureSource.playScreenTextures[6]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		
		// Both caps share this buffer, so its attribute pointers are set once for the next two
		// draws.
		sideVertexBuffer.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, sideVertexBuffer);
		sideVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, sideVertexBuffer);	
		
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// The left cap sits 5 units left of position.x, so a position.x of 100 puts it at 95.
		Matrix.translateM(renderer.m_fIdentity, 0, 
				-(position.x - 5), -position.y, 1);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, 
				renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 
				renderer.textureSource.playScreenTextures[5]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);	
	
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		Matrix.translateM(renderer.m_fIdentity, 0, 
				-(position.x + width - SIDE_GRAPHIC_WIDTH), -position.y, 1);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, 
				renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 
				renderer.textureSource.playScreenTextures[7]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);	
		// Blending is switched off after the last quad.
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	public void destroy()
	{
		
	}

}
