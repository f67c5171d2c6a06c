/*
 * Exercises each settings screen reached from Tab_myActivity. A test logs in through TestServer,
 * clicks the row, builds the started activity and drives its views and dialogs. It then checks
 * both the screen's outcome and the account as HttpPostconn reads it back from the server. The
 * helpers share the click-and-build path, answer the login-password dialog, draw gesture patterns
 * by calling the view's listener directly, and hand child results back to the VIP list. Screens
 * that talk to the server finish asynchronously, so tests wait with TestServer.until before
 * checking.
 */
package com.peldatix.foodmenu.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldatix.foodmenu.R;
import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.activity.Tab_myActivity;
import com.peldatix.foodmenu.data.userdata;
import com.peldatix.foodmenu.net.HttpPostconn;
import com.peldatix.foodmenu.utils.Md5Utils;
import com.peldatix.foodmenu.utils.SharedPreferencesLottery;
import com.peldatix.foodmenu.widget.ProgressWebView;
import com.peldatix.foodmenu.widget.drawpassword.LocusPassWordView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens, each opened from its row on the account tab after a real login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TestServer server = new TestServer();

	/** Clicks the row on the account tab (as Tab_myActivity starts it) and builds the screen it starts. */
	private static <T extends Activity> T open(int row, Class<T> cls) {
		// Tab_myActivity is built on its own, outside the tab host, so the intents it starts are
		// recorded on its own shadow.
		Tab_myActivity my = Robolectric.buildActivity(Tab_myActivity.class).setup().get();
		my.findViewById(row).performClick();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the activity has called finish, which the server-backed screens do only after
	 * their request completes.
	 */
	private static void waitFinish(final Activity a) throws Exception {
		TestServer.until(() -> a.isFinishing());
	}

	/** The account as the stand-in now holds it (its login answer). */
	private static JSONObject account(String user, String password) throws Exception {
		// The login answer's list string is parsed as one JSON object holding the account fields.
		return new JSONObject(HttpPostconn.Getlogin(user, password).getList());
	}

	/** Answers the login-password dialog the screen just showed. */
	private static void enterLoginPassword(String password) {
		// Takes the most recent AlertDialog, so it must be called right after the click that shows
		// the password dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.dlgpwd_passwordtext)).setText(password);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The user ticked "save password" at an earlier login, so pref PASSWORD holds the login password. */
	private static void savePassword() {
		SharedPreferencesLottery.put(RuntimeEnvironment.getApplication(), "ISCHECK", true);
	}

	@Test
	public void myInfoLoadsAndSaves() throws Exception {
		TestServer.login("13800000004", "123456");
		final MyInfoActivity a = open(R.id.my_info_row, MyInfoActivity.class);
		// The screen loads the user info asynchronously; the name field reading 赵六 marks the load
		// as done.
		TestServer.until(() -> text(a, R.id.userinfo_username_text).equals("赵六"));
		assertEquals("13800000004", text(a, R.id.userinfo_phoneno_text));
		type(a, R.id.userinfo_username_text, "赵小六");
		type(a, R.id.userinfo_address_text, "人民路2号");
		type(a, R.id.userinfo_tel_text, "020-66660004");
		a.findViewById(R.id.userinfo_act_button).performClick();
		waitFinish(a);
		JSONObject info = new JSONObject(HttpPostconn.HttpGetUserInfo("13800000004").getList());
		assertEquals("赵小六", info.getString("username"));
		assertEquals("人民路2号", info.getString("address"));
		assertEquals("020-66660004", info.getString("tel"));
		// memo was not edited and must survive the save unchanged.
		assertEquals("服务员", info.getString("memo"));
	}

	@Test
	public void changePasswordRefusesWrongOldOrMismatch() throws Exception {
		TestServer.login("13800000001", "123456");
		final ChangePassWordActivity a = open(R.id.my_changepwd_row, ChangePassWordActivity.class);
		type(a, R.id.changepass_password_text, "000000");
		type(a, R.id.changepass_newpass_text, "654321");
		type(a, R.id.changepass_renewpass_text, "654320");
		a.findViewById(R.id.changepass_act_button).performClick();
		// The mismatched repeat is caught on the screen, which sets an error on the field.
		assertNotNull(((EditText) a.findViewById(R.id.changepass_renewpass_text)).getError());
		type(a, R.id.changepass_renewpass_text, "654321");
		a.findViewById(R.id.changepass_act_button).performClick();
		// A wrong old password is only known from the server's answer, so the test waits for the
		// toast.
		TestServer.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		type(a, R.id.changepass_password_text, "123456");
		a.findViewById(R.id.changepass_act_button).performClick();
		waitFinish(a);
		// After the change the new password logs in with code 1 and the old one gives 0.
		assertEquals("1", HttpPostconn.Getlogin("13800000001", "654321").getCode());
		assertEquals("0", HttpPostconn.Getlogin("13800000001", "123456").getCode());
	}

	/** Draws a pattern through the listener the screen set on its LocusPassWordView. */
	private static void draw(Activity a, String pattern) {
		LocusPassWordView v = (LocusPassWordView) a.findViewById(R.id.msetPassWordView);
		((LocusPassWordView.OnCompleteListener) ReflectionHelpers.getField(v, "mCompleteListener")).onComplete(pattern);
	}

	private static String drawPref() {
		return SharedPreferencesLottery.getString(RuntimeEnvironment.getApplication(), "drawpassword", "");
	}

	@Test
	public void gesturePasswordSetChangeClear() throws Exception {
		savePassword();
		TestServer.login("13800000001", "123456");
		// Stored patterns are compared with Md5Utils.toMd5 of the pattern, computed here with the
		// same arguments.
		Md5Utils md5 = new Md5Utils();
		// set: draw twice; a second pattern that differs is not taken
		SetDrawPassWordActivity a = open(R.id.my_drawpwd_row, SetDrawPassWordActivity.class);
		assertEquals("请划出你新的解锁密码", text(a, R.id.drawpwd_set_titile_hint));
		// The first draw sets the candidate; 0125 does not match it so nothing is saved, and the
		// later 0124 matches, saves and finishes.
		draw(a, "0124");
		draw(a, "0125");
		assertEquals("", drawPref());
		draw(a, "0124");
		waitFinish(a);
		assertEquals(md5.toMd5("0124", ""), drawPref());
		// The server's commitpass must equal the locally stored hash.
		assertEquals(drawPref(), account("13800000001", "123456").getString("commitpass"));
		// change: a wrong old pattern is refused, then old, new, a differing repeat (not taken), new again
		a = open(R.id.my_drawpwd_row, SetDrawPassWordActivity.class);
		// With a pattern saved, the screen opens in change mode and asks for the old pattern
		// first.
		assertEquals("请划出你原来的解锁密码", text(a, R.id.drawpwd_set_titile_hint));
		draw(a, "3456");
		assertEquals("原解锁密码错误", ShadowToast.getTextOfLatestToast());
		draw(a, "0124");
		assertEquals("请划出你的新密码", text(a, R.id.drawpwd_set_titile_hint));
		// 2469 does not match 2468, so the stored hash stays the old one until 2468 is drawn
		// again.
		draw(a, "2468");
		draw(a, "2469");
		assertEquals(md5.toMd5("0124", ""), drawPref());
		draw(a, "2468");
		waitFinish(a);
		assertEquals(md5.toMd5("2468", ""), drawPref());
		assertEquals(drawPref(), account("13800000001", "123456").getString("commitpass"));
		// clear: a wrong login password is refused, the right one clears it
		a = open(R.id.my_drawpwd_row, SetDrawPassWordActivity.class);
		// The right title button clears the pattern only after the login password is confirmed;
		// 111111 leaves it in place.
		a.findViewById(R.id.drawpwd_rigthbt_Button).performClick();
		enterLoginPassword("111111");
		assertEquals(md5.toMd5("2468", ""), drawPref());
		a.findViewById(R.id.drawpwd_rigthbt_Button).performClick();
		enterLoginPassword("123456");
		waitFinish(a);
		// Clearing empties both the local preference and the server's commitpass.
		assertEquals("", drawPref());
		assertEquals("", account("13800000001", "123456").getString("commitpass"));
	}

	@Test
	public void leaveAndJoinGroup() throws Exception {
		savePassword();
		TestServer.login("13800000004", "123456");
		JoinNewGroupActivity a = open(R.id.my_joingroup_row, JoinNewGroupActivity.class);
		// A number shorter than eleven digits is refused by a toast shown synchronously, before
		// the test waits for anything.
		type(a, R.id.add_to_group_memo, "1380000");
		a.findViewById(R.id.add_to_group_act_button).performClick();
		assertEquals("请正确输入要加入的工作组手机号！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.add_to_group_memo, "13800000001");
		a.findViewById(R.id.add_to_group_act_button).performClick();
		// 13800000001 is refused while this account still has it as admin; after leaving the
		// group, the same number is accepted below.
		assertEquals("13800000001不能加入自已的管理组！", ShadowToast.getTextOfLatestToast());
		// Leaving also asks for the login password before it finishes.
		a.findViewById(R.id.join_group_exit_button).performClick();
		enterLoginPassword("123456");
		waitFinish(a);
		assertEquals("", account("13800000004", "123456").getString("admin"));
		// with no group, login lands on the account tab; join the owner's group from there
		Intent next = TestServer.login("13800000004", "123456");
		assertEquals(Tab_myActivity.class.getName(), next.getComponent().getClassName());
		a = open(R.id.my_joingroup_row, JoinNewGroupActivity.class);
		type(a, R.id.add_to_group_memo, "13800000001");
		a.findViewById(R.id.add_to_group_act_button).performClick();
		enterLoginPassword("123456");
		waitFinish(a);
		JSONObject account = account("13800000004", "123456");
		assertEquals("13800000001", account.getString("admin"));
		// After joining, admin is the owner and pass is 0.
		assertEquals("0", account.getString("pass"));
	}

	@Test
	public void workModelFixedTableAndBack() throws Exception {
		TestServer.login("13800000001", "123456");
		final WorkModelActivity a = open(R.id.my_workmodel_row, WorkModelActivity.class);
		// The test reads the screen's progressDialog field directly; null means the initial load
		// is over.
		TestServer.until(() -> a.progressDialog == null);
		a.findViewById(R.id.slip_work_model).performClick();
		assertEquals("固定选餐模式", text(a, R.id.workmodel_show_text));
		a.findViewById(R.id.workmodel_save_button).performClick();
		// Fixed mode cannot be saved until a room is chosen.
		assertEquals("请选择固定的房台号！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.workmode_room).performClick();
		// Item 1 of the room list is A02, which the room field then shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("A02", text(a, R.id.workmode_room));
		a.findViewById(R.id.workmodel_save_button).performClick();
		waitFinish(a);
		// The save is stored both in userdata and on the server, as model 1 with fix A02.
		assertTrue(userdata.getWorkModel());
		assertEquals("A02", userdata.getFixRoomString());
		assertEquals("1", account("13800000001", "123456").getString("model"));
		assertEquals("A02", account("13800000001", "123456").getString("fix"));
		final WorkModelActivity b = open(R.id.my_workmodel_row, WorkModelActivity.class);
		// Reopening shows fixed mode from the saved state; toggling back and saving gives model 0.
		assertEquals("固定选餐模式", text(b, R.id.workmodel_show_text));
		b.findViewById(R.id.slip_work_model).performClick();
		b.findViewById(R.id.workmodel_save_button).performClick();
		waitFinish(b);
		assertFalse(userdata.getWorkModel());
		assertEquals("0", account("13800000001", "123456").getString("model"));
	}

	private static String vipNames() throws Exception {
		// Joins name and userno for each VIP, space-separated in server order; trim drops the
		// trailing space.
		JSONArray list = new JSONArray(HttpPostconn.HttpGetVipUserList().getList());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			s.append(list.getJSONObject(i).getString("username")).append(list.getJSONObject(i).getString("userno")).append(' ');
		}
		return s.toString().trim();
	}

	/** Builds the add/edit screen the list just started. */
	private static VIPAddUserActivity started(VIPUserSettingActivity list) {
		// The list starts the add/edit screen for a result, so the ForResult queue holds its
		// intent.
		Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(VIPAddUserActivity.class, i).setup().get();
	}

	/** Saves the add/edit screen and hands its result back to the list. */
	private static void save(VIPUserSettingActivity list, VIPAddUserActivity add, String name, String phone)
			throws Exception {
		type(add, R.id.vip_add_name_text, name);
		type(add, R.id.vip_add_remark_text, phone);
		add.findViewById(R.id.vip_add_act_button).performClick();
		waitFinish(add);
		// The add screen's own intent is passed as the request with its result code and data,
		// after which the list is expected to reload.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static void longPress(ListView lv, int position) {
		// Calls the long-click listener directly, using the position for both the position and the
		// id argument.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
	}

	@Test
	public void vipGuestsListAddEditDelete() throws Exception {
		TestServer.login("13800000001", "123456");
		VIPUserSettingActivity a = open(R.id.my_vip_row, VIPUserSettingActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.vip_list_view);
		// The list starts with two VIP guests once the server answers.
		TestServer.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// add: the phone must have 11 digits
		a.findViewById(R.id.ab_title_Button).performClick();
		VIPAddUserActivity add = started(a);
		type(add, R.id.vip_add_name_text, "周九");
		// Ten digits: the field gets an error and the screen stays open.
		type(add, R.id.vip_add_remark_text, "1390000003");
		add.findViewById(R.id.vip_add_act_button).performClick();
		assertNotNull(((EditText) add.findViewById(R.id.vip_add_remark_text)).getError());
		assertFalse(add.isFinishing());
		save(a, add, "周九", "13900000003");
		TestServer.until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("钱七13900000001 孙八13900000002 周九13900000003", vipNames());
		// edit the new row through the long-press menu
		longPress(lv, 2);
		// The long-press popup's first button opens the edit screen, filled with the row's phone.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.logbt1).performClick();
		add = started(a);
		assertEquals("13900000003", text(add, R.id.vip_add_remark_text));
		save(a, add, "周小九", "13900000009");
		TestServer.until(() -> vipNames().endsWith("周小九13900000009"));
		// delete the first row
		longPress(lv, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.logbt2).performClick();
		// Deleting is confirmed with the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestServer.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("孙八13900000002 周小九13900000009", vipNames());
		// getView(0) renders row 0 fresh from the adapter, so the first visible name is 孙八.
		assertEquals("孙八", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.vip_name_text)).getText());
	}

	@Test
	public void helpOpensHelpPage() throws Exception {
		TestServer.login("13800000004", "123456");
		HelpActivity a = open(R.id.my_help_row, HelpActivity.class);
		ProgressWebView web = (ProgressWebView) a.findViewById(R.id.helpwebview);
		// The help screen loads its page into the ProgressWebView as soon as it is created.
		assertEquals("http://vendor-site.example/common/help/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsVersionAndSupportAndShares() throws Exception {
		TestServer.login("13800000004", "123456");
		AboutPage a = open(R.id.my_about_row, AboutPage.class);
		assertEquals("v1.0", text(a, R.id.aboutPageVerText));
		assertEquals("专线经理：4008000000", text(a, R.id.supportteltext));
		a.findViewById(R.id.top_share).performClick();
		// The share button starts a chooser whose EXTRA_INTENT wraps an ACTION_SEND with the link
		// at the end of its text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.vendor-site.example/xe.html"));
	}
}
