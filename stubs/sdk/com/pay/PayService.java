/*
 * Stand-in for the online payment service (a billing service that can't be had here) to which the
 * order form hands an order. It takes no money: every order is answered unpaid (6001, the user
 * left the payment), unless a test's own call sets another answer.
 */
package com.pay;

import android.app.Activity;
import android.util.Log;

public final class PayService {

	public static final String PAID = "9000";
	public static final String UNPAID = "6001";

	private static String answer = UNPAID;

	/** For tests only: the answer to the next payment. */
	public static void setNextAnswer(String status) {
		answer = status;
	}

	/** Pays the order described by orderInfo and returns the result status. */
	public static String pay(Activity activity, String orderInfo) {
		Log.d("PayService", "pay " + orderInfo);
		String status = answer;
		answer = UNPAID;
		return status;
	}
}
