/*
 * Runs one slingshot level on a jbox2d world. loadLevel builds the ground, walls, platforms, boxes
 * and trees from LevelData. update steps the physics and drives the shot cycle, draw paints
 * everything back to front, and onTouchEvent routes touches to the pause button, the slingshot,
 * and the pan and pinch handlers. A released ball moves into ballsShooted and leaves a dotted
 * trail while it flies; once it touches something, the next ball from the in-hand container tweens
 * to the sling seat. The level succeeds when no boxes remain and fails when nothing is left to
 * shoot and every box is at rest; reset must run before another level is loaded.
 */
package com.valradex.media.knockdown.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.GameActivity;
import com.valradex.media.knockdown.component.playcomponent.B2BodyCustomContactListener;
import com.valradex.media.knockdown.component.playcomponent.Ball;
import com.valradex.media.knockdown.component.playcomponent.BallInHand;
import com.valradex.media.knockdown.component.playcomponent.BallInHandContainer;
import com.valradex.media.knockdown.component.playcomponent.BoundryWall;
import com.valradex.media.knockdown.component.playcomponent.Box;
import com.valradex.media.knockdown.component.playcomponent.Ground;
import com.valradex.media.knockdown.component.playcomponent.PathDot;
import com.valradex.media.knockdown.component.playcomponent.Platform;
import com.valradex.media.knockdown.component.playcomponent.PlayBackground;
import com.valradex.media.knockdown.component.playcomponent.SlingShot;
import com.valradex.media.knockdown.component.playcomponent.Tree;
import com.valradex.media.knockdown.component.screencomponent.InnockButton;
import com.valradex.media.knockdown.component.screencomponent.OnOffButton;
import com.valradex.media.knockdown.data.BoxData;
import com.valradex.media.knockdown.data.LevelData;
import com.valradex.media.knockdown.data.PlatformData;
import com.valradex.media.knockdown.data.TreeData;
import com.valradex.media.knockdown.sound.SoundManager;
import com.valradex.media.knockdown.uitls.Tween;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

public class PlayScreen {
	/**
	 * Allowed range for poRegPoint, recomputed by calculateBorders for the current poScale.
	 */
	private float					topBorder				= 0;
	private float					leftBorder				= 0;
	private float					rightBorder				= 0;
	private float					bottomBorder			= 0;
	
	/**
	 * Screen offset and zoom for the playfield (poRegPoint, poScale) and the background
	 * (bRegPoint, bScale); they are static, so every instance shares them, and reset swaps in new
	 * PointF objects rather than zeroing the old ones.
	 */
	public static PointF			poRegPoint				= new PointF( 0, 0 );
	public static PointF			bRegPoint				= new PointF( 0, 0 );
	public static float				poScale					= 1.0f;
	public static float				bScale					= 1.0f;
	
	/**
	 * A fixed step is passed to World.step on every update, so physics speed follows the update
	 * rate, not elapsed time.
	 */
	public static final float		TIME_STEP				= 1.0f / 60.0f;											// 60Hz
	public static final int			VEL_ITERATION			= 6;
	public static final int			POS_ITERATION			= 2;
	public static final int			WORLD_SCALE				= 30;
	
	public static final int			LEVEL_STATUS_RUNNING	= 1;
	public static final int			LEVEL_STATUS_PAUSED		= 2;
	public static final int			LEVEL_STATUS_FINISHED	= 3;
	public int						levelStatus				= LEVEL_STATUS_RUNNING;
	
	public static final int			LEVEL_FINISH_STATUS_FAILED	= 1;
	public static final int			LEVEL_FINISH_STATUS_SUCCESS	= 2;
	/**
	 * Stays 0 until the level ends, then holds one of the two constants above.
	 */
	public int						levelFinishStatus			= 0;
	
	/**
	 * Set only on success, from level.successStars; it stays 0 if the shot count exceeds all three
	 * limits.
	 */
	public int						successStar				= 0;
	
	private static final String		TAG						= "PlayScreen";
											
	private GL2GameSurfaceRenderer	renderer;
	private LevelData				level;

	private Ground					ground;
	private BoundryWall				boundryWall;
	private SlingShot				slingShot;
	
	private Ball					ballToShoot;
	private Tween					ballTakeTween;
	private Ball					ballShooted;
	private BallInHandContainer		bhContainer;
	private int						ballShootedCount		= 0;
	/**
	 * These are raw lists, so elements are cast to Ball, Box, Platform or Tree wherever they are
	 * read.
	 */
	private ArrayList				ballsShooted			= new ArrayList();
	private PlayBackground			background;
	private ArrayList				boxes					= new ArrayList();
	private ArrayList				platforms				= new ArrayList();
	private ArrayList				trees					= new ArrayList();
	
