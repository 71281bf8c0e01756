/*
 * Runs one video export on a worker thread and reports its progress to the screen. The constructor
 * loads the native library and turns its input into one of two jobs: a MediaDatabase project,
 * handled clip by clip by startExportImageVideo, or a SerializeEditData trim, split or merge job,
 * handed straight to nativeVideoTrimSplitMerging. It then calls startVideoExport at once. That
 * starts the worker thread, a Handler on the constructing thread, and a one-second timer that
 * polls the native progress counters and posts them as message 0. The worker ends with message 2,
 * which leads to handleFinish and the ExportCallback; failures post a Bundle under "errcode",
 * which stops the timer, aborts native work, deletes temporary files and finishes the Activity.
 * showExportDialog must bind the progress views before the first timer tick, which comes one
 * second after construction, because the Handler writes to them.
 */
package com.example.videoeditordemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.DownloadNotification;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.ProjectDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * A plain class, not an Activity subclass. It acts through two activities: the one given to the
 * constructor, used for resources, toasts and finish on error, and the one given to
 * showExportDialog, used for views and finished on cancel.
 */
public class MainActivity {
    public static final String XVIDEO_LOGO_NAME = "logo.png";
    /**
     * Values of mExportState. The Handler shows a "processing clip i/n" title for
     * CLIP_PROCESSING_STATE and a merge title for MERGING_STATE. OLD_EXPORT_STATE marks the
     * one-pass single-video path and turns title updates off. MUSIC_ADDING_STATE leaves whatever
     * title was last shown.
     */
    public static final int CLIP_PROCESSING_STATE = 0;
    public static final int MERGING_STATE = 1;
    public static final int MUSIC_ADDING_STATE = 2;
    public static final int OLD_EXPORT_STATE = 3;
    /**
     * Called by handleFinish with the final output path. If it is still null when the export ends,
     * completion is not reported.
     */
    ExportCallback exportCallback;
    /**
     * Name and id of the progress notification. showNotification or switchToBackGround fills them,
     * and DownloadNotification calls use them afterwards.
     */
    String exportName;
    /**
     * Double-press guard for cancel. It is true for about two seconds after a first back press,
     * and a second press inside that window aborts the export.
     */
    boolean isfinished;
    /**
     * Project for export type 0. It holds the clips, display size, background music and the path
     * of the latest result file.
     */
    private MediaDatabase mMediaDB = null;
    /**
     * Display-sized canvas that is reused for every image clip in preProcessImage. It is recreated
     * there if missing or recycled.
     */
    private Bitmap mBaseBitmap = null;
    /**
     * Starts at 0 and becomes 1 as soon as any video clip is processed. mergeAllClips copies it
     * into the merge job.
     */
    private int mMergeForceAccuracy = 0;
    /**
     * Job for the native trim, split or merge call. mergeAllClips overwrites it with a merge job,
     * and the output-path choice in handleFinish, onBackPressed and switchToBackGround reads it
     * when the export type is not 0.
     */
    private SerializeEditData mEditData = null;
    /**
     * 0 selects the clip-by-clip MediaDatabase pipeline; any other value sends mEditData to
     * nativeVideoTrimSplitMerging. The constructor may switch the value either way before the
     * export starts.
     */
    private int mVideoExportType = 0;
    /**
     * Daemon timer (true argument), so it does not keep the process alive. After stopTimerTask
     * cancels it, the Timer cannot schedule again.
     */
    private Timer mTimer = new Timer(true);
    private TimerTask mTimerTask = null;
    private int mProgressInt = 0;
    /**
     * Filled by nativeGetTranscodingRunningInfo on the timer thread. Index 0 is the total and
     * index 1 the amount done, as the Handler's percentage shows.
     */
    private int[] mResult = new int[2];
    private ProgressBar mProgress = null;
    private TextView mTextView = null;
    private Button mButton = null;
    private Button mButtonStop = null;
    private TextView mExportTitleTextView = null;
    /**
     * Cleared by any step that fails. Callers check it between steps and stop the pipeline once it
     * is false.
     */
    public boolean mResultNoError = true;
    public int mExportState = CLIP_PROCESSING_STATE;
    /**
     * Incremented before each clip is processed, so the first clip is shown as 1/n rather than
     * 0/n.
     */
    public int mProcessingClipIndex = 0;
    /**
     * Cleared by StopVideoExport. The clip loop in startExportImageVideo checks it after each
     * clip, and the music step checks it too.
     */
    public boolean mContinueProcessing = true;
    public long mVideoEditingStartTime;
    public long mVideoEditingEndTime;
    /**
     * Wall time of the worker thread in seconds, from uptime milliseconds divided by 1000.0.
     */
    public double mVideoEditingDuration;
    /**
     * Filled by the constructor from the export_dialog_list string array, in resource order, so it
     * can back a ListAppAdapter.
     */
    List<String> mList = new ArrayList<String>();
    String outputPath = null;
    int ex_id = -1;
    /**
     * Path of the working-directory copy of the background music, written by copyMusicFile. It
     * keeps its previous value when the source has no extension.
     */
    String dstFileName = null;
    /**
     * Created in startVideoExport on the constructing thread, and bound to that thread's Looper.
     * The worker thread and the timer thread post to it, and every UI change happens in its
     * handleMessage.
     */
    private Handler mHandler;
    /**
     * When true, progress and completion are mirrored to the notification identified by ex_id.
     */
    private boolean isBgExport;
    private TextView tx_progress;
    private Button stopExportButton;
    /**
     * Activity from showExportDialog. Its views receive progress, and onBackPressed finishes it.
     */
    private Activity localActivity;
    private Activity context;
    public Button myButton1;
    public Button myButton2;
    public Button myButton3;
    public Button myButton4;
    public Button myButton5;
    public Button myButton6;
    public String txtManufacturer;
    public String txtPhoneModel;
    String[] exportDialogItems;

    /**
     * Normalises the two input forms and then starts the export right away. For type 0 with
     * convert type 0, the single clip becomes a one-trim SerializeEditData job and the type
     * becomes 1. For type 1 with editType 2, the merge inputs become a new MediaDatabase and the
     * type becomes 0. Other combinations are passed through unchanged.
     */
    public MainActivity(Activity context, int ExportType,
                        MediaDatabase mediaDB, SerializeEditData editData) {
        EdLog.e("cxs", "正在导出");
        this.context = context;
        // The variant library is chosen when Tools.getArmArchitecture() reports 6. One of the two
        // libraries must be loaded before startVideoExport, below, runs any native method.
        if (6 == Tools.getArmArchitecture()) {
            System.loadLibrary("ffmpegv6");
        } else {
            System.loadLibrary("ffmpeg");
        }
        mResultNoError = true;
        mVideoExportType = ExportType;
        if (mVideoExportType == 0) {
            mMediaDB = mediaDB;

            // Convert type 0 means a single-clip trim that can skip the clip pipeline and go
            // straight to the native trim call.
            int ret = mMediaDB.getConvertType();
            if (ret == 0) {
                mEditData = new SerializeEditData();
                mEditData.editType = 0;
                mEditData.inputFileTotalNum = 1;
                mEditData.trimTotalNum = 1;
                mEditData.trimOnlyAudioOrNot = 0;
                MediaClip clip = mMediaDB.getClip();
                // The trim arrays have five slots, but with trimTotalNum of 1 only index 0 is
                // filled.
                int[] trimStarttime = new int[5];
                trimStarttime[0] = clip.getTrimStartTime();
                mEditData.trimStartTime = trimStarttime;
                int[] trimDuration = new int[5];
                // Duration is end minus start, so a clip trimmed from 2000 to 9000 gets 7000.
                trimDuration[0] = clip.getTrimEndTime()
                        - clip.getTrimStartTime();
                mEditData.trimDuration = trimDuration;
                mEditData.inputFilePath = new ArrayList<String>();
                mEditData.inputFilePath.add(clip.path);

                // A 14-digit local timestamp keeps the output names distinct for exports started
                // in different seconds.
                SimpleDateFormat sDateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String date = sDateFormat.format(new Date());

                // The name is appended to outputFilePath with no separator added, so that field
                // must already end with one.
                clip.outputFilePath = mMediaDB.outputFilePath + "Vid_"
                        + date + ".mp4";

                mEditData.trimFilePath = new ArrayList<String>();
                mEditData.trimFilePath.add(clip.outputFilePath);
                // Re-routes the worker thread to nativeVideoTrimSplitMerging with the job built
                // above.
                mVideoExportType = 1;
            }
        } else {
            mEditData = editData;
            // A merge job is rebuilt as a MediaDatabase project, so its inputs go through the
            // per-clip pipeline and are scaled to one display size before merging.
            if (mEditData.editType == 2) {
                String outputDir = VideoEditorApplication.getVideoPath();
                String workingDir = VideoEditorApplication.getWorkingDir();

                File sddir = new File(outputDir);
                if (!sddir.exists()) {
                    sddir.mkdirs();
                }
                MediaDatabase mediaDB2 = new MediaDatabase(outputDir,
                        workingDir);

                int screenWidth = context
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getWidth();
                context.getWindowManager().getDefaultDisplay()
                        .getHeight();
                // Target display width: 480 when the screen is wider than 480, otherwise 320.
                int displayWidth = 480;
                if (screenWidth > 480) {
                    displayWidth = 480;
                } else {
                    displayWidth = 320;
                }
                int displayHeight = 0;

                // Only the first input sets the display size. Element 2 of the probe result is a
                // rotation flag: when it is nonzero, width and height trade places in the ratio.
                boolean getDisplaySize = false;
                for (String path : mEditData.inputFilePath) {
                    if (!getDisplaySize) {
                        int realSize[] = FfmpegApi.getVideoRealWidthHeight(path);
                        int width = realSize[0];
                        int height = realSize[1];
                        if (realSize[2] == 0) {
                            // Example: an unrotated 1280x720 source with a display width of 480
                            // gives 480*720/1280 = 270. The same source when rotated gives
                            // 480*1280/720 = 853.
                            displayHeight = (displayWidth * height) / width;
                        } else {
                            displayHeight = (displayWidth * width) / height;
                        }
                        mediaDB2.setDisplaySize(displayWidth, displayHeight);
                        getDisplaySize = true;
                    }
                    // Every input path becomes one clip, in the order of inputFilePath.
                    mediaDB2.addClip(path);
                }
                mMediaDB = mediaDB2;
                mMediaDB.setOutputQuality(1);
                mVideoExportType = 0;
            }
        }
        // Begins exporting before the constructor returns. The worker thread and the timer are
        // running while the remaining lines execute.
        startVideoExport();
        // 对话框
        exportDialogItems = context.getResources().getStringArray(R.array.export_dialog_list);
        for (String string : exportDialogItems) {
            mList.add(string);
        }
    }

