/*
 * Draws a credits block as two stacked textured quads from one anchor position: a logo 512 wide
 * and 128 high, and a names panel 512 wide and 1024 high offset by the logo's height in y. Both
 * quads share one index list. Each is drawn by the same sequence: set the attributes from its own
 * interleaved buffer, rebuild the renderer's shared view-projection matrix, bind a texture from
 * the renderer's credit texture array and draw six indices. Callers move the whole block through
 * position; destroy does nothing.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CreditDetails {
	
	private static final String TAG = "CreditDetails";
	
	/**
	 * Anchor for both quads; the constructor stores the caller's PointF reference itself, so
	 * changing that object moves the credits.
	 */
	public PointF	position = null;
	public float	height = 1142f;
	
	private float	alpha = 1.0f;
	
	// The vertex buffers
    private FloatBuffer	logoVertexBuffer;
    
    // The drawlist buffer
    private ShortBuffer	drawListBuffer;
    
    // The vertex buffers
    private FloatBuffer	namesVertexBuffer;
    
    public CreditDetails(final GL2GameSurfaceRenderer context, PointF pos) {
    	position = pos;
    	
    	// Logo quad, 128 high and 512 wide; that height is the y offset applied to the names quad
    	// in draw.
    	logoVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128f, 512f);
    	
    	namesVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 1024f, 512f);
    	
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
    
    public void draw(GL2GameSurfaceRenderer context) {
    	
    	// Prepare the vertex buffer
    	logoVertexBuffer.position(0);
    	// Stride 20 bytes is five floats per vertex, three for position and two for texture
    	// coordinates, so texture coordinates start at float 3.
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, logoVertexBuffer);
    	
        // Prepare the texture coordinates
    	logoVertexBuffer.position(3);
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, logoVertexBuffer);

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
        
        // Bind the texture handle
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.creditScreenTextures[1]);
		// Unit 0 was made active just above, so sampler value 0 reads credit texture 1 bound to
		// it.
		GLES20.glUniform1i(context.iTexLoc, 0);
        
		//  Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Prepare the vertex buffer
    	namesVertexBuffer.position(0);
    	// The attribute pointers must be re-pointed to the names buffer; otherwise the second draw
    	// would reuse the logo's geometry.
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, namesVertexBuffer);
    	
        // Prepare the texture coordinates
    	namesVertexBuffer.position(3);
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, namesVertexBuffer);

    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
        // Apply the model view project transformation
    	Matrix.setIdentityM(context.m_fIdentity, 0);
    	// Adding 128, the logo's height, places the names panel right after the logo; for example
    	// position (0, 300) gives a translation of (0, -428).
    	Matrix.translateM(context.m_fIdentity, 0, -position.x, -(position.y + 128f), 1.0f);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
        
        // Apply matrix
        GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
        
        // Enable the alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
    	
        // Select the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Bind the texture handle 
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.creditScreenTextures[2]);
        // Both quads draw with the same six-index list, since each is a single rectangle.
        GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    public void destroy() {	
    }

}
