/*
 * Lists the editor's exported videos, images and audio files found under the application's output
 * folders and lets the user act on each one. onCreate builds the message handler, then init wires
 * the views and type menu, then netRequest scans the folders into three lists and fills one shared
 * adapter. The title text doubles as state: the handler, the item setter and the sort menu all
 * compare it with typeNames to decide which list is current. Share dialogs send rename and delete
 * messages back through mHandler, and onResume may prompt for a store rating after an export.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.NetableVideoSimpleAdapter;
import com.obsavel.videoeditor.control.ImageLoader;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.PopMenu;
import com.obsavel.videoeditor.tool.Share;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExportActivity extends Activity {
	private Context context;
	/**
	 * Each entry maps "name", "path", "size" and "lastmodified" to strings; video entries also put
	 * the path under "icon", music entries a drawable id, and image entries no icon.
	 */
	private List<HashMap<String, String>> list_video = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list_img = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list_music = new ArrayList<HashMap<String, String>>();
	NetableVideoSimpleAdapter netableSimpleAdapter;
	private ImageView bt_back;
	private TextView tx_type;
	/**
	 * Posts thumbnail results from the image loader back onto the UI thread.
	 */
	private Handler handler;
	private HashMap<String, Bitmap> bithashmap = new HashMap<String, Bitmap>();
	/**
	 * Receives rename and delete results from the Share dialogs opened in the list click listener.
	 */
	private Handler mHandler = null;
	private AdView adv_banner;
	private TextView tx_info;
	private FrameLayout fm_type;
	private LinearLayout ly_banner;
	private ListView listView;
	private PopMenu popMenu;
	String[] typeNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity);
		context = this;
		handler = new Handler();
		String type = this.getIntent().getStringExtra("type");
		mHandler = new Handler() {// 消息处理机制
			@Override
			public void handleMessage(Message msg) {
				List<HashMap<String, String>> list;
				// The list to change is chosen from the visible title, so a message acts on
				// whichever tab is showing when it arrives, not when the dialog opened.
				if (tx_type.getText().toString().equals(typeNames[0])) {
					list = list_video;
				} else if (tx_type.getText().toString().equals(typeNames[1])) {
					list = list_img;
				} else {
					list = list_music;

				}
				// what 0 refreshes a non-empty list, 1 replaces name and path of the entry at
				// "index", 2 removes the entry whose index is in obj; indexes above size-1 are
				// ignored.
				switch (msg.what) {
				case 0:
					// 根据接受的type更新列表
					if (list.size() > 0) {
						EdLog.e("UNIPLAYER", "receive update listview msg");
						netableSimpleAdapter.setList(list);
					}
					break;
				case 1:
					//更新视频名称
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					int index = Integer.parseInt(map.get("index"));
					if (index <= (list.size() - 1)) {
						HashMap<String, String> mapOld = list.get(index);
						// Only name and path change; "lastmodified" keeps the old file's time, so
						// time sorting still uses the original value.
						mapOld.put("name", map.get("name"));
						mapOld.put("path", map.get("path"));
						for (HashMap<String, String> hashMap : list) {
							EdLog.e("cxs", "hashMap=" + hashMap.toString());
						}
						netableSimpleAdapter.setList(list);
					}
					break;
				case 2:
					//删除列表视频
					int currentIndex = (Integer) msg.obj;
					if (currentIndex <= (list.size() - 1)) {
						Log.e("cxs", "list.size=" + list.size());
						Log.e("cxs", "currentIndex=" + currentIndex);
						// After removal later entries shift down by one, e.g. removing 1 from
						// [a,b,c] leaves [a,c] with c now at 1.
						list.remove(currentIndex);
						netableSimpleAdapter.setList(list);
					}
					break;
				}

			}
		};
		// init must run before netRequest, which uses listView, tx_info and typeNames set there.
		init();
		netRequest();

		ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
		adv_banner = new AdView(this);
		adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
		adv_banner.setAdSize(AdSize.BANNER);
		adv_banner.setAdListener(new ToastAdListener(this));
		ly_banner.addView(adv_banner);
		AdRequest.Builder builder = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("F9212BA859872E78648FA95EA01D0F44");
		adv_banner.loadAd(builder.build());
		// 音频类型时显示音乐列表
		if (type.equals("audio")) {
			netableSimpleAdapter.setList(list_music);
			if (list_music.size() == 0) {
				tx_info.setVisibility(View.VISIBLE);
				tx_info.setText(getResources().getString(
						R.string.outputpath_info3));
			} else {
				tx_info.setVisibility(View.GONE);
			}
			tx_type.setText(typeNames[2]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (adv_banner != null) {
			adv_banner.resume();
		}
		// The flag is cleared at once so one export causes at most one check.
		if (Tools.shouldRateAfterExportSuccessful) {
			Tools.shouldRateAfterExportSuccessful = false;
			SharedPreferences sp = VideoEditorApplication
					.getSharedPreferences();
			boolean state = sp.getBoolean("evaluate", false);

			// Once "evaluate" is true (the user chose to rate) the prompt never appears again.
			if (!state) {
				boolean tiplater = sp.getBoolean("evaluate_tiplater", false);
				// After a cancel the count restarts at 0, so the dialog returns on the fourth
				// later qualifying resume: counts 1, 2, 3 pass and 4 shows it.
				if (tiplater) {
					int tiplatercount = sp.getInt("evaluate_tiplater_count", 0);
					tiplatercount++;
					sp.edit().putInt("evaluate_tiplater_count", tiplatercount)
							.commit();
					if (tiplatercount >= 4) {
						popupEvaluateDialog();
					}
				} else {
					popupEvaluateDialog();
				}

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adv_banner != null) {
			adv_banner.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (adv_banner != null) {
			adv_banner.pause();
		}
	}

	public void init() {
		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tx_type = (TextView) findViewById(R.id.tx_export_title);
		fm_type=(FrameLayout) findViewById(R.id.fm_export_title);
		fm_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		// In the two app types named here the type menu is hidden, leaving the initial list as the
		// only one shown.
		if (Tools.APP_SWTICH == Tools.PHOTOSTORY_TYPE || Tools.APP_SWTICH==Tools.KLIPS_TYPE) {
			 fm_type.setVisibility(View.GONE);
		}
		tx_info = (TextView) findViewById(R.id.tx_export_info);
		// The array order must match the positions handled below: 0 video, 1 image, 2 music.
		typeNames = context.getResources()
				.getStringArray(R.array.output_menu_message);
		popMenu = new PopMenu(context);
		popMenu.addItems(typeNames);
		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Setting the title first matters because the handler, item setter and sort menu
				// read it to find the current list.
				tx_type.setText(typeNames[position]);
				switch (position) {
				case 0:
					netableSimpleAdapter.setList(list_video);
					if (list_video.size() == 0) {
						tx_info.setVisibility(View.VISIBLE);
						tx_info.setText(getResources().getString(
								R.string.outputpath_info1));
					} else {
						tx_info.setVisibility(View.GONE);
					}
					break;
				case 1:
					netableSimpleAdapter.setList(list_img);
					if (list_img.size() == 0) {
						tx_info.setVisibility(View.VISIBLE);
						tx_info.setText(getResources().getString(
								R.string.outputpath_info2));
					} else
						tx_info.setVisibility(View.GONE);
					break;
				case 2:
					netableSimpleAdapter.setList(list_music);
					if (list_music.size() == 0) {
						tx_info.setVisibility(View.VISIBLE);
						tx_info.setText(getResources().getString(
								R.string.outputpath_info3));
					} else
						tx_info.setVisibility(View.GONE);
					break;
				}
				popMenu.dismiss();
			}
		});
		listView = (ListView) findViewById(R.id.export_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long arg3) {
				// The position is passed on so the dialog can report it back in a rename or delete
				// message.
				HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
						.getItem(postion);
				String my_path = hashMap.get("path");
				// Result 0 opens the video dialog, 1 the audio dialog, and any other value the
				// image dialog.
				int mediaType = Tools.getFileTypeFromName(my_path);
				if (mediaType == 0) {
					Share.CreateVideoDialog(context, hashMap.get("path"),
							mHandler, postion, ExportActivity.this);
				}
				else if (mediaType == 1) {
					Share.CreateAudioDialog(context, hashMap.get("path"),
							mHandler, postion, ExportActivity.this);
				} else {
					Share.CreateImageDialog(context, hashMap.get("path"),
							mHandler, postion, ExportActivity.this);
				}
			}
		});
	}

	/**
	 * Scans all three output folders and builds the adapter, starting on the video list.
	 */
	public void netRequest() {
		//视频保存路径
		getVideoFile(list_video,new File(VideoEditorApplication.getVideoPath()));
		//图片保存路径
		getImgFile(list_img, new File(VideoEditorApplication.getImagePath()));
		getMusicFile(list_music,
				new File(VideoEditorApplication.getAudioPath()));
		//对列表数据进行排序
		ComparatorHashMap comparator = new ComparatorHashMap();
		// Sorted newest first by modification time.
		Collections.sort(list_video, comparator);
		Collections.sort(list_img,comparator);
		Collections.sort(list_music,comparator);
		//adapter 设置
		netableSimpleAdapter = new NetableVideoSimpleAdapter(context, list_video,
				R.layout.export_listview_item,
				new String[] { "icon", "name", "size" }, new int[] {
						R.id.itemImage, R.id.itemText, R.id.itemSize,
						});
		listView.setAdapter(netableSimpleAdapter);
		listView.setOnScrollListener(netableSimpleAdapter);
		// Calls the scroll callback once with the whole list as visible, so the adapter handles
		// the first screen before any real scroll.
		netableSimpleAdapter.onScroll(listView, 0,
				netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
		netableSimpleAdapter.setItemSettings(new NetableVideoSimpleAdapter.ItemSetters() {
			@Override
			public void setting(View v, int position) {
				final HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
						.getItem(position);
				final ImageView imageView = (ImageView) v
						.findViewById(R.id.itemImage);
				String path = hashMap.get("path");
				// Thumbnails are only loaded while the image tab is showing; the callback may run
				// off the UI thread, so the image is set through handler.
				if (tx_type.getText().toString().equals(typeNames[1])) {
					ImageLoader.LoadSDImage(path, new ImageLoader.DownloadCallback() {
						@Override
						public void onSuccess(final String filePath) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageURI(Uri.parse(filePath));
								}
							});
						}

						@Override
						public void onFailed(int responseCode,
								String errorMessage) {
						}
					});
				}
			}
		});
		if (list_video.size() == 0) {
			tx_info.setVisibility(View.VISIBLE);
			tx_info.setText(getResources().getString(
					R.string.outputpath_info1));
		} else {
			tx_info.setVisibility(View.GONE);
		}
	}

	private void getVideoFile(final List<HashMap<String, String>> list, // 获得视频文件
			File file) {
		// The filter is used as a visitor: matching files are added to list, and the array
		// listFiles returns is discarded. A missing folder makes listFiles return null, leaving
		// the list unchanged.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String tmp = file.getName();
				// Directories get index -1 so a dotted folder name is not taken as an extension;
				// files with no dot are skipped.
				int index = file.isDirectory() ? -1 : tmp.lastIndexOf('.');
				if (index != -1) {
					// The extension is taken from the last dot and compared case-insensitively,
					// e.g. "clip.final.MP4" gives ".MP4", which matches.
					tmp = tmp.substring(index);
					if (tmp.equalsIgnoreCase(".mp4")
							|| tmp.equalsIgnoreCase(".3gp")
							|| tmp.equalsIgnoreCase(".m4v")) {
						// Zero-length videos are left out; the image and audio scans have no such
						// check.
						if (file.length()!=0) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("icon", file.getAbsolutePath());
							map.put("name", file.getName());
							map.put("path", file.getAbsolutePath());
							map.put("size", FormetFileSize(file.length()));
							map.put("lastmodified",
									String.valueOf(file.lastModified()));
							list.add(map);
						}						
						return true;
					}
				} else if (file.isDirectory()) {
					// Recursion walks every subfolder, so nested exports are listed flat in one
					// list.
					getVideoFile(list, file);
				}
				return false;
			}
		});
	}


	private void getImgFile(final List<HashMap<String, String>> list, // 获得图片文件
			File file) {
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String tmp = file.getName();
				int index = file.isDirectory() ? -1 : tmp.lastIndexOf('.');
				if (index != -1) {
					tmp = tmp.substring(index);
					if (tmp.equalsIgnoreCase(".jpg")
							|| tmp.equalsIgnoreCase(".png")) {
						// No "icon" key is set here; image thumbnails come from the item setter in
						// netRequest.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", file.getName());
						map.put("path", file.getAbsolutePath());
						map.put("size", FormetFileSize(file.length()));
						map.put("lastmodified",
								String.valueOf(file.lastModified()));
						list.add(map);
						return true;
					}
				} else if (file.isDirectory()) {
					getImgFile(list, file);
				}
				return false;
			}
		});
	}


	private void getMusicFile(final List<HashMap<String, String>> list, // 获得音乐文件
			File file) {
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String tmp = file.getName();
				int index = file.isDirectory() ? -1 : tmp.lastIndexOf('.');
				if (index != -1) {
					tmp = tmp.substring(index);
					if (tmp.equalsIgnoreCase(".mp3")
							|| tmp.equalsIgnoreCase(".avi")) {
						HashMap<String, String> map = new HashMap<String, String>();
						// The icon is a drawable resource id stored as a string.
						map.put("icon",
								String.valueOf(R.drawable.musicfile));
						map.put("name", file.getName());
						map.put("path", file.getAbsolutePath());
						map.put("size", FormetFileSize(file.length()));
						map.put("lastmodified",
								String.valueOf(file.lastModified()));
						list.add(map);
						return true;
					}
				} else if (file.isDirectory()) {
					getMusicFile(list, file);
				}
				return false;
			}
		});
	}

	/**
	 * Picks the unit by powers of 1024 and prints two decimals: 1536 gives "1.50K", 2621440 gives
	 * "2.50M". The "#" drops a zero integer part, so 0 gives ".00B".
	 */
	public String FormetFileSize(long fileS) {// 格式化文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * Orders maps by "lastmodified" parsed as long, newest first: map1=2000 and map2=1000 give -1,
	 * so map1 sorts ahead. A map without the key would make Long.valueOf throw.
	 */
	public class ComparatorHashMap implements Comparator {// 按修改时间倒序排序
		@Override
		public int compare(Object o1, Object o2) {
			HashMap<String, String> map1 = (HashMap<String, String>) o1;
			HashMap<String, String> map2 = (HashMap<String, String>) o2;
			String x1 = map1.get("lastmodified");
			String x2 = map2.get("lastmodified");
			Long num = null, num2 = null;
			num = Long.valueOf(x1);
			num2 = Long.valueOf(x2);
			// Comparing num2 to num, not num to num2, is what reverses the order.
			int flag = num2.compareTo(num);
			if (flag == 0) {
				flag = map1.get("lastmodified").compareTo(
						map2.get("lastmodified"));
			}
			return flag;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 出现选择类型的选项

		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 must match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.choose_typename)); // 按名字排序
		menu.add(0, 2, 0, getResources().getString(R.string.choose_typetime));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: //按照文件名字顺序排序
			// Ascending by name ignoring case, e.g. "b.mp4" before "C.mp4".
			Comparator comparator = new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> obj1,
						HashMap<String, String> obj2) {
					String name1 = obj1.get("name");
					String name2 = obj2.get("name");
					return name1.compareToIgnoreCase(name2);
				}
			};
			// Only the list named by the current title is sorted and shown.
			if (tx_type.getText().toString().equals(typeNames[0])) {
				Collections.sort(list_video, comparator);
				netableSimpleAdapter.setList(list_video);
			} else if (tx_type.getText().toString().equals(typeNames[1])) {
				Collections.sort(list_img, comparator);
				netableSimpleAdapter.setList(list_img);
			} else if (tx_type.getText().toString().equals(typeNames[2])) {
				Collections.sort(list_music, comparator);
				netableSimpleAdapter.setList(list_music);
			}
			
			return true;
		case 2: // 按照保存时间顺序排序
			// Restores the newest-first order used at load time.
			ComparatorHashMap comparator2 = new ComparatorHashMap();
			if (tx_type.getText().toString().equals(typeNames[0])) {
				Collections.sort(list_video, comparator2);
				netableSimpleAdapter.setList(list_video);
			} else if (tx_type.getText().toString().equals(typeNames[1])) {
				Collections.sort(list_img, comparator2);
				netableSimpleAdapter.setList(list_img);
			} else if (tx_type.getText().toString().equals(typeNames[2])) {
				Collections.sort(list_music, comparator2);
				netableSimpleAdapter.setList(list_music);
			}
			
			return true;
		}
		return false;
	}


	/**
	 * Shows the rate dialog; any exception while building or showing it is caught and dropped.
	 */
	private void popupEvaluateDialog() {
		try {
			Locale locale_display = Locale.getDefault();
			String country = locale_display.getCountry();
			final SharedPreferences sp = VideoEditorApplication
					.getSharedPreferences();
				AlertDialog.Builder rateDialog = new AlertDialog.Builder(this);
				rateDialog.setTitle(R.string.rateus);
				rateDialog.setMessage(R.string.givefivestars);
				rateDialog.setPositiveButton(
						getResources().getString(R.string.sure_new),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								String packageNames = null;
								try {
									// The package name is looked up at run time; if lookup fails
									// it stays null and still goes into the store address.
									PackageInfo packageInfo = context
											.getPackageManager().getPackageInfo(
													context.getPackageName(), 0);
									packageNames = packageInfo.packageName;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}

								String apkUrl = "https://play.google.com/"
										+ "store/apps/details?id="
										+ packageNames;
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(apkUrl);
								intent.setData(content_url);
								context.startActivity(intent);

								// Stored only after the store page is started, so the onResume
								// check stops prompting.
								sp.edit().putBoolean("evaluate", true).commit();

								dialog.dismiss();

							}
						});
				rateDialog.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								// Marks that the user chose later and restarts the count that
								// onResume increments.
								sp.edit().putBoolean("evaluate_tiplater", true)
										.commit();
								sp.edit().putInt("evaluate_tiplater_count", 0)
										.commit();
								dialog.dismiss();
							}
						});
				rateDialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * Sets how strongly the window behind the dialog is dimmed, from 0 for none to 1 for fully
	 * dark, by writing back the window's layout attributes.
	 */
	public static void setDimAmount(Dialog dialog, float dimAmount) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		dialog.getWindow().setAttributes(lp);
	}
}
