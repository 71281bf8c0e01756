package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.control.ImageLoader;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An easy adapter to map static data to views defined in an XML file. You can
 * specify the data backing the list as an ArrayList of Maps. Each entry in the
 * ArrayList corresponds to one row in the list. The Maps contain the data for
 * each row, and should include all the entries specified in "from".
 */
public class NetableSimpleAdapter<T extends Map<String, ?>> extends BaseAdapter implements Filterable,
        AbsListView.OnScrollListener {
    private final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    Handler handler = new Handler();
    /**
     * Replaced by filter results. mUnfilteredData stays null until the first filter run.
     */
    private List<T> mData;
    private ArrayList<Map<String, ?>> mUnfilteredData;
    private NetableSimpleAdapter<T>.SimpleFilter mFilter;
    private final int mResource;
    private int mDropDownResource;
    private final LayoutInflater mInflater;
    private final String[] mFrom;
    private final List<Item> itemList;
    private final int[] mTo;
    private ViewBinder mViewBinder;
    private ItemOnClickListener ocl;
    private int[] oclList;
    private OnScrollBottomListener onScrollBottomListener;
    private ItemOnLongClickListener olcl;
    private int[] olclList;
    private ItemOnTouchListener otl;
    private int[] otlList;
    private ItemSetters itemSetters;
    private int loadingImage;
    private boolean scrollingBitmap;
    private int mLcdWidth = 0;
    private float mDensity = 0;
    private boolean isMusicItemview;
    private int scrollState = -1;
    private int firstVisibleItem = 0;
    /**
     * Visible window used by setImage before the first onScroll.
     */
    private int visibleItemCount = 15;
    private int headerViewCount = 0;
    private Context context;
    /**
     * Constructor
     * 
     * @param context
     *            The context where the View associated with this SimpleAdapter
     *            is running
     * @param data
     *            A List of Maps. Each entry in the List corresponds to one row
     *            in the list. The Maps contain the data for each row, and
     *            should include all the entries specified in "from"
     * @param resource
     *            Resource identifier of a view layout that defines the views
     *            for this list item. The layout file should include at least
     *            those named views defined in "to"
     * @param from
     *            A list of column names that will be added to the Map
     *            associated with each item.
     * @param to
     *            The views that should display column in the "from" parameter.
     *            These should all be TextViews. The first N views in this list
     *            are given the values of the first N columns in the from
     *            parameter.
     */
    public NetableSimpleAdapter(Context context, List<T> data, int resource, String[] from,
            int[] to) {
        mData = data;
        // Drop-down rows use the same layout until setDropDownViewResource changes it.
        mResource = mDropDownResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemList = new ArrayList<Item>();
        // The default loading image, with scrollingBitmap off, so local images are set directly
        // while binding.
        setLoadingImage(R.drawable.photo, false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;
        this.context = context;
    }

    public void setMusicItemview(boolean isMusicItemview) {
        this.isMusicItemview = isMusicItemview;
    }

    public void setLoadingImage(int resid, boolean scrollingBitmap) {
        loadingImage = resid;
        this.scrollingBitmap = scrollingBitmap;
    }

    public <L extends List<T>> void addItems(L items) {
        // Keeps the unfiltered snapshot in step while a filtered list is showing. When both fields
        // refer to the same list, adding once is enough.
        if (mUnfilteredData != null && mUnfilteredData != mData) {
            mUnfilteredData.addAll(items);
        }
        mData.addAll(items);
    }

    public void setOnClickListener(ItemOnClickListener ocl, int... viewId) {
        this.ocl = ocl;
        oclList = viewId;
    }

    public void setOnLongClickListener(ItemOnLongClickListener olcl, int... viewId) {
        this.olcl = olcl;
        olclList = viewId;
    }

    public void setOnTouchListener(ItemOnTouchListener otl, int... viewId) {
        this.otl = otl;
        otlList = viewId;
    }

    public void setItemSettings(ItemSetters is) {
        itemSetters = is;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private void initImageView(View item, int position) {

        if (loadingImage > 0) {
            for (int i = 0; i < mTo.length; i++) {
                View v = item.findViewById(mTo[i]);
                String value = mData.get(position).get(mFrom[i]).toString();
                if (v instanceof ImageView) {
                    if (value.startsWith("http://") || value == null || value.equals("")) {
                        ((ImageView) v).setImageResource(loadingImage);
                    }
                }
            }
        }
    }

    private void runSetters(View item, int position) {
        if (itemSetters != null) {
            itemSetters.setting(item, position);
        }
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
        log("start " + position);
        View v;
        // A new view gets its own Item, so later binds and downloads can find it by view or by
        // position.
        if (convertView == null) {
            Item item = new Item(position, parent, mData.get(position), resource);
            v = item.item;
            itemList.add(item);
            bindView(position, v);
            runSetters(v, position);
        } else {
            v = convertView;
        }
        // 刷新每一个ItemView的数据
        // 查找找到之前的ItemView填入数据
        Item currItem = null;
        // A recycled view is matched back to the Item that inflated it, and that Item is moved to
        // the new position. The row listeners and image callbacks read this position when they
        // fire, so they follow the row now shown. Items are only ever added to itemList, never
        // removed.
        for (Item item : itemList) {
            if (item.item.equals(v)) {
                item.position = position;
                currItem = item;
                break;
            }
        }
        bindView(position, v);
        runSetters(v, position);
        currItem.data = mData.get(position);
        if (isMusicItemview) {
            LinearLayout footer = (LinearLayout) v.findViewById(R.id.footer);
            // The footer is measured at the screen width less 10dp; for example, width 1080 and
            // density 3 gives 1050 px. A height spec of 0 means UNSPECIFIED. A negative bottom
            // margin equal to the measured height hides the footer below the row when "type" is
            // "false". Music rows must contain a "type" entry.
            int w = View.MeasureSpec.makeMeasureSpec((int) (this.mLcdWidth - 10 * this.mDensity),
                    View.MeasureSpec.EXACTLY);
            int h = 0;
            footer.measure(w, h);
            LinearLayout.LayoutParams imagelayoutParams = (LinearLayout.LayoutParams) footer
                    .getLayoutParams();
            imagelayoutParams.bottomMargin = -footer.getMeasuredHeight();
            if (currItem.data.get("type").equals("false")) {
                imagelayoutParams.bottomMargin = -footer.getMeasuredHeight();
            } else {
                imagelayoutParams.bottomMargin = 0;
            }
        }

        return v;
    }

    /**
     * <p>
     * Sets the layout resource to create the drop down views.
     * </p>
     * 
     * @param resource
     *            the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    private void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = mViewBinder;
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // Null data becomes "" and a CharSequence is kept as is. Anything else uses
                // toString, so the binder and setViewText never receive null.
                CharSequence text = data == null ? "" : data instanceof CharSequence ? (CharSequence) data : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                // A ViewBinder gets the first chance. Returning true skips the default binding for
                // that view.
                if (binder != null) {
                    bound = binder.setViewValue(v, data, text.toString());

                }

                if (!bound) {
                    // Checkable views take Boolean data. Any other data on a Checkable that is not
                    // a TextView throws.
                    if (v instanceof Checkable) {
                        if (data instanceof Boolean) {
                            ((Checkable) v).setChecked((Boolean) data);
                        } else if (v instanceof TextView) {
                            // Note: keep the instanceof TextView check at the
                            // bottom of these
                            // ifs since a lot of views are TextViews (e.g.
                            // CheckBoxes).
                            setViewText((TextView) v, text);
                        } else {
                            throw new IllegalStateException(v.getClass().getName()
                                    + " should be bound to a Boolean, not a "
                                    + (data == null ? "<unknown type>" : data.getClass()));
                        }
                    } else if (v instanceof TextView) {
                        // Note: keep the instanceof TextView check at the
                        // bottom of these
                        // ifs since a lot of views are TextViews (e.g.
                        // CheckBoxes).
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        // An Integer is a drawable resource. In scrollingBitmap mode the loading
                        // image is shown now and setImage puts in the real picture later.
                        // Otherwise the text is treated as a resource, url or path.
                        if (data instanceof Integer) {
                            setViewImage((ImageView) v, (Integer) data);
                        } else if (scrollingBitmap && loadingImage != 0) {
                            setViewImage((ImageView) v, loadingImage);
                        } else {
                            setViewImage((ImageView) v, text.toString(), position);
                        }
                    } else {
                        throw new IllegalStateException(v.getClass().getName()
                                + " is not a "
                                + " view that can be bounds by this SimpleAdapter");
                    }
                }
            }
        }

    }

    /**
     * Returns the {@link ViewBinder} used to bind data to views.
     * 
     * @return a ViewBinder or null if the binder does not exist
     * 
     * @see #setViewBinder(ViewBinder)
     */
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the binder used to bind data to views.
     * 
     * @param viewBinder
     *            the binder used to bind data to views, can be null to remove
     *            the existing binder
     * 
     * @see #getViewBinder()
     */
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if there
     * is no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to an ImageView.
     * 
     * This method is called instead of {@link #setViewImage(ImageView, String, int)}
     * if the supplied data is an int or Integer.
     * 
     * @param v
     *            ImageView to receive an image
     * @param value
     *            the value retrieved from the data set
     * 
     * @see #setViewImage(ImageView, String, int)
     */
    public void setViewImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if there
     * is no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to an ImageView.
     * 
     * By default, the value will be treated as an image resource. If the value
     * cannot be used as an image resource, an http value shows the loading
     * image and an existing file on the external storage is used as an image Uri.
     * 
     * This method is called instead of {@link #setViewImage(ImageView, int)} if
     * the supplied data is not an int or Integer.
     * 
     * @param v
     *            ImageView to receive an image
     * @param value
     *            the value retrieved from the data set
     * 
     * @see #setViewImage(ImageView, int)
     */
    public void setViewImage(ImageView v, String value, int position) {
        try {
            // Tries the value as a resource id first. An http value only shows the loading image;
            // the download starts from setImage or scroll. A path under external storage is shown
            // only if the file exists. Any other value leaves whatever image the recycled view
            // already had.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            if (value.startsWith("http://")) {
                if (loadingImage != 0) {
                    v.setImageResource(loadingImage);
                }
            } else if (value.startsWith(sdcardPath)) {
                File file = new File(value);
                if (file.exists()) {
                    v.setImageURI(Uri.parse(value));
                } else {
                    if (loadingImage != 0) {
                        v.setImageResource(loadingImage);
                    }
                }
            }
        }
    }

    private void setHttpImage(final ImageView v, final String value, final int position) {
        String imagePath = null;
        if (imagePath != null && new File(imagePath).exists()) {
        }
        // Shows the loading image until the download callback delivers a file.
        if (loadingImage > 0) {
            v.setImageResource(loadingImage);
        }
        ImageLoader.downLoad(value, new ImageLoader.DownloadCallback() {
            @Override
            public void onSuccess(final String filePath) {
                // Skips the update when the row already holds this path. The post runs on the
                // thread that created the adapter's Handler.
                if ((filePath != null) && !filePath.equals(getData(v.getId(), position))) {
                    handler.post(new Runnable() {
                        public void run() {
                            // Looks the row up by position when the download finishes rather than
                            // using v. By then v may have been recycled to show another row.
                            for (Item item : itemList) {
                                if (item.position == position) {
                                    ((ImageView) item.item.findViewById(v.getId()))
                                            .setImageURI(Uri.parse(filePath));
                                    break;
                                }
                            }
                            // Writes the local file path back into the row map. Later binds of
                            // this row then take the file-path branch instead of the http branch.
                            changeData(v.getId(), position, filePath);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String message) {
                log("image load fail : " + message);
            }
        });
    }

    /**
     * Called by bindView() to set the text for a TextView but only if there is
     * no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to a TextView.
     * 
     * @param v
     *            TextView to receive text
     * @param text
     *            the text to be set for the TextView
     */
    public void setViewText(TextView v, CharSequence text) {
        v.setText(text);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    /**
     * This class can be used by external clients of SimpleAdapter to bind
     * values to views.
     * 
     * You should use this class to bind values to views that are not
     * recognized by default by SimpleAdapter.
     * 
     * @see android.widget.SimpleAdapter#setViewBinder(android.widget.SimpleAdapter.ViewBinder)
     */
    public static interface ViewBinder {

        /**
         * Binds the specified data to the specified view.
         * 
         * When binding is handled by this ViewBinder, this method must return
         * true. If this method returns false, SimpleAdapter will attempts to
         * handle the binding on its own.
         * 
         * @param view
         *            the view to bind the data to
         * @param data
         *            the data to bind to the view
         * @param textRepresentation
         *            a safe String representation of the supplied data: it is
         *            either the result of data.toString() or an empty String
         *            but it is never null
         * 
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View view, Object data, String textRepresentation);
    }

    /**
     * <p>
     * An array filters constrains the content of the array adapter with a
     * prefix. Each item that does not start with the supplied prefix is removed
     * from the list.
     * </p>
     */
    private class SimpleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run snapshots the full data. Later runs always filter from that
            // snapshot, never from an already filtered mData.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            if (prefix == null || prefix.length() == 0) {
                // An empty prefix returns the snapshot list itself, so mData and mUnfilteredData
                // become the same list. addItems depends on this to avoid adding items twice.
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(count);

                // A row is kept if any space-separated word of any mapped column starts with the
                // prefix, ignoring case. For example, prefix "ca" matches the column "Blue Cat".
                // Breaking out of columns adds each row at most once. mFrom must be at least as
                // long as mTo.
                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {

                        int len = mTo.length;

                        columns:
                        for (int j = 0; j < len; j++) {
                            String str = h.get(mFrom[j]) == null ? "" : h.get(mFrom[j]).toString();

                            String[] words = str.split(" ");
                            int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                String word = words[k];

                                if (word.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(h);
                                    break columns;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result invalidates the list instead of just notifying a change.
            mData = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * resId must be one of mTo, since its index picks the map key. The row map must accept put.
     */
    private void changeData(final int resId, final int position, Object data) {
        String key = null;
        for (int i = 0; i < mTo.length; i++) {
            if (mTo[i] == resId) {
                key = mFrom[i];// 在数据源里面的key
                break;
            }
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> row = (Map<String, Object>) mData.get(position);
        row.put(key, data);
    }

    /**
     * Returns the current value of the column that feeds view resId in the row.
     */
    private String getData(int resId, int position) {
        String key = null;
        for (int i = 0; i < mTo.length; i++) {
            if (mTo[i] == resId) {
                key = mFrom[i];// 在数据源里面的key
                break;
            }
        }

        return (String) mData.get(position).get(key);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Posted so the visible rows are rebound before their images are refreshed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setImage();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        log("onScrollStateChanged");
        // Images load only once scrolling stops, so views passing by during a fling start no
        // downloads.
        if (scrollState == SCROLL_STATE_IDLE) {
            setImage();
        }
    }

    private void setImage() {

        // Walks the visible window last reported by onScroll; before any scroll this is 0 to 15.
        // Http values start a download. Local values are set for real only in scrollingBitmap
        // mode, because bindView showed the loading image for them.
        for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++) {
            // 对当前显示的控件刷新

            for (Item item : itemList) {
                if (item.position == i) {
                    // 刷新
                    for (int j = 0; j < mTo.length; j++) {
                        View v = item.item.findViewById(mTo[j]);
                        // 是图片就下载。。。
                        if (v instanceof ImageView) {
                            if (mData.get(i).get(mFrom[j]) != null) {
                                String value = mData.get(i).get(mFrom[j]).toString();
                                if (value.startsWith("http://")) {
                                    log("setViewImage");
                                    setHttpImage((ImageView) v, value, i);

                                } else {
                                    if (scrollingBitmap) {
                                        setViewImage((ImageView) v, value, i);
                                    }
                                }
                            }
                        }

                    }

                }

            }

        }
    }

    /**
     * Number of header rows placed before the first data row, subtracted in onScroll.
     */
    public void setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
    }

    public static interface ItemOnClickListener {
        public void onClick(View v, int position);
    }

    public static interface ItemOnLongClickListener {
        public boolean onClick(View v, int position);
    }

    public static interface ItemOnTouchListener {
        public boolean onTouch(View v, MotionEvent event, int position);
    }

    public static interface ItemSetters {
        public void setting(View item, int p);
    }

    public static interface OnScrollBottomListener {
        /**
         * 滚动到底部的回调
         * 
         * @param rowCount
         *            listView的总条目数
         */
        public void onScrolBottom(int rowCount, int visibleRows);
    }

    class Item {
        View item;
        Map<String, ?> data;
        int position;
        /**
         * Listeners read position when the event happens, not when the row was created.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                ocl.onClick(v, position);
            }

        };
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return olcl.onClick(v, position);
            }

        };
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return otl.onTouch(v, event, position);
            }
        };

        /**
         * Inflates the row and attaches only the listeners registered before this moment. Rows
         * inflated earlier keep what they had. Every listed view id must exist in the layout.
         */
        Item(int _position, ViewGroup parent, Map<String, ?> data, int resource) {
            item = mInflater.inflate(resource, parent, false);
            position = _position;
            this.data = data;
            if (ocl != null || olcl != null || otl != null) {
                if (ocl != null && oclList != null && oclList.length > 0) {
                    for (int i : oclList) {
                        item.findViewById(i).setOnClickListener(onClickListener);
                    }
                }
                if (olcl != null && olclList != null && olclList.length > 0) {
                    for (int i : olclList) {
                        item.findViewById(i).setOnLongClickListener(onLongClickListener);
                    }
                }
                if (otl != null && otlList != null && otlList.length > 0) {
                    for (int i : otlList) {
                        item.findViewById(i).setOnTouchListener(onTouchListener);
                    }
                }
            }

        };

    }

    public void setOnScrollBottomListener(OnScrollBottomListener onScrollBottomListener) {
        this.onScrollBottomListener = onScrollBottomListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        log("onScroll first:" + firstVisibleItem + "  visible:" + visibleItemCount + "  total:"
                + totalItemCount);

        // Converts list positions to data positions by removing header rows. For example, with one
        // header, first 0 and visible 10 becomes first 0 and visible 9, and first 3 becomes 2.
        if (firstVisibleItem < headerViewCount) {
            visibleItemCount = visibleItemCount - (headerViewCount - firstVisibleItem);
            firstVisibleItem = 0;
        } else {
            firstVisibleItem = firstVisibleItem - headerViewCount;
        }
        // Before the first real scroll-state change, scrollState counts -1, -2, -3. So the first
        // three onScroll callbacks load the http images of the initially visible rows. Without
        // this they would wait until the user scrolls and the list goes idle.
        if (scrollState == -1) {
            scroll(firstVisibleItem, visibleItemCount, totalItemCount);
        } else if (scrollState == -2) {
            scroll(firstVisibleItem, visibleItemCount, totalItemCount);
        } else if (scrollState == -3) {
            scroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    private void scroll(final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {

        // Steps the counter -1 to -2 to -3 to 0. Once it reaches 0, onScroll stops calling here,
        // and onScrollStateChanged only ever stores non-negative states.
        if (scrollState == -3) {
            scrollState = 0;
        } else {
            scrollState--;
        }
        for (int i = firstVisibleItem; i < visibleItemCount + firstVisibleItem; i++) {
            // 对当前显示的控件刷新

            for (Item item : itemList) {
                if (item.position == i) {
                    // 刷新
                    for (int j = 0; j < mTo.length; j++) {
                        View v = item.item.findViewById(mTo[j]);
                        // 是图片就下载。。。
                        if (v instanceof ImageView) {
                            if (mData.get(i).get(mFrom[j]) != null) {
                                String value = mData.get(i).get(mFrom[j]).toString();
                                if (value.startsWith("http://")) {
                                    log("setViewImage");
                                    setHttpImage((ImageView) v, value, i);
                                }

                            }
                        }

                    }

                }

            }

        }
    }

    private void log(String msg) {
        EdLog.i(NetableSimpleAdapter.class.getSimpleName(), msg);
    }

    public void setList(List<T> mData) {
        this.mData = mData;
        // Drops the old snapshot so the next filter run snapshots the new list.
        mUnfilteredData = null;
        notifyDataSetChanged();
    }
}
