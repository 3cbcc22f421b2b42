/*
 * A full-screen popup polled once per frame: onTouchEvent passes finger-lift positions, mapped to
 * game coordinates, to a close button and a download button, and update then checks which one was
 * touched. A touched close button raises isCloseButtonPressed for that frame and stops further
 * touch input. A touched download button opens a store URI, chosen by type, through the renderer's
 * Android context. draw paints only the background, and destroy releases it.
 */
package com.valradex.media.knockdown.screen;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.InvisibleButton;

public class FullScreenAdPopup
{
	private static final String TAG = "FullScreenAdPopup";
	private static final int TYPE_REDIRECT = 0;
	private static final int TYPE_BALLOON_PUNCH = 1;
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private InvisibleButton closeButton, downloadButton;
	
	private boolean enabled = true;
	public boolean isCloseButtonPressed = false;
	
	static private int counter = 0;
	private PointF position = new PointF(0,0);
	
	/**
	 * Selects which store URI update opens; nothing in this class assigns it, so it keeps
	 * TYPE_REDIRECT.
	 */
	private int type = TYPE_REDIRECT;
	
	public FullScreenAdPopup (GL2GameSurfaceRenderer r)
	{
		renderer = r;
	}
	
	public void update ()
	{
		// Cleared at the start of every update, so the flag is true only for the frame in which
		// the touch was seen; the caller must read it between updates.
		isCloseButtonPressed = false;
		
		if (closeButton.getIsTouched())
		{
			isCloseButtonPressed = true;
			// Once disabled, onTouchEvent forwards nothing more, so the close press is reported
			// only once.
			enabled = false;
			closeButton.update ();
		}
		else if (downloadButton.getIsTouched())
		{
			downloadButton.update();
			
			Uri uri = null;
			
			switch (type)
			{
			case TYPE_REDIRECT:
				uri = Uri.parse("market://details?id=");
				break;
			case TYPE_BALLOON_PUNCH:
				uri = Uri.parse("market://details?id=");
				break;
			}
		
				
			// Sends an ACTION_VIEW intent for the URI, leaving Android to pick the app that
			// handles the market: scheme.
			renderer.context.startActivity (new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	public void draw (GL2GameSurfaceRenderer r)
	{
		background.draw(r);
	}
	
	public void onTouchEvent (MotionEvent ev)
	{
		// Only ACTION_UP reaches the buttons, mapped to game coordinates.
		if (enabled && ev.getAction() == MotionEvent.ACTION_UP)
		{
			PointF touchPos = renderer.getScaledTouchLocation (ev.getX(), ev.getY());
			
			closeButton.onTouchEvent (touchPos);
			downloadButton.onTouchEvent (touchPos);
		}
	}
	
	public void destroy()
	{
		background.destroy ();
	}
}
