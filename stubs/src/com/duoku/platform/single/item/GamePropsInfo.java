// Stand-in for Baidu's game SDK goods item (com.duoku.platform.single.item.GamePropsInfo).
package com.duoku.platform.single.item;

public class GamePropsInfo {
	private final String id, price, title, userData;
	private String thirdPay;

	public GamePropsInfo(String id, String price, String title, String userData) {
		this.id = id;
		this.price = price;
		this.title = title;
		this.userData = userData;
	}

	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}
}
