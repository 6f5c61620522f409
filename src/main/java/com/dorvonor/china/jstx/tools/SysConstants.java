/*
 * Holds the app's shared constants as static fields: request and response key names, HTTP header
 * names and values, handler message codes, list-type selectors, timeouts and the server base URLs.
 * The URL fields are built once, during class initialization, from SERVER_IP and the port strings;
 * SERVER_IP comes from the jstx.server.ip system property or a built-in fallback. Most fields are
 * compile-time constants, which Java copies into every class that reads them, so a changed value
 * only takes effect once those classes are rebuilt. The few non-final fields can be reassigned at
 * run time and are read live. Nested classes group keys for sales, group management, network state
 * and dynamic forms.
 */
package com.dorvonor.china.jstx.tools;

import com.dorvonor.china.jstx.R;

public class SysConstants {
	public static final String ZERO = "1";
	public static final String ACID = "acId";
	public static final String VAID = "vaId";
	public static final String VALUE = "value";//字典表的值
	public static final String VID = "vid"; //自动分配ID 仅有主键标记
	public static final String PID = "pId"; //父ID
	public static final String MARK = "mark";  //首位符
	/**
	 * An int status, unlike RESP_SUCCESS and RESP_SYSTEM_ERROR below, which are strings and must
	 * be compared with equals rather than ==.
	 */
	public static final int SUCCESS_CODE = 200;
	// 请求创建连接的超时时间
	public static int TIME_OUT = 15000;
	// 读取远程服务器数据的超时时间
	public static int TIME_OUT1 = 5000;
	// 请求创建连接的超时时间,默认60秒
	public static final int CONNECT_TIMEOUT = 60000;
	// 读取远程服务器数据的超时时间,相对比较大,默认60秒
	public static final int READ_TIMEOUT = 60000;
	
	// 验证ticket的Key值
	public static final String KEY = "key";
	public static final String TICKET_KEY = "";
	
	// 网络请求的方法
	public static final String CONNECT_METHOD_GET = "GET";
	/**
	 * HTTP method tokens are case-sensitive, so these values must stay uppercase.
	 */
	public static final String CONNECT_METHOD_POST = "POST";
	
	// 常用HTTP协议Header
	public static final String USER_AGENT_KEY = "User-Agent";
	public static final String ACCEPT = "Accept";
	public static final String ACCEPT_VALUE = "*/*;version=";
	/**
	 * The request header that goes with GZIP_DEFLATE below to offer compressed responses.
	 */
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String COOKIE = "Cookie";
	/**
	 * Per HTTP, this response header names the body's encoding; a value equal to GZIP marks a gzip
	 * body, which ZIP_BUFFER_SIZE-sized reads then inflate.
	 */
	public static final String CONTENT_ENCODING = "Content-Encoding";
	
	// 使用GZIP解压
	public static final String GZIP = "gzip";
	/**
	 * A comma-separated Accept-Encoding value offering both gzip and deflate; a response may come
	 * back in either, so Content-Encoding must be checked for each.
	 */
	public static final String GZIP_DEFLATE = "gzip,deflate";
	// GZIP的缓存区长度
	public static int ZIP_BUFFER_SIZE = 1024;
	
	// 堆内存大小及堆利用率
	public static final int HEAP_SIZE = 6291456;
	/**
	 * A fraction between 0 and 1, paired with HEAP_SIZE above (6291456 = 6 × 1024 × 1024).
	 */
	public static final float TARGET_HEAP_UTILIZATION = 0.75F;
	
	// WEB端的字符集
	public static final String UTF_8 = "UTF-8";
	
	// 请求返回的数据格式,默认为JSON格式 
	public static final String FORMAT_JSON = "JSON";
	
	/**
	 * A compile-time true constant, so Java keeps a branch guarded by if (IS_NETWORK) and drops
	 * its else branch at compile time.
	 */
	public static final boolean IS_NETWORK = true;
	
