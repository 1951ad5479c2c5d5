package tw.dorlenor.com.a259;

import android.app.Application;

import tw.dorlenor.com.a259.tool.Utility;

/**
 * Hands the application context to Utility, whose static members read the app's resources.
 */
public class AppMakerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Utility.init(this);
	}
}
