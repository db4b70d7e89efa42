/*
 * Static slots shared across the library. PayTask posts orders to SERVER, which stays null until
 * it is assigned.
 */
package com.brasalia.mjq.lib.model;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Global {
	public static Cocos2dxActivity mainActivity;
	// 游戏服务器地址，由脚本 setServerUrl 设置
	public static String SERVER;
	// 热更新解压目录，空则用默认目录
	public static String UnZIPURL = "";
}
