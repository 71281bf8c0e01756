/*
 * Settings menu: init attaches handlers to the layout's rows that open a sub-screen, a web page or
 * a dialog, or perform an action. The update row asks UpdateControl for the server's version. Back
 * on the UI thread through mHandler, it either toasts that the app is current or shows
 * MainActivity's update dialog. The guide row sets eight tip flags in shared preferences back to
 * true and returns to MainActivity. On API 14 and later, a switch controls the "useRenderScript"
 * preference and the matching static flag in MainActivity. onCreate sets mHandler and context
 * before init, which uses both.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.UpdateControl;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.MySwichView;

import java.util.HashMap;

public class SettingActivity extends Activity {
	private Context context;
	/**
	 * Created in onCreate on the main thread; the version-check result is posted through it so the
	 * toast or dialog is built on the UI thread.
	 */
	private Handler mHandler;
	private Button bt_back;
	private LinearLayout ln_editor;
	private LinearLayout ln_path_set;
	private LinearLayout ln_rate;
	private LinearLayout ln_update;
	private LinearLayout ln_about;
	private LinearLayout ln_tw;
	private LinearLayout ln_face;
	private LinearLayout ln_guide;
	private LinearLayout ln_feedback;
	private LinearLayout ln_fx;
	MySwichView mySwichView;
	private int selectedMode;
	boolean isoff = false;
	View v_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		mHandler = new Handler();
		context = this;
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ln_editor = (LinearLayout) findViewById(R.id.ln_setting_editor);
		ln_path_set = (LinearLayout) findViewById(R.id.ln_setting_path);
		ln_rate = (LinearLayout) findViewById(R.id.ln_setting_rate);
		ln_update = (LinearLayout) findViewById(R.id.ln_setting_update);
		ln_about = (LinearLayout) findViewById(R.id.ln_setting_about);
		ln_tw = (LinearLayout) findViewById(R.id.ln_setting_tw);
		ln_face = (LinearLayout) findViewById(R.id.ln_setting_face);
		ln_guide = (LinearLayout) findViewById(R.id.ln_setting_guide);
		ln_feedback = (LinearLayout) findViewById(R.id.ln_setting_feekback);

		ln_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ln_editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SettingEditorActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		ln_path_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SettingPathActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		ln_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl("https://play.google.com/store/apps/details?id=com.obsavel.videoeditor");
			}
		});

		ln_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Results are re-posted to mHandler before any view work. onFailed only logs, so
				// the user sees nothing when the check fails.
				UpdateControl.VersionCheck(new UpdateControl.BaseCallback() {
					@Override
					public void onSuccess(final Object object) {
						/** 连接成功 */
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// The success object is read as a map with at least appname and
								// versioncode, and versioncode must parse as an integer.
								HashMap<String, String> hashMap = (HashMap<String, String>) object;
								String appname = hashMap.get("appname");
								int versioncode = Integer.valueOf(hashMap
										.get("versioncode"));
								EdLog.e("cxs",
										"appname=" + appname + "__versioncode="
												+ versioncode);
								// Looks up this package by its fixed name; if no package has that
								// name, the exception is printed and nothing is shown.
								try {
									PackageInfo pkgInfo = getApplicationContext()
											.getPackageManager()
											.getPackageInfo(
													"com.obsavel.videoeditor",
													PackageManager.GET_CONFIGURATIONS);
									// Compares the installed versionCode with the server's.
									// Installed 12 and server 12 gives the latest-version toast;
									// server 13 opens the update dialog with the same map.
									if (pkgInfo.versionCode >= versioncode) {
										Toast.makeText(
												context,
												SettingActivity.this
														.getResources()
														.getString(
																R.string.lastest_version),
												Toast.LENGTH_LONG).show();
									} else {
										MainActivity.UpdateDialog(context,
												hashMap);
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFailed(String errorMessage) {
						EdLog.e("cxs", "VersionCheck errorMessage="
								+ errorMessage);
					}
				});
			}
		});

		ln_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AboutActivity is built from a context and a transparent style and opened with
				// show(), so it appears over this screen rather than being started as an activity.
				AboutActivity aboutActivity = new AboutActivity(context,
						R.style.Transparent);

				aboutActivity.show();
			}
		});
		ln_tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl("https://twitter.com/acmeclips");
			}
		});
		ln_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWebUrl("https://www.facebook.com/pages/Acme-Clips/100000000000000");
			}
		});

		ln_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets each guide flag back to true so the tips appear again; each put is
				// committed on its own.
				SharedPreferences sp = VideoEditorApplication
						.getSharedPreferences();
				sp.edit().putBoolean("main_menu", true).commit();
				sp.edit().putBoolean("choose_menu", true).commit();
				sp.edit().putBoolean("editop_menu", true).commit();
				sp.edit().putBoolean("editop_trim", true).commit();
				sp.edit().putBoolean("editop_text", true).commit();
				sp.edit().putBoolean("editop_music", true).commit();
				sp.edit().putBoolean("editop_fx", true).commit();
				sp.edit().putBoolean("editor_text", true).commit();
				EdLog.e("cxs", "--------------");
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, MainActivity.class);
				// If MainActivity is already in the task, CLEAR_TOP removes the activities above
				// it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SettingActivity.this.startActivity(intent);
			}
		});
		ln_fx = (LinearLayout) findViewById(R.id.ln_setting_fx);
		v_line = findViewById(R.id.fx_line);
		// The effects row is shown only on API 14 and up. Below that, ln_fx is hidden while v_line
		// keeps whatever visibility the layout gives it.
		if (Build.VERSION.SDK_INT >= 14) {
			ln_fx.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
			mySwichView = (MySwichView) findViewById(R.id.myswichview);
			// The preference defaults to true when it has never been written.
			if (VideoEditorApplication.getSharedPreferences().getBoolean(
					"useRenderScript", true)
					&& !SettingActivity.this.isFinishing()) {
				mySwichView.setValue(true);
			} else {
				mySwichView.setValue(false);
			}
			mySwichView.setOnValueListener(new MySwichView.OnValueListener() {
				@Override
				public void OnClick(boolean value) {
					EdLog.e("cxs", "value=" + value);
					SharedPreferences sp = VideoEditorApplication
							.getSharedPreferences();
					// Stores the choice and also updates MainActivity's static flag, so the change
					// applies without rereading preferences.
					sp.edit().putBoolean("useRenderScript", value).commit();
					MainActivity.useRenderScript = value;
				}
			});
		} else {
			ln_fx.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens url with a VIEW intent and lets the system choose the app. The rate row and the two
	 * social rows use it.
	 */
	private void openWebUrl(String url) {
		Intent i = new Intent();
		i.setAction("android.intent.action.VIEW");
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
}
