/*
 * Reads the SIM's subscriber ID and classifies its carrier by the two digits after the 460 country
 * code.
 */
package com.melsania.crazyhit;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UtilsInfo {
	/**
	 * The SIM's carrier from its IMSI: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 none or
	 * another carrier.
	 */
	public static int getCarrierByImsi(Context context)
	{
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyManager.getSubscriberId();
		// An ID shorter than five characters cannot hold both codes, so it falls to 0 like a
		// foreign ID.
		if (imsi == null || imsi.length() < 5 || !imsi.startsWith("460"))
		{
			return 0;
		}
		// Characters 3 and 4: for 460031234567890 this is "03", giving 3.
		String mnc = imsi.substring(3, 5);
		if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))
		{
			return 1;
		}
		if (mnc.equals("01") || mnc.equals("06") || mnc.equals("09"))
		{
			return 2;
		}
		if (mnc.equals("03") || mnc.equals("05") || mnc.equals("11"))
		{
			return 3;
		}
		return 0;
	}
}
