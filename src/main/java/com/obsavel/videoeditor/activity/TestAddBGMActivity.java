/*
 * Lets the user pick an audio file from external storage through FileBrowserAdapter and set it as
 * the project's background music. The project arrives as a serialized ProjectDatabase extra. When
 * the adapter calls back with a path, a dialog asks for start and end times, adds or updates the
 * BGM entry, and returns the project to the caller with result code 2. A separate button deletes
 * the current BGM, and back also returns the project unless the adapter consumes the key.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;

import com.obsavel.videoeditor.adapter.FileBrowserAdapter;
import org.xvideo.videoeditor.database.ProjectDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

public class TestAddBGMActivity extends Activity 
					implements TrimCallback{
	private FileBrowserAdapter mFileAdapter;
	private ListView mFileList;
	private ProjectDatabase mProjectDB=null;
	private Button mButton=null;
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
		this.setContentView( R.layout.music_file_browser );
		// The adapter starts browsing at the external storage path and reports picked files back
		// through this activity's callback methods.
		mFileAdapter = new FileBrowserAdapter(this, Tools.getExternalStoragePath(), 0, this);
		mFileList = (ListView) this.findViewById( R.id.file_list );
		mFileList.setAdapter( mFileAdapter );
		// The adapter itself handles both item clicks and long clicks.
		mFileList.setOnItemClickListener( mFileAdapter );
		mFileList.setOnItemLongClickListener( mFileAdapter );	
		mButton=(Button)findViewById(R.id.button1);
		mButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mProjectDB is assigned at the end of onCreate, before any click can arrive; if
				// the extra was absent it is null and this call throws.
				SoundEntity soundItem = mProjectDB.getBGM();
				if(soundItem!=null){
					mProjectDB.deleteBGM(soundItem);
					// One fixed message is shown when a BGM was deleted and another when none
					// existed.
					Toast.makeText(TestAddBGMActivity.this, "\u027e\ufffd\ufffd\ufffd\u02f1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(TestAddBGMActivity.this, "\u00fb\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mProjectDB = (ProjectDatabase)getIntent().getSerializableExtra("serializableData");  
	}
	
	
	/**
	 * Puts the project, possibly changed here, back under the same serializableData key and sets
	 * result code 2 so the caller can read the changes; setResult only delivers the intent as data
	 * and does not start EditorActivity.
	 */
	private void back2EditorActivity() {
		Intent returnIntent = new Intent(this,EditorActivity.class);  
        Bundle bundle = new Bundle();     
        bundle.putSerializable("serializableData", mProjectDB);
        returnIntent.putExtras(bundle);  
        this.setResult(2,returnIntent);    
        finish();  
	}
	//callback override from TrimCallback interface
	@Override
	public void fmCallback(VedioItem val) {
	}
	public void callback(final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		LinearLayout dialog = (LinearLayout)inflater.inflate(R.layout.test_addmusicdialog,null);    //获取自定义布局
		builder.setView(dialog);
		TextView pathtext=(TextView)dialog.findViewById(R.id.textView2);
		pathtext.setText(path);
		final EditText startText=(EditText)dialog.findViewById(R.id.editText1);
		final EditText endText=(EditText)dialog.findViewById(R.id.editText2);
		
		builder.setPositiveButton("确定", 
				new DialogInterface.OnClickListener()   
        { 
			public void onClick(DialogInterface dialog, int which)   
            { 
            	String startStr=startText.getText().toString();  
            	String endStr=endText.getText().toString();  
            	int start, end;
            	// Empty or non-numeric input such as "1.5" shows input_invalid and returns without
            	// saving; the dialog still closes.
            	try {
            		start = Integer.parseInt(startStr);
            		end = Integer.parseInt(endStr);
            	} catch (NumberFormatException e) {
            		Toast.makeText(TestAddBGMActivity.this, getResources().getString(R.string.input_invalid), Toast.LENGTH_LONG).show();
            		return;
            	}
            	SoundEntity soundItem = mProjectDB.getBGM();
            	if(soundItem==null){
            		// The fourth argument also receives end.
            		mProjectDB.addBGM(path, start, end, end, false);
            		Toast.makeText(TestAddBGMActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b5\u0131\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
            	}else{
            		// An existing entry is changed in place, keeping its other fields, and then
            		// stored through updateBGM.
            		soundItem.path = path;
    				soundItem.start_time = start;
    				soundItem.end_time = end;
            		mProjectDB.updateBGM(soundItem);
            		Toast.makeText(TestAddBGMActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u02f1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
            	}
            	// Reached only after an add or update; the invalid-input branch returned earlier
            	// and leaves the browser open.
            	back2EditorActivity();
            } 
        });

 		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		});
 		builder.show();	
	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The adapter gets first chance at every key; only when it declines does back return the
		// project, and the event then still goes to super.
		if( mFileAdapter.onKey( null, keyCode, event ) )
		{						
			return true;
		}
		else if( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{
			back2EditorActivity();
		}
		return super.onKeyDown( keyCode, event );
	}


	@Override
	public void callback(String path, String faceID) {
		callback(path);
	}
}
