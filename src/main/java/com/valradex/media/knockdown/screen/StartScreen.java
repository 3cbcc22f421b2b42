/*
 * Shows the start menu and turns taps on it into actions. onTouchEvent records a tap on finger
 * release: it scales the event through the renderer and passes the point to all three buttons.
 * update() then polls those buttons, and can flag that play was chosen and lock out input, open
 * the store page with a view intent, or save the sound setting and start or stop the music. draw()
 * renders only the background and the sound toggle, so the play and more-games areas have no
 * drawing of their own.
 */
package com.valradex.media.knockdown.screen;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.R;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.InvisibleButton;
import com.valradex.media.knockdown.component.screencomponent.OnOffButton;

// The start screen of the application.
public class StartScreen
{
  private final static String TAG = "StartScreen";
  private GL2GameSurfaceRenderer renderer;
  
  /**
   * Set to false once play is pressed, so onTouchEvent ignores every later touch; nothing in this
   * class sets it back to true.
   */
  public boolean enabled = true;
  /**
   * Cleared at the start of each update, so it stays true for only the one update in which the
   * play tap was seen.
   */
  public boolean isPlayButtonPressed = false;
  
  private Background background;
  private InvisibleButton playButton;
  private InvisibleButton moreGamesButton;
  private OnOffButton soundButton;
  
  public StartScreen(GL2GameSurfaceRenderer renderer)
  {
    this.renderer = renderer;
    
    background = new Background(renderer, 
        new PointF(0, 0), new PointF(1024, 512), 
        renderer.textureSource.startScreenTextures[0]);
    
    playButton = new InvisibleButton(
        renderer, new PointF(276, 216), new PointF(269, 105));
    
    moreGamesButton = new InvisibleButton(
        renderer, new PointF(609, 329), new PointF(200, 90));
    
    // The toggle starts from the stored sound setting, so it matches the saved choice when the
    // screen opens.
    soundButton = new OnOffButton(renderer, OnOffButton.TYPE_BIG, new PointF(718, 10), 
        renderer.dataSource.getIsSoundOn(),
        renderer.textureSource.commonTextures[8], 
        renderer.textureSource.commonTextures[9]);
  }
  
  public void update()
  {
    isPlayButtonPressed = false;
    
    // Touches are recorded earlier by onTouchEvent; this only reads the buttons' flags once per
    // frame.
    if(playButton.getIsTouched())
    {
      isPlayButtonPressed = true;
      enabled = false;
      playButton.update();
    }
    
    if(moreGamesButton.getIsTouched())
    {
      moreGamesButton.update();
      
    	// Go to Google Play.
    	renderer.context.startActivity(new Intent(
    			Intent.ACTION_VIEW, 
    			Uri.parse("market://details?id=com.valradex.media.knockdown")));
    }
    
    // The setting is stored before the music call because loadAndPlayBackgroundSound checks that
    // same setting and does nothing while it reads false.
    if(soundButton.getIsStateChanged())
    {
      soundButton.update();
      if(soundButton.getIsOn())
      {
        renderer.dataSource.setIsSoundOn(true);
        renderer.soundManager.loadAndPlayBackgroundSound(R.raw.background);
      }
      else
      {
        renderer.dataSource.setIsSoundOn(false);
        renderer.soundManager.stopBackgroundSound();
      }
    }
  }
  
  public void draw(GL2GameSurfaceRenderer renderer)
  {
    background.draw(renderer);
    soundButton.draw(renderer);
  }

  public void onTouchEvent(MotionEvent event)
  {
    if(!enabled)
    {
      return;
    }
    
    // Only finger release counts as a tap; down and move events are ignored.
    if(event.getAction() == MotionEvent.ACTION_UP)
    {
      // This runs before getX and getY are read, so the buttons receive the renderer's scaled
      // position rather than raw screen pixels.
      renderer.scaleTouchEvent(event);
      
      PointF touchPos = new PointF(event.getX(), event.getY());
      // Each button gets the same point and decides on its own whether the tap falls inside it.
      playButton.onTouchEvent(touchPos);
      moreGamesButton.onTouchEvent(touchPos);
      soundButton.onTouchEvent(touchPos);
    }
  }

  public void destroy()
  {
    background.destroy();
    soundButton.destroy();
  }
}
