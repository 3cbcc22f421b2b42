package com.valradex.media.knockdown;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import com.valradex.media.knockdown.data.DataSource;
import com.valradex.media.knockdown.data.TextureSource;
import com.valradex.media.knockdown.screen.FullScreenAdPopup;
import com.valradex.media.knockdown.screen.HelpPopup;
import com.valradex.media.knockdown.screen.LevelSelectionScreen;
import com.valradex.media.knockdown.screen.LevelTransitionPopup;
import com.valradex.media.knockdown.screen.PlayScreen;
import com.valradex.media.knockdown.screen.QuitPopup;
import com.valradex.media.knockdown.screen.StartScreen;
import com.valradex.media.knockdown.sound.SoundManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns every screen and popup and runs them as three stacked layers: a main screen, a popup over
 * it and an upper popup over that. update() and draw() handle the layers in that order each frame,
 * so a popup is always drawn over the main screen.
 */
public class GL2GameSurfaceRenderer implements GLSurfaceView.Renderer 
{
    //Instance variable
    public Context context;
    public DataSource dataSource;
	public SoundManager soundManager;
	public TextureSource textureSource;

	//Screens
	private StartScreen startScreen;
	private LevelSelectionScreen levelSelectionScreen;
	private LevelTransitionPopup levelTransitionPopup;
	private QuitPopup quitPopup;
	private PlayScreen playScreen;
	private FullScreenAdPopup adPopup;
	private HelpPopup helpPopup;

	//Screen management
	private boolean isBackButtonPressed = false;
	// Set on the UI thread and taken by the next update() on the GL thread.
	private final AtomicBoolean isBackButtonPending = new AtomicBoolean(false);
	boolean isInterstitialAdJustClosed = false;
	/**
	 * Starts at construction time, so canShowFullScreenAd() refuses any full screen ad for the
	 * first 40 seconds.
	 */
	private Long lastTimeOfFullScreenAd = new Date().getTime(); 
	private int levelIndex = 0;

	//OpenGL
    public float[] m_fIdentity = new float[16];
    public float[] m_fProjMatrix = new float[16];
    public float[] m_fVPMatrix = new float[16];
    public float[] m_fViewMatrix = new float[16];
    public int iProgId;
    public int iPosition;
    public int iAlpha;
    public int iTexCoords;
    public int iTexLoc;
    public int iVPMatrix;

    //Screen management
	private int mainScreenIndex = 0;
	private static final int MAIN_START_SCREEN_INDEX = 0;
	private static final int MAIN_CREDIT_SCREEN_INDEX = 1;
	private static final int MAIN_LEVEL_SELECTION_SCREEN_INDEX = 2;
	private static final int MAIN_PLAY_SCREEN_INDEX = 3;
	private static final int MAIN_LEAVING_SCREEN_INDEX = 4;
	private int popupScreenIndex = 0;
	private static final int POPUP_NO_SCREEN_INDEX = 0;
	private static final int POPUP_LEVEL_TRANSITION_INDEX = 1;
	private static final int POPUP_QUIT_INDEX = 2;
	private static final int POPUP_HELP_INDEX = 3;
	private int popupUpperScreenIndex = 0;
	private static final int POPUP_UPPER_NO_SCREEN_INDEX = 0;
	private static final int POPUP_UPPER_AD_INDEX = 1;
	
    //Device screen
    private int deviceScreenHeight = GAME_SCREEN_HEIGHT;
    private int deviceScreenWidth = GAME_SCREEN_WIDTH;
	
	//Projected screen
	private int projectedScreenHeight = GAME_SCREEN_HEIGHT;
	private int projectedScreenWidth = GAME_SCREEN_WIDTH;
	private int projectedScreenX = 0;
	private int projectedScreenY = 0;
	private float projectionScale = 1.0f;
	
	//Game global variables
    public static final int GAME_SCREEN_WIDTH = 800;
    public static final int GAME_SCREEN_HEIGHT = 480;
    /**
     * 800 / 480 = 1.667. A wider device fits the height and a narrower one fits the width.
     */
    public static final float GAME_AREA_RATIO = (float)GAME_SCREEN_WIDTH/(float)GAME_SCREEN_HEIGHT;

