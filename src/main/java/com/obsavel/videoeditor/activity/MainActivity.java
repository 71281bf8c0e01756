/*
 * Runs the app's home screen. onCreate picks a layout from the Tools.APP_SWTICH value, fills the
 * grid menu entries in init(), binds them through NetableSimpleAdapter in netRequest(), starts
 * loading the banner and interstitial ads, and makes sure the working directory holds a copy of
 * the bundled test audio. Grid taps and the buttons open the choose, export, settings and
 * recommendation screens, passing a "type" extra that tells EditorChooseActivity which task to
 * run. The static mHandler and the update-dialog strings are set during onCreate and read by
 * static callers. The back key goes through popupExitDialog, which leads either to the exit ad or
 * to a two-press exit, and onDestroy closes the CachesDB opened in init().
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter;
import com.obsavel.videoeditor.ads.BannerDoubleClickAd;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.db.CachesDB;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xvideo.videoeditor.database.ConfigServer;

/** 主面板视图 */
public class MainActivity extends Activity {
	private Context context;
	// 与弹出菜单有关
	private GridView gridview;
	private Button bt_set;
	private ProgressDialog progressDialog = null;
	private AdView adv_banner;
	/**
	 * Set from resources in onCreate and read by the static UpdateDialog; until a MainActivity has
	 * been created, these three strings stay null.
	 */
	private static String mUpdateTitle = null;

	private static String mSureText = null;
	private static String mCancelText = null;

	/**
	 * Replaced by initHandler on every onCreate, so it points at the most recent instance; any
	 * caller can send what == 0 to finish that instance.
	 */
	public static Handler mHandler;
	public static final String PKGNAME = "com.obsavel.videoeditor";
	public static boolean useRenderScript;
	public static boolean isload = true;
	public static boolean guideshow=false;

	public static int rw, rh;
	private LinearLayout ly_banner;
	/**
	 * Read in onResume; when true, each resume shows a spinner and loads an interstitial after a
	 * one-second delay.
	 */
	public static boolean needLoadInterstitialAd = false;
	private boolean mAdmobViewVisible = false;

	/**
	 * Each icon array is paired by index with the string array that init() loads, so the chosen
	 * string array must have at least as many entries as the icon array.
	 */
	int[] icon = { R.drawable.main_icon_trim, R.drawable.main_icon_merge,
			R.drawable.main_icon_addmusic, R.drawable.main_icon_video,
			R.drawable.main_export_normal };
	int[] iconPhoto = { R.drawable.main_edit_normal,
			R.drawable.main_export_normal };
	int[] iconaLL = { R.drawable.main_edit_normal,
			R.drawable.main_icon_trim, R.drawable.main_icon_merge,
			R.drawable.main_icon_video, R.drawable.main_export_normal };
	String[] str;

	private ImageView bt_export;

	private ImageView bt_recommend;

