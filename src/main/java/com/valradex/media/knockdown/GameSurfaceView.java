/*
 * A GLSurfaceView that sets up an OpenGL ES 2.0 renderer when the device reports support, and
 * finishes the hosting activity otherwise. Touch events and pause and resume are passed to that
 * GL2GameSurfaceRenderer, and getRenderer exposes it to the activity.
 */
package com.valradex.media.knockdown;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameSurfaceView extends GLSurfaceView{
	private static final String TAG = "GameSurfaceView";

	private Renderer renderer;
	
	public GameSurfaceView(Context context) {
		super(context);
		init(context);
	}
	
	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * defStyle goes unused; this constructor passes on only context and attrs.
	 */
	public GameSurfaceView (Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		//Check if device supports OpenGL ES 2.0
		final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		if (configurationInfo.reqGlEsVersion >= 0x20000) {
	        // Request an OpenGL ES 2.0 compatible context.
	        setEGLContextClientVersion(2);
	        renderer = new GL2GameSurfaceRenderer(context);
	        
	        setRenderer(renderer);
	    } 
	    else {
	        // Incompatible device, close the activity
	    	((Activity)context).finish();
	    }
	}
	
	///////////////////////////Override GL Surface Functions
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		((GL2GameSurfaceRenderer)renderer).onTouchEvent(event);
		
		// Returning true consumes every touch, so the renderer receives the whole gesture.
		return true;
	}
	
	public Renderer getRenderer() {
		return renderer;
	}
	
	/**
	 * Pause and resume call only the renderer's handlers, not GLSurfaceView's own onPause and
	 * onResume.
	 */
	@Override
    public void onPause() {
		((GL2GameSurfaceRenderer)renderer).onSurfacePaused();
    }

    @Override
    public void onResume() {
    	((GL2GameSurfaceRenderer)renderer).onSurfaceResume();
    }
}
