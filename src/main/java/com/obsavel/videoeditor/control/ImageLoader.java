/*
 * Resolves an image source to the path of a locally cached file and returns it through
 * DownloadCallback on a background thread. The three entry points cover an HTTP download, a video
 * thumbnail and a file on storage; each checks CachesDB first. On a cache miss, checkSync
 * registers the url so that later requests for the same url wait for the first one instead of
 * fetching again. The first request saves the bytes under a random name and records url to path in
 * CachesDB. It then calls its own callback, and onSuccess or onFailed answers the waiting
 * callbacks and frees the url.
 */
package com.obsavel.videoeditor.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.obsavel.videoeditor.db.CachesDB;
import com.obsavel.videoeditor.tool.EdLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader {
	/**
	 * Callbacks waiting on a url that another thread is already fetching; guarded by listLock
	 * together with requestList.
	 */
	private static List<RequestEntry> syncList = new ArrayList<RequestEntry>();
	/**
	 * URLs with a fetch in progress; while a url is listed, new requests for it are queued instead
	 * of fetched.
	 */
	private static List<String> requestList = new ArrayList<String>();
	/**
	 * Zero-length array used only as the monitor for both lists.
	 */
	private static byte[] listLock = new byte[0];

	public static void downLoad(final String url, final DownloadCallback callback) {
		
		// A null callback or a null or empty url starts nothing; failure is reported, with code 0,
		// only when a callback exists.
		if(callback==null||url==null||"".equals(url)) {			
			if(callback!=null)
				callback.onFailed(0, "图片url为空！");
			return;
		}		
		new Thread() {
			public void run() {
				String filePath=getLocalPath(url);				
				if(filePath!=null) {
					callback.onSuccess(filePath);
					return;
				}
				// True means this callback was queued and the in-flight fetch will answer it.
				if(checkSync(url,callback)) {
					return;
				}
				doRequest(callback,url);
			}

		}.start();		
	}

	public static void LoadVideoImage(final String url, final DownloadCallback callback) {
		
		if(callback==null||url==null||"".equals(url)) {			
			if(callback!=null)
				callback.onFailed(0, "图片url为空！");
			return;
		}		
		new Thread() {
			public void run() {
				String filePath=getLocalPath(url);
				if(filePath!=null) {
					callback.onSuccess(filePath);
					return;
				}
				if(checkSync(url,callback))
				    return;
				loadVideoImg(callback,url);
			}

		}.start();		
	}
	public static void LoadSDImage(final String url, final DownloadCallback callback) {
		
		if(callback==null||url==null||"".equals(url)) {			
			if(callback!=null)
				callback.onFailed(0, "图片url为空！");
			return;
		}		
		new Thread() {
			public void run() {
				String filePath=getLocalPath(url);
				if(filePath!=null) {
					callback.onSuccess(filePath);
					return;
				}
				if(checkSync(url,callback))
				    return;
				loadSDImg(callback,url);
			}

		}.start();		
	}
	
	
	private static boolean checkSync(final String url,final DownloadCallback callback) {
		// Checking and adding under one lock means two threads asking for the same url at once
		// cannot both become the fetcher.
		synchronized (listLock) {
			for(String requestUrl:requestList) {
				if(requestUrl.equals(url)) {
					syncList.add(new RequestEntry(url,callback));				
					return true;
				}
			}			
			requestList.add(url);
			return false;
		}
	}
	
	private static void onFailed(int responseCode,byte[] responseBody, String url,String err) {
		List<DownloadCallback> callbacks=new ArrayList<DownloadCallback>();
		synchronized (listLock) {
			for(Iterator<RequestEntry> it=syncList.iterator();it.hasNext();) {				
				RequestEntry entry=it.next();
				if(url.equals(entry.url)) {
					callbacks.add(entry.callback);
					it.remove();
				}
			}
			// Removing the url lets a later request fetch again; callbacks run after the lock is
			// released, so slow callbacks do not block other threads.
			requestList.remove(url);
		}	
		for(DownloadCallback callback:callbacks) {
			callback.onFailed(responseCode,err);
		}
	}
	
	private static void onSuccess(String url,String localPath) {
		List<DownloadCallback> callbacks=new ArrayList<DownloadCallback>();
	
		synchronized (listLock) {
			for(Iterator<RequestEntry> it=syncList.iterator();it.hasNext();) {
				
				RequestEntry entry=it.next();
				if(url.equals(entry.url)) {
					callbacks.add(entry.callback);
					it.remove();
				}
			}
			requestList.remove(url);
		}
		for(DownloadCallback callback:callbacks) {	
			callback.onSuccess(localPath);
		}
	}
	
	/**
	 * Returns the cached path only if the file still decodes as an image; otherwise it deletes the
	 * cache record and the file and returns null. Bounds-only decoding reads the header without
	 * allocating pixels.
	 */
	public static String getLocalPath(String url) {
		long start=System.nanoTime();
		String filePath=CachesDB.queryUrl(url);
		long end=System.nanoTime();
		// Dividing nanoseconds by 1000000 logs milliseconds.
		EdLog.i("ImageLoader", "get localPath nano: "+(end-start)/1000000);
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(filePath,opt);
			// A cache miss leaves filePath null, so this check applies only to paths that exist.
			if(filePath!=null&&opt.outMimeType==null)
				throw new IOException("缓存图片已损坏: "+filePath);
		} catch(Exception e) {
			CachesDB.delete(url);
			File file=new File(filePath);
			if(file.exists())
				file.delete();
			filePath=null;			
		}
		return filePath;
		
	}
	private static void doRequest(final DownloadCallback callback, final String url) {		
		downloadPublicResource(url, new HttpCallback() {
			@Override
			public void onResponse(int responseCode, byte[] responseBody) {
				// Codes 200 through 300 inclusive count as success.
				if(responseCode>=200&&responseCode<=300) {
					String type;
					try {
						BitmapFactory.Options opt=new BitmapFactory.Options();
						opt.inJustDecodeBounds=true;
						BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, opt);
						type=opt.outMimeType;						
						if(type==null)
							throw new IOException("图片解析出错");
					}catch(Exception e) {					
						// The requester was never put in syncList, so its callback is called
						// directly before onFailed answers the waiters.
						callback.onFailed(responseCode, "图片解析出错");
						onFailed(responseCode,responseBody,url,"图片解析出错");
						return;
					}
					String filePath=savaBitmap2Local(url, responseBody, type);
					if(filePath!=null) {
						callback.onSuccess(filePath);				
						onSuccess(url, filePath);
					}else {
						callback.onFailed(responseCode,"图片保存失败");
						onFailed(responseCode,responseBody,url,"图片保存失败");
					}
						
				}else {
					callback.onFailed(responseCode,"图片请求失败");
					onFailed(responseCode,responseBody,url,"图片请求失败");
				}
			}
		});
	}
