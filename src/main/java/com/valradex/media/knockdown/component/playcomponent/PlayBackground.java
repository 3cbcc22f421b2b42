/*
 * Draws the play screen backdrop as a lower strip, repeated side by side across a power-of-two
 * width, plus an optional upper quad. The constructor sizes the graphic from the area's aspect
 * ratio compared with GAME_AREA_RATIO. It derives how many 1024-wide copies of the lower strip are
 * needed and builds the upper buffer only when the height exceeds 512. draw positions each piece
 * with bRegPoint and bScale through the renderer's shared matrices, then turns blending off.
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

import static android.opengl.GLES20.*;

public class PlayBackground
{
    private static final String TAG = "PlayBackground";
    private FloatBuffer lowerVertexBuffer;
    private FloatBuffer upperVertexBuffer;
    private ShortBuffer drawListBuffer;
    private int graphicHeight = 0;
    private int graphicWidth = 0;
    private PointF position = new PointF(0, 0);
    private PointF regPoint = new PointF();
    private float alpha = 1.0f;
    private int repitition = 1;

    public PlayBackground(GL2GameSurfaceRenderer renderer, PointF areaSize)
    {
        // A wider area sizes the graphic from its width. For width 1920, graphicWidth is 2048 and
        // graphicHeight is 1152. A narrower area sizes the graphic from its height instead.
        if(areaSize.x/areaSize.y > GL2GameSurfaceRenderer.GAME_AREA_RATIO)
        {
            graphicWidth = getPowerOfTwo(areaSize.x);
            graphicHeight = (int) (0.6f * areaSize.x);
        }
        else
        {
            graphicWidth = getPowerOfTwo(areaSize.y * GL2GameSurfaceRenderer.GAME_AREA_RATIO);
            graphicHeight = (int) (areaSize.y);
        }
        // The lower strip is 1024 wide, so 2048 gives 2 copies. Because the width is never below
        // 1024, at least one copy is always drawn.
        repitition = graphicWidth / 1024;
        // The result is negative when the graphic is taller than the area. For area height 1080
        // and graphicHeight 1152, regPoint.y is -72. In the height branch it is 0.
        regPoint.y = areaSize.y - graphicHeight;
        lowerVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 512, 1024);
        // The upper buffer is sized from the height above the lower 512 plus 10, spanning the full
        // graphicWidth. For a height of 1152 that is 650. When the height is 512 or less, the
        // buffer stays null and draw skips it.
        if(graphicHeight > 512)
            upperVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, graphicHeight + 10 - 512, graphicWidth);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
    // smallest power of two, at least 1024, not below size
    private int getPowerOfTwo(float size)
    {
        // Doubles from 1024, so 1000 gives 1024 and 1920 gives 2048.
        int k = 1024;
        while(k < size) k*=2;
        return k;
    }
    public void draw(GL2GameSurfaceRenderer renderer)
    {
        // The alpha uniform is set once, so every piece drawn below shares it.
        glUniform1f(renderer.iAlpha, alpha);
        glEnable(GLES20.GL_BLEND);
        glActiveTexture(GLES20.GL_TEXTURE0);
        // Each pass rebinds the attribute pointers and rebuilds the matrix, because the renderer's
        // arrays are overwritten per pass.
        for(int i = 0; i < repitition; i++)
        {
            lowerVertexBuffer.position(0);
            glVertexAttribPointer(renderer.iPosition, 3, GL_FLOAT, false, 5 * 4, lowerVertexBuffer);
            lowerVertexBuffer.position(3);
            glVertexAttribPointer(renderer.iTexCoords, 2, GL_FLOAT, false, 5 * 4, lowerVertexBuffer);
            Matrix.setIdentityM(renderer.m_fIdentity, 0);
            // Copy i is shifted 1024 units along x. Vertically it sits graphicHeight − 512 beyond
            // regPoint.y. With regPoint.y -72 and height 1152, that offset is 568.
            Matrix.translateM(renderer.m_fIdentity, 0, -(PlayScreen.bRegPoint.x + (position.x + i * 1024) * PlayScreen.bScale), -(PlayScreen.bRegPoint.y + (position.y + (regPoint.y + graphicHeight - 512)) * PlayScreen.bScale), 1);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
            Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.bScale, PlayScreen.bScale, 0);
            glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
            glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[0]);
            glUniform1i(renderer.iTexLoc, 0);
            glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, drawListBuffer);
        }

        if(upperVertexBuffer != null)
        {
            upperVertexBuffer.position(0);
            glVertexAttribPointer(renderer.iPosition, 3, GL_FLOAT, false, 5 * 4, upperVertexBuffer);
            upperVertexBuffer.position(3);
            glVertexAttribPointer(renderer.iTexCoords, 2, GL_FLOAT, false, 5 * 4, upperVertexBuffer);
            Matrix.setIdentityM(renderer.m_fIdentity, 0);
            // The upper quad is drawn once at regPoint.y across the whole width, with no
            // repetition.
            Matrix.translateM(renderer.m_fIdentity, 0, -(PlayScreen.bRegPoint.x + position.x * PlayScreen.bScale), -(PlayScreen.bRegPoint.y + (position.y + regPoint.y) * PlayScreen.bScale), 1);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
            Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.bScale, PlayScreen.bScale, 0);
            glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
            glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[1]);
            glUniform1i(renderer.iTexLoc, 0);
            glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, drawListBuffer);
        }
        // Blending is turned off only here, after both layers have been drawn.
        glDisable(GLES20.GL_BLEND);
    }
    public void destroy()
    {

    }
}
