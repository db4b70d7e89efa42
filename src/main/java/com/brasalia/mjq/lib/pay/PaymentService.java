/*
 * Registry from pay sign type to a Payment singleton. Entries are filled by reflection from a
 * class's simple name, and each lifecycle call is passed on to every registered payment. create
 * replaces the instance and its registry each time. The stored context is what the two init
 * methods pass on, so calling setContext before initInActivity gives the payments that context.
 */
package com.brasalia.mjq.lib.pay;

import android.content.Context;
import android.util.SparseArray;

import com.brasalia.mjq.lib.util.LogUtil;

public class PaymentService {
	private static PaymentService instance;
	private final SparseArray<Payment> payments = new SparseArray<Payment>();
	private Context context;

	public static PaymentService create(Context context) {
		instance = new PaymentService();
		instance.context = context;
		return instance;
	}

	public static PaymentService instance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// simpleName: a Payment class of this package with a static instance()
	public void add(int signtype, String simpleName) {
		try {
			// Looks the class up in Payment's own package, so "WXPayment" resolves to
			// com.brasalia.mjq.lib.pay.WXPayment. A missing class, a missing static instance() or
			// a result that is not a Payment is only logged, and the sign type stays unregistered.
			Class<?> c = Class.forName(Payment.class.getPackage().getName() + "." + simpleName);
			// Adding the same sign type again replaces the earlier payment.
			payments.put(signtype, (Payment) c.getMethod("instance").invoke(null));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void remove(int signtype) {
		payments.remove(signtype);
	}

	public Payment get(int signtype) {
		return payments.get(signtype);
	}

	public void initInApplication() {
		// Visits payments in ascending sign-type order, which is the order SparseArray keeps.
		for (int i = 0; i < payments.size(); i++) {
			payments.valueAt(i).initInApplication(context);
		}
	}

	public void initInActivity() {
		for (int i = 0; i < payments.size(); i++) {
			payments.valueAt(i).initInActivity(context);
		}
	}

	public void onResume() {
		for (int i = 0; i < payments.size(); i++) {
			payments.valueAt(i).onResume();
		}
	}

	public void onPause() {
		for (int i = 0; i < payments.size(); i++) {
			payments.valueAt(i).onPause();
		}
	}

	public void exit() {
		for (int i = 0; i < payments.size(); i++) {
			payments.valueAt(i).exit();
		}
	}
}