	/**
	 * TOAST, NET_ERROR, RESPONSE_SUCCESS, LOAD, SYNCLOAD, DISSMISS and SHOW_TOAST take the
	 * distinct values 1 through 7, so one switch can tell them apart; a new code must avoid that
	 * range.
	 */
	public static final int RESPONSE_SUCCESS = 3;
	public static final int TOAST = 1;
	public static final int NET_ERROR = 2;
	public static final int DISSMISS = 6;
	//显示下方toast
	public static final int SHOW_TOAST = 7;
	public static final int LOAD = 4;
	public static final int SYNCLOAD = 5;
	/**
	 * Same value as UPDATE_TYPE further down, so both names produce the same key.
	 */
	public static final String TYPE = "type";
	/**
	 * ACTIVE_TYPE and LIVING_TYPE send the same parameter name; only the number passed with it,
	 * from the TYPE_* or TYPE_LIV* set, tells the two lists apart.
	 */
	public static final String ACTIVE_TYPE = "getListType";
	public static final String LIVING_TYPE = "getListType";
	public static final String KEY_WORD = "keyword";
	public static final String AREA = "area";
	/**
	 * TYPE_RECOMMEND through TYPE_AREA cover 0 to 6 with no duplicates.
	 */
	public static final int TYPE_NEAR = 1;
	public static final int TYPE_RECOMMEND = 0;
	public static final int TYPE_HISTORY = 2;
	public static final int TYPE_CLASSFIY = 3;
	public static final int TYPE_CARE = 4;
	public static final int TYPE_KEYWORD = 5;
	public static final int TYPE_AREA = 6;
	/**
	 * The TYPE_LIV* set starts at 0 like the set above but numbers its entries differently, e.g.
	 * classify is 3 above and 2 here, and area is 6 above and 5 here; a value from one set sent
	 * with the other selects a different list.
	 */
	public static final int TYPE_LIVRECOMMEND = 0;
	public static final int TYPE_LIVNEAR = 1;
	public static final int TYPE_LIVCLASSFIY = 2;
	public static final int TYPE_LIVCARE = 3;
	public static final int TYPE_LIVKEYWORD = 4;
	public static final int TYPE_LIVAREA = 5;
	public static final int PERSONAL_FOR_CITY = 1;
	/**
	 * Server result codes are strings, "0" for success and "-1" for a system error, and are
	 * separate from the numeric SUCCESS_CODE of 200.
	 */
	public static final String RESP_SUCCESS = "0";
	public static final String RESP_SYSTEM_ERROR = "-1";
	
	//请求参数的默认值定义
	public final static String API_VERSION = "1.0.0";
	public final static String APP_KEY = " ";
	public final static String VIRTUAL_TOKEN = "";
	//车盾请求的标识默认值
	public final static String CARGUARD_USERID = "";

	public static final int LIMIT = 10;
	public static final int FIFTEEN = 15;
	public static final int LIMIT_TWENTY = 20;
	public static final int PREIMG = 100;//发送图片

	/**
	 * The codes "0" to "5" are all distinct, so one field can carry either a paging direction or a
	 * comment action without ambiguity.
	 */
	public static final String TYPE_PULL_DOWN = "0";//下拉刷新
	public static final String TYPE_PULL_UP = "1";//上拉加载
	public static final String TYPE_DELETE_CONTENT = "2"; // 删除评论
	public static final String TYPE_PRAISED_CONTENT = "3"; // 点赞评论
	public static final String TYPE_REPLY_CONTENT = "4"; // 回复评论
	public static final String TYPE_DELETE_REPLY = "5"; // 删除回复
	/**
	 * Read once, when the class initializes; if the property is unset the fallback is used. The
	 * field is not final, but the URLs below are built from the value it held at initialization,
	 * so a later assignment leaves them unchanged.
	 */
	public static String SERVER_IP = System.getProperty("jstx.server.ip", "203.0.113.10"); // 远程服务器IP
	/**
	 * Reads the same property separately, so after initialization it is an independent field that
	 * can diverge from SERVER_IP if either is reassigned.
	 */
	public static String SERVER_IPS = System.getProperty("jstx.server.ip", "203.0.113.10"); // 远程服务器IP
	/**
	 * Each port string carries its leading colon, so it is appended straight after the host with
	 * no separator added.
	 */
	public static String PORT1 = ":2736";
	public static String PORT2 = ":2733";
	/**
	 * A bare int, unlike PORT1 and PORT2, which are colon-prefixed strings.
	 */
	public static int MINA_PORT = 2730;
	/**
	 * Static fields initialize in source order, and SERVER_IP and PORT1 are non-final, so they
	 * must stay declared above this line; a reference to them placed before their declarations
	 * would not compile.
	 */
	public static final String SERVER_NAME = SERVER_IP +PORT1; // 拼接成IP地址和端口号
	public static final String SERVER_NAME1 = SERVER_IP + PORT2; // 拼接成IP地址和端口号
	// 服务器项目名称
	public static final String SERVER = "http://" + SERVER_NAME + "/jstx/"; // 拼接成访问项目的基本路径
	/**
	 * Has no trailing slash, unlike SERVER, so a path appended to SERVER1 must begin with "/".
	 */
	public static final String SERVER1 = "http://" + SERVER_NAME1 + "/htkfood"; // 拼接成访问项目的基本路径
	public static final String SERVER_NUMBER = "http://" + SERVER_NAME + "/jstx/user/verifyAppUser"; // 拼接成IP地址
	
