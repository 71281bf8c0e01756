package com.obsavel.videoeditor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.activity.MusicInf;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.MusicRangeSeekBar;

import org.melvetor.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 背景音乐设置公用辅助类，操作逻辑包括： 
 * 1.音乐或音效试听播放,停止播放； 
 * 2.音乐设置完成,参数设置或取消音乐，并将音乐添加到背景音乐集合中
 * 
 */
public class MusicSetHelper {
	private MediaPlayer mediaPlayer;
	private Context mContext;
	private WindowManager windowManager;
	private WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
	private LayoutInflater inflater;
	private View rootView;
	private MusicSetListener musicListener;
	private TextView tv_musicsetting_name,//歌曲名称
			tv_music_playtime,//播放时间
			tx_music_starttime,//开始时间
			tx_music_endtime,//结束时间
			tx_voice_musicset1,//音量设置第一个
			tx_voice_musicset2;//音量设置第二个
	private ImageView bt_musicopen_loop;
	private Button bt_musicsetting_item_play;//播放按钮
	private Button bt_musicsetting_add;//添加or确定按钮
	private Button bt_musicsetting_cancel;//取消按钮
	private SeekBar seekBar;
	private MusicRangeSeekBar musicRangeSeekBar;

	private int music_start, music_end;//开始时间，结束时间，单位是毫秒
	private float f_music,//背景音乐音量
			f_video;//原来的音量
 
	private MusicInf mInf;
	private int musicset_video = 50;
	private int musicset_voice = 50;
	private boolean isLoop = true;//是否循环播放
	private boolean isShow = false;//是否显示
	
	/**
	 * 音乐或音效设置类型
	 */
	public final static int RESULT_CODE_NONE = 0;
	public final static int RESULT_CODE_PLAY = 1;
	public final static int RESULT_CODE_ADD = 2;
	
	AlertDialog customDialog; 

	public MusicSetHelper(Context mContext,MediaPlayer mediaPlayer,MusicSetListener listener){
		this.mContext = mContext;
		this.mediaPlayer = mediaPlayer;
		this.musicListener = listener;
		
	}
	
	public void setMusicInf(MusicInf mInf){
		this.mInf = mInf;
	}
	
	public void show(){
		isShow = true;
		OpenMusicSettingDialog();
	}
	
	public void dissDialog(){
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if(customDialog!=null){
			customDialog.dismiss();
		}
	}

