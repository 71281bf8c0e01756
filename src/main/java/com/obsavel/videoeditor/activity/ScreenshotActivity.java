package com.obsavel.videoeditor.activity;

import android.app.Activity;

public class ScreenshotActivity extends Activity {
}
