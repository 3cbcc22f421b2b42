/*
 * Shows a quit confirmation popup over a full-screen backdrop, with two invisible hit areas over
 * its yes and no regions. Only ACTION_UP touches are handled; the renderer maps each one, and it
 * goes to both buttons. update then turns a touched button into a one-frame pressed flag and
 * disables further input, so the caller must read isYesButtonPressed or isNoButtonPressed after
 * update in that same frame.
 */
package com.valradex.media.knockdown.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.InvisibleButton;

public class QuitPopup {
	private static final String	TAG						= "QuitPopup";

	public boolean				isYesButtonPressed		= false;
	public boolean				isNoButtonPressed		= false;

	private GL2GameSurfaceRenderer renderer;

	private InvisibleButton	yesButton;
	private InvisibleButton	noButton;
	private Background		background;
	private Background		trBackground;

	private boolean			enabled					= true;

	/**
	 * Popup origin; the hit areas are offsets from it, placing yes at (130, 302) and no at (535,
	 * 300).
	 */
	private PointF			position				= new PointF( 150, 170 );

	public QuitPopup( final GL2GameSurfaceRenderer renderer ) {
		this.renderer = renderer;

		this.trBackground = new Background( renderer, new PointF( 0, 0 ), new PointF( 1024, 512 ), renderer.textureSource.commonTextures[7] );
		this.background = new Background( renderer, this.position, new PointF( 512, 256 ), renderer.textureSource.quitPopupTextures[0] );

		this.yesButton = new InvisibleButton( renderer, new PointF( this.position.x - 20, this.position.y + 132 ), new PointF( 100, 43 ) );
		this.noButton = new InvisibleButton( renderer, new PointF( this.position.x + 385, this.position.y + 130 ), new PointF( 100, 43 ) );
	}

	public void update() {		
		// The flags are cleared every frame, so a press shows for one update only.
		this.isYesButtonPressed = false;
		this.isNoButtonPressed = false;

		if( this.yesButton.getIsTouched() ) {
			this.isYesButtonPressed = true;
			this.enabled = false;
			this.yesButton.update();
		}

		if( this.noButton.getIsTouched() ) {
			this.isNoButtonPressed = true;
			this.enabled = false;
			this.noButton.update();
		}
	}

	public void draw( GL2GameSurfaceRenderer renderer ) {
		this.trBackground.draw( renderer );
		this.background.draw( renderer );
	}

	public void onTouchEvent( MotionEvent event ) {
		// Once either button fires, enabled stays false and later touches on this instance are
		// ignored.
		if( this.enabled && event.getAction() == MotionEvent.ACTION_UP ) {
			this.renderer.scaleTouchEvent( event );
			PointF touchPos = new PointF( event.getX(), event.getY() );
			this.yesButton.onTouchEvent( touchPos );
			this.noButton.onTouchEvent( touchPos );
		}
	}

	public void destroy() {
		this.background.destroy();
		this.trBackground.destroy();
	}
}
