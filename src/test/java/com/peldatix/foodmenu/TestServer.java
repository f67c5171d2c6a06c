package com.peldatix.foodmenu;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.peldatix.foodmenu.activity.LoginActivity;

import com.peldatix.foodmenu.data.userdata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * A fresh stand-in server (stubs/server/server.py) per test; the system property foodmenu.server
 * points the app at it, and the user, group owner and device UUID in userdata start empty.
 */
public class TestServer extends ExternalResource {

	public int port;
	private Process process;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the server choose a free port; its first stdout line must be that number.
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "0");
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		process = pb.start();
		// Blocks until the server prints its port or closes stdout.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
		if (line == null) {
			fail("stand-in server did not start");
		}
		port = Integer.parseInt(line.trim());
		System.setProperty("foodmenu.server", "http://127.0.0.1:" + port);
		// These static values outlive a test, so each test starts from empty.
		userdata.setUserString("");
		userdata.setUserAdminString("");
		userdata.setUUID("");
		userdata.buycarList.clear();
		// Android 15 starts an ActivityGroup's tabs through the SDK sandbox context, which
		// Robolectric can't serve: switch that flag off so IndexActivity's tabs can start.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Logs in through LoginActivity as the user would; answers the screen it starts next. */
	public static Intent login(String user, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_edittext)).setText(user);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Returns the intent LoginActivity started before finishing, or null if it started
				// none.
				return login.isFinishing();
			}
		});
		return Shadows.shadowOf(login).getNextStartedActivity();
	}

	@Override
	protected void after() {
		System.clearProperty("foodmenu.server");
		process.destroy();
		try {
			// Waiting ensures the process has exited before the next test starts another.
			process.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper's tasks every 20 ms until cond holds; fails after 10 s. */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Robolectric runs posted main-looper tasks only when idled, so results from
			// background threads arrive here.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			// The pause lets network threads make progress between polls.
			Thread.sleep(20);
		}
	}
}
