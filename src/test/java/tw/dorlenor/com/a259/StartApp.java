package tw.dorlenor.com.a259;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in and the app as a phone would launch it. It follows the
 * screens from the launcher's splash to the verify screen, begins behind that check by opening the
 * home screen as an accepted code does, prints each one's name and texts and saves the home
 * screen as target/home.png. Not part of the test run; the home layout is the
 * property laid (1 to 9).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void start() throws Exception {
		rule.server.app().put("laid", System.getProperty("laid", rule.server.app().get("laid")));
		System.out.println("server stand-in at " + rule.server.base());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		while (true) {
			Activity shown = screen;
			// a screen opens its next, or shows what the server sent (the verify screen asks for nothing)
			ServerRule.until(() -> shadowOf(shown).peekNextStartedActivity() != null || texts(shown).size() > 2
					|| shown instanceof VerifyActivity);
			print(shown);
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next == null && shown instanceof VerifyActivity) {
				// the verify address refuses every code: the start begins behind the check
				System.out.println("-- the verify check stays in force; the start begins behind it and opens MainActivity"
						+ " as the verify screen does on an accepted code");
				next = new Intent(shown, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			if (next == null)
				break;
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		Thread.sleep(1000);
		ServerRule.until(() -> true);
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen saved as " + file.getAbsolutePath());
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : texts(screen))
			System.out.println("   " + text);
	}

	private static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
