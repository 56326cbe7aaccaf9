/*
 * Before the Unity base activity starts, checks up to five signing certificates of the app's own
 * package. Each certificate is hashed twice with SHA-1, and the result is compared with two
 * expected hex digests. On a mismatch the activity logs an error and, if external storage is
 * mounted, creates an empty marker file under Android/data/<package>/. Startup continues either
 * way. onResume, and onConfigurationChanged when the keyboard is hidden, reapply sticky immersive
 * full-screen flags on KitKat and later.
 */
package com.peltara.ghplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.prime31.UnityPlayerNativeActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class ImmersivePlayerNativeActivity extends UnityPlayerNativeActivity {

	@Override
	public void onCreate(Bundle savedInstance)
	{		
		Context ctx = getApplicationContext();
		// Check the signing certificates of the package against the known ones
		Signature[] sigs = null;
		try
		{
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			sigs = packageInfo.signatures; 
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		
		// The expected digests are stored in substituted form and restored by destring into
		// 40-character lowercase hex, the same form built below.
		final List<String> validSignatures = Arrays.asList(destring("88r01e77wq45079tt5qy01yqt0et8q36w38629y8"),
														   destring("t077t622w0r839r5w16r095we12432tw7yttet57")
														   	);
		MessageDigest sha1 = null;
		try
		{
			sha1 = MessageDigest.getInstance("SHA1");
		}
		catch(NoSuchAlgorithmException e)
		{
			
		}
		
		if (sigs != null && sha1 != null)
		{
			// Caps the loop at five certificates, so any later ones are never checked.
			int len = sigs.length > 5 ? 5 : sigs.length;
			for (int i = 0; i < len; ++i)
			{
				sha1.reset();
				sha1.update(sigs[i].toByteArray());
				// The raw first digest becomes a String in the default charset and is then
				// re-hashed as ISO-8859-1 bytes, so the compared value is a hash of that
				// re-encoded text, not the plain certificate SHA-1.
				String thdigest = new java.lang.String(sha1.digest());
				sha1.reset();
				try
				{
					sha1.update(thdigest.getBytes("iso-8859-1"));
				}
				catch (UnsupportedEncodingException e)
				{
					sha1.update(thdigest.getBytes());
				}
				Formatter formatter = new Formatter();
				for (byte b : sha1.digest())
				{
					// Each of the 20 digest bytes becomes two hex digits, giving 40 characters
					// that can match the expected strings exactly.
					formatter.format("%02x", b);
				}
				thdigest = formatter.toString().toLowerCase(Locale.ENGLISH);
				formatter.close();
				// Runs per certificate, so one unmatched certificate triggers the marker even when
				// another one matches.
				if (!validSignatures.contains(thdigest))
				{
					Log.e("Unity", "Signature check failed");
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
					{
					    String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator +
					    				  ctx.getPackageName() + File.separator;
					    
					    File ff = new File(filepath, "filestaptitans_boot.bin");
	
					    try 
					    {
					    	// An existing marker is left as it is, so repeated failed checks only
					    	// log.
					    	if (!ff.exists())
					    	{
					    		boolean res = ff.createNewFile();
					    		if (!res)
					    		{
					    			Log.e("Unity", "Could not create taptitans_boot.bin file");
					    		}
					    	}
					    	else
					    	{
					    		Log.e("Unity", "taptitans_boot.bin already exists");
					    	}
					    } 
					    catch (IOException ioe)
					    {
					        Log.e("Unity", "Could not create taptitans_boot.bin file");
					    }	
					}
				}
			}
		}
		
		// Called on every path after the check, so no result of the check ever stops the Unity
		// activity from starting.
		super.onCreate(savedInstance);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// IMMERSIVE_STICKY needs API 19, so older devices keep the default system bars.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			View decorView = getWindow().getDecorView();
			
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		            							 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		            							 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		            							 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		            							 View.SYSTEM_UI_FLAG_FULLSCREEN |
		            							 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.i("Unity", "Changing configuration: " + newConfig.keyboardHidden);
		// Flags are reapplied only when the keyboard is hidden; while it is shown the bars stay as
		// the system set them.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			View decorView = getWindow().getDecorView();
			
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		            							 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		            							 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		            							 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		            							 View.SYSTEM_UI_FLAG_FULLSCREEN |
		            							 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
  
	// Decodes a string obfuscated by character substitution.
	private String destring(String datas)
	{
		final String source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		final String target = "QWERTYUIOPASDFGHJKLZXCVBNM5342180967";
		char[] cdatas = datas.toUpperCase(Locale.ENGLISH).toCharArray();
		
		for (int i = 0; i < cdatas.length; ++i)
		{
			// Each character is looked up in target and replaced by the character at the same
			// index in source. The input is upper-cased first so lowercase letters match, and a
			// character missing from target gives index -1, which makes charAt throw.
			cdatas[i] = source.charAt(target.indexOf(cdatas[i]));
		}
		
		return new String(cdatas).toLowerCase(Locale.ENGLISH);
	} 
}
