/*
 * Runs the belt transformation screen. In landscape the right piece fades in, its listener then
 * fades in the left piece, and only after that does tapping the logo play a bundled sound with
 * rotate and blink animations. When the sound completes, the views are reset and a 10-second timer
 * loads and shows an interstitial ad. Portrait hides the pieces, stops the sound and disables the
 * logo. A banner ad loads hidden and appears once loaded. A static list tracks live instances for
 * finishAll, and onCreate installs a process-wide handler that writes a heap dump when an
 * OutOfMemoryError goes uncaught.
 */
package com.teltetro.riderblack;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.teltetro.riderblack.util.GoogleAnalyticsRequest;

import java.io.IOException;
import java.util.ArrayList;

public class HenshinBeltActivity extends Activity {

	/**
	 * Every instance is added in onCreate and removed in onDestroy, so finishAll reaches each
	 * activity that has not yet been destroyed.
	 */
	private static ArrayList<HenshinBeltActivity> activities = new ArrayList<HenshinBeltActivity>();
	String LOG_TAG = "AdsHenshinBelt";
	ImageView imgLogo, imColorRed, imColorGreen, imColorBlue, imgBelt,
			imgRight, imgLeft;

	// Animation
	Animation animRotate, animFadeInRight, animFadeInLeft, animBlinkRed,
			animBlinkGreen, animBlinkBlue;

	InterstitialAd interstitial;
	AdView adView;
	
	/**
	 * The handler and runnable used by removeCallbacks in onBackPressed, onDestroy and the logo
	 * click; onCreate assigns both so they are set before any sound has finished.
	 */
	private Handler myHandlerAds;
	private Runnable myRunnableAds;
	MediaPlayer mp = new MediaPlayer();
	/**
	 * Set to false once an interstitial is shown, so later timer runs skip loading another;
	 * nothing here sets it back to true.
	 */
	Boolean statusShowAds = true;

