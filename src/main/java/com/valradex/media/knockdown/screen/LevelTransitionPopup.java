/*
 * A modal end-of-level or pause dialog whose contents depend on the type given to the constructor.
 * A succeeded dialog shows up to three stars with level and restart buttons, plus a next button
 * unless this is the last level. A failed one shows level and restart, and a paused one adds play,
 * help and a sound toggle. The constructor builds only the components its type needs, and update,
 * draw and onTouchEvent each switch on the same type so they use only those fields. onTouchEvent
 * passes touches to the buttons; update turns the first touched button into one is…Clicked flag
 * and disables input, and the caller reads the flags between updates.
 */
package com.valradex.media.knockdown.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.R;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.InnockButton;
import com.valradex.media.knockdown.component.screencomponent.OnOffButton;
import com.valradex.media.knockdown.component.screencomponent.PopupLevelNum;
import com.valradex.media.knockdown.component.screencomponent.PopupStar;

public class LevelTransitionPopup
{
	private static final String TAG = "LevelTransitionPopup";
	
	public static final int TYPE_SUCCEEDED = 1;
	public static final int TYPE_FAILED = 2;
	public static final int TYPE_PAUSED = 3;
	
	private GL2GameSurfaceRenderer renderer;
	private Background background, trBackground;
	private PopupLevelNum popupLevelNum;
	private PopupStar[] popupStars;
	private InnockButton playButton, nextButton, levelButton, restartButton, helpButton;
	private OnOffButton soundButton;
	
	private boolean enabled = false;
	public boolean isPlayButtonClicked = false;
	public boolean isNextButtonClicked = false;
	public boolean isLevelButtonClicked = false;
	public boolean isRestartButtonClicked = false;
	public boolean isHelpButtonClicked = false;
	
	/**
	 * Top-left corner of the 512×256 panel; every button, star and the level number are placed
	 * from it.
	 */
	private PointF position = new PointF(144,112);
	private int type;
	
	public LevelTransitionPopup (GL2GameSurfaceRenderer r, int t, int levelNum, int stars)
	{
		popupStars = new PopupStar[3];
		renderer = r;
				
		type = t;
		
		trBackground = new Background (renderer, new PointF(0,0), new PointF(1024, 512), renderer.textureSource.commonTextures[7]);
				
		switch (type)
		{
		case TYPE_SUCCEEDED:
			background = new Background (renderer, position, new PointF(512, 256), renderer.textureSource.levelTransitionPopupTextures[0]);

			for (int i = 0; i < 3; i++)
			{
				boolean isStarOn = false;
				// With stars=2 the first two stars are on. A value of 0 or below leaves all off,
				// and 3 or more turns all three on.
				if (i < stars)
				{
					isStarOn = true;
				}
				
				// Stars are spaced 80 units apart from x=296 at y=200.
				popupStars[i] = new PopupStar (r, new PointF(position.x + 152 + (i * 80), position.y + 88), isStarOn);
			}
			
			// levels.length−1 is the last level's index, so the final level gets no next button.
			// Its two buttons move right to fill the space, and nextButton stays null, which is
			// why the other methods check it.
			if (levelNum >= renderer.dataSource.levels.length - 1)
			{
				levelButton = new InnockButton (renderer, position.x + 130, position.y + 182, renderer.textureSource.commonTextures[2], new RectF(0,0,128,64),  new RectF(0,0,128,64));
				restartButton = new InnockButton (renderer, position.x + 290, position.y + 182, renderer.textureSource.commonTextures[5], new RectF(0,0,128,64),  new RectF(0,0,128,64));	
			}
			else
			{
				levelButton = new InnockButton (renderer, position.x + 50, position.y + 182, renderer.textureSource.commonTextures[2], new RectF(0,0,128,64),  new RectF(0,0,128,64));
				restartButton = new InnockButton (renderer, position.x + 200, position.y + 182, renderer.textureSource.commonTextures[5], new RectF(0,0,128,64),  new RectF(0,0,128,64));	
				// Next is placed 14 units above the other two (y 280 against 294).
				nextButton = new InnockButton (renderer, position.x + 355, position.y + 168, renderer.textureSource.commonTextures[3], new RectF(0,0,128,64),  new RectF(0,0,128,64));
			}
									
			break;
		case TYPE_FAILED:
			background = new Background (renderer, position, new PointF(512, 256), renderer.textureSource.levelTransitionPopupTextures[1]);
			levelButton = new InnockButton (renderer, position.x + 130, position.y + 182, renderer.textureSource.commonTextures[2], new RectF(0,0,128,64),  new RectF(0,0,128,64));
			restartButton = new InnockButton (renderer, position.x + 290, position.y + 182, renderer.textureSource.commonTextures[5], new RectF(0,0,128,64),  new RectF(0,0,128,64));		
			break;
		case TYPE_PAUSED:
			background = new Background (renderer, position, new PointF(512, 256), renderer.textureSource.levelTransitionPopupTextures[2]);
			levelButton = new InnockButton (renderer, position.x + 50, position.y + 182, renderer.textureSource.commonTextures[2], new RectF(0,0,128,64),  new RectF(0,0,128,64));
			restartButton = new InnockButton (renderer, position.x + 200, position.y + 182, renderer.textureSource.commonTextures[5], new RectF(0,0,128,64),  new RectF(0,0,128,64));	
			playButton = new InnockButton (renderer, position.x + 355, position.y + 168, renderer.textureSource.commonTextures[4], new RectF(0,0,128,64),  new RectF(0,0,128,64));
			
			helpButton = new InnockButton (renderer, position.x + 182, position.y + 105, renderer.textureSource.commonTextures[1], new RectF(0,0,64,64),  new RectF(0,0,64,64));		
										
			// The toggle starts in the stored sound setting and uses two textures for its two
			// states.
			soundButton = new OnOffButton (renderer, 
					   				   	   OnOffButton.TYPE_SMALL,
					   				   	   new PointF(position.x + 272, position.y + 105),
					   				   	   renderer.dataSource.getIsSoundOn(),
					   				   	   renderer.textureSource.commonTextures[10],
						                   renderer.textureSource.commonTextures[11]
					                      );
			
			break;
		}
	
		popupLevelNum = new PopupLevelNum (renderer, new PointF (position.x - 7, position.y + 18), levelNum);
				
		enabled = true;
	}
	
