/*
 * A modal help overlay built in one pass by the constructor: a full-screen layer, a 512×256 panel
 * at (200,112), an invisible OK button and an animation, each placed relative to that panel. Every
 * frame, update advances the animation and reports a touched OK button through the one-frame
 * isOkButtonPressed flag, then ignores later touches. onTouchEvent hands only finger-lift events
 * to the button. draw enables blending and paints back to front, so the panel and animation sit
 * over the full-screen layer.
 */
package com.valradex.media.knockdown.screen;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.HelpAnimation;
import com.valradex.media.knockdown.component.screencomponent.InvisibleButton;

public class HelpPopup
{
	private static final String TAG = "HelpPopup";
	
	private GL2GameSurfaceRenderer renderer;
	private Background background,trBackground;
	private InvisibleButton okButton;
	
	private boolean enabled = false;
	public boolean isOkButtonPressed = false;
		
	private PointF position = new PointF(200,112);
	
	private HelpAnimation helpAnimation;
	
	public HelpPopup (GL2GameSurfaceRenderer r)
	{
		renderer = r;
		
		trBackground = new Background (renderer, new PointF(0,0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]);
				
		background = new Background (renderer, position, new PointF(512, 256), renderer.textureSource.helpPopupTextures[0]);
		
		// With the panel at (200,112), the OK hit area is the 70×70 square whose corner is at
		// (512,304), inside the panel's lower half.
		okButton = new InvisibleButton (renderer, new PointF(position.x + 312, position.y + 192), new PointF(70, 70));
		// The animation is aligned with the panel's left edge, 27 units below its top.
		helpAnimation = new HelpAnimation (renderer, new PointF (position.x + 0, position.y+27));
					
		enabled = true;
	}
	
	public void update ()
	{
		// Reset every frame, so a press is visible to the caller for one update only.
		isOkButtonPressed = false;
		
		if (okButton.getIsTouched())
		{
			isOkButtonPressed = true;
			// Disabling here stops onTouchEvent from forwarding more lifts, so OK is reported
			// once.
			enabled = false;
			okButton.update ();
		}
		
		helpAnimation.update();
	}
	
	public void draw (GL2GameSurfaceRenderer r)
	{
		// Blending is switched on here, so draw does not rely on GL state left by earlier drawing.
		GLES20.glEnable(GLES20.GL_BLEND);
		trBackground.draw(r);
		background.draw(r);		
		helpAnimation.draw(r);		
	}
	
	public void onTouchEvent (MotionEvent ev)
	{
		if (enabled && ev.getAction() == MotionEvent.ACTION_UP)
		{
			// The renderer is given the event object itself before its coordinates are read. The
			// button then receives those coordinates as a new point.
			renderer.scaleTouchEvent(ev);
			
			okButton.onTouchEvent (new PointF(ev.getX(), ev.getY()));
		}
	}
	
	public void destroy()
	{
		background.destroy ();	
		trBackground.destroy();
		helpAnimation.destroy();
	}
}
