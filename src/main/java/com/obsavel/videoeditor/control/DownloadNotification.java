/*
 * Shows export progress in a notification with a custom progress-bar layout, keeping the context,
 * manager and notification in static fields. init must run first: it stores those fields and posts
 * the notification at 0%, and update and delete then act on them. Each update rebuilds the remote
 * views and posts them again under the same id, which replaces the earlier notification.
 */
package com.obsavel.videoeditor.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.tool.EdLog;

public class DownloadNotification {
	private static NotificationManager notificationManager;
	private static Notification notification;
	public static final String PACKAGE_ADD_URI = "android.intent.action.PACKAGE_ADDED";
	public static final String PACKAGE_REMOVED_URI = "android.intent.action.PACKAGE_REMOVED";
	private static Context mcontext;

	public DownloadNotification() {

	}

	public static void init(String appname, int aid, Context context) {
		mcontext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.processing_icon;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.export_notification_layout);

		contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
		contentView.setTextViewText(R.id.notification_textview, context
				.getResources().getString(R.string.export_output_init));
		contentView.setTextViewText(R.id.notification_app_name, appname);
		notification.contentView = contentView;
		EdLog.e("cxs", "class name = " + context.getClass());
		// The intent targets the class of the context passed in, so tapping the notification
		// starts that component.
		Intent notificationIntent = new Intent(mcontext,context.getClass());// 点击后重启

		notificationIntent.setData(Uri.parse("package:"));
		// aid is also the request code and the notification id, so each distinct id keeps its own
		// notification and pending intent.
		notificationIntent.putExtra("app_id", aid + "");
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the same
		// request code.
		PendingIntent contentIntent = PendingIntent.getActivity(context, aid,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;
		notificationManager.notify(aid, notification);
	}

	/**
	 * The bar's maximum is 100: progress of 100 or more shows the success text, -1 shows the
	 * failure text, and any other value shows as a percentage, e.g. 42 gives "42%" and -5 gives
	 * "-5%".
	 */
	public static void update(String appname, int aid, int progress) {
		RemoteViews contentView = new RemoteViews(mcontext.getPackageName(),
				R.layout.export_notification_layout);
		contentView.setProgressBar(R.id.notification_progress, 100, progress,
				false);
		contentView.setTextViewText(R.id.notification_app_name, appname);
		if (progress >= 100) {
			contentView.setTextViewText(R.id.notification_textview, mcontext
					.getResources().getString(R.string.export_output_success));
			notification.icon = R.drawable.processing_icon;

		} else if (progress == -1) {
			contentView.setTextViewText(R.id.notification_textview, mcontext
					.getResources().getString(R.string.export_output_faild));
		} else {
			contentView.setTextViewText(R.id.notification_textview,
					(new StringBuilder(String.valueOf(progress))).append("%")
							.toString());

			EdLog.e("cxs", "progress update=" + progress);
		}
		notification.contentView = contentView;
		notificationManager.notify(aid, notification);

	}

	/**
	 * Cancels by id through the manager that init stored.
	 */
	public static void delete(int aid) {
		notificationManager.cancel(aid);
	}
	
	
}
