/*
 * Shows a list of recommended apps fetched from a server and opens an entry's download link when
 * it is tapped. onCreate sets up the list view and a Handler, then starts a background thread.
 * That thread downloads a JSON text, parses its "applist" entries into maps in the shared list,
 * and signals the Handler. Message 0 makes netRequest bind the list to a network-image adapter;
 * message 1 shows a failure toast and closes the screen. The Handler is created before the thread
 * starts because the thread reports only through it.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bralerix.movieeditor.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.adapter.NetableSimpleAdapter;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class RecommendAppActivity extends Activity {
    private Context context;
    private ListView listView;
    /**
     * Each map holds the keys title, imageurl, apkurl and info. The worker thread fills it; the
     * adapter and the item click listener read it.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Created on the main thread in initNetwork, so messages sent from the download thread are
     * handled on the UI thread.
     */
    private Handler mHandler = null;
    private ImageView bt_back;
    NetableSimpleAdapter netableSimpleAdapter;

    /**
     * Download state kept as fields: jsonParseNetwork reads the response in 2048-byte chunks into
     * buffer, bytesRead holds the last chunk length, and byteCount keeps the running total.
     */
    int BUFFER_SIZE = 2048;
    int byteCount = 0;
    byte[] buffer = new byte[BUFFER_SIZE];
    int bytesRead = -1;

    /**
     * True when the default locale's country is "CN"; jsonParseNetwork uses it to pick the list
     * URL.
     */
    private boolean mLocalMainland = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_activity);

        context = this;
        if (Locale.getDefault().getCountry().equals("CN")) {
            mLocalMainland = true;
        } else {
            mLocalMainland = false;
        }
        initNetwork();
        bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent so time on this screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Turns the downloaded text into list rows. It expects an object whose "applist" array holds
     * objects with string fields title, imageurl, apkurl and info. A missing array or field throws
     * JSONException: rows parsed before the error stay in the list, but the screen gets the
     * failure message. Message 0 is sent only after every entry is added.
     */
    private void parserJsonListString(String listString) {
        EdLog.e("cxs", "listString=" + listString);
        try {
            JSONObject jsonObject = new JSONObject(listString);
            JSONArray jsonArr = jsonObject.getJSONArray("applist");
            int arrSize = jsonArr.length();
            for (int i = 0; i < arrSize; i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject jsonUrlObject = jsonArr.getJSONObject(i);
                hashMap.put("title", jsonUrlObject.getString("title"));
                hashMap.put("imageurl", jsonUrlObject.getString("imageurl"));
                hashMap.put("apkurl", jsonUrlObject.getString("apkurl"));
                hashMap.put("info", jsonUrlObject.getString("info"));
                list.add(hashMap);
            }
            mHandler.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the worker thread: downloads the app list text over HTTP and hands it to
     * parserJsonListString. Any exception while connecting or reading sends message 1, which
     * closes the screen. The streams are closed in finally whether or not the read succeeded.
     */
    private void jsonParseNetwork() {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String url_applist = "";
        if (mLocalMainland) {
            url_applist = ConfigServer.SERVER_URL + "/playlist_ex.txt";
        } else {
            url_applist = ConfigServer.SERVER_URL + "/playlist_ex.txt";
        }
        try {
            URL url = new URL(url_applist);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            if (urlConn == null) {
                EdLog.e("IPTV2", "connect server failed~~~\n");
                mHandler.sendEmptyMessage(1);
            } else {
                // A read that stalls for 5 seconds throws and ends in the failure path.
                urlConn.setReadTimeout(5 * 1000);
                in = urlConn.getInputStream();
                // read returns -1 only at end of stream, and each chunk is appended to out. For
                // example, a 5000-byte response arrives as 2048 + 2048 + 904, leaving byteCount at
                // 5000.
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                    byteCount += bytesRead;
                }
                // The bytes are decoded with the platform default charset.
                String listString = out.toString();
                parserJsonListString(listString);
            }
        } catch (Exception e) {
            EdLog.e("IPTV2", "connect server failed Exception~~~\n");
            mHandler.sendEmptyMessage(1);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the click handler and mHandler before starting the download thread, because the thread
     * reports back through mHandler.
     */
    private void initNetwork() {
        listView = (ListView) findViewById(R.id.recommend_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int postion, long arg3) {

                // The position indexes the shared list directly, which matches the rows because
                // the adapter is built over the same list.
                String titleString = list.get(postion).get("title").toString();
                String apkUrlString = list.get(postion).get("apkurl")
                        .toString();
                MobclickAgent
                        .onEvent(RecommendAppActivity.this, "FEATURED_APP_CLICK");

                // Opens the entry's apkurl with a VIEW intent, leaving it to whichever app handles
                // that URI.
                Intent i = new Intent("android.intent.action.VIEW",
                        Uri.parse(apkUrlString));
                startActivity(i);

            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 0 means the rows are ready; 1 means the download or the parse failed.
                switch (msg.what) {
                case 0:
                    netRequest();
                    break;

                case 1:
                    Toast.makeText(RecommendAppActivity.this, "获取推荐列表失败:( ", Toast.LENGTH_LONG)
                            .show();
                    RecommendAppActivity.this.finish();
                    break;

                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                jsonParseNetwork();
            }
        }).start();
    }

    public void init(){
    }

    /**
     * Binds the parsed rows to the adapter, mapping imageurl, title and info to the row's image
     * and two text views. The adapter also serves as the list's scroll listener, which drives its
     * loading.
     */
    public void netRequest() {
        netableSimpleAdapter = new NetableSimpleAdapter<HashMap<String, String>>(
                context, list, R.layout.recommend_listview_item, new String[] {
                        "imageurl", "title", "info" }, new int[] {
                        R.id.itemImage, R.id.itemSize, R.id.item_info });
        listView.setAdapter(netableSimpleAdapter);
        listView.setOnScrollListener(netableSimpleAdapter);
        /* 初始化时触发一次加载 */
        netableSimpleAdapter.onScroll(listView, 0,
                netableSimpleAdapter.getCount(), netableSimpleAdapter.getCount());
    }
}
