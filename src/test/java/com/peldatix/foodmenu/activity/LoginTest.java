/*
 * Tests signing in against TestServer in several ways: by hand, automatically from saved
 * preferences, refused for bad input or a missing server, as a banned member, and when another
 * device takes the account. Also covers registration, the four-tab host and the first-login
 * download tips. form, loginSaved and pref are shared with the account-tab test. loginSaved saves
 * the password and ticks auto-login, so later screens start from that saved state. Checks wait
 * with TestServer.until for results that arrive later, then read the started intent, toasts,
 * dialogs or saved preferences.
 */
package com.peldatix.foodmenu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: logging in (by hand, by itself, refused, banned, pushed out), registering, the tab host, the first-login tips. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public TestServer server = new TestServer();

	/** Fills the login form; the two boxes ticked when save is true. */
	static LoginActivity form(String user, String password, boolean save) {
		// A fresh screen is built on each call, so it starts from whatever login preferences
		// earlier steps saved.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_edittext)).setText(user);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		((CheckBox) login.findViewById(R.id.checkBox_savepass)).setChecked(save);
		((CheckBox) login.findViewById(R.id.checkBox_autologin)).setChecked(save);
		return login;
	}

	/**
	 * Logs in with the fixed password and both boxes ticked, waits for the login screen to finish,
	 * and returns the intent it started, ready to build the next screen.
	 */
	static Intent loginSaved(String user) throws Exception {
		LoginActivity login = form(user, "123456", true);
		login.findViewById(R.id.login_button).performClick();
		TestServer.until(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	static boolean pref(String key) {
		// Reads a saved boolean flag, such as ISCHECK or AUTO_ISCHECK, from the application's
		// preferences.
		return SharedPreferencesLottery.getBoolean(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void ownerReachesTheFourTabs() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		Intent next = TestServer.login("13800000001", "123456");
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		IndexActivity host = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		assertTrue(userdata.getUserIsAdmin());
		assertEquals("13800000001", userdata.getUserAdminString());
		ViewGroup content = (ViewGroup) host.findViewById(R.id.index_tab_content);
		int[] tabs = { R.id.index_tab_foods, R.id.index_tab_buycar, R.id.index_tab_order, R.id.index_tab_my };
		String[] tags = { "foods", "buycar", "order", "my" };
		Class<?>[] screens = { Tab_foodsActivity.class, Tab_buyCarActivity.class, Tab_orderActivity.class,
				Tab_myActivity.class };
		// Clicks each tab in turn. The host must then show that tab's screen as the content's
		// child 0, visible, with the tab button selected.
		for (int i = 0; i < tabs.length; i++) {
			host.findViewById(tabs[i]).performClick();
			android.app.Activity tab = host.getLocalActivityManager().getActivity(tags[i]);
			assertSame(screens[i], tab.getClass());
			assertSame(tab.getWindow().getDecorView(), content.getChildAt(0));
			assertTrue(content.getChildAt(0).isShown());
			assertTrue(host.findViewById(tabs[i]).isSelected());
		}
		Tab_myActivity my = (Tab_myActivity) host.getLocalActivityManager().getActivity("my");
		assertEquals("职务：管理员", ((TextView) my.findViewById(R.id.my_role_text)).getText().toString());
		assertEquals("当前工作组：好味餐厅", ((TextView) my.findViewById(R.id.my_company_text)).getText().toString());
	}

	@Test
	public void onlyApprovedMembersReachTheTabs() throws Exception {
		// An approved member reaches the tab host and gets the owner's account as group admin, but
		// is not an admin.
		Intent approved = TestServer.login("13800000004", "123456");
		assertEquals(IndexActivity.class.getName(), approved.getComponent().getClassName());
		assertFalse(userdata.getUserIsAdmin());
		assertEquals("13800000001", userdata.getUserAdminString());
		// a member the owner has not approved yet only gets the account tab, standalone
		Intent next = TestServer.login("13800000002", "123456");
		// A member not yet approved is sent straight to the account screen instead of the host.
		assertEquals(Tab_myActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(userdata.getUserPassGroup());
		Tab_myActivity my = Robolectric.buildActivity(Tab_myActivity.class, next).setup().get();
		assertEquals("帐号：13800000002", ((TextView) my.findViewById(R.id.my_user_text)).getText().toString());
		assertEquals("职务：服务员", ((TextView) my.findViewById(R.id.my_role_text)).getText().toString());
	}

	@Test
	public void savedLoginLogsInByItself() throws Exception {
		loginSaved("13800000001");
		assertTrue(pref("ISCHECK"));
		assertTrue(pref("AUTO_ISCHECK"));
		// Clears the current user, so that only the automatic login can set it again.
		userdata.setUserString("");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The screen finishes without any click because both saved flags are on.
		TestServer.until(() -> again.isFinishing());
		assertEquals(IndexActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000001", userdata.getUserString());
		// saved password without auto-login: the form is filled but waits for the button
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "AUTO_ISCHECK", false);
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", ((EditText) third.findViewById(R.id.password_edittext)).getText().toString());
		// Waits and then drains the main looper, so any delayed automatic login would already have
		// run; the screen must still be open.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(third.isFinishing());
	}

	@Test
	public void refusedLoginStaysWithTheMessage() throws Exception {
		LoginActivity login = form("", "654321", false);
		login.findViewById(R.id.login_button).performClick();
		// An empty account is caught on the form and shown as a field error before any request is
		// made.
		assertEquals("请输入帐号", ((EditText) login.findViewById(R.id.user_edittext)).getError().toString());
		((EditText) login.findViewById(R.id.user_edittext)).setText("13800000001");
		// The password does not match the account, so the server refuses it and the screen stays
		// open.
		login.findViewById(R.id.login_button).performClick();
		TestServer.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// no server at all
		System.setProperty("foodmenu.server", "http://127.0.0.1:1");
		// With the server property changed, the same click fails to connect.
		login.findViewById(R.id.login_button).performClick();
		TestServer.until(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This button opens the registration screen.
		login.findViewById(R.id.sz_Button).performClick();
		Intent reg = shadowOf(login).getNextStartedActivity();
		assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
		RegActivity r = Robolectric.buildActivity(RegActivity.class, reg).setup().get();
		((EditText) r.findViewById(R.id.reg_user_edittext)).setText("13900000009");
		((EditText) r.findViewById(R.id.reg_password_edittext)).setText("abc123");
		r.findViewById(R.id.reg_button).performClick();
		// Registration closes its screen once the server accepts the account; by then the login
		// form already holds the new number.
		TestServer.until(() -> r.isFinishing());
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.user_edittext)).getText().toString());
		((EditText) login.findViewById(R.id.password_edittext)).setText("abc123");
		login.findViewById(R.id.login_button).performClick();
		TestServer.until(() -> login.isFinishing());
		// A new account is not in any group yet, so it lands on the standalone account screen.
		assertEquals(Tab_myActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationRefusals() throws Exception {
		RegActivity r = Robolectric.buildActivity(RegActivity.class).setup().get();
		EditText user = (EditText) r.findViewById(R.id.reg_user_edittext);
		// Seven digits is not a phone number, so the form refuses it before any request.
		user.setText("1380000");
		((EditText) r.findViewById(R.id.reg_password_edittext)).setText("abc123");
		r.findViewById(R.id.reg_button).performClick();
		assertEquals("请正确输入手机号", user.getError().toString());
		user.setText("13800000004");
		// An account the server already has is refused with a toast, and the registration screen
		// stays open.
		r.findViewById(R.id.reg_button).performClick();
		TestServer.until(() -> "该帐号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		// the account keeps its own password
		assertEquals("1", HttpPostconn.Getlogin("13800000004", "123456").getCode());
	}

	@Test
	public void bannedMemberLeavesTheGroup() throws Exception {
		LoginActivity login = form("13800000003", "123456", false);
		login.findViewById(R.id.login_button).performClick();
		TestServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A banned member is asked in a dialog whether to leave the group, and login does not
		// finish while the dialog is open.
		assertEquals("你的工作组禁止你使用，是否退出该工作组？", shadowOf(ask).getTitle().toString());
		assertFalse(login.isFinishing());
		// The negative button is the one that leaves the group.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestServer.until(() -> "已退出工作组".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject me = new JSONObject(HttpPostconn.Getlogin("13800000003", "123456").getList());
		// After leaving, the server's record for the account has an empty admin and allow set to
		// "1".
		assertEquals("", me.getString("admin"));
		assertEquals("1", me.getString("allow"));
	}

	@Test
	public void anotherDeviceForcesThisOneOut() throws Exception {
		Intent next = loginSaved("13800000001");
		String mine = userdata.getUUID();
		// Logs in under a second device id directly through HttpPostconn, then restores this
		// device's id, so the host's own check finds the account taken.
		userdata.setUUID("another-phone");
		assertEquals("1", HttpPostconn.Getlogin("13800000001", "123456").getCode());
		userdata.setUUID(mine);
		IndexActivity host = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		// The host notices when it starts, shows the toast and sends the user back to the login
		// screen.
		TestServer.until(() -> "一个帐号只能在一个设备登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// the tab finishes (on a device that closes the host too; Robolectric stops at the tab)
		assertTrue(host.getLocalActivityManager().getActivity("foods").isFinishing());
		// Being pushed out also turns auto-login off.
		assertFalse(pref("AUTO_ISCHECK"));
	}

	@Test
	public void firstLoginTipsDownloadTheClient() throws Exception {
		Intent next = TestServer.login("13800000001", "123456");
		// A login count of 0 marks a first login, which makes the host show the tips dialog.
		assertEquals(0, userdata.getLoginCount());
		IndexActivity host = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		Dialog tips = null;
		// Keeps the showing dialog that contains the download button.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.ry_tips_download) != null) {
				tips = d;
			}
		}
		assertNotNull("the tips dialog is shown", tips);
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update/updata.apk");
		// Deletes any earlier download, so the compared file can only come from this click.
		apk.delete();
		tips.findViewById(R.id.ry_tips_download).performClick();
		assertEquals("正在下载大掌柜！", ShadowToast.getTextOfLatestToast());
		assertFalse(tips.isShowing());
		Intent[] install = new Intent[1];
		// Waits until the host starts an activity. The intent is kept in a one-element array
		// because the lambda cannot assign a local variable.
		TestServer.until(() -> (install[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		// The downloaded file must match, byte for byte, the client stub the test server serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/client.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}
}
