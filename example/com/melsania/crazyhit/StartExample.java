/*
 * Runs the whole app once under Robolectric as a hand-run walkthrough that prints results rather
 * than asserting them. The imsi property sets the shadow phone's subscriber ID before the
 * application's onCreate runs, so the carrier picked at start, and in each later
 * ChinaInAppPurchase call, follows it. The launcher activity is then created and resumed. Each
 * game-facing call is then made in turn, ending with the title and message of the last dialog
 * shown.
 */
package com.melsania.crazyhit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.peltara.ghplugin.ImmersivePlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: a phone under Robolectric starts the app from its manifest with the IMSI given as
 * -Dimsi, creates and resumes the launcher activity, then plays the game's Unity scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void play() {
		// Sends android.util.Log output to the console, so the lines the SDK and Unity code log
		// under their tags can be read.
		ShadowLog.stream = System.out;
		String imsi = System.getProperty("imsi", "");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// An unset or empty property becomes null, which getCarrierByImsi reads as carrier 0.
		shadowOf(tm).setSubscriberId(imsi.isEmpty() ? null : imsi);
		// Run again by hand after the subscriber ID is set, because Robolectric created the
		// application before this method began.
		RuntimeEnvironment.getApplication().onCreate();
		Robolectric.buildActivity(ImmersivePlayerNativeActivity.class).setup();

		ChinaInAppPurchase game = ChinaInAppPurchase.instance();
		System.out.println("IsFirstStart: " + game.IsFirstStart());
		System.out.println("IsJS: " + game.IsJS());
		game.InAppInit();
		System.out.println("isMusicEnabled: " + game.isMusicEnabled());
		game.InAppBuyItem(System.getProperty("item", "diamond_100"), "Shop");
		game.moreGames();
		game.exitGame();
		// Robolectric records the last AlertDialog shown, here the one from whichever exit branch
		// the IMSI chose.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("exitGame shows: " + shadowOf(exit).getTitle() + " " + shadowOf(exit).getMessage());
	}
}
