package tw.dorlenor.com.a259.tool;

import android.content.Context;

import com.baidu.mapapi.BMapManager;

/**
 * The one Baidu map engine of the app: made before a MapView is inflated, started while a map
 * screen is in front and stopped when it leaves.
 */
public class BaiduMapManager {
	private static BaiduMapManager mInstance;
	public BMapManager mBMapManager;

	private BaiduMapManager(Context context) {
		mBMapManager = new BMapManager(context.getApplicationContext());
	}

	public static synchronized BaiduMapManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new BaiduMapManager(context);
		return mInstance;
	}

	public void startMap() {
		mBMapManager.start();
	}

	public void stopMap() {
		mBMapManager.stop();
	}
}
