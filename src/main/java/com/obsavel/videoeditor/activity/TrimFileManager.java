/*
 * Activity that lets the user browse external storage and pick a file, then returns it to the
 * caller as a result. FileBrowserAdapter fills the list, handles clicks, long clicks and keys, and
 * reports a direct pick through callback, which finishes with result code 2. The choose button
 * instead returns the static music_path and music_title with result code 3. The static mHandler
 * shows or hides that button on messages 0 and 1. The adapter is stopped in both onStop and
 * onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.adapter.FileBrowserAdapter;
import com.obsavel.videoeditor.tool.EdLog;

import java.util.List;

public class TrimFileManager extends Activity implements TrimCallback{
    private static final String TAG = "bb";
    private ListView mFileList;
    private FileBrowserAdapter mFileAdapter;
    private List<String> items = null;
    private List<String> paths = null;
    private String rootPath = "/"; 
    
    /**
     * Static and set outside this class; the choose button reads them, and a null or empty path
     * only shows a toast.
     */
    public static  String music_path;
    public static  String music_title;
      
    Button buttonDCIM;
    private Button bt_back,bt_musicOk;
    /**
     * Static so other classes can post to it; it is null before onCreate and after onDestroy, so
     * senders must check it first.
     */
    public static Handler mHandler;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.fileselect);
            Bundle bundle = getIntent().getExtras();
    		// The caller must pass a type extra holding a decimal integer string, because
    		// Integer.valueOf throws otherwise; the parsed type goes to the adapter.
    		String type_str = bundle.getString("type");
    		int type = Integer.valueOf(type_str);  
    		mFileAdapter = new
    				FileBrowserAdapter(this,Tools.getExternalStoragePath(),type, this);
    		mFileList = (ListView) findViewById(R.id.media_list);
    		mFileList.setAdapter(mFileAdapter);
    		mFileList.setOnItemClickListener(mFileAdapter);
    		mFileList.setOnItemLongClickListener(mFileAdapter);
    	 
     	if (1==Tools.firstUse)   {
    	        Tools.webViewIsProbablyCorrupt(TrimFileManager.this);
    	 }
     	
     	bt_back=(Button)findViewById(R.id.bt_back);
     	bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
     	
    	bt_musicOk=(Button)findViewById(R.id.bt_choose);
     	bt_musicOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EdLog.e("cxs", "music_path="+music_path);
				if(music_path!=null && !music_path.equals("") ){
					Intent i = new Intent(TrimFileManager.this, EditorChooseActivity.class);
					i.putExtra("title", music_title);
					i.putExtra("file", music_path);
					// Result code 3 separates a button-confirmed pick from callback's code 2.
					setResult(3, i);
					finish();
				}
				else{
					// The toast asks the user to choose a song.
					Toast.makeText(TrimFileManager.this, "请选择歌曲", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	
     	mHandler = new Handler(){
    		
    		@Override
    		public void handleMessage(Message msg){
    			if(msg.what==0){
    				bt_musicOk.setVisibility(View.VISIBLE);
    			}
    			else if(msg.what==1){
    				bt_musicOk.setVisibility(View.GONE);
    			}
    		}
    		
    	};
    }
   
	/**
	 * Returns the adapter's pick with result code 2 and closes the activity.
	 */
	public void callback(String path, String title) {
		Intent intent = new Intent(this, EditorChooseActivity.class);
		intent.putExtra("title",title);
		intent.putExtra("file",path);
		setResult(2, intent);
        finish();
	}
	
	public void fmCallback(VedioItem item) {
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The adapter sees each key first; only keys it does not consume reach the default
        // handling.
        if(mFileAdapter.onKey(null, keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFileAdapter != null)
			mFileAdapter.stop();
		// Clearing the static handler keeps later messages from touching this destroyed activity's
		// button.
		mHandler = null;
	}
    @Override
    public void onStop() {
        super.onStop();
        if(mFileAdapter != null)
            mFileAdapter.stop();
    }
}