	/**
	 * Creates a fresh handler and runnable on each call, so later removeCallbacks calls reach only
	 * the most recent pair, then schedules showAdsNative 10000 ms ahead.
	 */
	public void showAdsFull() {
		myHandlerAds = new Handler();
		myRunnableAds = new Runnable() {

			@Override
			public void run() {
				if (statusShowAds) {
					showAdsNative();
				}
			}

		};
		myHandlerAds.postDelayed(myRunnableAds, 10000);
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			statusShowAds = false;
		}

	}

	/**
	 * Builds a new interstitial on each call with the unit ID from string resources; loading is
	 * asynchronous, a successful load shows it at once through displayInterstitial, and a failure
	 * is only logged.
	 */
	private void showAdsNative() {
		interstitial = new InterstitialAd(HenshinBeltActivity.this);

		final String ad_unit_id = getResources().getString(
				R.string.ad_unit_id_native);
		interstitial.setAdUnitId(ad_unit_id);

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d(LOG_TAG, "gatot");
			}

			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
				displayInterstitial();
			}
		});
		interstitial.loadAd(adRequest);
	}

	Animation.AnimationListener RotateAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * The logo's click listener is installed only when the left fade ends, so taps made before
	 * both side pieces have arrived do nothing. A click cancels any pending ad timer before
	 * starting the sound and animations.
	 */
	Animation.AnimationListener FadeInAnimationListenerLeft = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			imgLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myHandlerAds.removeCallbacks(myRunnableAds);
					PlayHenshin();
					playAnimation();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Chains the two fades: the left piece stays hidden until the right piece has finished
	 * arriving.
	 */
	Animation.AnimationListener FadeInAnimationListenerRight = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			imgLeft.setVisibility(View.VISIBLE);
			imgLeft.startAnimation(animFadeInLeft);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener BlinkRedAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener BlinkGreenAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	Animation.AnimationListener BlinkBlueAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Returns to the idle state after the sound completes or on back: re-enables the logo, stops
	 * every animation and dims the three lights back to alpha 125 of 255, about half.
	 */
	public void backDefault() {
		imgLogo.setEnabled(true);
		imColorRed.clearAnimation();
		imColorGreen.clearAnimation();
		imColorBlue.clearAnimation();
		imgLogo.clearAnimation();
		imgRight.clearAnimation();
		imgLeft.clearAnimation();
		imColorRed.setAlpha(125);
		imColorGreen.setAlpha(125);
		imColorBlue.setAlpha(125);
	}

	/**
	 * Decides by comparing pixel width with height. For example, 1920x1080 is landscape and
	 * returns 1 after starting the right fade. A square or taller screen returns 2.
	 */
	public int getOrientation() {
		int orientation = 1;
		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (dm.widthPixels > dm.heightPixels) {
			// landscape
			imgLogo.setVisibility(View.VISIBLE);
			imgRight.setVisibility(View.VISIBLE);
			imgRight.startAnimation(animFadeInRight);
			imgLogo.setEnabled(true);

		} else {
			// portrait
			orientation = 2;
			stopSound();
			imgRight.setVisibility(View.GONE);
			imgLeft.setVisibility(View.GONE);
			imColorRed.clearAnimation();
			imColorGreen.clearAnimation();
			imColorBlue.clearAnimation();
			imgRight.clearAnimation();
			imgLeft.clearAnimation();
			imgLogo.clearAnimation();
			// Disabling the logo blocks taps in portrait even if its click listener has already
			// been installed.
			imgLogo.setEnabled(false);
			imColorRed.setAlpha(125);
			imColorGreen.setAlpha(125);
			imColorBlue.setAlpha(125);
		}

		return orientation;

	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activities.add(this);
		
	
		// The default handler is process-wide, so the type check keeps later onCreate calls from
		// wrapping a handler of this type in another one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof MyUncaughtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		}

		// Reads the auto-rotate setting, using 0 when it is absent; if rotation is off, it is
		// switched on so that turning the device moves between the landscape and portrait
		// behaviour.
		int value = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

		if (value == 1) {
			Log.i("ROTATE ", "ON");
		} else {
			Log.i("ROTATE ", "OFF");
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
		}

		mp = new MediaPlayer();
		imgLogo = (ImageView) findViewById(R.id.im_lingkaran);
		imgBelt = (ImageView) findViewById(R.id.im_tengah);
		// Keeps the belt drawn above the overlapping side pieces and logo in the layout.
		imgBelt.bringToFront();
		imgRight = (ImageView) findViewById(R.id.im_kanan);
		imgLeft = (ImageView) findViewById(R.id.im_kiri);
		imgLeft.setVisibility(View.GONE);

		imColorRed = (ImageView) findViewById(R.id.im_red);
		imColorGreen = (ImageView) findViewById(R.id.im_green);
		imColorBlue = (ImageView) findViewById(R.id.im_blue);
		imColorRed.setAlpha(125);
		imColorGreen.setAlpha(125);
		imColorBlue.setAlpha(125);

		animRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// Both fades load the same resource, but as separate Animation objects, so each can carry
		// its own listener; a shared object would keep only the last listener set.
		animFadeInRight = AnimationUtils
				.loadAnimation(this, R.anim.fade_in_move);
		animFadeInLeft = AnimationUtils.loadAnimation(this,
				R.anim.fade_in_move);
		animBlinkRed = AnimationUtils.loadAnimation(this, R.anim.blink_red);
		animBlinkGreen = AnimationUtils.loadAnimation(this, R.anim.blink_green);
		animBlinkBlue = AnimationUtils.loadAnimation(this, R.anim.blink_blue);

		animRotate.setAnimationListener(RotateAnimationListener);
		animFadeInLeft.setAnimationListener(FadeInAnimationListenerLeft);
		animFadeInRight.setAnimationListener(FadeInAnimationListenerRight);
		animBlinkRed.setAnimationListener(BlinkRedAnimationListener);
		animBlinkGreen.setAnimationListener(BlinkGreenAnimationListener);
		animBlinkBlue.setAnimationListener(BlinkBlueAnimationListener);
		
		RelativeLayout btnShare = (RelativeLayout) findViewById(R.id.rl_share);
		RelativeLayout btnRingtone = (RelativeLayout) findViewById(R.id.rl_ringtone);
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToShare();
			}
		});
		
		btnRingtone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToRingtone();
			}
		});
		
		myHandlerAds = new Handler();
		myRunnableAds = new Runnable() {

			@Override
			public void run() {

			}

		};	
		
		GoogleAnalyticsRequest.setRequestAnalytics(this, "Black Belt");
		buildAds();
		// Must run after the views and animations above are assigned, because both branches use
		// them.
		getOrientation();

	}
	
	/**
	 * The banner stays hidden until it loads or opens.
	 */
	private void buildAds(){
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.setVisibility(View.GONE);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdOpened() {
				adView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * The transition override comes right after startActivity, so it applies to this switch.
	 */
	private void goToRingtone() {
		Intent intent = new Intent(this, RingtoneActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	private void goToShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Check out ~ Kamen Rider Black Henshin Belt ~ visit to http://studio.example";
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				shareBody);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Black Henshin Belt");
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	public void playAnimation() {
		imgLogo.startAnimation(animRotate);
		imColorRed.setAlpha(255);
		imColorGreen.setAlpha(255);
		imColorBlue.setAlpha(255);
		imColorRed.startAnimation(animBlinkRed);
		imColorGreen.startAnimation(animBlinkGreen);
		imColorBlue.startAnimation(animBlinkBlue);
	}

	/**
	 * Disables the logo until backDefault re-enables it when the sound completes. It releases any
	 * previous player, builds an android.resource URI from the package name and raw resource ID,
	 * and prepares synchronously before starting. Any exception is caught with no action.
	 */
	public void PlayHenshin() {
		imgLogo.setEnabled(false);
		 try {
		 stopSound();
		 mp = new MediaPlayer();
		 Uri mUri =
		 Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.kamen_rider_black);
		 mp.setDataSource(getApplicationContext(), mUri);
		 mp.prepare();
		 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		 @Override
		 public void onCompletion(MediaPlayer mp) {
		 backDefault();
		 // Only after playback completes is the ad timer scheduled.
		 showAdsFull();
		 }
		 });
		 mp.start();
		 } catch (Exception e) {
		 }
	}

	/**
	 * Stops, resets and releases the player, then nulls it, so a second call does nothing.
	 */
	public void stopSound() {
		if (mp != null) {
			mp.stop();
			mp.reset();
			mp.release();
			mp = null;
		}
	}
	
	

	@Override
	public void onBackPressed() {
		// super finishes the activity, while the lines below still reset the views, stop the sound
		// and cancel the ad timer before the reverse transition.
		super.onBackPressed();
		backDefault();
		stopSound();
		myHandlerAds.removeCallbacks(myRunnableAds);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activities.remove(this);
		stopSound();
		// Cancels the pending ad timer so showAdsNative cannot run after the activity is
		// destroyed.
		myHandlerAds.removeCallbacks(myRunnableAds);
		if(this.adView != null) this.adView.destroy();
	}

	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}
	
	/**
	 * Keeps whichever default handler existed when the instance was built; onCreate builds it
	 * before installing it, so that earlier handler is the one kept.
	 */
	public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

			// The handler in place before this one, which ends the process.
			private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

			@Override
			public void uncaughtException (Thread thread, Throwable ex) {
					 
					// Catch OOM
					if (ex.getClass().equals(OutOfMemoryError.class)) {
							 
							// Try to dump hprof
							try {
									 
									String dump = "/sdcard/dump.hprof";
									// Writes a heap dump to a fixed external-storage path; an
									// IOException is printed and handling continues.
									Debug.dumpHprofData(dump);
							 
							} catch (IOException e) {
									 
									e.printStackTrace();
									 
							}
							 
					}
			 
					// Print out other kind of problems
					ex.printStackTrace();
					// Passing the exception on lets the earlier handler finish its usual handling
					// after the trace is printed.
					previous.uncaughtException(thread, ex);
			}
	}

}
