/*
 * Draws one small textured square at a fixed point of the play area, using one of two texture
 * slots chosen once in the constructor from the size flag. The constructor builds interleaved
 * vertex and index buffers. draw feeds these buffers to the renderer's shader locations and
 * overwrites the renderer's shared model and view-projection arrays on every call, so it must run
 * where the GL context is current.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.*;

public class PathDot
{
    private static final String TAG = "PathDot";
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int textureID;
    private float alpha = 1.0f;
    public float x;
    public float y;
    public boolean isLarge = false;
    public PathDot(GL2GameSurfaceRenderer renderer, float x, float y, boolean isLarge)
    {
        this.x = x;
        this.y = y;
        this.isLarge = isLarge;
        // The slot is set only here, so changing the public isLarge field later does not change
        // which texture is drawn.
        if(isLarge)
            textureID = 21;
        else
            textureID = 22;
        vertexBuffer = OpenGLUtils.createVertexBuffer(-4,-4,4,4);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer)
    {
        vertexBuffer.position(0);
        // Each vertex holds five floats: three for position, then two for texture coordinates.
        // That makes the stride 20 bytes, and the texture coordinates start at float offset 3.
        glVertexAttribPointer(renderer.iPosition, 3, GL_FLOAT, false, 5 * 4, vertexBuffer);
        vertexBuffer.position(3);
        glVertexAttribPointer(renderer.iTexCoords, 2, GL_FLOAT, false, 5 * 4, vertexBuffer);
        glUniform1f(renderer.iAlpha, alpha);
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The translation is negated and combines the shared registration point with the dot's
        // coordinate scaled by poScale. For poRegPoint.x 100, x 50 and poScale 2, the model shifts
        // by -200 on x.
        Matrix.translateM(renderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + x * PlayScreen.poScale), -(PlayScreen.poRegPoint.y + y * PlayScreen.poScale), 1);
        //create the 3 matrices and combine them then send them together to the shader
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        // Because the scale is applied last to the matrix, vertices are scaled by poScale before
        // the translation. The z axis is scaled to 0.
        Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
        glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
        // Blending is switched on here and left on after the draw.
        glEnable(GLES20.GL_BLEND);
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[textureID]);
        glUniform1i(renderer.iTexLoc, 0);
        glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, drawListBuffer);
    }
    public void destroy()
    {
    }

}
