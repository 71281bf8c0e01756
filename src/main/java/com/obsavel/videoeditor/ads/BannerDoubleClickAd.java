/*
 * Builds an exit dialog that holds a medium-rectangle publisher banner with a close button and an
 * exit button, and manages that banner through one shared instance. initDoubleAd must run before
 * show, because show displays the view that initDoubleAd inflates. initDoubleAd inflates the
 * layout, adds the ad view, wires both buttons and starts the ad request, and its listener records
 * a successful load in isLoadSuccess. show reuses one static dialog and creates it on the first
 * call. onDestroy destroys the ad and drops the dialog, so a later show builds a new dialog.
 */
package com.obsavel.videoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.Tools;

public class BannerDoubleClickAd {
	private static final String LOG_TAG = "BannerAdListener";
	private PublisherAdView mAdView;
	/**
	 * Static, so every call to show shares one dialog, and the button handlers reach it here
	 * rather than through the instance.
	 */
	private static Dialog dialog;
	private static BannerDoubleClickAd mBannerDoubleClickAd;
	private View rootView;
	private LinearLayout exit_banner;
	private boolean isLoadSuccess = false;

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}

	/**
	 * Creates the shared instance on first use; every caller then gets the same object and its ad
	 * state.
	 */
	public static BannerDoubleClickAd getInstance()
	{
		if(mBannerDoubleClickAd==null)
		{
			mBannerDoubleClickAd =new BannerDoubleClickAd();
		}
		return mBannerDoubleClickAd;
	}
	
	public void initDoubleAd(MainActivity activity)
	{
		 LayoutInflater inflater = (LayoutInflater) VideoEditorApplication
		            .getInstance().getSystemService(
		                    Context.LAYOUT_INFLATER_SERVICE);
		    // Inflated with no parent, so the view is attached only when show sets it as the
		    // dialog's content.
		    rootView = inflater.inflate(R.layout.app_ad_banner, null);
		    exit_banner = (LinearLayout) rootView.findViewById(R.id.adView);
		    mAdView = new PublisherAdView(activity);
			mAdView.setAdUnitId(Tools.EXIT_ADMOB_ID);
			mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		    exit_banner.addView(mAdView);
			Button ad_close=(Button) rootView.findViewById(R.id.ad_close);
			Button exit_confirmation =(Button) rootView.findViewById(R.id.exit_confirmation);
			ad_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The handlers use the static dialog, which exists once show has run; a click
					// can only come from a dialog that is showing.
					dialog.dismiss();
				}
			});
			exit_confirmation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Ends the whole process after the dialog closes, not just the current
					// activity.
					System.exit(0);
				}
			});
		 //begin to request ad
	    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			mAdView.setAdListener(new AdListener() {
				
				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.d(LOG_TAG, "onAdLeftApplication");
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Only success is recorded: a failed load leaves the flag at whatever value it
					// already had.
					BannerDoubleClickAd.this.setLoadSuccess(true);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});
		    // Load ads into Banner Views.
			mAdView.loadAd(adRequest);
	}
	
	public void show(Context mContext) {
		if (dialog == null) {
			dialog = new Dialog(mContext,R.style.exit_ad_dialog);
		}
		dialog.setContentView(rootView);
		// Calling show on a dialog that is already visible does nothing, so repeated calls do not
		// stack dialogs.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	public void onResume() {
		if(mAdView != null) {
			mAdView.resume();
		}
	}

	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		// Clearing the static reference makes the next show create a new dialog bound to the
		// context it is given.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
