/*
 * A paged grid of level thumbnails that the player drags sideways. Each page holds 15 thumbs in 5
 * columns and 3 rows, and pages lie 800 units apart on one strip whose offset is the static
 * thumbHolderPos. onTouchEvent moves the strip while a finger drags. On lift it either snaps to
 * another page through changePage or, if the strip stayed within 40 units of the page, passes the
 * tap to the current page's unlocked thumbs and the back button. update plays the snap tween and
 * polls those components, then reports the choice through getSelectedLevelIndex or
 * isBackButtonPressed and disables input.
 */
package com.valradex.media.knockdown.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.component.screencomponent.Background;
import com.valradex.media.knockdown.component.screencomponent.InnockButton;
import com.valradex.media.knockdown.component.screencomponent.LevelThumb;
import com.valradex.media.knockdown.data.LevelData;
import com.valradex.media.knockdown.uitls.Tween;

import java.util.ArrayList;

public class LevelSelectionScreen
{
	private static final String TAG = "LevelSelectionScreen";
	private static final int INVALID_POINTER_ID = -1;
	
	public static final int PER_PAGE_THUMB_COUNT = 15; // 5 x 3
	public static final PointF PAGE_POS = new PointF (80,20);
	/**
	 * Strip offset in game coordinates. Being static, it is shared by every instance, which is why
	 * the constructor resets it to PAGE_POS.
	 */
	public static  PointF thumbHolderPos = new PointF();
	
	private GL2GameSurfaceRenderer renderer;
	private Background background;
	private InnockButton backButton;
	private Tween thumbHolderTween;
	
	private boolean enabled = false;
	public boolean isBackButtonPressed = false;
	private ArrayList levelThumbs = new ArrayList();
	
	private float lastTouchX;
	/**
	 * Id of the finger driving the drag, or INVALID_POINTER_ID when no drag is under way.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	private int pageCount = 0;
	private int pageIndex = 0;
	/**
	 * Stays -1 until a thumb is picked. Once set it is never cleared here, and that ends update's
	 * search loop.
	 */
	private int selectedLevelIndex = -1;
		
	public LevelSelectionScreen (GL2GameSurfaceRenderer r, LevelData[] ld)
	{
		renderer = r;
		
		background = new Background (renderer, new PointF(0,0), new PointF(1024, 512), renderer.textureSource.levelScreenTextures[0]);
		
		backButton = new InnockButton (renderer, 20, 400, renderer.textureSource.commonTextures[0], new RectF(0,0,76,76), new RectF(0,0,128,128));
					
		thumbHolderPos.x = PAGE_POS.x;
		thumbHolderPos.y = PAGE_POS.y;
		
		for (int i = 0; i < ld.length; i++)
		{
			LevelData levelData = ld[i];
			PointF pos = new PointF();
			
			// Example with i=17: the page is 17/15=1, giving 800, and the column is 17%5=2, giving
			// 260, so x=1060; the row is (17%15)/5=0, so y=0.
			pos.x = (float) ((Math.floor(i / LevelSelectionScreen.PER_PAGE_THUMB_COUNT) * 800) + (i % 5 * 130));
			pos.y = (float) (Math.floor ((i % LevelSelectionScreen.PER_PAGE_THUMB_COUNT) / 5) * 130);
			
			levelThumbs.add(new LevelThumb (renderer, pos, levelData, i));
						
			// A page begins at each multiple of 15, so 16 levels give pageCount 2 and zero levels
			// give 0.
			if (i % LevelSelectionScreen.PER_PAGE_THUMB_COUNT == 0)
			{
				pageCount++;
			}
		}
		
		enabled = true;
	}
	
	public int getSelectedLevelIndex()
	{
		return selectedLevelIndex;
	}
	
	public void update ()
	{
		isBackButtonPressed = false;
				
		if (thumbHolderTween != null)
		{
			thumbHolderTween.update();
			// Only x is tweened; y keeps PAGE_POS.y.
			thumbHolderPos.x = thumbHolderTween.positions[0];
					
			if (thumbHolderTween.isMotionFinished)
			{
				thumbHolderTween = null;
			}
		}
		
		// Polling covers the current page only. With 20 levels and pageIndex 1, startIndex is 15
		// and endIndex is 19.
		int startIndex = pageIndex * LevelSelectionScreen.PER_PAGE_THUMB_COUNT;
		int endIndex = 0;
		
		if (levelThumbs.size() > startIndex + LevelSelectionScreen.PER_PAGE_THUMB_COUNT)
		{
			endIndex = startIndex + LevelSelectionScreen.PER_PAGE_THUMB_COUNT - 1;
		}
		else
		{
			endIndex =  levelThumbs.size() - 1;
		}
		
		for (int i = startIndex; selectedLevelIndex == -1 && i <= endIndex; i++)
		{
			LevelThumb lt = (LevelThumb)levelThumbs.get(i);
			
			if (!lt.getIsLocked() && lt.getIsTouched())
			{
				selectedLevelIndex = i;
				lt.update();
				enabled = false;
			}
		}
		
		if (backButton.getIsTouched())
		{
			isBackButtonPressed = true;
			backButton.update ();
			enabled = false;
		}			
	}
	
