package com.valradex.media.knockdown;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Shader program and quad buffers shared by every drawn thing.
 */
public class OpenGLUtils {
	private static final String TAG = "OpenGLUtils";
	
	/**
	 * Compiles both shaders, links them into a new program and returns the program's id.
	 */
	public static int LoadProgram(String vertexShader, String fragmentShader) {
		int iVShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int iFShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		
		int iProgId = GLES20.glCreateProgram();
		GLES20.glAttachShader(iProgId, iVShader);
		GLES20.glAttachShader(iProgId, iFShader);
		GLES20.glLinkProgram(iProgId);
		
		//Linking is checked, the shaders are no longer needed
		int[] link = new int[1];
		GLES20.glGetProgramiv(iProgId, GLES20.GL_LINK_STATUS, link, 0);
		if (link[0] == 0) {
			Log.e(TAG, "Linking failed: " + GLES20.glGetProgramInfoLog(iProgId));
		}
		GLES20.glDeleteShader(iVShader);
		GLES20.glDeleteShader(iFShader);
		
		return iProgId;
	}
	
	private static int loadShader(int type, String source) {
		int iShader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(iShader, source);
		GLES20.glCompileShader(iShader);
		
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(iShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Compilation failed: " + GLES20.glGetShaderInfoLog(iShader));
		}
		return iShader;
	}
	
	/**
	 * One quad of four vertices, five floats each (x, y, z, u, v). The view mirrors x and every
	 * draw translates by the negated position, so the vertices are negated too: a quad made with
	 * (0, 0, h, w) and drawn at (x, y) covers x..x+w and y..y+h of the screen, its image upright.
	 */
	public static FloatBuffer createVertexBuffer(float top, float left, float bottom, float right) {
		float[] vertices = {
				-left,	-top,		0f,	0f,	0f,
				-right,	-top,		0f,	1f,	0f,
				-right,	-bottom,	0f,	1f,	1f,
				-left,	-bottom,	0f,	0f,	1f
		};
		
		FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		return vertexBuffer;
	}
	
	/**
	 * The six indices of the quad's two triangles.
	 */
	public static ShortBuffer createDrawListBuffer() {
		short[] drawOrder = { 0, 1, 2, 0, 2, 3 };
		
		ShortBuffer drawListBuffer = ByteBuffer.allocateDirect(drawOrder.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);
		return drawListBuffer;
	}
}
