/*
 * Turns a grid-dialog item tap into a share through ShareActivity, using the tapped position to
 * pick the matching ResolveInfo; button taps do nothing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.obsavel.videoeditor.activity.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareMoreItemClickListener implements OnGridDialogClickListener {
	private Context mContext;
	private ArrayList<ResolveInfo> resolveInfos;

	/**
	 * The list is cast to ArrayList here, so callers must pass one.
	 */
	public ShareMoreItemClickListener(ShareActivity mContext, List resolveInfos) {
		this.mContext = mContext;
		this.resolveInfos = (ArrayList<ResolveInfo>) resolveInfos;
	}

	@Override
	public void itemClick(int position) {
		ResolveInfo resolveInfo = resolveInfos.get(position);
		((ShareActivity) mContext).shareDefault(resolveInfo);
	}

	@Override
	public void buttonClick(int position) {

	}

}