	public int getType()
	{
		return type;
	}
	
	/**
	 * Together with setEnabled, this lets the caller inspect touch input and turn it back on after
	 * update has disabled it on a click.
	 */
	public boolean getEnabled ()
	{
		return enabled;
	}
	
	public void setEnabled (boolean value)
	{
		enabled = value;
	}
	
	public void update ()
	{
		// Every flag is cleared each frame, so a click is seen for one update only.
		isLevelButtonClicked = false;
		isRestartButtonClicked = false;
		isNextButtonClicked = false;
		isPlayButtonClicked = false;
		isHelpButtonClicked = false;
		
		switch (type)
		{
		case TYPE_SUCCEEDED:
			// The else-if chain raises at most one flag per frame. Level wins over restart, and
			// restart wins over next, when several are touched.
			if (levelButton.getIsTouched())
			{
				isLevelButtonClicked = true;
				enabled = false;
			}
			else if (restartButton.getIsTouched())
			{
				isRestartButtonClicked = true;
				enabled = false;
			}
			else if (nextButton != null && nextButton.getIsTouched())
			{
				isNextButtonClicked = true;
				enabled = false;
			}
			
			// Every button is updated each frame, whether or not it was touched.
			levelButton.update();
			restartButton.update();
			
			if (nextButton != null)
			{
				nextButton.update();
			}
			break;
		case TYPE_FAILED:
			if (levelButton.getIsTouched())
			{
				isLevelButtonClicked = true;
				enabled = false;
			}
			else if (restartButton.getIsTouched())
			{
				isRestartButtonClicked = true;
				enabled = false;
			}
			
			levelButton.update();
			restartButton.update();
			break;
		case TYPE_PAUSED:
			if (levelButton.getIsTouched())
			{
				isLevelButtonClicked = true;
				enabled = false;
			}
			else if (restartButton.getIsTouched())
			{
				isRestartButtonClicked = true;
				enabled = false;
			}
			else if (playButton.getIsTouched())
			{
				isPlayButtonClicked = true;
				enabled = false;
			}
			else if (helpButton.getIsTouched())
			{
				isHelpButtonClicked = true;
				enabled = false;
			}
      		else if (soundButton.getIsStateChanged())
      		{
      			soundButton.update();

      			if (soundButton.getIsOn())
      			{
      				renderer.dataSource.setIsSoundOn (true);
      				renderer.soundManager.loadAndPlayBackgroundSound(R.raw.background);
      			}
      			else
      			{
      				renderer.dataSource.setIsSoundOn (false);
      				renderer.soundManager.stopBackgroundSound ();
      			}
      		}
			
			levelButton.update();
			restartButton.update();
			playButton.update();
			helpButton.update();
			break;
		}
	}
	
	public void draw (GL2GameSurfaceRenderer r)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		trBackground.draw (r);
		background.draw(r);
		popupLevelNum.draw(r);
		
		switch (type)
		{
		case TYPE_SUCCEEDED:
			{
				for (int i = 0; i < 3; i++)
				{
					popupStars[i].draw(r);
				}
				
				restartButton.draw(r);
				levelButton.draw(r);
										
				if (nextButton != null)
				{
					nextButton.draw(r);
				}
			}
			break;
		case TYPE_FAILED:
			restartButton.draw(r);
			levelButton.draw(r);
			break;
		case TYPE_PAUSED:
			levelButton.draw(r);
			restartButton.draw(r);
			playButton.draw(r);
			helpButton.draw(r);
			soundButton.draw(r);
			break;
		}
		
	}
	
	public void onTouchEvent (MotionEvent ev)
	{
		if (enabled)
		{
			// Raw event coordinates are passed on unscaled, unlike the other popups, which map
			// touches into game coordinates first.
			PointF touchPosition = new PointF (ev.getX(), ev.getY());
			
			switch (type)
			{
			case TYPE_SUCCEEDED:
				// These buttons receive the action code along with the position, so each event
				// type reaches them.
				restartButton.onTouchEvent(ev.getAction(), touchPosition);
				levelButton.onTouchEvent(ev.getAction(), touchPosition);								
										
				if (nextButton != null)
				{
					nextButton.onTouchEvent(ev.getAction(), touchPosition);
				}
										
				break;
			case TYPE_FAILED:
				restartButton.onTouchEvent(ev.getAction(), touchPosition);
				levelButton.onTouchEvent(ev.getAction(), touchPosition);
				break;
			case TYPE_PAUSED:
				levelButton.onTouchEvent(ev.getAction(), touchPosition);
				restartButton.onTouchEvent(ev.getAction(), touchPosition);
				playButton.onTouchEvent(ev.getAction(), touchPosition);
				helpButton.onTouchEvent(ev.getAction(), touchPosition);
				
				// The sound toggle is given finger-lift positions only.
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					soundButton.onTouchEvent(touchPosition);
				}
				break;
			}
		}
	}
	
	public void destroy()
	{
	}
}