private static void loadVideoImg(final DownloadCallback callback,final String url){  
		
        // A micro-kind frame is scaled and cropped to 60x60, recycling the source; if no frame can
        // be made, the result is null and the failure path runs.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url,  
                Thumbnails.MICRO_KIND);  
        //利用缩略图工具类，调整缩略图大小，参数为原始缩略图、设置的宽、设置的高  
        Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap,60, 60,  
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
        
		if(newbitmap!=null) {
			byte[] content=Bitmap2Bytes(newbitmap);
			
			// The type argument does not affect the name, since getFileName always uses an empty
			// extension.
			String filePath=savaBitmap2Local(url, content,"0");
			if(filePath!=null) {
				callback.onSuccess(filePath);
				onSuccess(url, filePath);
				return;
			}
				
		}
		
		callback.onFailed(0,"视频缩略图生成失败");
		onFailed(0,null,url,"视频缩略图生成失败");
}
    @SuppressWarnings("deprecation")  
	private static void loadSDImg(final DownloadCallback callback, final String url){  
             
            BitmapFactory.Options options = new BitmapFactory.Options();  
            // The decoder rounds inSampleSize down to a power of two, so 10 acts as 8: a 4000x3000
            // image decodes at 500x375 and is then cropped to 80x80.
            options.inSampleSize = 10;  
            Bitmap bitmap =BitmapFactory.decodeFile(url, options);
            if(bitmap!=null) {
            	 Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, 80 ,80);

            	 // extractThumbnail may return its input, so the source is recycled only when it
            	 // is a different bitmap.
            	 if(bitmap!=null&&bitmap!=newbitmap&&!bitmap.isRecycled()) {
      				bitmap.recycle();
      			 }
               if(newbitmap!=null&&!newbitmap.isRecycled()) {
            	   byte[] content=Bitmap2Bytes(newbitmap);
    				
            	   String filePath=savaBitmap2Local(url, content,"0");
            	   if(filePath!=null) {
            		   callback.onSuccess(filePath);
            		   onSuccess(url, filePath);
            		   return;
            	   }
            	 			
               }
            }
	
            callback.onFailed(0,"图片加载失败");
            onFailed(0,null,url,"图片加载失败");
}
	    
	
	/**
	 * On any storage or database error, the partial file and the record are removed and null is
	 * returned, which callers report as a failure.
	 */
	private static String savaBitmap2Local(final String url,byte[] content,String type) {
		String filePath=getFileName(type);
		try {
			ResourceStorage.saveResource(filePath,content);
			CachesDB.insert(url, filePath);
			
		}catch(Exception e) {
			e.printStackTrace();
			File file=new File(filePath);
			if(file.exists())
				file.delete();
			CachesDB.delete(url);
			filePath=null;
		}
		return filePath;
	}
	
	private static String getFileName(String type) {
		long lUUID=UUID.randomUUID().getLeastSignificantBits();
		// The low 64 bits in decimal: a negative value such as -4711 splits into "" and "4711" and
		// keeps "4711"; a positive value keeps the whole string.
		String[] s=String.valueOf(lUUID).split("-");
		String uuid;
		if(s.length>1)
			uuid=s[1];
		else
			uuid=s[0];
		String ext="";
		return CachesDB.rootPath+"downloadimages/"+uuid+ext;
		
	}
	public static byte[] Bitmap2Bytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect.
	    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    return baos.toByteArray();
	}

	/**
	 * 下载公共资源
	 * @param uri uri
	 * @param hc http回调
	 */
	public static void downloadPublicResource(final String uri, final HttpCallback hc) {
		new Thread(){
			@Override
			public void run() {
				HttpGet httpGet = new HttpGet(uri);
				HttpClient httpClient = new DefaultHttpClient();
				try {
					if (uri.startsWith("http://")) {
						HttpResponse httpResponse = httpClient.execute(httpGet);
						hc.onResponse(httpResponse.getStatusLine().getStatusCode(),
								EntityUtils.toByteArray(httpResponse.getEntity()));
					} else {
						throw new RuntimeException("公共资源下载失败，uri: " + uri);
					}
				}  catch (ClientProtocolException e) {
					e.printStackTrace();
					// Every failure path reports code 0 with a fixed message body, as HttpCallback
					// describes for network errors.
					hc.onResponse(0, "网络异常".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					hc.onResponse(0, "网络异常".getBytes());
				} catch (Exception e) {
					EdLog.i("OFHttpProxy", e.getMessage());
					e.printStackTrace();
					hc.onResponse(0, "网络异常".getBytes());
				} finally {
					// A new client is made for each call, so its connections are shut down when
					// the call ends.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
	
	
	/**
	 * Both methods are called on worker threads, never on the caller's thread.
	 */
	public interface DownloadCallback{
		void onSuccess(String localPath);

		void onFailed(int responseCode, String err);
	}	
	
	/**
	 * Pairs a waiting callback with the url it is waiting for.
	 */
	private static class RequestEntry {
		String url;
		DownloadCallback callback;
		
		RequestEntry(String url,DownloadCallback callback) {
			this.url=url;
			this.callback=callback;
		}
		
	}
}
