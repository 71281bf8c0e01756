package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.videoeditordemo.FfmpegApi;
import com.obsavel.videoeditor.activity.VedioItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 视频列表的适配器：icon 为视频路径时显示视频的一帧作为缩略图
 */
public class NetableVideoSimpleAdapter extends NetableSimpleAdapter<HashMap<String, String>> {
	private static final int THUMB_WIDTH = 128;
	private static final int THUMB_HEIGHT = 96;
	private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	public NetableVideoSimpleAdapter(Context context, List<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value, int position) {
		if (value.startsWith("/") && new File(value).isFile()) {
			v.setImageBitmap(getThumbnail(value));
		} else {
			super.setViewImage(v, value, position);
		}
	}

	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null) {
			VedioItem item = new VedioItem();
			item.path = path;
			item.thumbnail = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565);
			FfmpegApi.getThumbnailExt(THUMB_WIDTH, THUMB_HEIGHT, item);
			bitmap = item.thumbnail;
			thumbnails.put(path, bitmap);
		}
		return bitmap;
	}

	public void clean() {
		for (Bitmap bitmap : thumbnails.values()) {
			bitmap.recycle();
		}
		thumbnails.clear();
	}
}
