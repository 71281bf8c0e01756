/*
 * Hosts the clip editor: it takes a MediaDatabase from the launching intent, plays its clips one
 * after another on SurfaceViews, and draws text over the picture with a GL view (glSurfaceView).
 * It also runs trimming, subtitle placement, background music, image rotation, photo durations and
 * export. Every player callback is only wrapped in a Message and posted to mEventHandler, so seek
 * bar updates, clip length bookkeeping and the hand-off to the next clip all run on the main
 * thread. Switching clips works through the surfaces: hiding a surface destroys its player, and
 * with mChangingVideo set, surfaceDestroyed posts message 0 to mReplayHandler, which makes the
 * next clip's surface visible so that surfaceCreated builds a new player. mCurClip, mMediaPlayer,
 * mMediaDB, the pending trim and text times and the istrimShow/istextShow flags are shared by all
 * handlers. onCreate must load mMediaDB and set the extra state before initializeControls creates
 * the surfaces.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.XVideo.IceCream.InstaCamRS;
import com.example.videoeditordemo.FfmpegApi;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.mBaseAdapter;
import com.obsavel.videoeditor.guide.MaskModel;
import com.obsavel.videoeditor.tool.EdLog;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.SlidingLayout;
import com.obsavel.videoeditor.tool.TextEditView;
import com.obsavel.videoeditor.tool.TextEditViewItem;
import com.obsavel.videoeditor.tool.TextRangeSeekBar;
import com.obsavel.videoeditor.tool.TrimRangeSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ljh.opengl.command.GLFont;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.PicMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayerv6;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * One object receives every player event; each listener method below only packs its arguments and
 * the source player into a Message for mEventHandler, so all UI changes happen on the thread that
 * created that handler.
 */
