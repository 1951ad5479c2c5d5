package tw.dorlenor.com.a259;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import com.facebook.Session;
import com.weibo.net.Weibo;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;
import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;

/**
 * Starts the server stand-in for each test and points the app at it; waits for replies.
 */
public class ServerRule extends ExternalResource {
	public AppServer server;

	/** The connection events handed to ConnectionService and not yet finished. */
	private static final AtomicInteger unfinished = new AtomicInteger();

	/** ConnectionService's pool, counting its events in before they are queued and out when done. */
	private static class CountingPool implements Executor {
		private final Executor pool = Executors.newFixedThreadPool(5);

		@Override
		public void execute(Runnable event) {
			unfinished.incrementAndGet();
			pool.execute(() -> {
				try {
					event.run();
				} finally {
					unfinished.decrementAndGet();
				}
			});
		}
	}

	@Override
	protected void before() throws Throwable {
		server = AppServer.start();
		if (!(ReflectionHelpers.getField(ConnectionService.getInstance(), "mConnectionPool") instanceof CountingPool))
			ReflectionHelpers.setField(ConnectionService.getInstance(), "mConnectionPool", new CountingPool());
		// the sign-in stand-ins keep their user across tests of one sandbox
		Session.setActiveSession(null);
		Weibo.getInstance().setAccessToken(null);
		Utility.setLoginSwitch(false);
		// the splash keeps the device's WMID for the app's life
		Utility.setWMID("");
	}

	@Override
	protected void after() {
		// events still under way are answered by this test's server, not refused in the next test
		settle();
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after twenty seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the connection events, and those their replies send, have all been answered. */
	public static void settle() {
		// an event sends its reply to the main looper before it counts as finished
		until(() -> unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}
}
