package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 横向滚动的片段条。点击选择片段；长按后把片段拖到删除区域松开，从项目中删除该片段。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	protected ListAdapter mAdapter;
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	protected int mCurrentX;
	protected int mNextX;
	private int mMaxX = Integer.MAX_VALUE;
	private int mDisplayOffset = 0;
	protected Scroller mScroller;
	private GestureDetector mGesture;
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	private MediaDatabase mMediaDB;
	private AbsMediaPlayer mMediaPlayer;
	private int mBarHeight;
	private FrameLayout mDeleteView;
	// 为 false 时至少保留一个片段
	private boolean mCanDeleteAll;
	private OnDeleteListener mDeleteListener;

	private int mDragPosition = -1;
	private ImageView mDragImage;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		initView();
	}

	private void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	public void setMediaDB(MediaDatabase mediaDB) {
		mMediaDB = mediaDB;
	}

	/** 播放中不能拖动删除 */
	public void setMediaPlayer(AbsMediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
	}

	/** 状态栏高度，拖动的图像按它换算到窗口坐标 */
	public void setBarHeight(int barHeight) {
		mBarHeight = barHeight;
	}

	/**
	 * @param deleteView
	 *            拖动时显示的删除区域
	 * @param canDeleteAll
	 *            为 false 时不能删除最后一个片段
	 */
	public void setDelete(FrameLayout deleteView, boolean canDeleteAll) {
		mDeleteView = deleteView;
		mCanDeleteAll = canDeleteAll;
		mDeleteView.setVisibility(View.GONE);
	}

	public void setDeleteListener(OnDeleteListener listener) {
		mDeleteListener = listener;
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	private void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		setSelectionZero(position);
	}

	/** 滚动到开头 */
	public void setSelectionZero() {
		scrollToX(0);
	}

	/** 滚动到第 index 个片段在最左边 */
	public void setSelectionZero(int index) {
		View child = getChildAt(0);
		if (child != null) {
			scrollToX(index * child.getMeasuredWidth());
		}
	}

	private void scrollToX(int x) {
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				mMaxX = mCurrentX + rightEdge - getWidth();
			}
			if (mMaxX < 0) {
				mMaxX = 0;
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragPosition >= 0) {
			onDragEvent(ev);
			return true;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private int childIndexAt(MotionEvent e) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int i = childIndexAt(e);
			if (i >= 0 && getOnItemClickListener() != null) {
				int position = mLeftViewIndex + 1 + i;
				getOnItemClickListener().onItemClick(HorizontalListView.this, getChildAt(i), position,
						mAdapter.getItemId(position));
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int i = childIndexAt(e);
			if (i < 0) {
				return;
			}
			int position = mLeftViewIndex + 1 + i;
			View child = getChildAt(i);
			if (getOnItemLongClickListener() != null && getOnItemLongClickListener()
					.onItemLongClick(HorizontalListView.this, child, position, mAdapter.getItemId(position))) {
				return;
			}
			startDrag(child, position, e);
		}
	};

	private void startDrag(View child, int position, MotionEvent e) {
		if (mDeleteView == null || mMediaDB == null) {
			return;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			return;
		}
		if (!mCanDeleteAll && mMediaDB.getClipArray().size() <= 1) {
			return;
		}
		mDragPosition = position;
		Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(bitmap));
		mDragImage = new ImageView(getContext());
		mDragImage.setImageBitmap(bitmap);
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.width = child.getWidth();
		mWindowParams.height = child.getHeight();
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.alpha = 0.7f;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		moveDragImage(e);
		mWindowManager.addView(mDragImage, mWindowParams);
		mDeleteView.setVisibility(View.VISIBLE);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void moveDragImage(MotionEvent e) {
		mWindowParams.x = (int) e.getRawX() - mWindowParams.width / 2;
		mWindowParams.y = (int) e.getRawY() - mWindowParams.height / 2 - mBarHeight;
	}

	private void onDragEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			moveDragImage(ev);
			mWindowManager.updateViewLayout(mDragImage, mWindowParams);
			break;
		case MotionEvent.ACTION_UP:
			int position = mDragPosition;
			boolean onDelete = isOnDeleteView(ev.getRawX(), ev.getRawY());
			stopDrag();
			if (onDelete) {
				deleteClip(position);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
	}

	private boolean isOnDeleteView(float rawX, float rawY) {
		int[] location = new int[2];
		mDeleteView.getLocationOnScreen(location);
		return rawX >= location[0] && rawX < location[0] + mDeleteView.getWidth() && rawY >= location[1]
				&& rawY < location[1] + mDeleteView.getHeight();
	}

	private void stopDrag() {
		mWindowManager.removeView(mDragImage);
		mDragImage = null;
		mDeleteView.setVisibility(View.GONE);
		mDragPosition = -1;
	}

	/** 从项目中删除片段，后面片段的序号前移，当前片段不变 */
	private void deleteClip(int position) {
		ArrayList<MediaClip> clips = mMediaDB.getClipArray();
		clips.remove(position);
		for (int i = position; i < clips.size(); i++) {
			clips.get(i).index = i;
		}
		int current = mMediaDB.getCurrentClipIndex();
		if (position < current) {
			mMediaDB.setCurrentClip(current - 1);
		}
		if (mAdapter instanceof BaseAdapter) {
			((BaseAdapter) mAdapter).notifyDataSetChanged();
		}
		if (clips.size() == 0) {
			setVisibility(View.GONE);
		}
		if (mDeleteListener != null) {
			mDeleteListener.onDelete(position);
		}
	}

	public interface OnDeleteListener {
		public void onDelete(int position);
	}
}