public class EditorActivity extends Activity implements AbsMediaPlayer.OnBufferingUpdateListener,
        AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener, AbsMediaPlayer.OnImageSizeChangedListener,
        AbsMediaPlayer.OnOutOfMemoryErrorListener, View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextRangeSeekBar.drawGraphics {
    /**
     * These panels are shown and hidden as a group by enterVideoEditState, HidetrimUI, HidetextUI
     * and onKeyDown to switch between the preview, trim and text layouts.
     */
    private LinearLayout ln_top_trim, ln_seekbar, ln_bottom_trim, ln_bottom_text,
            ln_editor_color,
            ln_editor_color_hsview, ln_editor_font_hsview, ln_top_music, ln_top_rotate, ln_top_gallery;
    /**
     * ln_b_fx is assigned only in initFx, so every place that hides it checks it for null first.
     */
    LinearLayout ln_b_fx, ln_record;

    private LinearLayout ln_top_accuratetrim;
    private FrameLayout fm_editor, fm_title_trim, fm_title_text, fm_title_editor, fm_title_record, fm_delete;
    private ImageView bt_back, bt_export, bt_start, bt_trim_ok, bt_trim_cancel, img_fx;
    private TextView tx_trim_start, tx_trim_end, tx_text_start, tx_text_end;
    TextView tx_bar_1, tx_bar_2, tx_record1, tx_record2;
    SeekBar seekbar, fontSeekBar;
    /**
     * Its selected values are percentages from 0 to 100 of mLengthReal; the trim listener turns
     * them into milliseconds, for example 25 of 20000 ms gives 5000 ms.
     */
    private TrimRangeSeekBar<Number> rangeseekBar;
    /**
     * Its selected values are percentages of mLength (the current clip's available duration),
     * which the range listener turns into text start and end times in milliseconds.
     */
    private TextRangeSeekBar<Number> rangeseekBar_text;
    private SlidingLayout slidingLayout, slidingLayout_fx;
    private Button bt_color, bt_font, bt_text_ok, bt_record_music_set, bt_record_ok, bt_record_delete, bt_record;
    private Button bt_trim_input;
    long bt_record_downtime;

    private SlidingAdapter adapter;
    private SlidingFxAdapter adapter_fx;

    /**
     * Static references to the most recently created instance, assigned in onCreate, so the
     * adapters and the text views are built with this activity as their context.
     */
    public static EditorActivity editorActivity;
    private String title;
    mBaseAdapter mAdapter;
    HorizontalListView horizontalListView;
    // 采用插件化，的三种MediaPlayer
    private SurfaceView mSurfaceViewVlc;
    private SurfaceHolder mSurfaceHolderVlc;
    private SurfaceView mSurfaceViewDef;
    private SurfaceHolder mSurfaceHolderDef;
    private SurfaceView mSurfaceViewImg;
    private SurfaceHolder mSurfaceHolderImg;

    /**
     * fm_text_edit holds the TextEditView of the current clip; fm_editor_glview hosts
     * glSurfaceView, which onPause removes and onResume adds back.
     */
    private FrameLayout fm_text_edit, fm_editor_glview = null;
    /**
     * Tracks whether glSurfaceView is attached to fm_editor_glview, so onResume adds it again only
     * after onPause has removed it.
     */
    private boolean mTextSurfaceViewExist = true;
    /**
     * One TextEditView per clip, keyed by the string form of the clip's hashCode, so returning to
     * a clip brings back its text strips.
     */
    HashMap<String, TextEditView> map_text_edit;
    private TextEditView texteditview;
    /**
     * Volume settings that start at 50, are sent to MusicActivityTo and are replaced from that
     * activity's result in onActivityResult.
     */
    private int voiceset_video = 50, voiceset_voice = 50;
    private int musicset_video = 50, musicset_voice = 50;
    private float f_voice, f_music, f_video = 1;
    /**
     * Pending trim points in milliseconds within the clip; they change on slider moves and dialog
     * input and reach the clip only when the trim OK button calls updateTrimDuration.
     */
    private int trim_start;
    private int trim_end;
    /**
     * Text range in milliseconds, measured from the start of the clip's available part, so seeks
     * add the clip's trim start before reaching the player.
     */
    private int text_start;
    private int text_end;
    /**
     * Loop bounds for the music player watched by AudioTimerTask; PreparedListener sets music_end
     * to the track's full duration.
     */
    private int music_start;
    private int music_end;
    /**
     * A platform MediaPlayer used only by play and AudioTimerTask for music; it is separate from
     * mMediaPlayer, which plays the clips.
     */
    private MediaPlayer mediaPlayer;
    boolean isLoop = true;
    private Timer mTimer = null;
    private AudioTimerTask mTimerTask = null;
    private final int REFRESH_PLAY_STATE_TIME = 250;// 刷新播放状态的时间间隔
    private boolean isRecording, isRecordplay, isRecordload;
    private boolean isrecordShow, istrimShow, istextShow;
    private boolean mAllowPlayPause = true; // 当清除过的时候错误的时候不予许播放，直到获取到长度
    /**
     * The starting size matches the initial progress of fontSeekBar, so the slider and the first
     * added text agree.
     */
    private int fontsize = 50;
    /**
     * An index into the color swatch list built by netRequest, not a color value; the swatch's
     * position in slidingLayout becomes this value.
     */
    private int fontcolor;

    public static Context context;
    public static int screenWidth, screenHeigh;
    private boolean mDemoTesting = false;
    /**
     * selectedMode is the mute choice shown as checked in setVideoMuteDialog; selectedExportMode
     * is the item checked when the export size dialog opens.
     */
    private int selectedMode, selectedExportMode;
    private int mFilterMode = 0;

    /**
     * The current clip's player; a new one is created in each surfaceCreated and set to null when
     * destroyMediaPlayer releases it, so every use must check for null.
     */
    private AbsMediaPlayer mMediaPlayer = null;
    private TextGLSurfaceView glSurfaceView = null;
    /**
     * Set when a player is created and cleared once a progress update has passed the surface's
     * screen position to glSurfaceView, so the overlay geometry is computed once per player.
     */
    private boolean textRenderNeedReset = true;
    private boolean mMediaPlayerLoaded = false;
    private boolean mMediaPlayerStarted = false;
    int start_recordtime;
    private LinearLayout adMobLayout = null;
    private boolean mAdmobViewVisible = false;
    private MediaDatabase mMediaDB = null;
    private MediaClip mCurClip = null;
    /**
     * True while one clip is being swapped for another; the surfaceDestroyed callbacks and PlayImg
     * check it to post the message that loads the next clip, and clear it so the load is posted
     * only once.
     */
    private boolean mChangingVideo = false;
    private AdView adv_banner;
    private LinearLayout ly_banner;
    private boolean isShowOpenglFlag = true;
    /**
     * The text entity being edited; the font, color and range controls all write into it, and null
     * means no text is selected.
     */
    TextEntity findtext;
    TextEditViewItem textItem;
    int rc_start;
    int rc_end;
    float rc_min;
    float rc_max;
    String[] muteMode;
    List<HashMap<String, String>> list_fx;
    private String[] text_fx;
    private String mpath;
    private InstaCamRS mInstaCamRS;
    int localDuration = 0;

    /**
     * The editor mode; onCreate sets it to VIDEO_EDIT_EXTRA_STATE before initializeControls, which
     * is what makes the image surface and GL view get created.
     */
    private int mVideoEditState = VIDEO_EDIT_DEFAULT_STATE;

    private static final int VIDEO_EDIT_DEFAULT_STATE = 0;

    private static final int VIDEO_EDIT_SUBTITLE_STATE = 1;

    private static final int VIDEO_EDIT_TRIM_STATE = 2;

    private static final int VIDEO_EDIT_FILTER_STATE = 3;

    private static final int VIDEO_EDIT_PREVIEW_STATE = 4;

    private static final int VIDEO_EDIT_SUBTITLE_PREVIEW_STATE = 5;

    private static final int VIDEO_EDIT_EXTRA_STATE = 6;

    /**
     * Playback position in milliseconds shown by tx_bar_1 and the seek bar; -1 until the first
     * progress update arrives.
     */
    private int mTime = -1;

    /**
     * Range of the seek bar: the project's total duration during preview, or the current clip's
     * length while trimming or editing text.
     */
    private int mLength = -1;

    /**
     * Length reported by the first progress update after a clip is selected; trim percentages and
     * accurate trim input are measured against it.
     */
    private int mLengthReal = 0;

    /**
     * Reset to 0 by selectMediaPlayerNew and set to 1 by the first following progress update,
     * which is the only update that records mLengthReal.
     */
    private int mGetDurationOK = 0;

    private boolean mCanSeek = true;

    /**
     * Stays 0 (SURFACE_NONE), so the surface sizing code fits the display to the video's own
     * aspect ratio.
     */
    private int mAspectRatio = 0;

    private AudioService audioService = null;

    /**
     * Set right after bindService, before onServiceConnected has set audioService, so
     * stopAudioService still unbinds when the connection has not arrived yet.
     */
    private boolean audioServiceBound = false;

    private int audio_start_time = 5 * 1000, audio_end_time = 0;

    /**
     * Image dimensions from the last image size callback; changeSurfaceSizeImage swaps them when
     * mVideoRotate is non-zero.
     */
    private int mImageWidth = 0;

    private int mImageHeight = 0;

    private int mVideoRotate = 0;

    private boolean mRotateChanged = false;

    private int mErrorCount = 0;

    /**
     * Units are pixels; displayWidth and displayHeight are working values, and the Global pair is
     * fixed by the first clip sized so that all later clips use one output size.
     */
    private int displayWidth = 0;// 单位是像素
    private int displayHeight = 0;// 单位是像素
    private int displayWidthFull = 0;
    private int displayHeightFull = 0;
    private int displayWidthGlobal = 0;
    private int displayHeightGlobal = 0;
    private int mVideoFileSize = 0;

    /**
     * Set to 1 after changeSurfaceSize changes the video surface's layout and back to 0 when
     * surfaceChanged binds the resized holder.
     */
    private int surfaceSizeNeedReset = 0;

    boolean hasMeasured = false;

    List<MaskModel> masklist = new ArrayList<MaskModel>();

    private SurfaceHolder mRendererHolder = null;

    private boolean mPlayShouldClose = false;

    /**
     * Modes for mAspectRatio; each sizing method maps them to a target width:height ratio, or to
     * the video's own size for SURFACE_ORIG.
     */
    private static final int SURFACE_NONE = 0;// 无效
    private static final int SURFACE_FILL = 1;// 拉伸填充
    private static final int SURFACE_ORIG = 2;// 原始大小
    private static final int SURFACE_4_3 = 3;// 4:3
    private static final int SURFACE_16_9 = 4;// 16:9
    private static final int SURFACE_16_10 = 5;// 16:10
    private static final int SURFACE_MAX = 6;

    /**
     * Message codes that the listener methods post to mEventHandler; arg1 and arg2 carry each
     * callback's numbers and obj holds the source player.
     */
    private static final int MEDIA_PLAYER_BUFFERING_UPDATE = 0x4001;

    private static final int MEDIA_PLAYER_COMPLETION = 0x4002;

    private static final int MEDIA_PLAYER_ERROR = 0x4003;

    private static final int MEDIA_PLAYER_INFO = 0x4004;

    private static final int MEDIA_PLAYER_PREPARED = 0x4005;

    private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 0x4006;

    private static final int MEDIA_PLAYER_VIDEO_SIZE_CHANGED = 0x4007;

    private static final int MEDIA_PLAYER_IMAGE_SIZE_CHANGED = 0x4008;

    /**
     * Intent extra key whose value init reads into mpath.
     */
    public static final String PATH = "path";// 获取路径的key

    public static final int FILE_RESULT_CODE = 1;// 返回的结果码

    /**
     * Created in onCreate; message 0 loads the clip the database now points at, 1 reports a clip
     * that failed to open and finishes, and 3 reports out of memory and finishes.
     */
    private Handler mReplayHandler;

    private Handler mEventHandler;

    /**
     * Builds the player for the current clip, using kind 0 from getMediaPlayerNew for video and
     * kind 2 for anything else, registers this activity for every callback and starts asynchronous
     * preparation; playback itself starts when MEDIA_PLAYER_PREPARED reaches mEventHandler.
     */
    protected void createMediaPlayer(int mediaType, String uri, SurfaceHolder holder) {
        EdLog.d("VIDEOEDIT", "createMediaPlayer() " + uri);
        // A new player means new surface geometry, so the next progress update must hand the
        // overlay its position again.
        textRenderNeedReset = true;
        if (mediaType == VideoEditData.VIDEO_TYPE)
            mMediaPlayer = AbsMediaPlayer.getMediaPlayerNew(0);
        else
            mMediaPlayer = AbsMediaPlayer.getMediaPlayerNew(2);
        // The thumbnail strip gets the same player; the null check matters because the strip is
        // created in initAddImg.
        if (horizontalListView != null) {
            Log.e("cxs", "mMediaPlayer=" + mMediaPlayer);
            horizontalListView.setMediaPlayer(mMediaPlayer);
        }
        mMediaPlayer.setOnBufferingUpdateListener(EditorActivity.this);
        mMediaPlayer.setOnCompletionListener(EditorActivity.this);
        mMediaPlayer.setOnErrorListener(EditorActivity.this);
        mMediaPlayer.setOnInfoListener(EditorActivity.this);
        mMediaPlayer.setOnPreparedListener(EditorActivity.this);
        mMediaPlayer.setOnProgressUpdateListener(EditorActivity.this);
        mMediaPlayer.setOnVideoSizeChangedListener(EditorActivity.this);
        // The player is reset before the display, duration and data source are set, so the new
        // clip's settings are applied to a clean player.
        mMediaPlayer.reset();
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setOnImageSizeChangedListener(EditorActivity.this);
        mMediaPlayer.setDuration(mCurClip.duration);
        mMediaPlayer.setOnOutOfMemoryErrorListener(EditorActivity.this);
        // When the source cannot be set, a video posts code 1 and any other type posts code 3;
        // both codes make mReplayHandler show a message and finish the activity.
        if (!mMediaPlayer.setDataSource(uri)) {
            if (mediaType == VideoEditData.VIDEO_TYPE) {
                mReplayHandler.sendEmptyMessageDelayed(1, 0);
            } else {
                mReplayHandler.sendEmptyMessageDelayed(3, 0);
            }
        } else {
            mMediaPlayer.prepareAsync();
            glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
            // Selects the clip's last text so that text editing resumes on the newest entry; with
            // no texts, nothing is selected.
            if (mCurClip.getTextList().size() == 0) {
                findtext = null;
            } else {
                findtext = mCurClip.getTextList().get(mCurClip.getTextList().size() - 1);
                Log.e("cxs", "数据=" + mCurClip.local_min + "---" + mCurClip.local_max);
            }
            // Mute mode 1, stored on the clip by setVideoMuteDialog, is reapplied here because
            // every clip switch creates a new player.
            int curMuteState = mCurClip.getMuteMode();
            if (curMuteState == 1) {
                mMediaPlayer.setMute(1, 0);
            }
            // The project's video volume f_video goes to both channels of every new player.
            mMediaPlayer.setVolume(mMediaDB.f_video, mMediaDB.f_video);
        }
    }

    /**
     * Releases the player only when isDefault matches its kind: true releases a DefMediaPlayer for
     * a video clip or a PicMediaPlayer for an image clip, false releases any other player, so a
     * callback from one surface does not tear down the player owned by another.
     */
    protected void destroyMediaPlayer(boolean isDefault) {
        Log.e("MYTEST", "Video destroyMediaPlayer");
        if (mMediaPlayer != null) {
            // The timer is stopped first so that no progress callback arrives for a player that is
            // about to be released.
            mMediaPlayer.setTimerStop(true);
            Log.e("MYTEST", "Video destroyMediaPlayer111");
            boolean testDefault = isDefMediaPlayer(mMediaPlayer, mCurClip.mediaType);
            Log.e("MYTEST", "Video destroyMediaPlayer222");
            if (isDefault == testDefault) {
                // The display is detached before stop and release, and the field is set to null so
                // later calls see that there is no player.
                mMediaPlayer.setDisplay(null);
                Log.e("MYTEST", "Video destroyMediaPlayer 333");
                mMediaPlayer.stop();
                Log.e("MYTEST", "Video destroyMediaPlayer 444");
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            Log.e("MYTEST", "Video destroyMediaPlayer OK");
        }
    }

    /**
     * Compares exact class names, so a subclass does not count; a video clip expects
     * DefMediaPlayer and any other clip type expects PicMediaPlayer.
     */
    private static boolean isDefMediaPlayer(Object obj, int mediaType) {
        if (mediaType == VideoEditData.VIDEO_TYPE) {
            if (obj.getClass().getName().compareTo(DefMediaPlayer.class.getName()) != 0) {
                return false;
            }
        } else {
            if (obj.getClass().getName().compareTo(PicMediaPlayer.class.getName()) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the text overlay view to the player frame; at this point mMediaPlayer may still be null
     * because players are created only in surfaceCreated, and createMediaPlayer passes the real
     * player to the overlay again.
     */
    private void initOpenGLView() {
        glSurfaceView = new TextGLSurfaceView(this);
        getWindowManager().getDefaultDisplay().getWidth();
        getWindowManager().getDefaultDisplay().getHeight();
        fm_editor_glview = (FrameLayout) findViewById(R.id.editor_fm_player);
        fm_editor_glview.addView(glSurfaceView);
        mTextSurfaceViewExist = true;
        glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
    }

    protected boolean initializeData() {
        Intent intent = getIntent();
        intent.getAction();
        return true;
    }

    protected void initializeEvents() {// 根据创建创建事件状态
        // Created on the main thread inside onCreate, so every player event is processed there in
        // the order it was posted.
        mEventHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MEDIA_PLAYER_BUFFERING_UPDATE:
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_BUFFERING_UPDATE MSG");
                        break;
                    // Completion sets isExecution so that the next progress update recomputes
                    // localDuration, the start offset of the clip that plays next.
                    case MEDIA_PLAYER_COMPLETION:
                        Log.e("MYTEST", "Video MEDIA_PLAYER_COMPLETION START");
                        mMediaDB.isExecution = true;
                        if (mCurClip.mediaType == VideoEditData.VIDEO_TYPE)
                            mAllowPlayPause = false;// 播放结束后 不予许点击播放按钮
                        EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_COMPLETION MSG");
                        // 视频播放结束，自动开启下一个视频
                        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE && !istextShow) {
                            mChangingVideo = true;
                            if (mMediaPlayer == null) {
                                break;
                            }
                            mMediaPlayer.pause();
                            mMediaDB.setToNextClip();
                            mChangingVideo = true;

                            // mCurClip still refers to the finished clip here, while getClip
                            // returns the clip after setToNextClip; for an image followed by an
                            // image the surface stays, so PlayImg posts the load message directly.
                            if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                MediaClip clip = mMediaDB.getClip();
                                if (clip != null && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                                    Log.e("cxs", "----------------------------");
                                    PlayImg(clip);
                                } else {
                                    mSurfaceViewImg.setVisibility(View.GONE);
                                }
                            } else if (MainActivity.useRenderScript && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                setSurfaceRenderUnVisible();
                            } else {
                                mSurfaceViewDef.setVisibility(View.GONE);
                            }

                            // After the last clip, the music is paused and rewound to 0, so the
                            // next pass through the list starts the track from the beginning.
                            if (mCurClip != null) {
                                int curIndex = mCurClip.index;
                                int totalIndex = mMediaDB.getClipArray().size();
                                if (curIndex >= totalIndex - 1) {
                                    if (audioService != null) {
                                        audioService.pauseAudioService();
                                    }
                                    if (audioService != null) {
                                        audioService.SeekAudio(0);
                                    }
                                }
                            }
                            mMediaPlayerStarted = false;
                        } else {
                            if (mMediaPlayer == null) {
                                finish();
                                return;
                            }
                            if (mMediaPlayer != null) {
                                mMediaPlayer.pause();
                            }
                            mMediaPlayer.seekToExtra(mCurClip.getTrimStartTime());
                            mTime = mCurClip.getTrimStartTime();
                            if (audioService != null) {
                                audioService.SeekAudio(0);
                            }
                            if (audioService != null) {
                                audioService.pauseAudioService();
                            }
                            tx_bar_1.setText(SystemUtility.getTimeString(mTime));
                            seekbar.setProgress(mTime);
                            bt_start.setBackgroundResource(R.drawable.btn_preview_play);
                            // While text is being edited, the text range is reapplied from the
                            // slider and the subtitle layout is restored.
                            if (istextShow) {
                                back2SubtitleEdit();
                            }
                            mMediaPlayerStarted = false;
                        }
                        Log.e("MYTEST", "Video MEDIA_PLAYER_COMPLETION END");
                        break;
                    // Only an error from the default player for the current clip type shows a
                    // message and closes the editor; errors from any other player are logged and
                    // ignored.
                    case MEDIA_PLAYER_ERROR:
                        Log.e("MYTEST", "Video MEDIA_PLAYER_ERROR START");
                        if (isDefMediaPlayer(msg.obj, mCurClip.mediaType)) {
                            EdLog.e("VIDEOEDIT", "MEDIA_PLAYER_ERROR MSG");
                            Toast.makeText(context,
                                    getResources().getString(R.string.openvideo_error), Toast.LENGTH_LONG)
                                    .show();
                            finish();
                            break;
                        }
                        Log.e("MYTEST", "Video MEDIA_PLAYER_ERROR END");
                        break;
                    // Preparation marks the player as loaded, seeks to the clip's trim start,
                    // fills in the duration when the clip did not have one, starts video and music
                    // together, and sets the seek bar to the whole project.
                    case MEDIA_PLAYER_PREPARED:
                        Log.e("MYTEST", "Video MEDIA_PLAYER_PREPARED START");
                        if (isDefMediaPlayer(msg.obj, mCurClip.mediaType) || isVlcMediaPlayer(msg.obj)) {
                            mMediaPlayerLoaded = true;
                        }
                        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.seekToExtra(mCurClip.getTrimStartTime());
                            }
                        } else {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.seekTo(mCurClip.getTrimStartTime());
                            }
                        }
                        if (mCurClip.duration == 0 && mMediaPlayer != null) {
                            mCurClip.duration = mMediaPlayer.getDuration();
                        }
                        startMediaPlayer();
                        mMediaDB.isExecution = true;
                        seekbar.setMax(mMediaDB.getTotalDuration());
                        mAllowPlayPause = true;
                        Log.e("MYTEST", "Video MEDIA_PLAYER_PREPARED END");
                        break;
                    // arg1 is the position within the clip and arg2 the clip length, both in
                    // milliseconds; a progress update also means the player is ready, so play and
                    // pause are allowed again.
                    case MEDIA_PLAYER_PROGRESS_UPDATE:
                        mAllowPlayPause = true;
                        if (mMediaPlayer == null) {
                            return;
                        }
                        {
                            int length = msg.arg2;// 返回总时长
                            if (length >= 0) {
                                // While trimming, editing text or recording, the bar covers only
                                // this clip; otherwise it covers the total duration of all clips.
                                if (istrimShow || istextShow || isrecordShow) {
                                    mLength = length;
                                } else {
                                    mLength = mMediaDB.getTotalDuration();
                                }
                                tx_bar_2.setText(SystemUtility.getTimeString(mLength));
                                seekbar.setMax(mLength);
                                // The first update after a clip is selected records the decoded
                                // length and shows the clip's available duration as the trim end.
                                if (mGetDurationOK == 0) {
                                    mGetDurationOK = 1;
                                    mLengthReal = length;
                                    EdLog.e("cxs", "mLengthReal=" + mLengthReal);
                                    tx_trim_end.setText(""
                                            + (SystemUtility.getTimeString(mCurClip.getAvailableDuration())));// 视频还原
                                }
                                // The output duration is the trimmed span when one is set,
                                // otherwise the full length; for example trim 2000 to 7000 gives
                                // 5000, and an untrimmed clip (both 0) gives mLength.
                                int realLength = mCurClip.getTrimEndTime()
                                        - mCurClip.getTrimStartTime();
                                if (realLength > 0) {
                                    mCurClip.setOutputDuration(realLength);
                                } else {
                                    mCurClip.setOutputDuration(mLength);
                                }
                            }
                            // Once a trimmed clip reaches its end while playing, this is handled
                            // as a completion: with endTime 7000 and a report at 7010,
                            // onCompletion posts the completion message and this update is
                            // skipped.
                            int time = msg.arg1; // 返回时间距头部的位置
                            int endTime = mCurClip.getTrimEndTime();
                            if (endTime > 0 && msg.arg1 >= endTime && mMediaPlayer != null
                                    && mMediaPlayer.isPlaying()) {
                                onCompletion(mMediaPlayer);
                                return;
                            }
                            // In preview the clip time is offset by the duration of all earlier
                            // clips, which getDuration returns once per clip while isExecution is
                            // set; for example earlier clips of 10000, time 3000 and trim start
                            // 1000 give 10000 + 3000 - 1000 = 12000.
                            if (time > 0) {
                                if (istrimShow || istextShow || isrecordShow) {
                                    mTime = time;
                                } else {
                                    if (mMediaDB.isExecution) {
                                        localDuration = mMediaDB.getDuration(mCurClip.index);
                                        EdLog.e("cxs", "localDuration=" + localDuration);
                                        mMediaDB.isExecution = false;
                                    }
                                    mTime = localDuration + time;
                                }
                                mTime = mTime - mCurClip.getTrimStartTime();
                                // Negative results, which happen just before the player reaches
                                // the trim start, are shown as 0.
                                if (mTime < 0) mTime = 0;
                                tx_bar_1.setText(SystemUtility.getTimeString(mTime));
                                seekbar.setProgress(mTime);
                            }
                            glSurfaceView.setCurTimestamp(mTime);
                            // The overlay is redrawn for the new timestamp only when glSurfaceView
                            // reports that it is not blocking updates.
                            if (glSurfaceView.isUpdateBlocking() == 0) {
                                EdLog.e("VIDEOEDIT", "$$$MEDIA_PLAYER_PROGRESS_UPDATE requestDefaultRender");
                                glSurfaceView.requestDefaultRender();
                            }
                            // Once per player, the overlay gets the surface's screen position with
                            // the status bar height subtracted, plus the full and global display
                            // sizes, so text lines up with the picture.
                            if (textRenderNeedReset) {
                                int[] pos = new int[2];
                                SurfaceView surface;
                                if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                                    surface = mSurfaceViewImg;
                                    surface.getLocationOnScreen(pos);
                                } else {
                                    // With RenderScript on, a video clip returns before this
                                    // setup, which leaves textRenderNeedReset set.
                                    if (MainActivity.useRenderScript)
                                        return;
                                    surface = mSurfaceViewDef;
                                    surface.getLocationOnScreen(pos);
                                }

                                Rect rect = new Rect();
                                getWindow().getDecorView()
                                        .getWindowVisibleDisplayFrame(rect);
                                int statusBarHeight = rect.top;

                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int screenWidth = displaymetrics.widthPixels;
                                int screenHeight = displaymetrics.heightPixels;
                                glSurfaceView.SetSurfaceView(surface, mMediaPlayer, displayWidthFull, displayHeightFull, screenWidth, screenHeight, pos[0], pos[1] - statusBarHeight, displayWidthGlobal, displayHeightGlobal);
                                textRenderNeedReset = false;
                            }
                        }
                        break;
                    // The video surface is resized from the clip's stored or probed dimensions
                    // unless RenderScript rendering is in use.
                    case MEDIA_PLAYER_VIDEO_SIZE_CHANGED:
                        Log.e("MYTEST", "Video MEDIA_PLAYER_VIDEO_SIZE_CHANGED start");
                        {
                            if (!MainActivity.useRenderScript) {
                                Log.e("MYTEST", "Video MEDIA_PLAYER_VIDEO_SIZE_CHANGED end");
                                changeSurfaceSize(mSurfaceViewDef);
                            }
                        }
                        break;
                    // arg1 and arg2 hold the image's width and height; the image surface is sized
                    // from them and playback of the image (and the music) starts.
                    case MEDIA_PLAYER_IMAGE_SIZE_CHANGED:
                        {
                            mImageWidth = msg.arg1;
                            mImageHeight = msg.arg2;
                            changeSurfaceSizeImage(mSurfaceViewImg);
                            startMediaPlayer();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Matches either of the two VLC player classes by exact class name.
     */
    private static boolean isVlcMediaPlayer(Object obj) {
        if ((obj.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0)
                || (obj.getClass().getName()
                .compareTo(VlcMediaPlayerv6.class.getName()) == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Makes the surface for the clip type visible, which triggers surfaceCreated and a new player;
     * for an image following an image on a surface that is still visible, the existing player is
     * reused with the new path and duration. mGetDurationOK is reset so the next progress update
     * records the new clip's length.
     */
    private void selectMediaPlayerNew(int media_type) {
        mGetDurationOK = 0;
        if (media_type == VideoEditData.IMAGE_TYPE) {
            if (mSurfaceViewImg.getVisibility() == View.GONE) {
                mSurfaceViewImg.setVisibility(View.VISIBLE);
            } else {
                Log.e("cxs", "继续播放 = " + mCurClip.path + "..=" + mCurClip.duration);
                if (glSurfaceView != null) {
                    glSurfaceView.ResetMediaPlayer(mMediaPlayer, mCurClip);
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDataSource(mCurClip.path);
                    mMediaPlayer.setDuration(mCurClip.duration);
                    mMediaPlayer.start();
                }
            }
        } else {
            Log.e("MYTEST2", "$$$$$$ selectMediaPlayer new set visible");
            mSurfaceViewDef.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses playback and music unless the target is preview, then switches the visible panels for
     * the requested mode; nothing happens without a current clip.
     */
    private void enterVideoEditState(int state) {
        if (mCurClip != null) {
            if (state != VIDEO_EDIT_PREVIEW_STATE && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                if (mMediaPlayer != null)
                    mMediaPlayer.pause();
                if (audioService != null) {
                    audioService.pauseAudioService();
                }
                bt_start.setBackgroundResource(R.drawable.btn_preview_play);
            }
            switch (state) {
                case VIDEO_EDIT_SUBTITLE_STATE:
                    istextShow = true;
                    fm_title_text.setVisibility(View.VISIBLE);
                    ln_bottom_text.setVisibility(View.VISIBLE);
                    ln_editor_color.setVisibility(View.VISIBLE);
                    fm_title_editor.setVisibility(View.GONE);
                    ln_seekbar.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                    if (MainActivity.useRenderScript && ln_b_fx != null)
                        ln_b_fx.setVisibility(View.GONE);
                    break;
                // Copies the clip's trim points into the pending values and shows them; a trim end
                // of 0 means the clip is untrimmed, so the full decoded length is shown instead.
                case VIDEO_EDIT_TRIM_STATE: {
                    trim_start = mCurClip.getTrimStartTime();
                    trim_end = mCurClip.getTrimEndTime();
                    tx_trim_start.setText(SystemUtility.getTimeString(mCurClip.getTrimStartTime()));
                    if (mCurClip.getTrimEndTime() == 0) {
                        tx_trim_end.setText("" + SystemUtility.getTimeString(mLengthReal));
                    } else {
                        tx_trim_end.setText("" + SystemUtility.getTimeString(mCurClip.getTrimEndTime()));
                    }
                    // The slider's normalized range is reset to the full track before the selected
                    // values are set as percentages.
                    rangeseekBar.setNormalizedMinValue(0.0);
                    rangeseekBar.setNormalizedMaxValue(1.0);
                    Float value = 0.0f;
                    if (mLengthReal != 0) {
                        // The integer product is divided before the cast to float, so the
                        // percentage is truncated: start 1234 of 6000 gives 123400 / 6000 = 20,
                        // not 20.57.
                        value = (float) (mCurClip.getTrimStartTime() * 100 / mLengthReal);
                    }
                    rangeseekBar.setSelectedMinValue(value);
                    if (mCurClip.getTrimEndTime() == 0) {
                        if (mLengthReal != 0) {
                            rangeseekBar.setSelectedMaxValue(mLengthReal);
                        }
                    } else if (mLengthReal != 0) {
                        Float value1 = (float) (mCurClip.getTrimEndTime() * 100 / mLengthReal);
                        rangeseekBar.setSelectedMaxValue(value1);
                    }
                    ln_top_accuratetrim.setVisibility(View.VISIBLE);
                    ln_top_trim.setVisibility(View.GONE);
                    ln_top_music.setVisibility(View.GONE);
                    ln_top_rotate.setVisibility(View.GONE);
                    ln_top_gallery.setVisibility(View.GONE);
                    istrimShow = true;
                    fm_title_editor.setVisibility(View.GONE);
                    fm_title_trim.setVisibility(View.VISIBLE);
                    ln_seekbar.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                    ln_bottom_trim.setVisibility(View.VISIBLE);
                    if (MainActivity.useRenderScript && ln_b_fx != null)
                        ln_b_fx.setVisibility(View.GONE);
                    break;
                }
                // Back to playback: the seek bar and thumbnail strip return, and the trim and text
                // panels and accurate trim button are hidden.
                case VIDEO_EDIT_PREVIEW_STATE:
                    ln_seekbar.setVisibility(View.VISIBLE);
                    horizontalListView.setVisibility(View.VISIBLE);
                    fm_title_editor.setVisibility(View.VISIBLE);
                    ln_bottom_trim.setVisibility(View.GONE);
                    fm_title_trim.setVisibility(View.GONE);
                    fm_title_text.setVisibility(View.GONE);
                    ln_bottom_text.setVisibility(View.GONE);
                    ln_editor_color.setVisibility(View.GONE);
                    if (MainActivity.useRenderScript && ln_b_fx != null)
                        ln_b_fx.setVisibility(View.GONE);
                    ln_top_accuratetrim.setVisibility(View.GONE);
                    ln_top_trim.setVisibility(View.VISIBLE);
                    ln_top_music.setVisibility(View.VISIBLE);
                    ln_top_rotate.setVisibility(View.VISIBLE);
                    ln_top_gallery.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the surfaces and registers their lifecycle callbacks; each surfaceCreated builds a
     * player for the current clip and each surfaceDestroyed releases it, so showing or hiding a
     * surface is how a player gets created or destroyed.
     */
    protected void initializeControls() {
        mSurfaceViewVlc = (SurfaceView) findViewById(R.id.player_surface_vlc);
        mSurfaceHolderVlc = mSurfaceViewVlc.getHolder();
        mSurfaceHolderVlc.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mSurfaceHolderVlc.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                EdLog.e("emmaplayer", "VLC surfaceDestroyed\n");
                // false releases the player only when it is not the default kind, so the default
                // video or image player survives this surface's teardown.
                destroyMediaPlayer(false);// 销毁播放器
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                createMediaPlayer(VideoEditData.VIDEO_TYPE, mCurClip.path, mSurfaceHolderVlc);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
                mMediaPlayer.setDisplay(holder);
            }
        });
        mSurfaceViewVlc.setOnTouchListener(EditorActivity.this);

        mSurfaceViewDef = (SurfaceView) findViewById(R.id.player_surface_def);
        mSurfaceViewDef.setOnTouchListener(EditorActivity.this);
        mSurfaceHolderDef = mSurfaceViewDef.getHolder();
        mSurfaceHolderDef.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolderDef.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                // Destroying the default surface releases its player and the overlay's bitmap; if
                // a clip switch is in progress, the flag is cleared and message 0 is posted to
                // load the next clip.
                Log.e("MYTEST2", "DEF surfaceDestroyed\n");
                destroyMediaPlayer(true);
                if (glSurfaceView != null)// 销毁glSurfaceView
                    glSurfaceView.releaseRenderBitmap();
                if (mChangingVideo) {
                    mChangingVideo = false;
                    mReplayHandler.sendEmptyMessageDelayed(0, 0);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                // The database's current clip decides what to load; when getClip returns null
                // (index past the end), playback goes back to clip 0.
                mCurClip = mMediaDB.getClip();
                Log.e("MYTEST2", "DEF surfaceCreated");
                if (mCurClip == null) {
                    mMediaDB.setCurrentClip(0);
                    mCurClip = mMediaDB.getClip();
                }
                createMediaPlayer(mCurClip.mediaType, mCurClip.path, mSurfaceHolderDef);
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int format, int width,
                    int height) {
                Log.e("MYTEST2", "DEF surfaceChanged w:h=" + width + ":" + height);
                // The resized holder is bound to the player, and the pending-resize flag that
                // changeSurfaceSize set is cleared.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(arg0);
                    surfaceSizeNeedReset = 0;
                    Log.e("MYTEST2", "DEF surfaceChanged really setDisplay");
                }
            }
        });
        // The image surface, its callbacks and the GL overlay exist only in the extra state.
        if (mVideoEditState == VIDEO_EDIT_EXTRA_STATE) {
            mSurfaceViewImg = (SurfaceView) findViewById(R.id.player_surface_img);
            mSurfaceViewImg.setOnTouchListener(EditorActivity.this);
            mSurfaceHolderImg = mSurfaceViewImg.getHolder();
            // Both z-order settings are false, so the image surface is layered as a plain surface
            // rather than above the window or as a media overlay.
            mSurfaceViewImg.setZOrderOnTop(false);
            mSurfaceViewImg.setZOrderMediaOverlay(false);
            mSurfaceHolderImg.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            mSurfaceHolderImg.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    EdLog.e("emmaplayer", "IMG surfaceDestroyed\n");
                    destroyMediaPlayer(true);
                    if (glSurfaceView != null)// 销毁glSurfaceView
                        glSurfaceView.releaseRenderBitmap();
                    if (mChangingVideo) {
                        mChangingVideo = false;
                        mReplayHandler.sendEmptyMessageDelayed(0, 0);
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    mCurClip = mMediaDB.getClip();
                    if (mCurClip == null) {
                        mMediaDB.setCurrentClip(0);
                        mCurClip = mMediaDB.getClip();
                    }
                    createMediaPlayer(mCurClip.mediaType, mCurClip.path,
                            mSurfaceHolderImg);
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int format, int width,
                        int height) {
                    EdLog.e("emmaplayer", "IMG surfaceChanged\n");
                    mMediaPlayer.setDisplay(arg0);
                }
            });
            initOpenGLView();
        }
    }

    /**
     * These activity-level seek bar and click callbacks do nothing; the real handlers are the
     * anonymous listeners set in init and initText.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on the timer thread every REFRESH_PLAY_STATE_TIME (250 ms); when the music passes
     * music_end it seeks back to music_start if isLoop is true, otherwise it pauses.
     */
    private class AudioTimerTask extends TimerTask {
        @Override
        public void run() {
            // Any exception, for example from a player in the wrong state, is dropped so that one
            // failed check does not end the timer's thread.
            try {
                // 获取播放进度
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    EdLog.i("MusicActivity",
                            "time:"
                                    + time
                                    + "duration:" + duration);

                    // Example: with music_end 30000 and a position of 30100, the next tick seeks
                    // to music_start.
                    if (time >= music_end) {
                        EdLog.i("MusicActivity",
                                "reach end_time"
                                        + music_end
                                        + "seekto start_time" + music_start);
                        if (isLoop) {
                            mediaPlayer.seekTo(music_start);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Loads the music track synchronously, then replaces any earlier watch task with a new
     * AudioTimerTask; the Timer is created once as a daemon and reused.
     */
    public void play(String path) {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare(); // 进行缓冲
            mediaPlayer.setOnPreparedListener(new PreparedListener());// 注册一个监听器
            if (mTimer == null) {
                mTimer = new Timer(true);
            }
            mediaPlayer.setLooping(isLoop);
            if (mTimer != null) {
                // purge drops cancelled tasks from the timer's queue before the old task is
                // cancelled and a new one scheduled at the fixed 250 ms rate.
                mTimer.purge();
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
            }
            mTimerTask = new AudioTimerTask();
            mTimer.schedule(mTimerTask, 0, REFRESH_PLAY_STATE_TIME);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the pending trim milliseconds back into slider percentages; for example trim_start
     * 3000 of mLengthReal 12000 gives 25.
     */
    private void invalidateTrimResult() {
        int start = trim_start * 100
                / mLengthReal;
        int end = trim_end * 100
                / mLengthReal;
        rangeseekBar.setSelectedMinValue(new Float(start));
        rangeseekBar.setSelectedMaxValue(new Float(end));

    }
    /**
     * 1 exports at the decoded width and height with quality 1; 2 exports at reduced size with
     * quality 0.
     */
    int exportVideoQuality = 0;

    /**
     * The index picked in setVideoSizeDialog; 1 sets the display size to 480x480 before export.
     */
    int exportVideoSize = 0;


    /**
     * Sets output size and quality, estimates the free space needed, then hands the database to
     * ShareActivity and closes the editor; the checks stop it with a message when space is short
     * or getConvertType is -1.
     */
    private void entryVideoExport() {
        mMediaDB.updateTrimMusicInfo();

        if (exportVideoQuality == 1) {
            mMediaDB.setOutputQuality(1);
            mMediaDB.setOutputWidthHeight(mRealWidth, mRealHeight);
        } else if (exportVideoQuality == 2) {
            // Pixel counts up to 172800 are halved, for example 640x270 becomes 320x135; anything
            // larger, such as 1280x720, is exported at 480x360.
            if (mRealWidth * mRealHeight <= 172800) {
                mMediaDB.setOutputWidthHeight((mRealWidth) / 2,
                        (mRealHeight) / 2);
            } else {
                mMediaDB.setOutputWidthHeight((480), (360));
            }
            mMediaDB.setOutputQuality(0);
        }
        int NeedSize = 0;

        // Each image counts 1024 KB and each video counts its file size in KB; files with length 0
        // (File.length returns 0 for a missing file) add nothing.
        for (MediaClip mClip : mMediaDB.getClipArray()) {
            if (mClip.mediaType == VideoEditData.IMAGE_TYPE) {
                NeedSize += 1024;
            } else {
                File curFile = new File(mClip.path);
                long fileSize = curFile.length();

                if (fileSize > 0) {
                    fileSize = fileSize / 1024;
                    NeedSize += fileSize;
                }
            }
        }

        // The sum is doubled; for example videos of 3000 KB and 5000 KB plus one image need (3000
        // + 5000 + 1024) * 2 = 18048 KB.
        NeedSize = NeedSize * 2;
        // 单位KB
        long curSize = Tools.getAvailaleSize();
        if (NeedSize > curSize) {
            Toast.makeText(context,
                    getResources().getString(R.string.noenough_space), Toast.LENGTH_LONG)
                    .show();
        } else {
            if (exportVideoSize == 1) {
                mMediaDB.setDisplaySize(480, 480);
            }
            // A convert type of -1 blocks export and shows export_info; anything else opens
            // ShareActivity with the database under the "date" extra.
            if (mMediaDB.getConvertType() != -1) {
                Intent intent = new Intent();
                intent.setClass(EditorActivity.this, ShareActivity.class);
                intent.putExtra("path", "");
                intent.putExtra("exporttype", "0");
                intent.putExtra("date", mMediaDB);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(context, getResources().getString(R.string.export_info),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Color swatch entries built by netRequest; each map holds a drawable resource id as a string
     * under "drawable".
     */
    List<HashMap<String, String>> list;

    /**
     * Builds the text color swatches from a typed array resource and loads them into
     * slidingLayout; a swatch's position is the fontcolor value that text uses.
     */
    public void netRequest() {
        list = new ArrayList<HashMap<String, String>>();
        // 文字颜色：按 TextRender.colorTable 的顺序，每种颜色一个色块
        TypedArray colors = getResources().obtainTypedArray(R.array.editoractivity_text_colors);
        for (int i = 0; i < colors.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("drawable", String.valueOf(colors.getResourceId(i, 0)));
            list.add(map);
        }
        // The typed array is recycled once the resource ids have been copied into plain maps.
        colors.recycle();
        adapter = new SlidingAdapter(EditorActivity.context);
        adapter.setList(list);
        slidingLayout.removeAllViews();
        slidingLayout.setpadding(2);
        slidingLayout.setAdapter(adapter);
    }

    /**
     * Leaves trim mode but does not restore the top toolbar buttons; onKeyDown restores those
     * itself after calling this.
     */
    public void HidetrimUI() {
        istrimShow = false;
        ln_seekbar.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);
        ln_bottom_trim.setVisibility(View.GONE);
        fm_title_trim.setVisibility(View.GONE);
        fm_title_editor.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the trim panel: cancel drops the pending points, OK writes them to the clip, and
     * slider moves update the pending points and seek the preview.
     */
    public void initTrim() {// 裁剪

        fm_title_trim = (FrameLayout) findViewById(R.id.fm_title_trim);
        bt_trim_cancel = (ImageView) findViewById(R.id.btn_trim_cancel);
        bt_trim_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the clip's stored trim unchanged; only the bar display is reset to
                // 0.
                tx_bar_1.setText(SystemUtility.getTimeString(0));
                seekbar.setProgress(0);
                HidetrimUI();
            }
        });
        bt_trim_ok = (ImageView) findViewById(R.id.btn_trim_ok);
        bt_trim_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the pending trim to the clip, seeks to its start and sizes the bar to the
                // trimmed span; for example 2000 to 7000 gives a bar of 5000.
                istrimShow = false;
                mCurClip.updateTrimDuration(trim_start, trim_end);
                if (mMediaPlayer != null)
                    mMediaPlayer.seekTo(trim_start);
                int leng = trim_end - trim_start;
                if (leng > 0) {
                    tx_bar_1.setText(SystemUtility.getTimeString(0));
                    seekbar.setProgress(0);
                    tx_bar_2.setText(SystemUtility.getTimeString(leng));
                    seekbar.setMax(leng);
                }
                enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
            }
        });

        tx_trim_start = (TextView) findViewById(R.id.tx_trim_1);
        tx_trim_end = (TextView) findViewById(R.id.tx_trim_2);
        rangeseekBar = (TrimRangeSeekBar<Number>) findViewById(R.id.betweens);
        rangeseekBar
                .setOnRangeSeekBarChangeListener(new TrimRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                    @Override
                    public void rangeSeekBarValuesChanged(
                            TrimRangeSeekBar<Number> bar, Number minValue,
                            Number maxValue, int selectThumb) {
                        // Thumb 0 is the left thumb, and only it updates the start; the end is
                        // recomputed on every change, for example mLengthReal 20000 with max 75
                        // gives 15000.
                        if (selectThumb == 0) {
                            trim_start = (int) (mLengthReal
                                    * (minValue.floatValue() / 100));

                            tx_trim_start.setText(""
                                    + SystemUtility.getTimeString(trim_start));
                        }
                        trim_end = (int) (mLengthReal
                                * (maxValue.floatValue() / 100));

                        tx_trim_end.setText("" + SystemUtility.getTimeString(trim_end));
                        // The preview seeks to whichever edge was moved so the user sees the frame
                        // at that point.
                        if (mMediaPlayer != null) {
                            if (selectThumb == 0) {// 裁剪头部
                                mMediaPlayer.seekTo(trim_start);
                            } else {
                                if (mMediaPlayer != null)
                                    mMediaPlayer.seekTo(trim_end);
                            }
                        }

                    }
                });
    }

    /**
     * The text button does nothing without a clip or during trimming; it attaches the clip's text
     * view and enters subtitle mode.
     */
    public void initSubtitles() {// 文字
        LinearLayout ln_top_text = (LinearLayout) findViewById(R.id.ln_top_text);
        ln_top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurClip == null || istrimShow) {
                    return;
                }
                InittextEditview();
                enterVideoEditState(VIDEO_EDIT_SUBTITLE_STATE);
                // 文字的时间条为当前片段的长度
                mLength = mCurClip.getAvailableDuration();
                // A clip without texts asks for one right away; otherwise the slider returns to
                // the range saved for the last text.
                if (mCurClip.getTextList().size() == 0) {
                    textDialog();
                } else {
                    backRangeseekbar();
                }
            }
        });
    }

    /**
     * Back first leaves trim mode (restoring the top toolbar) or text mode; only from preview does
     * it go on to the double-press exit check, and it always returns false once it has handled the
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (istrimShow) {

                tx_bar_1.setText(SystemUtility.getTimeString(0));
                seekbar.setProgress(0);
                HidetrimUI();

                ln_top_accuratetrim.setVisibility(View.GONE);

                ln_top_trim.setVisibility(View.VISIBLE);
                ln_top_music.setVisibility(View.VISIBLE);
                ln_top_rotate.setVisibility(View.VISIBLE);
                ln_top_gallery.setVisibility(View.VISIBLE);
                return false;
            }
            if (istextShow) {
                HidetextUI();
                return false;
            }
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean isfinished = false;

    /**
     * Back must be pressed twice to leave: the first press shows a hint and starts a thread that
     * keeps isfinished true for 2000 ms, and a second press within that window finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isfinished) {
            finish();
        } else {
            Toast.makeText(context, getResources().getString(R.string.pressagain_tip),
                    Toast.LENGTH_LONG).show();
            new Thread() {
                @Override
                public void run() {
                    isfinished = true;
                    try {
                        Thread.sleep(2000);
                        isfinished = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns false so the surfaces do not consume touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Like every listener below, this runs on whatever thread the player calls from; it only posts
     * a Message, with the source player in obj, so that handlers can check which player sent the
     * event.
     */
    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_BUFFERING_UPDATE;
        m.arg1 = percent;
        mEventHandler.sendMessage(m);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_COMPLETION;
        mEventHandler.sendMessage(m);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_ERROR;
        m.arg1 = what;
        m.arg2 = extra;
        mEventHandler.sendMessage(m);

        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_INFO;
        m.arg1 = what;
        m.arg2 = extra;
        mEventHandler.sendMessage(m);

        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_PREPARED;
        mEventHandler.sendMessage(m);
    }

    /**
     * arg1 carries the position and arg2 the length; mEventHandler reads them in that order.
     */
    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int time, int length) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_PROGRESS_UPDATE;
        m.arg1 = time;
        m.arg2 = length;
        mEventHandler.sendMessage(m);
    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_VIDEO_SIZE_CHANGED;
        m.arg1 = width;
        m.arg2 = height;

        mEventHandler.sendMessage(m);

    }

    /**
     * The rotation is decided here before posting: a clip the user rotated forces its own rotation
     * onto the player, otherwise the rotation the player reports is used.
     */
    @Override
    public void onImageSizeChangedListener(AbsMediaPlayer mp, int width, int height, int rotate) {
        Message m = new Message();
        m.obj = mp;
        m.what = MEDIA_PLAYER_IMAGE_SIZE_CHANGED;
        m.arg1 = width;
        m.arg2 = height;
        if (!mCurClip.rotate_changed)
            mVideoRotate = rotate;
        else {
            // 如果设置了旋转 应用
            mMediaPlayer.setImageRotation(mCurClip.getVideoRotation());
            mVideoRotate = mCurClip.getVideoRotation();
        }
        mEventHandler.sendMessage(m);
    }

    /**
     * Posts code 3, so an out-of-memory error ends the editor with a message.
     */
    @Override
    public void onOutOfMemoryError(AbsMediaPlayer mp) {
        mReplayHandler.sendEmptyMessageDelayed(3, 0);
    }

    /**
     * Records the screen size, finds the toolbar, seek bar and playback views and wires their
     * listeners, then adds and loads the banner ad.
     */
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        mpath = getIntent().getStringExtra(PATH);

        fm_title_editor = (FrameLayout) findViewById(R.id.fm_title_editor);

        ln_top_accuratetrim = (LinearLayout) findViewById(R.id.ln_top_accuratetrim);
        ln_top_trim = (LinearLayout) findViewById(R.id.ln_top_trim);
        ln_top_music = (LinearLayout) findViewById(R.id.ln_top_music);
        ln_top_rotate = (LinearLayout) findViewById(R.id.ln_top_rotate);
        ln_top_gallery = (LinearLayout) findViewById(R.id.ln_top_gallery);

        ln_bottom_trim = (LinearLayout) findViewById(R.id.ln_bottom_trim);
        ln_seekbar = (LinearLayout) findViewById(R.id.ln_seekbar);

        fm_editor = (FrameLayout) findViewById(R.id.fm_editor);
        // Tapping the player frame toggles play and pause, except while trimming or editing text.
        fm_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (istrimShow || istextShow) {
                    return;
                }
                EdLog.e("cxs", "fm_editor press");
                swtichPlayStatus();
            }
        });
        tx_bar_1 = (TextView) findViewById(R.id.tx_bar_1);
        tx_bar_2 = (TextView) findViewById(R.id.tx_bar_2);
        seekbar = (SeekBar) findViewById(R.id.SeekBar01);
        seekbar.setProgress(0);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Clamps the dragged project time to the current clip; for example clipStart 10000
            // with 5000 ms available turns 17000 into 15000 and seeks to trim start + 5000, while
            // 4000 turns into 10000 and seeks to trim start.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // 进度条是整个工程的时间，在当前片段内定位
                int clipStart = mMediaDB.getDuration(mCurClip.index);
                progress = Math.max(clipStart, Math.min(progress, clipStart + mCurClip.getAvailableDuration()));
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(mCurClip.getTrimStartTime() + progress - clipStart);
                }
                EdLog.e("cxs", "progress=" + progress);
                // The music seeks to the clamped project time, so it stays in step with the
                // picture.
                if (audioService != null) {
                    audioService.SeekAudio(progress);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }
        });
        bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bt_start = (ImageView) fm_editor.findViewById(R.id.play_preview_start);
        bt_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EdLog.e("VIDEOSHOW", "$$$ click play/pause button");
                swtichPlayStatus();
            }
        });
        // The play button stays hidden until the first pause shows it.
        bt_start.setVisibility(View.GONE);
        // On an image clip the trim button opens the photo duration dialogs instead, since images
        // have no trim.
        ln_top_trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdLog.e("cxs", "ln_top_trim");
                if (mCurClip != null) {
                    if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {
                        setPhotoDurationDialog();
                    }
                    else
                        enterVideoEditState(VIDEO_EDIT_TRIM_STATE);
                }
            }
        });
        // Takes start and end in whole seconds; the negative button applies them and the positive
        // button cancels.
        ln_top_accuratetrim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(EditorActivity.this, "CLICK_TRIM_EDITORACTIVITY");
                        LayoutInflater factory = LayoutInflater.from(EditorActivity.this);
                        final View textEntryView = factory.inflate(R.layout.trim_input, null);
                        final EditText startEdit = (EditText) textEntryView.findViewById(R.id.editText1);
                        final EditText endEdit = (EditText) textEntryView.findViewById(R.id.editText2);
                        AlertDialog.Builder inputDialog = new AlertDialog.Builder(EditorActivity.this);
                        inputDialog.setTitle(getResources().getString(R.string.trim_input_title));
                        inputDialog.setIcon(android.R.drawable.ic_dialog_info);
                        inputDialog.setView(textEntryView);

                        inputDialog.setNegativeButton(getResources().getString(R.string.trim_input_apply), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                String startString = startEdit.getText().toString();
                                String endString = endEdit.getText().toString();
                                long startMs = 0;
                                long endMs = 0;
                                try {
                                    // An empty start means 0 and an empty end means the full
                                    // decoded length; for example "12" gives 12000 ms.
                                    if (startString != null && !startString.equals("")) {
                                        startMs = Integer.valueOf(startString) * 1000L;
                                    }
                                    if (endString != null && !endString.equals("")) {
                                        endMs = Integer.valueOf(endString) * 1000L;
                                    } else {
                                        endMs = mLengthReal;
                                    }
                                } catch (NumberFormatException e) {
                                    startMs = -1;// 超出 int 的数字，在视频之外
                                }

                                // Example with mLengthReal 20000: 5 and 12 set 5000 to 12000; 12
                                // and 5 fail as start after end; 5 and 5 fail as empty; 5 and 25
                                // fail as outside the clip.
                                if (startMs >= 0 && endMs <= mLengthReal) {
                                    if (startMs > endMs) {
                                        Toast.makeText(context, getResources().getString(R.string.trim_input_error2), Toast.LENGTH_LONG).show();
                                    } else if (startMs == endMs) {
                                        Toast.makeText(context, getResources().getString(R.string.trim_input_error3), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(
                                                context,
                                                (getResources().getString(R.string.update_trim_hint)) + "start:"
                                                        + startMs + ",end:" + endMs,
                                                Toast.LENGTH_LONG).show();
                                        trim_start = (int) startMs;
                                        trim_end = (int) endMs;
                                        // Only the pending points and slider change here; the clip
                                        // is updated when the trim OK button is pressed.
                                        invalidateTrimResult();
                                        if (mMediaPlayer != null)
                                            mMediaPlayer.seekTo(trim_start);
                                    }
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.trim_input_error1), Toast.LENGTH_LONG).show();
                                }

                            }

                        });
                        inputDialog.setPositiveButton(getResources().getString(R.string.trim_input_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        inputDialog.show();
                    }
                });

        // Without background music the music picker opens with request code 1; with music, a
        // dialog lets the user change or remove it.
        ln_top_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaDB != null) {
                    SoundEntity mSound = mMediaDB.getBGM();
                    if (mSound == null) {
                        EdLog.e("cxs", "ln_top_music");
                        Intent intent = new Intent(context, MusicActivityTo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("serializableData", mMediaDB);
                        intent.putExtra("musicset_video", musicset_video);
                        intent.putExtra("musicset_voice", musicset_voice);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else {
                        musicOptionDialog();
                    }
                }
            }
        });
        // Only images rotate: the rotation index goes down by one and wraps from 0 to 3 (for
        // example 3 becomes 2), and SelectClip reloads the clip so the new rotation is drawn.
        ln_top_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurClip != null) {
                    if (mCurClip.mediaType == VideoEditData.IMAGE_TYPE) {

                        int curRotation = mCurClip.getVideoRotation();
                        if (curRotation == 0) {
                            curRotation = 3;
                        } else
                            curRotation--;
                        mCurClip.setVideoRotation(curRotation);
                        SelectClip(mMediaDB.getCurrentClipIndex());
                        // rotate_changed makes onImageSizeChangedListener apply the clip's
                        // rotation instead of the one the player reports.
                        mCurClip.rotate_changed = true;
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.VIDEOROTATENOTSUPPORT),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Opens the clip chooser with the current database; the result comes back under request
        // code 4.
        ln_top_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EditorActivity.this, EditorChooseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("serializableImgData", mMediaDB);
                intent.putExtra("type", "output");
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        });
        bt_export = (ImageView) findViewById(R.id.btn_export);
        bt_export.setOnClickListener(new View.OnClickListener() {// 导出
            @Override
            public void onClick(View v) {
                // Export is offered only once a display size has been recorded, which happens when
                // the first surface is sized, and a second tap within one second is ignored.
                if (mMediaDB != null && mMediaDB.getDisplayWidth() != 0
                        && mMediaDB.getDisplayHeight() != 0) {
                    if (!isFastDoubleClick()) {
                        SharedPreferences sp = VideoEditorApplication.getSharedPreferences();
                        exportVideoQuality = sp.getInt("export_type", 0);// 设置导出大小,参数：画质和分辨率
                        exportVideoQuality = 1;
                        setVideoSizeDialog();
                    }
                }

            }
        });
        // The banner ad is created in code and added to ly_banner; onPause, onResume and onDestroy
        // forward the lifecycle to it.
        ly_banner = (LinearLayout) findViewById(R.id.ly_banner);
        adv_banner = new AdView(this);
        adv_banner.setAdUnitId(Tools.BANNER_ADMOB_ID);
        adv_banner.setAdSize(AdSize.BANNER);
        adv_banner.setAdListener(new ToastAdListener(this));
        ly_banner.addView(adv_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adv_banner.loadAd(adRequest);



    }

    /**
     * Option 0 opens the music picker again; any other option removes the background music, stops
     * the music service and closes the dialog.
     */
    private void musicOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.music_option_dialog_message,
                0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(context, MusicActivityTo.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("serializableData", mMediaDB);
                            intent.putExtra("musicset_video", musicset_video);
                            intent.putExtra("musicset_voice", musicset_voice);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        } else {
                            SoundEntity mSound = mMediaDB.getBGM();
                            if (mSound != null) {
                                mMediaDB.deleteBGM(mSound);
                                if (audioService != null) {
                                    stopAudioService();
                                }
                                dialog.dismiss();
                                Toast.makeText(context,
                                        getResources().getString(R.string.deselectmusicok),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the music once it is prepared and sets the loop end to the full track.
     */
    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start(); // 开始播放
            music_end = mediaPlayer.getDuration();
        }
    }

    Handler mhandler;

    /**
     * The text range bar's drawing callback draws nothing.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Option 0 unmutes at the music stream's maximum volume and any other option mutes; the choice
     * is stored on the clip so createMediaPlayer reapplies it.
     */
    private void setVideoMuteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.editor_nomusic_dialog_message,
                selectedMode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedMode = which;
                        mCurClip.setMuteMode(selectedMode);
                        if (mMediaPlayer != null) {
                            if (selectedMode == 0) {// 非静音
                                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                int maxStreamVolume = amanager
                                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                mMediaPlayer.setMute(0, maxStreamVolume);
                            } else {
                                mMediaPlayer.setMute(1, 0);
                            }
                        }
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Only records the chosen position as selectedMode.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view
                , int position, long id) {
            selectedMode = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The chosen index becomes exportVideoSize (0 default, 1 for 480x480) and export starts; a
     * separate one-second debounce blocks a repeated pick from exporting twice.
     */
    private void setVideoSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] videoQualityItems = {
                getResources().getString(R.string.export_default_size),
                getResources().getString(R.string.export_instagram_size) };
        builder.setSingleChoiceItems(videoQualityItems,
                selectedExportMode, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isFastExportDoubleClick()) {
                            exportVideoSize = which;
                            EdLog.e("cxs", "exportVideoQuality=" + exportVideoQuality);
                            dialog.dismiss();
                            entryVideoExport();
                        }
                    }

                });
        builder.create().show();

    }

    /**
     * The thumbnail strip shows the database's clip list; a tap selects that clip, and deleting
     * the playing clip selects clip 0 when the old index now points past the end.
     */
    public void initAddImg() {
        horizontalListView = (HorizontalListView) findViewById(R.id.hs_listview);
        mAdapter = new mBaseAdapter(EditorActivity.this);
        mAdapter.setList(mMediaDB.getClipArray());
        horizontalListView.setAdapter(mAdapter);
        horizontalListView.setMediaDB(mMediaDB);
        horizontalListView.setBarHeight(MainActivity.statusBarHeight);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                          mAdapter.setSelectedItem(position);
                                                          SelectClip(position);
                                                      }
                                                  }
        );
        horizontalListView.setDeleteListener(new HorizontalListView.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                if (position == mMediaDB.getCurrentClipIndex()) {
                    if (position >= mMediaDB.getClipArray().size()) {
                        position = 0;
                    }
                    Log.e("cxs", "position=" + position);
                    mAdapter.setSelectedItem(position);
                    SelectClip(position);
                }
            }
        });
        fm_delete = (FrameLayout) findViewById(R.id.ed_fm_delete);
        horizontalListView.setDelete(fm_delete, false);
    }

    private void setSurfaceRenderUnVisible() {
    }

    /**
     * Switches clips by hiding the surface of the clip being left, read before setCurrentClip, so
     * its surfaceDestroyed posts the message that loads the clip at position; the music moves to
     * the total duration of the clips before it.
     */
    public void SelectClip(int position) {
        mCurClip = mMediaDB.getClip();
        if (mCurClip == null) {
            mMediaDB.setCurrentClip(0);
            mCurClip = mMediaDB.getClip();
        }
        mMediaDB.setCurrentClip(position);
        mChangingVideo = true;
        if (mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
            if (MainActivity.useRenderScript && mCurClip.mediaType == VideoEditData.VIDEO_TYPE) {
                setSurfaceRenderUnVisible();
            } else {
                Log.e("MYTEST2", "SelectClip set mSurfaceViewDef GONE");
                mSurfaceViewDef.setVisibility(View.GONE);
            }
        }
        else
            mSurfaceViewImg.setVisibility(View.GONE);
        mMediaPlayerStarted = false;
        if (audioService != null) {
            int previousDuration = mMediaDB.getPreviousClipsDuration(position);
            audioService.SeekAudio(previousDuration);
        }
        if (glSurfaceView != null) {
            glSurfaceView.resetTextRenderState();
        }
        // isExecution makes the next progress update recompute the project offset of the new clip.
        mMediaDB.isExecution = true;
    }

    /**
     * Attaches the clip's TextEditView, creating one on first use; a tap moving less than 10
     * pixels on a free region starts a new text there, placing the slider from normalized x +
     * 0.0001 to x + 0.05 (x 0.3 gives 0.3001 to 0.35).
     */
    public void InittextEditview() {
        texteditview = map_text_edit.get(String.valueOf(mCurClip.hashCode()));
        Log.e("cxs", "mCurClip.hashCode()=" + mCurClip.hashCode());
        if (texteditview == null) {
            texteditview = new TextEditView(EditorActivity.context);
            map_text_edit.put(String.valueOf(mCurClip.hashCode()), texteditview);
        }
        texteditview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fx = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float nx = event.getX() - fx;
                        if (Math.abs(nx) < 10 && texteditview.isAddShowrect()) {
                            HashMap<String, Float> rect_map = texteditview.getRectMap(event.getX());
                            if (rect_map != null) {
                                findtext = null;
                                rc_min = Float.valueOf(rect_map.get("rect_x1"));
                                rc_max = Float.valueOf(rect_map.get("rect_x2"));
                                float value_x = (float) (rangeseekBar_text.screenToNormalized(rc_min));
                                rangeseekBar_text.setMinMaxValue(
                                        value_x + 0.0001,
                                        value_x + 0.05);
                                texteditview.removeRect();
                                rangeseekBar_text
                                        .setVisibility(View.VISIBLE);
                                textDialog();
                            }
                        }
                        break;
                }
                return true;
            }
        });
        fm_text_edit.removeAllViews();
        fm_text_edit.addView(texteditview);
    }

    /**
     * Used when an image follows an image on a surface that stays visible: the overlay bitmap is
     * released, and if a switch is in progress, message 0 is posted directly.
     */
    public void PlayImg(MediaClip mediaClip) {
        if (glSurfaceView != null) {
            glSurfaceView.releaseRenderBitmap();
        }
        if (mChangingVideo) {
            mChangingVideo = false;
            mReplayHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * Video and music start together, and only when a player exists.
     */
    protected void startMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            startAudioService();
        }
    }

    /**
     * Sizes the image surface: rotated images swap width and height, and the first image sized
     * measures the surface canvas, fits the aspect ratio, caps the height to the current layout
     * and saves the result as the global size that later clips reuse.
     */
    protected void changeSurfaceSizeImage(SurfaceView surface) {
        EdLog.e("VIDEOEDIT", "changeSurfaceSizeImage entry");
        int videoWidth;
        int videoHeight;
        if (mVideoRotate == 0) {
            videoWidth = mImageWidth;
            videoHeight = mImageHeight;
        } else {
            videoWidth = mImageHeight;
            videoHeight = mImageWidth;
        }
        if (glSurfaceView != null && mMediaPlayer != null) {
            glSurfaceView.setVideoWidthHeight(videoWidth, videoHeight, mVideoRotate);
        }
        if (displayWidthGlobal == 0) {
            // A null canvas means the surface is not ready, so sizing stops without recording
            // anything.
            Canvas canvas = mSurfaceHolderImg.lockCanvas();
            if (canvas == null) {
                return;
            }
            displayWidth = canvas.getWidth();
            displayHeight = canvas.getHeight();
            mSurfaceHolderImg.unlockCanvasAndPost(canvas);

            int targetWidth = -1;
            int targetHeight = -1;
            switch (mAspectRatio) {
                case SURFACE_NONE:
                    targetWidth = videoWidth;
                    targetHeight = videoHeight;
                    break;
                case SURFACE_FILL:
                    break;
                case SURFACE_ORIG:
                    displayWidth = videoWidth;
                    displayHeight = videoHeight;
                    break;
                case SURFACE_4_3:
                    targetWidth = 4;
                    targetHeight = 3;
                    break;
                case SURFACE_16_9:
                    targetWidth = 16;
                    targetHeight = 9;
                    break;
                case SURFACE_16_10:
                    targetWidth = 16;
                    targetHeight = 10;
                    break;
                default:
                    break;
            }
            if (targetWidth > 0 && targetHeight > 0) {
                // Example: a 1080x1500 display with a 1920x1080 target has ratio 0.72 below 1.78,
                // so the height becomes 1080 * 1080 / 1920 = 607 and the width stays 1080.
                double ard = (double) displayWidth / (double) displayHeight;
                double art = (double) targetWidth / (double) targetHeight;
                if (ard > art) {
                    displayWidth = displayHeight * targetWidth / targetHeight;
                } else {
                    displayHeight = displayWidth * targetHeight / targetWidth;
                }
            }

            ViewGroup.LayoutParams lp = surface.getLayoutParams();
            int curHeight = surface.getBottom() - surface.getTop();
            // The height is capped to the surface's current laid-out height so the picture fits
            // its frame.
            if (curHeight > 0 && curHeight < displayHeight) {
                displayHeight = curHeight;
            }

            lp.width = displayWidth;
            lp.height = displayHeight;
            // surface 缩为图片大小，其全部区域即显示区域
            displayWidthFull = displayWidth;
            displayHeightFull = displayHeight;
            surface.setLayoutParams(lp);
            surface.invalidate();
        } else {
            displayWidth = displayWidthGlobal;
            displayHeight = displayHeightGlobal;
            // 与视频的 surface 同样大小（文字的显示区域）
            ViewGroup.LayoutParams lp = surface.getLayoutParams();
            lp.width = displayWidth;
            lp.height = displayHeight;
            surface.setLayoutParams(lp);
        }
        if (displayWidthGlobal == 0) {
            displayWidthGlobal = displayWidth;
            displayHeightGlobal = displayHeight;
        }
        // The database always receives the global size, so export and text placement use one frame
        // size for every clip.
        mMediaDB.setDisplaySize(displayWidthGlobal, displayHeightGlobal);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurfaceSize(displayWidthGlobal, displayHeightGlobal);
        }
    }

    /**
     * Sizes the video surface from the clip's dimensions; a clip with width 0 is probed once
     * through FfmpegApi.getVideoRealWidthHeight (width, height, rotation), and the result is
     * stored on the clip, with width and height swapped for display when rotated.
     */
    protected void changeSurfaceSize(SurfaceView surface) {
        Log.e("MYTEST2", "changeSurfaceSize entry");
        int videoWidth;
        int videoHeight;
        int videoRotate;
        if (mCurClip.getWidth() == 0) {
            int[] realSize = FfmpegApi.getVideoRealWidthHeight(mCurClip.path);
            mRealWidth = realSize[0];
            mRealHeight = realSize[1];
            mVideoRotate = realSize[2];
            mCurClip.setVideoRealWH(mRealWidth, mRealHeight);
            if (mVideoRotate == 0) {
                videoWidth = mRealWidth;
                videoHeight = mRealHeight;
            } else {
                videoWidth = mRealHeight;
                videoHeight = mRealWidth;
            }
            videoRotate = mVideoRotate;
        } else {
            mRealWidth = mCurClip.getWidthReal();
            mRealHeight = mCurClip.getHeightReal();
            videoWidth = mCurClip.getWidth();
            videoHeight = mCurClip.getHeight();
            videoRotate = mCurClip.getVideoRotation();
        }

        if (glSurfaceView != null && mMediaPlayer != null) {
            glSurfaceView.setVideoWidthHeight(videoWidth, videoHeight, videoRotate);
        }
        surface.getHolder();
        // Once a global size exists, every later clip uses it as its starting size; before that,
        // the whole screen is the starting size.
        if (displayWidthGlobal > 0) {
            displayWidth = displayWidthGlobal;
            displayHeight = displayHeightGlobal;
        } else {
            displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        }

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        int curHeight = surface.getBottom() - surface.getTop();
        // Capping to the laid-out height applies only before the full display size has been
        // recorded.
        if (displayWidthFull == 0 && curHeight > 0 && curHeight < displayHeight) {
            displayHeight = curHeight;
        }

        int targetWidth = -1;
        int targetHeight = -1;
        switch (mAspectRatio) {
            case SURFACE_NONE:
                targetWidth = videoWidth;
                targetHeight = videoHeight;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_ORIG:
                displayWidth = videoWidth;
                displayHeight = videoHeight;
                break;
            case SURFACE_4_3:
                targetWidth = 4;
                targetHeight = 3;
                break;
            case SURFACE_16_9:
                targetWidth = 16;
                targetHeight = 9;
                break;
            case SURFACE_16_10:
                targetWidth = 16;
                targetHeight = 10;
                break;
            default:
                break;
        }
        if (targetWidth > 0 && targetHeight > 0) {
            double ard = (double) displayWidth / (double) displayHeight;
            double art = (double) targetWidth / (double) targetHeight;
            if (ard > art) {
                displayWidth = displayHeight * targetWidth / targetHeight;
            } else {
                displayHeight = displayWidth * targetHeight / targetWidth;
            }
        }

        lp.width = displayWidth;
        lp.height = displayHeight;
        EdLog.e("cxs", "change w h =" + lp.width + ":" + lp.height);
        Log.e("MYTEST2", "changeSurfaceSize Layer W:H=" + displayWidth + ":" + displayHeight);
        surface.setLayoutParams(lp);
        surface.invalidate();

        surfaceSizeNeedReset = 1;
        // The first sizing fixes both the global and the full display size; later clips leave them
        // unchanged.
        if (displayWidthGlobal == 0) {
            displayWidthGlobal = displayWidth;
            displayHeightGlobal = displayHeight;

            displayWidthFull = displayWidthGlobal;
            displayHeightFull = displayHeightGlobal;
        }
        mMediaDB.setDisplaySize(displayWidthGlobal, displayHeightGlobal);

    }

    /**
     * Filter picker: a tapped position becomes the current clip's filter mode; the list passed to
     * its adapter starts empty.
     */
    public void initFx() {
        ln_b_fx = (LinearLayout) findViewById(R.id.ln_bottom_fx);
        slidingLayout_fx = (SlidingLayout) findViewById(R.id.ln_editor_sliding);
        slidingLayout_fx
                .setOnSelectOnclickListener(new SlidingLayout.OnSelectOnclickListener() {
                    @Override
                    public void OnSelectOnclic(View v, int position) {
                        EdLog.e("cxs", "slidingLayout " + position);
                        mCurClip.setFilterMode(position);
                    }
                });
        text_fx = this.getResources().getStringArray(R.array.editor_fx_bottom);
        list_fx = new ArrayList<HashMap<String, String>>();
        adapter_fx = new SlidingFxAdapter(EditorActivity.context);
        adapter_fx.setList(list_fx);
        slidingLayout_fx.removeAllViews();
        slidingLayout_fx.setAdapter(adapter_fx);
        slidingLayout_fx.selectPress(0);
    }

    /**
     * Restores the slider from the screen positions saved in local_min and local_max when text
     * editing was last confirmed, and redraws that text.
     */
    public void backRangeseekbar() {

        if (findtext != null) {

            rangeseekBar_text.setMinMaxValue(rangeseekBar_text.screenToNormalized(mCurClip.local_min),
                    rangeseekBar_text.screenToNormalized(mCurClip.local_max));
            glSurfaceView.requestForceRender(findtext);
            rangeseekBar_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a text, then adds it at the overlay's center. The first text on a clip lasts half
     * the clip when mLength is under 10000 (8000 gives 0 to 4000) and a tenth otherwise (60000
     * gives 0 to 6000).
     */
    public void textDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.text_dialog, null);
        dialog.setView(layout);
        final EditText titleText = (EditText) layout.findViewById(R.id.ed_text);
        titleText.setFocusable(true);
        dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                title = titleText.getText().toString();
                if (title != null && !title.equals("")) {
                    if (mCurClip.getTextList().size() == 0 && mMediaPlayer != null) {
                        EdLog.e("cxs", "mleng=" + mLength);
                        if (mLength < 10000) {
                            text_end = mLength / 2;
                            tx_text_end.setText("" + SystemUtility.getTimeString(text_end));
                            rangeseekBar_text.setMinMaxValue(0.0, 0.5);
                        } else {
                            text_end = mLength / 10;
                            tx_text_end.setText("" + SystemUtility.getTimeString(text_end));
                            rangeseekBar_text.setMinMaxValue(0.0, 0.1);
                        }
                    }
                    int[] centerPos = glSurfaceView.getCenterPosition();
                    int[] screenSize = glSurfaceView.getScreenSize();
                    int[] videoSize = glSurfaceView.getVideoSize();
                    int rotate = mCurClip.getVideoRotation();
                    findtext = mCurClip.AddText(title, fontsize, fontcolor, centerPos[0], centerPos[1],
                            rotate, screenSize[0], screenSize[1], screenSize[2], screenSize[3], videoSize[0],
                            videoSize[1], text_start, text_end);
                    // AddText returns null when the text cannot be added; the editor_text_info2
                    // message is shown and nothing else changes.
                    if (findtext == null) {
                        Toast.makeText(context, getResources().getString(R.string.editor_text_info2),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (mMediaPlayer != null) {
                            // Text times are relative to the trimmed clip, so the trim start is
                            // added before seeking.
                            mMediaPlayer.seekToExtra(text_start + mCurClip.getTrimStartTime());
                        }
                        int ret = glSurfaceView.checkTextParamValid(findtext);
                        // Result 0 shrinks the font 5 points at a time and remeasures until the
                        // text fits or the size reaches 5, for example 50 down to 45, 40 and so
                        // on; -1 rejects the text with a message.
                        if (ret == 0) {
                            // 文字超出范围时逐步缩小字号
                            do {
                                findtext.size -= 5;
                                int[] textWH = GLFont.getTextWidthHeight(findtext.title, findtext.size);
                                findtext.text_width = textWH[0];
                                findtext.text_height = textWH[1];
                                ret = glSurfaceView.checkTextParamValid(findtext);
                            } while (ret == 0 && findtext.size > 5);
                            EdLog.e("VIDEOEDIT", "addText checkTextParamValid true now");
                            mCurClip.updateText(findtext);
                        } else if (ret == -1) {
                            Toast.makeText(context, getResources().getString(R.string.editor_text_info2),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        glSurfaceView.requestForceRender(findtext);
                        rangeseekBar_text.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.editor_text_info2),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel makes the last text strip current again, loading its size, color and range into
        // the controls; with no strips left, the range slider is hidden.
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (texteditview.getList().size() != 0) {
                    List<TextEditViewItem> items = texteditview.getList();
                    TextEditViewItem tx = items.get(items.size() - 1);
                    float min = tx.left;
                    float max = tx.left + tx.width;
                    findtext = mCurClip.findText(tx.start_time);
                    if (findtext != null) {
                        fontsize = findtext.size;
                        fontSeekBar.setProgress(fontsize);
                        fontcolor = findtext.color;
                        slidingLayout.selectPress(fontcolor);
                        rangeseekBar_text.setMinMaxValue(rangeseekBar_text.screenToNormalized(min),
                                rangeseekBar_text.screenToNormalized(max));
                        texteditview.removemView(tx);
                        if (findtext != null) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.seekTo(findtext.start_time + mCurClip.getTrimStartTime());
                            }
                            glSurfaceView.requestForceRender(findtext);
                        }
                    }
                } else {
                    rangeseekBar_text.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
        // Posted so the soft keyboard is toggled after the dialog has been shown.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Wires the text editing panel: font size, color, the range slider that sets each text's time
     * span, and the OK button that saves the result.
     */
    public void initText() {
        fm_text_edit = (FrameLayout) findViewById(R.id.fm_text_edit);
        map_text_edit = new HashMap<String, TextEditView>();
        fm_title_text = (FrameLayout) findViewById(R.id.fm_title_text);

        rangeseekBar_text = (TextRangeSeekBar<Number>) findViewById(R.id.rsb_text);
        rangeseekBar_text.setSelectedMaxValue(0);

        rangeseekBar_text.setTextTouch(true);
        ln_bottom_text = (LinearLayout) findViewById(R.id.ln_bottom_text);
        tx_text_start = (TextView) findViewById(R.id.tx_text_1);
        tx_text_end = (TextView) findViewById(R.id.tx_text_2);
        ln_editor_color = (LinearLayout) findViewById(R.id.ln_editor_color);
        ln_editor_color_hsview = (LinearLayout) findViewById(R.id.ln_editor_color_hsview);

        bt_color = (Button) findViewById(R.id.bt_editor_color);
        ln_editor_font_hsview = (LinearLayout) findViewById(R.id.ln_editor_font_hsview);
        bt_font = (Button) findViewById(R.id.bt_editor_font);
        slidingLayout = (SlidingLayout) findViewById(R.id.ln_color_sliding);
        fontSeekBar = (SeekBar) findViewById(R.id.font_seekBar);
        // Matches the fontsize default of 50.
        fontSeekBar.setProgress(50);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // On release the new size is measured and checked; result 1 keeps it, and any other
            // result restores the old measurements and size, and the text is saved and redrawn
            // either way.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (findtext != null) {
                    fontsize = progress;
                    int oldTextWidth = findtext.text_width;
                    int oldTextHeight = findtext.text_height;
                    int[] textWH = GLFont.getTextWidthHeight(findtext.title, fontsize);
                    findtext.text_width = textWH[0];
                    findtext.text_height = textWH[1];
                    int ret = glSurfaceView.checkTextParamValid(findtext);
                    if (ret == 1) {
                        findtext.size = fontsize;
                        mCurClip.updateText(findtext);
                        glSurfaceView.requestForceRender(findtext);
                    } else {
                        findtext.text_width = oldTextWidth;
                        findtext.text_height = oldTextHeight;
                        fontsize = findtext.size;
                        mCurClip.updateText(findtext);
                        glSurfaceView.requestForceRender(findtext);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // While dragging, sizes that fail checkTextParamValid are rolled back right away, so
            // the text never draws past the allowed area.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (findtext != null) {
                        fontsize = progress;
                        int oldTextWidth = findtext.text_width;
                        int oldTextHeight = findtext.text_height;
                        int[] textWH = GLFont.getTextWidthHeight(findtext.title, fontsize);
                        findtext.text_width = textWH[0];
                        findtext.text_height = textWH[1];
                        EdLog.e("VIDEOEDITOR", "new w:h=" + findtext.text_width + ":" + findtext.text_height + "oldText w:h=" + oldTextWidth + ":" + oldTextHeight);
                        int ret = glSurfaceView.checkTextParamValid(findtext);
                        if (ret == 1) {
                            findtext.size = fontsize;
                            mCurClip.updateText(findtext);
                            glSurfaceView.requestDefaultRender();
                        } else {
                            fontsize = findtext.size;
                            findtext.text_width = oldTextWidth;
                            findtext.text_height = oldTextHeight;
                        }
                        Log.e("VIDEOEDIT", "fontSeekBar fontSize:" + fontsize);
                    }
                }
            }
        });
        bt_text_ok = (Button) findViewById(R.id.btn_text_ok);
        // Leaves text mode, snaps near-adjacent texts together, and saves the slider's screen
        // positions on the clip for backRangeseekbar.
        bt_text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                istextShow = false;
                enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
                calculateTexttime();
                tx_bar_1.setText(SystemUtility.getTimeString(0));
                seekbar.setProgress(0);
                if (findtext != null) {
                    mCurClip.local_min = rangeseekBar_text.normalizedToScreen(rangeseekBar_text.valueToNormalized(rangeseekBar_text.getSelectedMinValue()));
                    mCurClip.local_max = rangeseekBar_text.normalizedToScreen(rangeseekBar_text.valueToNormalized(rangeseekBar_text.getSelectedMaxValue()));
                    texteditview.removeRect();
                }
            }
        });
        // A tap moving less than 10 pixels on a saved strip, while no new-text region is shown,
        // saves the current selection as a strip and then makes the tapped text current, loading
        // its size, color and range.
        rangeseekBar_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fx = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float nx = event.getX() - fx;
                        if (Math.abs(nx) < 10 && !texteditview.isAddShowrect()) {
                            textItem = (TextEditViewItem) texteditview.getTextEditViewItem(event.getX());
                            if (textItem != null) {
                                EdLog.e("VIDEOEDIT", "$$$Switch to another text");
                                rc_start = 0;
                                rc_end = 0;
                                float w1 = rangeseekBar_text.normalizedToScreen(rangeseekBar_text.valueToNormalized(rangeseekBar_text.getSelectedMinValue()));
                                float w2 = rangeseekBar_text.normalizedToScreen(rangeseekBar_text.valueToNormalized(rangeseekBar_text.getSelectedMaxValue()));
                                // Slider percentages become clip times; for example mLength 20000
                                // with 10 and 30 gives 2000 to 6000.
                                int t_start = (int) (mLength * (rangeseekBar_text.getSelectedMinValue().floatValue() / 100));
                                int t_end = (int) (mLength * (rangeseekBar_text.getSelectedMaxValue().floatValue() / 100));
                                TextEditViewItem tx = new TextEditViewItem(EditorActivity.context, w1, w2, t_start, t_end, screenHeigh);
                                texteditview.setpadding(rangeseekBar_text.getpadding());
                                texteditview.addmView(tx);

                                // Without a current text, only the strip is added and the switch
                                // stops here.
                                if (findtext == null)
                                    return false;
                                findtext.start_time = t_start;
                                findtext.end_time = t_end;
                                findtext.color = fontcolor;
                                EdLog.e("EDITOR", "touch ACTION_UP id:" + findtext.TextId + "title:" + findtext.title + "path:" + findtext.png_path);
                                texteditview.removemView(textItem);
                                float min = textItem.left;
                                float max = textItem.left + textItem.width;
                                findtext = mCurClip.findText(textItem.start_time);
                                if (findtext != null) {

                                    fontsize = findtext.size;
                                    fontSeekBar.setProgress(fontsize);
                                    fontcolor = findtext.color;
                                    slidingLayout.selectPress(fontcolor);
                                    rangeseekBar_text.setMinMaxValue(
                                            rangeseekBar_text.screenToNormalized(min),
                                            rangeseekBar_text.screenToNormalized(max));
                                    if (findtext != null) {
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer
                                                    .seekToExtra(findtext.start_time + mCurClip.getTrimStartTime());
                                        }
                                        glSurfaceView.requestForceRender(findtext);
                                        rangeseekBar_text.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Turns the slider into text times and keeps texts apart: an edge that falls inside
        // another text moves to 10 ms past its end or before its start, for example start 5000
        // inside 4000 to 6000 becomes 6010, which is 30.05 percent of mLength 20000.
        rangeseekBar_text
                .setOnRangeSeekBarChangeListener(new TextRangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                    @Override
                    public void rangeSeekBarValuesChanged(
                            TextRangeSeekBar<Number> bar, Number minValue,
                            Number maxValue, int selectedThumb) {
                        boolean needUpdateUI = true;
                        TextEntity textEntity;
                        text_start = (int) (mLength * (minValue.floatValue() / 100));
                        text_end = (int) (mLength * (maxValue.floatValue() / 100));
                        if (mCurClip.findText(text_start) != null && findtext != mCurClip.findText(text_start)) {
                            Float start = mCurClip.findText(text_start).end_time + 10.0f;
                            float x = start / mLength * 100;
                            rangeseekBar_text.setSelectedMinValue(x);
                            needUpdateUI = false;
                        }
                        if (mCurClip.findText(text_end) != null && findtext != mCurClip.findText(text_end)) {
                            Float end = mCurClip.findText(text_end).start_time - 10.0f;
                            float x = end / mLength * 100;
                            rangeseekBar_text.setSelectedMaxValue(x);
                            needUpdateUI = false;
                        }

                        // Dragging the left thumb checks for enclosed texts and pulls the start
                        // past the latest-starting one; dragging the right thumb pulls the end
                        // before the earliest-ending one.
                        if (selectedThumb == 0) {
                            textEntity = findLastTextInside(text_start, text_end);
                            if (textEntity != null && findtext != textEntity) {
                                rangeseekBar_text.pressedThumb = null;
                                Float start = textEntity.end_time + 10.0f;
                                float x = start / mLength * 100;
                                rangeseekBar_text.setSelectedMinValue(x);
                                needUpdateUI = false;
                            }
                        } else {
                            textEntity = findFirstTextInside(text_start, text_end);
                            if (textEntity != null && findtext != textEntity) {
                                rangeseekBar_text.pressedThumb = null;
                                Float start = textEntity.start_time - 10.0f;
                                float x = start / mLength * 100;
                                rangeseekBar_text.setSelectedMaxValue(x);
                                needUpdateUI = false;
                            }
                        }

                        // Labels, the current text and the preview change only when no edge had to
                        // be pushed back in this call.
                        if (needUpdateUI) {
                            tx_text_start.setText("" + SystemUtility.getTimeString(text_start));
                            tx_text_end.setText("" + SystemUtility.getTimeString(text_end));

                            if (findtext != null) {
                                findtext.start_time = text_start;
                                findtext.end_time = text_end;

                                Log.e("cxs", "findtext.start_time=" + findtext.start_time + "---" + findtext.end_time);

                                mCurClip.updateText(findtext);
                                glSurfaceView.requestMoveRender();
                            }
                            if (mMediaPlayer != null) {
                                if (selectedThumb == 0) {
                                    glSurfaceView.setCurTimestamp(text_start);
                                    mMediaPlayer
                                            .seekToExtra(text_start);
                                } else {
                                    glSurfaceView.setCurTimestamp(text_start);
                                    mMediaPlayer.seekToExtra(text_end);
                                }
                            }
                        }
                    }
                });
        // Toggles the color swatch row.
        bt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ln_editor_color_hsview.getVisibility() == View.VISIBLE) {
                    ln_editor_color_hsview.setVisibility(View.GONE);
                } else {
                    ln_editor_color_hsview.setVisibility(View.VISIBLE);
                }
            }
        });
        // The swatch position is the color value stored on the text and passed to the renderer.
        slidingLayout
                .setOnSelectOnclickListener(new SlidingLayout.OnSelectOnclickListener() {

                    @Override
                    public void OnSelectOnclic(View v, int position) {
                        fontcolor = position;
                        if (findtext != null) {
                            findtext.color = fontcolor;
                            mCurClip.updateText(findtext);
                            glSurfaceView.requestForceRender(findtext);
                        }
                    }
                });
        bt_font.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ln_editor_font_hsview.getVisibility() == View.VISIBLE) {
                    ln_editor_font_hsview.setVisibility(View.GONE);
                } else {
                    ln_editor_font_hsview.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Returns the first blank region of the clip whose start and end, stored as strings, contain
     * the whole range; for regions 0 to 3000 and 5000 to 9000, a range of 5500 to 8000 matches the
     * second.
     */
    public HashMap<String, String> getRectMap(int timestart, int timeend) {
        ArrayList<HashMap<String, String>> list = mCurClip.getBlankRegion();
        HashMap<String, String> hashMap;
        for (int i = 0; i < list.size(); i++) {
            hashMap = list.get(i);
            int start = Integer.valueOf(hashMap.get("start"));
            int end = Integer.valueOf(hashMap.get("end"));
            if (timestart >= start && timeend <= end) {
                return hashMap;
            }
        }
        return null;
    }

    /**
     * Returns the first text lying strictly inside the range, so a text sharing an edge with the
     * range does not count.
     */
    public TextEntity findTextInside(int starttime, int endtime) {
        TextEntity textEntity;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        if (list != null) {
            Iterator<TextEntity> it = list.iterator();
            while (it.hasNext()) {
                textEntity = it.next();
                if (starttime < textEntity.start_time && endtime > textEntity.end_time) {
                    return textEntity;
                }
            }
        }
        return null;
    }

    /**
     * Collects the texts strictly inside the range and returns the one with the latest start; for
     * texts starting at 2000 and 6000, it returns the one at 6000.
     */
    public TextEntity findLastTextInside(int starttime, int endtime) {
        TextEntity textEntity;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        TextEntity tx = null;
        List<TextEntity> insideTexts = new ArrayList<TextEntity>();
        if (list != null) {
            Iterator<TextEntity> it = list.iterator();
            while (it.hasNext()) {
                textEntity = it.next();

                if (starttime < textEntity.start_time && endtime > textEntity.end_time) {
                    insideTexts.add(textEntity);
                }

            }
        }
        if (insideTexts.size() != 0)
            Collections.sort(insideTexts, new Comparator<TextEntity>() {
                @Override
                public int compare(TextEntity arg0, TextEntity arg1) {
                    return ((Integer) arg1.start_time).compareTo((Integer) arg0.start_time);
                }
            });
        if (insideTexts.size() > 0) {
            tx = insideTexts.get(0);
        }
        return tx;
    }

    /**
     * Collects the texts strictly inside the range and returns the one that ends first, sorted by
     * end time ascending.
     */
    public TextEntity findFirstTextInside(int starttime, int endtime) {
        TextEntity textEntity;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        TextEntity tx = null;
        List<TextEntity> insideTexts = new ArrayList<TextEntity>();
        if (list != null) {
            Iterator<TextEntity> it = list.iterator();
            while (it.hasNext()) {
                textEntity = it.next();

                if (starttime < textEntity.start_time && endtime > textEntity.end_time) {
                    insideTexts.add(textEntity);
                }

            }

        }
        if (insideTexts.size() != 0)
            Collections.sort(insideTexts, new Comparator<TextEntity>() {
                @Override
                public int compare(TextEntity arg0, TextEntity arg1) {
                    return ((Integer) arg0.end_time).compareTo((Integer) arg1.end_time);
                }
            });
        for (TextEntity tt : insideTexts) {
            EdLog.e("cxs", " ssss =" + tt.end_time);
        }
        if (insideTexts.size() > 0) {
            tx = insideTexts.get(0);
        }
        return tx;
    }

    /**
     * Walks the texts in list order; when the gap after one text is under 20 ms, including
     * overlaps, the next text starts at its end, so end 5000 with next start 5015 or 4990 gives
     * 5000.
     */
    public void calculateTexttime() {
        TextEntity textEntity0;
        TextEntity textEntity1;
        ArrayList<TextEntity> list = mCurClip.getTextList();
        if (list != null) {
            EdLog.e("cxs", "list.size()=" + (list.size() - 1));
            for (int i = 0; i < list.size() - 1; i++) {
                textEntity0 = list.get(i);
                textEntity1 = list.get(i + 1);
                if (textEntity1.start_time - textEntity0.end_time < 20) {
                    textEntity1.start_time = textEntity0.end_time;
                    mCurClip.updateText(textEntity1);
                }
            }
        }
    }

    /**
     * X position of the last touch down, shared by both touch handlers to tell a tap from a drag.
     */
    float fx = 0;

    /**
     * Leaves text mode by restoring the preview panels; it does not save the slider range.
     */
    public void HidetextUI() {
        istextShow = false;
        ln_seekbar.setVisibility(View.VISIBLE);
        fm_title_editor.setVisibility(View.VISIBLE);
        horizontalListView.setVisibility(View.VISIBLE);
        fm_title_text.setVisibility(View.GONE);
        ln_bottom_text.setVisibility(View.GONE);
        ln_editor_color.setVisibility(View.GONE);
    }

    /**
     * Time of the last accepted tap on the export button; only accepted taps update it.
     */
    private long lastClickTime;
    // 防止导出连续点击
    private long lastExportClickTime;

    /**
     * Taps less than one second after the last accepted one are rejected: with an accepted tap at
     * t, t + 500 is rejected and t + 1200 is accepted; the first tap always passes because
     * lastClickTime starts at 0.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Uses its own timestamp, so a quick pick in the size dialog right after the export tap is not
     * rejected as a repeat.
     */
    public boolean isFastExportDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastExportClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastExportClickTime = time;
        return false;
    }

    /**
     * Shows the color swatches; each item's "drawable" string is parsed as a resource id, and a
     * new view is inflated for every position.
     */
    public class SlidingAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void setList(List<HashMap<String, String>> lists) {
            list = lists;
            notifyDataSetChanged();
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int location, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.editor_color_slidingview_item, null);

            ImageView image = (ImageView) v.findViewById(R.id.itemImage);
            int resid = Integer.valueOf(getItem(location).get("drawable"));
            image.setBackgroundResource(resid);
            return v;
        }
    }

    /**
     * Shows font labels from each item's "font" value; a new view is inflated for every position.
     */
    public class SlidingFontAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingFontAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void setList(List<HashMap<String, String>> lists) {
            list = lists;
            notifyDataSetChanged();
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int location, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.editor_text_slidingview_item, null);
            TextView txsize = (TextView) v.findViewById(R.id.itemfont);
            String fontsize = (getItem(location).get("font"));
            txsize.setText(fontsize);
            return v;
        }
    }

    /**
     * Shows filter entries with the "drawable" resource id and the "text" label from each map.
     */
    public class SlidingFxAdapter extends BaseAdapter {
        private final Context context;
        private List<HashMap<String, String>> list;

        public SlidingFxAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void setList(List<HashMap<String, String>> lists) {
            list = lists;
            notifyDataSetChanged();
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int location, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.editor_slidingview_item, null);
            ImageView image = (ImageView) v.findViewById(R.id.itemImage);
            TextView textView = (TextView) v.findViewById(R.id.itemText);
            Map<String, String> map = getItem(location);
            int resid = Integer.valueOf(map.get("drawable"));
            image.setBackgroundResource(resid);
            textView.setText(map.get("text"));

            return v;
        }
    }

    /**
     * Orders maps by their "lastmodified" value parsed as long, newest first ("200" before "100"),
     * and falls back to comparing the strings when the numbers are equal; a non-numeric value
     * throws NumberFormatException.
     */
    public class ComparatorHashMap implements Comparator {

        @Override
        public int compare(Object hashMapObject1, Object hashMapObject2) {
            HashMap<String, String> hashMap1 = (HashMap<String, String>) hashMapObject1;
            HashMap<String, String> hashMap2 = (HashMap<String, String>) hashMapObject2;
            String x1 = hashMap1.get("lastmodified");
            String x2 = hashMap2.get("lastmodified");
            Long num = Long.valueOf(x1);
            Long num2 = Long.valueOf(x2);
            int flag = num2.compareTo(num);
            if (flag == 0) {
                return hashMap1.get("lastmodified").compareTo(hashMap2.get("lastmodified"));

            } else {
                return flag;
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Marks that the window has had focus, and so has been laid out.
        hasMeasured = true;
    }

    /**
     * Ignored without a player or while play is not allowed after a completion. A pause stops
     * video and music, shows the play button and restores the current mode's panels; a resume
     * restarts both, enters preview and toggles the thumbnail strip.
     */
    private void swtichPlayStatus() {
        if (mMediaPlayer == null
                || !mAllowPlayPause) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            EdLog.e("VIDEOSHOW", "really pause");
            {
                if (mMediaPlayer != null)
                    mMediaPlayer.pause();
                if (audioService != null) {
                    audioService.pauseAudioService();
                }
                bt_start.setVisibility(View.VISIBLE);

            }
            if (istextShow) {
                back2SubtitleEdit();
            } else if (istrimShow) {
                fm_title_editor.setVisibility(View.GONE);
                fm_title_trim.setVisibility(View.VISIBLE);
                ln_seekbar.setVisibility(View.GONE);
                ln_bottom_trim.setVisibility(View.VISIBLE);
            }
            else {
                if (horizontalListView != null && horizontalListView.getVisibility() == View.GONE) {
                    horizontalListView.setVisibility(View.VISIBLE);
                }
                if (MainActivity.useRenderScript && ln_b_fx != null)
                    ln_b_fx.setVisibility(View.GONE);
            }
        } else {
            EdLog.e("VIDEOSHOW", "really resume");
            {
                // The overlay's text state is reset before resuming so it draws again from the
                // current position.
                if (glSurfaceView != null) {
                    glSurfaceView.resetTextRenderState();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
                bt_start.setVisibility(View.GONE);
                startAudioService();
                enterVideoEditState(VIDEO_EDIT_PREVIEW_STATE);
                if (horizontalListView != null) {
                    if (horizontalListView.getVisibility() == View.GONE) {
                        horizontalListView.setVisibility(View.VISIBLE);
                    } else {
                        horizontalListView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * The order matters: views and handlers are set up first, the database is read from the
     * intent, the extra state is set, and only then are the surfaces created, so surfaceCreated
     * finds a clip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int androidSdkVer = 11;
        if (androidSdkVer >= 14) {
            if (VideoEditorApplication.getSharedPreferences().getBoolean("useRenderScript", true) && !isFinishing())
                MainActivity.useRenderScript = true;
            else
                MainActivity.useRenderScript = false;
        } else {
            MainActivity.useRenderScript = false;
        }
        if (MainActivity.useRenderScript)
            setContentView(R.layout.editor_activity_new);
        else
            setContentView(R.layout.editor_activity);

        context = this;
        editorActivity = this;
        init();// 基础设置
        initTrim();// 裁剪
        initSubtitles();// 文字
        initializeEvents();
        initializeData();
        // The output directory is created up front if it is missing.
        String out_video_path = VideoEditorApplication.getVideoPath();
        VideoEditorApplication.getWorkingDir();
        File sddir = new File(out_video_path);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        // The database must come with the intent under "serializableImgData"; its clip list is
        // used right away.
        mMediaDB = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        mVideoEditState = VIDEO_EDIT_EXTRA_STATE;
        initText();
        netRequest();  //滑动条
        initAddImg();  //视频之间的滑动图
        if (mMediaDB.getClipArray().size() > 0) {
            horizontalListView.setVisibility(View.VISIBLE);
            mAdapter.setSelectedItem(0);

        } else {
            horizontalListView.setVisibility(View.GONE);
        }
        mCurClip = mMediaDB.getClip();
        initializeControls();
        // Making the clip's surface visible leads to its creation and the first player.
        if (mCurClip != null) {
            selectMediaPlayerNew(mCurClip.mediaType);
        }

        mChangingVideo = false;// 防止正在切换视频时，出现消息
        mReplayHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Loads the clip the database now points to; past the last clip, getClip
                    // returns null, so playback wraps to clip 0, the music rewinds and the strip
                    // scrolls back to the start.
                    case 0: {
                        Log.v("emmaplayer", "receive restart another video msg\n");
                        Log.e("cxs", "getClipArray().size=" + mMediaDB.getClipArray().size());
                        mCurClip = mMediaDB.getClip();
                        if (mCurClip != null) {
                            selectMediaPlayerNew(mCurClip.mediaType);
                            EdLog.e("cxs", "mCurClip.index=" + mCurClip.index);
                            if (mAdapter != null) {//视频播放到下一个时 滑动条跟着滑动的状态
                                mAdapter.setSelectedItem(mCurClip.index);
                                // The strip is scrolled in a posted task so that it runs after the
                                // adapter has taken the new selection.
                                mReplayHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalListView
                                                .setSelectionZero(mCurClip.index);
                                    }
                                });

                            }
                        } else {
                            mMediaDB.setCurrentClip(0);
                            if (audioService != null) {
                                audioService.SeekAudio(0);
                            }
                            if (mAdapter != null) {//视频播放到下一个时 滑动条跟着滑动的状态
                                mAdapter.setSelectedItem(0);
                                mReplayHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalListView
                                                .setSelectionZero();
                                    }
                                });

                            }
                            mCurClip = mMediaDB.getClip();
                            selectMediaPlayerNew(mCurClip.mediaType);
                        }

                        break;
                    }
                    // Both error codes end the editor after a message: 1 when a video cannot be
                    // opened, 3 when memory runs out or an image cannot be opened.
                    case 1:
                        Toast.makeText(context, getResources().getString(R.string.opencliperror),
                                Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 3:
                        Toast.makeText(context,
                                getResources().getString(R.string.export_outofmemory), Toast.LENGTH_LONG)
                                .show();
                        finish();
                        break;
                }
            }


        };
        mErrorCount = 0;
        mPlayShouldClose = false;
    }

    /**
     * Returns to subtitle mode and rewrites the current text's times from the slider; for example
     * mLength 20000 with 25 to 50 gives 5000 to 10000.
     */
    private void back2SubtitleEdit() {
        enterVideoEditState(VIDEO_EDIT_SUBTITLE_STATE);
        if (findtext != null) {
            int n_text_start = (int) (mLength * (rangeseekBar_text
                    .getSelectedMinValue().floatValue() / 100));
            int n_text_end = (int) (mLength * (rangeseekBar_text
                    .getSelectedMaxValue().floatValue() / 100));
            findtext.start_time = n_text_start;
            findtext.end_time = n_text_end;
            mCurClip.updateText(findtext);
            glSurfaceView.requestForceRender(findtext);
        }
    }

    /**
     * Removes the overlay view and hides the clip's surface so it is destroyed, releases the
     * default player and stops the music; onResume reverses the view changes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adv_banner != null) {
            adv_banner.pause();
        }
        fm_editor_glview.removeView(glSurfaceView);
        mTextSurfaceViewExist = false;
        if (mCurClip != null
                && mCurClip.mediaType == VideoEditData.IMAGE_TYPE)
            mSurfaceViewImg.setVisibility(View.GONE);
        else
            mSurfaceViewDef.setVisibility(View.GONE);
        if (mMediaPlayer != null) {
            destroyMediaPlayer(true);
        }
        stopAudioService();

        EdLog.e("VIDEOEDIT", "EditorActivity onPause");
        MobclickAgent.onPause(this);
    }

    /******************************* 回调处理结果 *********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (data != null && data.getExtras() != null) {
                if (audioService != null) {
                    stopAudioService();
                }
                // The returned database replaces the current one, and playback restarts from clip
                // 0 with the new music settings.
                mMediaDB = (MediaDatabase) data.getSerializableExtra("serializableData");
                horizontalListView.setMediaDB(mMediaDB);
                mAdapter.setList(mMediaDB.getClipArray());
                SoundEntity item = mMediaDB.getBGM();
                mMediaDB.setCurrentClip(0);
                mCurClip = mMediaDB.getClip();
                mMediaDB.isExecution = true;
                if (mAdapter != null) {
                    mAdapter.setSelectedItem(0);
                }
                if (item != null) {
                    EdLog.e("cxs", "item.path=" + item.path);
                    EdLog.e("cxs", "start_time=" + item.start_time);
                    EdLog.e("cxs", "end_time=" + item.end_time);
                    // Music used from 0 to its full duration gets mode 0; a trimmed track gets
                    // mode 1.
                    if (item.start_time == 0 && item.end_time == item.duration) {
                        mMediaDB.setBackgroundMusicParam(0, 1);
                    } else {
                        mMediaDB.setBackgroundMusicParam(1, 1);
                    }
                    f_video = data.getExtras().getFloat("f_video");
                    f_music = data.getExtras().getFloat("f_music");
                    Log.e("cxs", "mMediaPlayer=" + mMediaPlayer);
                    musicset_video = data
                            .getIntExtra("musicset_video", 50);
                    musicset_voice = data
                            .getIntExtra("musicset_voice", 50);
                } else {
                    Log.e("cxs", "无音乐");
                }
            }
        } else if (3 == requestCode) {
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            int filtermode = extras.getInt("filtermode");
            mCurClip.setFilterMode(filtermode);
            if (filtermode == 0) {
                img_fx.setVisibility(View.GONE);
            } else {
                img_fx.setVisibility(View.VISIBLE);
                // Alpha 128 on the 0 to 255 scale makes the filter badge half transparent.
                img_fx.setAlpha(128);
            }
            Toast.makeText(context, getResources().getString(R.string.editor_fx_info),
                    Toast.LENGTH_LONG).show();
        } else if (4 == requestCode) {
            EdLog.e("cxs", "选取图片返回");
            if (data == null)
                return;
            // The chooser's database replaces the current one; an empty clip list hides the strip.
            mMediaDB = (MediaDatabase) data.getSerializableExtra("serializableImgData");
            EdLog.e("cxs", "list size = " + mMediaDB.getClipArray().size());
            if (mMediaDB.getClipArray().size() > 0) {
                mAdapter.setList(mMediaDB.getClipArray());
                mMediaDB.setCurrentClip(0);
                mCurClip = mMediaDB.getClip();
                horizontalListView.setVisibility(View.VISIBLE);
                horizontalListView.setMediaDB(mMediaDB);
                mAdapter.setSelectedItem(0);
            } else {
                horizontalListView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Without background music the service is stopped. When no service is connected yet, it is
     * started and bound with the track path and its start and end times; a connected service is
     * just resumed. Binding is asynchronous, and audioService is set in onServiceConnected.
     */
    private void startAudioService() {
        SoundEntity mSound = mMediaDB.getBGM();
        if (mSound == null) {//如果没有音乐
            stopAudioService();
        } else {
            if (audioService == null) {
                if (mMediaDB != null && mSound != null) {
                    String path = mSound.path;// 原音乐
                    int starttime = mSound.start_time;
                    int endtime = mSound.end_time;
                    Intent intent = new Intent(this, AudioService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putInt("starttime", starttime);
                    bundle.putInt("endtime", endtime);
                    intent.putExtras(bundle);
                    ComponentName compName = startService(intent);
                    if (compName == null) {
                        EdLog.e("Audio_Service", "startService() failed!");
                    }
                    bindService(intent, conn, Context.BIND_AUTO_CREATE);
                    audioServiceBound = true;
                } else {
                    EdLog.e("VIDEOEDIT", "startAudioService no background music!");
                }
            } else {
                audioService.resumeAudioService();
            }
        }
    }

    /**
     * Unbinds and stops when either a connection or a bind request exists, then clears both, so
     * calling it twice does nothing the second time.
     */
    private void stopAudioService() {
        if (audioService != null || audioServiceBound) {
            Intent it = new Intent(this, AudioService.class);
            unbindService(conn);
            stopService(it);
            audioService = null;
            audioServiceBound = false;
        }
    }

    /**
     * On connection the service is stored and its volume is set to the project's music level on
     * both channels.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioService.AudioBinder) service).getService();// 返回服务对象audioservice
            if (audioService != null) {
                Log.e("cxs", "mMediaDB.f_music=" + mMediaDB.f_music);
                audioService.setVolume(mMediaDB.f_music, mMediaDB.f_music);// 调整声音大小
            }
        }
    };

    /**
     * Shows the clip's surface again, which brings back a player, and reattaches the overlay only
     * when onPause had removed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fm_editor_glview != null && !mTextSurfaceViewExist) {
            // 重新加入SurfaceView
            if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE)
                mSurfaceViewImg.setVisibility(View.VISIBLE);
            else if (mCurClip != null
                    && mCurClip.mediaType == VideoEditData.VIDEO_TYPE && !MainActivity.useRenderScript)
            {
                Log.e("MYTEST2", "onResume set mSurfaceViewDef visible");
                mSurfaceViewDef.setVisibility(View.VISIBLE);
            }
            fm_editor_glview.addView(glSurfaceView);
            mTextSurfaceViewExist = true;
        }
        if (adv_banner != null) {
            adv_banner.resume();
        }
        MobclickAgent.onResume(this);

        mPlayShouldClose = false;

    }

    /**
     * Pauses the player and stops the music service when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        EdLog.e("VIDEOEDIT", "EditorActivity onStop");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (audioService != null) {
            stopAudioService();
        }
    }

    /**
     * Setting type 0 gives every image clip the new duration in milliseconds; type 1 changes only
     * the current clip if it is an image, and the running player gets the value too.
     */
    private void updateDuration(int duration) {// 更改图片持续时间
        if (duration_setting_type == 0) {
            for (MediaClip mediaClip : mMediaDB.getClipArray()) {
                if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE)
                    mediaClip.duration = duration;
            }
        } else {
            if (mCurClip != null && mCurClip.mediaType == VideoEditData.IMAGE_TYPE)
                mCurClip.duration = duration;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setDuration(duration);
        }
    }

    /**
     * Accepts one or two digits as seconds from 1 to 30: "5" becomes 5000 ms, "45" is too large,
     * and "0" or "123" are invalid.
     */
    private void inputPhotoDurationDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_common_inputcopy, null);
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getResources().getString(R.string.setphotoduration));
        dlg.setView(textEntryView);
        final EditText durationText = (EditText) textEntryView.findViewById(R.id.duration_edit);
        durationText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String str = durationText.getText().toString();
                str.length();
                if (str != null && str.length() > 0 && str.length() <= 2) {
                    int duration = Integer.parseInt(str);
                    if (duration <= 0) {
                        Toast.makeText(EditorActivity.this,
                                getResources().getString(R.string.input_invalid),
                                Toast.LENGTH_LONG).show();
                    } else if (duration > 30) {
                        Toast.makeText(EditorActivity.this,
                                getResources().getString(R.string.input_toolarge),
                                Toast.LENGTH_LONG).show();
                    } else {
                        updateDuration(duration * 1000);
                        Toast.makeText(EditorActivity.this,
                                getResources().getString(R.string.set_duration_success),
                                Toast.LENGTH_LONG).show();
                        // Playback restarts from the first clip so that the new durations take
                        // effect from the beginning.
                        if (mMediaDB.getClipArray().size() > 0) {
                            mAdapter.setSelectedItem(0);
                            SelectClip(0);
                        }
                        dialog.dismiss();
                        horizontalListView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(EditorActivity.this,
                            getResources().getString(R.string.input_invalid),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        dlg.show();
    }

    /**
     * Each choice index maps to a fixed duration in milliseconds (for example 2 gives 600), and
     * any index of 7 or more opens the custom seconds input instead.
     */
    private void photoDurationOptionDialog(int type) {
        duration_setting_type = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type == 0) {
            duration_setting_type = 0;
            builder.setTitle(R.string.duration_all_photo);
        } else {
            builder.setTitle(R.string.duration_this_photo);
            duration_setting_type = 1;
        }
        builder.setSingleChoiceItems(R.array.duration_option_message2, 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int duration = 0;
                        if (which == 0) {
                            duration = 200;
                        } else if (which == 1) {
                            duration = 300;
                        } else if (which == 2) {
                            duration = 600;
                        } else if (which == 3) {
                            duration = 800;
                        } else if (which == 4) {
                            duration = 1000;
                        } else if (which == 5) {
                            duration = 2000;
                        } else if (which == 6) {
                            duration = 6000;
                        }
                        if (which < 7) {
                            updateDuration(duration);
                            Toast.makeText(EditorActivity.this,
                                    getResources()
                                            .getString(R.string.set_duration_success),
                                    Toast.LENGTH_LONG).show();
                            if (mMediaDB.getClipArray().size() > 0) {
                                mAdapter.setSelectedItem(0);
                                SelectClip(0);
                            }
                            dialog.dismiss();
                            horizontalListView.setVisibility(View.GONE);
                            seekbar.setVisibility(View.GONE);// 改变图片播放时间--删除滚动条
                        } else {
                            inputPhotoDurationDialog();
                            dialog.dismiss();
                        }
                    }
                });

        Dialog dialog = builder.create();

        // Cancelling resumes the player and moves the music to the total duration of the clips
        // before the current one.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
                int position = mMediaDB.getCurrentClipIndex();
                if (audioService != null) {
                    int previousDuration = mMediaDB.getPreviousClipsDuration(position);
                    audioService.SeekAudio(previousDuration);

                }
            }

        });

        dialog.show();
    }

    /**
     * 0 applies a photo duration to all images and 1 only to the current one;
     * photoDurationOptionDialog sets it.
     */
    int duration_setting_type = 0;

    /**
     * Pauses video and music, then asks whether the duration applies to all photos or just this
     * one; cancelling resumes both.
     */
    private void setPhotoDurationDialog() {

        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            {
                if (mMediaPlayer != null)
                    mMediaPlayer.pause();
                if (audioService != null) {
                    audioService.pauseAudioService();
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(R.array.duration_setting_dialog_message,
                0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            photoDurationOptionDialog(0);
                            dialog.dismiss();
                        } else {
                            photoDurationOptionDialog(1);
                            dialog.dismiss();
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//点击back时的监听
            @Override
            public void onCancel(DialogInterface arg0) {
                if (mMediaPlayer != null)
                    mMediaPlayer.start();
                int position = mMediaDB.getCurrentClipIndex();
                if (audioService != null) {
                    int previousDuration = mMediaDB.getPreviousClipsDuration(position);
                    audioService.SeekAudio(previousDuration);
                }
            }
        });
        dialog.show();
    }

    /**
     * Decoded frame width and height set by changeSurfaceSize; entryVideoExport uses them as the
     * output size.
     */
    private int mRealWidth;

    private int mRealHeight;
}
