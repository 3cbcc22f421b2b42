/*
 * Checks geometry by drawing a component and then mapping model points into screen pixels. The
 * mapping uses the renderer's view-projection matrix as that draw left it. One test compares a
 * quad's corners and texture coordinates with a background drawn at 144,112 with size 512x256. The
 * other drags a sling shot and checks that the back band's quad starts at its anchor and ends at
 * the seat. In both, a draw call has to come before onScreen reads the matrix.
 */
package com.valradex.media.knockdown;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.opengl.Matrix;

import com.valradex.media.knockdown.component.playcomponent.SlingShot;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.nio.FloatBuffer;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * Quads through the renderer's own view and projection, on the 800x480 screen, origin top left.
 */
public class OpenGLUtilsTest extends GameTests {
	
	/**
	 * The screen point of a model point under the matrix of the last draw.
	 */
	private PointF onScreen(float x, float y) {
		// The homogeneous point is multiplied by the matrix and divided by w, giving x and y in
		// -1..1. x is then scaled to 0..800, and y is flipped and scaled to 0..480 so that 0 is
		// the top: for example (0,0) becomes 400,240.
		float[] clip = new float[4];
		Matrix.multiplyMV(clip, 0, renderer.m_fVPMatrix, 0, new float[] {x, y, 0, 1}, 0);
		return new PointF((clip[0] / clip[3] + 1) / 2 * 800, (1 - clip[1] / clip[3]) / 2 * 480);
	}
	
	@Test
	public void aQuadDrawnAtXYCoversItsSizeFromThereWithItsImageUpright() {
		new Background(renderer, new PointF(144, 112), new PointF(512, 256), 1).draw(renderer);
		
		// Each vertex takes five floats, with x and y at offsets 0 and 1 and texture u and v at
		// offsets 3 and 4, as the reads below index them.
		FloatBuffer quad = OpenGLUtils.createVertexBuffer(0, 0, 256, 512);
		// Expected screen x, y and texture u, v for the top-left, top-right, bottom-right and
		// bottom-left corners, with v 0 at the top so the image is upright. 656 is 144 + 512 and
		// 368 is 112 + 256.
		float[][] corners = {{144, 112, 0, 0}, {656, 112, 1, 0}, {656, 368, 1, 1}, {144, 368, 0, 1}};
		for (int i = 0; i < 4; i++) {
			PointF point = onScreen(quad.get(i * 5), quad.get(i * 5 + 1));
			assertEquals(corners[i][0], point.x, 0.01);
			assertEquals(corners[i][1], point.y, 0.01);
			assertEquals(corners[i][2], quad.get(i * 5 + 3), 0);
			assertEquals(corners[i][3], quad.get(i * 5 + 4), 0);
		}
		// Two triangles over four vertices need six indices.
		assertEquals(6, OpenGLUtils.createDrawListBuffer().capacity());
	}
	
	@Test
	public void aRotatedSlingBandRunsFromItsAnchorToTheSeat() {
		// With the play screen's static offset at zero and scale at one, the sling's positions are
		// also screen positions.
		PlayScreen.poRegPoint = new PointF(0, 0);
		PlayScreen.poScale = 1;
		renderer.textureSource.loadPlayScreenTextures();
		SlingShot slingShot = new SlingShot(renderer, new PointF(100, 322), null);
		slingShot.onTouchEvent(MotionEvent.ACTION_DOWN, new PointF(133, 337));
		slingShot.update();
		slingShot.onTouchEvent(MotionEvent.ACTION_MOVE, new PointF(90, 370));
		slingShot.update();
		slingShot.update();
		slingShot.drawBack(renderer);
		
		//The back band's anchor is 44,14 from the sling's position; its quad runs along -x
		PointF anchor = new PointF(144, 336);
		// The band's length is the distance from anchor to seat. The quad drawn along -x from the
		// model origin, once rotated, must end exactly on the seat.
		float length = PointF.length(slingShot.seatPosition.x - anchor.x, slingShot.seatPosition.y - anchor.y);
		PointF start = onScreen(0, 0);
		PointF end = onScreen(-length, 0);
		assertEquals(anchor.x, start.x, 0.01);
		assertEquals(anchor.y, start.y, 0.01);
		assertEquals(slingShot.seatPosition.x, end.x, 0.01);
		assertEquals(slingShot.seatPosition.y, end.y, 0.01);
	}
}
