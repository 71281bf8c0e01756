/*
 * Lists folders and media files as rows of an Android list, and handles taps, long presses and the
 * back key on them. setDirectory fills mBack, mTop and mBottom from a directory, using accept as
 * the file filter. It then joins them into mList, which getCount, getItem, getView and the click
 * handlers all index. The row a tap hits decides what happens: open a folder, pass the file to the
 * TrimCallback, view an image, play audio through the shared MediaPlayer, or start an external
 * video player. mHandler takes messages, such as those from the thumbnail loader, that update or
 * remove mList rows on the UI thread.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.videoeditordemo.FfmpegApi;
import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.activity.DbHelper;
import com.obsavel.videoeditor.activity.PlayerEntity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimCallback;
import com.obsavel.videoeditor.activity.TrimFileManager;
import com.obsavel.videoeditor.activity.VedioItem;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.util.Globals;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FileBrowserAdapter
  extends BaseAdapter
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener, FilenameFilter
{
  public static final String LOGTAG = "DANMAKU-FileBrowserAdapter";
  public static final int FOLDER_TYPE = 0;
  public static final int VIDEO_TYPE = 1;
  public static final int AUDIO_TYPE = 2;
  public static final int IMAGE_TYPE = 3;
  
  private LayoutInflater mInflater = null;
  
  /**
   * mList is built as mBack (the optional "Back" row), then mTop (folders), then mBottom (files),
   * so positions in mList follow that order.
   */
  private ArrayList<VedioItem> mBack = new ArrayList<VedioItem>();
  private ArrayList<VedioItem> mTop = new ArrayList<VedioItem>();
  private ArrayList<VedioItem> mBottom = new ArrayList<VedioItem>();
  private ArrayList<VedioItem> mList = new ArrayList<VedioItem>();
  /**
   * Extensions are separated by '#' and checked with indexOf, so any substring of this string
   * counts as a match, not only whole extensions.
   */
  private String mFilter = "3gp#amv#ape#asf#avi#flac#flv#hlv#mkv#mov#mp3#mp4#mpeg#mpg#rm#rmvb#tta#wav#wma#wmv#xml";
  private String mFilterMp4 = "3gp#mp4#m4v";
  Bitmap defaultBitmap = null;
  Bitmap musicBitmap = null;
  Handler mHandler = null;
  private boolean isEnd = false;
  private boolean thumbnailScanning = false;
  
  private int mViewType = -1;
  
  TrimCallback mCallback = null;
 
  
  private String timeLong;
  private String size;
  private DbHelper mDbHelper = null;
  private Context mContext;
  
  private String mCurrentPath;
  private File mCurrentRoot;
  public static final String ROOT_PATH = "/"; 
  
  /**
   * Navigation stops at this path: no Back row, no parent step on the back key, and
   * Tools.allowExit is set true here.
   */
  private String topDirPath = "";
  
  
  public FileBrowserAdapter(Context context, String path, int viewtype, TrimCallback callback){
	  mContext = context;
	  mDbHelper = new DbHelper(mContext);
	  this.mCallback = callback;
	  this.mViewType = viewtype;
	  
	  
	  
	  String exsdcardPathLocal = Tools.getExtStoragesPath();
	  // With a second storage volume reported, navigation may climb to the file-system root;
	  // otherwise it stops at the primary external storage.
	  if(exsdcardPathLocal!=null)
		  topDirPath = ROOT_PATH;
	  else 
		  topDirPath = Tools.getExternalStoragePath();
	  mInflater = LayoutInflater.from(mContext);
	  Resources res = context.getResources();
	  timeLong = res.getString(R.string.timeLong);
	  size = res.getString(R.string.size);
	  if(defaultBitmap == null)
		  defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				  R.drawable.def_preview);
	  if(musicBitmap == null)
		  musicBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				  R.drawable.musicfile);




	  
	  mHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
              // what 0 redraws the list; what 1 renames the row at "index" using the "name" and
              // "path" entries of a HashMap; what 2 removes the row whose index is in msg.obj.
              switch (msg.what) {
              case 0: //update listview
                  if (mList.size() > 0) {
                      EdLog.e("UNIPLAYER", "receive update listview msg");
                      notifyDataSetChanged();
                  }
                  break;
              case 1:
                  HashMap<String,Object> updateMap = (HashMap<String,Object>) msg.obj;
                  int updateIndex =(Integer) (updateMap.get("index"));
                  mList.get(updateIndex).title = updateMap.get("name").toString();
                  mList.get(updateIndex).path = updateMap.get("path").toString();
                  notifyDataSetChanged();
                  break;
              case 2:
                  int currentIndex = (Integer)msg.obj;
                  mList.remove(currentIndex);
                  notifyDataSetChanged();   
              }
          }
      };

      // View type 4 lists items stored in the database instead of scanning a directory.
      if (mViewType == 4)
      {
        setDirectoryFromDB();
      }
      else
      {        
          setDirectory(path);                    
      } 
      
      initMediaPlayer();
  }
  
  private MediaPlayer mediaPlayer;
  private Button bt_musicOk;
  
  public void initMediaPlayer(){
	  mediaPlayer = new MediaPlayer();

  }
 
  /**
   * Resets the shared player before each new source, so a second tap on an audio row replaces the
   * track that is playing; any failure is only printed.
   */
  private void play(String path){
	  try {
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
				
			}
		});
		
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  

  public void pause(){
	  mediaPlayer.pause();

  }
  
  public void stop(){
	  if(!mediaPlayer.isPlaying())
		  return;
	  if( mediaPlayer !=null)
		  mediaPlayer.stop();
  }

  public void setDirectoryFromDB() {
      // getPrivateList fills mList directly, so these items skip the mTop/mBottom split and are
      // only sorted by title.
      mDbHelper.getPrivateList(mList);
      if (mList.size() > 0) {
          Comparator<VedioItem> comparator = new Comparator<VedioItem>(){
              public int compare(VedioItem n1, VedioItem n2)
              {
                  return n1.title.compareToIgnoreCase(n2.title);
              }
          };
          Collections.sort(mList,comparator);
          notifyDataSetChanged();
      }
  }


  public int currentViewType(){
	  return this.mViewType;
  }
  
  /**
   * Rebuilds the listing of the current folder under a new view type, so filtering, sorting and
   * the Back row follow the new mode.
   */
  public void FileBrowserAdapterBack(int viewtype){

	  mViewType = viewtype;
	
	  setDirectory(mCurrentPath);

  }
  
  /**
   * Walks dir and every readable subfolder depth-first, appending matching files to mBottom
   * without clearing it first. The file type each view type accepts: 2 takes video, audio and
   * images; 1, 3, 5 and 6 take video only; 7 takes audio; 8 takes images.
   */
  private void searchDir(final File dir){	  
	  EdLog.e("UNIPLAYER", "searchDir dir:" + dir.getAbsolutePath());
	    // The filter also applies here, so hidden entries and unsupported extensions are skipped
	    // before judgeFileType is called.
	    final File[] files = dir.listFiles(this);
	    if ((files == null)||(files.length<=0)) return ;  
	
		for (File f : files) {
			if(!f.canRead())
				continue;			
			if (f.isDirectory()) {
				if(!f.canRead())
					continue;	
				searchDir(f);
			} else {
			
				try {
					String fName = f.getName();
					 boolean flag = false;
			          EdLog.e("UniPlayer","$$$$$$$$$$$ filename:" + fName);
			          if (mViewType == 2)
			          {
			            if ((judgeFileType(fName) == VIDEO_TYPE) || (judgeFileType(fName) == AUDIO_TYPE) || (judgeFileType(fName) == IMAGE_TYPE))
			            {
			              flag = true;
			            }
			          }
			          else if ((mViewType == 6) || (mViewType == 3) || (mViewType == 5) || (mViewType == 1))
			          {
			            if (judgeFileType(fName) == VIDEO_TYPE)
			            {
			              flag = true;
			            }
			          }
			          else if (mViewType == 7)
			          {
			            if (judgeFileType(fName) == AUDIO_TYPE)
			            {
			              flag = true;
			            }
			          }
			          else if ((mViewType == 8) && 
			          (judgeFileType(fName) == IMAGE_TYPE))
			          {
			            flag = true;
			          }
			          if (flag)
			          {
							String dirpath = f.getPath();
							// Keeps the folder part including the trailing slash, e.g.
							// "/sdcard/DCIM/a.mp4" becomes "/sdcard/DCIM/".
							dirpath = dirpath.substring(0, dirpath.lastIndexOf("/") + 1);
	
						
							VedioItem item;
							PlayerEntity pe ;
							item = new VedioItem();
							pe= new PlayerEntity();
							item.lasttime = f.lastModified();					
							item.path = f.getPath();
							item.title = f.getName();
							item.size = f.length();
							if (item.size == 0)
							{
								item.size = new File(item.path).length();
							}
							item.mimeType = null;
	
							pe.lasttime = item.lasttime;
							pe.path = item.path;
							pe.title = item.title;
							mBottom.add(item);
					}
			        
				} catch (Exception e) {
					EdLog.e("UNIPLAYER", "search camera/edit file error");
				}
			}
		}

  }
  //Lists the entries of path (folders first, then files) and refreshes the adapter
  private void setDirectory(String path) {
      EdLog.e("UNIPLAYER", "setDirectory: " + path);
      Globals.stopGetImage = false;
      mCurrentRoot = new File(path);    
      if(mCurrentRoot ==null)
    	  return;
     
      File[] list = mCurrentRoot.listFiles(this);
      // An empty or unreadable folder leaves the previous listing unchanged, unless it is the
      // primary external storage, which is shown even when empty.
      if ((list == null || list.length == 0) && !path.equals(Tools.getExternalStoragePath())) {
          return;
      }
      if (list == null)
          list = new File[0];
      mBack.clear();
      mTop.clear();
      mBottom.clear();
      mList.clear();
          
      VedioItem item;
      for (File f: list) {
          if (f.isDirectory()) {
              item = new VedioItem();
              item.title = f.getName();
              item.path = f.getPath();
              mTop.add(item);
          }
          
          if (f.isFile()) { 
              item = new VedioItem();
              item.title = f.getName();
              // The path is built from the absolute root, so files get absolute paths even when
              // path was relative.
              item.path = mCurrentRoot.getAbsolutePath() + "/" + f.getName();
              item.size = f.length();
              item.lasttime = f.lastModified();
              mBottom.add(item);
          }
      }
      
      //a-z
      Comparator<VedioItem> comparator = new Comparator<VedioItem>(){
          public int compare(VedioItem n1, VedioItem n2)
          {
              return n1.title.compareToIgnoreCase(n2.title);
          }
      };

      Collections.sort(mTop,comparator);
      Collections.sort(mBottom,comparator);
          
      if(mViewType == 2){
          //new to old
          Comparator<VedioItem> comparator2 = new Comparator<VedioItem>(){
              public int compare(VedioItem n1, VedioItem n2)
              {                
                  // Newest first, comparing lasttime as decimal strings; this matches numeric
                  // order only while both values have the same number of digits.
                  return Long.toString(n2.lasttime).compareToIgnoreCase(Long.toString(n1.lasttime));
              }
          };

          Collections.sort(mTop,comparator2);
          Collections.sort(mBottom,comparator2);            
      }
      
      
      
      mCurrentPath = mCurrentRoot.getAbsolutePath();
      // Only view types 0 and 3 get a parent "Back" row. Its size of 9999 is the marker getView
      // checks at position 0.
      if((mViewType == 0||mViewType==3)&&!mCurrentPath.equals(topDirPath)) {
          item = new VedioItem();
          item.title = mCurrentRoot.getParent();
          item.path = mCurrentRoot.getParentFile().getAbsolutePath();
          item.size = 9999;
          mBack.add(item);
          mList.addAll(mBack);
      }
      
      mList.addAll(mTop);
      mList.addAll(mBottom);
      
      if(!mCurrentPath.equals(topDirPath)&&(mViewType!=2))
          Tools.allowExit = false;
      else
          Tools.allowExit = true;
      
      if (mList.size()<=0) {
          return;
      } else {
          notifyDataSetChanged();
      }
      if (this.mViewType == 7 || this.mViewType == 8)
          return;
      // Starts thumbnail loading for the file rows only; results come back through mHandler. Audio
      // (7) and image (8) views skip this.
      Tools.getThumbnailReal(mContext, mBottom, mHandler, mDbHelper);
  }

  @Override
  public int getCount() {
      return mList.size();
  }

  @Override
  public Object getItem(int position) {
      return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
      return position;
  }
  
  /** 判断文件类型 */
  private int judgeFileType(String filename){ 
      int fileType = -1;
      filename = filename.toLowerCase();

      if(filename.indexOf(".") < 0){  //folder type(目錄)
          fileType = FOLDER_TYPE;
          //video type
      }else if(filename.indexOf(".3gp") >= 0 || filename.indexOf(".mp4") >= 0 ||
              filename.indexOf(".avi") >= 0 || filename.indexOf(".flv") >= 0 ||
              filename.indexOf(".rmvb") >= 0|| filename.indexOf(".mov") >= 0||
              filename.indexOf(".mkv")>=0){
          fileType = VIDEO_TYPE;
          //music type
      }else if(filename.indexOf(".mp3") >= 0 || filename.indexOf(".aac") >= 0 ||
              filename.indexOf(".wma") >= 0 || filename.indexOf(".amr") >= 0){
          fileType = AUDIO_TYPE;
      }else if(filename.indexOf(".jpg") >= 0){
          fileType = IMAGE_TYPE;
      }
      return fileType;
  }

  /**
   * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
   */
  private class ViewHolder {
      public ImageView image = null;
      public TextView title = null;
      public TextView size = null;
  }
  
  @Override
  public View getView(int position, View convertview, ViewGroup parent) {
      ViewHolder holder;
      if (convertview == null) {
          convertview = mInflater.inflate(R.layout.adapter_nativeplayer_video,null);
          holder = new ViewHolder();
          holder.image = (ImageView) convertview.findViewById(R.id.image);
          holder.title = (TextView) convertview.findViewById(R.id.title);
          holder.size = (TextView) convertview.findViewById(R.id.size);
          convertview.setTag(holder);
      } else {
          holder = (ViewHolder) convertview.getTag();
      }
      if (mList.size()==0) return convertview;
      String name = mList.get(position).title;
      int type = judgeFileType(name);

      // The Back row is found by its position plus the 9999 size marker set in setDirectory.
      if (position == 0 && mList.get(position).size == 9999) { //top
          holder.title.setText(mList.get(position).title);  
          holder.size.setText("Back");
          holder.image.setImageResource(R.drawable.floder_back);
      } else if (type == FOLDER_TYPE) {
          holder.title.setText(mList.get(position).title);  
          holder.image.setImageResource(R.drawable.floder);
          holder.size.setText("");
      } else if (type == VIDEO_TYPE) {
          VedioItem vi = null;
          try{
              if(mList!=null&&mList.size()>position){
                  vi = mList.get(position);
              }
          }catch(Throwable e){
              
          }
           if(vi!=null){
               if(vi.thumbnail!=null){
                  holder.image.setImageBitmap(vi.thumbnail);
               }else{
                   holder.image.setImageBitmap(defaultBitmap);
               }
               holder.title.setText(vi.title);
              holder.size.setText(this.size + Tools.formatSize(mContext, vi.size));
          }
      } else if (type == AUDIO_TYPE) {          
          VedioItem vi = null;
          try{
              if(mList!=null&&mList.size()>position){
                  vi = mList.get(position);
              }
          }catch(Throwable e){
              
          }
          if(vi!=null){
              // Each time an audio row is drawn, message 0 is sent to TrimFileManager's handler if
              // it has one.
              if(TrimFileManager.mHandler!=null){
                  TrimFileManager.mHandler.sendEmptyMessage(0);
              }
              holder.image.setImageBitmap(musicBitmap);
              holder.title.setText(vi.title);
              holder.size.setText(this.size + Tools.formatSize(mContext, vi.size));
          }
          
      } else if (type == IMAGE_TYPE) {
          VedioItem vi = null;
          try{
              if(mList!=null&&mList.size()>position){
                  vi = mList.get(position);
              }
          }catch(Throwable e){
              
          }
          if(vi!=null){
        	  
            	 // Image rows decode the full file each time they are drawn; there is no cached
            	 // thumbnail for them.
            	 Bitmap thumbnail = BitmapFactory.decodeFile(vi.path);
                  holder.image.setImageBitmap(thumbnail);
                  
                  holder.title.setText(vi.title);
                  
                  holder.size.setText(this.size + Tools.formatSize(mContext, vi.size));
          }
      }
      else {
          // This covers rows whose name has a dot but no known media extension: they are drawn as
          // folders when the path is a directory, and otherwise left as the recycled view shows
          // them.
          File file = new File(mList.get(position).path);
          if (file.isDirectory()) {
              holder.title.setText(mList.get(position).title);  
              holder.image.setImageResource(R.drawable.floder);
              holder.size.setText("");
          } 
      }
      
      return convertview;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // A folder tap refreshes mList in place. The isFile check that follows runs on the same File
      // object, so it does not re-read the new list.
      File file = new File(mList.get(position).path);
      if(file.isDirectory()) {
          setDirectory(file.getAbsolutePath());
      }
      
      if(file.isFile()) { //selected one file 
          if(mViewType==3){
        	  mCallback.callback(mList.get(position).path, mList.get(position).title);
          }else if(mViewType==5||mViewType==0){
        	  mCallback.callback(mList.get(position).path, mList.get(position).title);
          }else if(mViewType==8){
        	  Intent intent = new Intent(Intent.ACTION_VIEW);
        	  Uri mUri = Uri.parse("file://"+mList.get(position).path);
        	  intent.setDataAndType(mUri, "image/*");
        	  mContext.startActivity(intent);
          }else if(mViewType==7){
        	  // The chosen track is stored in TrimFileManager's static fields before preview
        	  // playback starts, so other code can read the selection.
        	  TrimFileManager.music_title = mList.get(position).title;    	  
        	  TrimFileManager.music_path = mList.get(position).path;
              
        	  play(mList.get(position).path);
        	  EdLog.e("cxs", "音乐");	 	

          }else {
          		// The single-entry playlist always starts at index 0; the player receives it as a
          		// serialized "list" extra along with the file URI and title.
          		int currentPos = position - mTop.size();
                ArrayList<PlayerEntity> playlist = new ArrayList<PlayerEntity>();

                int selected = 0;
                
                PlayerEntity pe;
                pe = new PlayerEntity();
                pe.path = mList.get(position).path;
                pe.title = mList.get(position).title;
                playlist.add(pe);
                selected = 0;     
                Uri uri = Uri.parse("file://" + mList.get(position).path);
                Intent intent = new Intent("com.energysh.nativeplayer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "video/*");
                intent.putExtra("name", mList.get(position).title);
                intent.putExtra("from", "elivetv");
                intent.putExtra("currentPos", selected);
                
                // In the time-sorted view the player is asked to use its alternate decoder.
                if(mViewType == 2){ 
                    intent.putExtra("forcevlc", 1);
                }
                
                // Database items carry a mimeType; an mp4, 3gp or m4v type adds a flag extra for
                // the player.
                if(mViewType == 4){
                    String mimetype = mList.get(position).mimeType;     
                    if(mimetype.equals("mp4")||mimetype.equals("3gp")||mimetype.equals("m4v"))
                        intent.putExtra("unm_mp4_flag", 1);
                }
                
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", playlist);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
          }
      }
  }
  @Override
  public boolean onItemLongClick(AdapterView<?> parent,
          View view, int position, long id) {
      VedioItem vi;
      try{
          vi = mList.get(position);
      }catch(Exception e){
          vi = null;
      }
      
      // Media details are loaded only once per item; after that a codeRate or thumbnail is present
      // and this block is skipped.
      if (vi.codeRate == null&&vi.thumbnail==null){                 
          Bitmap preview = null;
          
          int preview_width = 83;
          int preview_height = 57;
         
          
          try {
              preview = Bitmap.createBitmap(preview_width, preview_height,
                      Bitmap.Config.RGB_565);
              vi.thumbnail = preview;
             
              // Fills the 83x57 RGB_565 bitmap with a frame and returns the duration in
              // milliseconds. The Tools getters then supply bitrate, frame rate and size, with
              // bitrate divided by 1000 for kbps.
              int time = FfmpegApi.getThumbnailExt(preview_width,
                      preview_height, vi);
              vi.codeRate = Tools.getBitrateExt()/1000+"kbps";
              vi.frameRate = Tools.getFramerateExt()+"fps";
              vi.scale = Tools.getVideoWidthExt()+" X "+Tools.getVideoHeightExt();
          
                  // Integer division: 150000 ms gives "2" plus the minutes string, and 45000 ms
                  // gives "45" plus the seconds string.
                  if(time>=1000*60){
                      vi.time = time/1000/60+mContext.getResources().getString(R.string.minutes);
                  }else
                      vi.time = time/1000+mContext.getResources().getString(R.string.second);
                
          }catch (Throwable e) {
              // Any failure, including running out of memory, drops the preview and asks for
              // garbage collection; fields already set on vi stay set.
              preview = null;
              System.gc();
          }
          
          
          if(preview!=null){
              vi.thumbnail=preview;
          }
      }
       if(this.mViewType == 0||this.mViewType==2||this.mViewType==1||this.mViewType ==6){
           // In these view types, long-pressing a name without a dot (a folder) does nothing more.
           if(vi.title.toLowerCase().indexOf(".")<0)
               return true;
           System.out.print("NativeDialog.CreateVideoDialog");
           
       }else if(this.mViewType == 4){
           System.out.print("NativeDialog.CreateVideoDialog");
           
       }else if(this.mViewType==7){
    	   System.out.print("NativeDialog.CreateVideoDialog");
       }else if(this.mViewType==8){
    	   System.out.print("NativeDialog.CreateVideoDialog");
       }
              
      // Always returns true, so a long press never also fires a tap.
      return true;
  }
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
      // In view type 0, back climbs one folder and consumes the key until topDirPath is reached.
      // In other view types it stops audio preview and lets the key go on.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
          if(mViewType==0){
              EdLog.e("uniplayer", "top dir:" + topDirPath);
              if (!mCurrentPath.equals(topDirPath)) {
                  EdLog.e("UNIPLAYER", "mCurrentPath: " + mCurrentPath + "rootpath:" + topDirPath);
                  setDirectory(mCurrentRoot.getParentFile().getAbsolutePath());
                  return true;
              }
          }else {
            stop();
        }
      }
      return false;
  }
  
  public interface LoadedCallback {
      void success(Long resultId);
  }

  @Override
  public boolean accept(File dir, String filename) {
      String name;
      if(filename.startsWith(".")) return false;
      File file = new File(String.format("%s/%s", dir.getAbsolutePath(), filename));
      
      if(file.isHidden()) return false;
      if(file.isDirectory()){
          return true;
      } else {
          name = filename.toLowerCase();
          
          int dot = name.lastIndexOf('.');
          // Rejects "name" (no dot) and "name." (dot at the end) before the extension is cut.
          if(dot<0 || dot==name.length()-1) return false;
          
          String ext = name.substring(dot+1).toLowerCase();
          
          MimeTypeMap mtp  = MimeTypeMap.getSingleton();
          String mt = mtp.getMimeTypeFromExtension(ext);
          
        if(this.mViewType==3||this.mViewType ==5||this.mViewType==1){
            if(ext.equals("mp4")||ext.equals("3gp")||ext.equals("m4v"))
                return true;
            else
                return false;
        }else if(this.mViewType ==7){
            if(ext.equals("amr")||ext.equals("aac")||ext.equals("mp3"))
                return true;
            else 
                return false;
        }
          
          
          if (mFilter.indexOf(ext) >=0 || ((mt!=null)&&mt.startsWith("video")) ||
                  ((mt!=null)&&mt.startsWith("audio"))) {
              return true;
          }else if(ext.equals("jpg"))
        	  return true;
          else {
              return false;
          }
      }
  }

}