    boolean showingFullScreenAd = false;
	
    //Frame rate
    private static final int MAX_FPS = 50;     // desired fps
    private static final int MAX_FRAME_SKIPS = 5;  // maximum number of frames to be skipped
    /**
     * 1000 / 50 = 20 ms per frame.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS; // the frame period
	
    private static final String TAG = "GL2GameSurfaceRenderer";

    
    public GL2GameSurfaceRenderer(Context context) {
    	this.context = context;
		//data source and save state
        dataSource = new DataSource(context);	
        //sound
        soundManager = new SoundManager(this);
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	//Switch clear color to black
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        
    	//Switch on depth test
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    	// With LEQUAL, a quad at the same depth as an earlier one still passes, so the later draw
    	// wins.
    	GLES20.glDepthFunc(GLES20.GL_LEQUAL);
    	
    	//Set blending function for transparency
    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	
    	//Set view matrix
        Matrix.setLookAtM(m_fViewMatrix, 0, 0.0f, -GAME_SCREEN_HEIGHT, -5.0f, 0.0f, -GAME_SCREEN_HEIGHT, 1.0f, 0.0f, 1.0f, 0.0f);
    	
    	//Name vertex shader
        String sVShader =
                "attribute vec4 a_position;"
        		+ "attribute vec2 a_texCoords;"
        		+ "uniform mat4 u_VPMatrix;"
        		+ "varying vec2 v_texCoords;"
        		+ "void main()"
        		+ "{"
        		+ "gl_Position = u_VPMatrix * a_position;"
        		+ "v_texCoords = a_texCoords;"
        		+ "}";
        
        //Name fragment shader
        String sFShader =
        		"precision mediump float;"
        		+ "precision mediump float;"
        		+ "varying vec2 v_texCoords;"
        		+ "uniform sampler2D u_texId;"
        		+ "uniform float a_alpha;"
        		+ "void main()"
        		+ "{"
        		+ "gl_FragColor = texture2D(u_texId, v_texCoords);"
        		+ "if(a_alpha < 1.0 && gl_FragColor.w > 0.0){"
        		+ "gl_FragColor.w = gl_FragColor.w * a_alpha;"
        		+ "}"
        		+ "}";
        
        //Setup GLSL program
        iProgId = OpenGLUtils.LoadProgram(sVShader, sFShader);
        
        //Get attributes locations
        iPosition = GLES20.glGetAttribLocation(iProgId, "a_position");
        iAlpha = GLES20.glGetUniformLocation(iProgId, "a_alpha");
        iTexCoords = GLES20.glGetAttribLocation(iProgId, "a_texCoords");
        iTexLoc = GLES20.glGetUniformLocation(iProgId, "u_texId");
        iVPMatrix = GLES20.glGetUniformLocation(iProgId, "u_VPMatrix");
        
        //Tell OpenGL to use our program
        GLES20.glUseProgram(iProgId);
        
        //Enable our vertex attributes (postion and texture coordinates)
        GLES20.glEnableVertexAttribArray(iPosition);
        // Only one program is used for the renderer's lifetime, so both attributes stay enabled
        // from here on.
        GLES20.glEnableVertexAttribArray(iTexCoords);

        //Texture source
        textureSource = new TextureSource(context);
        textureSource.loadCommonTextures();

        //Start by creating the menu start screen
        createStartScreen();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
        Log.d(TAG, "onSurfaceChanged");
        
    	//Compute projected screen width and height
        float deviceScreenRatio = (float)width/(float)height;
		projectedScreenWidth = width;
        deviceScreenWidth = width;
        projectedScreenHeight = height;
        deviceScreenHeight = height;
		// Letterbox the 800x480 game area inside the device. For 1280x720: ratio 1.78 >= 1.667,
		// scale = 720/480 = 1.5, projected size 1200x720, X = (1280-1200)/2 = 40, Y = 0. For
		// 1024x768: scale = 1024/800 = 1.28, height 614, Y = (768-614.4)/2 = 76.
		if(deviceScreenRatio >= GAME_AREA_RATIO)
		{
			projectionScale = (float)height/(float)GAME_SCREEN_HEIGHT; 
		}
		else
		{
			projectionScale = (float)width/(float)GAME_SCREEN_WIDTH;				
		}
		
		projectedScreenWidth = (int)(GAME_SCREEN_WIDTH*projectionScale);
		projectedScreenX = (int)((width-GAME_SCREEN_WIDTH*projectionScale)/2f);
		projectedScreenHeight = (int)(GAME_SCREEN_HEIGHT*projectionScale);
		projectedScreenY = (int)((height-GAME_SCREEN_HEIGHT*projectionScale)/2f);

		//Set the OpenGL viewport to contain the game projected screen
    	GLES20.glViewport(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
    	
    	//Set scissor box to the game viewport
    	GLES20.glScissor(projectedScreenX, 0, projectedScreenWidth, projectedScreenHeight);
        
    	//Set up ortho projection matrix
        Matrix.orthoM(m_fProjMatrix, 0, 0, GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH, 0, GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT, 1, 10);
    }

    public void onSurfacePaused()
    {
    	//Stop sound
        soundManager.stopBackgroundSound();
    	
    	//Pause play screen
    	if(mainScreenIndex == MAIN_PLAY_SCREEN_INDEX && playScreen != null && !showingFullScreenAd)
    	{
    		playScreen.pause();
    	}
    }
    
    public void onSurfaceResume()
    {
        soundManager.loadAndPlayBackgroundSound(R.raw.background);
    }
    
    @Override
    public void onDrawFrame(GL10 gl) 
    {
        // onDrawFrame runs on the GL thread, so sleeping here paces both update and draw.
        long beginTime;  		// the time when the cycle begun
        long timeDiff;       	// the time it took for the cycle to execute
        int sleepTime;       	// ms to sleep (<0 if we're behind)
        int framesSkipped;   	// number of frames being skipped
        
        beginTime = System.currentTimeMillis();
        framesSkipped = 0;   	// resetting the frames skipped
    	
        //Update game state
		update();

        //Draw
		draw();
		
		//After draw check
        // calculate how long did the cycle take
        timeDiff = System.currentTimeMillis() - beginTime;
        // calculate sleep time
        sleepTime = (int)(FRAME_PERIOD - timeDiff);
 
        if (sleepTime > 0) 
        {
            // if sleepTime > 0 we're OK
            try 
            {
                // send the thread to sleep for a short period
                Thread.sleep(sleepTime);
            } 
            catch (InterruptedException e) 
            {
            }
        }        
 
        // If a frame ran late, run extra updates without drawing, up to MAX_FRAME_SKIPS. For
        // example, a 50 ms frame gives sleepTime = -30, which becomes -10 and then 10, so two
        // extra updates run.
        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) 
        {
            // we need to catch up
            update(); // update without rendering
            sleepTime += FRAME_PERIOD; // add frame period to check if in next frame
            framesSkipped++;
        }	     
    }
    
    private void createStartScreen()
    {
        //Texture
        textureSource.loadStartScreenTextures();

        //Create start screen
        startScreen = new StartScreen(this);
        
        //Move ad view
        ((GameActivity)context).changeAdPosition(Gravity.START | Gravity.BOTTOM);
    }
    
    private void destroyStartScreen()
    {
    	startScreen.destroy();
    	startScreen = null;
    	
        //Textures
        textureSource.unloadStartScreenTextures();
    	
    }
    
    private void createPlayScreen()
    {
    	//Texture
        textureSource.loadPlayScreenTextures();
        
    	//Create screen
    	playScreen = new PlayScreen(this);
    	
    	//Load level
    	playScreen.loadLevel(dataSource.levels[levelIndex]);
    	
		// The first level always opens with the help popup over a paused play screen. Its OK
		// button resumes play.
		if(levelIndex == 0)
		{
	    	//Show help popup
			playScreen.pause();
			createHelpPopup();			
			popupScreenIndex = POPUP_HELP_INDEX;			
		}
		else
		{
			((GameActivity) context).showHideAdView(false);
		}
    }
    
    private void destroyPlayScreen()
    {
    	playScreen.destroy();
    	playScreen = null;

        //Textures
        textureSource.unloadPlayScreenTextures();
    }
    
    private void createLevelSelectionScreen()
    {
        //Texture
        textureSource.loadLevelScreenTextures();

        //Create level selection screen
        levelSelectionScreen = new LevelSelectionScreen(this, dataSource.levels);
        
        //Move ad view
        ((GameActivity)context).changeAdPosition(Gravity.END | Gravity.BOTTOM);
	}

    private void destroyLevelSelectionScreen()
    {
    	levelSelectionScreen.destroy();
    	levelSelectionScreen = null;
    	
        //Textures
        textureSource.unloadLevelScreenTextures();
    }
    
    private void createLevelTransitionPopup()
    {
        //Texture
        textureSource.loadLevelTransitionPopupTextures();
        
        //Create level transition popup
        if(playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_PAUSED)
        {
        	levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_PAUSED, levelIndex, 0);
        }
        else if(playScreen.getLevelFinishStatus() == PlayScreen.LEVEL_FINISH_STATUS_SUCCESS)
        {
        	levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_SUCCEEDED, levelIndex, playScreen.successStar);
            soundManager.playSound(soundManager.levelCompletedID, false, 1.0f);
        }
        else
        {
        	levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_FAILED, levelIndex, 0);
            soundManager.playSound(soundManager.levelFailedID, false, 1.0f);
        }
        
        //Move ad view
        ((GameActivity)context).changeAdPosition(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        
        //Show upper ad
        if(popupUpperScreenIndex == POPUP_UPPER_NO_SCREEN_INDEX)
        {
        	((GameActivity)context).showHideAdView(true);
        }
	}

    private void destroyLevelTransitionPopup()
    {
    	levelTransitionPopup.destroy();
    	levelTransitionPopup = null;
    	
        //Textures
        textureSource.unloadLevelTransitionPopupTextures();
    }

    private void createQuitPopup()
    {
        //Texture
        textureSource.loadQuitPopupTextures();
        
        //Create quit popup
        quitPopup = new QuitPopup(this);
	}

    private void destroyQuitPopup()
    {
    	quitPopup.destroy();
    	quitPopup = null;
    	
        //Textures
        textureSource.unloadQuitPopupTextures();
    }

    private void createHelpPopup()
	{
        //Texture
        textureSource.loadHelpPopupTextures();
        
        //Create help popup
        helpPopup = new HelpPopup(this);
        
        //Move ad view
        ((GameActivity)context).changeAdPosition(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	}

    private void destroyHelpPopup()
    {
    	helpPopup.destroy();
    	helpPopup = null;
    	
        //Textures
        textureSource.unloadHelpPopupTextures();
        
        //Hide ad view
        ((GameActivity)context).showHideAdView(false);
    }

    private void onLevelButtonSelection() 
    {
    	//Destroy play screen and create level selection screen
    	destroyPlayScreen();
    	createLevelSelectionScreen();
    	
    	//Update screen index
    	mainScreenIndex = MAIN_LEVEL_SELECTION_SCREEN_INDEX;

	}

    private void exitGame() 
    {
    	soundManager.stopBackgroundSound();
    	
		((GameActivity)context).finish();
	}
    
    /**
     * Runs on the GL thread. The flags it reads are set from onBackPressed() and
     * onInterstitialAdClosed(), and each one takes effect on the next update.
     */
    private void update()
    {    	
        isBackButtonPressed = isBackButtonPending.getAndSet(false);
        
        //Check interstitial ad callback
        if(isInterstitialAdJustClosed)
        {
        	// The level transition popup was held back while the interstitial was showing. It is
        	// opened now.
        	isInterstitialAdJustClosed = false;
        	showingFullScreenAd = false;
        	
            //Show level transition popup
        	popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
        }
        
    	//Current screen interaction
		switch(mainScreenIndex)
		{
			case MAIN_START_SCREEN_INDEX:
				startScreen.update();
				
				//Check back button
				if(startScreen.enabled && isBackButtonPressed)
				{
					// The flag must be cleared here. Otherwise the popup switch below would treat
					// the same press as "yes" in the quit popup and exit at once.
					isBackButtonPressed = false;
					startScreen.enabled = false;
					
					//Show quit popup
					createQuitPopup();
					popupScreenIndex = POPUP_QUIT_INDEX;
				}

				if(startScreen.isPlayButtonPressed)
				{
					//Display level selection screen
					createLevelSelectionScreen();
					mainScreenIndex = MAIN_LEVEL_SELECTION_SCREEN_INDEX;
					
					//Destroy start menu screen
					destroyStartScreen();
				}
				
				break;
			case MAIN_CREDIT_SCREEN_INDEX:
				
				break;
			case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
				levelSelectionScreen.update();
			
				//Check back button
				if(isBackButtonPressed || levelSelectionScreen.isBackButtonPressed)
				{
					// This press is consumed here, so it is not handled again by the popup switch.
					isBackButtonPressed = false;
					
					//Display start screen
					createStartScreen();
					mainScreenIndex = MAIN_START_SCREEN_INDEX;

					//Destroy level selection screen
					destroyLevelSelectionScreen();
					// levelSelectionScreen is null after the destroy, so the code must return
					// before getSelectedLevelIndex() below.
					return;
				}

				//Check selected level
				if(levelSelectionScreen.getSelectedLevelIndex() > -1)
				{
					levelIndex = levelSelectionScreen.getSelectedLevelIndex();
					//Display play screen
					destroyLevelSelectionScreen();
					createPlayScreen();
					mainScreenIndex = MAIN_PLAY_SCREEN_INDEX;
				}
			
				break;
			case MAIN_PLAY_SCREEN_INDEX:
				playScreen.update();			
			
			    //Disable interaction while showing fullscreen ad
			    if(!showingFullScreenAd)
				{
					//Check back button pressed (no popups are showing)
					if(isBackButtonPressed && popupScreenIndex == POPUP_NO_SCREEN_INDEX)
					{
						playScreen.pause();
						popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
						// The flag is cleared before the popup switch. Otherwise the popup just
						// opened would take the same press as "back" and leave for level selection
						// in the same update.
						isBackButtonPressed = false;
					}

			        //Check level objective status
			        if(popupScreenIndex == POPUP_NO_SCREEN_INDEX)
					{
						if(playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_FINISHED || playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_PAUSED)
						{
							//Level finished
							if(playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_FINISHED)
							{
								//Show full screen ad, 40 seconds minimum before displaying next full screen ad
								if(canShowFullScreenAd())
								{
									showFullScreenAd();
									showingFullScreenAd = true;
								}
								
								//Fill level star table
								if(playScreen.getLevelFinishStatus() == PlayScreen.LEVEL_FINISH_STATUS_SUCCESS)
								{
									dataSource.saveLevelStar(levelIndex, playScreen.successStar);
					
									if(levelIndex < dataSource.levels.length-1)
									{
										dataSource.saveLastOpenLevelIndex(levelIndex+1);
									}
								}
							}
								
							if(!showingFullScreenAd)
							{
								//Show level transition popup
								popupScreenIndex = POPUP_LEVEL_TRANSITION_INDEX;
							}
						}
					}
				}
			        
				break;
			case MAIN_LEAVING_SCREEN_INDEX:
				
				break;
		}

		switch(popupScreenIndex)
		{
		case POPUP_LEVEL_TRANSITION_INDEX:
			//Lazy loading level transition popup
			if(levelTransitionPopup == null)
			{
				createLevelTransitionPopup();
			}
		
			//Check back button pressed (there is no upper popup)
			if(isBackButtonPressed && popupUpperScreenIndex == POPUP_UPPER_NO_SCREEN_INDEX)
			{
				// onLevelButtonSelection() destroys the play screen and moves to level selection.
				onLevelButtonSelection();
				isBackButtonPressed = false;

				//Destroy
				destroyLevelTransitionPopup();
				popupScreenIndex = POPUP_NO_SCREEN_INDEX;
			}
			else
			{
				levelTransitionPopup.update();

				switch(levelTransitionPopup.getType())
				{
				case LevelTransitionPopup.TYPE_FAILED:
					//Level select button
					if(levelTransitionPopup.isLevelButtonClicked)
					{
						onLevelButtonSelection();
						//Hide popup
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
					}
					
					//Restart button
					else if(levelTransitionPopup.isRestartButtonClicked)
					{
						playScreen.reset();
						playScreen.loadLevel(dataSource.levels[levelIndex]);
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
						
						((GameActivity) context).showHideAdView(false);
					}
					
					break;
				case LevelTransitionPopup.TYPE_SUCCEEDED:
					//Level select button
					if(levelTransitionPopup.isLevelButtonClicked)
					{
						onLevelButtonSelection();
						//Hide popup
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
					}
					
					//Restart button
					else if(levelTransitionPopup.isRestartButtonClicked)
					{
						playScreen.reset();
						playScreen.loadLevel(dataSource.levels[levelIndex]);
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
						
						((GameActivity) context).showHideAdView(false);
					}
					
					//Next button
					else if(levelTransitionPopup.isNextButtonClicked)
					{
						playScreen.reset();
						// On the last level, "next" reloads the same level.
						if(levelIndex < dataSource.levels.length-1)
							levelIndex++;
						playScreen.loadLevel(dataSource.levels[levelIndex]);
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
						
						((GameActivity) context).showHideAdView(false);
					}
					
					break;
				case LevelTransitionPopup.TYPE_PAUSED:
					//Level select button
					if(levelTransitionPopup.isLevelButtonClicked)
					{
						onLevelButtonSelection();
						//Hide popup
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
					}
					
					//Restart button
					if(levelTransitionPopup.isRestartButtonClicked)
					{
						playScreen.reset();
						playScreen.loadLevel(dataSource.levels[levelIndex]);
						((GameActivity) context).showHideAdView(false);
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
					}
					//Play button
					else if(levelTransitionPopup.isPlayButtonClicked)
					{
						//Resume game
						playScreen.resume();
						//Hide popup
						popupScreenIndex = POPUP_NO_SCREEN_INDEX;
						
						((GameActivity) context).showHideAdView(false);
					}
					else if(levelTransitionPopup.isHelpButtonClicked)
					{
						createHelpPopup();
						
						popupScreenIndex = POPUP_HELP_INDEX;
					}
					break;
				}
				
				//Destroy popup
				if(levelTransitionPopup.isLevelButtonClicked
						|| levelTransitionPopup.isRestartButtonClicked
						|| levelTransitionPopup.isNextButtonClicked 
						|| levelTransitionPopup.isPlayButtonClicked
						|| levelTransitionPopup.isHelpButtonClicked)
					destroyLevelTransitionPopup();
			}
			
			break;
		case POPUP_QUIT_INDEX:
			quitPopup.update();
			
			//Check back button
			if(isBackButtonPressed || quitPopup.isYesButtonPressed)
			{
				//Exit game
				exitGame();
				return;
			}
			else if(quitPopup.isNoButtonPressed)
			{
				popupScreenIndex = POPUP_NO_SCREEN_INDEX;
				
				//Destroy popup quitter
				destroyQuitPopup();
				
				// Re-enables the start screen so its back handling works again.
				startScreen.enabled = true;
			}
			
			break;
		case POPUP_HELP_INDEX:
			helpPopup.update();
			
			if(helpPopup.isOkButtonPressed)
			{
				popupScreenIndex = POPUP_NO_SCREEN_INDEX;
				
				//Destroy help popup
				destroyHelpPopup();
				
				playScreen.resume();
			}
			
			break;
		}
		
		// A back press applies only to the update that follows it. If nothing consumes it there,
		// it is dropped.
		isBackButtonPressed = false;
    }
    
