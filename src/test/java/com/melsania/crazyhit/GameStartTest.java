/*
 * Tests the start-up path: the application's onCreate, then the launcher activity's creation and
 * resume. The application must be CmgameApplication, log its carrier and initialise Unicom's SDK.
 * The activity checks the app's signature and writes a marker file on a mismatch. It also
 * registers itself as Unity's current activity and keeps the immersive system UI flags through
 * resume and keyboard changes. Log lines are read with ChinaInAppPurchaseTest.logs.
 */
package com.melsania.crazyhit;

import static com.melsania.crazyhit.ChinaInAppPurchaseTest.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;

import com.peltara.ghplugin.ImmersivePlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * The six flags onResume must set on the decor view, compared as one exact value.
	 */
	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Test
	public void appStartLogsCarrierAndInitialisesUnicom() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CmgameApplication);
		// A Telecom SIM shows that Unicom's SDK is still initialised at start.
		ChinaInAppPurchaseTest.setImsi(ChinaInAppPurchaseTest.CTCC);
		ShadowLog.clear();
		app.onCreate();
		assertEquals("application start:3", logs("myflag").get(0));
		// Exactly one Unipay line, the one from initSDK.
		assertEquals(1, logs("Unipay").size());
	}

	@Test
	public void signatureMismatchLeavesMarker() {
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the installed package's signatures with one that cannot match, so the check
		// must fail.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("30820001")};
		// Mounted external storage and an existing app data folder are needed for the marker file
		// to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.melsania.crazyhit");
		assertTrue(dir.mkdirs());
		ImmersivePlayerNativeActivity activity = Robolectric.buildActivity(ImmersivePlayerNativeActivity.class).setup().get();
		assertTrue(logs("Unity").contains("Signature check failed"));
		assertTrue(new File(dir, "filestaptitans_boot.bin").exists());
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void noSignaturesNoCheck() {
		// Without signatures being set, the check must not report a failure.
		ImmersivePlayerNativeActivity activity = Robolectric.buildActivity(ImmersivePlayerNativeActivity.class).setup().get();
		assertFalse(logs("Unity").contains("Signature check failed"));
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void immersiveOnResumeAndKeyboardHidden() {
		ActivityController<ImmersivePlayerNativeActivity> controller =
				Robolectric.buildActivity(ImmersivePlayerNativeActivity.class).setup();
		ImmersivePlayerNativeActivity activity = controller.get();
		View decor = activity.getWindow().getDecorView();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
		// Cleared by hand so the next steps show which configuration change restores the flags.
		decor.setSystemUiVisibility(0);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		// A shown keyboard must leave the flags cleared.
		controller.configurationChange(config);
		assertEquals(0, decor.getSystemUiVisibility());
		config = new Configuration(config);
		config.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
		// Hiding the keyboard reapplies the immersive flags. The unchanged activity instance shows
		// that the change was handled without a restart.
		controller.configurationChange(config);
		assertSame(activity, controller.get());
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}
}
