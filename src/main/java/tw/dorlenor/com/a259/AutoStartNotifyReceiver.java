/*
 * Reacts to two broadcasts. After boot it starts GCMIntentService. On a broadcast whose action
 * equals this app's package name, it launches the app's launcher activity unless
 * Utility.isTopActivity reports the app already in front. Any other action does nothing.
 */
package tw.dorlenor.com.a259;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public class AutoStartNotifyReceiver extends BroadcastReceiver {
	private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		YoliBLog.e("auto start notify");
		if(intent.getAction().equals(BOOT_COMPLETED_ACTION)) {
			Intent myIntent = new Intent(context, GCMIntentService.class);
			context.startService(myIntent);
		}
		else if(intent.getAction().equals(context.getPackageName())){
            if(!Utility.isTopActivity(context)){
            	PackageManager packageManager = context.getPackageManager();
         	    // This is the same intent the launcher uses to open the app, so the app starts at
         	    // its entry screen.
         	    Intent mIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
         	    context.startActivity(mIntent);
            }
            else
            	YoliBLog.e("Nothing");
        }
	}
	
	
	/**
	 * Writes msg to the info log under the tag "info".
	 */
	private void CallLog(String msg) {
		Log.i("info", msg);
	}
}
