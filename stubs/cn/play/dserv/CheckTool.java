// Stand-in for China Telecom's CheckTool SDK: exit shows a plain confirm dialog, more games only
// logs.
package cn.play.dserv;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class CheckTool {
	public static void exit(Context context, final ExitCallBack callback) {
		new AlertDialog.Builder(context).setMessage("Exit?")
				.setPositiveButton("OK", (dialog, which) -> callback.exit())
				.setNegativeButton("Cancel", (dialog, which) -> callback.cancel()).show();
	}

	public static void more(Context context) {
		Log.i("CheckTool", "more");
	}
}
