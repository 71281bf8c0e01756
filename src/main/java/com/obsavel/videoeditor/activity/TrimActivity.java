/*
 * Plays one video chosen from the launching intent and lets the user mark a start and end time,
 * then passes that range to Tools.readyForVideoExport with an output path ending in .mp4 or .mp3.
 * onCreate wires things in a fixed order: initTrim and init bind the views, initializeEvents
 * builds mEventHandler, initializeData fills the playlist, and initializeControls registers the
 * surface callback that creates the player once the surface exists. Each player callback is turned
 * into a Message for mEventHandler, which starts playback after preparation, records length and
 * position, and resizes the surface. trim_start, trim_end and mLength, all in milliseconds, are
 * shared by the range bar, the typed-input dialog and the export buttons.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.videoeditordemo.FfmpegApi;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.TrimRangeSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;

/**
 * Implements every player listener interface so createMediaPlayer can register this one instance
 * for all seven callbacks; the View touch/click and SeekBar interface methods further down have
 * empty bodies or return false.
 */
public class TrimActivity extends Activity implements AbsMediaPlayer.OnBufferingUpdateListener,
		AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
		AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener, android.view.View.OnTouchListener, android.view.View.OnClickListener,
		android.widget.SeekBar.OnSeekBarChangeListener {
	/**
	 * Request code that onActivityResult matches before reading the returned extras.
	 */
	public static final int FILE_RESULT_CODE = 1;
	/**
	 * Intent extra key holding the source video path that init reads and puts into inputList.
	 */
	private static String PATH = "path";

	private TextView tx_trim_start;
	private TextView tx_trim_end;
	/**
	 * Trim start in milliseconds; 0 together with trim_end 0 means no range was chosen, which the
	 * export handlers turn into the whole video.
	 */
	private int trim_start;
	/**
	 * Trim end in milliseconds; the progress handler shows mLength in the end label while this is
	 * still 0.
	 */
	private int trim_end;
	private TrimRangeSeekBar<Number> rangeseekBar;
	private SeekBar seekBar;
	private ImageView bt_back;
	private ImageView bt_music_export;
	private ImageView bt_video_export;
	private Button bt_trim_input;
	private Button bt_start;
	private String mpath;
	private String name;
	/**
	 * Holds the single source path from the intent and is passed as the input list to every export
	 * call.
	 */
	private ArrayList<String> inputList = new ArrayList<String>();
	File sddir;
	File sddir_music;
	TextView tx_bar_1;
	TextView tx_bar_2;

	private AdView adv_banner;
	private LinearLayout ly_banner;
	private boolean mAdmobViewVisible = false;

	/**
	 * Aspect modes read by changeSurfaceSize; mAspectRatio starts at SURFACE_NONE, which fits the
	 * video's own width-to-height ratio into the display.
	 */
	private static final int SURFACE_NONE = 0;
	private static final int SURFACE_FILL = 1;
	private static final int SURFACE_ORIG = 2;
	private static final int SURFACE_4_3 = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_16_10 = 5;
	private static final int SURFACE_MAX = 6;

	/**
	 * Message codes posted to mEventHandler by the listener methods; each value is distinct so
	 * handleMessage can route on msg.what.
	 */
	private static final int MEDIA_PLAYER_BUFFERING_UPDATE = 16385;
	private static final int MEDIA_PLAYER_COMPLETION = 16386;
	private static final int MEDIA_PLAYER_ERROR = 16387;
	private static final int MEDIA_PLAYER_INFO = 16388;
	private static final int MEDIA_PLAYER_PREPARED = 16389;
	private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 16390;
	private static final int MEDIA_PLAYER_VIDEO_SIZE_CHANGED = 16391;

	private Handler mHandler;
	private Handler mEventHandler;
	private AbsMediaPlayer mMediaPlayer = null;
	private SurfaceView mSurfaceViewDef;
	private SurfaceHolder mSurfaceHolderDef;
	/**
	 * Read from the "trimaudio" extra in initializeData; 1 hides the video export button, any
	 * other value hides the music export button.
	 */
	private int mTrimAudio = 0;

	private ArrayList<String> mPlayListArray = null;
	/**
	 * Index into mPlayListArray, -1 until initializeData sets it from the intent or to 0 for a
	 * viewed URI.
	 */
	private int mPlayListSelected = -1;
	private ArrayList<String> mNameListArray = null;

	/**
	 * Set only when a default or VLC player reports prepared; startMediaPlayer refuses to start
	 * before it is true.
	 */
	private boolean mMediaPlayerLoaded = false;
	/**
	 * Guards startMediaPlayer so the automatic start happens once per activity instance.
	 */
	private boolean mMediaPlayerStarted = false;
	private boolean isShowOpenglFlag = true;

	private static final int VIDEO_EDIT_DEFAULT_STATE = 0;
	private static final int VIDEO_EDIT_SUBTITLE_STATE = 1;
	private static final int VIDEO_EDIT_TRIM_STATE = 2;
	private static final int VIDEO_EDIT_FILTER_STATE = 3;
	private static final int VIDEO_EDIT_PREVIEW_STATE = 4;
	private int mVideoEditState = VIDEO_EDIT_DEFAULT_STATE;

	/**
	 * Playback position in milliseconds from the latest progress message, -1 before the first one.
	 */
	private int mTime = -1;
	/**
	 * Video length in milliseconds from progress messages; it is the divisor in
	 * invalidateTrimResult and the scale in the range bar listener, so it has to be positive
	 * before either runs.
	 */
	private int mLength = -1;
	private boolean mCanSeek = true;

	/**
	 * Passed as sar_num to changeSurfaceSize on each video size change.
	 */
	private int mAspectRatio = 0;

	AlertDialogUtilInput alertDialogUtil;
	private AudioService audioService = null;
	private int audio_start_time = 5000;
	private int audio_end_time = 0;
	private String inFilePath = null;
	private String inFilePath2 = null;
	private String outFilePath = null;// 输出文件全名

	private String outFilePath2 = null;
	/** 开始时间 */
	private int startTime = 0;
	/** 结束时间 */
	private int endTime = 0;
	private int audioOnly = 0;

	private String music_outFilePath = null;
	private Context context;

	private int mRealWidth;
	private int mRealHeight;
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * While this is 0, changeSurfaceSize may shrink the display height to the surface view's
	 * current height.
	 */
	private int displayWidthFull = 0;
	private int displayHeightFull = 0;
	/**
	 * When positive, changeSurfaceSize uses this and displayHeightGlobal instead of the screen
	 * size.
	 */
	private int displayWidthGlobal = 0;
	private int displayHeightGlobal = 0;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private int mVideoRotate = 0;
	private boolean mRotateChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trim_activity);
		context = this;
		mHandler = new Handler();

		// initTrim runs before init because the typed-input dialog set up in init calls
		// invalidateTrimResult, which needs rangeseekBar and the trim labels.
		initTrim();
		init();
		netRequest();
		// The event handler must exist before any player is created, since every listener method
		// sends to mEventHandler.
		initializeEvents();
		initializeData();
		// initializeData calls finish() when no playlist arrived; returning here keeps the code
		// below from indexing a null or empty list.
		if (isFinishing()) {
			return;
		}
		if (mTrimAudio == 1) {
			bt_video_export.setVisibility(View.GONE);
		} else {
			bt_music_export.setVisibility(View.GONE);
		}
		// Only registers the surface callback; the player itself is built in surfaceCreated once
		// the surface is ready.
		initializeControls();
		String uri = mPlayListArray.get(mPlayListSelected);
		EdLog.e("cxs", "uri=" + uri);
		selectMediaPlayer(uri, false);
		ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
		// The banner is created in code and added to ly_banner; onResume, onPause and onDestroy
		// forward the lifecycle to it.
		adv_banner = new AdView(this);
		adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
		adv_banner.setAdSize(AdSize.BANNER);
		adv_banner.setAdListener(new ToastAdListener(this));
		// 添加到布局
		ly_banner.addView(adv_banner);
		// 发送请求
		adv_banner.loadAd(new AdRequest.Builder().build());
	}

	private AdListener adListener = new AdListener() {

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// Both the ad view and its container are made visible once an ad has loaded.
			adv_banner.setVisibility(View.VISIBLE);
			ly_banner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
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
	 * Shows a single-choice list; tapping an item closes the dialog and exports right away, item 0
	 * with mode 0 and any other item with mode 3.
	 */
	private void trimOptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TrimActivity.this);
		//设置按键单选
		builder.setSingleChoiceItems(R.array.trim_option_dialog_message, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no range chosen the whole video is exported; trim_end stays at
						// mLength afterwards.
						if (trim_start == 0 && trim_end == 0) {
							trim_end = mLength;
						}
						// File name is the base name plus the duration in whole seconds,
						// truncated: 12000 to 47500 ms gives 35500 / 1000 = 35, so "clip_35.mp4"
						// for a source named clip.
						outFilePath = sddir + "/" + Tools.getFileNameNoEx(name) + "_" + (trim_end - trim_start)
								/ 1000 + ".mp4";
						dialog.dismiss();
						if (which == 0) {
							Tools.readyForVideoExport(TrimActivity.this, 0, inputList, outFilePath, "", trim_start,
									trim_end);
						} else {
							Tools.readyForVideoExport(TrimActivity.this, 3, inputList, outFilePath, "", trim_start,
									trim_end);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Reads the name and path extras, makes sure the output folders exist, and wires every button
	 * and the position seek bar.
	 */
	public void init() {
		name = getIntent().getStringExtra("name");
		mpath = getIntent().getStringExtra(PATH);
		inputList.add(mpath);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MMddHHmm");
		sDateFormat.format(new Date());

		LoadProgressDialog(this, "正在剪切...");

		// Exports write into these folders, so both are created up front if absent.
		sddir = new File(VideoEditorApplication.getVideoPath());
		if (!sddir.exists()) {
			sddir.mkdirs();
		}
		sddir_music = new File(VideoEditorApplication.getAudioPath());
		if (!sddir_music.exists()) {
			sddir_music.mkdirs();
		}

		bt_back = (ImageView) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_music_export = (ImageView) findViewById(R.id.btn_music_export);
		bt_music_export.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Playback is paused so the export starts from a still player.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				if (trim_start == 0 && trim_end == 0) {
					trim_end = mLength;
				}
				// Same naming rule as the video export, but with .mp3 in the audio folder,
				// exported with mode 0.
				music_outFilePath = sddir_music + "/" + Tools.getFileNameNoEx(name) + "_" + (trim_end - trim_start)
						/ 1000 + ".mp3";

				Tools.readyForVideoExport(TrimActivity.this,  0, inputList, music_outFilePath, "",
						trim_start, trim_end);
			}
		});

		bt_video_export = (ImageView) findViewById(R.id.btn_video_export);
		bt_video_export.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				trimOptionDialog();
			}
		});

		bt_trim_input = (Button) findViewById(R.id.button_trim_input);
		bt_trim_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records an analytics event each time the typed-input dialog is opened.
				MobclickAgent.onEvent(TrimActivity.this, "CLICK_TRIM_INPUT");
				LayoutInflater factory = LayoutInflater.from(TrimActivity.this);
				// The dialog layout supplies two fields, start and end, both entered in whole
				// seconds.
				final View textEntryView = factory.inflate(R.layout.trim_input, null);
				final EditText startEdit = (EditText) textEntryView.findViewById(R.id.editText1);
				final EditText endEdit = (EditText) textEntryView.findViewById(R.id.editText2);

				AlertDialog.Builder inputDialog = new AlertDialog.Builder(TrimActivity.this);
				inputDialog.setTitle(getResources().getString(R.string.trim_input_title));
				inputDialog.setIcon(android.R.drawable.ic_dialog_info);
				inputDialog.setView(textEntryView);
				// Apply is attached to the negative button slot and cancel to the positive slot;
				// the cancel handler does nothing, so the dialog just closes.
				inputDialog.setNegativeButton(getResources().getString(R.string.trim_input_apply),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								String startString = startEdit.getText().toString();
								String endString = endEdit.getText().toString();
								long startMs = 0;
								long endMs = 0;
								try {
									// An empty start field means 0; an empty end field means the
									// full length.
									if (startString != null && !startString.equals("")) {
										// The int is multiplied by a long, so the product is
										// computed in long and cannot overflow int.
										startMs = Integer.valueOf(startString) * 1000L;
									}
									if (endString != null && !endString.equals("")) {
										endMs = Integer.valueOf(endString) * 1000L;
									} else {
										endMs = mLength;
									}
								} catch (NumberFormatException e) {
									// Any non-numeric or out-of-int entry in either field lands
									// here; -1 makes the range check below fail and show the first
									// error.
									startMs = -1;// 超出 int 的数字，在视频之外
								}
								// Accepts only 0 <= start and end <= mLength, then rejects
								// reversed or equal values; with mLength 60000, entering 10 and 30
								// gives 10000 to 30000 and is applied.
								if (startMs >= 0 && endMs <= mLength) {
									if (startMs > endMs) {
										Toast.makeText(context,
												getResources().getString(R.string.trim_input_error2), Toast.LENGTH_LONG).show();
									} else if (startMs == endMs) {
										Toast.makeText(context,
												getResources().getString(R.string.trim_input_error3), Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(context,
												getResources().getString(R.string.update_trim_hint) + "start:" + startMs
														+ ",end:" + endMs, Toast.LENGTH_LONG).show();
										// The casts lose nothing because both values are bounded
										// by mLength, an int.
										trim_start = (int) startMs;
										trim_end = (int) endMs;
										// Moves the range thumbs and labels to the new values,
										// then seeks the player to the new start so the preview
										// matches.
										invalidateTrimResult();
										if (mMediaPlayer != null) {
											mMediaPlayer.seekTo(trim_start);
										}
									}
								} else {
									Toast.makeText(context, getResources().getString(R.string.trim_input_error1), Toast.LENGTH_LONG)
											.show();
								}
							}
						});
				inputDialog.setPositiveButton(getResources().getString(R.string.trim_input_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {

							}
						});
				inputDialog.show();
			}
		});

		tx_bar_1 = (TextView) findViewById(R.id.tx_bar_1);
		tx_bar_2 = (TextView) findViewById(R.id.tx_bar_2);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the user releases the thumb; progress is in milliseconds because
				// the progress handler sets the bar's max to mLength.
				int progress = seekBar.getProgress();
				mMediaPlayer.seekTo(progress);
				EdLog.e("cxs", "progress=" + progress);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		bt_start = (Button) findViewById(R.id.img_video);
		bt_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles play and pause and swaps the button icon to match; enterVideoEditState
				// returns without action for every state.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
						}
						bt_start.setBackgroundResource(R.drawable.btn_preview_play);
					} else {
						if (mMediaPlayer != null) {
							mMediaPlayer.start();
						}
						bt_start.setBackgroundResource(R.drawable.btn_preview_pause);
						enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
					}
				}
			}
		});

	}

	/**
	 * The range bar works in percent, so times are converted to whole percent of mLength:
	 * trim_start 15000 with mLength 60000 gives 25; integer division truncates, while the labels
	 * show the exact times.
	 */
	private void invalidateTrimResult() {
		int startValue = (trim_start * 100) / mLength;
		int endValue = (trim_end * 100) / mLength;
		rangeseekBar.setSelectedMinValue(new Float(startValue));
		rangeseekBar.setSelectedMaxValue(new Float(endValue));
		tx_trim_start.setText("" + SystemUtility.getTimeString(trim_start));
		tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end));
	}

	public void netRequest() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (adv_banner != null) {
			adv_banner.resume();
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
	protected void onPause() {
		super.onPause();
		if (adv_banner != null) {
			adv_banner.pause();
		}

	}

	public void initSubtitles() {

	}

	/**
	 * Listeners are registered before prepareAsync so the prepared callback cannot be missed;
	 * preparation finishes later and arrives as MEDIA_PLAYER_PREPARED, which leads to
	 * startMediaPlayer.
	 */
	protected void createMediaPlayer(boolean useDefault, String uri, SurfaceHolder holder) {
		mMediaPlayer = AbsMediaPlayer.getMediaPlayer(useDefault);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnProgressUpdateListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.reset();
		mMediaPlayer.setDisplay(holder);
		mMediaPlayer.setDataSource(uri);
		mMediaPlayer.prepareAsync();
		mMediaPlayer.setFrameGrabMode(0);
	}

	/**
	 * Ties the player's life to the surface: created in surfaceCreated, rebound in surfaceChanged,
	 * released in surfaceDestroyed, so leaving and returning to the screen builds a new player.
	 */
	protected void initializeControls() {
		mSurfaceViewDef = (SurfaceView) findViewById(R.id.player_surface_def);
		mSurfaceViewDef.setOnTouchListener(this);
		mSurfaceHolderDef = mSurfaceViewDef.getHolder();
		mSurfaceHolderDef.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolderDef.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				createMediaPlayer(true, mPlayListArray.get(mPlayListSelected), mSurfaceHolderDef);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				mMediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(true);
			}
		});

	}

	/**
	 * Player callbacks are repackaged as Messages so their handling runs on the thread owning
	 * mEventHandler, the main thread where onCreate built it.
	 */
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_BUFFERING_UPDATE;
		msg.arg1 = percent;
		mEventHandler.sendMessage(msg);
	}

	public void onCompletion(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_COMPLETION;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * Returning true marks the error as handled; recovery is done in handleMessage.
	 */
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_ERROR;
		msg.arg1 = what;
		msg.arg2 = extra;
		mEventHandler.sendMessage(msg);
		return true;
	}

	/**
	 * Returning true marks the info event as handled; handleMessage ignores it.
	 */
	public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_INFO;
		msg.arg1 = what;
		msg.arg2 = extra;
		mEventHandler.sendMessage(msg);
		return true;
	}

	public void onPrepared(AbsMediaPlayer mp) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_PREPARED;
		mEventHandler.sendMessage(msg);
	}

	/**
	 * arg1 carries the position and arg2 the length, both in milliseconds, as read back in
	 * handleMessage.
	 */
	public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_PROGRESS_UPDATE;
		msg.arg1 = time;
		msg.arg2 = length;
		mEventHandler.sendMessage(msg);
	}

	public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
		Message msg = new Message();
		msg.obj = mp;
		msg.what = MEDIA_PLAYER_VIDEO_SIZE_CHANGED;
		msg.arg1 = width;
		msg.arg2 = height;
		mEventHandler.sendMessage(msg);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void onClick(View v) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Stops the player's timer first, then releases and clears mMediaPlayer only when its kind
	 * matches isDefault; the surface callback passes true.
	 */
	protected void destroyMediaPlayer(boolean isDefault) {
		EdLog.e("TEST", "$$$ destroyMediaPlayer");
		mMediaPlayer.setTimerStop(true);

		boolean testDefault = isDefMediaPlayer(mMediaPlayer);
		if (isDefault == testDefault) {
			mMediaPlayer.setDisplay(null);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Compares exact class names, so a subclass of DefMediaPlayer would not count as the default
	 * player.
	 */
	private static boolean isDefMediaPlayer(Object obj) {
		return (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0);
	}

	/**
	 * An ACTION_VIEW intent gives a one-item playlist from its data URI; any other intent supplies
	 * the playlist, names and selected index as extras.
	 */
	protected void initializeData() {
		Intent intent = this.getIntent();
		String action = intent.getAction();

		mTrimAudio = intent.getIntExtra("trimaudio", 0);

		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			String uri = intent.getDataString();
			mPlayListSelected = 0;
			mPlayListArray = new ArrayList<String>();
			mPlayListArray.add(uri);
		} else {
			mPlayListSelected = intent.getIntExtra("selected", 0);
			mPlayListArray = intent.getStringArrayListExtra("playlist");
			mNameListArray = intent.getStringArrayListExtra("namelist");
		}

		// Ending here is why onCreate checks isFinishing before reading the playlist.
		if (mPlayListArray == null || mPlayListArray.size() == 0) {
			finish();
		}
	}

	protected void initializeEvents() {
		// Created on the main thread in onCreate, so every case below runs there and may touch
		// views.
		mEventHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MEDIA_PLAYER_BUFFERING_UPDATE:
					break;
				// On completion the player rewinds to the start and the button shows the play icon
				// again.
				case MEDIA_PLAYER_COMPLETION:
					if (mMediaPlayer != null) {
						mMediaPlayer.seekTo(0);
						bt_start.setBackgroundResource(R.drawable.btn_preview_play);
					}
					break;
				case MEDIA_PLAYER_ERROR:
					// For a default player the current item is passed to selectMediaPlayer again
					// with isDefault true; for any other player startMediaPlayer is tried.
					if (isDefMediaPlayer(msg.obj)) {
						selectMediaPlayer(mPlayListArray.get(mPlayListSelected), true);
					} else {
						startMediaPlayer();
					}
					break;
				case MEDIA_PLAYER_INFO:
					break;
				case MEDIA_PLAYER_PREPARED:
					// Only default or VLC players set the loaded flag; startMediaPlayer then
					// starts playback once.
					if (isDefMediaPlayer(msg.obj) || isVlcMediaPlayer(msg.obj)) {
						mMediaPlayerLoaded = true;
					}
					startMediaPlayer();
					break;
				case MEDIA_PLAYER_PROGRESS_UPDATE:
					if (mMediaPlayer != null) {
						// Negative values are ignored; a valid length resets the seek bar's max so
						// its progress stays in milliseconds.
						int curLength = msg.arg2;
						if (curLength >= 0) {
							mLength = curLength;
							tx_bar_2.setText(SystemUtility.getTimeString(mLength));
							seekBar.setMax(mLength);
							// Until an end is chosen, the end label shows the full length.
							tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end == 0 ? mLength : trim_end));
						}
						int curTime = msg.arg1;
						if (curTime >= 0) {
							mTime = curTime;
							tx_bar_1.setText(SystemUtility.getTimeString(mTime));

							seekBar.setProgress(mTime);
						}
					}
					break;
				case MEDIA_PLAYER_VIDEO_SIZE_CHANGED:
					// Each size change recomputes the surface layout from the file's real
					// dimensions and mAspectRatio.
					changeSurfaceSize((AbsMediaPlayer) msg.obj, mSurfaceViewDef, mAspectRatio);
					break;
				}
			}
		};
	}

	protected void selectMediaPlayer(String url, boolean isDefault) {
		// The text after the last dot is lowercased and compared with a fixed set of extensions; a
		// URL without a dot skips the check.
		int curIndex = url.lastIndexOf('.');
		boolean isUseVlc = false;
		if (curIndex != -1) {
			String type = url.substring(curIndex).toLowerCase();
			if ((type.compareTo(".flv") == 0) || (type.compareTo(".hlv") == 0) || (type.compareTo(".m3u8") == 0)
					|| (type.compareTo(".mkv") == 0) || (type.compareTo(".rm") == 0)) {
				isUseVlc = true;
			} else if (type.compareTo(".rmvb") == 0) {
				isUseVlc = true;
			}
		}
		// the default surface is shown for every type, VLC is not used here
		mSurfaceViewDef.setVisibility(View.VISIBLE);
	}

	/**
	 * Matches either of the two VLC player classes by exact name.
	 */
	private static boolean isVlcMediaPlayer(Object obj) {
		return (obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0 || obj.getClass().getName()
				.compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}

	private void enterVideoEditState(int editState) {
		switch (editState) {
		default:
			return;
		}
	}

	public void startPlayer() {
		// Posting through mEventHandler runs the start and icon change on the main thread whatever
		// thread calls this.
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer.start();
				bt_start.setBackgroundResource(R.drawable.btn_preview_pause);
				EdLog.e("cxs", "mMediaPlayer.start");
			}
		});
	}

	protected void startMediaPlayer() {
		// Needs a prepared player and no earlier automatic start; the flag is set so later
		// prepared or error messages do not restart playback.
		if (!mMediaPlayerStarted && mMediaPlayerLoaded && mMediaPlayer != null) {
			mMediaPlayer.start();
			mMediaPlayerStarted = true;
			bt_start.setBackgroundResource(R.drawable.btn_preview_pause);
		}
	}

	// 调整播放窗口大小
	protected void changeSurfaceSize(AbsMediaPlayer mp, SurfaceView surface, int sar_num) {
		int videoWidth;
		int videoHeight;
		// FfmpegApi returns width, height and rotation for the current file; any non-zero rotation
		// swaps width and height for display.
		int[] realWHArray = FfmpegApi.getVideoRealWidthHeight(mPlayListArray.get(mPlayListSelected));
		mRealWidth = realWHArray[0];
		mRealHeight = realWHArray[1];
		mVideoRotate = realWHArray[2];
		if (mVideoRotate == 0) {
			videoWidth = mRealWidth;
			videoHeight = mRealHeight;
		} else {
			videoWidth = mRealHeight;
			videoHeight = mRealWidth;
		}

		// 如果定义了播放窗口的全局宽度和高度，以全局宽度和高度为准
		if (displayWidthGlobal > 0) {
			displayWidth = displayWidthGlobal;
			displayHeight = displayHeightGlobal;
		} else {
			displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		}

		ViewGroup.LayoutParams lp = surface.getLayoutParams();

		int curHeight = surface.getBottom() - surface.getTop();
		// use the view's current height when it is smaller than the display
		if (displayWidthFull == 0) {
			if (curHeight > 0 && curHeight < displayHeight) {
				displayHeight = curHeight;
			}
		}
		int cur_width = -1, cur_height = -1;
		// 16:9, 16:10 and 4:3 set fixed ratios, SURFACE_NONE uses the video's own ratio,
		// SURFACE_ORIG uses the video's pixel size unscaled, and any other mode keeps the display
		// size.
		switch (sar_num) {
		case SURFACE_16_9:
			cur_width = 16;
			cur_height = 9;
			break;
		case SURFACE_16_10:
			cur_width = 16;
			cur_height = 10;
			break;
		case SURFACE_4_3:
			cur_width = 4;
			cur_height = 3;
			break;
		case SURFACE_ORIG: {
			displayWidth = videoWidth;
			displayHeight = videoHeight;
		}
			break;
		case SURFACE_NONE:
			cur_width = videoWidth;
			cur_height = videoHeight;
			break;
		default:
			break;
		}
		// Fits the ratio inside the display: with 1080x800 and a 1920x1080 video, 1.35 is below
		// 1.78, so height becomes 1080 * 1080 / 1920 = 607 in integer math, giving 1080x607.
		if (cur_width > 0 && cur_height > 0) {
			double displayAspectRatio = (double) displayWidth / displayHeight;
			double aspectRatio = (double) cur_width / cur_height;
			if (displayAspectRatio > aspectRatio) {
				displayWidth = displayHeight * cur_width / cur_height;
			} else {
				displayHeight = displayWidth * cur_height / cur_width;
			}
		}
		lp.width = displayWidth;
		lp.height = displayHeight;
		EdLog.e("cxs", "change w h =" + lp.width + ":" + lp.height);
		surface.setLayoutParams(lp);
		surface.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case FILE_RESULT_CODE:
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The returned path, start time and end time arrive as strings and are only
					// logged.
					String musicPath = bundle.getString("path");
					String startTimeString = bundle.getString("starttime");
					String endTimeString = bundle.getString("endtime");

					EdLog.e("cxs", "musicPath=" + musicPath + "---startTimeString=" + startTimeString
							+ "---endTimeString=" + endTimeString);

				}

			}
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only pauses; releasing the player is left to surfaceDestroyed.
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void initTrim() {

		tx_trim_start = (TextView) findViewById(R.id.tx_trim_1);

		tx_trim_end = (TextView) findViewById(R.id.tx_trim_2);
		rangeseekBar = (TrimRangeSeekBar) findViewById(R.id.betweens);
		// The bar reports 0 to 100 percent, converted to milliseconds through mLength: min 20 with
		// mLength 90000 gives trim_start 18000.
		rangeseekBar.setOnRangeSeekBarChangeListener(new TrimRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {

			@Override
			public void rangeSeekBarValuesChanged(TrimRangeSeekBar<Number> bar, Number minValue, Number maxValue,
					int selectThumb) {
				trim_start = (int) ((mLength) * (minValue.floatValue() / 100));
				tx_trim_start.setText("" + SystemUtility.getTimeString(trim_start));

				trim_end = (int) ((mLength) * (maxValue.floatValue() / 100));
				tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end));
				if (mMediaPlayer != null) {
					// Thumb 0 seeks to the new start and any other thumb to the new end, so the
					// preview shows the frame under the dragged thumb.
					if (selectThumb == 0) {
						mMediaPlayer.seekTo(trim_start);

					} else {
						if (mMediaPlayer != null) {
							mMediaPlayer.seekTo(trim_end);
						}
					}

					EdLog.e("TRIM SEEK", "trim_start " + trim_start + ",trim_end " + trim_end);
				}
			}
		});
	}

	/**
	 * 创建一个进度提示（不显示）
	 * 
	 * @param context
	 * @param msgString
	 * @return
	 */
	public static ProgressDialog LoadProgressDialog(Activity context, String msgString) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// A horizontal, determinate bar preset to 100; cancelable lets the back key dismiss it
		// once shown.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(msgString);
		progressDialog.setIcon(android.R.drawable.ic_menu_upload);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(100);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
}
