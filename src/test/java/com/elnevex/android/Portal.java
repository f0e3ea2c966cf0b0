package com.elnevex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.calsavia.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Starts the portal stand-in on a free port and points the app at it (@ClassRule or @Rule). */
public class Portal extends ExternalResource {

	public static final String TEACHER = "teacher", STUDENT = "student";

	private PortalServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port, and portal.server is the property the app reads
		// the portal's address from.
		server = PortalServer.start(0);
		System.setProperty("portal.server", "http://127.0.0.1:" + server.port());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("portal.server");
	}

	/** Saves the session a sign-in of this seeded user gives, without going through Login. */
	public static void signIn(Context context, String username) throws Exception {
		JSONObject data = PortalServer.signInData(username);
		for (String key : new String[] { "id", "user_type_primary_id", "type", "name", "user_image" })
			PrefUtil.saveSession(key, data.getString(key), context);
	}

	/** Idles the main looper until done holds (AsyncTask results arrive there); fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// waits until no load of the screen runs, so its list holds one load's rows
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		// Needs more than five polls in a row with no running or queued AsyncTask; any busy poll
		// resets the count, so a load started from another load's result is still waited for.
		waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 5);
	}

	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step and the loads it starts with the portal out of reach (a closed port). */
	public static void offline(Step step) throws Exception {
		String server = System.getProperty("portal.server");
		// Port 1 on loopback is taken as closed, so every request of the step fails to connect.
		System.setProperty("portal.server", "http://127.0.0.1:1");
		try {
			step.run();
			settle();
		} finally {
			System.setProperty("portal.server", server);
		}
	}

	/** Holds the loads the step starts, then runs them one after another, so that they overlap. */
	public static void overlapping(Step step) throws Exception {
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		try {
			step.run();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// Run on this thread one after another before the main looper idles, so their results are
		// delivered together in settle.
		loads.forEach(Runnable::run);
		settle();
	}
}
