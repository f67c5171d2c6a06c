/*
 * Robolectric test that looks up the package's launcher activity from the manifest and checks that
 * it is LoginActivity. It then starts that activity against the local Python server that the
 * TestServer rule launches for each test, and prints the visible text of its window. The test
 * passes only if some visible text contains 登录.
 */
package com.peldatix.foodmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldatix.foodmenu.activity.App;
import com.peldatix.foodmenu.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher under Robolectric, against the stand-in server; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public TestServer server = new TestServer();

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsTheLoginForm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launch intent, so changing the launcher in the manifest
		// fails the equality check instead of starting another screen.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
		assertEquals(LoginActivity.class, launcher);
		// setup() drives create, start, resume and visible, so the window has its views before
		// they are read.
		Activity start = Robolectric.buildActivity(launcher, main).setup().get();
		StringBuilder shown = new StringBuilder();
		show(start.getWindow().getDecorView(), shown);
		System.out.println("Server: " + System.getProperty("foodmenu.server") + "\n" + launcher.getSimpleName() + " shows:" + shown);
		assertTrue(shown.toString().contains("登录"));
	}

	private static void show(View v, StringBuilder out) {
		// Invisible views and everything under them are skipped, so hidden screens add no text.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.append("\n  ").append(v.getClass().getSimpleName()).append(": ")
					.append(t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				show(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