    /**
     * Wraps the text in a Bundle under "errcode". The Handler treats any message with that key as
     * fatal: it shows a toast, stops the timer, aborts native work, deletes temporary files and
     * finishes the Activity. The message is sent through the mHandler field.
     */
    private void sendStringMessage(Handler mHandle, String src) {
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString("errcode", src);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Scales and rotates the raw logo resource to fit the video, records where it goes in the
     * project, and writes it as a PNG to the project's logo path. A zero video width or height
     * disables the watermark instead.
     */
    private void RelocateWatermark(ProjectDatabase mProjectDB) {

        int video_w = 0;
        int video_h = 0;
        int[] wh = mProjectDB.getVideoWH();
        video_w = wh[0];
        video_h = wh[1];

        if (wh[0] == 0 || wh[1] == 0) {
            EdLog.e("VIDEOEDIT", "RelocateWatermark error video video/height");
            mProjectDB.disableWatermark();
            return;
        }

        // Rotation codes follow the drawing below: 1 rotates the logo by 270 degrees, 2 by 90, and
        // any other value leaves it upright.
        int rotate = mProjectDB.getVideoRotation();
        String logoPath = mProjectDB.getLogoPath();
        Bitmap bitmapOrg = null;
        Bitmap bitmap = null;
        Resources res = context.getResources();
        InputStream ips = null;
        try {
            ips = res.openRawResource(R.raw.logo);
            bitmapOrg = BitmapFactory.decodeStream(ips);
            Matrix matrix = new Matrix();
            if (rotate == 1) {
                matrix.postRotate(270);
            } else if (rotate == 2) {
                matrix.postRotate(90);
            }
            // The scale is taken against a 480x640 reference, using the larger axis ratio. A
            // 720x1280 video gives w 1.5 and h 2.0, so the logo is scaled by 2.0.
            float h_ratio = (float) video_h / 640;
            float w_ratio = (float) video_w / 480;
            float ratio = Math.max(w_ratio, h_ratio);
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                    bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            int newWidth = bitmap.getWidth();
            int newHeight = bitmap.getHeight();
            EdLog.e("VIDEOEDIT", "new logo size " + newWidth + ":" + newHeight);
            // The margins are added to the logo size, so the logo lands 3 pixels in from one edge
            // and 8 from the other.
            int watermark_shift_x = 3;
            int watermark_shift_y = 8;
            newWidth += watermark_shift_x;
            newHeight += watermark_shift_y;

            EdLog.e("VIDEOEDIT", "videowh:" + video_w + "-" + video_h
                    + ",newWidthHeight:" + newWidth + "-" + newHeight);

            // Unrotated means bottom-right. In a 720x1280 video, a 100x40 logo becomes 103x48 with
            // the margins and is placed at (617, 1232).
            if (rotate == 0) {
                mProjectDB.setLogoPosition(video_w - newWidth, video_h
                        - newHeight);
            } else if (rotate == 1) {
                // For rotation code 1, video_h is the frame width, so the logo sits at the right
                // and 3 pixels from the top.
                mProjectDB.setLogoPosition(video_h - newWidth,
                        watermark_shift_x);
            } else {
                // For any other rotation, the logo sits 3 pixels from the left, with y measured
                // against video_w.
                mProjectDB.setLogoPosition(watermark_shift_x, video_w
                        - newHeight);
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(logoPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                // 第一个参数 为图片的压缩格式
                // 第二个参数 为图片的质量
                // 第三个参数 为图片压缩后输出的位置
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                EdLog.e("OPENGL", "$$$ PNG compress  ok");

            } else {
                // If the logo file cannot be created, the export is stopped with an error rather
                // than running without the logo image.
                sendStringMessage(mHandler, context.getResources()
                        .getString(R.string.export_error));
                mResultNoError = false;
            }
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other failure while building the logo drops the watermark and lets the export
            // continue.
            mProjectDB.disableWatermark();
        } finally {
            // The bitmaps are recycled only when the resource stream was opened.
            if (ips != null) {
                try {
                    ips.close();
                    bitmapOrg.recycle();
                    bitmap.recycle();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Prepares every text overlay of a project in four passes. First it checks that each item has
     * a display size. Then it redraws each PNG at video scale on a transparent frame-sized canvas.
     * Next it computes the union rectangle of all texts in output-frame coordinates. Finally it
     * crops every PNG to that rectangle and records its top-left in each item. It also writes the
     * blank and blank0 images. Each failure posts an error message, clears mResultNoError and
     * returns.
     */
    private void RecreateTextImage(ProjectDatabase mProjectDB)
            throws IOException {
        ArrayList<TextEntity> textlist = mProjectDB.getTextList();
        int min_offset_topleft_x = 0;
        int min_offset_topleft_y = 0;
        int max_offset_rightbottom_x = 0;
        int max_offset_rightbottom_y = 0;
        int max_clip_window_width = 0;
        int max_clip_window_height = 0;
        int textlist_num = 0;
        // Resets the shared flag on entry, so after return the flag reflects only this method's
        // result.
        mResultNoError = true;
        if (textlist != null && textlist.size() > 0) {
            for (TextEntity item : textlist) {
                EdLog.e("VIDEOEDIT", "RecreateTextImage textinfo, title:"
                        + item.title + "fontSize:" + item.size + ",start-end:"
                        + item.start_time + "-" + item.end_time);
                // The later scale and box calculations divide by these sizes, so a zero stops the
                // export here. The values in the message are still their initial zeros at this
                // point.
                if (item.display_width == 0 || item.displaye_height == 0) {
                    sendStringMessage(mHandler,
                            context.getResources().getString(
                                    R.string.export_info2)
                                    + min_offset_topleft_x
                                    + ","
                                    + min_offset_topleft_y
                                    + ","
                                    + max_clip_window_width
                                    + ","
                                    + max_clip_window_height);
                    mResultNoError = false;
                    return;
                }
                EdLog.e("VIDEOEDIT", "textpng path:" + item.png_path);
            }
            Bitmap bitmap = null, newbmp = null;
            Bitmap thisbitmap = null;
            FileInputStream fis;
            File destinationFile;
            FileOutputStream fos;
            File originFile;
            // Second pass: each text PNG is replaced by a full-frame image of the same path, with
            // the text drawn where it will appear in the video.
            for (TextEntity item : textlist) {
                originFile = new File(item.png_path);
                fis = new FileInputStream(originFile);
                bitmap = BitmapFactory.decodeStream(fis);
                if (bitmap == null) {
                    fis.close();
                    sendStringMessage(mHandler, context.getResources()
                            .getString(R.string.export_outofmemory));
                    mResultNoError = false;
                    return;
                }
                Matrix matrix = new Matrix();
                // Both axes use the width ratio, which keeps the text's aspect ratio. A 360-wide
                // display and a 720-wide video double the text.
                float scaleWidth = (float) item.video_width / item.display_width;
                matrix.postScale(scaleWidth, scaleWidth);
                if (item.rotate == 0) {
                    try {
                        thisbitmap = Bitmap.createBitmap(item.video_width,
                                item.video_height, Bitmap.Config.ARGB_8888);
                    } catch (Throwable e) {
                        fis.close();
                        sendStringMessage(mHandler, context.getResources()
                                .getString(R.string.export_outofmemory));
                        mResultNoError = false;
                        return;
                    }
                    newbmp = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    Canvas cv = new Canvas(thisbitmap);

                    // The position comes from the item's ratios of the video size. A ratio_x of
                    // 0.25 in a 720-wide video puts the text at x 180.
                    int newOffsetX = (int) (item.video_width * item.ratio_x);
                    int newOffsetY = (int) (item.video_height * item.ratio_y);
                    cv.drawBitmap(newbmp, newOffsetX, newOffsetY, null);
                } else if (item.rotate == 1) {
                    // Rotation code 1 turns the text by 270 degrees onto a canvas whose sides are
                    // swapped.
                    matrix.postRotate(270);
                    try {
                        thisbitmap = Bitmap.createBitmap(item.video_height,
                                item.video_width, Bitmap.Config.ARGB_8888);
                    } catch (Throwable e) {
                        fis.close();
                        sendStringMessage(mHandler, context.getResources()
                                .getString(R.string.export_outofmemory));
                        mResultNoError = false;
                        return;
                    }
                    newbmp = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    Canvas cv = new Canvas(thisbitmap);

                    int newOffsetX = (int) (item.video_width * item.ratio_x);
                    int newOffsetY = (int) (item.video_height * item.ratio_y);

                    int thisBitmapWidth = newbmp.getWidth();
                    int thisBitmapHeight = newbmp.getHeight();

                    // On the rotated canvas, the horizontal offset becomes y measured back from
                    // the far edge. With video_width 720, offset 180 and a rotated height of 200,
                    // y = 720 - 180 - 200 = 340, and x takes the vertical offset.
                    int tempOffset = item.video_width - newOffsetX
                            - thisBitmapHeight;
                    cv.drawBitmap(newbmp, newOffsetY, tempOffset, null);
                } else {
                    // Rotation code 2, and any other value, turns the text by 90 degrees. Here x
                    // is measured back from video_height and y takes the horizontal offset.
                    matrix.postRotate(90);
                    newbmp = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    try {
                        thisbitmap = Bitmap.createBitmap(item.video_height,
                                item.video_width, Bitmap.Config.ARGB_8888);
                    } catch (Throwable e) {
                        fis.close();
                        sendStringMessage(mHandler, context.getResources()
                                .getString(R.string.export_outofmemory));
                        mResultNoError = false;
                        return;
                    }
                    Canvas cv = new Canvas(thisbitmap);

                    int newOffsetX = (int) (item.video_width * item.ratio_x);
                    int newOffsetY = (int) (item.video_height * item.ratio_y);

                    int thisBitmapWidth = newbmp.getWidth();
                    int thisBitmapHeight = newbmp.getHeight();

                    int tempOffset = item.video_height - newOffsetY
                            - thisBitmapWidth;
                    cv.drawBitmap(newbmp, tempOffset, newOffsetX, null);
                }

                // The source file is closed and deleted before the new image is written to the
                // same path.
                fis.close();
                if (originFile.exists()) {
                    originFile.delete();
                }
                destinationFile = new File(item.png_path);
                fos = new FileOutputStream(destinationFile);
                EdLog.e("OPENGL", "fos created ");
                // 第一个参数 为图片的压缩格式
                // 第二个参数 为图片的质量
                // 第三个参数 为图片压缩后输出的位置
                thisbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bitmap.recycle();
                thisbitmap.recycle();
                newbmp.recycle();
            }
            // Third pass: the union rectangle of all texts in the canvas coordinates used above.
            // The first item sets the rectangle, and later ones widen it with min and max.
            for (TextEntity item : textlist) {
                int offset_x = item.offset_x;// 文字在屏幕上的x轴坐标(左上角)
                int offset_y = item.offset_y;// 文字在屏幕上的y轴坐标(左上角)
                int offset_rightbottom_x = 0;// 右下角点的x轴坐标
                int offset_rightbottom_y = 0;// 右下角点的y轴坐标
                int text_width = 0, text_height = 0;
                EdLog.e("OPENGL", "item.rotate = " + item.rotate);

                if (item.rotate == 0) {
                    text_width = item.text_width;
                    text_height = item.text_height;
                    EdLog.e("OPENGL", "item.text_height=" + item.text_height
                            + "text_height=" + text_height);

                    // 下面四行可以作为左上角的点在显示时的坐标
                    int x1 = (offset_x - text_width / 2) * item.video_width
                            / item.display_width;
                    int y1 = (offset_y - text_height / 2
                            - (item.screen_height - item.displaye_height) / 2)
                            * item.video_height / item.displaye_height;

                    // Top-left from the ratios, bottom-right by adding the text size scaled from
                    // display to video. With video 720x1280, display 360x640, text 100x40 and
                    // ratios 0.1 and 0.5, the text runs from (72, 640) to (272, 720).
                    offset_x = (int) (item.ratio_x * item.video_width);
                    offset_y = (int) (item.ratio_y * item.video_height);

                    offset_rightbottom_x = offset_x + item.video_width
                            * text_width / item.display_width;
                    offset_rightbottom_y = offset_y + item.video_height
                            * text_height / item.displaye_height;

                    if (textlist_num == 0) {
                        min_offset_topleft_x = offset_x;
                        min_offset_topleft_y = offset_y;
                        max_offset_rightbottom_x = offset_rightbottom_x;
                        max_offset_rightbottom_y = offset_rightbottom_y;
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                    } else {
                        min_offset_topleft_x = Math.min(min_offset_topleft_x,
                                offset_x);
                        min_offset_topleft_y = Math.min(min_offset_topleft_y,
                                offset_y);
                        max_offset_rightbottom_x = Math.max(
                                max_offset_rightbottom_x, offset_rightbottom_x);
                        max_offset_rightbottom_y = Math.max(
                                max_offset_rightbottom_y,
                                offset_rightbottom_y);
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                    }
                } else if (item.rotate == 1) {
                    text_width = item.text_width;
                    text_height = item.text_height;
                    EdLog.e("OPENGL", "item.text_height=" + item.text_height
                            + "text_height=" + text_height);

                    int x1 = (offset_x - text_width / 2) * item.video_width
                            / item.display_width;
                    int y1 = (offset_y - text_height / 2
                            - (item.screen_height - item.displaye_height) / 2)
                            * item.video_height / item.displaye_height;

                    offset_x = (int) (item.ratio_x * item.video_width);
                    offset_y = (int) (item.ratio_y * item.video_height);

                    offset_rightbottom_x = offset_x + item.video_width
                            * text_width / item.display_width;
                    offset_rightbottom_y = offset_y + item.video_height
                            * text_height / item.displaye_height;
                    if (textlist_num == 0) {
                        // For rotation code 1 the box axes are remapped to the 270-degree canvas.
                        // x spans the vertical offsets, and y spans video_width minus the
                        // horizontal range, which mirrors the drawing offsets in the second pass.
                        min_offset_topleft_x = offset_y;
                        max_offset_rightbottom_y = item.video_width - offset_x;
                        max_offset_rightbottom_x = offset_rightbottom_y;
                        min_offset_topleft_y = item.video_width
                                - offset_rightbottom_x;
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                    } else {
                        min_offset_topleft_x = Math.min(min_offset_topleft_x,
                                offset_y);
                        min_offset_topleft_y = Math.min(min_offset_topleft_y,
                                item.video_width - offset_rightbottom_x);
                        max_offset_rightbottom_x = Math.max(
                                max_offset_rightbottom_x, offset_rightbottom_y);
                        max_offset_rightbottom_y = Math.max(
                                max_offset_rightbottom_y, item.video_width
                                        - offset_x);
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                    }
                } else if (item.rotate == 2) {
                    text_width = item.text_width;
                    text_height = item.text_height;
                    EdLog.e("OPENGL", "item.text_height=" + item.text_height
                            + "text_height=" + text_height);

                    int x1 = (offset_x - text_width / 2) * item.video_width
                            / item.display_width;
                    int y1 = (offset_y - text_height / 2
                            - (item.screen_height - item.displaye_height) / 2)
                            * item.video_height / item.displaye_height;

                    offset_x = (int) (item.ratio_x * item.video_width);
                    offset_y = (int) (item.ratio_y * item.video_height);

                    offset_rightbottom_x = offset_x + item.video_width
                            * text_width / item.display_width;
                    offset_rightbottom_y = offset_y + item.video_height
                            * text_height / item.displaye_height;

                    if (textlist_num == 0) {
                        // For rotation code 2 the box is remapped to the 90-degree canvas. x spans
                        // video_height minus the vertical range, and y spans the horizontal
                        // offsets.
                        min_offset_topleft_x = (item.video_height - offset_rightbottom_y);
                        min_offset_topleft_y = offset_x;
                        max_offset_rightbottom_x = item.video_height - offset_y;
                        max_offset_rightbottom_y = offset_rightbottom_x;
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                        EdLog.d("OPENGL", "offset_x = " + offset_x
                                + " \n offset_y =" + offset_y
                                + " \n min_offset_topleft_x ="
                                + min_offset_topleft_x
                                + " \n min_offset_topleft_y ="
                                + min_offset_topleft_y
                                + " \n max_clip_window_width="
                                + max_clip_window_width
                                + " \n max_clip_window_height="
                                + max_clip_window_height);
                    } else {
                        min_offset_topleft_x = Math.min(min_offset_topleft_x,
                                item.video_height - offset_rightbottom_y);
                        max_offset_rightbottom_x = Math.max(
                                max_offset_rightbottom_x, item.video_height
                                        - offset_y);
                        min_offset_topleft_y = Math.min(min_offset_topleft_y,
                                offset_x);
                        max_offset_rightbottom_y = Math.max(
                                max_offset_rightbottom_y, offset_rightbottom_x);
                        max_clip_window_width = max_offset_rightbottom_x
                                - min_offset_topleft_x;
                        max_clip_window_height = max_offset_rightbottom_y
                                - min_offset_topleft_y;
                    }
                }
                // The count also rises for rotation values other than 0, 1 and 2. Such items leave
                // the box unchanged and never seed it.
                textlist_num++;
            }// end for

            EdLog.e("OPENGL", "TextEntity item :textlist succes");
            // Fourth pass: every text gets the same top-left and is cropped to the same rectangle.
            // This keeps all overlays aligned as one window over the frame.
            for (TextEntity item : textlist) {

                String pngPath = item.png_path;
                item.offset_topleft_x = min_offset_topleft_x;
                item.offset_topleft_y = min_offset_topleft_y;
                try {
                    originFile = new File(pngPath);
                    fis = new FileInputStream(originFile);
                    bitmap = BitmapFactory.decodeStream(fis);
                    EdLog.e("OPENGL", "min_offset_topleft_x="
                            + min_offset_topleft_x + "min_offset_topleft_y="
                            + min_offset_topleft_y);
                    // The window is clipped to the bitmap. A left edge of 600 with width 200 on a
                    // 720-wide bitmap leaves width 120. The clipped sizes carry over to the items
                    // that follow.
                    if ((min_offset_topleft_x + max_clip_window_width) > bitmap
                            .getWidth()) {
                        max_clip_window_width = bitmap.getWidth()
                                - min_offset_topleft_x;
                    }
                    if ((min_offset_topleft_y + max_clip_window_height) > bitmap
                            .getHeight()) {
                        max_clip_window_height = bitmap.getHeight()
                                - min_offset_topleft_y;
                    }
                    EdLog.e("VIDEOEDIT",
                            "display w-h:" + item.display_width + "-"
                                    + item.displaye_height + ",video w-h:"
                                    + item.video_width + "-"
                                    + item.video_height);
                    EdLog.e("VIDEOEDIT", "min_offset_topleft_x:"
                            + min_offset_topleft_x);
                    EdLog.e("VIDEOEDIT", "min_offset_topleft_y:"
                            + min_offset_topleft_y);
                    EdLog.e("VIDEOEDIT", "max_clip_window_width:"
                            + max_clip_window_width);
                    EdLog.e("VIDEOEDIT", "max_clip_window_height:"
                            + max_clip_window_height);

                    // A negative corner or an empty window cannot be cropped, so the export stops
                    // with the window values in the message.
                    if (min_offset_topleft_x < 0 || min_offset_topleft_y < 0
                            || max_clip_window_width <= 0
                            || max_clip_window_height <= 0) {
                        sendStringMessage(mHandler, context.getResources()
                                .getString(R.string.export_info2)
                                + min_offset_topleft_x
                                + ","
                                + min_offset_topleft_y
                                + ","
                                + max_clip_window_width
                                + ","
                                + max_clip_window_height);
                        mResultNoError = false;
                        return;
                    }
                    newbmp = Bitmap.createBitmap(bitmap,
                            min_offset_topleft_x, min_offset_topleft_y,
                            max_clip_window_width, max_clip_window_height);

                    fis.close();
                    destinationFile = new File(pngPath);
                    fos = new FileOutputStream(destinationFile);
                    EdLog.e("OPENGL", "fos created ");
                    // 第一个参数 为图片的压缩格式
                    // 第二个参数 为图片的质量
                    // 第三个参数 为图片压缩后输出的位置
                    newbmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    EdLog.e("OPENGL", "fos writed ");
                    fos.close();
                } catch (Throwable e) {
                    sendStringMessage(
                            mHandler,
                            context.getResources().getString(
                                    R.string.export_outofmemory));
                    mResultNoError = false;
                    return;
                }
            }
            // Besides the text images, the project needs an 8x8 blank image and a transparent
            // image of the window size at its blank0 path.
            SaveBlankPixels(mProjectDB.getBlankImage());
            if (max_clip_window_width > 0 && max_clip_window_height > 0) {
                try {
                    Bitmap blank0bitmap = Bitmap.createBitmap(
                            max_clip_window_width, max_clip_window_height,
                            Bitmap.Config.ARGB_8888);
                    String blank0PngPath = mProjectDB.getBlank0Image();
                    File blank0PngFile = new File(blank0PngPath);
                    fos = new FileOutputStream(blank0PngFile);
                    blank0bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    EdLog.e("OPENGL", "fos writed ");
                    fos.close();
                } catch (Throwable e) {
                    sendStringMessage(
                            mHandler,
                            context.getResources().getString(
                                    R.string.export_outofmemory));
                    mResultNoError = false;
                    return;
                }

                // Repeats the display-size check from the first pass over the same list after the
                // images are written.
                for (TextEntity item : textlist) {
                    EdLog.e("VIDEOEDIT", "Ready Export now! "
                            + "RecreateTextImage textinfo, title:" + item.title
                            + "fontSize:" + item.size + ",start-end:"
                            + item.start_time + "-" + item.end_time);
                    if (item.display_width == 0 || item.displaye_height == 0) {
                        sendStringMessage(
                                mHandler,
                                context.getResources().getString(
                                        R.string.export_info2)
                                        + min_offset_topleft_x
                                        + ","
                                        + min_offset_topleft_y
                                        + ","
                                        + max_clip_window_width
                                        + ","
                                        + max_clip_window_height);
                        mResultNoError = false;
                        return;
                    }
                    EdLog.e("VIDEOEDIT", "textpng path:" + item.png_path);
                }

            } else {
                sendStringMessage(mHandler, context.getResources().getString(
                        R.string.export_info2));
                mResultNoError = false;
                return;
            }
        }
    }

    /**
     * Writes an 8x8 transparent ARGB image as a PNG to the given path. If the file cannot be
     * opened, nothing is written and no error is reported.
     */
    private void SaveBlankPixels(String image_path) {
        Bitmap newbmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(image_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            if (newbmp == null || newbmp.isRecycled()) {
                newbmp = Bitmap.createBitmap(8, 8,
                        Bitmap.Config.ARGB_8888);
            }
            // 第一个参数 为图片的压缩格式
            // 第二个参数 为图片的质量
            // 第三个参数 为图片压缩后输出的位置
            newbmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            EdLog.e("OPENGL", "$$$ PNG compress  ok");

        }
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the polling task and the timer. Setting mTimerTask to null also makes later calls
     * no-ops. It disables handleFinish as well, because that method acts only while the task is
     * set.
     */
    private void stopTimerTask() {
        if (mTimerTask != null) {
            while (!mTimerTask.cancel()) {

            }
            mTimer.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs only while the polling task is still set. After an error or a cancel has stopped the
     * timer, a late message 2 does nothing. It completes the progress, stops polling, deletes
     * temporary files and reports the output path.
     */
    private void handleFinish() {

        if (mTimerTask != null) {
            if (isBgExport) {
                DownloadNotification.update(exportName, ex_id, 100);
            }
            // Needs the views bound by showExportDialog.
            mProgress.setProgress(100);
            stopTimerTask();
            deleteAllTempFiles();

            // The same rule as the cancel and background paths. Type 0 takes the latest result
            // path of the project; other types take the first output of the trim, split or merge
            // list, chosen by editType.
            if (mVideoExportType == 0) {
                outputPath = mMediaDB.getResultFilePath();
            } else if (mEditData.editType == 0) {
                outputPath = mEditData.trimFilePath
                        .get(0);
            } else if (mEditData.editType == 1) {
                outputPath = mEditData.splitOutputFilePath
                        .get(0);
            } else {
                outputPath = mEditData.mergeOutputFilePath
                        .get(0);
            }
            EdLog.e("cxs", "dialog.dismiss handleFinish");
            if (null != exportCallback) {
                exportCallback.onComplete(outputPath);
            }
        }
    }

    public void deleteNotification() {
        if (isBgExport) {
            DownloadNotification.delete(ex_id);
        }
    }

    /**
     * Tolerates a null path and a missing file; the result of the delete is ignored.
     */
    private void deleteSingleFile(String path) {
        if (path != null) {
            File outFile = new File(path);
            if (outFile.exists()) {
                outFile.delete();
            }
        }
    }

    /**
     * Removes intermediates of a type 0 export: the prepared image of each image clip; each clip's
     * output when there are several clips, since only the merge result is kept; and the merged
     * file when background music was added on top of it.
     */
    private void deleteAllTempFiles() {
        if (mMediaDB != null) {
            for (MediaClip clip : mMediaDB.getClipArray()) {
                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    deleteSingleFile(clip.tempOutPath);
                }
            }

            // With a single clip, that clip's output is the result itself, so it is kept.
            if (mMediaDB.getClipArray().size() > 1) {
                for (MediaClip clip : mMediaDB.getClipArray()) {
                    // untouched clips point at their source file, which must be kept
                    if (clip.outputFilePath != null
                            && !clip.outputFilePath.equals(clip.path)) {
                        deleteSingleFile(clip.outputFilePath);
                    }
                }
            }

            // With background music, the merged file was only an input to the music step, whose
            // output is the result.
            SoundEntity musicEntity = mMediaDB.getBGM();
            if (musicEntity != null && mEditData != null) {
                deleteSingleFile(mEditData.mergeOutputFilePath
                        .get(0));
            }
        }
    }

    /**
     * The order matters. The flag goes first so the clip loop stops at its next check, then the
     * running native call is aborted, then intermediates are deleted. The final output is not
     * removed here; onBackPressed does that.
     */
    private void StopVideoExport() {
        mContinueProcessing = false;
        nativeAbortTranscoding();
        deleteAllTempFiles();
    }

    /**
     * Builds a fixed test job and runs it synchronously. editType is set to 2, so only the merge
     * branch executes. The other branches show the job shapes: a trim from 1000 lasting 11000, and
     * a split into 0 to 6000 and 6000 onward for 13000.
     */
    private void startEditTask() {
        SerializeEditData data = new SerializeEditData();
        int editType = 2;// 0为单独裁剪、1位单独分割、2为合并
        if (editType == 0) {// 裁剪
            data.editType = 0;
            data.inputFileTotalNum = 1;
            data.trimTotalNum = 1;
            int[] trimStarttime = new int[5];
            trimStarttime[0] = 1000;
            data.trimStartTime = trimStarttime;
            int[] trimDuration = new int[5];
            trimDuration[0] = 11000;
            data.trimDuration = trimDuration;
            data.inputFilePath = new ArrayList<String>();
            data.inputFilePath.add("/sdcard/input.mp4");
            data.trimFilePath = new ArrayList<String>();
            data.trimFilePath.add("/sdcard/trimmed.mp4");
        } else if (editType == 1) {// 分割
            // Split
            data.editType = 1;
            data.inputFileTotalNum = 1;
            data.splitTotalNum = 2;
            int[] splitStartTime = new int[5];
            splitStartTime[1] = 6000;
            int[] splitDuration = new int[5];
            splitDuration[0] = 6000;
            splitDuration[1] = 13000;
            data.splitStartTime = splitStartTime;
            data.splitDuration = splitDuration;
            data.inputFilePath = new ArrayList<String>();
            data.inputFilePath.add("/sdcard/input.mp4");
            data.splitOutputFilePath = new ArrayList<String>();
            data.splitOutputFilePath.add("/sdcard/split_01.mp4");
            data.splitOutputFilePath.add("/sdcard/split_02.mp4");
        } else {// 合并
            // Merge
            data.editType = 2;
            data.inputFileTotalNum = 2;
            data.mergeTotalNum = 2;
            data.inputFilePath = new ArrayList<String>();
            data.inputFilePath.add("/sdcard/input.mp4");
            data.inputFilePath.add("/sdcard/input2.mp4");
            data.mergeOutputFilePath = new ArrayList<String>();
            data.mergeOutputFilePath.add("/sdcard/merged.mp4");
            data.mergeTmpFilePath = new ArrayList<String>();
            data.mergeTmpFilePath.add("/sdcard/input.ts");
            data.mergeTmpFilePath.add("/sdcard/input2.ts");
        }

        nativeVideoTrimSplitMerging(data);
    }

    /**
     * Cancel needs two presses within about two seconds. The first press shows a toast and opens
     * the window. A second press inside it stops polling and native work, finishes the dialog
     * Activity, removes the notification and deletes the output file. Presses at 0 s and 1.5 s
     * cancel; a press at 3 s only opens a new window.
     */
    public void onBackPressed() {// 点击返回以后
        if (isfinished) {
            stopTimerTask();
            StopVideoExport();
            // localActivity is set by showExportDialog, so cancelling needs that call first.
            localActivity.finish();
            if (isBgExport) {
                DownloadNotification.delete(ex_id);
            }
            String path;
            if (mVideoExportType == 0) {
                path = mMediaDB.getResultFilePath();
            } else if (mEditData.editType == 0) {
                path = mEditData.trimFilePath
                        .get(0);
            } else if (mEditData.editType == 1) {
                path = mEditData.splitOutputFilePath
                        .get(0);
            } else {
                path = mEditData.mergeOutputFilePath
                        .get(0);
            }

            // For type 0, this is whichever path the pipeline set last. Because mergeAllClips sets
            // the merge target before merging, a cancel during the merge removes the partial file.
            if (path != null) {
                File outFile = new File(path);
                if (outFile.exists()) {
                    outFile.delete();
                }
            }

        } else {
            Toast.makeText(context,
                    context.getResources()
                            .getString(R.string.pressagain_stopexport_new), Toast.LENGTH_LONG)
                    .show();
            // The window thread sets the flag, sleeps two seconds and clears it. A press made
            // while it sleeps counts as the second press.
            new Thread() {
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
     * Moves the export behind the home screen. The notification name is the file name after the
     * last slash, so "/a/b/Vid_x.mp4" gives "Vid_x.mp4", and the id is a hash of the project or
     * the path. After that, progress goes to the notification as well.
     */
    private void switchToBackGround() {
        String l_outputPath;

        if (mVideoExportType == 0) {
            if (mMediaDB == null || mMediaDB.getResultFilePath() == null)
                return;
            int l_path_begin_index = mMediaDB.getResultFilePath().lastIndexOf("/");
            exportName = mMediaDB.getResultFilePath()
                    .substring(l_path_begin_index + 1,
                            mMediaDB.getResultFilePath().length());
            ex_id = mMediaDB.hashCode();
        } else {
            if (mEditData.editType == 0) {
                l_outputPath = mEditData.trimFilePath
                        .get(0);
            } else if (mEditData.editType == 1) {
                l_outputPath = mEditData.splitOutputFilePath
                        .get(0);
            } else {
                l_outputPath = mEditData.mergeOutputFilePath
                        .get(0);
            }
            int l_path_begin_index = l_outputPath.lastIndexOf("/");
            exportName = l_outputPath.substring(l_path_begin_index + 1,
                    l_outputPath.length());
            ex_id = l_outputPath.hashCode();
            EdLog.e("cxs", "导出路径 = " + exportName);
        }
        DownloadNotification.init(exportName, ex_id, context);
        isBgExport = true;
        Toast.makeText(context,
                context.getResources().getString(R.string.switch2background), Toast.LENGTH_LONG)
                .show();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        // A home-screen intent with FLAG_ACTIVITY_NEW_TASK sends the user to the launcher while
        // this process keeps exporting.
        context.startActivity(i);

    }

    /**
     * Both branches use the same processing title. Only the id differs: type 0 hashes the project
     * object, and other types hash the title string.
     */
    private void showNotification() {
        Log.e("MYTEST", "showNotification start");
        if (mVideoExportType == 0) {
            exportName = context.getResources().getString(
                    R.string.processingclip_notify);
            ex_id = mMediaDB.hashCode();
        } else {
            exportName = context.getResources().getString(
                    R.string.processingclip_notify);
            ex_id = exportName.hashCode();
            EdLog.e("cxs", "导出路径 = " + exportName);
        }
        DownloadNotification.init(exportName, ex_id, context);
        isBgExport = true;
        Log.e("MYTEST", "showNotification end");
    }

    /**
     * Gives key handling the same two-press cancel as the back button.
     */
    public void callOnKeyDown() {
        onBackPressed();
    }

    /**
     * Binds the progress views from the given Activity's layout, which must contain progressBar1,
     * progress_tv, textView1 and bt_export_stop. It resets the notification fields, then calls
     * showNotification, which turns notification mirroring back on.
     */
    public void showExportDialog(Activity activity) {
        isBgExport = false;
        exportName = "";
        ex_id = -1;
        localActivity = activity;
        mProgress = (ProgressBar) localActivity.findViewById(R.id.progressBar1);
        tx_progress = (TextView) localActivity.findViewById(R.id.progress_tv);
        mExportTitleTextView = (TextView) localActivity
                .findViewById(R.id.textView1);
        // 设置导出进度条最大值
        mProgress.setMax(100);// 设置最大值
        mProgress.setProgress(0);// 当前进度
        Button stopExportButton = (Button) localActivity
                .findViewById(R.id.bt_export_stop);
        // The stop button goes through onBackPressed, so it also needs two taps to cancel.
        stopExportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        showNotification();
    }

    /**
     * dimAmount is the WindowManager.LayoutParams dim level behind the dialog, from 0 for none to
     * 1 for fully dark.
     */
    public void setDimAmount(Dialog dialog, float dimAmount) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 回调函数
     */
    public void setOnExportCallback(ExportCallback exportCallback) {
        // Read on the Handler's thread when message 2 arrives, so it can be set any time before
        // the export finishes.
        this.exportCallback = exportCallback;
    }

    /**
     * Creates the worker thread and the Handler, starts the worker, then schedules progress
     * polling. The worker ends by posting 2, or 1 when a trim, split or merge job fails. After a
     * type 0 failure it still posts 2, but the earlier "errcode" message is handled first and
     * stops the timer, so handleFinish then does nothing.
     */
    private void startVideoExport() {
        Thread exportThread = new Thread(new Runnable() {
            public void run() {
                EdLog.e("EMMA", "$$$$$$$$ start thread");
                int ret;
                mVideoEditingStartTime = SystemClock.uptimeMillis();
                if (mVideoExportType == 0) {
                    startExportImageVideo();
                } else {
                    // A nonzero return from the native call means failure. The worker posts 1 and
                    // returns before the timing and completion steps.
                    ret = nativeVideoTrimSplitMerging(mEditData);
                    if (ret != 0) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                }
                mVideoEditingEndTime = SystemClock.uptimeMillis();
                // Example: 12345 ms of uptime becomes 12.345 seconds.
                mVideoEditingDuration = (mVideoEditingEndTime - mVideoEditingStartTime) / 1000.0;
                EdLog.e("VIDEODEMO", "视频导出时间:" + mVideoEditingDuration
                        + "秒");
                mHandler.sendEmptyMessage(2);
                EdLog.e("EMMA", "$$$$$$$$ exit thread");
            }
        });
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a Looper thread such as the UI thread.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) { // 定义一个Handler，用于处理导出线程与UI间通讯
                // getData returns an empty Bundle for plain messages, so errorStr is null unless
                // sendStringMessage built the message.
                Bundle b = msg.getData();
                if (b != null) {// 得到错误信息
                    String errorStr = b.getString("errcode");

                    if (errorStr != null) {
                        Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show();
                        stopTimerTask();
                        // Stops the worker's pipeline, aborts native work and deletes
                        // intermediates before the Activity is finished.
                        StopVideoExport();
                        context.finish();
                        if (isBgExport) {
                            DownloadNotification.delete(ex_id);
                        }
                        return;
                    }
                }
                switch (msg.what) {
                    case 0:
                        // Progress is shown only once both counters are positive. Totals of 200
                        // and 50 done give 25 percent.
                        if ((mResult[0] > 0) && (mResult[1] > 0)) {
                            int progress = (mResult[1] * 100 / mResult[0]);
                            mProgress.setProgress(progress);
                            // Titles change only in the multi-clip type 0 pipeline. The music step
                            // keeps the merge title.
                            if (mVideoExportType == 0
                                    && mExportState != OLD_EXPORT_STATE) {
                                if (mExportState == CLIP_PROCESSING_STATE) {
                                    mExportTitleTextView
                                            .setText(context
                                                    .getResources()
                                                    .getString(
                                                            R.string.processingclip_new)
                                                    + " "
                                                    + mProcessingClipIndex
                                                    + "/"
                                                    + mMediaDB.getClipArray()
                                                    .size());
                                } else if (mExportState == MERGING_STATE) {
                                    mExportTitleTextView.setText(context
                                            .getResources().getString(
                                                    R.string.mergeclips_new));
                                }

                            }
                            tx_progress.setText(progress + "/100");
                            EdLog.e("cxs", "正在导出=" + progress);
                            if (isBgExport) {
                                DownloadNotification.update(exportName, ex_id,
                                        progress);
                            }
                        }
                        break;
                    // Failure of a direct trim, split or merge job: cleanup happens without
                    // finishing the Activity.
                    case 1:
                        Toast.makeText(context,
                                context.getResources().getString(
                                        R.string.merge_info), Toast.LENGTH_LONG).show();
                        stopTimerTask();
                        deleteAllTempFiles();
                        break;
                    case 2:
                        handleFinish();
                        break;
                    // The same cleanup as a failure, shown with the general exception text.
                    case 3:
                        Toast.makeText(context,
                                context.getResources()
                                        .getString(R.string.newexception), Toast.LENGTH_LONG)
                                .show();
                        stopTimerTask();
                        deleteAllTempFiles();
                        break;
                }// end switch
            }

        }; // end mhandler
        exportThread.start();// started once mHandler is set: it reports through it

        // Runs on the timer thread. It fills mResult from native code and wakes the Handler, which
        // reads the array on its own thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                nativeGetTranscodingRunningInfo(mResult);
                EdLog.e("VIDEOEDIT", "javaget exportprogress " + mResult[0]
                        + ":" + mResult[1]);
                mHandler.sendEmptyMessage(0);
            }
        };// create a timer task
        // The first poll comes one second after start, and then one every second.
        mTimer.schedule(mTimerTask, 1000, 1000);// delay 1s, period 1s
    }

    /**
     * The canvas size comes from the project's display size, so it must be created after
     * startExportImageVideo has set that size.
     */
    private void initResource() {
        mBaseBitmap = Bitmap.createBitmap(mMediaDB.getDisplayWidth(),
                mMediaDB.getDisplayHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes an image downsampled by the pixel count read from EXIF. Above 777600 pixels it uses
     * sample size 3, above 307200 it uses 2, and otherwise 1; a 2000x1500 image (3,000,000 pixels)
     * uses 3. Missing EXIF sizes read as 0 and decode at full size. It returns null on failure,
     * and an OutOfMemoryError also clears mResultNoError so callers can tell the cases apart.
     */
    private Bitmap readBitmap(String path) {
        Bitmap bitmap = null;
        int realWidth = 0;
        int realHeight = 0;
        android.media.ExifInterface exif;
        try {
            exif = new android.media.ExifInterface(path);
            exif.getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, 1);
            realWidth = exif.getAttributeInt(
                    android.media.ExifInterface.TAG_IMAGE_WIDTH, 0);
            realHeight = exif.getAttributeInt(
                    android.media.ExifInterface.TAG_IMAGE_LENGTH, 0);

        } catch (IOException e1) {
            e1.printStackTrace();

        }

        File originFile = new File(path);
        FileInputStream fis;
        try {
            fis = new FileInputStream(originFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            if ((realWidth) * (realHeight) > 777600) {
                options.inSampleSize = 3;
            } else if ((realWidth) * (realHeight) > 307200) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;
            }
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (OutOfMemoryError ome) {
            mResultNoError = false;
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Letterboxes one image clip into the display-sized canvas on black, rotates it by its
     * rotation code, and saves it to clip.tempOutPath. getObjectFromClip must have set that path
     * first. A null decode is reported as out of memory when readBitmap cleared the flag, and as a
     * storage error otherwise.
     */
    private void preProcessImage(MediaClip clip) {
        Bitmap sbp = readBitmap(clip.path);

        if (sbp == null) {
            if (!mResultNoError) {
                sendStringMessage(
                        mHandler,
                        context.getResources().getString(
                                R.string.export_outofmemory));
                mResultNoError = false;
            } else {
                sendStringMessage(mHandler, context.getResources().getString(
                        R.string.error_sd));
                mResultNoError = false;
            }
        } else {
            int scaledWidth, scaledHeight, xPos, yPos;

            int cw = mMediaDB.getDisplayWidth();
            int ch = mMediaDB.getDisplayHeight();

            scaledWidth = cw;
            scaledHeight = ch;
            int cw_real = cw;
            int ch_real = ch;
            cw = mMediaDB.getDisplayWidth();
            ch = mMediaDB.getDisplayHeight();

            int imageWidth = sbp.getWidth();
            int imageHeight = sbp.getHeight();
            // Codes 1 and 3 turn the image a quarter turn, so its sides are swapped for the fit
            // calculation.
            if (clip.video_rotate == 1 || clip.video_rotate == 3) {
                imageWidth = sbp.getHeight();
                imageHeight = sbp.getWidth();
            }
            // Center the bitmap on the
            // specified canvas.
            float ratio_cs = (float) ch / cw;
            float ratio_v = (float) imageHeight / imageWidth;
            if (ratio_cs >= ratio_v) {
                scaledWidth = cw;
                scaledHeight = (int) (cw * ratio_v);
                xPos = (cw_real - scaledWidth) / 2;
                yPos = (ch_real - scaledHeight) / 2;
            } else {
                scaledWidth = (int) (ch / ratio_v);
                scaledHeight = ch;
                xPos = (cw_real - scaledWidth) / 2;
                yPos = (ch_real - scaledHeight) / 2;
            }
            int rotate;
            // One uniform scale is taken from the fitted width. It is applied after the rotation,
            // so it matches the swapped sides.
            float ratio = (float) scaledWidth / imageWidth;

            // Rotation codes 0, 1 and 2 map to 0, 90 and 180 degrees; any other value maps to 270.
            if (clip.video_rotate == 0) {
                rotate = 0;
            } else if (clip.video_rotate == 1) {
                rotate = 90;
            } else if (clip.video_rotate == 2) {
                rotate = 180;
            } else {
                rotate = 270;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            matrix.postScale(ratio, ratio);
            Bitmap newbmp;
            try {
                newbmp = Bitmap.createBitmap(sbp, 0, 0, sbp.getWidth(),
                        sbp.getHeight(), matrix, true);
            } catch (OutOfMemoryError ome) {

                sendStringMessage(
                        mHandler,
                        context.getResources().getString(
                                R.string.export_outofmemory));
                mResultNoError = false;
                return;
            }
            // The shared canvas is reused between clips and is rebuilt if it was recycled.
            if (mBaseBitmap == null || mBaseBitmap.isRecycled()) {
                mBaseBitmap = Bitmap.createBitmap(mMediaDB.getDisplayWidth(),
                        mMediaDB.getDisplayHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas cv = new Canvas(mBaseBitmap);
            // Draw background
            cv.drawColor(Color.BLACK);
            Paint paint = new Paint();
            cv.drawBitmap(newbmp, xPos, yPos, paint);
            boolean ret = Tools.saveBitmapToFile(context, mBaseBitmap,
                    clip.tempOutPath);
            if (!ret) {
                sendStringMessage(mHandler, context.getResources().getString(
                        R.string.unvailable_video));
                mResultNoError = false;
                return;
            }

        }
    }

    /**
     * Builds the final music pass over the merged or single result file. The output is the display
     * size, the watermark is off, and the background music keeps its trim and loop settings.
     */
    private ProjectDatabase getObjectForAddMusic(String inputPath,
                                                 SoundEntity item) {
        String outputDir = VideoEditorApplication.getVideoPath();
        String workingDir = VideoEditorApplication.getWorkingDir();

        File sddir = new File(outputDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        File sddir2 = new File(workingDir);
        if (!sddir2.exists()) {
            sddir2.mkdirs();
        }

        ProjectDatabase projectDB = new ProjectDatabase(inputPath, outputDir,
                workingDir);

        // Set the width and height of output videio
        projectDB.setOutputWidthHeight(mMediaDB.getDisplayWidth(),
                mMediaDB.getDisplayHeight());

        projectDB.disableWatermark();

        projectDB.addBGM(item.path, item.start_time, item.end_time,
                item.duration, item.isLoop);
        // Audio mixing stays 1 only when no video clip has isAudioMixing set to 0. Clips 1, 0 and
        // an image give 0; image clips do not count.
        int audioMix = 1;
        for (MediaClip clip : mMediaDB.getClipArray()) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                if (clip.isAudioMixing == 0) {
                    audioMix = 0;
                }
            }
        }
        projectDB.mProjdata.isAudioMixing = audioMix;

        projectDB.setBackgroundMusicParam(
                mMediaDB.getBackgroundMusicTrimorNot(),
                mMediaDB.getBackgroundMusicZeroFill());
        projectDB.updateTrimMusicInfo();

        return projectDB;
    }

    /**
     * Project for the one-pass single-video export. The output keeps the clip's real size, and
     * text, background music and volume are applied in the same native call. It also sets the
     * clip's temporary and output paths from the project.
     */
    private ProjectDatabase getObjectFromClipOneVideo(MediaClip clip) {
        String outputDir = VideoEditorApplication.getVideoPath();
        String workingDir = VideoEditorApplication.getWorkingDir();

        File sddir = new File(outputDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        File sddir2 = new File(workingDir);
        if (!sddir2.exists()) {
            sddir2.mkdirs();
        }

        ProjectDatabase projectDB = new ProjectDatabase(clip.path, outputDir,
                workingDir);

        projectDB.mProjdata.OuputDuration = clip.duration;
        projectDB.mProjdata.videoStartTime = clip.startTime;
        projectDB.mProjdata.videoEndTime = clip.endTime;

        // Logo size and rotation come from the clip. The output size uses the clip's real
        // dimensions rather than the display size.
        projectDB.setVideoWHForLogo(clip.getWidth(), clip.getHeight());
        projectDB.setVideoRotation(clip.getVideoRotation());
        projectDB.setOutputWidthHeight(clip.getWidthReal(),
                clip.getHeightReal());

        projectDB.mProjdata.emptyAudioPath = workingDir + "test.aac";
        projectDB.mProjdata.isAudioMixing = clip.isAudioMixing;

        int filterMode = clip.getFilterMode();
        projectDB.setFilterMode(filterMode);

        ArrayList<TextEntity> textlist = clip.getTextList();
        if (textlist != null) {
            for (TextEntity item : textlist) {
                projectDB.AddText(item);
            }
            try {
                RecreateTextImage(projectDB);
            } catch (IOException e) {
                e.printStackTrace();
                sendStringMessage(mHandler, context.getResources()
                        .getString(R.string.export_error));
                mResultNoError = false;
            }
        }

        SoundEntity musicEntity = mMediaDB.getBGM();
        if (musicEntity != null) {
            projectDB.addBGM(musicEntity.path, musicEntity.start_time,
                    musicEntity.end_time, musicEntity.duration,
                    musicEntity.isLoop);

            // Zero video volume is replaced by 0.001 to avoid dividing by zero, so music 1.0 over
            // video 0 gives a ratio of 1000. The replacement stays in the project.
            if (mMediaDB.f_video == 0.0f) {
                mMediaDB.f_video = 0.001f;
            }
            projectDB.mProjdata.BackgroundMusicVolume = mMediaDB.f_music
                    / mMediaDB.f_video;
            int audioMix = 1;
            for (MediaClip clipLocal : mMediaDB.getClipArray()) {
                if (clipLocal.mediaType == VideoEditData.VIDEO_TYPE) {
                    if (clipLocal.isAudioMixing == 0) {
                        audioMix = 0;
                    }
                }
            }
            projectDB.mProjdata.isAudioMixing = audioMix;
            projectDB.setBackgroundMusicParam(
                    mMediaDB.getBackgroundMusicTrimorNot(),
                    mMediaDB.getBackgroundMusicZeroFill());
            projectDB.updateTrimMusicInfo();
        }
        projectDB.disableWatermark();

        clip.tempOutPath = projectDB.getProcessedPicFilePath();
        clip.outputFilePath = projectDB.getOutputFilePath();
        return projectDB;
    }

    /**
     * Copies the music file into the working directory as "temp." plus its extension, in 4 KB
     * chunks, and leaves the target name in dstFileName. It returns false on any exception. A
     * source file that does not exist also returns true, with nothing copied.
     */
    private boolean copyMusicFile(String srcFileName) {
        String outputDir = VideoEditorApplication.getVideoPath();
        String workingDir = VideoEditorApplication.getWorkingDir();

        File sddir = new File(outputDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        File sddir2 = new File(workingDir);
        if (!sddir2.exists()) {
            sddir2.mkdirs();
        }

        String extName = Tools.getExtNameFromPath(srcFileName);
        if (extName != null) {
            dstFileName = workingDir + "temp." + extName;
        }
        try {
            int bytesum = 0;
            int byteread = 0;

            File oldfile = new File(srcFileName);

            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(srcFileName); // 读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(dstFileName);
                    byte[] buffer = new byte[1024 * 4];

                    // bytesum counts the bytes copied; it is only printed.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    inStream.close();
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;

        }
        return true;
    }

    /**
     * Project for one clip of the multi-clip pipeline. Every clip is scaled to the display size,
     * with the aspect ratio kept, so the clips can be merged. It returns null, and sets no
     * project, for a video that can be merged unchanged.
     */
    private ProjectDatabase getObjectFromClip(MediaClip clip) {
        String outputDir = VideoEditorApplication.getVideoPath();
        String workingDir = VideoEditorApplication.getWorkingDir();

        File sddir = new File(outputDir);
        if (!sddir.exists()) {
            sddir.mkdirs();
        }
        File sddir2 = new File(workingDir);
        if (!sddir2.exists()) {
            sddir2.mkdirs();
        }
        // a plain untrimmed video that already matches the output size is used as is
        if (clip.mediaType == VideoEditData.VIDEO_TYPE
                && clip.startTime == 0 && clip.endTime == 0
                && clip.getFilterMode() == 0 && clip.getTextList() == null
                && clip.video_rotate == 0
                && clip.video_w == mMediaDB.getDisplayWidth()
                && clip.video_h == mMediaDB.getDisplayHeight()) {
            // Image clips never reach this return, so processImage can use the result without a
            // null check.
            clip.outputFilePath = clip.path;
            return null;
        }
        ProjectDatabase projectDB = new ProjectDatabase(clip.path, outputDir,
                workingDir);
        projectDB.mProjdata.OuputDuration = clip.duration;
        projectDB.mProjdata.videoStartTime = clip.startTime;
        projectDB.mProjdata.videoEndTime = clip.endTime;
        if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
            // An image's length comes from its trim range when one is set, so a start of 1000 and
            // an end of 4000 give 3000.
            if (clip.startTime != 0 || clip.endTime != 0) {
                projectDB.mProjdata.OuputDuration = clip.endTime
                        - clip.startTime;
            }
        }
        projectDB.setOutputWidthHeight(mMediaDB.getDisplayWidth(),
                mMediaDB.getDisplayHeight());
        // The image is drawn upright into the display canvas by preProcessImage, so the project
        // sees an unrotated frame of display size. The EXIF orientation is kept on the clip.
        if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
            projectDB.setVideoWHForLogo(mMediaDB.getDisplayWidth(),
                    mMediaDB.getDisplayHeight());
            projectDB.setVideoRotation(0);
            if (clip.getWidth() == 0) {
                android.media.ExifInterface exif;
                int orientation;
                try {
                    exif = new android.media.ExifInterface(clip.path);
                    orientation = exif.getAttributeInt(
                            android.media.ExifInterface.TAG_ORIENTATION, 1);
                    orientation = Tools.exifToDegreesNew(orientation);
                } catch (IOException e) {
                    e.printStackTrace();
                    orientation = 0;
                }
                clip.setVideoRotation(orientation);
            }
        } else {
            // A video with no known size is probed once. The sizes are swapped when its rotation
            // flag is nonzero, and the result is cached on the clip.
            if (clip.getWidth() == 0) {
                int realSize[] = FfmpegApi.getVideoRealWidthHeight(clip.path);
                int mRealWidth = realSize[0];
                int mRealHeight = realSize[1];
                int mVideoRotate = realSize[2];
                if (mVideoRotate == 0) {
                    clip.setVideoWHForLogo(mRealWidth, mRealHeight);
                } else {
                    clip.setVideoWHForLogo(mRealHeight, mRealWidth);
                }
                clip.setVideoRotation(mVideoRotate);
            }

            projectDB
                    .setVideoWHForLogo(clip.getWidth(), clip.getHeight());
            projectDB.setVideoRotation(clip.getVideoRotation());
        }
        projectDB.mProjdata.emptyAudioPath = workingDir + "test.aac";

        int filterMode = clip.getFilterMode();
        projectDB.setFilterMode(filterMode);
        projectDB.mProjdata.VideoRotateToZero = 1;
        projectDB.mProjdata.MaintainAspectRatio = 1;
        projectDB.mProjdata.Fx_mode = 0;

        ArrayList<TextEntity> textlist = clip.getTextList();
        if (textlist != null) {
            for (TextEntity item : textlist) {
                // Text on an image is laid out against the output frame with no rotation, matching
                // the upright canvas.
                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    item.video_width = projectDB.getOutputWidth();
                    item.video_height = projectDB.getOutputHeight();
                    item.rotate = 0;
                }
                projectDB.AddText(item);
            }
            try {
                RecreateTextImage(projectDB);
            } catch (IOException e) {
                e.printStackTrace();
                sendStringMessage(mHandler, context.getResources()
                        .getString(R.string.export_error));
                mResultNoError = false;
            }
        }

        projectDB.disableWatermark();

        clip.tempOutPath = projectDB.getProcessedPicFilePath();
        Log.e("VIDEOEDITOR", "$$$$$$$$image temp path:" + clip.tempOutPath);
        clip.outputFilePath = projectDB.getOutputFilePath();
        return projectDB;
    }

    /**
     * One native pass for a single video clip. The result path is set first, so a cancel during
     * the call deletes the partial output.
     */
    private void ProcessVideoInOne(MediaClip clip) {
        ProjectDatabase projectDB = getObjectFromClipOneVideo(clip);
        if (!mResultNoError) {
            return;
        }
        mMediaDB.setResultFilePath(projectDB.getOutputFilePath());
        nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(projectDB);
    }

    /**
     * A null project means the clip is used as it is. Its source path is already its output, and
     * the result path is left unchanged.
     */
    private void processVideo(MediaClip clip) {
        ProjectDatabase projectDB = getObjectFromClip(clip);
        if (projectDB == null || !mResultNoError) {
            return;
        }
        mMediaDB.setResultFilePath(projectDB.getOutputFilePath());
        nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(projectDB);
    }

    /**
     * The project is built first because it sets clip.tempOutPath, which preProcessImage writes to
     * and the native image-to-video call reads.
     */
    private void processImage(MediaClip clip) {
        ProjectDatabase projectDB = getObjectFromClip(clip);
        preProcessImage(clip);
        if (mResultNoError) {
            mMediaDB.setResultFilePath(projectDB.getOutputFilePath());
            nativePicConvertVideoAddMusicAddSubtitle(projectDB);
            EdLog.e("VIDEOEDIT", "processImage ok!");
        }
    }

    /**
     * Builds and runs one merge job from the outputs of all the clips, in order. A pass-through
     * clip contributes its source file.
     */
    private void mergeAllClips() {

        mEditData = new SerializeEditData();
        mEditData.editType = 2;
        mEditData.inputFileTotalNum = 0;
        mEditData.mergeTotalNum = 0;
        mEditData.inputFilePath = new ArrayList<String>();
        for (MediaClip clip : mMediaDB.getClipArray()) {
            mEditData.inputFilePath.add(clip.outputFilePath);
            mEditData.inputFileTotalNum++;
            mEditData.mergeTotalNum++;
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sDateFormat.format(new Date());

        File root = new File(VideoEditorApplication.getVideoPath());
        if (!root.exists()) {
            root.mkdirs();
        }
        String mergeOutputFilePath = root + "/Vid_" + date + ".mp4";
        mEditData.mergeOutputFilePath = new ArrayList<String>();
        mEditData.mergeOutputFilePath.add(mergeOutputFilePath);
        mMediaDB.setResultFilePath(mergeOutputFilePath);// a stop during the merge removes this file

        // Set video size and bitrates
        mEditData.MergeVideoSizePreset = 1;
        // Merge dimensions are rounded down to a multiple of 8, so 270 becomes 264 while 480 stays
        // 480.
        mEditData.MergeVideoWidth = mMediaDB.getDisplayWidth()
                - mMediaDB.getDisplayWidth() % 8;
        mEditData.MergeVideoHeight = mMediaDB.getDisplayHeight()
                - mMediaDB.getDisplayHeight() % 8;
        mEditData.MergeForceAccuracy = mMergeForceAccuracy;

        // temporary files for merging
        mEditData.mergeTmpFilePath = new ArrayList<String>();
        // One intermediate .ts file per clip in the working directory: input0.ts, input1.ts, and
        // so on.
        int index = 0;
        for (MediaClip clip : mMediaDB.getClipArray()) {

            String tempFilePath = VideoEditorApplication.getWorkingDir() + "input"
                    + index + ".ts";
            mEditData.mergeTmpFilePath.add(tempFilePath);
            index++;
        }

        nativeVideoTrimSplitMerging(mEditData);
        EdLog.e("VIDEOEDIT", "$$$$$$$$$$$$Merge Clips complete!");
    }

    /**
     * The type 0 pipeline on the worker thread. It sets the display size from the quality preset
     * and copies the music, then either runs one pass for a single video or processes each clip,
     * merges, and adds music. It returns early once mContinueProcessing or mResultNoError is
     * false.
     */
    private void startExportImageVideo() {
        int index = 0;
        mExportState = CLIP_PROCESSING_STATE;
        int videoQuality = mMediaDB.getOutputQuality();
        // The preset is cloned so the ARMv6 reduction below does not change the shared table.
        int[] outputWH = VideoEditData.outputSizeByQuality[videoQuality].clone();

        // smaller output sizes on ARMv6 devices
        if (6 == Tools.getArmArchitectureReal()) {
            if (outputWH[0] * outputWH[1] == 480 * 640) {
                outputWH[0] = 360;
                outputWH[1] = 480;
            } else {
                outputWH[0] = 240;
                outputWH[1] = 320;
            }
        }
        // Portrait uses the preset width, landscape uses the preset height as width, and both keep
        // the display aspect. 270x480 with width 480 becomes 480x853; 480x270 with width 640
        // becomes 640x360. A square becomes 480x480 at any quality.
        if (mMediaDB.getDisplayHeight() > mMediaDB.getDisplayWidth()) {
            int outputWidth = outputWH[0];
            int outputHeight = outputWidth * mMediaDB.getDisplayHeight()
                    / mMediaDB.getDisplayWidth();
            mMediaDB.setDisplaySize(outputWidth, outputHeight);
        } else if (mMediaDB.getDisplayHeight() < mMediaDB.getDisplayWidth()) {
            int outputWidth = outputWH[1];
            int outputHeight = mMediaDB.getDisplayHeight() * outputWidth
                    / mMediaDB.getDisplayWidth();
            mMediaDB.setDisplaySize(outputWidth, outputHeight);
        } else {
            mMediaDB.setDisplaySize(480, 480);
        }

        // The canvas must follow the size change just made.
        initResource();
        mMediaDB.setCurrentClip(index);
        SoundEntity musicEntity = mMediaDB.getBGM();
        if (musicEntity != null) {
            // After a successful copy, the music entity points at the working copy for every later
            // step.
            if (copyMusicFile(musicEntity.path)) {
                musicEntity.path = dstFileName;
            }
        }

        // A single video takes the one-pass path, which already adds text and music, so the merge
        // and music steps are skipped.
        if (mMediaDB.getClipArray().size() == 1
                && mMediaDB.getClip().mediaType == VideoEditData.VIDEO_TYPE) {
            mExportState = OLD_EXPORT_STATE;
            MediaClip clip = mMediaDB.getClip();
            ProcessVideoInOne(clip);
            return;
        }

        for (MediaClip clip : mMediaDB.getClipArray()) {
            mProcessingClipIndex++;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                processImage(clip);
            } else {
                // Any video clip sets merge accuracy to 1 for the merge that follows.
                mMergeForceAccuracy = 1;
                processVideo(clip);
            }
            if (!mContinueProcessing || !mResultNoError) {
                return;
            }
            index++;
        }

        // Several clips are merged into one result. A lone image clip's own output is the result.
        if (mMediaDB.getClipArray().size() > 1) {
            mExportState = MERGING_STATE;
            mergeAllClips();
            mMediaDB.setResultFilePath(mEditData.mergeOutputFilePath.get(0));
        } else {
            MediaClip clip = mMediaDB.getClipArray().get(0);
            mMediaDB.setResultFilePath(clip.outputFilePath);
        }

        // The music pass replaces the result path with its own output before the native call, so a
        // cancel deletes that partial file.
        if (mContinueProcessing) {
            if (musicEntity != null) {
                mExportState = MUSIC_ADDING_STATE;
                ProjectDatabase projectDB = getObjectForAddMusic(
                        mMediaDB.getResultFilePath(), musicEntity);
                if (mMediaDB.f_video == 0.0f) {
                    mMediaDB.f_video = 0.001f;
                }
                projectDB.mProjdata.BackgroundMusicVolume = mMediaDB.f_music
                        / mMediaDB.f_video;
                Log.e("cxs", "添加配乐="
                        + projectDB.mProjdata.BackgroundMusicVolume);
                mMediaDB.setResultFilePath(projectDB.getOutputFilePath());
                nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(projectDB);
            }
            EdLog.e("VIDEOEDIT", "startExportImageVideo ok!");
        }
    }

    /**
     * Runs the trim, split or merge described by the job and blocks until it ends. The callers
     * treat 0 as success.
     */
    public native int nativeVideoTrimSplitMerging(SerializeEditData editdata);

    public native String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(
            ProjectDatabase project);

    public native String nativePicConvertVideoAddMusicAddSubtitle(
            ProjectDatabase project);

    /**
     * Fills the first two elements with the total and done counters that drive the progress bar.
     */
    public native void nativeGetTranscodingRunningInfo(int info[]);

    /**
     * Called from the Handler's thread while the worker is blocked in a native call.
     */
    public native void nativeAbortTranscoding();

    /**
     * Called on the Handler's thread once the export has finished and temporary files are deleted.
     */
    public interface ExportCallback {

        void onComplete(String filePath);

    }

    /**
     * Shows one string per row, such as the export dialog items in mList, using the
     * export_share_dialog_item layout.
     */
    public class ListAppAdapter extends BaseAdapter {

        private final List<String> list;
        private final Context context;

        public ListAppAdapter(List<String> mlist, Context context) {
            this.context = context;
            this.list = mlist;
        }

        @Override
        public final int getCount() {
            return list.size();
        }

        @Override
        public final Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when possible. The row's TextView is cached in a ViewHolder tag, so
         * lookup happens only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (null == convertView) {
                vh = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.export_share_dialog_item, null);
                vh.text_name = (TextView) convertView
                        .findViewById(R.id.share_item_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            String info = list.get(position);
            vh.text_name.setText(info);
            return convertView;
        }

        class ViewHolder {
            TextView text_name;
        }
    }

}
