/*
 * Models a slingshot whose seat follows a touch drag, and draws it in two layers. onTouchEvent
 * only records the latest touch and a pending action flag. update() then uses those flags: it
 * grabs the seat when a press lands near the center, moves it with calculateStretching while
 * dragged, and sets isReleased on lift. The seat position drives createBeltVertices, which
 * rebuilds both band strips from their fixed anchors to the seat. drawBack paints the wood body
 * and back band, and drawFront paints the seat, front band and front wood, all through the
 * renderer's shared matrices and one six-index quad list.
 */
package com.valradex.media.knockdown.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.OpenGLUtils;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;

public class SlingShot {

	private static final String TAG = "SlingShot";

	private FloatBuffer woodVertexBuffer;
	private FloatBuffer seatVertexBuffer;
	private FloatBuffer frontBeltVertexBuffer;
	private FloatBuffer backBeltVertexBuffer;
	private ShortBuffer drawListBuffer;
	
	/**
	 * Stored by reference, not copied. The derived points below are computed from it only in the
	 * constructor and setPosition, so later edits to this PointF move the wood sprites but not the
	 * seat or bands.
	 */
	private PointF position;
	private PointF frontBandPos;
	private PointF backBandPos;
	/**
	 * Rest distance of the seat from the center, and the lowest value tention can take.
	 */
	private static final float MINIMUM_SEAT_DIST = 15f;
	/**
	 * Changed in place by calculateStretching and reset, so anyone holding this reference sees the
	 * live seat.
	 */
	public PointF seatPosition;
	
	private float alpha = 1f;
	
	private float angleDegree = 180f;
	/**
	 * Direction from center to seat in radians; PI is the rest pose, with the seat on the
	 * smaller-x side of the center.
	 */
	public float angleRadian = (float)Math.PI;
	
	/**
	 * Pending actions written by onTouchEvent and cleared by update().
	 */
	private  boolean isActionDown = false;
	private  boolean isActionMove = false;
	private  boolean isActionUp = false;
	
	/**
	 * Set only in update(), on lift after a stretch; no method of this class clears it.
	 */
	public  boolean isReleased = false;
	
	private boolean isSeatChanged = false;
	
	public boolean isStretched = false;
	
	private PointF touchPosition;
	
	public PointF centerPosition;
	
	/**
	 * Clamped seat distance from the center, from 15 to 75 once a stretch has been processed, and
	 * 0 before that.
	 */
	public float tention = 0;
	
	private float backBeltAngleDegree = 0f;
	
	private float frontBeltAngleDegree = 0f;

	private Body baseB2Body;
	
	/**
	 * Offsets from position of the back band anchor, the seat center and the front band anchor, in
	 * the same units as position.
	 */
	private static final PointF BACK_BAND_POS = new PointF(44f, 14f);
	private static final PointF CENTER_POS = new PointF(33f, 15f);
	private static final PointF FRONT_BAND_POS = new PointF(21f, 15f);

	public SlingShot(
			GL2GameSurfaceRenderer glRenderer, 
			PointF position,
			World box2Dworld)
	{

		this.position = position;
		
		centerPosition = new PointF(position.x + CENTER_POS.x,
				position.y + CENTER_POS.y);
		
		// Rest pose: the seat sits 15 units toward smaller x from the center, matching an angle of
		// 180 degrees. With position (0,0) the center is (33,15) and the seat is (18,15).
		seatPosition = new PointF(centerPosition.x - MINIMUM_SEAT_DIST,
				centerPosition.y);
		
		frontBandPos = new PointF(position.x + FRONT_BAND_POS.x,
				position.y + FRONT_BAND_POS.y);
		
		backBandPos = new PointF(position.x + BACK_BAND_POS.x,
				position.y + BACK_BAND_POS.y);

		woodVertexBuffer = OpenGLUtils.createVertexBuffer(
				0f, 0f, 128f, 64f);
		
		seatVertexBuffer = OpenGLUtils.createVertexBuffer(
				-8f, -6f, 8f, 10f);
		
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		// Needs seatPosition and both band anchors set first, because the belt lengths and angles
		// come from them.
		createBeltVertices();
	}

	public void setPosition(PointF position) 
	{
		this.position = position;
		
		centerPosition = new PointF(position.x + CENTER_POS.x,
				position.y + CENTER_POS.y);
		
		seatPosition = new PointF(centerPosition.x - MINIMUM_SEAT_DIST,
				centerPosition.y);
		
		frontBandPos = new PointF(position.x + FRONT_BAND_POS.x,
				position.y + FRONT_BAND_POS.y);
		
		backBandPos = new PointF(position.x + BACK_BAND_POS.x,
				position.y + BACK_BAND_POS.y);
		
		// The seat angle and the bands start again from the rest pose at the new place.
		reset();
	}
	