    private void draw()
    {
        //Clear color and depth buffers
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        
    	//Current screen drawing
		switch(mainScreenIndex)
		{
			case MAIN_START_SCREEN_INDEX:
				startScreen.draw(this);
				break;
			case MAIN_CREDIT_SCREEN_INDEX:
				
				break;
			case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
				levelSelectionScreen.draw(this);			
				break;
			case MAIN_PLAY_SCREEN_INDEX:
				playScreen.draw(this);
				break;
			case MAIN_LEAVING_SCREEN_INDEX:
				
				break;
		}

        switch(popupScreenIndex)
		{
		case POPUP_LEVEL_TRANSITION_INDEX:
			if(levelTransitionPopup != null)
			{
				levelTransitionPopup.draw(this);			
			}
			break;
		case POPUP_QUIT_INDEX:
			quitPopup.draw(this);
			break;
		case POPUP_HELP_INDEX:
			helpPopup.draw(this);
			break;
		}
    }

    /**
     * The play screen receives touches only while getLevelStatus() is LEVEL_STATUS_RUNNING. The
     * quit popup receives every touch whenever it exists, whatever the popup index.
     */
    public void onTouchEvent(MotionEvent event)
    {
    	//Forward touch event
    	switch(mainScreenIndex)
		{
			case MAIN_START_SCREEN_INDEX:
				if(startScreen != null)
				{
					startScreen.onTouchEvent(event);
				}			
				break;
			case MAIN_CREDIT_SCREEN_INDEX:
				
				break;
			case MAIN_LEVEL_SELECTION_SCREEN_INDEX:
				if(levelSelectionScreen != null)
				{
					levelSelectionScreen.onTouchEvent(event);
				}			
				break;
			case MAIN_PLAY_SCREEN_INDEX:
				if(playScreen != null)
				{
					if(playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_RUNNING)
					{
						playScreen.onTouchEvent(event);
					}
				}	
				break;
			case MAIN_LEAVING_SCREEN_INDEX:
				
				break;
		}

        switch(popupScreenIndex)
		{
		case POPUP_LEVEL_TRANSITION_INDEX:
			if(levelTransitionPopup != null)
			{
				// scaleTouchEvent changes the event in place, so every handler after this one in
				// the method sees game coordinates.
				scaleTouchEvent(event);
				levelTransitionPopup.onTouchEvent(event);
			}
			break;
		case POPUP_HELP_INDEX:
			if(helpPopup != null)
			{
				helpPopup.onTouchEvent(event);
			}
		}
		
		if(quitPopup != null)
		{
			quitPopup.onTouchEvent(event);
		}
		
        switch(popupUpperScreenIndex)
		{
		case POPUP_UPPER_AD_INDEX:
			adPopup.onTouchEvent(event);
			break;
		}
    }
    
