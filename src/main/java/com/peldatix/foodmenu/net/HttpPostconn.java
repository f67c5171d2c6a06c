/*
 * post builds the form, sends it and returns the body as text. call parses that body into the
 * bean. Each public action method only names the action and its field pairs for call. The form
 * keeps insertion order: userno, admin and uuid come first, then the caller's pairs. A caller pair
 * with one of those three names, as in HttpGetRoomList's "admin", replaces the value but keeps its
 * first position. Every call blocks until the answer arrives, so the screens run these calls on
 * worker threads.
 */
package com.peldatix.foodmenu.net;

import com.peldatix.foodmenu.data.RestJsonBean;
import com.peldatix.foodmenu.data.userdata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every call to the server foodmenu.php: posts form fields (UTF-8) to strURL + action and maps the
 * answer {"success","msg","data"} onto a RestJsonBean (Code, Message, List as JSON text). The user,
 * the group owner and the device UUID go with every call, taken from userdata. A transport failure
 * throws; requestByPost and Httppost give "error" instead.
 */
public class HttpPostconn {

	// LoginActivity switches it to the host chosen by the login answer ("free")
	public static String strURL = "https://svr.menuhost.example/foodmenu.php?a=";

	/**
	 * With the system property foodmenu.server set (e.g. http://127.0.0.1:8765), scheme://host[:port]
	 * of url is replaced by it; without it url stays as it is.
	 */
	public static String toServer(String url) {
		// Only the scheme and host part changes: everything from the first '/' after "://" is kept
		// and appended to server.
		String server = System.getProperty("foodmenu.server");
		if (server == null || "".equals(server) || url == null) {
			return url;
		}
		int i = url.indexOf("://");
		// A url without "://" is returned unchanged.
		if (i < 0) {
			return url;
		}
		int j = url.indexOf('/', i + 3);
		// With no '/' after the host, the result is server alone.
		return j < 0 ? server : server + url.substring(j);
	}

