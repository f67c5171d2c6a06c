/*
 * Keeps the app's global session state in static fields: login and user details, the current
 * table, printer settings, cached lists and the logged-in user's cart lines. Nothing is
 * per-instance; each getter and setter reads or replaces a shared static, and most fields stay
 * null until set. userString is the key DBManager uses to pick cart rows, and buycarList is the
 * list DBManager.query fills.
 */
package com.peldatix.foodmenu.data;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class userdata {

	/**
	 * Default update-check address; setHttpURL replaces it for the whole process.
	 */
	public static String httpURL = "http://update.example/appupdate.php?a=version";
	
	public static PackageInfo packinfo;
	
	//UUID
	public static String UUID = "";
	//LICENSE PUB KEY
	public static String pubKey = "";
	// 在线/离线模式、网络版/单机版
	public static Boolean workModel = false;//在线工作模式
	
	/**
	 * userPassGroup and workModel start false, but userIsAdmin starts null, so unboxing it before
	 * setUserIsAdmin throws.
	 */
	public static Boolean userPassGroup=false;  //判断用户是否通过认证标志
	/**
	 * Plain counter: setLoginCount overwrites it, and nothing here increments it.
	 */
	public static int logincount = 0;
	/**
	 * DBManager binds this as userno in query, getAmount, clearData, updateCartLine and
	 * deleteCartLine, so it must be set before any of them. add uses the node's own userno
	 * instead.
	 */
	public static String userString;// 用户代码 no
	public static String fixRoomString;// 当前餐桌号
	public static String userAdminString;// 用户代码 no
	public static Boolean userIsAdmin;// 用户是否管理员标志
	public static String userCompany;// 用户公司名称
	public static String shopid;// 商家ID
	public static String versionString;// 版本号
	public static String zcuserString;// 用户注册时间 ztime

	public static String usertelString;// 用户电话 tel
	public static String username; //公司联系人：
	public static String useraddString;// 用户地址 address
	public static String userImage; // 用户照片
	public static String usermemoString;// 用户备注 memo
	public static String supportphone; // 软件供应商手机号码
	
	/**
	 * foodPlusTag and foodPlusTable start as false and "", not null, unlike most fields here.
	 */
	public static boolean foodPlusTag = false;
	public static String foodPlusTable = "";
	
	//当前登陆用户所点的商品#################Start
	public static List<Buycarnode> buycarList = new ArrayList<Buycarnode>();
	public static boolean printSettingDialogShowing=false;
	
	
	//当前登陆用户所点的商品#################End
	
	

	public static String getHttpURL() {
		return httpURL;
	}

	public static void setHttpURL(String httpURL) {
		// Assigns through the class name because the parameter shadows the static field.
		userdata.httpURL = httpURL;
	}
	
	public static String getUUID() {
		return UUID;
	}
	public static void setUUID(String sUUID) {
		userdata.UUID = sUUID;
	}	
	
	public static PackageInfo getPackInfo() {
		return packinfo;
	}
	public static void setPackInfo(PackageInfo pinfo) {
		userdata.packinfo = pinfo;
	}	
	
	public static void setPubKeyString(String sPubKey) {
		userdata.pubKey = sPubKey;
	}

	public static String getPubKeyString() {
		return pubKey;
	}
	public static String getVersion() {
		return versionString;
	}
	public static void setVersion(String sversion) {
		versionString = sversion;
	}
	public static String getShopid() {
		return shopid;
	}

	public static void setShopid(String sShopid) {
		shopid = sShopid;
	}

	
	public static String getUserString() {
		return userString;
	}

	public static void setUserString(String strUser) {
		userString = strUser;
	}

	public static Boolean getWorkModel() {
		return workModel;
	}

	public static void setWorkModel(Boolean bWorkModel) {
		workModel = bWorkModel;
	}	
	
	public static String getFixRoomString() {
		return fixRoomString;
	}

	public static void setFixRoomString(String strFixRoom) {
		fixRoomString = strFixRoom;
	}
	

	public static String getUserAdminString() {
		return userAdminString;
	}

	public static void setUserAdminString(String strUser) {
		userAdminString = strUser;
	}
	

	public static Boolean getUserIsAdmin() {
		return userIsAdmin;
	}

	public static void setUserIsAdmin(Boolean bIsAdmin) {
		userIsAdmin = bIsAdmin;
	}

	public static String getuserCompany() {
		return userCompany;
	}

	public static void setUserCompany(String strCompany) {
		userCompany = strCompany;
	}
	
	public static Boolean getUserPassGroup() {
		return userPassGroup;
	}

	public static void setUserPassGroup(Boolean bPass) {
		userPassGroup = bPass;
	}	
	
	/**
	 * @param strUseradd
	 *            用户地址
	 */
	public static void setUseraddString(String strUseradd) {
		useraddString = strUseradd;
	}

	/**
	 * @return 用户地址
	 */
	public static String getUseraddString() {
		return useraddString;
	}

	/**
	 * @return 用户电话
	 */
	public static String getUsertelString() {
		return usertelString;
	}

	public static void setUsertelString(String strUsertel) {
		usertelString = strUsertel;
	}	


	public static void setUsername(String strUsername) {
		username = strUsername;
	}

	/**
	 * @return the username
	 */
	public static String getUsername() {
		return username;
	}
	

	/**
	 * @return 用户备注
	 */
	public static String getUsermemoString() {
		return usermemoString;
	}

	public static void setUsermemoString(String strUsermemo) {
		usermemoString = strUsermemo;
	}

	public static void setLoginCount(int iCnt) {
		logincount = iCnt;
	}

	public static int getLoginCount() {
		return logincount;
	}	
	
	public static void setFoodPlusTag(boolean bTag) {
		foodPlusTag = bTag;
	}

	public static boolean getFoodPlusTag() {
		return foodPlusTag;
	}	
	
	public static void setFoodPlusTab(String STab) {
		foodPlusTable = STab;
	}

	public static String getFoodPlusTab() {
		return foodPlusTable;
	}	
	
	//全局室别列表：
	static public  List<Map<String, Object>> globDataRoomList;

	static public List<Map<String, Object>> getGlobDataRoomList() {
		return globDataRoomList;
	}

	/**
	 * These list setters store the caller's reference without copying it, so later changes to that
	 * list show through here.
	 */
	public static void setGlobDataRoomList(List<Map<String, Object>> globDataRoomList) {
		userdata.globDataRoomList = globDataRoomList;
	}	
		
	//全局商品分类列表：
	static public  List<Map<String, Object>> splbList;

	static public List<Map<String, Object>> getSplbList() {
		return splbList;
	}

	public static void setSplbList(List<Map<String, Object>> splbList) {
		userdata.splbList = splbList;
	}	
	
	/**
	 * Returns the live shared list, not a copy. Changes made by the caller are seen everywhere,
	 * and DBManager.query appends to this same list.
	 */
	public static List<Buycarnode> getBuycarList() {
		return buycarList;
	}	
	
	public static String getZcuserString() {
		return zcuserString;
	}

	public static void setZcuserString(String strZcuser) {
		zcuserString = strZcuser;
	}
	
	public static void setUserImage(String pic) {
		userImage = pic;
	}

	/**
	 * @return 用户照片
	 */
	public static String getUserImage() {
		return userImage;
	}
	
	public static void setSupportPhone(String phoneno) {
		supportphone = phoneno;
	}

	/**
	 * @return 软件供应商手机号码
	 */
	public static String getSupportPhone() {
		return supportphone;
	}	
	

	/**
	 * Three-slot arrays: fromTableNumber starts {0,0,0} and endTableNumber {10,0,0}. Both are
	 * public and mutable, so their elements can be changed in place.
	 */
	public static int[] fromTableNumber = new int[3];
	public static int[] endTableNumber = new int[]{10,0,0};
	/**
	 * PrinterEnable has five entries, all 1 at start. cookerNos and cookerNames also hold five
	 * entries each, all "" at start.
	 */
	public static int[] PrinterEnable = new int[]{1,1,1,1,1};
	public static String[] cookerNos = new String[] {"", "", "", "", ""};	
	public static String[] cookerNames = new String[] {"", "", "", "", ""};
	//打印机设备列表：
	static public  List<Map<String, Object>> printOrderDetailsList;

	static public List<Map<String, Object>> getPrintOrderDetailsList() {
		return printOrderDetailsList;
	}

	public static void setPrintOrderDetailsList(List<Map<String, Object>> printOrderDetailsList) {
		userdata.printOrderDetailsList = printOrderDetailsList;
	}
	
	/**
	 * Printer slots 0, 1 and 2 each pair an int id starting at 0 with a text value starting null.
	 * Each has its own getter and setter.
	 */
	public static int print0macid = 0;
	public static void setPrint0Macid(int macid) {
		print0macid = macid;
	}

	public static int getPrint0Macid() {
		return print0macid;
	}

	public static String print0MacString;
	public static void setPrint0MacString(String macString) {
		print0MacString = macString;
	}

	public static String getPrint0MacString() {
		return print0MacString;
	}

	public static int print1macid = 0;
	public static void setPrint1Macid(int macid) {
		print1macid = macid;
	}

	public static int getPrint1Macid() {
		return print1macid;
	}

	public static String print1MacString;
	public static void setPrint1MacString(String macString) {
		print1MacString = macString;
	}

	public static String getPrint1MacString() {
		return print1MacString;
	}
	
	public static int print2macid = 0;
	public static void setPrint2Macid(int macid) {
		print2macid = macid;
	}

	public static int getPrint2Macid() {
		return print2macid;
	}

	public static String print2MacString;
	public static void setPrint2MacString(String macString) {
		print2MacString = macString;
	}

	public static String getPrint2MacString() {
		return print2MacString;
	}	
	
	/**
	 * Order details, food items and search results follow the same pattern: a public static list
	 * that starts null and is replaced whole by its setter.
	 */
	static public  List<Map<String, Object>> globDataOrderDetailsList;

	static public List<Map<String, Object>> getglobDataOrderDetailsList() {
		return globDataOrderDetailsList;
	}

	public static void setglobDataOrderDetailsList(List<Map<String, Object>> globDataOrderDetailsList) {
		userdata.globDataOrderDetailsList = globDataOrderDetailsList;
	}	
	
	static public List<Map<String, Object>> foodItemList;

	static public List<Map<String, Object>> getFoodItemList() {
		return foodItemList;
	}

	public static void setFoodItemList(List<Map<String, Object>> foodItemList) {
		userdata.foodItemList = foodItemList;
	}	
	
	static public List<Map<String, Object>> searchfoodList;

	static public List<Map<String, Object>> getSearchFoodList() {
		return searchfoodList;
	}

	public static void setSearchFoodList(List<Map<String, Object>> searchfoodList) {
		userdata.searchfoodList = searchfoodList;
	}
}
