/*
 * Lets the user choose one background track for a project that arrives as a MediaDatabase in the
 * launching Intent, either from device audio listed through MediaStore or from the system audio
 * picker. onCreate reads the project and the two volume percentages, creates the single shared
 * MediaPlayer, fills and binds the list, and shows any existing background track in the bottom
 * panel. Tapping a row previews it, its range bar sets music_start and music_end in milliseconds,
 * and its add button writes path and range into the project's BGM entry. The back key, both header
 * buttons and the helper's add result stop playback and return the project with result code 1 to
 * EditorActivity.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;
import com.obsavel.videoeditor.util.MD5;
import com.obsavel.videoeditor.util.MusicSetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Implementing MusicSetHelper.MusicSetListener lets a helper report results through
 * handleInteraction, which previews a track, adds one, or closes the screen.
 */
public class MusicActivityTo extends Activity implements MusicSetHelper.MusicSetListener{
    private Context context;
    private ImageView bt_back,bt_ok;
    private ListView listView;
    private FrameLayout fm_bottom;
    /**
     * One map per device track with keys name, time (mm:ss), path, type and isplay; type and
     * isplay hold the strings "true" or "false", and the adapter is built over this same list
     * object.
     */
    private List<HashMap<String, String>> mlist =new ArrayList<HashMap<String, String>>();
    private List<Integer> mOpenItem = new ArrayList<Integer>();
    /**
     * Filled only by queryMusicFromLocal, keyed by the MD5 of a track path with value 1.
     */
    private HashMap<String,Integer> pathMap = new HashMap<String, Integer>();
    /**
     * Shared by row previews, the picker result and the volume dialog; created in onCreate and
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private String sortColumn = MediaStore.Audio.Media.TITLE;  //用于标识使用那个列名进行排序
    /**
     * Millisecond bounds of the chosen range, computed from range bar values times the duration of
     * whatever source the shared player currently holds; play()'s prepared listener also writes
     * music_end.
     */
    private int music_start, music_end;
    TextView tx_music_add_name,tx_music_add_time,tx_music_info;
    ImageView bt_music_set,bt_music_delete;
    private boolean isplay;
    private String isplaypath= "";
    /**
     * Current selection; starttime and endtime are decimal strings of milliseconds, parsed back
     * with Integer.parseInt before being stored, and set to "" when the track is deleted.
     */
    private String path;
    LinearLayout ln_music_add;
    private String endtime;
    private String name,time,starttime;
    private  MediaDatabase mMediaDB = null;
    NetableSimpleAdapter netableSimpleAdapter;
    /**
     * Percentage split between video sound and music, default 50 each; after the dialog is
     * confirmed the two always add up to 100, and both are sent back in the result Intent.
     */
    private int musicset_video=50;
    private int musicset_voice=50;
    private MusicSetHelper mMusicSetHelper;
    
