/*
 * Lets the user pick video clips, or in some app modes photos from albums, and adds their paths to
 * a MediaDatabase that is then returned to, or opened in, EditorActivity; single-clip modes jump
 * straight to TrimActivity. onCreate reads the "serializableImgData" and "type" extras, then
 * builds the UI in init and initHorizontalListView, and netRequest scans DCIM folders into the
 * video list. That order matters, because netRequest sets the adapter on the list view created in
 * init. Taps add paths to mMediaDB and refresh the bottom strip's adapter. Photo albums are
 * gathered on a worker thread and posted back through the shared handler, which other code also
 * uses to edit the video list.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.GridViewAdapter;
import com.obsavel.videoeditor.adapter.ListViewActiveAdapter;
import com.obsavel.videoeditor.adapter.NetableVideoSimpleAdapter;
import com.obsavel.videoeditor.adapter.mBaseAdapter;
import com.obsavel.videoeditor.control.UpdateControl;
import com.obsavel.videoeditor.guide.MaskModel;
import com.obsavel.videoeditor.guide.MaskView;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.ImageCommon;
import com.obsavel.videoeditor.tool.ImageInfo;
import com.obsavel.videoeditor.tool.QComUtils;
import com.obsavel.videoeditor.tool.Share;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 通过判断type 的值是trim:裁剪,mergevideo:合并剪辑3种视频剪辑操作 这3种操作公用此Activity，进行分别处理
 * input:视频编辑界面
 * 
 */
public class EditorChooseActivity extends Activity {
	private Context context;
	private ListView listView;
	HorizontalListView horizontalListView;
	mBaseAdapter mAdapter;
	NetableVideoSimpleAdapter netableSimpleAdapter;
	/**
	 * Rows of the video list; each map holds "icon", "name", "path", "size" and "lastmodified",
	 * all as strings, and is shared by reference with netableSimpleAdapter.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Created in onCreate on the main thread, so posted work and messages run there; it is set to
	 * null in clean so that late album results are dropped.
	 */
	private Handler handler = null;

	public static int DEFAULT_TYPE = 0;
	/**
	 * Stays DEFAULT_TYPE unless the "type" extra is "trim", "trimaudio" or "mergevideo"; it
	 * decides whether a pick jumps to trimming and whether the video/photo tabs are hidden.
	 */
	private int actionType = 0;
	public static int ONLY_SELECT_ONE_VIDEO_TYPE = 1;				//视频裁剪
	public static int SELECT_MULTIPLE_VIDEOS = 2;					//视频合并
	public static int ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE = 3;		//视频提取MP3

    private ImageView bt_back;
    private ImageView bt_choose;
    List<MaskModel> masklist = new ArrayList<MaskModel>();
    MaskView maskView;
    boolean hasMeasured;
	private ListView photo_listview;
  
    private String mpostion;

	/**
	 * The clip collection being built; every pick path calls addClip on it, and it is passed on as
	 * the "serializableImgData" extra.
	 */
	private MediaDatabase mMediaDB = null;
	private boolean mAdmobViewVisible = false;

	private LinearLayout ly_banner;
	private AdView adv_banner;
	private FrameLayout fm_delete;

