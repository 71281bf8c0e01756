package org.xvideo.videoeditor.database;

public class ConfigServer {
	// 更新和推荐应用的服务器：系统属性 server.url，运行时也可改
	public static String SERVER_URL = System.getProperty("server.url", "http://server.example");
}
