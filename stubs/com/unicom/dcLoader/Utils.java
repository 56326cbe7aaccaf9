// Stand-in for China Unicom's billing SDK: init only logs, and every payment answers unpaid
// (flag 2) through the listener it is handed.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final Utils INSTANCE = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		Log.i("Unipay", "initSDK");
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.i("Unipay", "pay " + paycode);
		listener.PayResult(paycode, 2, 0, "未支付");
	}
}
