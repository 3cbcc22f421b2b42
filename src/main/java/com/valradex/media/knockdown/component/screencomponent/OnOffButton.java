/*
 * A two-state toggle button drawn with one of two textures. Each onTouchEvent call inside the hit
 * area flips isOn and sets isStateChanged, which stays set until update clears it. Callers poll
 * getIsStateChanged and getIsOn in between. draw picks the on or off texture from the current
 * state and renders a square quad at the stored position through the renderer's shared matrices.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class OnOffButton {
	
	private static final String TAG = "OnOffButton"; 
	
	/**
	 * The two accepted sizes: SMALL draws and hits 64 × 64; BIG draws 128 × 128 but hits only 76 ×
	 * 76, measured from its position.
	 */
	public static final int TYPE_SMALL = 1;
	public static final int TYPE_BIG = 2;
	
	private boolean		isOn = true;
	private boolean		isStateChanged = false;
	private int			onTextureID;
	private int			offTextureID;
	
	private PointF position = null;
	private PointF dimention;
	private float	alpha = 1.0f;
	 
	// The vertex buffer
    private FloatBuffer	vertexBuffer;
    
    // The drawlist buffer
    private ShortBuffer drawListBuffer;
	
	/**
	 * turnOn sets the initial state without marking a change, so getIsStateChanged starts false.
	 */
	public OnOffButton(final GL2GameSurfaceRenderer context, int buttonType, PointF pos, boolean turnOn, int on, int off) {
		position = pos;
		isOn = turnOn;
		onTextureID = on;
		offTextureID = off;
		
		// Any other buttonType leaves vertexBuffer and dimention null, and the first draw or
		// onTouchEvent then throws NullPointerException.
		switch (buttonType) {
		case TYPE_SMALL:
	        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 64f, 64f);
	        dimention = new PointF(64f, 64f);
			break;
		case TYPE_BIG:
	        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128f, 128f);
	        dimention = new PointF(76f, 76f);
			break;
		}
        
        // Setup the drawlist buffer
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
	
	public boolean getIsStateChanged() {
		return isStateChanged;
	}
	
	public boolean getIsOn() {
		return isOn;
	}
	
	public void update() {
		isStateChanged = false;
	}
	
	/**
	 * Every call toggles, whatever the touch action; two hits before update flip isOn back to its
	 * starting value yet leave isStateChanged true.
	 */
	public void onTouchEvent(PointF touchPos) {
		if ((touchPos.x > position.x && touchPos.x < (position.x + dimention.x)) &&
				(touchPos.y > position.y && touchPos.y < (position.y + dimention.y))) {
			isOn = !isOn;
			isStateChanged = true;
		}
	}
    
    public void draw(GL2GameSurfaceRenderer context) {
    	
    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
    	// Prepare the vertex buffer
    	vertexBuffer.position(0);
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    	
        // Prepare the texture coordinates
    	vertexBuffer.position(3);
    	// Stride 20 bytes holds five floats per vertex, so texture coordinates start after the
    	// three position floats.
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        // Apply the model view project transformation
    	Matrix.setIdentityM(context.m_fIdentity, 0);
		Matrix.translateM(context.m_fIdentity, 0, -position.x, -position.y, 1.0f);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
        
        // Apply matrix
        GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
        
        // Enable the alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
    	
        // Select the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Bind the texture handle 
        if (isOn)
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, onTextureID);
        else
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offTextureID);
        
        // Unit 0 was made active above, so sampler 0 reads whichever of the on or off textures was
        // just bound.
        GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    public void destroy() {
    }

}
