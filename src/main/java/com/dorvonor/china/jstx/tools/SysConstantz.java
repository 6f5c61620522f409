/*
 * A second constants class that overlaps SysConstants, with many identical names and values. Some
 * values differ: CUSTOMERNO here is "customerNo", MINA_PORT and the HTTP port are different, and
 * SERVER ends in the htkfood path. SERVER_IP is hard-coded here rather than read from a system
 * property. The URLs are assembled during class initialization, so code that imports this class
 * instead of SysConstants sends different keys for those names and reaches a different endpoint.
 */
package com.dorvonor.china.jstx.tools;

/**
 * 系统常量类
 *  (1)常量分类 ;
 *  (2)网络请求用的常量 ;
 *  (3)服务器状态的常量 ;
 *  (4)网络请求参数 ;
 *  (5)网络请求返回数据体的key;
 *
 */
public class SysConstantz {
	public static final String APP_FILE_NAME = "htkapp";
	public static final String ZERO = "1";
	public static final String ACID = "acId";
	public static final String VAID = "vaId";
	public static final String VALUE = "value";//字典表的值
	public static final String VID = "vid"; //自动分配ID 仅有主键标记
	public static final String PID = "pId"; //父ID
	public static final int SUCCESS_CODE = 200;
	// 请求创建连接的超时时间
	public static int TIME_OUT = 15000;
	/**
	 * Final, unlike TIME_OUT above, so these are copied into callers at compile time and cannot be
	 * changed at run time.
	 */
	public static final int CONNECT_TIMEOUT = 60000;
	public static final int READ_TIMEOUT = 60000;
	
	// 网络请求的方法
	public static final String CONNECT_METHOD_GET = "GET";
	public static final String CONNECT_METHOD_POST = "POST";
	
	// 常用HTTP协议Header
	public static final String USER_AGENT_KEY = "User-Agent";
	public static final String ACCEPT = "Accept";
	/**
	 * Ends at '=' so that a version such as API_VERSION can be appended.
	 */
	public static final String ACCEPT_VALUE = "*/*;version=";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String COOKIE = "Cookie";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	
	// 使用GZIP解压
	public static final String GZIP = "gzip";
	public static final String GZIP_DEFLATE = "gzip,deflate";
	// GZIP的缓存区长度
	public static int ZIP_BUFFER_SIZE = 1024;
	
	// 堆内存大小及堆利用率
	public static final int HEAP_SIZE = 6291456;
	public static final float TARGET_HEAP_UTILIZATION = 0.75F;
	
	// WEB端的字符集
	public static final String UTF_8 = "UTF-8";
	
	// 请求返回的数据格式,默认为JSON格式 
	public static final String FORMAT_JSON = "JSON";
	
	/**
	 * Together with LOAD further down, these message codes take the distinct values 1 through 6;
	 * this class has no SHOW_TOAST.
	 */
	public static final int RESPONSE_SUCCESS = 3;
	public static final int TOAST = 1;
	public static final int NET_ERROR = 2;
	public static final int DISSMISS = 6;
	public static final int SYNCLOAD = 5;
	public static final String TYPE = "type";
	/**
	 * Both selectors send the same parameter name; only the TYPE_* or TYPE_LIV* number passed with
	 * it differs.
	 */
	public static final String ACTIVE_TYPE = "getListType";
	public static final String LIVING_TYPE = "getListType";
	
	/**
	 * TYPE_KEYWORD and TYPE_AREA, declared further down, complete this set as 5 and 6.
	 */
	public static final int TYPE_NEAR = 1;
	public static final int TYPE_RECOMMEND = 0;
	public static final int TYPE_HISTORY = 2;
	public static final int TYPE_CLASSFIY = 3;
	public static final int TYPE_CARE = 4;
	public static final int PERSONAL_FOR_CITY = 1;
	/**
	 * String result codes, compared with equals, and separate from the int SUCCESS_CODE.
	 */
	public static final String RESP_SYSTEM_ERROR = "-1";
	public static final String RESP_SUCCESS = "0";
	
