package com.obsavel.videoeditor.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.obsavel.videoeditor.tool.EdLog;

/**
 * 捕捉未知异常
 */
public class UnExceptionManager implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private static UnExceptionManager mCatchHandler = new UnExceptionManager();

	public static UnExceptionManager getInstance() {
		if (null == mCatchHandler) {
			mCatchHandler = new UnExceptionManager();
		}
		return mCatchHandler;
	}

	public void init(Context mContext){
		this.mContext = mContext;
		Thread.setDefaultUncaughtExceptionHandler(UnExceptionManager.getInstance());
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		toastException(thread, ex);
	}
	
	/**
	 * 自定义未知异常处理类
	 * 
	 * @param thread
	 * @param ex
	 */
	private void toastException(final Thread thread, final Throwable ex) {
		
		new Thread() {
			public void run() {
				Looper.prepare();


				StringBuilder errorContent = new StringBuilder();
				errorContent.append("At thread:").append(
						thread.getName()).append("\n");
				errorContent.append("Exception cause:")
						.append(ex.getMessage());
				errorContent.append("\nStack callback trace: \n");
				errorContent.append(Log.getStackTraceString(ex));
				EdLog.e("UnExceptionManager", errorContent.toString());
				
				if (thread.getName().equals("main")) {
					exitApp(thread, ex);
				} else if(thread.getName().startsWith("AdWorker")) {
					//指定handler中报的异常不做处理
					EdLog.i("Admob", "Admob Error");
				}else {
					EdLog.i("unkown", "Unknow Error");
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	private void exitApp(final Thread thread, final Throwable ex) { 
		new Thread() {  
			public void run() {
				Looper.prepare();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());			
				System.exit(1);
				Looper.loop();
			};
		}.start();
	}
}
