/*
 * Fetches a version description from the configured server on a new background thread and hands
 * the parsed result to a caller-supplied callback. VersionCheck downloads the whole response body
 * into memory. parserJsonVersionString then reads the first entry of the versioninfo array into a
 * map of four string fields. Results and failures reach BaseCallback on that worker thread, not on
 * the caller's thread.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;

import com.obsavel.videoeditor.tool.EdLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class UpdateControl{
	private Context mContext;
	public static final String PKGNAME="com.obsavel.videoeditor";
	
	
	/**
	 * run() declares its own locals with these names, so only BUFFER_SIZE is read from here, to
	 * size each call's buffer.
	 */
	static  int BUFFER_SIZE = 2048;
	static	int byteCount = 0;
	static  byte[] buffer = new byte[BUFFER_SIZE];
	static  int bytesRead = -1;
	
	
	/**
	 * Returns at once; each call starts a fresh thread with its own buffer, stream and connection.
	 */
	public static void VersionCheck(final BaseCallback baseCallback)
	{
		new Thread(new Runnable(){

			@Override
			public void run() {
				InputStream is = null;
				HttpURLConnection urlConn = null;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int byteCount = 0;
				int bytesRead;
				String url_versioninfo = ConfigServer.SERVER_URL+"/download/version_info.txt";
				
				try {
					try {
						URL url = new URL(url_versioninfo);
						urlConn = (HttpURLConnection) url.openConnection();
						// If no connection object is returned, the thread ends after logging, and
						// the callback receives nothing.
						if (urlConn == null) {
							EdLog.e("IPTV2", "connect server failed~~~\n");
							return ;
						}
						 // Only a 5-second read timeout is set; connecting uses the connection's
						 // default timeout.
						 urlConn.setReadTimeout(5 * 1000);
						 is = urlConn.getInputStream();
						  while ((bytesRead = is.read(buffer)) != -1) {
						    bytes.write(buffer, 0, bytesRead);
						    byteCount += bytesRead;
						  }
						  // The body is decoded with the platform default charset by toString()
						  // and must be a JSON object.
						  parserJsonVersionString(bytes.toString(),baseCallback);
					} catch (Exception e) {
						EdLog.e("cxs", "e" + e.getMessage());
						// Network and stream errors become one generic failure message. This
						// includes an error status, which makes getInputStream throw.
						baseCallback.onFailed("连接服务器失败......");
					}
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored)
						{
							ignored.printStackTrace();
						}
					}
					if (bytes != null) {
						try {
							bytes.close();
						} catch (Exception ignored)
						{
							ignored.printStackTrace();
						}
					}
				}
			}
			
		}).start();
	}
	
	
	/**
	 * Expects an object whose versioninfo array holds entries with appname, versioncode,
	 * versionname and updateinfo, and reads only index 0. A missing key or an empty array throws
	 * JSONException, which is reported as a parse failure. versioncode stays a string, so callers
	 * compare versions themselves.
	 */
	private static void parserJsonVersionString(String jsonString,BaseCallback baseCallback) {
		try {
		
			 JSONObject json = new JSONObject(jsonString);
		     JSONArray jsonArr = json.getJSONArray("versioninfo");
		     jsonArr.length();
		     JSONObject jsonUrlObject = jsonArr.getJSONObject(0);
		     String appname = jsonUrlObject.getString("appname");
		     String  versioncode=jsonUrlObject.getString("versioncode");
		     String versionname=jsonUrlObject.getString("versionname");
		     String updateinfo=jsonUrlObject.getString("updateinfo");
		     
		     HashMap<String, String> hashMap=new HashMap<String,String>();
		     hashMap.put("appname", appname);
		     hashMap.put("versioncode", versioncode);
		     hashMap.put("versionname", versionname);
		     hashMap.put("updateinfo", updateinfo);
		     
		     // The map is passed as Object, so onSuccess implementers must cast it back to
		     // HashMap<String,String>.
		     baseCallback.onSuccess(hashMap);
		} catch (JSONException e) {
			baseCallback.onFailed("JSON数据解析错误");
			e.printStackTrace();
		}

	}
	
	public interface BaseCallback {
		void onSuccess(Object obj);
		void onFailed(String error);
	}

}