	// Handle Touch for Background
	private boolean					canScaleScreen			= false;
	private ScaleGestureDetector	mScaleDetector;
	private PointF					lastTouchPoint			= new PointF();
	
	private static final int		INVALID_POINTER_ID		= -1;
	private int						mActivePointerId		= INVALID_POINTER_ID;
	private OnOffButton				soundButton;
	
	private boolean					canShootBall			= false;
	private World					box2Dworld;
	
	/**
	 * Holds one trail list per shot; update keeps at most two, dropping the oldest when the newest
	 * ball first touches something.
	 */
	private ArrayList<ArrayList<PathDot>>	dots					= new ArrayList<ArrayList<PathDot>>();
	
	private InnockButton					pauseButton;

	private boolean					enabled					= false;

	/**
	 * The world and slingshot outlive levels, so loadLevel only repositions the sling. The scale
	 * detector is built on the UI thread, since ScaleGestureDetector needs that thread's Looper;
	 * until the runnable runs, mScaleDetector is null, which onTouchEvent checks.
	 */
	public PlayScreen( final GL2GameSurfaceRenderer renderer ) {
		this.renderer = renderer;
		this.createBox2DWorld();
		slingShot = new SlingShot( renderer, new PointF( 0, 0 ), box2Dworld );
		this.pauseButton = new InnockButton(renderer, 718, 10, renderer.textureSource.commonTextures[6], new RectF(0, 0, 76, 76), new RectF(0, 0, 128, 128));
		((GameActivity) renderer.context).runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				mScaleDetector = new ScaleGestureDetector( renderer.context, new ScaleListener() );
			}
		} );
		this.renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
	}
	
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled( boolean value ) {
		enabled = value;
	}
	
	public int getLevelStatus() {
		return this.levelStatus;
	}

	public int getLevelFinishStatus() {
		return this.levelFinishStatus;
	}

	public void resume() {
		levelStatus = LEVEL_STATUS_RUNNING;
		this.enabled = true;
	}

	public void pause() {
		levelStatus = LEVEL_STATUS_PAUSED;
		this.enabled = false;
	}

	private void createBox2DWorld() {
		// Gravity is positive y, so bodies fall toward larger y; this one listener serves every
		// level.
		this.box2Dworld = new World( new Vec2( 0.0f, 10.0f ), true );
		this.box2Dworld.setContactListener( new B2BodyCustomContactListener() );
	}
	
	/**
	 * Expects a fresh screen or one cleared by reset, because it appends to boxes, platforms and
	 * trees without clearing them.
	 */
	public void loadLevel( LevelData level ) {
		this.level = level;
		// Set background scale & position
		poScale = this.level.startScale;
		this.updateBackgroundScale();
		this.calculateBorders();
		// Clamps an offset of zero into the borders; when the scaled area is shorter than the
		// screen, topBorder equals bottomBorder, so y is pinned there.
		poRegPoint.x = Math.max( leftBorder, Math.min( 0, rightBorder ) );
		poRegPoint.y = Math.max( topBorder, Math.min( 0, bottomBorder ) );
		this.updateBackgroundRegPoint();
		
		background = new PlayBackground( renderer, this.level.areaSize );
		ground = new Ground( renderer, box2Dworld, new PointF( 0, this.level.groundY ), level.areaSize );
		boundryWall = new BoundryWall( this.box2Dworld, new PointF( 0, 0 ), this.level.areaSize.x );
		
		slingShot.setPosition( new PointF( this.level.slingShot.x, this.level.slingShot.y ) );
		this.bhContainer = new BallInHandContainer( renderer, new PointF( 14, 14 ), this.level.balls );
		ballToShoot = new Ball( renderer, new PointF() );
		// The ball angle is the sling angle minus pi; every place the ball follows the sling uses
		// this same offset.
		ballToShoot.updatePositionWithSlingShot( slingShot.seatPosition, slingShot.angleRadian - ( (float) Math.PI ) );
		
		this.canShootBall = true;
		
		for( PlatformData pd : this.level.platforms ) {
			platforms.add( new Platform( renderer, new PointF( pd.x, pd.y ), pd.type, this.box2Dworld ) );
		}
		for( BoxData bxd : this.level.boxes ) {
			boxes.add( new Box( renderer, new PointF( bxd.x, bxd.y ), bxd.type, this.box2Dworld ) );
		}
		// Trees are optional in level data, while platforms and boxes are iterated without a null
		// check.
		if( level.trees != null ) {
			for( TreeData td : level.trees ) {
				trees.add( new Tree( renderer, new PointF( td.x, td.y ), td.type, box2Dworld ) );
			}
		}
		levelStatus = LEVEL_STATUS_RUNNING;
		this.enabled = true;
	}
	
	/**
	 * Requires loadLevel to have run, because ground, boundryWall, background and bhContainer are
	 * used without null checks. Each body is destroyed against box2Dworld before its reference is
	 * dropped. levelStatus, levelFinishStatus and slingShot are left untouched.
	 */
	public void reset() {
		// set data back to default
		poScale = 1.0f;
		bScale = 1.0f;
		poRegPoint = new PointF(0, 0);
		bRegPoint = new PointF(0, 0);
		leftBorder = 0;
		rightBorder = 0;
		topBorder = 0;
		bottomBorder = 0;

		ballShootedCount = 0;
		successStar = 0;

		canShootBall = false;
		ballShooted = null;
		ground.destroy( this.box2Dworld );
		ground = null;
		boundryWall.destroy( this.box2Dworld );
		boundryWall = null;
		background.destroy();
		background = null;
		bhContainer.destroy();
		bhContainer = null;
		if( ballToShoot != null ) {
			ballToShoot.destroy( this.box2Dworld );
			ballToShoot = null;
		}
		
		// Always taking index 0 drains the list, destroying each element before it is removed.
		while( ballsShooted.size() > 0 ) {
			( (Ball) ballsShooted.get( 0 ) ).destroy( this.box2Dworld );
			ballsShooted.remove( 0 );
		}
		
		while( boxes.size() > 0 ) {
			( (Box) boxes.get( 0 ) ).destroy( this.box2Dworld );
			boxes.remove( 0 );
		}
		while( platforms.size() > 0 ) {
			( (Platform) platforms.get( 0 ) ).destroy( this.box2Dworld );
			platforms.remove( 0 );
		}
		while( trees.size() > 0 ) {
			((Tree)trees.get(0)).destroy( this.box2Dworld );
			trees.remove( 0 );
		}
		
		while( dots.size() > 0 ) {
			ArrayList<PathDot> _dots = dots.get( 0 );
			while( _dots.size() > 0 ) {
				PathDot dot = _dots.get( 0 );
				dot.destroy();
				_dots.remove( 0 );
			}
			dots.remove( 0 );
		}
	}
	
	/**
	 * Does nothing unless the level is running, so a pause freezes physics and tweens. Each frame
	 * it steps the world, handles a sling release, updates balls, trails, boxes and the reload
	 * tween, then checks whether the level has ended.
	 */
	public void update() {
		if( this.levelStatus == LEVEL_STATUS_RUNNING ) {
			this.box2Dworld.step( TIME_STEP, VEL_ITERATION, POS_ITERATION );
			this.box2Dworld.clearForces();
			this.slingShot.update();
			
			// A release is consumed here: the flag is cleared, shooting is blocked until the next
			// ball's tween ends, and the ball moves to ballsShooted with a new empty trail list.
			if( this.slingShot.isReleased ) {
				this.slingShot.isReleased = false;
				this.canShootBall = false;
				this.ballToShoot.shoot( this.box2Dworld, this.slingShot.tention, this.slingShot.angleRadian - ( (float) Math.PI ) );
				renderer.soundManager.playSound(renderer.soundManager.ballThrowID, false, 1);
				this.ballShootedCount++;
				this.ballShooted = this.ballToShoot;
				this.ballsShooted.add( this.ballToShoot );
				this.ballToShoot = null;
				
				this.dots.add( new ArrayList<PathDot>() );
				this.slingShot.reset();
			}
			
			// Panning and pinching are allowed only while the sling is not stretched, so dragging
			// the sling does not also move the view.
			if( slingShot != null && slingShot.isStretched == false) {
				this.canScaleScreen = true;
			} else {
				this.canScaleScreen = false;
			}
			
			for( int i = 0; i < ballsShooted.size(); i++ ) {
				Ball b = (Ball) ballsShooted.get( i );
				b.update(renderer.soundManager);
				// ball can be destroyed
				if( b.phase == Ball.PHASE_TO_BE_REMOVED ) {
					b.destroy( box2Dworld );
					ballsShooted.remove( i );
					// Steps back after a removal so the element shifted into slot i is not
					// skipped.
					i--;
				}
			}
			
			// Only the latest shot is tracked; while it flies, one dot per frame is added at its
			// position, alternating large and small.
			if( this.ballShooted != null ) {
				if( this.ballShooted.hasBallTouchedAnything() ) {
					this.ballShooted = null;
					if(this.dots.size() == 2) {
						ArrayList<PathDot> _dots = dots.get(0);
						for(int i = 0; i < _dots.size(); i++){
							PathDot _dot = _dots.get(i);
							_dot.destroy();
						}
						dots.remove(_dots);
					}
					
					BallInHand bh = this.bhContainer.removeFirstBall();
					
					if( bh != null ) {
						// Converts the in-hand ball's screen position to world coordinates by
						// undoing pan and zoom; e.g. x 14 with poRegPoint.x -100 and poScale 0.5
						// gives (14 + 100) / 0.5 = 228.
						float[] start = { ( bh.position.x - poRegPoint.x )/poScale,(bh.position.y - poRegPoint.y)/poScale };
						float[] end = { slingShot.centerPosition.x, slingShot.centerPosition.y };
						bh.destroy();
						this.ballTakeTween = new Tween( start, end, 500, Tween.TYPE_NORMAL );
						ballToShoot = new Ball( renderer, new PointF() );
						ballToShoot.updatePositionWithSlingShot( slingShot.seatPosition, slingShot.angleRadian - ( (float) Math.PI ) );
					} else {
						// With no balls left, ballToShoot stays null, which is one condition of
						// the failure check below.
						ballToShoot = null;
					}
				} else {
					boolean isLarge = true;
					ArrayList<PathDot> dotList = this.dots.get( this.dots.size() - 1 );
					if(dotList.size() > 0) {
						isLarge = !dotList.get(dotList.size() - 1).isLarge;
					}
					this.dots.get( this.dots.size() - 1 ).add( new PathDot( renderer, ballShooted.position.x, ballShooted.position.y, isLarge ) );
				}
			}
			for( int i = 0; i < boxes.size(); i++ ) {
				Box b = (Box) boxes.get( i );
				b.update(renderer.soundManager);
				// box can be destroyed
				if( b.phase == Box.PHASE_TO_BE_REMOVED ) {
					b.destroy( box2Dworld );
					boxes.remove( i );
					i--;
				}
			}
			
			if( ballTakeTween != null ) {
				this.ballTakeTween.update();
				if( ballToShoot != null ) {
					ballToShoot.setPosition( new PointF( ballTakeTween.positions[0], ballTakeTween.positions[1] ) );
				}
				if( ballTakeTween.isMotionFinished ) {
					ballTakeTween = null;
					// Shooting is re-enabled only when the reload tween finishes.
					this.canShootBall = true;
				}
			}
			this.bhContainer.update();
			
			if( this.boxes.size() == 0 ) {
				// successStars is read as shot limits for three, two and one star, in that order,
				// and the first limit not exceeded wins; e.g. limits {2, 4, 6} with 3 shots fail
				// at i = 0 and match at i = 1, giving 2 stars.
				for( int i = 0; i < 3; i++ ) {
					if( this.ballShootedCount <= level.successStars[i] ) {
						this.successStar = 3 - i;
						break;
					}
				}
				this.levelStatus = LEVEL_STATUS_FINISHED;
				this.levelFinishStatus = LEVEL_FINISH_STATUS_SUCCESS;
				this.enabled = false;
			} else {
				// Failure needs no ball waiting, none in flight, and every box still on mission
				// and not moving; a ball mid-tween keeps ballToShoot non-null, which blocks
				// failure.
				if( this.ballToShoot == null && ballsShooted.size() == 0 ) {
					boolean allBoxFreezed = true;
					
					for(int i = 0; i < this.boxes.size(); i++) {
						Box b = (Box) boxes.get( i );
						// a box still on its mission and not moving is at rest
						if( b.phase != Box.PHASE_ON_MISSION || b.isInMotion ) {
							allBoxFreezed = false;
							break;
						}
					}
					
					if( allBoxFreezed == true ) {
						this.levelStatus = LEVEL_STATUS_FINISHED;
						this.levelFinishStatus = LEVEL_FINISH_STATUS_FAILED;
						this.enabled = false;
					}
				}
			}
			
			// A pause-button tap sets LEVEL_STATUS_PAUSED, so later updates return at once until
			// resume.
			if(pauseButton.getIsTouched()){
				pause();
				pauseButton.update();
			}
		}
	}
	
	/**
	 * Paint order sets the layering: scenery, the sling's back, trails, balls, the sling's front,
	 * boxes, then the HUD, with the pause button shown only while running.
	 */
	public void draw( GL2GameSurfaceRenderer renderer ) {
		GLES20.glEnable( GLES20.GL_BLEND );
		
		this.background.draw( renderer );
		this.ground.draw( renderer );
		for( int i = 0; i < platforms.size(); i++ ) {
			( (Platform) platforms.get( i ) ).draw( renderer );
		}
		for( int i = 0; i < trees.size(); i++ ) {
			( (Tree) trees.get( i ) ).draw( renderer );
		}
		
		slingShot.drawBack(renderer);
		
		for( int i = 0; i < this.dots.size(); i++ ) {
			ArrayList<PathDot> _dots = this.dots.get( i );
			for( int j = 0; j < _dots.size(); j++ ) {
				_dots.get( j ).draw( renderer );
			}
		}
		if( ballToShoot != null ) {
			ballToShoot.draw( renderer );
		}
		for( int i = 0; i < ballsShooted.size(); i++ ) {
			( (Ball) ballsShooted.get( i ) ).draw( renderer );
		}
		
		slingShot.drawFront(renderer);
		
		for( int i = 0; i < boxes.size(); i++ ) {
			( (Box) boxes.get( i ) ).draw( renderer );
		}
		if( bhContainer != null ) {
			bhContainer.draw( renderer );
		}
		
		if( levelStatus == LEVEL_STATUS_RUNNING ) {
			pauseButton.draw( renderer );
		}
	}
	
	/**
	 * Ignored unless enabled and running. The pause button gets scaled screen coordinates, while
	 * the sling gets world coordinates, found by subtracting poRegPoint and dividing by poScale.
	 */
	public void onTouchEvent( MotionEvent event ) {
		if(enabled && levelStatus == LEVEL_STATUS_RUNNING ) {
			pauseButton.onTouchEvent( event.getAction(), renderer.getScaledTouchLocation( event.getX(), event.getY()));
			
			if( canShootBall ) {
				PointF scaledP = renderer.getScaledTouchLocation( event.getX(), event.getY() );
				scaledP.x = ( scaledP.x - poRegPoint.x )/poScale;
				scaledP.y = ( scaledP.y - poRegPoint.y )/poScale;
				this.slingShot.onTouchEvent( event.getAction(), scaledP );
				if( this.slingShot.isStretched ) {
					// Keeps the waiting ball in the sling seat while the sling is stretched.
					ballToShoot.updatePositionWithSlingShot( this.slingShot.seatPosition, this.slingShot.angleRadian - ( (float) Math.PI ) );
				}
			}
			if(this.canScaleScreen) {
				if( mScaleDetector != null )
					mScaleDetector.onTouchEvent( event );
				// One-finger panning follows a single active pointer. Moves are skipped while a
				// pinch is in progress, but lastTouchPoint still updates, so the view does not
				// jump when panning resumes.
				switch( event.getAction() & MotionEvent.ACTION_MASK ) {
					case MotionEvent.ACTION_DOWN: {
						PointF scaledPos = renderer.getScaledTouchLocation( event.getX(), event.getY() );
						lastTouchPoint.x = scaledPos.x;
						lastTouchPoint.y = scaledPos.y;
						mActivePointerId = event.getPointerId( 0 );
						
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						if( mActivePointerId != INVALID_POINTER_ID ) {
							final int pointerIndex = event.findPointerIndex( mActivePointerId );
							if( pointerIndex != -1 ) {
								PointF scaledPos = renderer.getScaledTouchLocation( event.getX( pointerIndex ), event.getY( pointerIndex ) );
								if( mScaleDetector == null || !mScaleDetector.isInProgress() ) {
									float dX = scaledPos.x - lastTouchPoint.x;
									float dY = scaledPos.y - lastTouchPoint.y;
									// Each move shifts the offset by the finger delta, clamped to
									// the borders.
									poRegPoint.x = Math.max( leftBorder, Math.min( poRegPoint.x + dX, rightBorder ) );
									poRegPoint.y = Math.max( topBorder, Math.min( poRegPoint.y + dY, bottomBorder ) );
									this.updateBackgroundRegPoint();
								}
								lastTouchPoint.x = scaledPos.x;
								lastTouchPoint.y = scaledPos.y;
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						mActivePointerId = INVALID_POINTER_ID;
						break;
					}
					case MotionEvent.ACTION_CANCEL: {
						mActivePointerId = INVALID_POINTER_ID;
						break;
					}
					case MotionEvent.ACTION_POINTER_UP: {
						final int pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						final int pointerId = event.getPointerId( pointerIndex );
						if( pointerId == mActivePointerId ) {
							// This was our active pointer going up. Choose a new
							// active pointer and adjust accordingly.
							final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
							
							PointF p = renderer.getScaledTouchLocation( event.getX( newPointerIndex ), event.getY( newPointerIndex ) );
							lastTouchPoint.x = p.x;
							lastTouchPoint.y = p.y;
							mActivePointerId = event.getPointerId( newPointerIndex );
						}
						break;
					}
				}
			}
		}
		
	}
	

	/**
	 * Zooms about the pinch focus: poScale is multiplied by the gesture factor and clamped to the
	 * level's range, then the offset is moved so the world point under the focus stays put. E.g.
	 * poRegPoint.x -100, focus 300 and ratio 1.5 give diff 400 and tempX = -100 + (400 - 600) =
	 * -300, and (300 + 300) / 1.5 = 400 matches the old 300 + 100.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale( ScaleGestureDetector detector ) {
			float lastPoScale = poScale;
			poScale *= detector.getScaleFactor();
			poScale = Math.max( level.minScale, Math.min( poScale, level.maxScale ) );
			updateBackgroundScale();
			// The focus is in device pixels, so it is mapped to game coordinates like a touch.
			PointF focus = renderer.getScaledTouchLocation( detector.getFocusX(), detector.getFocusY() );
			float focusX = focus.x;
			float focusY = focus.y;
			
			float _Xdiff = focusX - poRegPoint.x;
			float _Ydiff = focusY - poRegPoint.y;
			float scale = poScale / lastPoScale;
			float tempX = poRegPoint.x + ( _Xdiff - _Xdiff * scale );
			float tempY = poRegPoint.y + ( _Ydiff - _Ydiff * scale );
			
			// Borders depend on the new scale, so they are recomputed before the offset is
			// clamped.
			calculateBorders();
			poRegPoint.x = Math.max( leftBorder, Math.min( tempX, rightBorder ) );
			poRegPoint.y = Math.max( topBorder, Math.min( tempY, bottomBorder ) );
			updateBackgroundRegPoint();
			
			return true;
		}
	}
	
	/**
	 * If the scaled width reaches the screen width, x may range from screen width minus scaled
	 * width up to 0; otherwise x is fixed at 0. Height overflows the same way, but a shorter area
	 * gets top and bottom both at screen height minus scaled height; e.g. scaled height 300 on a
	 * screen of height H pins y to H - 300.
	 */
	private void calculateBorders() {
		float realWidth = level.areaSize.x * poScale;
		if( realWidth >= GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH ) {
			leftBorder = GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH - realWidth;
			rightBorder = 0;
		} else {
			leftBorder = 0;
			rightBorder = leftBorder;
		}
		
		float realHeight = level.areaSize.y * poScale;
		if( realHeight >= GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT ) {
			topBorder = GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT - realHeight;
			bottomBorder = 0;
		} else {
			topBorder = GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT - realHeight;
			bottomBorder = topBorder;
		}
	}
	
	private void updateBackgroundRegPoint() {
		// The background moves a third as far as the playfield from the right and bottom borders;
		// e.g. rightBorder 0 and poRegPoint.x -300 give bRegPoint.x -100.
		bRegPoint.x = rightBorder + ( poRegPoint.x - rightBorder ) / 3;
		bRegPoint.y = bottomBorder + ( poRegPoint.y - bottomBorder ) / 3;
	}
	
	private void updateBackgroundScale() {
		if( poScale > 1 ) {
			bScale = 1 + ( poScale - 1 ) / 1;
		} else if( poScale < 1 ) {
			bScale = 1 - ( 1 - poScale ) / 1;
		} else {
			bScale = 1;
		}
		// bScale ends up equal to poScale, so the background zooms with the playfield.
		bScale = poScale;
	}
	
	/**
	 * reset() runs first so bodies leave the world before the world is dropped. unloadSounds pairs
	 * with loadSounds in the constructor.
	 */
	public void destroy() {
		this.reset();
		// slingShot is destroyed here rather than in reset because it lives for the whole screen.
		slingShot.destroy();
		this.mScaleDetector = null;

		this.box2Dworld = null;
		this.renderer.soundManager.unloadSounds(SoundManager.SOUND_GROUP_PLAY);
	}

}