	public static final String BASEPLAN = "basePlan";
	//用于微秀申请开通添加应用
	public static final String APPLY_COMMUNITY_INFO = "applyinfo";
	public static final String APPLY_ENDTIME = "applyEndTime";
	// 用于微秀留言
	public static final String STORYBOARDSID = "storyboardsId";
	public static final String CIRCLEDESC = "circleDesc";
	public static final String SENDPREIMG = "SENDPREIMG";//预览图
	public static final String USERID = "userId";
	public static final String PICJSON = "picJson";
	public static final String CONTENT = "content";
	public static final String QRCODENUM = "qrcodenum";
	public static final String MODEL = "model";
	public static final String EDITSTATUS = "editStatus";
	// 用于微秀活动
	public static final String ACTIVITY_CIRCLES_ID = "groupId";
	public static final String ACTIVITY_NAME = "name";
	public static final String ACTIVITY_BEGINTIME = "beginTime";
	public static final String ACTIVITY_ENDTIME = "endTime";
	public static final String ACTIVITY_CONTENT = "content";
	public static final String ACTIVITY_PLACE = "place";
	public static final String ID = "id";
	// 微秀动态
	public static final String DYNAMICTYPE_1 = "1";
	public static final String DYNAMICTYPE_2 = "2";
	public static final String DYNAMICTYPE_3 = "3";
	// 微信和QQ参数
	public static final String MARKS = "marks";//微商圈所需微信参数商品类型值

	// 响应返回数据体的key
	public static final String CUSJSON = "cusJson";
	public static final String SRCJSON = "srcJson";
	// 请求参数的KEY值定义
	public static final String TITLE = "title";
	public static final String NAME = "name";
	/**
	 * EMPNO and EMPNP hold the same string, so either name sends the same key.
	 */
	public static final String EMPNO = "empNo";
	public static final String EMPNP = "empNo";
	/**
	 * Differs from USERID ("userId") only in letter case; string matching is case-sensitive, so
	 * the two are different keys.
	 */
	public static final String USER_ID = "userid";
	public static final String CUSERID = "cUserId";
	public static final String USER_PHONE = "phonenum";
	public static final String USER_NAME = "username";
	public static final String USER_PWD = "password";
	public static final String VERIFYCODE = "verifycode";
	public static final String CATEGORYID = "categoryid";
	public static final String ENTERPRISEID = "enterpriseid";
	public static final String FROMUSER_ID = "fromUserId"; //发布者id
	public static final String TOUSER_ID = "toUserId";
	public static final String FROMCATEGORYID = "fromCategoryid"; //微购商品id
	public static final String TOCATEGORYID = "toCategoryid"; //微购商品id
	/**
	 * ENTERPRISEIDB and CATEGORYIDB are the camel-case counterparts of ENTERPRISEID and
	 * CATEGORYID, which makes them distinct keys.
	 */
	public static final String ENTERPRISEIDB = "enterpriseId";
	public static final String CATEGORYIDB = "categoryId";
	/**
	 * In this class CUSTOMERNO and CUSTOMERID are both "customerId", but in SysConstantz
	 * CUSTOMERNO is "customerNo", so which class is imported changes the key that is sent.
	 */
	public static final String CUSTOMERNO = "customerId";
	public static final String CUSTOMERID = "customerId";
	public static final String CCNO = "ccNo";
	public static final String COMMENTSID = "commentsId";
	public static final String INSHOP = "basevisit";
	public static final String STATUS = "status";
	public static final String STATUS_ONLINE = "online";
	public static final String STATUS_BUSY = "busy";
	public static final String STATUS_OFFLINE = "offline";
	public static final String TIME = "time";
	public static final String MEMBERID = "memberId";//微聊群成员ID
	
