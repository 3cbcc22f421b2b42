/*
 * Plays a looping flip-book on a quad 512 wide and 256 high by binding a different texture for
 * each frame, with fixed texture coordinates. update counts ticks and moves to the next of
 * frameRow × frameColumn = 10 frames every 30 ticks. draw binds helpSpriteTextures[frameIndex] on
 * unit 0 and draws the quad at the fixed position with the renderer's shared matrices. The only
 * state update and draw share is frameIndex, so the animation speed depends on how often update is
 * called.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class HelpAnimation {
	
	private static final String TAG = "HelpAnimation";
	
	private int[]		itextIDs = new int[1];
	/**
	 * Used only for the frame count at which frameIndex wraps, 2 × 5 = 10.
	 */
	private int			frameRow = 2;
	private int			frameColumn = 5;
	private int			frameIndex = 0;
	/**
	 * Starts at 10 rather than 0, so the first frame change comes after 20 update calls and each
	 * later one after 30.
	 */
	private int			gameFrameCount = 10;
	
	private PointF position = null;
	private float	alpha = 1.0f;
	 
	// The vertex buffer
    private FloatBuffer vertexBuffer;
    
    // The drawlist buffer
    private ShortBuffer drawListBuffer;
	
	public HelpAnimation(final GL2GameSurfaceRenderer context, PointF pos) {
		position = pos;
        
        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 256f, 512f);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
	
	/**
	 * Trace: the counter goes 10 to 30 on the 20th call, resets to 0 and frameIndex becomes 1;
	 * after frame 9 the index wraps to 0, so helpSpriteTextures needs at least 10 entries.
	 */
	public void update() {
		gameFrameCount++;
		if (gameFrameCount >= 30) {
			gameFrameCount = 0;
			frameIndex++;
			
			if (frameIndex == frameColumn * frameRow) {
				frameIndex = 0;
			}
		}
	}
    
    public void draw(GL2GameSurfaceRenderer context) {
    	// Prepare the vertex buffer
    	vertexBuffer.position(0);
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    	
        // Prepare the texture coordinates
    	vertexBuffer.position(3);
    	// Stride 20 bytes holds five floats per vertex; texture coordinates follow the three
    	// position floats.
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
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
        
        // Bind the texture handle based on the frame index
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.helpSpriteTextures[frameIndex]);
        // Unit 0 was activated just above, so sampler 0 reads the frame texture bound to it.
        GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    public void destroy() {
    	
    }
}
