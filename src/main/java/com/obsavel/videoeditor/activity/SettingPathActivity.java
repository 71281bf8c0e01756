/*
 * Lets the user choose where output is saved, from options loaded from a string array. request
 * builds one map per option with keys text, check and ispress, hands the list to mAdapter,
 * restores the saved choice from "output_path_type", and disables the second option when there is
 * no second SD card. A tap on an enabled row marks only that row as checked and stores its index
 * back in preferences. onCreate calls init before request because request uses listView.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.movieeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends Activity {
	private Context context;
	private Button bt_back;
	/**
	 * Shared with mAdapter through setList, so edits to these maps appear after
	 * notifyDataSetChanged. "check" is "true" on the selected row; "ispress" is "false" on a
	 * disabled row and empty otherwise.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	mAdapter mAdapter;
	private int selectedMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_path_activity);
		context = this;
		init();
		request();
	}

	public void init() {
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.st_path_listview);
	}

	public void request() {
		String[] text = context.getResources().getStringArray(
				R.array.set_path_list);
		for (int i = 0; i < text.length; i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("text", String.valueOf(text[i]));
			hashMap.put("check", "");
			hashMap.put("ispress", "");
			list.add(hashMap);
		}

		mAdapter = new mAdapter(context);
		mAdapter.setList(list);

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 不可用的项不改变任何选中状态
				if (mAdapter.getItem(position).get("ispress").equals("false")) {
					return;
				}
				// Checks the tapped row and clears all others. For example, tapping position 0
				// sets check to "true" on row 0 and "false" on every other row, then saves 0.
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) mAdapter
							.getItem(i);
					if (position == i) {
						if (map.get("ispress").equals("false")) {
							return;
						}
						map.put("check", "true");
						selectedMode = position;
					} else {
						map.put("check", "false");
					}
				}
				mAdapter.notifyDataSetChanged();
				SharedPreferences sp = VideoEditorApplication
						.getSharedPreferences();
				sp.edit().putInt("output_path_type", selectedMode).commit();
			}
		});

		// The saved index defaults to 1. It must be a valid position in the array, because getItem
		// indexes the list directly.
		int local = VideoEditorApplication.getSharedPreferences().getInt(
				"output_path_type", 1);
		HashMap<String, String> hashMap = (HashMap<String, String>) mAdapter
				.getItem(local);
		hashMap.put("check", "true");

		// Without a second SD card, row 1 is disabled and unchecked and row 0 is checked. A saved
		// 1 therefore shows row 0 as selected, while the preference keeps 1 until the user taps a
		// row.
		if (!VideoEditorApplication.twoSDcard) {
			hashMap = (HashMap<String, String>) mAdapter.getItem(1);
			hashMap.put("ispress", "false");
			hashMap.put("check", "");
			hashMap = (HashMap<String, String>) mAdapter.getItem(0);
			hashMap.put("check", "true");
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the shared list. setList must run before the ListView queries it, since
	 * getCount reads list.
	 */
	public class mAdapter extends BaseAdapter {
		private final Context context;
		private List<HashMap<String, String>> list;

		public mAdapter(Context context) {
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

		public void setList(List<HashMap<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int location, View arg1, ViewGroup arg2) {
			// Inflates a new row on every call and does not reuse the recycled view passed in.
			View view = LayoutInflater.from(context).inflate(
					R.layout.setting_editor_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tx_st_item);
			ImageView image = (ImageView) view.findViewById(R.id.img_st_item);
			Map<String, String> map = getItem(location);
			textView.setText(map.get("text"));
			// Disabled rows are drawn in gray; the tick image is visible only when check is
			// "true".
			if (map.get("ispress").equals("false")) {
				textView.setTextColor(Color.GRAY);
			}
			if (map.get("check").equals("true")) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			// The last row hides its separator line.
			if (list.size() - 1 == location) {
				View line = view.findViewById(R.id.line);
				line.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
