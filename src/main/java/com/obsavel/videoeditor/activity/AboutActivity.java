/*
 * Dialog that shows an about screen. The constructor sets the layout, fills its text views from
 * package info and the app-type switch in Tools, and wires a button that closes the dialog.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralerix.movieeditor.R;

public class AboutActivity extends Dialog {

	private Context context;

	/**
	 * The layout must be set before init, because init looks up its text views with findViewById.
	 */
	public AboutActivity(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.about_activity);
		this.context = context;
		init();

		Button button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void init() {

		try {
			PackageInfo pkgInfo = context.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			TextView tx1 = (TextView) findViewById(R.id.about_tx1);
			TextView tx3 = (TextView) findViewById(R.id.about_tx3);
			String s = context.getResources().getString(R.string.about_info1);
			tx1.setText(s + " " + pkgInfo.versionName);
			tx1.setVisibility(View.GONE);
			// Picks the description by comparing Tools.APP_SWTICH with two type constants; any
			// other value falls through to the generic video-editor text.
			if (Tools.APP_SWTICH == Tools.KLIPS_TYPE) {
				tx3.setText(context.getResources().getString(
						R.string.about_infoklips));
			} else if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE) {
				tx3.setText(context.getResources().getString(
						R.string.about_info33));
			} else {
				tx3.setText(context.getResources().getString(
						R.string.about_infovideoeditor));
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
