/*
 * Unit tests for ChinaInAppPurchase. They use only its public entry points and judge the results
 * by the lines that the SDK and Unity classes log under their tags. Before each test, the launcher
 * activity is set up, the singleton is taken and earlier logs are cleared. setImsi then picks the
 * carrier, and several tests switch it between calls, so they rely on the carrier being read again
 * on each call.
 */
package com.melsania.crazyhit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.peltara.ghplugin.ImmersivePlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChinaInAppPurchaseTest {
	/**
	 * Fifteen-digit IDs whose network codes 00, 01 and 03 map to carriers 1, 2 and 3 in UtilsInfo.
	 */
	static final String CMCC = "460001234567890", CUCC = "460011234567890", CTCC = "460031234567890";
	private ImmersivePlayerNativeActivity activity;
	private ChinaInAppPurchase purchase;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(ImmersivePlayerNativeActivity.class).setup().get();
		purchase = ChinaInAppPurchase.instance();
		// Drops the lines written while the activity started, so assertions see only what the test
		// itself caused.
		ShadowLog.clear();
	}

	/**
	 * Null clears the subscriber ID, which counts as carrier 0.
	 */
	static void setImsi(String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
	}

	/**
	 * Keeps only message text in logged order, so assertions compare exact lists.
	 */
	static List<String> logs(String tag) {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void firstStartIsTrueOnce() {
		assertTrue(purchase.IsFirstStart());
		// Only the first call reports a first start.
		assertFalse(purchase.IsFirstStart());
	}

	@Test
	public void carrierFollowsImsi() {
		// Each prefix is the country code 460 plus a network code. The exceptions are 31026, which
		// is not Chinese, and 46004, which is on none of the three lists; both map to 0.
		String[][] cases = {{"46000", "1"}, {"46002", "1"}, {"46007", "1"}, {"46001", "2"}, {"46006", "2"},
				{"46009", "2"}, {"46003", "3"}, {"46005", "3"}, {"46011", "3"}, {"46004", "0"}, {"31026", "0"}};
		for (String[] c : cases) {
			setImsi(c[0] + "1234567890");
			ShadowLog.clear();
			// Application onCreate logs "application start:N" under myflag. Running it again makes
			// each new IMSI get read.
			RuntimeEnvironment.getApplication().onCreate();
			assertEquals(c[0], List.of("application start:" + c[1]), logs("myflag"));
		}
		setImsi(null);
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(logs("myflag").contains("application start:0"));
	}

	@Test
	public void isJsOnlyForChinaMobile() {
		setImsi(CMCC);
		assertTrue(purchase.IsJS());
		// Unicom, Telecom and no SIM all give false.
		for (String imsi : new String[] {CUCC, CTCC, null}) {
			setImsi(imsi);
			assertFalse(purchase.IsJS());
		}
	}

	@Test
	public void initRunsOnce() {
		setImsi(CMCC);
		purchase.InAppInit();
		purchase.InAppInit();
		// The second call must log nothing, so InAppInit runs China Mobile's initialisation at
		// most once.
		assertEquals(List.of("initializeApp"), logs("GameInterface"));
	}

	@Test
	public void musicIsOn() {
		setImsi(CMCC);
		// The result is the int 1 on both carriers.
		assertEquals(1, purchase.isMusicEnabled());
		setImsi(CUCC);
		assertEquals(1, purchase.isMusicEnabled());
	}

	@Test
	public void moreGamesReachesCarrierSdk() {
		setImsi(CUCC);
		purchase.moreGames();
		setImsi(CMCC);
		purchase.moreGames();
		setImsi(CTCC);
		purchase.moreGames();
		// Unicom reaches neither SDK, so only one line each is expected from China Mobile and
		// China Telecom.
		assertEquals(List.of("viewMoreGames"), logs("GameInterface"));
		assertEquals(List.of("more"), logs("CheckTool"));
	}

	@Test
	public void exitAsksBeforeEnding() {
		setImsi(CUCC);
		purchase.exitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("确认", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs queued main-looper work so the dismiss from the click takes effect before isShowing
		// is checked.
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancelling must leave the activity running.
		assertFalse(activity.isFinishing());
		for (String imsi : new String[] {CMCC, CTCC}) {
			setImsi(imsi);
			purchase.exitGame();
			// China Mobile and China Telecom route exit to their own SDK dialogs, so a new dialog
			// appears, and its title is not 退出.
			assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			assertNotEquals("退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void unknownItemSendsNothing() {
		purchase.InAppBuyItem("no_such_item", "Shop");
		// An unknown type stops after this log line and sends Unity neither success nor failure.
		assertEquals(List.of("KaimingInAppBuyItem Purchase: no_such_item not existed"), logs("Kaiming"));
		assertTrue(logs("Unity").isEmpty());
	}

	@Test
	public void noSimFailsWithoutSdk() {
		setImsi(CMCC);
		// With the SIM absent, the purchase fails straight to Unity before any SDK is called,
		// although the IMSI is China Mobile's.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		purchase.InAppBuyItem("diamond_100", "Shop");
		assertEquals(List.of("Shop.onInAppPurchaseFail(diamond_100)"), logs("Unity"));
		assertTrue(logs("GameInterface").isEmpty());
	}

	@Test
	public void eachCarrierBillsItsFeeCode() {
		// Each row gives an IMSI, the tag of the SDK expected to bill, and its line. diamond_500
		// bills 002, 012 or TOOL2, and no SIM takes the Telecom path. Every SDK here answers
		// unpaid, so each row ends in one Unity failure.
		String[][] cases = {{CMCC, "GameInterface", "doBilling 002"}, {CUCC, "Unipay", "pay 012"},
				{CTCC, "EgamePay", "pay TOOL2"}, {null, "EgamePay", "pay TOOL2"}};
		for (String[] c : cases) {
			setImsi(c[0]);
			ShadowLog.clear();
			purchase.InAppBuyItem("diamond_500", "Shop");
			assertEquals(List.of(c[2]), logs(c[1]));
			assertEquals(List.of("Shop.onInAppPurchaseFail(diamond_500)"), logs("Unity"));
		}
	}

	@Test
	public void sdkAnswersReachUnity() {
		setImsi(CMCC);
		purchase.InAppBuyItem("unlock_all", "Shop");
		ShadowLog.clear();
		// Drives the China Mobile callback directly: code 1 reports success and 2 and 3 report
		// failure, each for unlock_all, whose billing index is 003.
		purchase.payCallback.onResult(1, "003", null);
		purchase.payCallback.onResult(2, "003", null);
		purchase.payCallback.onResult(3, "003", null);
		// Four Unicom answers give only three Unity lines: flag 1 succeeds, and one of flags 2, 3
		// and 4 sends nothing.
		ChinaInAppPurchase.PayResultListener unicom = purchase.new PayResultListener();
		unicom.PayResult("013", 1, 0, null);
		unicom.PayResult("013", 2, 0, "error");
		unicom.PayResult("013", 3, 0, null);
		unicom.PayResult("013", 4, 0, null);
		String ok = "Shop.onInAppPurchaseSuccess(unlock_all)", fail = "Shop.onInAppPurchaseFail(unlock_all)";
		assertEquals(List.of(ok, fail, fail, ok, fail, fail), logs("Unity"));
	}
}