	/**
	 * Each map holds an "icon" entry (the drawable id as a decimal string) and a "text" entry;
	 * netRequest binds these keys to the grid item views.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	NetableSimpleAdapter netableSimpleAdapter;

	private boolean displayAdsWhenExit = true;

	private AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// Shows the banner view and its container only after an ad has actually loaded.
			adv_banner.setVisibility(View.VISIBLE);
			ly_banner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int arg0) {
			super.onAdFailedToLoad(arg0);
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}
	};

	/**
	 * Loads an interstitial with argument 1 only when the application reports interstitial ads as
	 * enabled; onCreate preloads with argument 0 regardless of that flag.
	 */
	private void initAdMode() {
		if (VideoEditorApplication.isInterstitialAd()) {
			InterstitialAdUtil.getInstance(this).loadAds(1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The photo-story and klips variants share one layout, and every other variant uses the
		// older one; init() then looks up views by id in whichever layout was set.
		if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE
				|| Tools.APP_SWTICH == Tools.KLIPS_TYPE) {
			setContentView(R.layout.mainvideo_activity);
		} else {
			setContentView(R.layout.mainvideo_activityold);
		}

		context = this;

		// 检测中国地区
		if (Locale.getDefault().getCountry().equals("CN")) {
			// The early return skips init(), so gridview, the menu list and the banner are never
			// created, and adv_banner stays null for the lifecycle methods that check it.
			finish();
			return;
		}
		Intent intent = getIntent();
		intent.getData();
		
		//预加载插屏广告
		InterstitialAdUtil.getInstance(this).loadAds(0);
		// Order matters: init() finds the gridview and fills list, netRequest() then binds that
		// list to the grid, and initHandler() must run before anything posts to mHandler.
		init();
		initHandler();
		netRequest();

		// For the English language the exit ad is not initialised and the "no ads" analytics event
		// is logged; every other language initialises the double-click exit ad and logs the other
		// event.
		if (Locale.getDefault().getLanguage().equals("en")) {
			displayAdsWhenExit = false;
			MobclickAgent.onEvent(this, "NO_ADS_WHEN_EXIT");
		} else {
			BannerDoubleClickAd.getInstance().initDoubleAd(this);
			MobclickAgent.onEvent(this, "SHOW_ADS_WHEN_EXIT");
			displayAdsWhenExit = true;
		}
		displayAdsWhenExit = false;
		// 获取应用界面资源
		mUpdateTitle = getResources().getString(R.string.sure_update);
		mSureText = getResources().getString(R.string.sure);
		mCancelText = getResources().getString(R.string.cancel);

		// The storage check runs after the menu and ads are set up; when storage is not mounted,
		// the user sees a toast and the activity is finishing.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context,
					getResources().getString(R.string.error_sd),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// The AdMob banner is built in code, sized as a standard BANNER, and added into the
		// ly_banner container from the layout before its first request.
		ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
		adv_banner = new AdView(this);
		adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
		adv_banner.setAdSize(AdSize.BANNER);
		adv_banner.setAdListener(new ToastAdListener(this));
		
		ly_banner.addView(adv_banner);
		adv_banner.loadAd(new AdRequest.Builder().build());
		
		EdLog.e("cxs", intent.toString());
		// The working directory is created if needed, because the test audio copy below is written
		// directly into it.
		String path= VideoEditorApplication.getWorkingDir();
		File sddir = new File(path);
        if (!sddir.exists()) {
        	// 创建一个新的目录
        	sddir.mkdirs();
        }
        String testAudioPath = path+"test.aac";
        File testAudioFile = new File(testAudioPath);
        // The bundled audio is copied only once; if the copy fails, the partial file is deleted so
        // that the next launch tries again.
        if (!testAudioFile.exists()) {// 创建一个新的文件
        	try {
        		saveFileToSdcard(testAudioPath);
			} catch (IOException e) {
				e.printStackTrace();
				testAudioFile.delete();
			}
        }
	}
	/**
	 * Builds a JSON string with "mac" and "device_id"; the id falls back from the telephony device
	 * id, to the MAC address, to Settings.Secure.ANDROID_ID, each tried only when the previous one
	 * is empty. Any exception, for example a missing permission, makes it return null.
	 */
	public static String getDeviceInfo(Context context) {
	    try {
	      org.json.JSONObject json = new org.json.JSONObject();
	      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
	          .getSystemService(Context.TELEPHONY_SERVICE);
	      String device_id = tm.getDeviceId();
	      WifiManager wifi = (WifiManager) context
	          .getSystemService(Context.WIFI_SERVICE);
	      String mac = wifi.getConnectionInfo().getMacAddress();
	      json.put("mac", mac);
	 
	      if (TextUtils.isEmpty(device_id)) {
	        device_id = mac;
	      }
	 
	      if (TextUtils.isEmpty(device_id)) {
	        device_id = android.provider.Settings.Secure.getString(
	            context.getContentResolver(),
	            android.provider.Settings.Secure.ANDROID_ID);
	      }
	 
	      json.put("device_id", device_id);
	      return json.toString();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return null;
	  }
	/** 
	 * 将资源中的音频文件写到SD卡中
	 *  
	 * @param path 
	 *            生成的文件的路径 
	 * @throws IOException 
	 */ 
	private void saveFileToSdcard(String path) throws IOException { 
	    // Copies the raw test_audio resource to the given path in 32 KiB chunks; the finally block
	    // closes both streams, and an IOException reaches the caller, which deletes the file.
	    BufferedOutputStream bufEcrivain = null; 
	    bufEcrivain = new BufferedOutputStream(new FileOutputStream(path)); 
	    BufferedInputStream audioReader = new BufferedInputStream(getResources().openRawResource(R.raw.test_audio));
	    byte[] buff = new byte[32 * 1024]; 
	    int len = 0; 
	    try { 
	        // read returns -1 at end of stream, so the loop stops there; a 0-byte read also ends
	        // it.
	        while ((len = audioReader.read(buff)) > 0) { 
	            bufEcrivain.write(buff, 0, len); 
	        } 
	        bufEcrivain.flush(); 
	    } finally { 
	        audioReader.close(); 
	        bufEcrivain.close(); 
	    } 
	} 

	@Override
	public void onResume() {
		super.onResume();

		// The spinner cannot be cancelled; a background thread sleeps one second and then posts to
		// handler, which dismisses the spinner and calls initAdMode on the main thread.
		if (needLoadInterstitialAd) {
			Log.e("ADMOB", "MainActivity onResume initAdmode");
			progressDialog = ProgressDialog.show(this, "", "Please wait...",
					true, false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			new Thread() {
				public void run() {
					// 稍等片刻再加载插屏广告
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
		if (adv_banner != null) {
			adv_banner.resume();
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the dialog; it assumes progressDialog was shown by onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			initAdMode();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The banner is paused here and resumed in onResume, so it does not refresh while the
		// screen is hidden.
		if (adv_banner != null) {
			adv_banner.pause();
		}
		BannerDoubleClickAd.getInstance().onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void init() {
		bt_recommend = (ImageView) findViewById(R.id.btn_recommend);
		bt_export = (ImageView) findViewById(R.id.btn_export);
		bt_set = (Button) findViewById(R.id.bt_set);
		bt_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		// The recommend button is hidden for CN and US; only the other countries get the click
		// listener that logs an event and opens RecommendAppActivity.
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN") || country.equals("US")) {
			bt_recommend.setVisibility(View.GONE);
		} else {
			bt_recommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(MainActivity.this,
							"CLICK_MYAPP_LIST");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							RecommendAppActivity.class);
					startActivity(intent);
				}
			});
		}

		bt_export.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(R.string.about_new);
				// The about text is chosen with the same Tools.APP_SWTICH checks as the layout;
				// the single button only dismisses the dialog.
				if (Tools.APP_SWTICH == Tools.KLIPS_TYPE) {

					builder.setMessage(R.string.about_infoklips);
				} else if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE) {
					builder.setMessage(R.string.about_info33);
				} else {
					builder.setMessage(R.string.about_infovideoeditor);
				}

				builder.setPositiveButton(getResources().getString(
						R.string.sure_new), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				builder.show();
			}
		});

		gridview = (GridView) findViewById(R.id.main_gridview);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (list != null) {
					EdLog.e("cxs", "gridview press postion = " + arg2);

					// The all-in-one variant has five grid cells (iconaLL). Positions 0 to 3 open
					// EditorChooseActivity with a task type, and position 4 opens ExportActivity
					// with type "video".
					if (Tools.APP_SWTICH == Tools.ALLINONE_TYPE) {
						switch (arg2) {
						case 0:// import图片到视频素材库
							Intent intent_choose = new Intent();
							intent_choose.setClass(context, EditorChooseActivity.class);
							intent_choose.putExtra("type", "input");

							MainActivity.this.startActivity(intent_choose);
							break;
						case 1:// trim and cut编辑
							Intent intent_trim = new Intent();
							intent_trim.setClass(context, EditorChooseActivity.class);
							intent_trim.putExtra("type", "trim");
							MainActivity.this.startActivity(intent_trim);
							break;
						case 2:// mergevideo编辑
							Intent intent_merge = new Intent();
							intent_merge.setClass(context, EditorChooseActivity.class);
							intent_merge.putExtra("type", "mergevideo");
							intent_merge.putExtra("type", "input");
							MainActivity.this.startActivity(intent_merge);
							break;
						case 3:// 提取音频
							Intent intent_trim1 = new Intent();
							intent_trim1.setClass(context, EditorChooseActivity.class);
							intent_trim1.putExtra("type", "trimaudio");
							MainActivity.this.startActivity(intent_trim1);
							break;
						case 4:// export
							Intent intentT1 = new Intent();
							intentT1.putExtra("type", "video");
							intentT1.setClass(MainActivity.this,
									ExportActivity.class);
							MainActivity.this
									.startActivity(intentT1);
							break;
						default:
							break;
						}
					} else {
						// The photo-story and klips variants have only two cells (iconPhoto), so
						// they use positions 0 and 1: 0 means import and 1 means export. The
						// default variant has five cells: 0 opens trim, 1 and 2 open input, 3
						// opens audio trim, and 4 opens export.
						switch (arg2) {
						case 0:// import图片到视频素材库
							if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE
									|| Tools.APP_SWTICH == Tools.KLIPS_TYPE) {
								Intent intent_choose = new Intent();
								intent_choose.setClass(context, EditorChooseActivity.class);
								intent_choose.putExtra("type", "input");

								MainActivity.this
										.startActivity(intent_choose);
							} else {
								Intent intent_trim = new Intent();
								intent_trim.setClass(context, EditorChooseActivity.class);
								intent_trim.putExtra("type", "trim");
								MainActivity.this.startActivity(intent_trim);
							}
							break;
						case 1:// export
							if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE
									|| Tools.APP_SWTICH == Tools.KLIPS_TYPE) {
								Intent intentT = new Intent();
								intentT.putExtra("type", "video");
								intentT.setClass(MainActivity.this,
										ExportActivity.class);
								MainActivity.this
										.startActivity(intentT);
							} else {
								Intent intent_choose = new Intent();
								intent_choose.setClass(context, EditorChooseActivity.class);
								intent_choose.putExtra("type", "input");

								MainActivity.this
										.startActivity(intent_choose);
							}
							break;
						case 2:// trim and cut编辑
							Intent intent_choose = new Intent();
							intent_choose.setClass(context, EditorChooseActivity.class);
							intent_choose.putExtra("type", "input");

							MainActivity.this.startActivity(intent_choose);
							break;
						case 3:// 提取音频
							Intent intent_trim1 = new Intent();
							intent_trim1.setClass(context, EditorChooseActivity.class);
							intent_trim1.putExtra("type", "trimaudio");
							MainActivity.this.startActivity(intent_trim1);
							break;
						case 4:// export
							Intent intentT1 = new Intent();
							intentT1.putExtra("type", "video");
							intentT1.setClass(MainActivity.this,
									ExportActivity.class);
							MainActivity.this
									.startActivity(intentT1);
							break;
						default:
							break;
						}
					}
				}
			}
		});

		// Only the variant checks pick the icon and string arrays; for example the default case
		// adds five maps, pairing icon[0] with str[0] and so on up to index 4.
		if (Tools.APP_SWTICH == Tools.KLIPS_TYPE) {
			str = context.getResources().getStringArray(
					R.array.main_menu_message_klips);
			for (int i = 0; i < iconPhoto.length; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("icon", String.valueOf(iconPhoto[i]));
				hashMap.put("text", str[i]);
				list.add(hashMap);
			}
		} else if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE) {
			str = context.getResources().getStringArray(
					R.array.main_menu_message_photo);
			for (int i = 0; i < iconPhoto.length; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("icon", String.valueOf(iconPhoto[i]));
				hashMap.put("text", str[i]);
				list.add(hashMap);
			}
		}else if (Tools.APP_SWTICH == Tools.ALLINONE_TYPE) {
			str = context.getResources().getStringArray(
					R.array.main_menu_allone_new);
			for (int i = 0; i < iconaLL.length; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("icon", String.valueOf(iconaLL[i]));
				hashMap.put("text", str[i]);
				list.add(hashMap);
			}
		}else {
			str = context.getResources().getStringArray(
					R.array.main_menu_message);
			for (int i = 0; i < icon.length; i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("icon", String.valueOf(icon[i]));
				hashMap.put("text", str[i]);
				list.add(hashMap);
			}
		}
		// 初始化数据
		CachesDB.initPath(this);
		// CachesDB gets its path first and is then initialised; it is closed again in onDestroy.
		CachesDB.init(this);
	}

	public Uri getOutputMediaFile() {

		if (Environment.getExternalStorageState() != null) {

			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
					"X_VIDEO");
			// Returns a file URI under the public Movies/X_VIDEO folder named from the pattern
			// VID_yyyyMMdd_HHmmss.mp4, or null when the folder neither exists nor can be created.
			// The file itself is not created.
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				File mediaFile = new File(mediaStorageDir.getPath()
						+ File.separator + "VID_" + timeStamp + ".mp4");
				return Uri.fromFile(mediaFile);
			}
		}
		return null;
	}

	private void creatDialogAfterRecord(final  String path) {
		// Offers two items for a recorded clip: item 0 opens EditorActivity with a one-entry
		// playlist, and item 1 opens TrimActivity with the same playlist plus the path and an
		// empty name.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);;
		dialog.setTitle("选择编辑方式");
		dialog.setItems(new  String[]{"添加文字/滤镜/背景音乐","裁剪"}, new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent(context,EditorActivity.class);
						ArrayList<String> playlist = new   ArrayList<String>();
						playlist.add(path);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", playlist);
						startActivity(intent);
						break;
					case 1:
						Intent intent1 = new Intent(context,TrimActivity.class);
						ArrayList<String> playlist1 = new   ArrayList<String>();
						playlist1.add(path);
						intent1.putExtra("selected", 0);
						intent1.putExtra("playlist", playlist1);
						intent1.putExtra("name", "");
						intent1.putExtra("path", path);
						startActivity(intent1);
						break;
					}
				}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results with request code 2 are handled; any other result is ignored
		// without a message.
		if (resultCode == RESULT_OK) {
			EdLog.e("cxs", "requestCode=" + requestCode);
			EdLog.e("cxs", "resultCode=" + resultCode);
			if (2 == requestCode) {
				if (data != null && data.getData() != null) {
					String videoPath = data.getData().toString();
			          
					// A content URI is resolved to a file path by querying its DATA column; the
					// cursor is moved to the first row before it is read.
					if( videoPath.startsWith("content")){ 
					          String path=videoPath;
					          //通过URI得到一个cursor  
					          Uri uri = Uri.parse(path);  
					          String[] proj = {MediaStore.Images.Media.DATA};  
					          //得到视频的cursor  
					          Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);  
					          int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					          //将光标移至开头 ，这个很重要，不小心很容易引起越界  
					          actualimagecursor.moveToFirst();  
					          //获得内容
					          videoPath = actualimagecursor.getString(actual_image_column_index);
					          EdLog.e("VIDEOEDIT", "record video path: " + path);
					          EdLog.e("VIDEOEDIT", "real video path: " + videoPath);
					         
					}
					else 
						{
						// For non-content URIs, such as file URIs, the URI path is used directly
						// as the file path.
						videoPath = data.getData().getPath().toString();
						EdLog.e("cxs", "videoPath = " + videoPath);
						}

				} else {
					Toast.makeText(context, getResources().getString(R.string.videoerroe),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void initHandler() {
		// Only message 0 has an effect, and it finishes the activity; all other message codes are
		// ignored.
		mHandler = new Handler() {
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	public void netRequest() {
		// The adapter maps the "icon" and "text" keys to itemImage and itemSize in each grid_item
		// view; it needs list filled and gridview found by init() first.
		netableSimpleAdapter = new NetableSimpleAdapter<>(
				context, list, R.layout.gridview_item, new String[] { "icon",
						"text" }, new int[] { R.id.itemImage, R.id.itemSize });
		gridview.setAdapter(netableSimpleAdapter);
		// The adapter also listens to scrolling; the manual onScroll call below passes 0 as the
		// first visible position and the full count as both visible and total, so every item is
		// treated as visible before any scroll happens.
		gridview.setOnScrollListener(netableSimpleAdapter);
		// 显示视频缩略图
		netableSimpleAdapter.onScroll(gridview, 0,
				netableSimpleAdapter.getCount(),
				netableSimpleAdapter.getCount());
	}

	/**
	 * 设置背景暗度
	 * 
	 * @param dialog
	 * @param amount
	 */
	public static void setDimAmount(Dialog dialog, float amount) {
		// dimAmount is the window attribute for how dark the area behind the dialog is, from 0 for
		// none to 1 for fully dark; the attributes are written back so the change takes effect.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = amount;
		dialog.getWindow().setAttributes(lp);
	}

	public static void UpdateDialog(final Context context,
			HashMap<String, String> hashMap) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		// The message is the resource prefix followed by the "versionname" and "updateinfo"
		// values; a missing key is appended as the text "null".
		b.setTitle(mUpdateTitle);
		b.setMessage(context.getResources().getString(R.string.sure_update_info1)
				+ hashMap.get("versionname") + hashMap.get("updateinfo"));
		b.setPositiveButton(mSureText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The CN locale downloads the latest APK from ConfigServer.SERVER_URL in a viewer;
				// other locales open the store page for PKGNAME.
				if (Locale.getDefault().getCountry().equals("CN")) {
					String apkUrl = ConfigServer.SERVER_URL
							+ "/download/X-VideoEditor_latest.apk";
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(apkUrl));
					context.startActivity(i);

				} else {
					Intent i = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ PKGNAME));
					context.startActivity(i);
				}
			}
		});
		b.setNegativeButton(mCancelText, null);
		b.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is sent to popupExitDialog; the method returns false for every key,
		// including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popupExitDialog();
		}
		return false;
	}

	/* 应用程序退出的处理 */
	boolean isfinished = false;

	@Override
	public void onBackPressed() {

		// Two-press exit: the first press shows a toast and a thread sets isfinished for 2000 ms.
		// A second press inside that window calls System.exit(0); after the window it only shows
		// the toast again.
		if (isfinished) {
			System.exit(0);
		} else {
			Toast.makeText(context,
					getResources().getString(R.string.pressagain_exit),
					Toast.LENGTH_LONG).show();
			new Thread() {
				public void run() {
					isfinished = true;
					try {
						sleep(2000);
						isfinished = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/* 弹出应用程序退出的对话框 */
	private void popupExitDialog() {
		// When the double-click exit ad has loaded, that ad is shown instead of the exit toast;
		// otherwise this falls back to onBackPressed.
		if (BannerDoubleClickAd.getInstance().isLoadSuccess()) {
			BannerDoubleClickAd.getInstance().show(context);
		} else {
			onBackPressed();
		}
	}

	private void popupMoreAppDialog() {
		// Asks whether to view more apps: cancel finishes the activity, and confirm logs an
		// analytics event and opens the store page for PKGNAME.
		AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
		b.setMessage(getResources().getString(R.string.moreapps));
		b.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
					}
				});
		b.show();

		b.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(MainActivity.this,
								"CLICK_MYAPP_DIRECT");
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("https://play.google.com/store/apps/details?id="
										+ PKGNAME));
						context.startActivity(i);
					}
				});
		b.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	static int statusBarHeight = 0;
	
	@Override
	protected void onDestroy() {
		// 程序主界面退出
		CachesDB.closeDB();
		// The database is closed before super.onDestroy. The banner is checked for null because
		// onCreate can return before creating it.
		super.onDestroy();

		if (adv_banner != null) {
			adv_banner.destroy();
		}
		BannerDoubleClickAd.getInstance().onDestroy();
	}
}