	public static final String GROUPID = "groupId";
	public static final String GROUPDESC = "groupDesc";
	public static final String JOINSTATUS = "joinStatus";
	public static final String SHOPID = "shopId";
	public static final String REMARKNAME = "remarkName";
	public static final String FMID = "fmId";
	// 好友相关
	public static final String FRIENDID = "friendId";
	public static final String FRIENDIDS = "friendIds";
	/**
	 * "friendid" and FRIENDID's "friendId" are distinct keys because they differ in case.
	 */
	public static final String FRIENDIDT = "friendid";
	public static final String FRIENDTYPE = "friendType";
	public static final String FRIEND_NAME = "friendname";
	public static final String FANSID = "fansid";
	public static final String FOCUSID = "focusid";
	//微商圈商品ID
	public static final String SKUNO = "skuNo";
	//微商圈商家ID
	public static final String STOREID = "storeId";
	//微商圈种类ID
	public static final String TYPENO = "typeNo";
	//微相册编号
	public static final String DIRECTORYNO = "directoryNo";
	// 文件查询字段
	public static final String FILENAME = "fileName";
	public static final String FILECREATETIMEAFTER = "fileCreatetimeAfter";
	public static final String FILECREATETIMEBEFORE = "fileCreatetimeBefore";
	public static final String FILEFOUNDER = "fileFounder";
	public static final String IRELEVANCEID = "irelevanceId";//关联访客回复的ID
	/**
	 * Same value as AREA and SalemanConstants.AREA.
	 */
	public static final String LIVAREA = "area";
	
	public static final String EVALUATENAME = "evaluateName";
	public static final String EVALUATENO = "evaluateNo";
	public static final String REPLYUSERID = "replyUserId";
	public static final String LOGINOUT = "loginout";
	
	/**
	 * Two different page keys, "currtPage" and "currentpage"; each must match the parameter name
	 * of the request it is used with.
	 */
	public static final String CURRT_PAGE = "currtPage";
	public static final String CURRENT_PAGE = "currentpage";

	//网络状态
	public class NetState {
		/**
		 * Java allows these compile-time constants inside a non-static inner class, and they are
		 * read as SysConstants.NetState.MYHASNET without any instance.
		 */
		public static final String MYHASNET = "MYHASNET";
		public static final String MYNONET = "MYNONET";
	}
	//行销
	public class SalemanConstants {
		/**
		 * Several names here (AREA, CONTENT, ID, NAME, USERID) repeat outer fields with the same
		 * values, so the qualifier does not change those keys.
		 */
		public static final String AREA = "area";
		public static final String RESULT = "result";
		public static final String KILOMETERS = "Kilometers";
		public static final String REASON = "reason";
		public static final String WORKTIME = "workTime";
		public static final String TRANSPORTATIONTIME = "transportationTime";
		public static final String TRANSPORTATION = "transportation";
		public static final String STARTTIME = "startTime";
		public static final String STARTPLACE = "startPlace";
		public static final String DESTINATION = "destination";
		public static final String NODULE = "nodule";
		public static final String DUTY = "duty";
		/**
		 * Unlike the outer DATE, which is "dealDate", this nested DATE is "date", so the qualifier
		 * decides which key is sent.
		 */
		public static final String DATE = "date";
		public static final String CONTENT = "content";
		public static final String ITEM = "item";
		public static final String BODY = "body";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PLAN = "plan";
		public static final String USERID = "userId";
		public static final String USERNICKNAME = "userNickName";
		public static final String USERAREA = "userArea";
		public static final String USERDUTY = "userDuty";
	}