	public final static String API_VERSION = "1.0.0";
	public final static String APP_KEY = " ";
	public final static String VIRTUAL_TOKEN = "";
	public static final String CARGUARD_USERID = "";
	
	public static final String TYPE_PULL_DOWN = "0";//下拉刷新
	public static final String TYPE_PULL_UP = "1";//上拉加载
	public static final String TYPE_DELETE_CONTENT = "2"; // 删除评论
	public static final String TYPE_PRAISED_CONTENT = "3"; // 点赞评论
	public static final String TYPE_REPLY_CONTENT = "4"; // 回复评论
	public static final String TYPE_DELETE_REPLY = "5"; // 删除回复

	// 请求参数的KEY值定义
	public static final boolean IS_NETWORK = true;
	
	public static final String TITLE = "title";
	public static final String NAME = "name";
	public static final String FRIEND_NAME = "friendname";
	public static final String FRIENDID = "friendId";
	public static final String FRIENDIDS = "friendIds";
	public static final String FRIENDIDT = "friendid";
	public static final String FRIENDTYPE = "friendType";
	public static final String ADD_FRIEND = "user_addFriend";
	public static final String USER_ID = "userid";
	public static final String USER_AISINNUM = "aisinnum";
	public static final String USER_PHONE = "phonenum";
	public static final String USER_NAME = "username";
	public static final String USER_PWD = "password";
	public static final String VERIFYCODE = "verifycode";
	public static final String CATEGORYID = "categoryid";
	public static final String ENTERPRISEID = "enterpriseid";
	public static final String ENTERPRISEIDB = "enterpriseId";
	public static final String CATEGORYIDB = "categoryId";
	public static final String FROMUSER_ID = "fromUserId";
	public static final String FROMCATEGORYID = "fromCategoryid";
	public static final String TOCATEGORYID = "toCategoryid";
	/**
	 * Sends "customerNo", whereas SysConstants.CUSTOMERNO sends "customerId".
	 */
	public static final String CUSTOMERNO = "customerNo";
	public static final String FANSID = "fansid";
	public static final String FOCUSID = "focusid";
	public static final String FMID = "fmId";
	
	public static final String AREA = "area";
	public static final String KEY = "key";
	public static final String STATUS = "status";
	public static final String STATUS_ONLINE = "online";
	public static final String STATUS_BUSY = "busy";
	public static final String STATUS_OFFLINE = "offline";
	public static final String TIME = "time";
	
	public static final String LATITUDE = "latitude";//纬度
	public static final String LONGITUDE = "longitude";//经度
	public static final String TYPENO = "typeNo";
	public static final String SKUNO = "skuNo";
	public static final String QRCODENUM = "qrcodenum";
	
	
	public static final String GROUPDESC = "groupDesc";
	public static final String GROUPID = "groupId";
	public static final String CIRCLEDESC = "circleDesc";
	
	
	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String MSGID = "msgId";
	public static final String TOUSER_ID = "toUserId";
	
	public static final String MEMBERID = "memberId";
	public static final String JOINSTATUS = "joinStatus";
	public static final String SHOPID = "shopId";
	
	public static final String ACTIVITY_NAME = "name";
	public static final String ACTIVITY_BEGINTIME = "beginTime";
	public static final String ACTIVITY_ENDTIME = "endTime";
	public static final String ACTIVITY_CONTENT = "content";
	public static final String ACTIVITY_PLACE = "place";
	/**
	 * Same value as GROUPID, so an activity request and a group request share the key.
	 */
	public static final String ACTIVITY_CIRCLES_ID = "groupId";
	public static final String MODEL = "model";
	public static final int TYPE_AREA = 6;
	public static final int TYPE_KEYWORD = 5;
	/**
	 * EMPNP and EMPNO hold the same string.
	 */
	public static final String EMPNP = "empNo";
	public static final String EMPNO = "empNo";
	
	public static final String APPLY_ENDTIME = "applyEndTime";
	