	/**
	 * Puts the seat on the ray from the center toward (x,y), at the touch distance clamped by an
	 * else-if chain. Below 15 becomes 15. Above 27 becomes 27 when the angle is strictly between
	 * 75 and 105 degrees, and this narrow cap is checked before the general one. Otherwise above
	 * 75 becomes 75. Example with center (33,15) and touch (39,23): distance 10 rises to 15, the
	 * angle is 53.13 degrees, and the seat lands at (42,27).
	 */
	private void calculateStretching(float x, float y)
	{
		angleRadian = (float)Math.atan2(y - centerPosition.y, x - centerPosition.x);
		angleDegree = (float)(angleRadian * 180f / Math.PI);
		
		float distance = (float)Math.sqrt(Math.pow(x - centerPosition.x, 2) + 
				Math.pow(y - centerPosition.y, 2));
		
		if (distance < MINIMUM_SEAT_DIST)
		{
			distance = MINIMUM_SEAT_DIST;
		}
		else if (distance > 27 && angleDegree > 75 && angleDegree < 105)
		{
			distance = 27;
		}
		else if (distance > 75)
		{
			distance = 75;
		}
		
		tention = distance;
		// Rotates the vector (tention, 0) by angleRadian; the terms multiplied by 0 drop out,
		// leaving center plus tention times (cos, sin).
		seatPosition.x = centerPosition.x + (float)Math.cos(angleRadian) * tention - 
				(float)Math.sin(angleRadian) * 0;
		seatPosition.y = centerPosition.y + (float)Math.cos(angleRadian) * 0 + 
				(float)Math.sin(angleRadian) * tention;
		
		// The belts are not rebuilt here; update() rebuilds them at the start of its next call.
		isSeatChanged = true;
	}
	
	/**
	 * Each band is a strip 6 units wide; its length is the distance from its anchor to the seat,
	 * and its rotation, used by the draw methods, is the angle of that line. At rest with position
	 * (0,0) the seat is (18,15). The front band from (21,15) is then 3 long at 180 degrees, and
	 * the back band from (44,14) is about 26.02 long at about 177.8 degrees.
	 */
	private void createBeltVertices()
	{
		frontBeltVertexBuffer = null;
		backBeltVertexBuffer = null;
		
		frontBeltAngleDegree = (float) ((180f / Math.PI) * Math.atan2(seatPosition.y
				- frontBandPos.y, seatPosition.x - frontBandPos.x));
		
		frontBeltVertexBuffer = OpenGLUtils.createVertexBuffer(
				-3f, 0f, 3f, 
				(float)Math.sqrt(Math.pow(seatPosition.x - frontBandPos.x, 2) + Math.pow(seatPosition.y - frontBandPos.y, 2)));
		
		
		backBeltAngleDegree = (float) ((180f / Math.PI) * Math.atan2(seatPosition.y
				- backBandPos.y, seatPosition.x - backBandPos.x));

		backBeltVertexBuffer = OpenGLUtils.createVertexBuffer(
				-3f, 0f, 3f, 
				(float)Math.sqrt(Math.pow(seatPosition.x - backBandPos.x, 2) + Math.pow(seatPosition.y - backBandPos.y, 2)));

	}

	/**
	 * Restores the rest pose only. isStretched, isReleased and tention keep their values.
	 */
	public void reset()
	{
		seatPosition.x = centerPosition.x - MINIMUM_SEAT_DIST;
		seatPosition.y = centerPosition.y;
		
		angleDegree = 180f;
		angleRadian = (float) Math.PI;
		
		// Rebuilt here directly rather than through isSeatChanged, so the bands match the rest
		// seat before the next draw.
		createBeltVertices();
	}
	
	/**
	 * First runs any belt rebuild left from earlier, then at most one pending action: down wins
	 * over up, and up wins over move. A flag that is not handled stays set for the next call. A
	 * seat moved by this call is therefore drawn with belts from the previous seat until the
	 * following update.
	 */
	public void update()
	{
		if (isSeatChanged)
		{
			isSeatChanged = false;
			createBeltVertices();
		}
		if (isActionDown)
		{
			isActionDown = false;
			
			// Grabs only within 120 / poScale of the center; with poScale 2 that is 60 units. A
			// press farther out leaves isStretched false, so later moves are ignored.
			if ((float) Math.sqrt(Math.pow(touchPosition.x - centerPosition.x, 2)
					+ Math.pow(touchPosition.y - centerPosition.y, 2)) < 
					(120 / PlayScreen.poScale))
			{
				isStretched = true;
				calculateStretching(touchPosition.x, touchPosition.y);
			}
		}
		else if (isActionUp)
		{
			isActionUp = false;
			
			if (isStretched)
			{
				isStretched = false;
				// A lift without an active stretch does nothing.
				isReleased = true;
			}
		}
		else if (isActionMove)
		{
			isActionMove = false;
			
			if(isStretched)
			{
				calculateStretching(touchPosition.x, touchPosition.y);
			}
			
		}
	}
	
	/**
	 * Records the touch; it is processed on the next update().
	 */
	public void onTouchEvent(int action, PointF touchPosition)
	{
		// Only the latest point is kept, so several events between updates all act on the last
		// position. Actions other than down, up and move just replace the point.
		this.touchPosition = touchPosition;
		
		if (action == MotionEvent.ACTION_DOWN) 
		{
			isActionDown = true;
		}
		else if (action == MotionEvent.ACTION_UP) 
		{
			isActionUp = true;
		}
		else if (action == MotionEvent.ACTION_MOVE) 
		{
			isActionMove = true;
		}
	}
	
