/*
 * Lists ImageInfo entries, with each row showing the icon bitmap, the file name cut from the
 * entry's path, the full path and a picture count. Rows are reused through a ListItemView holder
 * kept in the row's tag. addItem adds an entry under a lock, re-sorts the whole list by picture
 * count, largest first, and then asks the list to redraw.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.tool.ImageInfo;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListViewActiveAdapter extends BaseAdapter{
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;
    private List<ImageInfo> listItems;// 数据集合
    /**
     * A zero-length array used only as the monitor for addItem; getView reads the list without
     * taking it.
     */
    private byte[] lock = new byte[0];
    private Context context;
    static class ListItemView {
        public ImageView icon;
        public TextView name;// 文件名
        /** 图片路径 */
        public TextView path;
        public TextView picturecount;
    }
    public ListViewActiveAdapter(Context context, List<ImageInfo> data,
    		int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        // The caller's list itself is kept, so addItem adds to and sorts that same list.
        listItems = data;
    }
    
    @Override
    public int getCount() {
    	return listItems.size();
    }
    
    @Override
    public Object getItem(int arg0) {
    	// Always returns null; getView reads rows straight from listItems.
    	return null;
    }
    
    @Override
    public long getItemId(int arg0) {
    	return 0;
    }

    public void addItem(ImageInfo imageInfo){
    	 synchronized(lock){
    		 listItems.add(imageInfo);
    		 ComparatorHashMap comparator = new ComparatorHashMap();      		 
    		 // The list is sorted again after every add, so a row's position can shift as entries
    		 // arrive.
    		 Collections.sort(listItems,comparator); 	        
    		 notifyDataSetChanged();
         }
    }
    public void setList(){
    	
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();

			// 获取Item组件
            listItemView.icon = (ImageView) convertView
                            .findViewById(R.id.icon);
            listItemView.name = (TextView) convertView
                            .findViewById(R.id.name);
            listItemView.path = (TextView) convertView
                            .findViewById(R.id.path);
            listItemView.picturecount = (TextView) convertView
                            .findViewById(R.id.picturecount);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
        	// A recycled row already carries its holder, so the lookups above run once per
        	// inflated view.
        	listItemView = (ListItemView) convertView.getTag();
        }
        ImageInfo imageInfo = listItems.get(position);
        // The name shown is the last path part, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
        File f = new File(imageInfo.path);
        String fName = f.getName();
        listItemView.icon.setImageBitmap(imageInfo.icon);
        listItemView.name.setText(fName);
        listItemView.path.setText(imageInfo.path);
        listItemView.picturecount.setText(new StringBuilder().append(imageInfo.picturecount).append(" 张图片").toString());
    	return convertView;
    }
    
    public class ComparatorHashMap implements Comparator {     
    	        
    	    /**
    	     * picturecount must parse as a long, or new Long throws NumberFormatException; the
    	     * order is descending, so "12" sorts before "3".
    	     */
    	    public int compare(Object object1, Object object2) {// 实现接口中的方法
    	        ImageInfo d1=(ImageInfo)object1;
    	        ImageInfo d2=(ImageInfo)object2;
    	        String k1 = d1.picturecount;
    	        String k2 = d2.picturecount; 	  
    	        Long l1=new Long(k1);
    	        Long l2=new Long(k2);	        
    	        int v = l2.compareTo(l1);
    	        // Equal numbers with different text, such as "07" and "7", fall back to plain
    	        // string order.
    	        if(v==0){
    	            v=d1.picturecount.compareTo(d2.picturecount);
    	        }
    	        return v;
    	    }
    	} 
    
    
    
}
