/*
 * Order values that PayTask copies into the pay call's data: shop item, price and count.
 */
package com.brasalia.mjq.lib.pay;

public class PayParams {
	public int shopid;
	public int price;
	public int count;
}
