// Stand-in for prime31's UnityPlayerNativeActivity: an Activity that sets
// UnityPlayer.currentActivity in onCreate, as the engine's activity does.
package com.prime31;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
