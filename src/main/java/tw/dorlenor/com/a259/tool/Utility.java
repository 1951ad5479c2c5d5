package tw.dorlenor.com.a259.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import tw.dorlenor.com.a259.R;
import tw.dorlenor.com.a259.object.AccountObject;

/**
 * The app's shared settings and state: the server addresses, the app id, the account's layout
 * data and the switches the screens read.
 */
public class Utility {
	/**
	 * The system property that holds the server's base address; every address below derives from it.
	 */
	public static final String SERVER_PROPERTY = "a259.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	private static Context mAppContext;
	private static String mWMID = "";
	private static boolean mLoginSwitch = false;
	private static boolean mIsCashFlow = false;
	private static boolean mIsVerify = false;
	private static AccountObject mLayoutData = new AccountObject();
	private static String mPaypalToken = "";
	private static long mTimeDiff = 0;
	private static Location mLocation;

	/**
	 * Called once by the application, so the members without a context can read the app's
	 * resources.
	 */
	public static void init(Context context) {
		mAppContext = context.getApplicationContext();
	}

	public static String getAID() {
		return mAppContext.getString(R.string.app_id);
	}

	public static String getAPIKey() {
		return mAppContext.getString(R.string.app_id);
	}

	// ---------------- addresses ----------------
	public static String getAPIURL() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/";
	}

	public static String getAPIHost() {
		return getAPIURL() + "api";
	}

	public static String getVerifyHost() {
		return getAPIURL() + "verify";
	}

	public static String getPaypalHost() {
		return getAPIURL() + "paypal";
	}

	public static String getTradeHost() {
		return getAPIURL() + "card";
	}

	public static String getTradeNameSpace() {
		return "http://tempuri.org/";
	}

	public static String getMethod() {
		return "CreditCardTrade";
	}

	public static String getSOAPAction() {
		return getTradeNameSpace() + getMethod();
	}

	// ---------------- device ----------------
	/**
	 * Mainland China uses Baidu maps and Weibo; everywhere else Google Maps and Facebook.
	 */
	public static boolean isTaiwan() {
		return !"CN".equals(mAppContext.getResources().getConfiguration().locale.getCountry());
	}

	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			// newer systems keep the device id from apps
		}
		if (id == null)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean detectNetWorkfunction(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addr = en.nextElement().getInetAddresses(); addr.hasMoreElements();) {
					InetAddress inetAddress = addr.nextElement();
					if (!inetAddress.isLoopbackAddress())
						return inetAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
			YoliBLog.e(e.toString());
		}
		return "";
	}

	/**
	 * True when this app's activity is on top of the running task.
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	public static void setLocation(Location location) {
		mLocation = location;
	}

	// ---------------- time ----------------
	/**
	 * The server's time, in seconds, as the difference set from get_time tells.
	 */
	public static long getSystemTime() {
		return System.currentTimeMillis() / 1000 + mTimeDiff;
	}

	public static void setTimeDiff(long serverTime) {
		mTimeDiff = serverTime - System.currentTimeMillis() / 1000;
	}

	// ---------------- state ----------------
	public static String getWMID() {
		return mWMID;
	}

	public static void setWMID(String wmid) {
		mWMID = wmid;
	}

	public static boolean getLoginSwitch() {
		return mLoginSwitch;
	}

	public static void setLoginSwitch(boolean loginSwitch) {
		mLoginSwitch = loginSwitch;
	}

	public static boolean isCashFlow() {
		return mIsCashFlow;
	}

	public static void setIsCashFlow(boolean isCashFlow) {
		mIsCashFlow = isCashFlow;
	}

	public static boolean isVerify() {
		return mIsVerify;
	}

	public static void setIsVirify(boolean isVerify) {
		mIsVerify = isVerify;
	}

	public static AccountObject getAPPLayoutData() {
		return mLayoutData;
	}

	public static void setAPPLayoutData(AccountObject account) {
		mLayoutData = account;
	}

	public static String getPaypalToken() {
		return mPaypalToken;
	}

	public static void setPaypalToken(String token) {
		mPaypalToken = token;
	}
}