	/**
	 * Request code for the ACTION_GET_CONTENT audio picker, matched again in onActivityResult.
	 */
	public static final int FILE_RESULT_CODE = 1;	
	private boolean waitingForFile=false;
	/**
	 * Projection used by UriToLocalPath when resolving a content URI to a file path.
	 */
	String[] proj = new String[]{
	        MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATA
	    }; 
    /**
     * Codes stored in MusicInf.fileState; queryMusicFromLocal keeps only rows whose state equals
     * FILE_FORMAT_LEN_OK.
     */
    private final int FILE_FORMAT_LEN_OK = 0;
    private final int FILE_FORMAT_ERROR = 1;
    private final int FILE_LEN_SHORT = 2;
    private final int FILE_CURSOR_ERROR = 3;
    private final int FILE_UNKNOW_ERROR = 4;
    /**
     * Volume fractions from 0 to 1 derived from the percentages, copied into mMediaDB when the
     * dialog is confirmed.
     */
    private float f_music, f_video;
    private MusicSetHelper.MusicSetListener mMusicSetListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.music_activity);
		context=this;
		// mMediaDB must be present in the Intent, because getBGM is called on it below without a
		// null check.
		mMediaDB=(MediaDatabase) getIntent().getSerializableExtra(
                "serializableData");
		musicset_video=getIntent().getIntExtra("musicset_video",50);
		musicset_voice=getIntent().getIntExtra("musicset_voice",50);
		initMediaPlayer();
		// init must run before netRequest, since netRequest binds the adapter to the listView that
		// init looks up.
		init();
		netRequest();

        // With an existing track, its title is looked up in mlist by path; if no row matches, name
        // keeps its previous value. The panel then shows the range length, so start 5000 and end
        // 65000 display as "01:00".
        SoundEntity item=mMediaDB.getBGM();
        if(item!=null)
        {

            String mpath=item.path;
            for (int i = 0; i < mlist.size(); i++) {

                HashMap<String, String> hashMap = mlist.get(i);
                if (mpath.equals(hashMap.get("path")))
                {

                   name = hashMap.get("name");
                    break;
                }
            }

            tx_music_add_name.setText(name);
            tx_music_add_time.setText(toTime(item.end_time-item.start_time));
            tx_music_info.setVisibility(View.GONE);
            // Restores the selection fields from the stored entry so the panel and the fields
            // agree.
            starttime = String.valueOf(item.start_time);
            endtime= String.valueOf(item.end_time);
            path=item.path;
            ln_music_add.setVisibility(View.VISIBLE);
            tx_music_info.setVisibility(View.GONE);
        }   
	}
	/**
	 * Looks up the views and wires the header buttons, the picker row, and the delete and settings
	 * buttons of the bottom panel.
	 */
	public void init() {
		bt_back = (ImageView) findViewById(R.id.bt_music_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer!=null)
			    	mediaPlayer.stop();
			    // Builds the same result as backToEditorActivity: the project, both volume
			    // percentages and result code 1.
			    Intent data = new Intent(context, EditorActivity.class);
			    Bundle bundle = new Bundle(); 
			    bundle.putSerializable("serializableData", mMediaDB);
			    data.putExtras(bundle);
			    data.putExtra("musicset_video",musicset_video);
	            data.putExtra("musicset_voice",musicset_voice);
				setResult(1, data);
				finish();
			}
		});
		bt_ok = (ImageView)findViewById(R.id.bt_music_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Collapses every row before leaving, so no row stays marked as expanded or
				// playing.
				for (int i = 0; i <netableSimpleAdapter.getCount(); i++) {
					HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter.getItem(i);
					hashMap.put("type", "false");	
					hashMap.put("isplay", "false");	
				}
				netableSimpleAdapter.notifyDataSetChanged();
				if(mediaPlayer!=null)
			    	mediaPlayer.stop();
			    Intent data = new Intent(context, EditorActivity.class);
			    Bundle bundle = new Bundle(); 
			    bundle.putSerializable("serializableData", mMediaDB);
			    data.putExtras(bundle);
			    data.putExtra("musicset_video",musicset_video);
	            data.putExtra("musicset_voice",musicset_voice);
				setResult(1, data);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.choosevideo_listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.choosevideo_listview_hearviewmusic, null);
		// The header view takes list position 0, so a tap there opens the picker; taps on other
		// positions are only logged, and row behaviour comes from the listeners set in netRequest.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion,
					long arg3) {					
					 if(postion==0)
				    { 
						 for (int i = 0; i <netableSimpleAdapter.getCount(); i++) {
								HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter.getItem(i);
								hashMap.put("type", "false");	
								hashMap.put("isplay", "false");	
							}
						 netableSimpleAdapter.notifyDataSetChanged();
						 if(mediaPlayer!=null)
							mediaPlayer.stop();	
						 Intent intent = new Intent();  
				         // Asks the system for any audio item; the choice comes back through
				         // onActivityResult under FILE_RESULT_CODE.
				         intent.setType("audio/*");  
				         intent.setAction(Intent.ACTION_GET_CONTENT); 
				         startActivityForResult(intent, FILE_RESULT_CODE);
				    } 
					EdLog.e("cxs", "listView - press postion " + postion);					
			}				
		});
		fm_bottom = (FrameLayout) findViewById(R.id.fm_music_bottom);
		ln_music_add = (LinearLayout) findViewById(	R.id.ln_music_add);
		tx_music_add_name = (TextView) findViewById(R.id.tx_music_add_name);
		tx_music_add_time = (TextView) findViewById(R.id.tx_music_add_time);
		bt_music_delete = (ImageView) findViewById(R.id.bt_music_delete);
		bt_music_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the panel, clears the selection fields and removes the project's
				// background track, then stops the preview only if it is playing.
				ln_music_add.setVisibility(View.GONE);
				tx_music_info.setVisibility(View.VISIBLE);
				starttime = "";
	  	  		endtime = "";
	  	  		path = "";

                SoundEntity item=mMediaDB.getBGM();
                if(item!=null)
                {
                   mMediaDB.deleteBGM(item);
                }
	  	  		 if(mediaPlayer.isPlaying())
	   					mediaPlayer.stop();
			}
		});
		
		bt_music_set = (ImageView) findViewById(R.id.bt_music_set);
		bt_music_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Opens the volume split dialog, which changes musicset_video and musicset_voice
			    // only when confirmed.
			    popupMusicSetDialog();
			}
		});

	  	// Found last; onCreate uses it only after init has returned, and the delete listener reads
	  	// it only at click time.
	  	tx_music_info = (TextView) findViewById(R.id.tx_music_info);
	}
	public void  initMediaPlayer(){
		mediaPlayer = new MediaPlayer();
	}
	/**
	 * stop and reset return the player to idle, the only state in which setDataSource accepts a
	 * new source, and prepare then loads it synchronously. Any failure, such as a bad path or an
	 * unreadable codec, is caught and shown as a toast.
	 */
	private void play(String path) {
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();	
			// The prepared listener is what starts playback, stores the full duration in music_end
			// and records the playing path.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					music_end=mediaPlayer.getDuration();
					isplay=true;
			        isplaypath=path;
				}
				
			});        
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(context,"Not supported audio format!",Toast.LENGTH_SHORT).show();
		}	
	}
	public void pause(){
	      mediaPlayer.pause();
	      isplay=false;
	}
	/**
	 * Stops only a playing player, so calling this twice leaves isplay false and causes no second
	 * stop.
	 */
	public void stop(){
		if(mediaPlayer.isPlaying()){
	       mediaPlayer.stop();
	       isplay=false;   
		}
	}
	/**
	 * Fills mlist synchronously from MediaStore, then binds it with the name and time keys mapped
	 * to the row text views. The onScroll call passes first item 0 and the full count as both
	 * visible and total counts.
	 */
	public void netRequest() {
			getMusicFile(mlist);
			netableSimpleAdapter = new NetableSimpleAdapter(context, mlist,
					R.layout.music_listview_item, new String[] { "name", "time"},
					new int[] { R.id.tx_music_item_name, R.id.tx_music_item_time});
			netableSimpleAdapter.setMusicItemview(true);
			listView.setAdapter(netableSimpleAdapter);
			listView.setOnScrollListener(netableSimpleAdapter);
			netableSimpleAdapter.onScroll(listView, 0, netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
			// Called for each bound row with its adapter position; every call installs new
			// listeners that capture that position and that row's views.
			netableSimpleAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
				@Override
				public void setting(final View v,final int position) {
					final TextView tx_music_start=(TextView)v.findViewById(R.id.tx_music_1);
                    final  TextView tx_music_end=(TextView)v.findViewById(R.id.tx_music_2);
					tx_music_start.setText("00:00");	
					// Shows the duration of the player's current source, which belongs to this row
					// only while this row is previewing.
					tx_music_end.setText(toTime(mediaPlayer.getDuration()));		
				    MusicRangeSeekBar<Number> rangeseekBar=(MusicRangeSeekBar<Number>)v.findViewById(R.id.music_rangeseekbar);
					rangeseekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number>() {
								@Override
								public void rangeSeekBarValuesChanged(MusicRangeSeekBar<Number> rangeSeekBar,
										Number minValue, Number maxValue) {

									// Values are taken as percentages of the player duration: with
									// 200000 ms and a minimum of 25, music_start becomes 50000 and
									// the label shows "00:50".
									music_start=(int) (mediaPlayer.getDuration()*((minValue.floatValue())/100));
									tx_music_start.setText(""+toTime(music_start));  
	                                music_end=(int) (mediaPlayer.getDuration()*((maxValue.floatValue())/100));
									tx_music_end.setText(""+toTime(music_end));  
									EdLog.e("cxs", "minValue="+minValue.floatValue()+"maxValue="+maxValue.floatValue());
								}
							});
					rangeseekBar.setOnLeftRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicLeftRangeSeekBarChangeListener<Number>() {
						@Override
						public void rangeLeftSeekBarValuesChanged(
								MusicRangeSeekBar<Number> rangeSeekBar,
								Number minValue) {
							// Moving the left thumb also seeks the preview to the new start, so
							// the user hears where the range begins.
							music_start=(int) (mediaPlayer.getDuration()*((minValue.floatValue())/100));
							tx_music_start.setText(""+toTime(music_start));  
	                        mediaPlayer.seekTo(music_start);	
						}
					});
					LinearLayout ln = (LinearLayout) v.findViewById(R.id.header);	
					ln.setOnClickListener(new View.OnClickListener() {														
						@Override
						public void onClick(View itemview) {
							// Tapping the expanded row collapses it and stops playback; tapping
							// another row expands it and plays it. Every other row is collapsed in
							// the same pass, so at most one row has type "true".
							for (int i = 0; i < netableSimpleAdapter.getCount(); i++) {
								HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter.getItem(i);
								if (i == position) {
									if (hashMap.get("type").equals("true")) {
										hashMap.put("type", "false");
										mediaPlayer.stop();
										hashMap.put("isplay","false");
									} else {
										hashMap.put("type", "true");
										play(hashMap.get("path"));
										hashMap.put("isplay","true");
									}
								} else {
									hashMap.put("type", "false");
									hashMap.put("isplay","false");
								}
							}
							netableSimpleAdapter.notifyDataSetChanged();
						}
					});
					// Captured for the add button, which reads path, name and time from it on
					// click.
					final HashMap<String, String> hashMap = (HashMap<String, String>) netableSimpleAdapter.getItem(position);
					LinearLayout	footer = (LinearLayout) v.findViewById(R.id.footer);
					ImageView button = (ImageView) v.findViewById(R.id.bt_music_item_add);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The range and track fields are assigned before the extension check,
							// so a rejected file still replaces path and name. Only mp3, aac, 3ga,
							// m4a and 3gp pass; anything else shows a toast and stores nothing.
							starttime = String.valueOf(music_start);
							endtime= String.valueOf(music_end);
							path=hashMap.get("path");
						
							name=hashMap.get("name");
							time=hashMap.get("time");


							String extName = Tools.getExtNameFromPath(path);

							if(extName!=null && (extName.equals("mp3")||extName.equals("aac")||extName.equals("3ga")||extName.equals("m4a")||extName.equals("3gp"))){


							fm_bottom.setVisibility(View.VISIBLE);
							ln_music_add.setVisibility(View.VISIBLE);
							tx_music_add_name.setText(name);
							// Shows the range length, so 10000 to 70000 ms displays as "01:00".
							tx_music_add_time.setText(toTime(music_end-music_start));
							tx_music_info.setVisibility(View.GONE);
							hashMap.put("type", "false");	
							hashMap.put("isplay", "false");	
							netableSimpleAdapter.notifyDataSetChanged();
							mediaPlayer.stop();


                            // The project keeps one background track: a new entry is added with
                            // the player's duration as the full length, otherwise the existing
                            // entry's path and range are changed in place and saved.
                            SoundEntity item=mMediaDB.getBGM();
                            if(item==null)
                            {
                                mMediaDB.addBGM(path,Integer.parseInt(starttime),Integer.parseInt(endtime),mediaPlayer.getDuration(),false);
                            }
                            else
                            {
                                item.path=path;
                                item.start_time=Integer.parseInt(starttime);
                                item.end_time=Integer.parseInt(endtime);
                                mMediaDB.updateBGM(item);
                            }
						}else{
							Toast.makeText(context,"Not supported audio format!",Toast.LENGTH_SHORT).show();
							
						}						
					}
					});						
					// Only the expanded row shows its footer and add button, and its range bar is
					// reset with setMinMaxValue(0.0, 1.0) on every bind.
					if (hashMap.get("type").equals("true")) {
						footer.setVisibility(View.VISIBLE);
						button.setVisibility(View.VISIBLE);
						rangeseekBar.setMinMaxValue(0.0, 1.0);
					} else {
						footer.setVisibility(View.GONE);
						button.setVisibility(View.GONE);
					}				
				}
			});
	}
	/**
	 * Queries all external audio sorted by sortColumn; a null cursor only shows a toast. Each row
	 * becomes a map with its duration formatted by toTime, and rows whose path ends in ".ogg" are
	 * built but not added.
	 */
	private void getMusicFile(List<HashMap<String, String>> list) { 
        Cursor audio = getContentResolver().query( 
                                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,    
                                                null,    null,    null,    sortColumn);
		if(audio==null)
        {
        	Toast.makeText(context,getResources().getString(R.string.nomusic_info),Toast.LENGTH_SHORT).show();
        }

		else
		{	for (int i = 0; i < audio.getCount(); i++) {  
					// The loop runs getCount times from the initial position before the first row,
					// so each moveToNext lands on the next row.
					audio.moveToNext();
					int nameColumn = audio.getColumnIndex(MediaStore.Audio.Media.TITLE);//索引  
					int durationColumn = audio.getColumnIndex(MediaStore.Audio.Media.DURATION); //总播放时长  
					int pathColumn = audio.getColumnIndex(MediaStore.Audio.Media.DATA); //路径  
					String name = audio.getString(nameColumn); 
				    int time= audio.getInt(durationColumn);  
				    String path = audio.getString(pathColumn); 
					HashMap<String, String> nowMap = new HashMap<String, String>(); 
					nowMap.put("name", name);
					nowMap.put("time", toTime(time));	
					nowMap.put("path", path);
					nowMap.put("type", "false");	
					nowMap.put("isplay", "false");	
					if(!path.endsWith(".ogg"))
					     list.add(nowMap);
				}   
				audio.close();
		}
	}
	@Override
	protected void onDestroy() {
		// After release the player cannot be used again, so this must stay the last use of it.
		if(mediaPlayer!=null) {
	    	mediaPlayer.stop();
	    	mediaPlayer.release();
		}
	    super.onDestroy();
	}
	public void onStop()
	{
		super.onStop();
		// Halts the preview when the screen leaves the foreground; play() resets and prepares
		// again before the next start.
		if(mediaPlayer!=null)
	    	mediaPlayer.stop();
	}
    /**
     * Converts milliseconds to "mm:ss" with minutes wrapped modulo 60, so 3725000 ms (62 min 5 s)
     * becomes "02:05" and 0 becomes "00:00".
     */
    public  String toTime(int time) {
		int minute = time / 1000/ 60;
		int second = time / 1000 % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute,second);
	}
    /**
     * Returns the current project and both volume percentages to EditorActivity with result code 1
     * and closes the screen.
     */
    private void backToEditorActivity() {
		Intent data = new Intent(context, EditorActivity.class);
		Bundle bundle = new Bundle(); 
		bundle.putSerializable("serializableData", mMediaDB);
		data.putExtras(bundle);
		data.putExtra("musicset_video",musicset_video);
        data.putExtra("musicset_voice",musicset_voice);
		setResult(1, data);
		finish();
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	  
        // The back key is handled here by stopping the preview and finishing with a result instead
        // of the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {    
        	if(mediaPlayer!=null)
        		mediaPlayer.stop();
        	
        	backToEditorActivity();
        	return false;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
          
    } 
    private String UriToLocalPath(Uri uri){ 
        String path = null; 
        Uri targetUri;
        if(uri.toString().contains("file://")){       	
        	path = uri.toString().split("file://")[1];
        	}
        else {
            if(uri.toString().contains("flg=")){
            	String paramStr = uri.toString().split("flg=")[0];
            	targetUri = Uri.parse(paramStr);
            }
            else targetUri = uri;	
            Cursor cursor = getContentResolver().query(targetUri, proj, null, null, null);
            if (null != cursor) {
                int index = 0;
                for (int i = 0; i < proj.length; i++) {
                    index = cursor.getColumnIndexOrThrow(proj[i]);
                }
                cursor.moveToFirst();
                path = cursor.getString(index);
                if(!cursor.isClosed()){
                	
                cursor.close();
                }
            }
        }
        return path; 
    } 
    
    
    
    /**
     * A null URI gives FILE_CURSOR_ERROR; otherwise path and name come from FileUtils.getPath and
     * Tools.getNameFromPath, and fileState keeps MusicInf's default.
     */
    public MusicInf getMusicFile(Uri uri){
    	MusicInf musicInf = new MusicInf();
    	
    	if(null == uri){
       	musicInf.fileState =  FILE_CURSOR_ERROR;
    	}
    	else{
    	String path = FileUtils.getPath(this,uri);
    		musicInf.path = path;
    		String name = Tools.getNameFromPath(path);
    		musicInf.name = name;
    	}
        return musicInf;
    }

	/**
	 * Turns the cursor's current row into a MusicInf through checks in a fixed order, and each
	 * failure returns at once with only fileState set. DATA must exist and give a path of at least
	 * 5 characters. TITLE, ARTIST, DURATION, _ID and ALBUM_ID are optional. An empty file gives
	 * FILE_FORMAT_ERROR, an unsupported path FILE_UNKNOW_ERROR, and a duration under one second
	 * FILE_LEN_SHORT. Any exception also gives FILE_UNKNOW_ERROR.
	 */
	private MusicInf getFromOtherApp(Cursor audio) {

		MusicInf musicInf = new MusicInf();

		try {
			String path = "";
			String displayName = "";
			String musicName = "";
			String artist = "";
			int duration = 0;
			long albumId = 0;
			long songId = 0;

			if (audio.getColumnCount() > 0) {
				if (audio.getColumnIndex(MediaStore.Audio.Media.DATA) != -1) {
					path = audio.getString(audio.getColumnIndex(MediaStore.Audio.Media.DATA));
				} else {
					musicInf.fileState = FILE_FORMAT_ERROR;
					return musicInf;
				}
			} else {
				musicInf.fileState = FILE_FORMAT_ERROR;
				return musicInf;
			}
			if (path == null || path.length() < 5) {
				musicInf.fileState = FILE_FORMAT_ERROR;
				return musicInf;
			}

			// The file name is the fallback title, so "/sdcard/Music/song.mp3" gives "song.mp3"
			// unless a TITLE column is present.
			displayName = path.substring(path.lastIndexOf("/") + 1,path.length());
			musicName = displayName;
			artist = context.getString(R.string.no_artist);

			if (audio.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
				musicName = audio.getString(audio.getColumnIndex(MediaStore.Audio.Media.TITLE));
			}
			if (audio.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
				artist = audio.getString(audio.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			}

			if (audio.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
				duration = audio.getInt(audio.getColumnIndex(MediaStore.Audio.Media.DURATION));
			}

			if (audio.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
				songId = audio.getLong(audio.getColumnIndex(MediaStore.Audio.Media._ID));
			}
			if (audio.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
				albumId = audio.getLong(audio.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			}

			EdLog.i(null, "song_id=" + songId + "   album_id=" + albumId);

			// MediaStore marks a missing artist with UNKNOWN_STRING, which is replaced by the
			// localized no_artist text just like null.
			if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist))
				artist = context.getString(R.string.no_artist);
			
			if ( path == null || SystemUtility.getFileSize(path) == 0) {// 异常音频文件
				musicInf.fileState = FILE_FORMAT_ERROR;
				return musicInf;
			}
			
			if (!Tools.isSupportMusicFormatForPath(path)) {//不支持的格式路径
				musicInf.fileState = FILE_UNKNOW_ERROR;
				return musicInf;
			}
			if(duration==0){//获取音频播放时长
				// MediaPlayer.create returns null when the source cannot be opened; the resulting
				// exception is caught here, so duration stays 0 and the row fails the one-second
				// check below.
				MediaPlayer mediaPlayer;
				try {
					mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
					duration = mediaPlayer.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
					}
				
			}
			// For example, an 850 ms clip is reported as FILE_LEN_SHORT.
			if(duration<1000){//音频时长小于一秒
				musicInf.fileState = FILE_LEN_SHORT;
				return musicInf;
			}

			musicInf.name = musicName;
			musicInf.artist = artist;
			// Artist also fills albumArtist and musicUser, and the title fills both name and
			// musicName.
			musicInf.time = SystemUtility.getTimeMinSecFormt(duration);
			musicInf.duration = duration;
			musicInf.albumArtist = artist;
			musicInf.express = "";
			musicInf.musicName = musicName;
			musicInf.musicUser = artist;
			musicInf.songId = songId;
			musicInf.albumId = albumId;
			musicInf.path = path;
			musicInf.type = false;
			musicInf.isplay = false;
		} catch (Exception e) {
			e.printStackTrace();
			musicInf.fileState = FILE_UNKNOW_ERROR;
			return musicInf;
		} 
		return musicInf;
	
	}

	/**
	 * Runs the same MediaStore query as the list loader, but passes each row through
	 * getFromOtherApp and keeps only FILE_FORMAT_LEN_OK rows. Each kept path's MD5 goes into
	 * pathMap, and list.add sits outside that check, so a repeated path is still added. A null
	 * cursor throws at getCount, is caught, and yields an empty list; the finally block closes any
	 * open cursor.
	 */
	private ArrayList<MusicInf> queryMusicFromLocal() {
		ArrayList<MusicInf> list = new ArrayList<MusicInf>();
		Cursor audio = null;
		try {
			 audio = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortColumn);

			for (int i = 0; i < audio.getCount(); i++) {
				audio.moveToNext();
				MusicInf mInf = getFromOtherApp(audio);			
				
				if(mInf.fileState!=FILE_FORMAT_LEN_OK)
					continue;

				String pathMd5Key = MD5.toMD5(mInf.path);
				if(!pathMap.containsKey(pathMd5Key)){
				 		pathMap.put(pathMd5Key, 1);
				 	}
				    list.add(mInf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (null != audio && !(audio.isClosed())) {
				audio.close();
				audio = null;
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is only logged; the data null check below is what skips a pick that returns
		// nothing.
		Log.e("MYTEST", "resultCode="+resultCode);
        if(FILE_RESULT_CODE == requestCode){
        	if(null != data){      		
	    	Uri uri = data.getData();    		  
            // A null or empty path is ignored without a message.
            String path = FileUtils.getPath(this, uri);
		    String name = Tools.getNameFromPath(path);
		   
	    	if(path != null && !path.equals("")){   		
	    	  try {
				// The picked file is loaded and started synchronously so its duration is known
				// below; on failure a toast is shown and the method returns before the project is
				// touched.
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();  
				mediaPlayer.start();
			} catch (Exception e) {
				Toast.makeText(context,"Not supported audio format!",Toast.LENGTH_SHORT).show();
				return;
			}
            
				ln_music_add.setVisibility(View.VISIBLE);
				tx_music_add_name.setText(name);
				tx_music_add_time.setText(toTime(mediaPlayer.getDuration()));
				tx_music_info.setVisibility(View.GONE);


                // A picked file always becomes the whole track: start 0 and end equal to its full
                // duration, added or updated in the single BGM entry.
                SoundEntity item=mMediaDB.getBGM();
                if(item==null)
                {
                    mMediaDB.addBGM(path,0,mediaPlayer.getDuration(),mediaPlayer.getDuration(),false);
                }
                else
                {
                    item.path=path;
                    item.start_time=0;
                    item.end_time=mediaPlayer.getDuration();
                    mMediaDB.updateBGM(item);
                }

	    	}
	        	
        	}
        	
        }
	}
	 /**
	  * One seek bar from 0 to 100 splits the volume: progress is the video share and 100 minus
	  * progress is the music share, and both labels follow it while dragging. Cancel leaves the
	  * fields unchanged, though the preview volume may already have been altered.
	  */
	 private void popupMusicSetDialog(){
		    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_voicesetcopy, null);	
			dialog.setView(layout);
			dialog.setTitle(getResources().getString(R.string.config_music));
			final TextView tx_video = (TextView)layout.findViewById(R.id.tx_voice_musicset1);				 
			final TextView tx_voice = (TextView)layout.findViewById(R.id.tx_voice_musicset2);
			tx_video.setText(String.valueOf(musicset_video)+"%");
			tx_voice.setText(String.valueOf(musicset_voice)+"%"); 
			final SeekBar  voice_seekbar= (SeekBar)layout.findViewById(R.id.voice_seekbar);
			voice_seekbar.setMax(100);		
			voice_seekbar.setProgress(musicset_video);
			voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(mediaPlayer!=null) {
							// On release, the music share becomes the preview volume: progress 30
							// gives 70, which becomes 0.7. Progress 100 would mute the music, so
							// it shows a warning and everything goes back to 50.
							float curPos = 100-seekBar.getProgress();
							if(curPos<=0){
								Toast.makeText(context, getResources().getString(R.string.invalid_volume_setting1), Toast.LENGTH_LONG).show();	
								voice_seekbar.setProgress(50);														
								tx_video.setText(String.valueOf(50)+"%");
								tx_voice.setText(String.valueOf(50)+"%");
								curPos = 50;
							}
							f_music=curPos;
							f_music=f_music/100;
							mediaPlayer.setVolume(f_music,f_music);
							Log.e("cxs", "f_voice="+f_music);
						}
				}					
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}					
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {	
					Log.e("cxs", "music_set_progress="+progress);
					if (fromUser){ 	
						tx_video.setText(String.valueOf(progress)+"%");
						tx_voice.setText(String.valueOf(100-progress)+"%");	
				     }
				}
			});									
	        dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirm stores both percentages and both fractions, for example progress 40
					// gives video 0.4 and music 0.6, and writes the fractions into mMediaDB.
					musicset_video = voice_seekbar.getProgress();				
					musicset_voice =100-voice_seekbar.getProgress();
					f_music=100-voice_seekbar.getProgress();
					f_music=f_music/100;
					f_video = voice_seekbar.getProgress();
					f_video =  f_video/100;
					mMediaDB.f_music=f_music;
					mMediaDB.f_video=f_video;					
					dialog.dismiss();							
				}
			});									
	        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});  	
	        dialog.show();
	 }
	 /**
	  * Changes how much the window behind the dialog darkens, from 0 for none to 1 for fully dark.
	  */
	 public static void setDimAmount(Dialog dialog,float dimAmount){  
		 
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
	        lp.dimAmount=dimAmount;  
	        dialog.getWindow().setAttributes(lp);  
	 }  

	
	/**
	 * Dispatches on action. RESULT_CODE_NONE returns the project without the volume extras and
	 * without stopping the player. RESULT_CODE_PLAY previews the MusicInf in the "item" extra.
	 * RESULT_CODE_ADD replaces the background track, takes the volumes from the extras, stops the
	 * preview and returns; it does nothing when data or its extras are missing.
	 */
	@Override
	public void handleInteraction(int result, int action, Intent data) {
		 MusicInf musicInf ;
			Intent backdata;
		 switch (action) {
		  case MusicSetHelper.RESULT_CODE_NONE:
	            backdata = new Intent(context, EditorActivity.class);
			    Bundle bundle1 = new Bundle(); 
			    bundle1.putSerializable("serializableData", mMediaDB);
			    backdata.putExtras(bundle1);
				setResult(1, backdata);
				finish();
				break;
			case MusicSetHelper.RESULT_CODE_PLAY:
				musicInf = (MusicInf) data.getSerializableExtra("item");
			    play(musicInf.path);
				break;
			case MusicSetHelper.RESULT_CODE_ADD:
                if(data!=null && data.getExtras()!=null)
                {


                   SoundEntity sound=(SoundEntity) data.getSerializableExtra("item");
                    SoundEntity item=mMediaDB.getBGM();
                    if(item!=null)
                    {
                        mMediaDB.deleteBGM(item);
                    }
                    mMediaDB.addBGM(sound.path,sound.start_time,sound.end_time,sound.duration,sound.isLoop);

                    // A track used from 0 to its full duration, such as end 180000 with duration
                    // 180000, sets (0,1); any trimmed range, such as a start of 5000, sets (1,1).
                    if(sound.start_time==0 && sound.end_time==sound.duration)
                    {
                     mMediaDB.setBackgroundMusicParam(0,1);
                    }
                    else
                    {
                       mMediaDB.setBackgroundMusicParam(1,1);
                    }
					 // Floats default to 0 and the percentages to 50 when these extras are absent.
					 f_video = data.getExtras().getFloat("f_video");
					 f_music = data.getExtras().getFloat("f_music");
					 musicset_video=data.getIntExtra("musicset_video",50);
					 musicset_voice=data.getIntExtra("musicset_voice",50);
					 if(mediaPlayer!=null)
					    mediaPlayer.stop();
					 backdata = new Intent(context, EditorActivity.class);
				     Bundle bundle2 = new Bundle(); 
				     bundle2.putSerializable("serializableData", mMediaDB);
					 backdata.putExtras(bundle2);
					 backdata.putExtra("musicset_video",musicset_video);
					 backdata.putExtra("musicset_voice",musicset_voice);
					 setResult(1, backdata);
				     finish();
                    }
				    break;
			default:
				break;
		}
		
	}
	    @Override  
	    protected void onPause() {  
	        super.onPause();  
	        // Set every time the activity leaves the foreground, including when the audio picker
	        // opens over it.
	        waitingForFile= true;
	    }  
	    @Override  
	    protected void onResume() {  
	        super.onResume();  
	    }
}
