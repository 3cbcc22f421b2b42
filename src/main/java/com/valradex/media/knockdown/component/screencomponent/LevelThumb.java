/*
 * Draws one level-selection tile and tests taps on it. Its position is relative to
 * LevelSelectionScreen.thumbHolderPos: draw adds the holder position before translating, so moving
 * the holder moves every tile, while onTouchEvent compares against the untranslated position and a
 * fixed 100 × 100 area. A locked tile draws only its locked base. An unlocked one draws the
 * unlocked base, the level number texture and a row of three stars filled according to
 * data.starCount. isTouched is latched by onTouchEvent and cleared by update.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.data.LevelData;
import com.valradex.media.knockdown.screen.LevelSelectionScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class LevelThumb {
	
	private static final String TAG = "LevelThumb";
	
	/**
	 * Holder-relative, so callers of onTouchEvent must pass locations in the same holder-relative
	 * space.
	 */
	private PointF		position = null;
	/**
	 * Used directly as the index into levelNumTextures, so for unlocked tiles it must lie within
	 * that array.
	 */
	private int			levelNo;
	private LevelData 	data;
	
	/**
	 * Hit area only, fixed at 100 × 100 and independent of the 128-unit base quad.
	 */
	private PointF		dimention = new PointF(100.0f, 100.0f);
	private float		alpha = 1.0f; 
	private boolean		isTouched = false;
	
	// The vertex buffer
    private FloatBuffer	baseVertexBuffer;
    
    // The vertex buffer
    private FloatBuffer	numVertexBuffer;
    
    // The vertex buffer
    private FloatBuffer	starVertexBuffer;
    
    // The drawlist buffer
    private ShortBuffer	drawListBuffer;
    
    public LevelThumb(final GL2GameSurfaceRenderer context, PointF loc, LevelData data, int levelNo) {
    	position = loc;
    	this.data = data;
    	this.levelNo = levelNo;
    	
    	// Three quads share one index list: base 128 × 128, number 128 wide by 64 high, star 32 ×
    	// 32.
    	baseVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128f, 128f);
    	
    	numVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 64f, 128f);
    	
    	starVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 32f, 32f);
        
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
    
    public PointF getPosition() {
		return position;
	}
    
    public boolean getIsTouched() {
		return isTouched;
	}
    
    /**
     * Reads the live LevelData, so a change to data.isLocked shows up in the next query and draw.
     */
    public boolean getIsLocked() {
    	return data.isLocked;
	}
	
	public void update() {
		isTouched = false;
	}
	
	public void onTouchEvent(PointF location) {
		if ((location.x > position.x && location.x < (position.x + dimention.x)) &&
				(location.y > position.y && location.y < (position.y + dimention.y)))
			isTouched = true;
	}
    
    /**
     * Alpha, blending and texture unit 0 are set once up front and stay in effect for all five
     * quads this method can draw.
     */
    public void draw(GL2GameSurfaceRenderer context) {
    	
    	// Set alpha
    	GLES20.glUniform1f(context.iAlpha, alpha);
    	
    	// Enable the alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
    	
        // Select the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Recomputed on every draw from the static holder position, allocating one PointF per
        // call.
        PointF transformedPos = new PointF(LevelSelectionScreen.thumbHolderPos.x + position.x, LevelSelectionScreen.thumbHolderPos.y + position.y);
    	
    	// Prepare the vertex buffer
    	baseVertexBuffer.position(0);
    	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, baseVertexBuffer);
    	
        // Prepare the texture coordinates
    	baseVertexBuffer.position(3);
    	// Stride 20 bytes holds five floats per vertex: three position floats, then two texture
    	// coordinates.
    	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, baseVertexBuffer);
        
        // Apply the model view project transformation
    	Matrix.setIdentityM(context.m_fIdentity, 0);
		Matrix.translateM(context.m_fIdentity, 0, -transformedPos.x, -transformedPos.y, 1.0f);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
        
        // Apply matrix
        GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
        
        // Bind the texture handle 
        if (data.isLocked)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.levelScreenTextures[2]);
        else
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.levelScreenTextures[1]);
		
		// The base texture is levelScreenTextures index 2 when locked and index 1 when unlocked.
		GLES20.glUniform1i(context.iTexLoc, 0);
        
        //  Draw the base
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                              GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        
        // Locked tiles stop after the base; the number and stars below are skipped.
        if (!data.isLocked) {
        	// Prepare the vertex buffer
        	numVertexBuffer.position(0);
        	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, numVertexBuffer);
        	
            // Prepare the texture coordinates
        	numVertexBuffer.position(3);
        	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, numVertexBuffer);
            
            // Apply the model view project transformation
        	Matrix.setIdentityM(context.m_fIdentity, 0);
    		// The number quad sits at offset (-10, +20) from the tile origin.
    		Matrix.translateM(context.m_fIdentity, 0, -(transformedPos.x - 10f), -(transformedPos.y + 20f), 1.0f);
    		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
    		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
            
            // Apply matrix
            GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
            
            // Bind the texture handle 
    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.levelNumTextures[levelNo]);
    		
    		GLES20.glUniform1i(context.iTexLoc, 0);
            
            //  Draw the numbers.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                                  GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        	
        }
        
        if (!data.isLocked) {
	        // Star offsets from the tile origin step 25 in x while y drops by 4: (25, 102), (50,
	        // 98), (75, 94) for i = 0, 1, 2.
	        for (int i = 0; i < 3; i++) {
	        	// Prepare the vertex buffer
	        	starVertexBuffer.position(0);
	        	GLES20.glVertexAttribPointer(context.iPosition, 3, GLES20.GL_FLOAT, false, 20, starVertexBuffer);
	        	
	            // Prepare the texture coordinates
	        	starVertexBuffer.position(3);
	        	GLES20.glVertexAttribPointer(context.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, starVertexBuffer);
	            
	            // Apply the model view project transformation
	        	Matrix.setIdentityM(context.m_fIdentity, 0);
	    		Matrix.translateM(context.m_fIdentity, 0, -(transformedPos.x + 25f + i * 25), -(transformedPos.y + (102 - i * 4)), 1.0f);
	    		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fViewMatrix, 0, context.m_fIdentity, 0);
	    		Matrix.multiplyMM(context.m_fVPMatrix, 0, context.m_fProjMatrix, 0, context.m_fVPMatrix, 0);
	            
	            // Apply matrix
	            GLES20.glUniformMatrix4fv(context.iVPMatrix, 1, false, context.m_fVPMatrix, 0);
	            
	            // Bind the texture handle 
	            if (i < data.starCount)
	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.levelScreenTextures[4]);
	            else
	                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, context.textureSource.levelScreenTextures[3]);
	    		
	    		// Star i uses filled texture 4 when i < starCount and empty texture 3 otherwise:
	    		// starCount 2 fills the first two, 0 leaves all empty, 3 or more fills all three.
	    		GLES20.glUniform1i(context.iTexLoc, 0);
	            
	            //  Draw the star.
	            GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
	                                  GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	        }
        }
    }
    
    public void destroy() {
    }

}
