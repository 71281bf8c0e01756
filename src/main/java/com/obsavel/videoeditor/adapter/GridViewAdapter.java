package com.obsavel.videoeditor.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 相册中的图片网格，数据为图片在 MediaStore 中的 id，缩略图在后台读取
 */
public class GridViewAdapter extends BaseAdapter {
	private final Context context;
	private List<String> list;
	private int mItemHeight = 0;
	private int mNumColumns = 0;
	private AbsListView.LayoutParams mImageViewLayoutParams;
	private final Handler handler = new Handler();
	public BitmapManager bitmapManager = new BitmapManager();

	public GridViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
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
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setLayoutParams(mImageViewLayoutParams);
		String id = list.get(position);
		imageView.setTag(id);
		Bitmap bitmap = bitmapManager.getBitmapFromCache(id);
		imageView.setImageBitmap(bitmap);
		if (bitmap == null) {
			loadThumbnail(imageView, id);
		}
		return imageView;
	}

	private void loadThumbnail(final ImageView imageView, final String id) {
		final ContentResolver cr = context.getContentResolver();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(id),
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				if (bitmap == null) {
					return;
				}
				bitmapManager.cache.put(id, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已被复用给其他图片时不设置
						if (id.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	public void setItemHeight(int height) {
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
		notifyDataSetChanged();
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void clean() {
		bitmapManager.cache.evictAll();
		list = null;
	}

	/** 缩略图缓存 */
	public static class BitmapManager {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		public Bitmap getBitmapFromCache(String key) {
			return cache.get(key);
		}
	}
}
