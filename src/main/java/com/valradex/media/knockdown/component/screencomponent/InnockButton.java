/*
 * A textured, tappable button whose quad comes from a texture rectangle and whose hit area is a
 * separate rectangle, both offset by its x, y position. onTouchEvent registers a tap only on
 * ACTION_UP inside the hit area and latches isTouched. The caller reads it with getIsTouched and
 * update clears it, so a tap is visible from the touch event until the next update. draw renders
 * the quad with the stored alpha and texture through the renderer's shared matrices.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class InnockButton {
	
	private final static String TAG = "InnockButton";
	
	public float x = 0;
	public float y = 0;

	private int					texture;
	/**
	 * Hit area offsets added to x and y; the test is strict, so a release exactly on an edge is
	 * ignored. Example: x 100, left 0, right 200 accepts 100 < px < 300.
	 */
	private RectF				touchRect;
	private RectF				textureRect;
	private FloatBuffer			vertexBuffer;
	private ShortBuffer			drawListBuffer;
	
	private boolean				isTouched = false;
	private float				alpha = 1.0f; 
	
	public InnockButton(final GL2GameSurfaceRenderer context, float pos_x, float pos_y, int textureID, RectF touchRectArea, RectF textureArea) {
		x = pos_x;
		y = pos_y;
		touchRect = touchRectArea;
		textureRect = textureArea;
		texture = textureID;
		// The rectangle's values are read once here, so later changes to textureRect do not move
		// the drawn quad.
		vertexBuffer = OpenGLUtils.createVertexBuffer(textureRect.top, textureRect.left, textureRect.bottom, textureRect.right);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		init(context);
	}
	
	/**
	 * Called by the constructor after the buffers exist; its body is empty.
	 */
	public void init(final GL2GameSurfaceRenderer context) {
		
	}
	
	/**
	 * Returns a new, empty Bundle on each call.
	 */
	public Bundle getDataBundle() {
		Bundle data = new Bundle();
		
		return data;
	}
	
	public void setAlpha(float newAlpha) {
		alpha = newAlpha;
	}
	
	public boolean getIsTouched() {
		return isTouched;
	}
	
	public void update() {
		isTouched = false;
	}
	
	public void onTouchEvent(int action, PointF point) {
		switch (action) {
		// A press is ignored; only the release position decides a tap, so a touch that starts
		// outside and ends inside still counts.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if ((point.x > (x + touchRect.left) && point.x < (x + touchRect.right)) &&
					(point.y > (y + touchRect.top) && point.y < (y + touchRect.bottom)))
				isTouched = true;
			break;
    	}
	}
	
	public void draw(GL2GameSurfaceRenderer context) {
		// Prepare the vertex buffer
    	vertexBuffer.position(0);
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    	
        // Prepare the texture coordinates
    	vertexBuffer.position(3);
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
        // Apply the model view project transformation
    	Matrix.setIdentityM(context.m_fIdentity, 0);
    	// Only x and y move the quad; the texture rectangle offsets are already in the vertex
    	// buffer.
    	Matrix.translateM(context.m_fIdentity, 0, -x, -y, 1.0f);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
        
        // Apply matrix
        GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
        
        // Bind the texture 
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // No active-unit or blend call is made here; the sampler reads unit 0, whichever texture
        // is bound there.
        GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
}