	public static final String SHOPTYPE = "shopType";
	public static final String REMARKNAME = "remarkName";
	public static final String COMMENTSID = "commentsId";
	public static final String REPLYUSERID = "replyUserId";
	public static final String APPLY_COMMUNITY_INFO = "applyinfo";
	public static final String TICKET_KEY = "";
	
	public static final String INSHOP = "basevisit";
	public static final String FILENAME = "fileName";
	public static final String FILECREATETIMEAFTER = "fileCreatetimeAfter";
	public static final String FILECREATETIMEBEFORE = "fileCreatetimeBefore";
	public static final String FILEFOUNDER = "fileFounder";
	public static final String DIRECTORYNO = "directoryNo";

	public static final int LOAD = 4;
	
	
	public static final String KEY_WORD = "keyword";
	
	public static final String LIVAREA = "area";
	/**
	 * Numbered differently from TYPE_NEAR and its siblings; for example TYPE_LIVCLASSFIY is 2
	 * while TYPE_CLASSFIY is 3.
	 */
	public static final int TYPE_LIVNEAR = 1;
	public static final int TYPE_LIVRECOMMEND = 0;
	public static final int TYPE_LIVCLASSFIY = 2;
	public static final int TYPE_LIVCARE = 3;
	public static final int TYPE_LIVKEYWORD = 4;
	public static final int TYPE_LIVAREA = 5;
	
	public static final String USERAIS = "userAisinNum";

	public static final String LOGINOUT = "loginout";
	public static final String CURRT_PAGE = "currtPage";
	public static final String CURRENT_PAGE = "currentpage";
	
	//客户拜访常量
	public static final String PRIJECTNO = "projectNo";
	public static final String SALESMANNO = "salesmanNo";
	public static final String VISITNAME = "visitName";
	public static final String VISITPIC = "visitPic";
	public static final String VISTIDATA = "vistiDate";
	
	// 通讯录
	public static final String TEL_CONTACTSLIST = "contactsList";
	/**
	 * Same value as USER_ID.
	 */
	public static final String TEL_PHONENUM = "userid";
	/**
	 * A relative path that SERVER_NUMBER below appends after "/jstx/".
	 */
	public static final String TEL_PHONENUMBER = "user/verifyAppUser";

	//是否登录入口
	public static final String LOGIN_PUBLIC = "login";
	public static final String LOGIN_COMPANY = "enterpriseLogin";//第一次登录入口
	
	//登录信息回调
	public static final String NEAR_LOGIN_PEOPLE = "friend/findNearByUser.ctl";//登录查询所有的附近的人
	public static final String NEAR_CLEAR_PERSONAL_INFO = "friend/clearPosition.ctl";//清除定位信息
	public static final String NEAR_NONELOGIN_PEOPLE = "social/virtual/nearbyPersons";
	//MINA广播标识
	public static final int FLG_FROM_NOTIFATION = 0x1101;
	public static final int FLG_FROM_MAIN = 0x1102;

	//MINA广播操作类型标识
	public static final int LOGIN_MINA_SUCCESS = 0x1001;
	public static final int LOGIN_MINA_FAIL = 0x1002;
	public static final int LOGIN_MINA_EXIT = 0x1003;

	// 服务器IP
	public static String SERVER_IP = "192.168.0.63";
	public static String SERVER_IPS = "192.168.0.63";
	/**
	 * Differs from SysConstants.MINA_PORT.
	 */
	public static int MINA_PORT = 12357;
	// 拼接成IP地址和端口号
	public static final String SERVER_NAME = SERVER_IP + ":8023";
	public static final String SERVER = "http://" + SERVER_NAME + "/htkfood";
	/**
	 * Built from "/jstx/" rather than from SERVER, so it does not start with SERVER; it shares
	 * SysConstants.SERVER_NUMBER's path but uses port 8023 instead of 2736.
	 */
	public static final String SERVER_NUMBER = "http://" + SERVER_NAME + "/jstx/" + TEL_PHONENUMBER; // 拼接成IP地址

}