	/**
	 * Draws the wood body with texture 9 at position, then the back band with texture 10, anchored
	 * at backBandPos and turned by backBeltAngleDegree.
	 */
	public void drawBack(GL2GameSurfaceRenderer glRenderer)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		
		/* Wood body */
		woodVertexBuffer.position(0);
		GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, woodVertexBuffer);

		woodVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, woodVertexBuffer);

		GLES20.glUniform1f(glRenderer.iAlpha, alpha);

		Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
		Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale),
				-(PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale), 1.0f);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
		// The matrix becomes projection times view times translate (times rotate) times scale, so
		// vertex coordinates are scaled by poScale before the translation; that is why the
		// translation multiplies the position by poScale. The z scale of 0 drops each vertex's own
		// z, leaving only the translation's 1.
		Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
		GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[9]);
		GLES20.glUniform1i(glRenderer.iTexLoc, 0);
		
		// Draw triangle
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		
		// Skipped when the buffer is null, as it is after destroy.
		if (backBeltVertexBuffer != null)
		{
			/* Back Band*/
			backBeltVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, backBeltVertexBuffer);
	
			backBeltVertexBuffer.position(3);
			GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, backBeltVertexBuffer);
	
			Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
			Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + backBandPos.x * PlayScreen.poScale),
					-(PlayScreen.poRegPoint.y + backBandPos.y * PlayScreen.poScale), 1.0f);
			Matrix.rotateM(glRenderer.m_fIdentity, 0, backBeltAngleDegree, 0f, 0.0f, 1.0f);
			Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
			Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
			Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
			GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[10]);
			GLES20.glUniform1i(glRenderer.iTexLoc, 0);
			// Draw triangle
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}
	
	}
	
	/**
	 * Layers the seat (texture 11), then the front band (texture 10, shared with the back band),
	 * then the front wood (texture 8) last so it covers both. The alpha uniform set for the seat
	 * stays in effect for all three draws.
	 */
	public void drawFront(GL2GameSurfaceRenderer glRenderer)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		
		/* Seat */
		seatVertexBuffer.position(0);
		GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, seatVertexBuffer);

		seatVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, seatVertexBuffer);

		GLES20.glUniform1f(glRenderer.iAlpha, alpha);

		Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
		Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + seatPosition.x * PlayScreen.poScale),
				-(PlayScreen.poRegPoint.y + seatPosition.y * PlayScreen.poScale), 1.0f);
		// Subtracting 180 leaves the seat unrotated in the rest pose, where angleDegree is 180.
		Matrix.rotateM(glRenderer.m_fIdentity, 0, angleDegree - 180f, 0f, 0.0f, 1.0f);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
		Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
		GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);

		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[11]);
		GLES20.glUniform1i(glRenderer.iTexLoc, 0);
		
		// Draw triangle
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		if (frontBeltVertexBuffer != null)
		{
			/* Front Band*/
			frontBeltVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, frontBeltVertexBuffer);
	
			frontBeltVertexBuffer.position(3);
			GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, frontBeltVertexBuffer);
	
			Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
			Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + frontBandPos.x * PlayScreen.poScale),
					-(PlayScreen.poRegPoint.y + frontBandPos.y * PlayScreen.poScale), 1.0f);
			Matrix.rotateM(glRenderer.m_fIdentity, 0, frontBeltAngleDegree, 0f, 0.0f, 1.0f);
			Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
			Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
			Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
			GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[10]);
			GLES20.glUniform1i(glRenderer.iTexLoc, 0);
			// Draw triangle
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}

		woodVertexBuffer.position(0);
		GLES20.glVertexAttribPointer(glRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 4 * 5, woodVertexBuffer);

		woodVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * 5, woodVertexBuffer);

		Matrix.setIdentityM(glRenderer.m_fIdentity, 0);
		Matrix.translateM(glRenderer.m_fIdentity, 0, -(PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale),
				-(PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale), 1.0f);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fViewMatrix, 0, glRenderer.m_fIdentity, 0);
		Matrix.multiplyMM(glRenderer.m_fVPMatrix, 0, glRenderer.m_fProjMatrix, 0, glRenderer.m_fVPMatrix, 0);
		Matrix.scaleM(glRenderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
		GLES20.glUniformMatrix4fv(glRenderer.iVPMatrix, 1, false, glRenderer.m_fVPMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glRenderer.textureSource.playScreenTextures[8]);
		GLES20.glUniform1i(glRenderer.iTexLoc, 0);
		
		// Draw triangle
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	/**
	 * Only the buffers are dropped. The wood and seat buffers are used without a null check, so
	 * neither draw method may run afterwards.
	 */
	public void destroy()
	{
		woodVertexBuffer = null;
		seatVertexBuffer = null;
		drawListBuffer = null;
		backBeltVertexBuffer = null;
		frontBeltVertexBuffer = null; 
	}
}
