/*
 * Draws one textured quad of a given size at a world position, using shader handles and scratch
 * matrices owned by the renderer passed to draw. The constructor builds the interleaved vertex
 * data and the index list once. Each draw then points the position and texture-coordinate
 * attributes into that buffer, composes projection × view × model into the renderer's shared
 * matrix, binds the texture and draws six indices. destroy drops both buffers, so draw must not be
 * called after it.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Background {
	
	private static final String TAG = "Background";
	
	public PointF	position = new PointF();
	private int		textureID = 0;

	private float	alpha = 1.0f; 
	
	// The vertex buffer
    private FloatBuffer	vertexBuffer;
    
    // The drawlist buffer
    private ShortBuffer	drawListBuffer;
    
    public Background(final GL2GameSurfaceRenderer context, PointF pos, PointF dimention, final int textureID) {
    	// Setup the texture id
    	this.textureID = textureID;
    	position = pos;
    	// Arguments follow the order InnockButton passes from a RectF (top, left, bottom, right),
    	// so y comes before x: the quad is dimention.x wide and dimention.y high.
    	vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, dimention.y, dimention.x);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
    
    public void draw(GL2GameSurfaceRenderer context) {
    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
    	// Prepare the vertex buffer
    	vertexBuffer.position(0);
    	// A stride of 20 bytes is five floats per vertex: three position floats followed by two
    	// texture coordinates, which is why the texture pointer starts at float 3.
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
    	
        // Prepare the texture coordinates
    	vertexBuffer.position(3);
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        // Apply the model view project transformation
    	Matrix.setIdentityM(context.m_fIdentity, 0);
		// The model matrix translates by the negated position at z 1; m_fIdentity and m_fVPMatrix
		// are shared renderer arrays that every component's draw overwrites.
		Matrix.translateM(context.m_fIdentity, 0, -position.x, -position.y, 1.0f);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
        
        // Apply matrix
        GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
        
        // Bind the texture handle
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
		// No glActiveTexture or blend call is made here, so the bind lands on whichever unit is
		// active while the sampler reads unit 0, and blending stays as earlier draws left it.
		GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the square
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
    }
    
    public void destroy() {
    	vertexBuffer = null;
    	drawListBuffer = null;
    }


}
