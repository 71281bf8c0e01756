package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.videoeditordemo.FfmpegApi;
import com.obsavel.videoeditor.activity.VedioItem;

import java.util.HashMap;
import java.util.List;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * 片段条的适配器：每个片段显示缩略图，选中的片段加边框
 */
public class mBaseAdapter extends BaseAdapter {
	private static final int THUMB_WIDTH = 128;
	private static final int THUMB_HEIGHT = 96;
	private final Context context;
	private List<MediaClip> list;
	// 选中的片段(删除它前面的片段后仍是它)
	private MediaClip selectedClip;
	private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
	private final int itemSize;
	private final int border;

	public mBaseAdapter(Context context) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		itemSize = (int) (80 * density);
		border = (int) (3 * density);
	}

	public void setList(List<MediaClip> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setSelectedItem(int position) {
		if (list != null && position >= 0 && position < list.size()) {
			selectedClip = list.get(position);
		} else {
			selectedClip = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(border, border, border, border);
		} else {
			imageView = (ImageView) convertView;
		}
		MediaClip clip = list.get(position);
		imageView.setImageBitmap(getThumbnail(clip));
		imageView.setBackgroundColor(clip == selectedClip ? 0xFFFF8A00 : Color.TRANSPARENT);
		return imageView;
	}

	private Bitmap getThumbnail(MediaClip clip) {
		Bitmap bitmap = thumbnails.get(clip.path);
		if (bitmap != null) {
			return bitmap;
		}
		if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(clip.path, options);
			options.inSampleSize = Math.max(1,
					Math.min(options.outWidth / THUMB_WIDTH, options.outHeight / THUMB_HEIGHT));
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(clip.path, options);
		} else {
			// 取视频的一帧
			VedioItem item = new VedioItem();
			item.path = clip.path;
			item.thumbnail = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565);
			FfmpegApi.getThumbnailExt(THUMB_WIDTH, THUMB_HEIGHT, item);
			bitmap = item.thumbnail;
		}
		if (bitmap != null) {
			thumbnails.put(clip.path, bitmap);
		}
		return bitmap;
	}

	public void clean() {
		for (Bitmap bitmap : thumbnails.values()) {
			bitmap.recycle();
		}
		thumbnails.clear();
		list = null;
		selectedClip = null;
	}
}