	/**
	 * 视频编辑界面传递过来的值， 值为input:表示由视频编辑界面处理返回回来
	 * 
	 */
	private boolean isinput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts with the video/photo tab buttons are used only in these two app modes, and init
		// looks those buttons up only under the same condition.
		if(Tools.APP_SWTICH==Tools.KLIPS_TYPE||Tools.APP_SWTICH==Tools.ALLINONE_TYPE){
			setContentView(R.layout.editorchoose_activitydefault);
		}else{
			setContentView(R.layout.editorchoose_activity);
		}
		context = this;
		// Message codes: 0 pushes the current list to the adapter if it is non-empty; 1 takes a
		// map with "index", "name" and "path" and renames that row in place; 2 takes an Integer
		// index and removes that row before refreshing.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// List lv is update
					if (list.size() > 0) {
						EdLog.e("UNIPLAYER", "receive update listview msg");
						netableSimpleAdapter.setList(list);
					}
					break;
				case 1:// update list
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					int index = Integer.parseInt(map.get("index"));
					HashMap<String, String> mapOld = list
							.get(index);
					mapOld.put("name", map.get("name"));
					mapOld.put("path", map.get("path"));
					netableSimpleAdapter.setList(list);
					break;
				case 2:
					int currentIndex = (Integer) msg.obj;
					list.remove(currentIndex);
					netableSimpleAdapter.setList(list);
				case 3:
					break;
				default:
					break;
				}
			};
		};
		// The output directory is created up front so that a new MediaDatabase built from it has a
		// place to write.
		String outputDir = VideoEditorApplication.getVideoPath();
		String workingDir = VideoEditorApplication.getWorkingDir();

		File sddir = new File(outputDir);
		if (!sddir.exists()) {
			sddir.mkdirs();
		}

		// An incoming database from the caller is reused so that its existing clips stay selected;
		// otherwise an empty one is built on the app's video and working directories.
		mMediaDB = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		if (mMediaDB == null) {
			mMediaDB = new MediaDatabase(outputDir, workingDir);
		}

		// The caller must supply a "type" extra; "input" marks a call from the video editor screen
		// and changes how the choose and back actions leave.
		String type = getIntent().getStringExtra("type");
		if (type.equals("input")) {
			isinput = true;
		} else {
			isinput = false;
		}
		
		if (type.equals("trim")) {
			actionType = ONLY_SELECT_ONE_VIDEO_TYPE;
		} else if (type.equals("trimaudio")) {
			actionType = ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE;
		} else if (type.equals("mergevideo")) {
			actionType = SELECT_MULTIPLE_VIDEOS;
		}
		
		
		// init must run before netRequest, which attaches the adapter to the list view that init
		// finds, and initHorizontalListView must run before any pick, since picks refresh
		// mAdapter.
		init();
        initHorizontalListView();
		netRequest();
		
		// A banner ad view is built in code and added to the ly_banner container; the lifecycle
		// methods below resume, pause and destroy it.
		ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
		// 创建一个AdView
		adv_banner = new AdView(this);
		// 设置广告联盟id
		adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
		adv_banner.setAdSize(AdSize.BANNER);
		// 监听广告
		adv_banner.setAdListener(new ToastAdListener(this));

		ly_banner.addView(adv_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		adv_banner.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adv_banner!=null){
    		adv_banner.resume();
    	}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(adv_banner!=null){
    		adv_banner.pause();
    	}
		MobclickAgent.onPause(this);
	}

    Button bt_video ;
    Button bt_img ; 

	/**
	 * Wires the top buttons, the video list with its header row, the optional video/photo tabs,
	 * the album list and the photo grid.
	 */
	public void init() {
		mpostion = getIntent().getStringExtra("postion");

		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the photo grid is open, back returns to the album list; otherwise the
				// activity closes, returning result code 4 with the database unless it was opened
				// from the editor.
				if(fm_gridview.getVisibility()==View.VISIBLE){
					try {
						photo_listview.setVisibility(View.VISIBLE);
						fm_gridview.setVisibility(View.GONE);
					} catch (NullPointerException e) {
					}
					
				}else{
					
					if (!isinput) {
						Intent data = new Intent(context, EditorActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mMediaDB);
						data.putExtras(bundle);
						setResult(4, data);
					}
					finish();
				}	

			}
		});

		bt_choose = (ImageView) findViewById(R.id.bt_choose);
		bt_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least one clip must be selected before leaving.
				if (mMediaDB.getClipArray().size() == 0) {// 未选中视频
					Toast.makeText(
							context,
							getResources().getString(R.string.addimg_ok_info),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// When not opened from the editor, the database goes back as result code 4; from
				// the editor, a new EditorActivity is started with it instead.
				if (!isinput)// 非视频编辑界面，直接跳转到编辑界面
				{
					Intent data = new Intent(context, EditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializableImgData", mMediaDB);
					data.putExtras(bundle);
					setResult(4, data);
					finish();
				} else {
					Intent data = new Intent(context, EditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializableImgData", mMediaDB);
					data.putExtras(bundle);
					startActivity(data);
					finish();
				}

			}
		});

		listView = (ListView) findViewById(R.id.choosevideo_listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.choosevideo_listview_hearview,
				null);
		// The header takes adapter position 0, so video row n of the adapter appears at list
		// position n + 1.
		listView.addHeaderView(header);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long id) {
				// The header row opens the system content picker for videos; its answer arrives in
				// onActivityResult under FILE_RESULT_CODE.
				if (postion == 0) {
					Intent intent = new Intent();
					intent.setType("video/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, FILE_RESULT_CODE);
					
				} else {
					// A pick is refused only once the clip count already exceeds MAX_CLIP_NUMBER.
					if (mMediaDB.getClipArray().size() > VideoEditData.MAX_CLIP_NUMBER) {
						Toast.makeText(
								EditorChooseActivity.this,
								getResources().getString(
										R.string.exceed_cliplimit),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Position minus one removes the header offset, so list position 3 reads
					// adapter row 2.
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
							.getItem(postion - 1);
					EdLog.e("cxs", "choosevideo_listview = " + hashMap.get("path"));
					mMediaDB.addClip(hashMap.get("path"));

					mAdapter.setList(mMediaDB.getClipArray());
					try {
						if (horizontalListView.getVisibility() == View.GONE) {
						    horizontalListView.setVisibility(View.VISIBLE);
						}
					} catch (NullPointerException e) {
					}

					// Single-video modes go to trimming as soon as one clip is added.
					if (actionType == ONLY_SELECT_ONE_VIDEO_TYPE || actionType == ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE) {
						enterTrimActivity();
					}

				}
			}

		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {
				if (postion != 0) {
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter
							.getItem(postion - 1);
					// The dialog gets the handler and the row index so that it can send messages 1
					// or 2 back to rename or remove this row.
					Share.CreateVideoDialog(context, hashMap.get("path"),
							handler, postion - 1,
							EditorChooseActivity.this);
				}
				return false;
			}

		});

		// Scroll events are forwarded so that the adapter can react to scroll state itself.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
			}
		});
		// Created here, before the tab and album-list handlers that read it.
		mList = new ArrayList<ImageInfo>();
		if(Tools.APP_SWTICH==Tools.KLIPS_TYPE||Tools.APP_SWTICH==Tools.ALLINONE_TYPE){
		   bt_video = (Button) findViewById(R.id.bt_choose_video);
		   bt_video.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_video.setBackgroundResource(R.drawable.tab_select_bg);
				bt_img.setBackgroundResource(R.drawable.tab_normal_bg);
				
				try {
					listView.setVisibility(View.VISIBLE);
					photo_listview.setVisibility(View.GONE);
				} catch (NullPointerException e) {
				}
			 }
		   });
		   
		   bt_img = (Button) findViewById(R.id.bt_choose_img);
		   bt_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bt_img.setBackgroundResource(R.drawable.tab_select_bg);
				bt_video.setBackgroundResource(R.drawable.tab_normal_bg);
					
					try {
						listView.setVisibility(View.GONE);
						photo_listview.setVisibility(View.VISIBLE);
					} catch (NullPointerException e) {
					}
					
					// The album list is emptied and rebuilt from MediaStore each time the photo
					// tab is pressed.
					if(mList.size()>0){
						mList.clear();
					}
				    initListview();
			}
		   });
		   
		}
		photo_listview = (ListView) findViewById(R.id.photo_listview);
		// Tapping an album opens the photo grid over that album's "id&path" entries.
		photo_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				String displayName = mList.get(position).displayName;
				 List<String> g_list = mList.get(position).tag;
				
				initGridview(context,g_list);
			}

		});
		gridView = (GridView) findViewById(R.id.gridView1);
		fm_gridview = (FrameLayout)findViewById(R.id.fm_gridview);
		
		// Photo-story mode starts on the album list; other modes start on the video list.
		try {
			if(Tools.APP_SWTICH==Tools.PHOTOSTORY_TYPE){
				photo_listview.setVisibility(View.VISIBLE);
				if(mList.size()>0){
					mList.clear();
				}
				initListview();								
			}else{
				listView.setVisibility(View.VISIBLE);
				photo_listview.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
		}
		
		
		// bt_video is non-null only in the tabbed layouts, and for the three video-only types the
		// photo tab is hidden.
		if(bt_video != null && (actionType == ONLY_SELECT_ONE_VIDEO_TYPE || actionType == SELECT_MULTIPLE_VIDEOS || actionType == ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE)) {
			bt_video.setVisibility(View.GONE); 
			bt_img.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The bottom strip shows the clips already in mMediaDB and is given the same database object
	 * and the delete zone.
	 */
	public void initHorizontalListView() {
		horizontalListView = (HorizontalListView) findViewById(R.id.bottom_hs_view);
		mAdapter = new mBaseAdapter(context);
		mAdapter.setList(mMediaDB.getClipArray());
		horizontalListView.setAdapter(mAdapter);	
		horizontalListView.setMediaDB(mMediaDB);
		// The strip is made visible here only if clips were passed in; otherwise it is shown after
		// the first pick.
		if(mMediaDB.getClipArray().size()>0){
			try {
				horizontalListView.setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
			}			
		}
		fm_delete = (FrameLayout) findViewById(R.id.fm_delete);
		horizontalListView.setDelete(fm_delete,isinput);
		horizontalListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						return false;

					}
				});
	}

	List<ImageInfo> mList;// listView值存储容器
	ListViewActiveAdapter listViewActiveAdapter;// listView适配器A

	/**
	 * Binds the album list to mList and starts the background album scan, which delivers one
	 * ImageInfo per album.
	 */
	public void initListview() {

		 listViewActiveAdapter = new ListViewActiveAdapter(context ,
				 mList , R.layout.list_item);
		 photo_listview.setAdapter(listViewActiveAdapter);
		
		 getThumbnailsPhotosInfo(context,new UpdateControl.BaseCallback() {

			@Override
			public void onSuccess(Object object) {
				
				if (handler != null) {
					// The worker thread's callback is moved onto the main thread before the
					// adapter is touched.
					handler.post(new Runnable() {

						@Override
						public void run() {
							ImageInfo imageInfo = (ImageInfo) object;
							
							if (listViewActiveAdapter != null) {
								listViewActiveAdapter
										.addItem(imageInfo);

							}
						}
					});
				}
			}

			@Override
			public void onFailed(String errorMessage) {
			}
		});
	}
	

	
	/**
	 * Dispatches on type: "shot" and "trim" open their screens with a one-item playlist, "merge"
	 * and "split" do nothing, "share" only finishes, and any other value opens EditorActivity.
	 */
	public void startEditActivity(String name, String path, String type) {

		if (type.equals("merge")) {

		} else if (type.equals("shot")) {
			Intent intent = new Intent(context, ScreenshotActivity.class);
			ArrayList<String> playlist = new ArrayList<String>();
			playlist.add(path);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			startActivity(intent);
			finish();
		} else if (type.equals("trim")) {
			Intent intent = new Intent(context, TrimActivity.class);
			ArrayList<String> playlist = new ArrayList<String>();
			playlist.add(path);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			intent.putExtra("name", name);
			intent.putExtra("path", path);
			startActivity(intent);
			finish();
		} else if (type.equals("split")) {
			
		} else if (type.equals("share")) {
			finish();
		} else {
			Intent intent = new Intent(context, EditorActivity.class);
			ArrayList<String> playlist = new ArrayList<String>();
			playlist.add(path);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Collects videos from DCIM on primary storage and, if present, on the extra storage path,
	 * then sorts them newest first. The adapter is told about the one header row so that its
	 * positions line up with the list's.
	 */
	public void netRequest() {
		getVideoFile(list, new File(getSDPath() + "/DCIM"));
		if (Tools.getExtStoragesPath() != null) {
			EdLog.e("cxs", "sd card add");
			getVideoFile(list, new File(Tools.getExtStoragesPath() + "/DCIM"));
		}
		
		ComparatorHashMap comparator = new ComparatorHashMap();
		Collections.sort(list, comparator);

		netableSimpleAdapter = new NetableVideoSimpleAdapter(
				context,
				list,
				R.layout.choosevideo_listview_item,
				new String[] { "icon", "name", "size" },
				new int[] { R.id.itemImage, R.id.itemText, R.id.itemSize });
		listView.setAdapter(netableSimpleAdapter);
		netableSimpleAdapter.setHeaderViewCount(1);
	}

	/**
	 * The FileFilter is used only as a visitor: accept adds matching files to the list and
	 * recurses into subfolders, and the array that listFiles returns is not used.
	 */
	private void getVideoFile(final List<HashMap<String, String>> list,
			File file) {// 得到视频文件
		
		try {
			file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {

				// 收集后缀名为.mp4、.3gp、.m4v的视频文件，无后缀的目录递归查找
				String tmp = file.getName();
				// The suffix starts at the first dot, so "clip.mp4" gives ".mp4", while
				// "clip.v2.mp4" gives ".v2.mp4" and is not collected.
				int i = tmp.indexOf('.');
				if (i != -1) {
					tmp = tmp.substring(i);
					if (tmp.equalsIgnoreCase(".mp4")
							|| tmp.equalsIgnoreCase(".3gp")
							|| tmp.equalsIgnoreCase(".m4v")) {

						// Empty files are left out of the list.
						if (file.length() != 0) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("icon", file.getAbsolutePath());
							EdLog.e("cxs", "file.getAbsolutePath()="+file.getAbsolutePath());
							map.put("name", file.getName());
							map.put("path", file.getAbsolutePath());
							map.put("size", FormetFileSize(file.length()));
							map.put("lastmodified",
									String.valueOf(file.lastModified()));
							list.add(map);
						}
						return true;
					}
				} else {
					// Only names without a dot are descended into, so a folder named "My.Videos"
					// is not searched.
					if (file.isDirectory()) {
						getVideoFile(list, file);
					}
				}
				return false;
			}
		});
		}catch (StackOverflowError e) {
			Toast.makeText(context, 
					getResources().getString(R.string.export_outofmemory), 
					Toast.LENGTH_SHORT).show();
		}
		
	}

	public String getSDPath() {// 获取SD卡根目录，未挂载时返回null
		String dir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			dir = Environment.getExternalStorageDirectory().toString();// 获取根目录
		}
		return dir;
	}

	/**
	 * Picks the largest unit below the next threshold and keeps two decimals; for example, 1536
	 * bytes gives 1536 / 1024 = 1.5, shown as "1.50K", and 500 bytes gives "500.00B".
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results that carry data are used; the Uri is turned into a file path and
		// then handled like a tap in the video list.
		if (data != null && FILE_RESULT_CODE == requestCode) {
			Uri uri = data.getData();
			String path = FileUtils.getPath(this, uri);
			mMediaDB.addClip(path);
			
			mAdapter.setList(mMediaDB.getClipArray());
			if(horizontalListView.getVisibility() == View.GONE) {
				try {
					horizontalListView.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
				}
				
			}
			
			if(actionType == ONLY_SELECT_ONE_VIDEO_TYPE || actionType == ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE) {
				enterTrimActivity();
			} 
		}
	}

	/**
	 * Both entries name the same column, so the cursor lookup below resolves to that column's
	 * index.
	 */
	String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA };

	private String UriToLocalPath(Uri uri) {
		String filePath = null;
		Uri paramUri = uri;
		if (uri.toString().contains("file://")) {
			filePath = uri.toString().split("file://")[1];
		} else {
			if (uri.toString().contains("flg=")) {
				paramUri = Uri.parse(uri.toString().split("flg=")[0]);
			}
			Cursor cursor = getContentResolver().query(paramUri, proj, null,
					null, null);
			if (cursor != null) {
				int index = 0;
				for (int i = 0; i < proj.length; i++) {
					index = cursor.getColumnIndexOrThrow(proj[i]);
				}
				cursor.moveToFirst();
				filePath = cursor.getString(index);

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return filePath;
	}

	/**
	 * Orders the video rows newest first by parsing "lastmodified" as a long; for example, a row
	 * at 2000 sorts before a row at 1000 because num2.compareTo(num1) is negative.
	 */
	public class ComparatorHashMap implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			HashMap map1 = (HashMap) o1;
			HashMap map2 = (HashMap) o2;
			String x1 = (String) map1.get("lastmodified");
			String x2 = (String) map2.get("lastmodified");
			Long num1 = new Long(x1);
			Long num2 = new Long(x2);
			// 按修改时间倒序排列
			int flag = num2.compareTo(num1);
			// 时间相同时按字符串比较
			if (flag == 0) {
				flag = ((String) map1.get("lastmodified")).compareTo(((String) map2
						.get("lastmodified")));
			}
			return flag;
		}
	}

	/**
	 * Request code for the video picker started from the header row.
	 */
	public static final int FILE_RESULT_CODE = 1;

	/**
	 * Finds the MediaStore id of a video by its file path and returns its micro thumbnail, or null
	 * when no row matches; if several rows match, the id of the last one is used.
	 */
	public static Bitmap getVideoThumbnail(Context context, String filePath) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID };

		String whereClause = MediaStore.Video.Media.DATA + " = ?";
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, whereClause, new String[] { String.valueOf(filePath) }, null);
		int _id = 0;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		if (cursor.moveToFirst()) {

			int _idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
			int _dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			do {
				_id = cursor.getInt(_idColumn);
				String videoPath = cursor.getString(_dataColumn);
				System.out.println(_id + " " + videoPath);
			} while (cursor.moveToNext());
		}
		cursor.close();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
				_id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
	}


	@Override
	protected void onDestroy() {
		if(maskView != null) {
			maskView.destroy();
		}
		
		clean();
		QComUtils.resetInstanceMembers(this);
		super.onDestroy();
		
		if(adv_banner!=null){
    		adv_banner.destroy();
    	}
		System.gc();
	}

	/**
	 * Drops views, adapters, lists and the database so that nothing outlives the activity, and
	 * recycles the album thumbnail bitmaps still held in mList.
	 */
	public void clean() {
		context =null;
		netableSimpleAdapter.clean();
		netableSimpleAdapter = null;
		listView = null;
		this.list.clear();
		this.list = null;
		handler = null;
		cursor = null;
		if (grid_list != null) {
			grid_list.clear();
			grid_list = null;
		}
		if (gg_adapter != null) {
			gg_adapter = null;
		}
		horizontalListView = null;
		if (mAdapter != null) {
			mAdapter.clean();
			mAdapter = null;
		}
		mMediaDB = null;
		fm_delete = null;
		if (listView != null) {
			listView.setAdapter(null);
			netableSimpleAdapter = null;
		}
		if (horizontalListView != null) {
			mAdapter = null;
		}

		if(photo_listview!=null){
			photo_listview.setAdapter(null);
			listViewActiveAdapter = null;
		    if(mList.size()!=0){
			for(int i=0;i<mList.size();i++){
				ImageInfo imageInfo = mList.get(i);
				// Only bitmaps that exist and are not yet recycled are recycled, and the slot is
				// cleared afterwards.
				if (imageInfo.icon != null && !imageInfo.icon.isRecycled()) {
					imageInfo.icon.recycle();
					imageInfo.icon =null;
			        }
			}
		    }
		    mList.clear();
		    mList = null;
		}
		if (gg_adapter != null) {
			gridView = null;
			gg_adapter.clean();
			gg_adapter = null;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	};

	/**
	 * Runs on a new thread: it queries images ending in jpg, jpeg, png, gif or bmp, newest first,
	 * groups them into albums with ImageCommon.getAlbumsInfo, and reports one ImageInfo per
	 * non-empty album through the callback. A failure in the query or in the grouping ends the
	 * thread quietly with no callback.
	 */
	private void getThumbnailsPhotosInfo(Context context,
			UpdateControl.BaseCallback baseCallback) {

		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Cursor cursor = null;// 每个线程用自己的 cursor
				try {
					String DATA = MediaStore.Images.Media.DATA, 
							where = DATA + " LIKE  '%.jpg'" + " or " + 
										   DATA + " LIKE  '%.jpeg'" + " or " + 
										   DATA + " LIKE  '%.png'" + " or " + 
										   DATA + " LIKE  '%.gif'" + " or " + 
										   DATA + " LIKE  '%.bmp'", 
							sortOrder = "date_modified desc";

					cursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							null, where, null, sortOrder);
				} catch (Exception e) {
					if(cursor!=null){
						cursor.close();
						cursor = null;
					}
					return;
				}
				
				
				HashMap<String, LinkedList<String>> albumsInfo = null;
				try {
					albumsInfo = ImageCommon.getAlbumsInfo(flag, cursor);
				} catch (Exception e) {
					if(cursor!=null){
						cursor.close();
						cursor = null;
					}
					return;
				}
				
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				// Each album entry is a list of "id&path" strings keyed by the album's path; the
				// display name is the last part of that key.
				Iterator iter = albumsInfo.entrySet().iterator();

				while (iter.hasNext()) {

					Map.Entry entry = (Map.Entry) iter.next(); 
					LinkedList<String> album = (LinkedList<String>) entry.getValue(); 
					if (album != null && album.size() > 0) {
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.displayName = new File((String) entry.getKey()).getName();
						imageInfo.picturecount = String.valueOf(album.size());
						String[] albumStr = album.get(0).split("&");
						int len = albumStr.length;
						// An entry without "&" is skipped; for "42&/sdcard/DCIM/Cam/a.jpg", 42
						// becomes the thumbnail id and "/sdcard/DCIM/Cam" becomes the album path.
						if (len>1) {
						String id = album.get(0).split("&")[0];

						String albumpath = album.get(0).split("&")[1];
						albumpath = albumpath.substring(0,
								albumpath.lastIndexOf("/"));

						imageInfo.icon = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
								Integer.valueOf(id),
								MediaStore.Images.Thumbnails.MICRO_KIND,
								new BitmapFactory.Options());
						imageInfo.path = albumpath;
						// The entries are copied into a new list, which becomes the tag that the
						// album-list tap passes to initGridview.
						List<String> list = new ArrayList<String>();
						for (String string : album) {
							list.add(string);
						}
						
						imageInfo.tag = list;
						
						baseCallback.onSuccess(imageInfo);
					}
					}
				
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
					return;
				}
			}

		}).start();
	}
	
	private GridView gridView;
	private FrameLayout fm_gridview;
	private GridViewAdapter gg_adapter;
	private List<String> grid_list = new ArrayList<String>();
	/**
	 * Thumbnail size and spacing in pixels from resources, used to work out the grid's column
	 * count and cell height.
	 */
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	Cursor cursor = null;
	int flag = 1;
	/**
	 * Shows the grid in place of the album list; the adapter gets only the id part of each entry,
	 * while taps read the path part from the same list by position.
	 */
	public void initGridview( Context context ,final List<String> list) {
		try {
			fm_gridview.setVisibility(View.VISIBLE);
			photo_listview.setVisibility(View.GONE);
		} catch (NullPointerException e) {
		}
		
		gg_adapter = new GridViewAdapter(context, getImageIds(list));
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size); 
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

		gridView.setAdapter(gg_adapter);
		// Columns are worked out on layout, once the grid has a width, and only while the adapter
		// still has none set. For example, a width of 720 with size 100 and spacing 20 gives 720 /
		// 120 = 6 columns, each 720 / 6 - 20 = 100 pixels high.
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (gg_adapter.getNumColumns() == 0) {
							final int numColumns = (int) Math.floor(gridView
									.getWidth()
									/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (gridView.getWidth() / numColumns)
										- mImageThumbSpacing;
								gg_adapter.setNumColumns(numColumns);
								gg_adapter.setItemHeight(columnWidth);
							}
						}
					}
				});
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mMediaDB.getClipArray().size() > VideoEditData.MAX_CLIP_NUMBER) {
					Toast.makeText(
							EditorChooseActivity.this,
							getResources().getString(
									R.string.exceed_cliplimit),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The path part of the entry is null when the entry has no "&", and a toast is
				// shown instead of adding it.
				String path = getImagePath(list.get(position));
				if (path == null) {
					Toast.makeText(EditorChooseActivity.this, 
							"Unsupported image format", 
							Toast.LENGTH_SHORT).show();
				}else{
					// A path that Tools cannot give an extension for is also rejected with a
					// toast.
					String extName = Tools.getExtNameFromPath(path);
					if (extName == null) {
						Toast.makeText(EditorChooseActivity.this, 
								"Unsupported image format", 
								Toast.LENGTH_SHORT).show();
					}else{
						
								mMediaDB.addClip(getImagePath(list.get(position)));
								gg_adapter.bitmapManager.getBitmapFromCache("");
								mAdapter.setList(mMediaDB.getClipArray());

								if(horizontalListView.getVisibility() == View.GONE) {
									try {
										horizontalListView.setVisibility(View.VISIBLE);
									} catch (NullPointerException e) {
									}
									
								}
							
					}
				}
				
			}

		});
	}
	
	  /**
	   * Keeps the text before the first "&" of each entry, so "42&/sdcard/a.jpg" gives "42".
	   */
	  private List<String>getImageIds(List<String> albums){
		  List<String> list = new ArrayList<String>();
			for (int i=0;i <albums.size();i++) {
				String id = albums.get(i).split("&")[0];
				list.add(id);
			}
			return list;
	  }
	  
	  /**
	   * Returns the text between the first and second "&", or null when there is none; for
	   * example, "42&/sdcard/a.jpg" gives "/sdcard/a.jpg".
	   */
	  private String getImagePath(String album){
			String[] ss =album.split("&");
			if (ss.length>1) {
				return ss[1];
			}else
				return null;
	  }
	  
	 
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(fm_gridview.getVisibility()==View.VISIBLE){
					try {
						photo_listview.setVisibility(View.VISIBLE);
						fm_gridview.setVisibility(View.GONE);
					} catch (NullPointerException e) {
					}
					return false;
				}else {
					if (!isinput) {
						Intent data = new Intent(context, EditorActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("serializableImgData", mMediaDB);
						data.putExtras(bundle);
						
						setResult(4, data);
					}
					finish();
					return super.onKeyDown(keyCode, event);
				}
			}
			return false;

		}
	  
	  /**
	   * Sends the first clip in the database to TrimActivity, so it must be called only after a
	   * clip has been added; in MP3 mode the "trimaudio" extra is set to 1, and this activity
	   * finishes.
	   */
	  private void enterTrimActivity(){
		  Intent intent = new Intent(context,TrimActivity.class);
			ArrayList<String> playlist = new ArrayList<String>();
			String path = mMediaDB.getClipArray().get(0).path;
			playlist.add(path);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			intent.putExtra("name",
					Tools.getNameFromPath(path));
			intent.putExtra("path", path);
			if(actionType == ONLY_SELECT_ONE_VIDEO_FOR_MP3_TYPE) {
				intent.putExtra("trimaudio", 1);
			}
			startActivity(intent);
			finish();
	  }
}
