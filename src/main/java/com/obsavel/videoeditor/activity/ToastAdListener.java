/*
 * Ad listener that reports each ad event as a short toast, but only while the static mNeedLog flag
 * is true; it starts false and nothing here sets it. onAdFailedToLoad turns the four known
 * AdRequest error codes into text.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
	private Context mContext;
	/**
	 * Static, so this one switch governs every listener instance.
	 */
	private static boolean mNeedLog = false;
	
	public ToastAdListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAdLoaded() {
		if (mNeedLog) {
			Toast
			.makeText(mContext,
					String.format("onAdLoaded()"), Toast.LENGTH_SHORT)
			.show();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Any code outside the four cases leaves errorReason empty.
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		if (mNeedLog) {
			Toast.makeText(mContext,
					String.format("onAdFailedToLoad(%s)", errorReason),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdOpened() {
		if (mNeedLog) {
			Toast.makeText(mContext, "onAdOpened()", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdClosed() {
		if (mNeedLog) {
			Toast.makeText(mContext, "onAdClosed()", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAdLeftApplication() {
		if (mNeedLog) {
			Toast.makeText(mContext, "onAdLeftApplication()", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
