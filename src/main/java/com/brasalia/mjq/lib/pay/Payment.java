package com.brasalia.mjq.lib.pay;

import android.content.Context;

import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.response.ResPay;

/**
 * A way to pay that PaymentService keeps for a sign type. pay hands an order on and answers Result(2)
 * when the order reached the payer's app.
 */
public abstract class Payment {
	protected Context context;

	public void initInApplication(Context context) {
		this.context = context;
	}

	public void initInActivity(Context context) {
		this.context = context;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void exit() {
	}

	public abstract Result pay(ResPay.Data order);
}