	private void initMusicSettingView(View view) {
		tv_musicsetting_name = (TextView) view.findViewById(R.id.tv_musicsetting_name);
		tv_music_playtime = (TextView) view.findViewById(R.id.tv_music_playtime);
		tx_music_starttime = (TextView) view.findViewById(R.id.tx_music_starttime);
		tx_music_endtime = (TextView) view.findViewById(R.id.tx_music_endtime);
		tx_voice_musicset1 = (TextView) view.findViewById(R.id.tx_voice_musicset1);
		tx_voice_musicset2 = (TextView) view.findViewById(R.id.tx_voice_musicset2);
		bt_musicsetting_item_play = (Button) view.findViewById(R.id.bt_musicsetting_item_play);
		bt_musicopen_loop = (ImageView) view.findViewById(R.id.bt_musicopen_loop);
		
		bt_musicsetting_add = (Button) view.findViewById(R.id.bt_dialog_ok);
		bt_musicsetting_cancel = (Button) view.findViewById(R.id.bt_dialog_cancel);
		bt_musicsetting_cancel.setTextColor(mContext.getResources().getColor(R.color.bt_dialog_cancel_color));
		musicRangeSeekBar = (MusicRangeSeekBar) view.findViewById(R.id.music_rangeseekbar);
		seekBar = (SeekBar) view.findViewById(R.id.voice_seekbar);
		
		/* 绑定事件 */
		MusicSettingClickListener setListener = new MusicSettingClickListener();
		bt_musicsetting_cancel.setOnClickListener(setListener);
		bt_musicsetting_add.setOnClickListener(setListener);
		bt_musicsetting_item_play.setOnClickListener(setListener);
		bt_musicopen_loop.setOnClickListener(setListener);
		bt_musicsetting_item_play.setSelected(true);
		/* 设置默认音频 */
		if(mInf!=null){//原音乐设置
			tv_musicsetting_name.setText(mInf.name);
			tv_music_playtime.setText(mInf.time);
			music_end = mediaPlayer.getDuration();
			musicset_video = 50;
		}
		/* 设置滑竿 */
		// Setup the new range seek bar
		musicRangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number>() {
					@Override
					public void rangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, Number minValue, Number maxValue) {
							music_start = (int) (mediaPlayer.getDuration() * (minValue.floatValue() / 100f));
							music_end = (int) (mediaPlayer.getDuration() * (maxValue.floatValue() / 100f));
							EdLog.i("cxs","minValue=" + minValue.floatValue() +
									" maxValue=" + maxValue.floatValue() + " dura="
									+ mediaPlayer.getDuration() + " absoluteMaxValue="
									+ bar.getAbsoluteMaxValue() + " absoluteMinValue="
									+ bar.getAbsoluteMinValue());
							if (Float.valueOf(maxValue.floatValue()) < 5000) {
							}
							final int min_duration =1000;
							if(music_end-music_start<min_duration){
								if(music_start<min_duration){
									music_end = music_end+min_duration;
									musicRangeSeekBar.setNormalizedMaxValue((float)music_end/mediaPlayer.getDuration());
								}else{
									music_start = music_start-min_duration;
									musicRangeSeekBar.setNormalizedMinValue((float)music_start/mediaPlayer.getDuration());
								}
							}
							if(music_end==music_start){
								if(music_start==0){
									music_end = music_start+min_duration;
									musicRangeSeekBar.setNormalizedMaxValue((float)music_end/mediaPlayer.getDuration());
								}else if(music_end==100){
									music_start = music_end-min_duration;
									musicRangeSeekBar.setNormalizedMinValue((float)music_start/mediaPlayer.getDuration());
								}
							}
							
							tx_music_starttime.setText(""+SystemUtility.getTimeMinSecFormt(music_start));
							tx_music_endtime.setText(""+SystemUtility.getTimeMinSecFormt(music_end));
					}
				});
				musicRangeSeekBar.setOnLeftRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicLeftRangeSeekBarChangeListener<Number>() {
					@Override
					public void rangeLeftSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, Number minValue) {
						music_start = (int) (mediaPlayer.getDuration() * (minValue.floatValue() / 100f));
						mediaPlayer.seekTo(music_start);
						if (Float.valueOf(minValue.floatValue()) < 5000) {
						}
						if(music_end==music_start){
							music_end = music_end+1000;
							musicRangeSeekBar.setNormalizedMaxValue((float)music_end/mediaPlayer.getDuration());
						}
						tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
					}
				});
				
				/* 设置当前参数 */
				musicRangeSeekBar.setNormalizedMinValue(0d);//起点
				musicRangeSeekBar.setNormalizedMaxValue(1d);//终点
				music_start = 0;
				music_end = mediaPlayer.getDuration();
				tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
				tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
				tx_voice_musicset1.setText(String.valueOf(musicset_video) + "%");
				tx_voice_musicset2.setText(String.valueOf(100-musicset_video) + "%");
				seekBar.setMax(100);
				seekBar.setProgress(musicset_video);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (mediaPlayer != null) {
							float curPos = 100 - seekBar.getProgress();
							if (curPos <= 0) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.invalid_volume_setting1), Toast.LENGTH_LONG).show();
								seekBar.setProgress(50);
								tx_voice_musicset1.setText(String.valueOf(50) + "%");
								tx_voice_musicset2.setText(String.valueOf(50) + "%");
								curPos = 50;
							}
							f_music = curPos;
							f_music = f_music / 100;
							mediaPlayer.setVolume(f_music, f_music);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						if (fromUser) {
							tx_voice_musicset1.setText(String.valueOf(progress) + "%");
							tx_voice_musicset2.setText(String.valueOf(100-progress) + "%");
						}
						musicset_video = seekBar.getProgress();
						musicset_voice = 100 - seekBar.getProgress();
						f_music = 100 - seekBar.getProgress();
						f_music = f_music / 100;
						f_video = seekBar.getProgress();
						f_video = f_video / 100;
					}
				});
	}


	/***
	 * 点击背景音乐事件
	 */
	private void OpenMusicSettingDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View settingView = inflater.inflate(R.layout.dialog_music_settingcopy, null);

		dialog.setTitle(mContext.getResources().getString(R.string.config_music));
		dialog.setView(settingView);
		dialog.setPositiveButton(mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				DisposeAddevent(mInf, false);
				customDialog.dismiss();
			}

		});
		dialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mediaPlayer.stop();
				customDialog.dismiss();
				musicListener.handleInteraction(RESULT_CODE_NONE, RESULT_CODE_NONE, null);
			}

		});

		customDialog = dialog.create();
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					//关闭窗口
					mediaPlayer.stop();
					customDialog.dismiss();
					musicListener.handleInteraction(RESULT_CODE_NONE, RESULT_CODE_NONE, null);
				}
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});

		initMusicSettingView(settingView);
		customDialog.show();
	}
	
	/**
	 * 根据当前设置生成背景音乐实体并交给监听器处理，不支持的格式只停止播放
	 */
	private void DisposeAddevent(MusicInf item, boolean isFromOtherApp) {
		boolean isAddBackMusic = false;
		String extName = Tools.getExtNameFromPath(item.path);
		if (!Tools.isSupportMusicFormat(extName)) {
			mediaPlayer.stop();
		} else {
			isAddBackMusic = true;
		}
		
		if(isAddBackMusic){
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
			
			/* 完成音乐的选择后,返回一个背景音乐实体 */
			SoundEntity mSound = new SoundEntity();
			/* 媒体设置 */
			mSound.path = item.path;//媒体文件的路径
			mSound.start_time = music_start;
			if (music_end <= music_start) {
				mSound.end_time = mediaPlayer.getDuration();
			} else {
				mSound.end_time = music_end;
			}
			mSound.duration = mediaPlayer.getDuration();
			mSound.isLoop = isLoop;
			/* 将数据传输到Intent */
			Intent data = new Intent();
			data.putExtra("item", mSound);
			item.last_time = System.currentTimeMillis();
			musicListener.handleInteraction(RESULT_CODE_NONE,RESULT_CODE_ADD, data);
		}

		
	}
	
	/**
	 * 设置监听器,必须实现该接口,用来处理结果响应
	 */
	public static interface MusicSetListener {
	   /**
	    * 处理监听的结果
	    * @param result
	    * @param action
	    * @param data
	    */
	   public void handleInteraction(int result,int action,Intent data);
	}
	
	public class MusicSettingClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_musicsetting_item_play:
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						bt_musicsetting_item_play.setSelected(false);
					} else {
						/* 试听时则要传送该音频的路径以播放试听 */
						Intent data = new Intent();
						data.putExtra("item", mInf);
						data.putExtra("musicset_video", musicset_video);
						data.putExtra("musicset_voice", musicset_voice);		
						musicListener.handleInteraction(RESULT_CODE_NONE,RESULT_CODE_PLAY, data);
						bt_musicsetting_item_play.setSelected(true);
					}
				break;
			case R.id.bt_dialog_ok:
				DisposeAddevent(mInf, false);
				if (customDialog != null) {
					customDialog.dismiss();
				}
				break;
			case R.id.bt_dialog_cancel:
				mediaPlayer.stop();
				if (customDialog != null) {
					customDialog.dismiss();
				}
				isShow = false;
				musicListener.handleInteraction(RESULT_CODE_NONE, RESULT_CODE_NONE, null);
			break;
			case R.id.bt_musicopen_loop:
				isLoop = !isLoop;
			default:
				break;
			}
		}

	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
}