	public class ManagerGroup {
		public static final String ADMINISTRATORCOUNT = "AdministratorCount";
		public static final String GROUPNICKNAME = "groupNickName";
		public static final String ROLE = "role";
		/**
		 * Same value as the outer MEMBERID and GROUPID keys.
		 */
		public static final String MEMBERID = "memberId";
		public static final String USERNAME = "userName";
		public static final String USERID = "userId";
		public static final String USERICON = "userIcon";
		public static final String UGR_PK = "ugr_pk";
		public static final String BODY = "body";
		public static final String GROUPID = "groupId";
	}
	
	//动态交易申请表字段
	public class DynamicTransactionFieid {
		/**
		 * Same value as the outer FORM_ID.
		 */
		public static final String FORM_NO = "formNo";
		public static final String FIEIDS_ARRAY = "fieidsArray";
		public static final String FIEIDS_NAME = "fieidsName";
		public static final String FIEIDS_NO = "fieidsNo";
		public static final String FIEIDS_TYPE = "fieidsType";
		public static final String FIEIDS_VALUE = "fieidsValue";
		public static final String FIEIDS_HIDDEN = "fieidsHidden";
		public static final String FIEIDS_SORT = "fieidsSort";
		public static final String PROCESS_NO = "processNo";
		public static final String PROCESS_NAME = "processName";
		public static final String PROCESS_TYPE = "processType";
		public static final String PROCESS_SORT = "processSort";
		public static final String REQUIRED_FIEIDS = "requiredFieids";
	}
	public static final String FORM_ID = "formNo";
	//客户拜访常量
	public static final String PLANSTATUS = "planStatus";//拜访信息字段（计划内客户）
	
	public static final String PERSONNELNO = "personnelNo";//客户ID
	public static final String VISITNO = "visitNo";//回复的ID
	public static final String MSGID = "msgId";//讨论组消息ID
	/**
	 * Its value "date" matches SalemanConstants.DATE, not the outer DATE.
	 */
	public static final String VISITDATE = "date";//拜访日期
	
	/**
	 * LNG and LAT send short coordinate keys; LATITUDE and LONGITUDE below send the full words, so
	 * each request needs the pair that matches it.
	 */
	public static final String LNG = "lng";//经度
	public static final String LAT = "lat";//纬度 
	public static final String POSITION = "position";//位置
	public static final String CAN_BROWSE = "canBrowse" ;//权限
	public static final String SHOPTYPE = "shopType";

	//客户拜访常量
	public static final String VERIFICATIONPRIMARYJSON = "primaryJson";//审核结果(主管)
	public static final String SESSIONVALUE = "sessionValue" ;//SESSIONVALUE
    public static final String ASPNETSESSIONVALUE = "aspnetsessionValue" ;//ASPNETSESSIONVALUE
	public static final String NETSTATUS = "netStatus"; 
	//客户拜访id字段
	public static final String PERSONALNO = "personalNo";//拜访时候用户ID

	public static final String DAILY_JSPN = "dailyJson";//日报字段（）
	public static final String WEEKLY_JSPN = "weekJson";//周报字段（）

	public static final String CLOUDNAME = "cloudName";
	public static final String CLOUDPSW = "cloudPsw";
	public static final String K3NAME = "k3Name";
	public static final String K3PSW = "k3Psw";
	//是否登录入口
	public static final String LOGIN_PUBLIC = "login";//登录入口
	public static final String LOGIN_COMPANY = "enterpriseLogin";//第一次登录入口
	public static final String PROMOTIONJSON = "promotionJson";//促销json
	
