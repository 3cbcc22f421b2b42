/*
 * Runs the game full screen and manages a banner ad and an interstitial ad around it, while
 * rendering and input live in the renderer behind GameSurfaceView. The interstitial's load state
 * is kept in interstitialAdStatus: it is set to requested on each load, then to loaded or
 * not-loaded by the listener callbacks. A network broadcast retries the interstitial only after a
 * failed load, and closing an interstitial tells the renderer and requests the next one at once.
 * The public ad methods post their view work through runOnUiThread. The lifecycle callbacks
 * forward pause and resume to the ad view and the game view, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.valradex.media.knockdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GameActivity extends Activity {
	private static final String TAG = "GameActivity";
	
	private GameSurfaceView gameSurfaceView;
	public AssetManager assetManager;

	//AdMob variables
	private AdView 				adView;
	private InterstitialAd 		mInterstitialAd;
	private int 				adPosition = 1;
	/**
	 * Last visibility asked for through showHideAdView; the banner listener reads it to put
	 * visibility back after each load.
	 */
	private boolean				bannerAdIsVisible = true;
	/**
	 * The field starts at the requested state because onCreate issues the first interstitial load.
	 */
	private static final int 	AD_STATUS_REQUESTED = 0;
	private static final int 	AD_STATUS_NOT_LOADED = 1;
	private static final int 	AD_STATUS_LOADED = 2;

	/**
	 * Listens for the "NetworkReceiverBroadcast" action registered in onCreate; the log line needs
	 * the intent to carry extras, else getExtras() returns null.
	 */
	NetworkReceiver broadcastReceiver = new NetworkReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "net_status: "+intent.getExtras().getString("net_status"));

			// This call retries the interstitial only if its last load failed.
			triggerInterstitialAdLoad();
			// A fresh banner is requested on every broadcast.
			loadBannerAd();
		}
	};
	
	private int interstitialAdStatus = AD_STATUS_REQUESTED;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//full screen activity
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Both window changes come before setContentView, which requestWindowFeature requires.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                           WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    //Make it the volume controller media
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//ready up asset manager
		assetManager = getAssets();
		
		//Hide bottom navigation buttons
		setContentView(R.layout.activity_game);
		// Called again in onResume, so the immersive flags are reapplied each time the activity
		// returns.
		hideNavigationButtons();

		//Ready up game surface view
		gameSurfaceView = this.findViewById(R.id.gameScreen);
		
		//Media
		adView = this.findViewById(R.id.adView);
		// showHideAdView(false) overwrites bannerAdIsVisible, so the old value is saved first: a
		// hidden banner stays hidden after loading, while a visible one is set to GONE and then
		// back to VISIBLE.
		adView.setAdListener(new AdListener(){
			public void onAdLoaded(){
				boolean wasVisble = bannerAdIsVisible;
				showHideAdView(false);
				if (wasVisble) {
					showHideAdView(true);
				}
			}
		});
		
		loadBannerAd();
		
		//Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		// The ad unit id is read from a string resource.
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
		
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				//Notify game
				((GL2GameSurfaceRenderer)gameSurfaceView.getRenderer()).onInterstitialAdClosed();
				
				//Request another ad
				loadInterstitialAd();
			}
			
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "Interstitial ad loaded...");
				interstitialAdStatus = AD_STATUS_LOADED;
			}
			
			@Override
			 public void onAdFailedToLoad(int errorCode) {
				 interstitialAdStatus = AD_STATUS_NOT_LOADED;
			 }
		});
		
		// First interstitial request; later ones come from onAdClosed or from network retries.
		loadInterstitialAd();
		
		//Register broadcast receiver for connectivity check
		registerReceiver(broadcastReceiver, new IntentFilter("NetworkReceiverBroadcast"));
	}
	
	public void hideNavigationButtons() {
		// The immersive sticky flags need API 19 (KITKAT); on older versions only the fullscreen
		// window flag applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	///////////////////////////////////////////Media
	private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	/**
	 * gravity is a FrameLayout gravity value; the cast requires the ad view's layout params to be
	 * FrameLayout.LayoutParams.
	 */
	public void changeAdPosition(final int gravity) {
		runOnUiThread(new Runnable(){
            public void run() {
                    AdView adView = findViewById(R.id.adView);
                    FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams) adView.getLayoutParams();
                    lp.gravity = gravity;
                    adView.setLayoutParams(lp);
            }
        });
	}
	
	public void showHideAdView(final boolean toShow) {
		// The flag changes on the calling thread at once, while the visibility change runs later
		// on the UI thread.
		bannerAdIsVisible = toShow;
		
		runOnUiThread(new Runnable(){
            public void run() {
                    if (toShow) {
                        adView.setVisibility(View.VISIBLE);
                    } 
                    else {
                        adView.setVisibility(View.GONE);
                    }
            }
        });
	}
	
	/**
	 * Only the not-loaded state triggers a reload, so a request still in flight or an ad already
	 * loaded is left alone.
	 */
	public void triggerInterstitialAdLoad() {
		runOnUiThread(new Runnable(){
			public void run() {
				if (interstitialAdStatus == AD_STATUS_NOT_LOADED) {
					loadInterstitialAd();
				}
			}
		});
	}
	
	private void loadInterstitialAd() {
		// The state is marked requested before loadAd, so network retries skip this request until
		// a callback settles it.
		interstitialAdStatus = AD_STATUS_REQUESTED;
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Reports the listener-tracked state; showInterstitial instead checks the SDK's own isLoaded
	 * on the UI thread before showing.
	 */
	public boolean isInterstitialAdLoaded() {
		return (interstitialAdStatus == AD_STATUS_LOADED);
	}
	
	public void showInterstitial() { 
		runOnUiThread(new Runnable(){
			public void run() {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
	} 
	
	///////////////////////////////////////////Activity
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below API 5 (ECLAIR), where onBackPressed is not dispatched on its own, is the back
        // key routed to onBackPressed here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super.onBackPressed is never called, so the back key goes only to the renderer and does not
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        // Override the function to disable back key from device
    	((GL2GameSurfaceRenderer)gameSurfaceView.getRenderer()).onBackPressed();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Media
		adView.resume();
		
		//Hide bottom navigation buttons
		hideNavigationButtons();
		
		//Game view
		gameSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//Media
		adView.pause();

		//Game view
		gameSurfaceView.onPause();
	}
	
	/**
	 * The receiver registered in onCreate is removed and the banner destroyed before
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy(){
		//Unregister broadcast receiver
		unregisterReceiver(broadcastReceiver);
		
		//Media
		adView.destroy();
		
		super.onDestroy();
	}
}