	private static String post(String action, String... params) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("userno", userdata.getUserString());
		form.put("admin", userdata.getUserAdminString());
		form.put("uuid", userdata.getUUID());
		// Params are read in key/value pairs; an odd trailing value is dropped. For example,
		// ("typeno", "3") adds typeno=3.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.put(params[i], params[i + 1]);
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Values are URL-encoded as UTF-8 and null becomes empty. Keys are written as they
			// are, so they must need no encoding.
			body.append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(toServer(strURL + action)).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// A non-200 status throws, so call and every action method throw as well, and
			// requestByPost returns "error".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Disconnects on success and on any exception.
			conn.disconnect();
		}
	}

	private static RestJsonBean call(String action, String... params) throws Exception {
		// A body that is not a JSON object makes this throw JSONException, which reaches the
		// caller.
		JSONObject reply = new JSONObject(post(action, params));
		RestJsonBean bean = new RestJsonBean();
		// optString gives "" for a missing key, so a reply without "success" fails the equals("1")
		// checks the screens make.
		bean.setCode(reply.optString("success"));
		bean.setMessage(reply.optString("msg"));
		Object data = reply.opt("data");
		// A missing or JSON-null "data" becomes "". An array or object becomes its JSON text, e.g.
		// [{"id":1}], for the caller to parse.
		bean.setList(data == null || data == JSONObject.NULL ? "" : data.toString());
		return bean;
	}

	// 发送JSON数据，返回服务器原文；网络错误时返回"error"
	public static String requestByPost(String action, String json) {
		try {
			// The JSON text travels as the form field "json", after the three standard fields.
			return post(action, "json", json);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public static String Httppost(String action, String json) {
		// Identical to requestByPost, including the "error" result on failure.
		return requestByPost(action, json);
	}

	public static RestJsonBean Getlogin(String user, String password) throws Exception {
		// The password is sent as given, form-encoded with the other fields.
		return call("login", "userno", user, "password", password);
	}

	public static RestJsonBean HttpRegister(String userno, String password) throws Exception {
		return call("register", "userno", userno, "password", password);
	}

	public static RestJsonBean HttpGetCompanyInfo() throws Exception {
		// Only the three standard fields are sent; the server takes the user from them.
		return call("companyinfo");
	}

	public static RestJsonBean HttpGetRoomList(String admin) throws Exception {
		return call("roomlist", "admin", admin);
	}

	public static RestJsonBean HttpExitGroup() throws Exception {
		return call("exitgroup");
	}

	public static RestJsonBean HttpJoinNewGroup(String group) throws Exception {
		return call("joingroup", "group", group);
	}

	public static RestJsonBean GetTypeList() throws Exception {
		return call("typelist");
	}

	public static RestJsonBean GetfoodItemList(String typeno) throws Exception {
		return call("foodlist", "typeno", typeno);
	}

	public static RestJsonBean GetfoodByKeyWord(String keyword) throws Exception {
		return call("searchfood", "keyword", keyword);
	}

	public static RestJsonBean HttpGetPackageList(String billno) throws Exception {
		return call("packagelist", "billno", billno);
	}

	// type "0"：当天订单，"1"：历史订单
	public static RestJsonBean Getorderhead(String type) throws Exception {
		return call("orderhead", "type", type);
	}

	public static RestJsonBean GetOrderDetails(String billno) throws Exception {
		return call("orderdetails", "billno", billno);
	}

	public static RestJsonBean DelOrderDetails(String id, String billno) throws Exception {
		// id names the detail row and billno the order it belongs to.
		return call("deldetail", "id", id, "billno", billno);
	}

	// orderno：订单头的id
	public static RestJsonBean HttpEditOrderDetail(String id, String orderno, String price) throws Exception {
		return call("editdetail", "id", id, "orderno", orderno, "price", price);
	}

	public static RestJsonBean HttpCopyOrder(String billno, String tablenum) throws Exception {
		// Copies order billno to table tablenum; HttpSwitchTable below sends the same two fields
		// under another action.
		return call("copyorder", "billno", billno, "tablenum", tablenum);
	}

	public static RestJsonBean HttpSwitchTable(String billno, String tablenum) throws Exception {
		return call("switchtable", "billno", billno, "tablenum", tablenum);
	}

	public static RestJsonBean HttpDeleteOrder(String billno) throws Exception {
		return call("delorder", "billno", billno);
	}

	// payway "1"现金 "2"刷卡 "3"网络
	public static RestJsonBean Setpaid(String billno, String paid, String payway) throws Exception {
		return call("setpaid", "billno", billno, "paid", paid, "payway", payway);
	}

	public static RestJsonBean HttpGetQRCodes(String tablenum) throws Exception {
		return call("qrcodes", "tablenum", tablenum);
	}

	public static RestJsonBean HttpGetVipUserList() throws Exception {
		return call("viplist");
	}

	public static RestJsonBean HttpAddVipUser(String name, String phone) throws Exception {
		return call("addvip", "name", name, "phone", phone);
	}

	public static RestJsonBean HttpEditVipUser(String id, String name, String phone) throws Exception {
		return call("editvip", "id", id, "name", name, "phone", phone);
	}

	public static RestJsonBean HttpDelVipUser(String id) throws Exception {
		return call("delvip", "id", id);
	}

	public static RestJsonBean HttpSaveCommitPassWord(String commitpass) throws Exception {
		// commitpass is sent exactly as the caller passes it.
		return call("setcommitpass", "commitpass", commitpass);
	}

	public static RestJsonBean HttpChangePassWord(String password, String newpassword) throws Exception {
		return call("changepass", "password", password, "newpassword", newpassword);
	}

	// model "1"：固定台号，fix：台号
	public static RestJsonBean HttpSetWorkModel(String fix, String model) throws Exception {
		return call("setworkmodel", "fix", fix, "model", model);
	}

	public static RestJsonBean HttpGetUserInfo(String userno) throws Exception {
		// The userno pair here replaces the standard userno value, so the server receives the
		// requested account rather than the logged-in one.
		return call("userinfo", "userno", userno);
	}
}