	//登录信息回调
	public static final String NEAR_CLEAR_PERSONAL_INFO = "friend/clearPosition.ctl";//清除定位信息
	/**
	 * These are relative paths with no leading slash, meant to follow SERVER, which ends in "/";
	 * for example SERVER + NEAR_CLEAR_PERSONAL_INFO ends in "/jstx/friend/clearPosition.ctl".
	 */
	public static final String NEAR_NONELOGIN_PEOPLE = "social/virtual/nearbyPersons";//未登录查询附近的人
	//封装返回信息字段
	public static final String InterfaceSign = "interfaceSign";//标识
	
	public static final String OPTYPESIGN = "opTypeSign";//标识
	public static final String OPERATECONTENT = "operateContent";//操作内容
	//广播标记
	public static final String UPDATE_TYPE = "type" ;
	
	//MINA广播操作类型标识
	public static final int LOGIN_MINA_SUCCESS = 0x1001;
	/**
	 * LOGIN_MINA_SUCCESS to LOGIN_MINA_BUSINSS_FAIL run consecutively from 0x1001 to 0x1004 (4097
	 * to 4100), which keeps them apart from the small message codes 1 to 7.
	 */
	public static final int LOGIN_MINA_FAIL = 0x1002;
	public static final int LOGIN_MINA_EXIT = 0x1003;
	public static final int LOGIN_MINA_BUSINSS_FAIL = 0x1004;
	
	public static final String LATITUDE = "latitude"; // 纬度
	public static final String LONGITUDE = "longitude"; // 经度
	
	//工作计划
	public static final String FINISHTIME = "finishTime";//计划完成时间
	public static final String PRIJECTNO = "projectNo";//项目编号
	public static final String PLANTITLE = "taskContent";//工作内容
	public static final String VEHICLENAME = "taskTraffic";//交通工具
	public static final String IMPORTANCETYPE = "taskImportance";//紧急程度
	/**
	 * Sends "dealDate", while DEALDATE below sends "taskDate"; the names and values cross over, so
	 * the constant must be chosen by the key the server expects.
	 */
	public static final String DATE = "dealDate";
	public static final String TYPESIGN = "taskType";//主要工作，简易工作
	
	
	/**
	 * USER_AISINNUM and USERAIS are different keys, "aisinnum" and "userAisinNum".
	 */
	public static final String USER_AISINNUM = "aisinnum";
	public static final String USERAIS = "userAisinNum";
	
	//拜访计划
	public static final String BEFOREDATE = "beforeDate";//截至日期之前（包含历史）
	public static final String AFTERDATE = "afterDate";//时间之后（包含这一天）
	public static final String STARTDATE = "startDate";//起始日期
	public static final String ENDDATE = "endDate";//结束日期
	public static final String PLANNO = "planNo";//计划编号
	public static final String PLANCONTENT = "planContent";//拜访内容
	public static final String DEALDATE = "taskDate";//计划时间（拜访时间）
	public static final String VISTIDATA = "vistiDate";//拜访时间（已经拜访）
	public static final String EXPECTEDDATE = "expectedDate";//预计完成时间
	public static final String VISITPIC = "visitPic";//拜访照片
	public static final String DETAILJSON = "detailJson";//拜访内容（已经拜访）
	
	public static final String PARTNERNO = "partnerNo";//查看所有的拜访计划客户ID
	public static final String SALESMANNO = "salesmanNo";//业务员 员工号
	public static final String VISITNAME = "visitName";//拜访客户名称/合作伙伴名称 

	//已拜访列表显示
	public static final int[] ALREADY_VISIT_LAYOUTIDS = new int[] {
		R.layout.item_end_customer_head,
		R.layout.item_common_tv_75w51h,
		R.layout.item_common_tv_60w51h,
		R.layout.item_common_tv_60w51h,
		R.layout.item_common_tv_60w51h,
		R.layout.item_common_tv_100w51h };
	
	//拜访计划列表显示页面的控件显示
	public static final int[] PLAN_VISIT_LAYOUTIDS = new int[] {
		R.layout.item_end_customer_head,
		R.layout.item_end_customer_visit_status,
		R.layout.item_end_customer_check,
		R.layout.item_end_customer_check,
		R.layout.item_end_customer_check,
		R.layout.item_end_customer_check,
		R.layout.item_end_customer_other };
	
	
}
