// Stand-in for ShareSDK's WechatFavoriteNotSupportedException.
package cn.sharesdk.wechat.utils;

public class WechatFavoriteNotSupportedException extends Exception {
}