	public void draw (GL2GameSurfaceRenderer r)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		background.draw(r);
		
		for (int i = 0; i < levelThumbs.size(); i++)
		{
			{
				LevelThumb lt = (LevelThumb)levelThumbs.get(i);
				
				float transformedX =  thumbHolderPos.x + lt.getPosition().x;
				
				// Skips thumbs whose left edge, after the strip offset is added, falls outside
				// (-100, 800). This draws the visible page plus any neighbour thumbs dragged
				// partly into view.
				if (transformedX > -100 && transformedX < 800)
				{
					lt.draw(r);
				}
			}
		}
		
		backButton.draw (r);
	}
	
	public void onTouchEvent (MotionEvent ev)
	{
		if (enabled)
		{
			final int action = ev.getAction();
			
			switch(action & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// Records the drag's starting x in game coordinates; only the first finger is
				// tracked.
				lastTouchX = renderer.getScaledTouchLocation(ev.getX(), ev.getY()).x;
				mActivePointerId = ev.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
			{
				if (mActivePointerId != INVALID_POINTER_ID)
				{
					final int pointerIndex = ev.findPointerIndex(mActivePointerId);
					final PointF pos = renderer.getScaledTouchLocation (ev.getX(pointerIndex), ev.getY(pointerIndex));
					
					final float x = pos.x;
					
					final float dx = x - lastTouchX;
					
					// The strip follows the finger one to one in x, and vertical motion is
					// ignored.
					thumbHolderPos.x += dx;
					
					lastTouchX = x;
				}
				
				break;
			}			
			case MotionEvent.ACTION_UP:
			{
				
				if (mActivePointerId != INVALID_POINTER_ID)
				{
					// changePage also snaps the strip. A lift after more than 40 units of drift
					// counts as a swipe and reaches no button.
					if (!changePage())
					{
						final int pointerIndex = ev.findPointerIndex(mActivePointerId);
						final PointF scaledPos = renderer.getScaledTouchLocation(ev.getX(pointerIndex), ev.getY(pointerIndex));
						
						// Thumbs are laid out relative to the strip, so the touch is shifted into
						// strip coordinates. The back button gets plain screen-scaled coordinates.
						final PointF scalePosForThumb = new PointF(scaledPos.x - thumbHolderPos.x, scaledPos.y - thumbHolderPos.y);
										
						int startIndex = pageIndex * LevelSelectionScreen.PER_PAGE_THUMB_COUNT;
						int endIndex = 0;
						
						if (levelThumbs.size() > startIndex + LevelSelectionScreen.PER_PAGE_THUMB_COUNT)
						{
							endIndex = startIndex + LevelSelectionScreen.PER_PAGE_THUMB_COUNT - 1;
						}
						else
						{
							endIndex =  levelThumbs.size() - 1;
						}
						
						for (int i = startIndex; i <= endIndex; i++)
						{
							LevelThumb lt = (LevelThumb)levelThumbs.get(i);
							
							if (!lt.getIsLocked())
							{
								lt.onTouchEvent (scalePosForThumb);
							}
						}
						
						backButton.onTouchEvent(ev.getAction(), scaledPos );
					}					
				}
				
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
			{
				// A cancelled gesture still snaps the strip, either back to its page or on to the
				// next one.
				changePage();
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Pulls the index of the lifted pointer out of the packed action value.
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				
				if( pointerId == mActivePointerId )
				{
					 // This was our active pointer going up. Choose a new
					 // active pointer and adjust accordingly.
					 final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					 lastTouchX = renderer.getScaledTouchLocation( ev.getX(newPointerIndex), ev.getY(newPointerIndex)).x;
					 mActivePointerId = ev.getPointerId(newPointerIndex);
				 }
				 
				break;
			}			
			}			
		}
	}
	
	private boolean changePage()
	{
		boolean pageChangeInvoked = false;
		
		// Drift is PAGE_POS.x − pageIndex·800 − offset. On page 0 with the strip dragged to x=20,
		// drift is 80−20=60, which is over 40, so the next page is taken if one exists. True is
		// returned even on the last page, where pageIndex cannot rise.
		if (LevelSelectionScreen.PAGE_POS.x - (pageIndex * 800) - thumbHolderPos.x > 40)
		{
			if (pageIndex < pageCount - 1)
			{
				pageIndex++;
			}
			
			pageChangeInvoked = true;
		}
		else if (LevelSelectionScreen.PAGE_POS.x - (pageIndex * 800) - thumbHolderPos.x < -40)
		{
			if (pageIndex > 0)
			{
				pageIndex--;
			}
			
			pageChangeInvoked = true;
		}
					
		// A tween always starts, heading for the new page's x or back to the current page's; it is
		// passed 100 as its length.
		thumbHolderTween = new Tween (	new float[]{thumbHolderPos.x}, 
										new float[]{LevelSelectionScreen.PAGE_POS.x - (pageIndex * 800)} , 
										100, 
										Tween.TYPE_NORMAL);
		
		return pageChangeInvoked;
	}
	
	public void destroy()
	{
		background.destroy ();	
	}
}
