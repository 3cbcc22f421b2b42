/*
 * Plays looping background music through one MediaPlayer and short effects through a SoundPool of
 * up to five streams, both gated on the sound setting in renderer.dataSource.
 * loadAndPlayBackgroundSound records the wanted resource and posts player creation to the UI
 * thread. The queued task and stopBackgroundSound lock the same manager object, and the task
 * checks that the recorded ID is unchanged and no player exists, so a stop or a switch made in
 * between cancels it. Effects are loaded per group, and only SOUND_GROUP_PLAY matches a case. Its
 * pool IDs are kept in public fields that callers pass to playSound.
 */
package com.valradex.media.knockdown.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.valradex.media.knockdown.GL2GameSurfaceRenderer;
import com.valradex.media.knockdown.GameActivity;
import com.valradex.media.knockdown.R;

public class SoundManager
{
  private static final String TAG = "SoundManager";
  public static final int SOUND_GROUP_COMMON = 1;
  public static final int SOUND_GROUP_OTHER = 2;
  public static final int SOUND_GROUP_PLAY = 3;
  
  // Common sounds
  public int menuBackgroundID;
  
  // Sounds of play level
  public int ballThrowID;
  /**
   * These hold pool sample IDs written by loadSounds(SOUND_GROUP_PLAY) and stay zero until that
   * call.
   */
  public int ballHitBoxID;
  public int ballHitPlatformID;
  public int boxHitBoxID;
  public int boxHitPlatformID;
  
  public int levelCompletedID;
  public int levelFailedID;
  
  // Media player for background sound
  private MediaPlayer mediaPlayer;
  
  // Current background sound ID
  private int curBackgroundSoundID = -1;
  
  // Renderer
  private GL2GameSurfaceRenderer renderer;
  
  // Sound pool
  private SoundPool soundPool;
  
  public SoundManager(GL2GameSurfaceRenderer renderer)
  {
    this.renderer = renderer;
    // Up to five effects can sound at once on the music stream; the last argument is the
    // sample-rate-conversion quality.
    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
  }
  
  public synchronized void loadAndPlayBackgroundSound(final int resourceID)
  {
    // A repeated call for the track already requested is skipped, so calling this every time a
    // screen opens does not restart the music.
    if(renderer.dataSource.getIsSoundOn() 
        && curBackgroundSoundID != resourceID)
    {
      // Stopping also resets the ID to -1, so the new ID must be written after it.
      stopBackgroundSound();
      
      curBackgroundSoundID = resourceID;
      
      ((GameActivity)(renderer.context)).runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          synchronized(SoundManager.this)
          {
            // Nothing is created when the music was stopped or changed since this was queued.
            if(curBackgroundSoundID == resourceID && mediaPlayer == null)
            {
              // If create returns null, the ID stays recorded, so later calls for the same
              // resource do nothing until stopBackgroundSound resets it.
              mediaPlayer = MediaPlayer.create(renderer.context, resourceID);
              if(mediaPlayer != null)
              {
                setMediaPlayerLiseners();
              }
            }
          }
        }
      });
    }
  }
  
  public synchronized void stopBackgroundSound()
  {
    if(mediaPlayer != null)
    {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // Resetting this lets the next load call start a track even if it uses the same resource,
    // and keeps a player that is still queued from being created.
    curBackgroundSoundID = -1;
  }
  
  /**
   * SoundPool loads samples in the background, so a playSound right after this call may find a
   * sample not ready yet.
   */
  public void loadSounds(int soundGroup)
  {
    switch(soundGroup)
    {
    case SOUND_GROUP_PLAY:
      Log.d(TAG, "SOUND_GROUP_PLAY");
      
      ballThrowID = soundPool.load(renderer.context, 
          R.raw.ball_throw_sound, 1);
      ballHitBoxID = soundPool.load(renderer.context, 
          R.raw.ball_hit_box_sound, 1);
      ballHitPlatformID = soundPool.load(renderer.context, 
          R.raw.ball_hit_platform_sound, 1);
      boxHitBoxID = soundPool.load(renderer.context, 
          R.raw.box_hit_box_sound, 1);
      boxHitPlatformID = soundPool.load(renderer.context, 
          R.raw.box_hit_platform_sound, 1);
      
      levelCompletedID = soundPool.load(renderer.context, 
          R.raw.level_completed, 1);
      levelFailedID = soundPool.load(renderer.context, 
          R.raw.level_lost, 1);
      
      break;
    }
  }
  
  public void unloadSounds(int soundGroup)
  {
    switch(soundGroup)
    {
    case SOUND_GROUP_PLAY:
      soundPool.unload(ballThrowID);
      soundPool.unload(ballHitBoxID);
      soundPool.unload(ballHitPlatformID);
      soundPool.unload(boxHitBoxID);
      soundPool.unload(boxHitPlatformID);
      
      soundPool.unload(levelCompletedID);
      soundPool.unload(levelFailedID);
      break;
    }
  }
  
  /**
   * Volume is clamped only from above; priority is 0 and the playback rate is 1.
   */
  public void playSound(int soundID, boolean isLoop, float volume)
  {
    if(volume > 1.0f)
    {
      volume = 1.0f;
    }
    
    if(renderer.dataSource.getIsSoundOn())
    {
      if(isLoop)
      {
        // A loop count of -1 repeats until the stream is stopped, while 0 below plays once.
        soundPool.play(soundID, volume, volume, 0, -1, 1);
      }
      else
      {
        soundPool.play(soundID, volume, volume, 0, 0, 1);
      }
    }
  }
  
  private void setMediaPlayerLiseners()
  {
    mediaPlayer.setOnPreparedListener(new PreparedListener());
  }
  
  class PreparedListener implements MediaPlayer.OnPreparedListener 
  { 
    @Override 
    public void onPrepared(MediaPlayer mp) 
    { 
      // Looping is set before start so that the track repeats without a gap for a restart.
      mp.setLooping(true);
      mp.start();
    } 
  }
}
