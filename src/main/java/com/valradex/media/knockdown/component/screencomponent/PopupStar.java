/*
 * Draws one star of a popup as a 128-by-128 textured quad. The constructor fixes the position and
 * the lit flag and builds the vertex and index buffers. draw() then binds both attributes to that
 * single interleaved buffer, composes projection times view times translation in the renderer's
 * shared matrices, and picks one of two popup textures before drawing six indices, which make two
 * triangles. Because the matrices live on the renderer, each draw replaces the values left by the
 * previous one.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PopupStar {
    private static final String TAG = "PopupStar";
    private PointF position;
    private float alpha = 1;
    /**
     * Set only by the constructor. It selects the lit texture (index 3) or the unlit one (index 4)
     * at draw time.
     */
    private boolean isOn = false;
    /**
     * 绘制矩形的顶点缓存对象
     */
    private FloatBuffer vertexBuffer;
    /**
     * 绘制矩形的绘制顺序缓存对象
     */
    private ShortBuffer drawListBuffer;

    public PopupStar(GL2GameSurfaceRenderer renderer, PointF position, boolean isOn) {
        this.position = position;
        this.isOn = isOn;

        // 贴图宽高均为 128
        vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 128);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }

    public void draw(GL2GameSurfaceRenderer renderer) {
        // 将顶点坐标传递给顶点着色器程序
        vertexBuffer.position(0);
        // With a 20-byte stride, the buffer cursor at 0 makes the position attribute read floats 0
        // to 2 of each vertex. Moving it to 3 below makes the texture attribute read floats 3 and
        // 4.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false,
                20, vertexBuffer);

        // 将纹理坐标传递给顶点着色器程序
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false,
                20, vertexBuffer);

        // 设置透明度属性
        GLES20.glUniform1f(renderer.iAlpha, alpha);

        // 设置平移
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The result is view times translation first, then projection times that, so the star's
        // offset is applied before the camera and projection.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        //将视图矩阵乘以变换矩阵,得到vp矩阵
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        // 将上一步得到的矩阵乘以投影矩阵，得到最终的变换矩阵
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        // 将最终矩阵传递给顶点着色器程序
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        // 开启混合模式
        GLES20.glEnable(GLES20.GL_BLEND);

        // 绑定星星的纹理（点亮或未点亮）
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // For example, a star created with isOn true samples levelTransitionPopupTextures[3], and
        // one created false samples [4]. Both indices must exist in that array.
        if (this.isOn) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelTransitionPopupTextures[3]);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelTransitionPopupTextures[4]);
        }
        // Unit 0 matches the active texture set above.
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        // 使用顶点索引绘制三角形
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

    }

    public void destroy() {

    }
}
