/*
 * Calls HttpPostconn's static request methods directly against the TestServer rule, with the
 * caller's identity set beforehand in the static userdata fields. The tests cover login with its
 * password check and device binding, storing an order with setorder and reading it back through
 * Getorderhead and GetOrderDetails, and both failure styles when the server address points at a
 * closed port.
 */
package com.peldatix.foodmenu.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;


import com.peldatix.foodmenu.TestServer;
import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPostconnTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Sets the user and the device UUID in userdata, then logs in with password 123456; the UUID
	 * decides which device the login counts for, as the first test checks.
	 */
	private static RestJsonBean login(String user, String uuid) throws Exception {
		userdata.setUserString(user);
		userdata.setUUID(uuid);
		return HttpPostconn.Getlogin(user, "123456");
	}

	@Test
	public void loginChecksPasswordAndBindsTheDevice() throws Exception {
		userdata.setUserString("13800000001");
		// A wrong password gives a code other than 1 and an empty list string.
		RestJsonBean bad = HttpPostconn.Getlogin("13800000001", "654321");
		assertNotEquals("1", bad.getCode());
		assertEquals("", bad.getList());

		RestJsonBean first = login("13800000001", "device-a");
		assertEquals("1", first.getCode());
		// logincnt is 0 at the first login from device-a and 1 after device-b logs in.
		assertEquals("0", new JSONObject(first.getList()).getString("logincnt"));
		userdata.setUserAdminString("13800000001");
		// GetTypeList is called with the admin set to the owner's own number and succeeds from the
		// device that just logged in.
		assertEquals("1", HttpPostconn.GetTypeList().getCode());

		assertEquals("1", new JSONObject(login("13800000001", "device-b").getList()).getString("logincnt"));
		userdata.setUUID("device-a");
		// Switching back to device-a's UUID without a new login makes GetTypeList fail; the test
		// expects only the latest device to be accepted.
		assertNotEquals("1", HttpPostconn.GetTypeList().getCode());
	}

	@Test
	public void setorderStoresAnOrderThatOrderheadLists() throws Exception {
		login("13800000004", "device-a");
		userdata.setUserAdminString("13800000001");
		// The price is 9.9f widened to double, 9.899999618530273, so the server must round it to
		// get 9.90.
		JSONObject line = new JSONObject().put("billno", "B202501011200999").put("foodno", "2")
				.put("foodname", "水煮鱼/中份").put("price", (double) 9.9f).put("qty", "2").put("unit", "中份");
		String order = new JSONObject().put("head", new JSONObject().put("tablenum", "A01"))
				.put("body", new JSONArray().put(line)).toString();

		// A success of 1 puts the new bill number in data; posting the identical body a second
		// time gives success 2.
		JSONObject reply = new JSONObject(HttpPostconn.requestByPost("setorder", order));
		assertEquals("1", reply.getString("success"));
		String billno = reply.getString("data");
		assertEquals("2", new JSONObject(HttpPostconn.requestByPost("setorder", order)).getString("success"));

		// Keeps the head whose billno matches; if none does, head stays null and the next line
		// throws NullPointerException.
		JSONArray heads = new JSONArray(HttpPostconn.Getorderhead("0").getList());
		JSONObject head = null;
		for (int i = 0; i < heads.length(); i++) {
			if (billno.equals(heads.getJSONObject(i).getString("billno"))) {
				head = heads.getJSONObject(i);
			}
		}
		assertEquals("A01", head.getString("tablenum"));
		// 19.80 is qty 2 times the rounded price 9.90.
		assertEquals("19.80", head.getString("amount"));
		assertEquals("0", head.getString("status"));
		JSONArray lines = new JSONArray(HttpPostconn.GetOrderDetails(billno).getList());
		assertEquals(1, lines.length());
		assertEquals("9.90", lines.getJSONObject(0).getString("price"));
	}

	@Test
	public void aTransportFailureThrowsOrGivesError() throws Exception {
		// A one-element array lets the anonymous callback store its answer; until waits for either
		// callback to fill it.
		final String[] update = new String[1];
		Api.getInstance().checkUpdate(new HttpClientUtil.NetClientCallback() {
			public void onSuccess(String result) {
				update[0] = result;
			}

			public void onFail(String error) {
				update[0] = error;
			}
		});
		TestServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return update[0] != null;
			}
		});
		// The update answer is JSON whose data object carries version 1.1.
		assertEquals("1.1", new JSONObject(update[0]).getJSONObject("data").getString("version"));

		// Binding port 0 gets a free port, which is closed right away, so requests to it are
		// refused; the foodmenu.server property points HttpPostconn there.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("foodmenu.server", "http://127.0.0.1:" + socket.getLocalPort());
		socket.close();
		// requestByPost reports the failure as the string "error", while Getlogin lets an
		// IOException escape.
		assertEquals("error", HttpPostconn.requestByPost("setorder", "{}"));
		try {
			HttpPostconn.Getlogin("13800000001", "123456");
			fail("no exception");
		} catch (java.io.IOException expected) {
		}
	}
}
