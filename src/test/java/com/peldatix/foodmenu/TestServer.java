package com.peldatix.foodmenu;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.peldatix.foodmenu.data.userdata;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

/**
 * A fresh stand-in server (stubs/server/server.py) per test; the system property foodmenu.server
 * points the app at it, and the user, group owner and device UUID in userdata start empty.
 */
public class TestServer extends ExternalResource {

	public int port;
	private Process process;

	@Override
	protected void before() throws Throwable {
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "0");
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		process = pb.start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
		if (line == null) {
			fail("stand-in server did not start");
		}
		port = Integer.parseInt(line.trim());
		System.setProperty("foodmenu.server", "http://127.0.0.1:" + port);
		userdata.setUserString("");
		userdata.setUserAdminString("");
		userdata.setUUID("");
	}

	@Override
	protected void after() {
		System.clearProperty("foodmenu.server");
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the main looper's tasks every 20 ms until cond holds; fails after 10 s. */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}
}
