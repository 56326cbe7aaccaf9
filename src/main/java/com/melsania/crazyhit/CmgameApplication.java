/*
 * Initializes the Utils billing SDK once at process start, after loading the native library megjb,
 * with an empty result listener. Per-purchase results come instead through the listener that
 * ChinaInAppPurchase passes to each pay call.
 */
package com.melsania.crazyhit;

import android.app.Application;
import android.util.Log;

import com.unicom.dcLoader.Utils;

public class CmgameApplication extends Application {
	
	@Override
	public void onCreate() {
		// The carrier code is only logged here; initialization runs whatever the carrier is.
		int carrier = UtilsInfo.getCarrierByImsi(getApplicationContext());
        Log.v("myflag", "application start:" + carrier);
        try {
            System.loadLibrary("megjb");
            Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
				
				@Override
				public void PayResult(String paycode, int flag, int flag2, String error) {
					
				}
			});
         
        } catch (Exception e) {
            Log.v("myflag", "e:" + e.toString());
        }
	}
}
