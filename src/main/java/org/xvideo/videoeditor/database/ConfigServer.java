package org.xvideo.videoeditor.database;

public class ConfigServer {
	// 更新和推荐应用的服务器，运行时可改
	public static String SERVER_URL = "http://server.example";
}
