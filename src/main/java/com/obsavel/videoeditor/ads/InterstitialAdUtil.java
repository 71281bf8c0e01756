/*
 * Manages one shared interstitial ad through static state: loadMode says whether an arriving ad is
 * shown at once, loadState tracks idle, loading and loaded, and isDisplay marks an ad on screen.
 * The listener that init installs drives the changes: a finished load may show the ad and then
 * marks it loaded, a failure resets to idle, and closing the ad marks it hidden and immediately
 * starts a new load-only request. init must run, through the constructor or getInstance, before
 * loadAds, loadAdsMustNew or showAds, since they use the static ad directly.
 */
package com.obsavel.videoeditor.ads;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.Tools;

public class InterstitialAdUtil {

	public final static int MODE_LOAD_ONLY = 0;
	public final static int MODE_LOAD_AND_SHOW = 1;

	public final static int STATE_LOAD_IDLE = 0;
	public final static int STATE_LOAD_DOING = 1;
	public final static int STATE_LOAD_SUCCESSFUL = 2;

	private static final boolean ENABLE_AD_AUTO_CLOSE = false;
	private static boolean permitAutoCloseAd = true;
	/**
	 * 3 * 2 * 1000 = 6000 ms, the delay before closeAd runs when auto-close is enabled.
	 */
	private static final int AD_AUTO_CLOSE_DELAY_TIME = 3 * 2 * 1000;
	private static InterstitialAd interstitial = null;
	private static InterstitialAdUtil interstitialAdUtil = null;

	private static boolean isDisplay = false;
	private static int loadMode = MODE_LOAD_ONLY;
	private static int loadState = STATE_LOAD_IDLE;

	public static InterstitialAdUtil getInstance(Context context) {
		if (interstitialAdUtil == null) {
			interstitialAdUtil = new InterstitialAdUtil(context);
		}
		return interstitialAdUtil;
	}

	/**
	 * Every construction calls init, but init builds the ad only once, so all instances share the
	 * ad made with the first context.
	 */
	public InterstitialAdUtil(Context context) {
		init(context);
	}

	public static void init(Context context) {
		if (interstitial == null) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(Tools.INTERSTITIAL_ADMOB_ID);
			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.e("ADMOB", "Admob onAdLoaded!");
					// In show mode the ad is displayed as it arrives; the state is still set to
					// successful afterwards.
					if (loadMode == MODE_LOAD_AND_SHOW)
						displayInterstitial();
					setLoadState(STATE_LOAD_SUCCESSFUL);
				}

				@Override
				public void onAdClosed() {
					Log.e("ADMOB", "onAdClosed");
					super.onAdClosed();
					setDisplayState(false);
					// Set to idle and then to loading within the same callback, so loadState reads
					// as loading while the reload runs.
					setLoadState(STATE_LOAD_IDLE);

					AdRequest.Builder builder = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

					AdRequest adRequest = builder.build();
					setLoadState(STATE_LOAD_DOING);
					InterstitialAdUtil.interstitial.loadAd(adRequest);
					Log.e("ADMOB", "load admob again");
					// Resetting the mode after starting the reload means that ad is cached, not
					// shown, unless a caller asks to show again.
					loadMode = MODE_LOAD_ONLY;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					setDisplayState(false);
					setLoadState(STATE_LOAD_IDLE);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					setDisplayState(true);

					if (ENABLE_AD_AUTO_CLOSE) {
						closeAdTimer(AD_AUTO_CLOSE_DELAY_TIME);
					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					// Once the user leaves the app through the ad, closeAd does nothing until
					// displayInterstitial sets the flag again.
					permitAutoCloseAd = false;
				}

			};
			interstitial.setAdListener(adListener);
		}
	}

	private static void setDisplayState(boolean state) {
		isDisplay = state;
	}

	/**
	 * 展现广告(如果有的话)
	 * */
	public void showAds() {
		displayInterstitial();
	}

	/**
	 * Unlike loadAds, this issues a new request even while one is running or an ad is cached, and
	 * forces show mode so the result appears when ready.
	 */
	public void loadAdsMustNew() {
		if (!isDisplay) {
			setLoadMode(MODE_LOAD_AND_SHOW);
			AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
				.addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
				.addTestDevice("C3C4018433C38479DF6562908DB9A97E");

			AdRequest adRequest = builder.build();
			setLoadState(STATE_LOAD_DOING);
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * 加载广告
	 * */
	public void loadAds(int loadMode) {
		if (isDisplay)
			return;
		// The mode is stored before the in-flight check: loadAds(MODE_LOAD_AND_SHOW) during a
		// pending load-only request makes onAdLoaded show that ad.
		setLoadMode(loadMode);

		if (loadState == STATE_LOAD_DOING)
			return;
		// A cached ad is shown at once in show mode; in load-only mode nothing happens and no new
		// request is made.
		if (isLoaded()) {
			if (loadMode == MODE_LOAD_AND_SHOW) {
				displayInterstitial();
			}
		} else {
			AdRequest.Builder builder = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
					.addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
					.addTestDevice("C3C4018433C38479DF6562908DB9A97E");

			AdRequest adRequest = builder.build();
			setLoadState(STATE_LOAD_DOING);
			interstitial.loadAd(adRequest);
		}
	};

	/**
	 * 显示已加载的Admob广告，未加载或正在显示时什么都不做
	 * */
	private static void displayInterstitial() {
		Log.e("ADMOB", "displayInterstitial admob");
		// Returns if an ad is already on screen or none is loaded, so a second call cannot show
		// the ad twice.
		if (isDisplay || !interstitial.isLoaded())
			return;
		interstitial.show();
		// Clears the flag that MainActivity uses, once an ad has actually been shown.
		MainActivity.needLoadInterstitialAd = false;
		Log.e("ADMOB", "show admob now!");
		setDisplayState(true);
		permitAutoCloseAd = true;
	}

	private void setLoadMode(int loadMode) {
		
		InterstitialAdUtil.loadMode = loadMode;
	}

	private static void setLoadState(int loadState) {
		InterstitialAdUtil.loadState = loadState;
	}

	public static boolean isDisplay() {
		return isDisplay;
	}

	public static boolean isLoaded() {
		return interstitial != null && interstitial.isLoaded();
	}

	private static void closeAdTimer(long delay) {
		// A Handler made without a looper binds to the calling thread's looper; here that is the
		// thread running onAdOpened.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeAd();
			}
		};
		h.sendEmptyMessageDelayed(0, delay);
	}

	public static void closeAd() {
		if (!permitAutoCloseAd)
			return;
		// The key event is sent synchronously, so it is injected from a new thread rather than the
		// caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!InterstitialAdUtil.isDisplay())
					return;
				setDisplayState(false);
				Instrumentation inst = new Instrumentation();
				// Sends a BACK key press to close the ad screen, after first marking it hidden.
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
			}
		}).start();
	}

}
