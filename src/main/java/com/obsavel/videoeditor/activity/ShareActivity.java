/*
 * Runs the screen shown after editing. On creation it reads a path and an export type from the
 * launching intent, shows a banner ad, and, when a type is given, posts work to the main-thread
 * handler that builds an exporter from the serialized edit data and shows its export dialog. When
 * the exporter reports completion, the output file goes to a media scanner, static flags on
 * MainActivity and Tools are set, and the activity opens ExportActivity and finishes. While an
 * exporter exists the back key is routed to it, and helper methods build video SEND intents to
 * hand the file to an app or to list which apps accept it.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.control.SingleMediaScanner;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;

public class ShareActivity extends Activity
{
	/**
	 * Set to this instance in onCreate and cleared in onDestroy, so other code can reach the
	 * running share screen; it holds only the most recently created instance.
	 */
	public static ShareActivity shareactivity;
	/**
	 * Dialog strings loaded from resources in init; they are static, so each new instance
	 * overwrites them.
	 */
	private static String mUpdateTitle = null;
	private static String mSureText = null;
	private static String mCancelText = null;
	/**
	 * Package names compared exactly against ResolveInfo package names when filtering share
	 * targets in getLocalList.
	 */
	private static String FACEBOOK = "com.facebook.katana";
	private static String YOUTUBE = "com.google.android.youtube";
	private static String XIAOYING = "com.quvideo.xiaoying";
	private static String INSTAGRAM = "com.instagram.android";
	private PackageManager mPackageManager;
	private Button bt_back;
	private Handler mHandler;
	private LinearLayout ly_banner;
	private AdView adv_banner;
	private Context context;
	
	/**
	 * Path of the video to share; it starts as the intent's path extra and is replaced by the
	 * exporter's output path on completion, which shareDefault then uses.
	 */
	String mpath;
	/**
	 * -1 means no export was requested and init starts none; 0 selects the MediaDatabase input and
	 * any other value the SerializeEditData input.
	 */
	int exporttype=-1;
	com.example.videoeditordemo.MainActivity exportVideo;
	String Instagram="https://play.google.com/store/apps/details?id=com.instagram.android";
	String youtubeUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube";
	String FacebookUrl = "https://play.google.com/store/apps/details?id=com.facebook.katana";
	/**
	 * scanfile connects this, and SannerClient scans through it and disconnects it.
	 */
	private MediaScannerConnection mediaScanConn=null;
	private SannerClient client=null;
	/**
	 * Directory handed from scanfile to SannerClient; it is read once on connect and then cleared.
	 */
	private File filePath=null;
	private String  fileType=null;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.share_activitynew );
		// Created before init, which posts the export work to it, so the exporter is built only
		// after onCreate has returned.
		mHandler=new Handler();
		context = ShareActivity.this;
		shareactivity = this;
		 mPackageManager = getPackageManager();
		 mpath=getIntent().getStringExtra("path");
		 String itype=getIntent().getStringExtra("exporttype");
		 if(itype!=null){
			 // The extra is a string, so a non-numeric value throws NumberFormatException here and
			 // onCreate fails.
			 exporttype=Integer.valueOf(itype); 
		 }
		 init();
		 ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
		
			// The banner is built in code and placed into ly_banner; onResume, onPause and
			// onDestroy forward lifecycle calls to it, each after a null check.
			adv_banner = new AdView(this);
			adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
			adv_banner.setAdSize(AdSize.BANNER);
		
			adv_banner.setAdListener(new ToastAdListener(this));
			ly_banner.addView(adv_banner);
			// Requests are marked as test requests for the emulator and one listed device.
			AdRequest.Builder builder = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("F9212BA859872E78648FA95EA01D0F44");
			adv_banner.loadAd(builder.build());	
	}
	/**
	 * On connect it walks one level of filePath, scanning each plain file with fileType as the
	 * MIME type and sending each subdirectory back through scanfile, then clears both fields.
	 */
	class SannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		@Override
		public void onMediaScannerConnected()
		{
			Log.e("---------", "media service connected");
			if(filePath!=null&&filePath.isDirectory())
			{
				File[] files=filePath.listFiles();
				if(files!=null)
				{
					for(int i=0;i<files.length;i++)
					{
						if(files[i].isDirectory())
						{
							// scanfile overwrites filePath and calls connect again; the loop keeps
							// iterating its own local files array.
							scanfile(files[i]);
						}
						else
						{
							mediaScanConn.scanFile(files[i].getAbsolutePath(), fileType);
						}
					}
				}
			} 
			// Cleared so a later connect without a fresh scanfile call scans nothing.
			filePath = null;
            fileType = null;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScanConn.disconnect();
		}
	}
	@Override
    public void onResume()
	{
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
		if( adv_banner != null )
			adv_banner.resume();
	}
	
	@Override
    public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause( this );
		if( adv_banner != null )
			adv_banner.pause();
	}
	
	/**
	 * Loads the dialog strings, then, if an export type was given, posts a task that reads the
	 * "date" extra as the type expects, constructs the exporter and shows its dialog, or shows a
	 * failure toast and finishes when construction reports an error.
	 */
	public void init(){
		mUpdateTitle = getResources().getString( R.string.sure_update );
		mSureText = getResources().getString( R.string.sure);
		mCancelText = getResources().getString( R.string.cancel );
		if(exporttype!=-1){
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(exporttype==0){
						MediaDatabase mMediaDB;
						// The cast throws ClassCastException if the extra holds another type.
						mMediaDB=  (MediaDatabase) getIntent().getSerializableExtra( "date" );	 
				        exportVideo=new com.example.videoeditordemo.MainActivity(ShareActivity.this,exporttype, mMediaDB,null);
				       
				    }else{
				    	SerializeEditData editData= (SerializeEditData) getIntent().getSerializableExtra( "date" );
				        exportVideo=new com.example.videoeditordemo.MainActivity(ShareActivity.this,exporttype,null,editData);
				       
				    }
					// Only a construction without error leads to the export dialog; otherwise the
					// user sees a failure toast and the screen closes.
					if(exportVideo.mResultNoError){
						exportVideo.showExportDialog(ShareActivity.this);
					}
					else{
						Toast.makeText(context, ShareActivity.this.getResources().getString( R.string.export_output_faild), Toast.LENGTH_SHORT).show();
						ShareActivity.this.finish();
					}
					// Registered after showExportDialog returns; onComplete records an analytics
					// event, stores the output path, starts a media scan of that file and sets
					// both flags before moving on.
					exportVideo.setOnExportCallback(new com.example.videoeditordemo.MainActivity.ExportCallback() {
						
						@Override
						public void onComplete(String path) {
							MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							mpath = path;
							new SingleMediaScanner(context, new File(mpath));
						             Toast.makeText(context, ShareActivity.this.getResources().getString( R.string.save_video_success)+mpath, Toast.LENGTH_LONG).show();
						             MainActivity.needLoadInterstitialAd = true;
							        Tools.shouldRateAfterExportSuccessful = true;
							        // A result of 0 sends type "video" and 1 sends "audio"; any
							        // other value starts ExportActivity with no type extra.
							        int fileType = Tools.getFileTypeFromName(path);
									Intent intentT1 = new Intent();
									intentT1.setClass(ShareActivity.this, ExportActivity.class);
									if(fileType == 0) {
										intentT1.putExtra("type", "video");
									}else if(fileType == 1) {
										intentT1.putExtra("type", "audio");
									}
									startActivity(intentT1);
									// Finishing removes this screen, so going back from
									// ExportActivity does not return here.
									finish();
						         
							
						}
					});
				}
			});
		}
		
	
	}
	
	@Override
	protected void onDestroy()
	{
		// Asks the exporter to delete its notification before teardown; skipped when no export was
		// started.
		if(exportVideo!=null){
			exportVideo.deleteNotification();
		}
		if( adv_banner != null )
			adv_banner.destroy();
		shareactivity = null;
		super.onDestroy();
		
	}
	
	/**
	 * 直接把视频分享到指定的应用
	 * 
	 * @param resolveInfo
	 */
	public void shareDefault( ResolveInfo resolveInfo )
	{
		try
		{
			Uri uri = Uri.fromFile( new File( mpath ) ); 
			Intent localIntent = new Intent( "android.intent.action.SEND" );
			localIntent.setType( "video/*" );         
			localIntent.putExtra( Intent.EXTRA_STREAM, uri );
			localIntent.putExtra( Intent.EXTRA_TEXT, "" );
			localIntent.setComponent( new ComponentName( resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name ) );
			startActivity( localIntent );                    
		}
		catch( Throwable localThrowable )
		{
			localThrowable.printStackTrace();
			Toast.makeText( context, getResources().getString( R.string.share_fail ), Toast.LENGTH_SHORT ).show();
		}
	}
	
	private List<ResolveInfo> getLocalList()
	{
		Intent sharetypeIntent = new Intent( "android.intent.action.SEND" );
		sharetypeIntent.setType( "video/*" );
		Uri uri = Uri.fromFile( new File( "" ) ); 
		sharetypeIntent.putExtra( Intent.EXTRA_STREAM, uri );
		List<ResolveInfo> shareType = mPackageManager.queryIntentActivities( sharetypeIntent, PackageManager.MATCH_DEFAULT_ONLY );

		List<ResolveInfo> list = new ArrayList<ResolveInfo>();

		List<ResolveInfo> listemailType = getEmailList();

		for( ResolveInfo rInfo : shareType )
		{
			Boolean flag = false;
			for( int i = 0; i < listemailType.size(); i++ )
			{
				if( flag || rInfo.activityInfo.packageName.equals( FACEBOOK ) || rInfo.activityInfo.packageName.equals( YOUTUBE )|| rInfo.activityInfo.packageName.equals( XIAOYING ) )
				{
					break;
				}
				if( listemailType.get( i ).activityInfo.packageName.equals( rInfo.activityInfo.packageName ) )
				{
					list.add( rInfo );
				}
			} 
		}
		return shareType;
	}

	/**
	 * Returns the video SEND handlers whose package also handles a message/rfc822 SEND. Each pair
	 * of matching entries adds one item, so a package with 2 email handlers and 3 video activities
	 * contributes 6 entries.
	 */
	private List<ResolveInfo> getEmailList()
	{
		Intent emailIntent = new Intent( "android.intent.action.SEND" );
		emailIntent.setType( "message/rfc822" );
		List<ResolveInfo> list = mPackageManager.queryIntentActivities( emailIntent, PackageManager.MATCH_DEFAULT_ONLY );

		Intent sharetypeIntent = new Intent( "android.intent.action.SEND" );
		sharetypeIntent.setType( "video/*" );
		Uri uri = Uri.fromFile( new File( "" ) ); 
		sharetypeIntent.putExtra( Intent.EXTRA_STREAM, uri );
		List<ResolveInfo> shareType = mPackageManager.queryIntentActivities( sharetypeIntent, PackageManager.MATCH_DEFAULT_ONLY );
		List<ResolveInfo> emailList = new ArrayList<ResolveInfo>();
		for( int i = 0; i < list.size(); i++ )
		{
			String packageName = list.get( i ).activityInfo.packageName;
			for( int j = 0; j < shareType.size(); j++ )
			{
				ResolveInfo rInfo = shareType.get( j );
				if( rInfo.activityInfo.packageName.equals( packageName ) )
				{
					emailList.add( rInfo );
				}
			}
		}
		return emailList;
	}

	// 查找可分享视频且包名匹配的应用
	private ResolveInfo getApp( Context context, String packageName )
	{
		// Returns the first video SEND handler whose package or activity class name contains
		// packageName as a substring, or null if none does. Flags 0 here, unlike
		// MATCH_DEFAULT_ONLY elsewhere, also admits activities without the default category.
		Intent sharetypeIntent = new Intent( "android.intent.action.SEND" );
		sharetypeIntent.setType( "video/*" );
		List<ResolveInfo> shareType = this.getPackageManager().queryIntentActivities( sharetypeIntent, 0 );
		PackageManager pmannager = getPackageManager();
		List<PackageInfo> packageinfos = getAllApps( context );// 获取全部安装包
		ResolveInfo tempresolveInfo = null;

		for( ResolveInfo resolveInfo : shareType )
		{
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if( activityInfo.packageName.contains( packageName ) || activityInfo.name.contains( packageName ) )
			{
				tempresolveInfo = resolveInfo;
				break;
			}
		}
		return tempresolveInfo;
	}

	/**
	 * 通过Package Manager获取系统安装包信息
	 * 
	 * @return apps
	 */
	public static List<PackageInfo> getAllApps( Context context )
	{

		// Copies every package from getInstalledPackages(0) into a new list, so a caller can
		// change the result without touching the list the manager returned.
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages( 0 );
		for( int i = 0; i < paklist.size(); i++ )
		{
			PackageInfo pak = paklist.get( i );
			apps.add( pak );
		}
		return apps;
	}
	/** 
     * 根据本地clip file Path获取内容提供器中的Video ContentUri 
     */  
    public static String getVideoContentUriFromFilePath(Context ctx,String filePath){  
        // Finds the MediaStore video row whose DATA column matches filePath and appends its _ID to
        // the external video content Uri, so an _ID of 42 gives that Uri's string followed by
        // "/42". The path is the LIKE pattern itself, so % or _ act as wildcards. With no matching
        // row getLong throws, the catch ignores it, the finally closes the cursor, and null is
        // returned.
        ContentResolver mContentResolver = ctx.getContentResolver();
        String videoUriStr=null;
        Cursor cursor = null;
        try{
        	 Uri mBaseUri = MediaStore.Video.Media.getContentUri("external");  
             String[] projection = new String[] {MediaStore.Video.Media._ID };  
             String selection = MediaStore.Video.Media.DATA + " LIKE ?";  
             cursor = mContentResolver.query(mBaseUri, projection, selection,  
                     new String[] { filePath }, null);  
             cursor.moveToFirst();  
             int columnIndex = cursor.getColumnIndex(projection[0]);  
             EdLog.d("cxs", "columnIndex="+columnIndex);
             long videoId = cursor.getLong(columnIndex);  
             cursor.close();  
             if(videoId!=-1){
            	 videoUriStr=mBaseUri.toString()+"/"+videoId;
             }
             EdLog.e("cxs", "videoUriStr="+videoUriStr);
        }catch(Exception e){
        
        }finally{
        	if(cursor!=null&&!cursor.isClosed()){
        		cursor.close();
        	}
        }
         
       return videoUriStr;
    }
    
	public void showDownLoadDialog( final String url )
	{
		// The positive button opens url with ACTION_VIEW; the negative button has no listener and
		// only dismisses.
		AlertDialog.Builder downDialog = new AlertDialog.Builder( context );
		downDialog.setTitle( R.string.editor_text_dialog_title );
		downDialog.setMessage( R.string.share_info6 );
		downDialog.setPositiveButton( R.string.sure, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(url ));
				startActivity( i );
			}
		} );

		// 取消按钮不设监听器
		downDialog.setNegativeButton( R.string.cancel, null );
		// 创建Dialog并显示
		downDialog.create();
		downDialog.show();
		    
	}
	//文件夹扫描
	private void scanfile(File f) {
		// Must be set before connect, because onMediaScannerConnected reads filePath once the
		// connection is up.
		filePath = f;
        mediaScanConn.connect();
	}
	 @Override
	    public boolean onKeyDown( int keyCode, KeyEvent event )
	    {
	    	// While an exporter exists, back is passed to it and false is returned without calling
	    	// super, so back does not close this screen; otherwise default handling applies.
	    	if( keyCode == KeyEvent.KEYCODE_BACK && exportVideo != null)
			{
				exportVideo.callOnKeyDown();
				return false;
			}
	        return super.onKeyDown( keyCode, event );
	    }
}
