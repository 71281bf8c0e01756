package com.obsavel.videoeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Globals {

	public final static int MOBILETYPE_CMCC = 1;
	public final static int MOBILETYPE_UNICOM = 2;
	public final static int MOBILETYPE_TELECOM = 3;
	public final static boolean forceOpenNetwork = false;
	public static boolean isEnterNative = false;
	public static boolean playLoopMode = false;
	public static boolean canBeStopped = false;

	public static final String getURL() {
		return "http://server.example/AMRS/movideo/resourceenter.htm";
	}

	public static final String getApkUrl10() {
		return "http://server.example/rs2/v7/resource.htm?type=downEmaApk";
	}

	public static final String getServelUrl() {
		return "http://server.example/rs2/v7/resource.htm?type=emaApk";
	}


	public static String addVideoDir = "/system/Internal_media/";
	public static final String GetVersionCode() {
		String str = "1";
		try {
			Integer my_code = context.getPackageManager().getPackageInfo(
					"com.energysh.elivetv", 0).versionCode;
			str = my_code.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static boolean stopGetImage = false;
	public static boolean isSecondTimeSms = false;
	public static Context context = null;
	public static boolean isInOtherActivity = false;
	public static boolean isEmulator = false;
	public static boolean isSIMExist = false;

	public static String getSCN(Context context) {
		Cursor cur = null;
		try {

			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "_id", "service_center" };
			Uri sms = Uri.parse("content://sms/inbox");
			cur = cr.query(sms, projection, null, null, "date desc");
			if (cur.moveToFirst()) {
				int smc = cur.getColumnIndex("service_center");
				if (smc > 0) {
					String scn = cur.getString(smc);
					System.out.println("scn:" + scn);
					return scn;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		System.out.println("scn got fail!");
		return null;
	}

	/**
	 * 将字符串中每个字符转换成4位十六进制unicode编码（不带\\u前缀），左侧高位用0填充
	 * @param s String
	 * @return String
	 */
	public static String getUnicodeWithoutU(String s) {
		if (s.length() >= 1) {
			StringBuffer ret = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				StringBuffer nn = new StringBuffer(Integer.toHexString(s
						.charAt(i)));
				while (nn.length() < 4)
					nn.insert(0, "0");
				ret.append(nn);
			}
			s = ret.toString();
		}

		return s;
	}

	public static String fromUnicodeWithoutU(String s) {
		if (s.length() >= 4) {
			StringBuffer s1 = new StringBuffer();
			for (int i = 0; i < s.length() / 4; i++) {
				s1.append((char) Integer.parseInt(s.substring(i * 4, (i + 1)
						* 4), 16));
			}
			s = s1.toString();
		}
		return s;
	}

	


	public static boolean isDatalinkExist() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Globals.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netWorkExsit = false;
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netWorkExsit = connectivityManager.getActiveNetworkInfo()
					.isAvailable();
		}

		if (netWorkExsit) {
			boolean netWork = false;
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						netWork = true;
						break;
					}
				}
			}
			//没有WIFI时判断SIM卡是否存在
			if (!netWork && !isSIMExist) {
				netWorkExsit = false;
			}
		}
		
		return netWorkExsit;
	}
	

}