    /**
     * Maps device pixels to game coordinates by removing the letterbox offsets and dividing by
     * the scale. Example: x = 640, X = 40, scale 1.5 gives (640-40)/1.5 = 400.
     */
    public void scaleTouchEvent(MotionEvent event)
	{
		event.setLocation((event.getX()-projectedScreenX)/projectionScale, (event.getY()-projectedScreenY)/projectionScale);
	}
	
	/**
	 * Same mapping as scaleTouchEvent, but it returns a new point and leaves the caller's values
	 * untouched.
	 */
	public PointF getScaledTouchLocation(float x, float y)
    {
    	return new PointF((x-projectedScreenX)/projectionScale, (y-projectedScreenY)/projectionScale);
    }
	
	/**
	 * This only sets a flag, which the next update() reads on the GL thread.
	 */
	public void onBackPressed()
	{
		isBackButtonPending.set(true);
	}

	public void onInterstitialAdClosed()
    {
    	Log.d(TAG,"onInterstitialAdClosed");
    	isInterstitialAdJustClosed = true;
    }
    
    /**
     * If no interstitial is loaded, this asks for one to load and returns false this time.
     * Otherwise it allows an ad only when more than 40000 ms have passed since the last one.
     */
    private boolean canShowFullScreenAd()
    {
        Long currentTime = new Date().getTime();

        if(((GameActivity)context).isInterstitialAdLoaded() == false)
        {
            ((GameActivity)context).triggerInterstitialAdLoad();
            return false;
        }
        else
        {
            return (currentTime-lastTimeOfFullScreenAd>40000);
        }
    }

    private void showFullScreenAd()
    {
        Log.d(TAG,"showFullScreenAd");
        // The timestamp is taken when the ad is requested, not when it closes.
        lastTimeOfFullScreenAd = new Date().getTime();
        ((GameActivity)context).showInterstitial();
    }
}
