/*
 * Logs in with saved credentials, opens the account tab inside the tab host and logs out from it.
 * It then checks that the login screen is started again with auto-login turned off and the saved
 * password still in place.
 */
package com.peldatix.foodmenu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: the account tab ("我的") inside the tab host: logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	@Rule
	public TestServer server = new TestServer();

	private IndexActivity host;

	/**
	 * Builds the host from the intent that login started, then switches it to the account tab.
	 */
	private Activity myTab(Intent index) {
		host = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
		host.findViewById(R.id.index_tab_my).performClick();
		// Drops the starts queued by login and the tab switch, so the next started activity read
		// here is the one that logout launched.
		shadowOf(host).clearNextStartedActivities();
		// Tab screens are looked up in the host's local activity manager by their tag.
		return host.getLocalActivityManager().getActivity("my");
	}

	@Test
	public void logoutGoesBackToLoginWithoutAutoLogin() throws Exception {
		Activity my = myTab(LoginTest.loginSaved("13800000001"));
		assertTrue(LoginTest.pref("AUTO_ISCHECK"));
		my.findViewById(R.id.my_logout_button).performClick();
		Intent back = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(my.isFinishing());
		// Logout clears the auto-login flag; with it still set, the login screen it opens would
		// log straight back in.
		assertFalse(LoginTest.pref("AUTO_ISCHECK"));
		// the login screen it opens keeps the saved password but waits for the button
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("123456", ((EditText) login.findViewById(R.id.password_edittext)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.checkBox_autologin)).isChecked());
	}
}
