/*
 * Draws a level-number popup element as one textured quad. The constructor builds a 64-by-128
 * vertex buffer and an index buffer once. Each draw call feeds them to the renderer's shader
 * attributes, builds a translated projection-view matrix, binds the texture chosen by levelNo and
 * issues one indexed draw. The renderer's scratch matrices are overwritten on every call.
 */
package com.valradex.media.knockdown.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PopupLevelNum {
	private static final String TAG = "PopupLevelNum";
	private PointF position;
	private float alpha = 1;
    private int levelNo;
	/**
	 * 绘制矩形的顶点缓存对象
	 */
	private FloatBuffer vertexBuffer;
	// 绘制矩形的绘制顺序缓存对象
	private ShortBuffer drawListBuffer;

	public PopupLevelNum(GL2GameSurfaceRenderer renderer, PointF position, int levelNo) {
		this.position = position;
		this.levelNo=levelNo;

        // 贴图宽 64，高 128
        vertexBuffer=OpenGLUtils.createVertexBuffer(0,0,64,128);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
	}

	public void draw(GL2GameSurfaceRenderer renderer) {
        // 将顶点坐标传递给顶点着色器程序
        vertexBuffer.position(0);
        // Each vertex takes 20 bytes, which is five floats: three position values starting at
        // float 0, then two texture coordinates starting at float 3. Both attributes therefore
        // read the same buffer with the same stride.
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
        // Moves the quad by the negated position, with z set to 1. m_fIdentity is reset first, so
        // the transform from an earlier draw does not carry over.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        //将视图矩阵乘以变换矩阵,得到vp矩阵
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        // 将上一步得到的矩阵乘以投影矩阵，得到最终的变换矩阵
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        // 将最终矩阵传递给顶点着色器程序
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        // 开启混合模式
        GLES20.glEnable(GLES20.GL_BLEND);

		// 绑定关卡数字的纹理
		 GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // levelNo is used directly as an array index, so it must lie within levelNumTextures, or
        // this line throws ArrayIndexOutOfBoundsException.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.levelNumTextures[levelNo]);
        // Points the sampler at texture unit 0, which matches the glActiveTexture call above.
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        // 使用顶点索引绘制三角形
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public void destroy() {

	}
}
