/*
 * Keeps the app's local SQLite store. One helper, normally reached through getInstance, creates a
 * fixed set of tables on first open and adds two of them when upgrading from an older version. It
 * also offers generic query, insert, update, delete and execSQL calls that open the helper's
 * connection and close it again. A second group of methods manages the contact tables user_friend
 * and new_user_friend through the cached connection from getMdb. In those tables is_flag holds a
 * request state: the apply path writes ADD_NO, and the success path moves rows to ADD_YES in both
 * tables.
 */
package com.dorvonor.china.jstx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper subclass. getInstance is the shared entry point, but the public constructor
 * also lets callers build separate helpers, each with its own connection.
 */
public class DataBase extends SQLiteOpenHelper {
	/**
	 * Static and reassigned by the constructor, so its value depends on whether a DataBase has
	 * already been built in this process.
	 */
	private static String DATABASE_NAME = "jstx_project.db";
	/**
	 * Version handed to SQLiteOpenHelper. When a stored database has a lower version, onUpgrade
	 * runs with the old number, and its switch handles only old versions 0 to 5.
	 */
	private static final int DATABASE_VERSION = 6;

	public static final String TB_USERSETTING = "tb_usersetting";// 用户设置信息
	public static final String CARGUARD_CHAT = "jstx_chat";// 聊天记录
	public static final  String USER_FRIEND = "user_friend";
	public static final  String New_USER_FRIEND = "new_user_friend";
	public static final String searchHistory="user_search_history";//搜索历史
	/**
	 * Filled lazily by getMdb and used by every contact method below. Their statements, including
	 * those inside the insertFriends and insertNewFriends transactions, therefore run on one
	 * connection.
	 */
	public SQLiteDatabase mDatabase = null;
	/**新增表结构 **/
	public static final  String SCHEDULE = "SCHEDULE";//日程
	public static final String ALARMS = "alarms";//闹铃
	public static final String AGREEOROPPOSE = "jstx_agree_or_oppose";//赞或反对记录
	public static final String ZZJG = "jstx_zzjg";//组织机构
	public static final String MINISEC = "jstx_minisec";//小秘书
	public static final String CircleMsg = "jstx_circlemsg";//圈子消息
	/**
	 * 单例模式
	 * */
	private static DataBase mDaoBaseInstance = null;

	/**
	 * 初始化DataBase
	 *
	 * @param context
	 *            上下文
	 */
	public static DataBase getInstance(Context context) {
		// Created on the first call only; later calls return the same instance and ignore the
		// context they pass. There is no locking around this check.
		if (mDaoBaseInstance == null) {
			mDaoBaseInstance = new DataBase(context);
		}
		return mDaoBaseInstance;
	}

	public DataBase(Context context) {
		// The name passed here is read before the branch below runs, so this helper opens whatever
		// DATABASE_NAME held at this moment; the reassignment only changes what a later
		// construction passes. SQLiteOpenHelper resolves a bare file name such as jstx_project.db
		// inside the app's private database directory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DebugLog.logd("DATABASE", "DATABASE_NAME:" + DATABASE_NAME);
			// When external storage is mounted, the name becomes an absolute path under the
			// storage root, and the parent directory is prepared so a helper built later can open
			// a file there. A root R gives R/android/data/jstx_project.db. Otherwise the plain
			// file name is kept.
			if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				Log.d("tag","sdcard不可用!");
				DATABASE_NAME = "jstx_project.db";
			}else{
				DATABASE_NAME = android.os.Environment.getExternalStorageDirectory().getPath()+"/android/data/"+ "jstx_project.db";
				File f = new File(DATABASE_NAME);
			// mkdirs runs only when the directory is missing, and its boolean result is not
			// checked.
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}

		}
	}
		
	/**
	 * Called by SQLiteOpenHelper only when the file has no schema yet (version 0). Each creator
	 * below catches its own SQL errors, so one failing statement does not stop the tables after
	 * it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("excute-------SQLiteDatabase----");
		createUserSettingTable(db); // 建立表
		createChatTable(db);
		createFriendTable(db);
		createNewFriendTable(db);
		creatAgreeOrOppose(db);
		creatAlarms(db);
		creatZzjg(db);
		creatMinisec(db);
		creatCircleMSg(db);
		createVerfication(db);
		createAdminInform(db);
		// Creates the table named schedule. SQLite table names ignore case, so the SCHEDULE
		// constant refers to this same table.
		createScheduleTable(db);//创建日程表
		creatUserSearchHistory(db);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/***新增表 **/
	public void createAdminInform(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeat call a no-op rather than an error. This public method can
		// therefore run again on a database that already has the table.
		String admin_inform = "CREATE TABLE IF NOT EXISTS admin_inform(_id INTEGER PRIMARY KEY AUTOINCREMENT, preparefield1 VARCHAR,preparefield2 VARCHAR,user_id VARCHAR,json TEXT)";
		try {
			db.execSQL(admin_inform);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}
	/**
	 * 创建日程提醒的表格
	 * @param db
	 */
	public void createScheduleTable(SQLiteDatabase db){
		// Reached from both onCreate and onUpgrade; IF NOT EXISTS keeps the second route harmless
		// on a database that already holds the table.
		String schedule_sql = "CREATE TABLE IF NOT EXISTS schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id VARCHAR, schedule_id VARCHAR, calendarId VARCHAR,title VARCHAR,content VARCHAR,startTime VARCHAR,endTime VARCHAR,time VARCHAR,miniNum INTEGER,num INTEGER,pre_time INTEGER,calendarStatus INTEGER,scheduleType VARCHAR,status INTEGER,jsonData VARCHAR,obligate1 VARCHAR,obligate2 VARCHAR,obligate3 VARCHAR)";
		try {
			db.execSQL(schedule_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}

	private void createVerfication(SQLiteDatabase db) {
		// The json column is never filled by insertVerficationprimary, which writes only the three
		// other data columns.
		String verfication = "CREATE TABLE IF NOT EXISTS verfication(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId VARCHAR,createtime VARCHAR,activitytime VARCHAR,json VARCHAR)";
		try {
			db.execSQL(verfication);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}


	/**
	 * SQLite does not enforce the length in char(n), so the 32 on these columns is no size limit,
	 * and every column here has text affinity.
	 */
	private void createUserSettingTable(SQLiteDatabase db) {
		// 用户设置表(消息免打扰等)
		// [type类型:0单聊 1群聊]
		String usersetting_sql = "create table IF NOT EXISTS " + TB_USERSETTING
				+ "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type char(2),isNotifi char(2)," + "isTalkSetTop char(2),"
				+ "talkBgUrl char(32)," + "talkContent char(32),"
				+ "talkCount char(32)," + "talkerIconUrl char(32),"
				+ "groupId char(32)," + "talkId char(32),"
				+ "talkTime char(32)," + "userId char(32),"
				+ "companyId char(32)," + "talkTitle char(32),"
				+ "obligate1 text," + "obligate2 text,"
				+ "obligate3 text," + "isOffice text"
				+ ");";
		DebugLog.logi(usersetting_sql);
		try {
			db.execSQL(usersetting_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}

	/**
	 * 创建聊天表
	 * @param db
	 */
	private void createChatTable(SQLiteDatabase db) {
		
		// issee is the only column with a default, so rows inserted without it read back as '1'.
		// Lengths such as content varchar(200) are not enforced by SQLite.
		String chat_sql = "create table IF NOT EXISTS  " + CARGUARD_CHAT
				+ "(" + "chatid" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msguuid varchar(128)," + "userid varchar(32),"
				+ "targetid varchar(32)," + "msgtype integer,"
				+ "chattype integer," + "type integer," + "headurl varchar(32) ,"
				+ "username varchar(32) ," + "time varchar(32),"
				+ "content varchar(200) ," + "status integer,"
				+ "sreqid varchar(128)," + "manyChatId varchar(32),"
				+ "voiceTime varchar(32)," + "companyId varchar(32),"
				+ "filetype varchar(32)," + "filepath varchar(200) ,"
				+ "viewType integer,"
				+ "approval text,"
				+ "isapproval text,"
				+ "oppose text,"
				+ "isoppose text,"
				+ "comment text,"
				+ "failComment text,"
				+ "obligate1 text,"
				+ "obligate2 text,"
				+ "obligate3 text,"
				+ "isOffice text,"
				+ "issee text default '1'"
				+");";
		DebugLog.loge(chat_sql);
		try {
			db.execSQL(chat_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}
	
	private void creatAgreeOrOppose(SQLiteDatabase db) {
		// The key column is named chatid like the chat table's key, but here it only numbers this
		// table's own rows.
		String agree_sql = "create table IF NOT EXISTS  " + AGREEOROPPOSE
				+ "(chatid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "groupId varchar(32),"
				+ "userId varchar(32),"
				+ "msgId varchar(32),"
				+ "targetId varchar(32),"
				+ "targetName varchar(32)"
				+");";
		DebugLog.loge(agree_sql);
		try {
			db.execSQL(agree_sql);
		} catch (SQLException e) {
			DebugLog.logi(e.toString());
		} finally {
		}
	}


	//闹铃的表添加个id
	private void creatAlarms(SQLiteDatabase db) {
		// Any failure is swallowed with nothing logged, and a failed CREATE also skips both
		// inserts.
		try {
			// _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
			// deleted row.
			db.execSQL("create table IF NOT EXISTS alarms (" +
					"_id INTEGER PRIMARY KEY," +
					"hour INTEGER, " +
					"minutes INTEGER, " +
					"daysofweek INTEGER, " +
					"alarmtime INTEGER, " +
					"enabled INTEGER, " +
					"vibrate INTEGER, " +
					"message TEXT, " +
					"alert TEXT);");

			// Adds two seed rows, at 8:30 and 9:00, both disabled (enabled 0) with vibrate set to
			// 1 and empty message and alert. They are added every time this method runs, and only
			// onCreate calls it. The written 00 is just the integer 0.
			String insertMe = "INSERT INTO alarms " +
					"(hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert) " +
					"VALUES ";
			db.execSQL(insertMe + "(8, 30, 31, 0, 0, 1, '', '');");
			db.execSQL(insertMe + "(9, 00, 96, 0, 0, 1, '', '');");
		} catch (Exception e) {

		}
	}

	private void creatZzjg(SQLiteDatabase db) {
		try {
			// Unlike the earlier creators, failures here are dropped without any logging.
			String agree_sql = "create table IF NOT EXISTS  " + ZZJG
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "text text,"
					+ "cId text,"
					+ "pId text,"
					+"imgIcon text,"
					+"userStatus text,"
					+"userId text,"
					+ "obligate1 text,"
					+ "obligate2 text,"
					+ "obligate3 text"
					+");";
			db.execSQL(agree_sql);
		} catch (Exception e) {

		}
	}


	    /**
	 * 创建小秘书记录
	 * @param db
	 */
	private void creatMinisec(SQLiteDatabase db) {
		try {
			String minisec_sql = "create table IF NOT EXISTS  " + MINISEC
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "UserID text,"
					+ "Type text,"
					+ "Content text,"
					+ "Count text,"
					+ "Time text,"
					+ "TalkSetTop text,"
					+ "Title text,"
					+ "obligate1 text,"
					+ "obligate2 text,"
					+ "obligate3 text"
					+ ");";
			DebugLog.loge(minisec_sql);
			db.execSQL(minisec_sql);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 创建企业圈
	 * @param db
	 */
	private void creatCircleMSg(SQLiteDatabase db) {
		try {
			// Column names here, including conten, must be used exactly as written by any code
			// that reads or writes this table.
			String minisec_sql = "create table IF NOT EXISTS  " + CircleMsg
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "agree text,"
					+ "conten text,"
					+ "friendId text,"
					+ "groupId text,"
					+ "msg text,"
					+ "time text,"
					+ "type text,"
					+ "userId text,"
					+ "msgId text,"
					+ "obligate1 text,"
					+ "obligate2 text,"
					+ "obligate3 text"
					+ ");";
			DebugLog.loge(minisec_sql);
			db.execSQL(minisec_sql);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * 创建搜索好友的历史记录
	 * @param db
	 */
	private void creatUserSearchHistory(SQLiteDatabase db){
		try{
			// createTime and userId have integer affinity, unlike the text columns of the other
			// tables. This table is also created by onUpgrade when the old version is 0 to 4.
			String history="create table IF NOT EXISTS  " + searchHistory
					+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "uniqueNo text,"
						+"searchName text,"
						+"createTime integer,"
						+"userId integer,"
						+"obligate1 text,"
						+"obligate2 text,"
						+"obligate3 text,"
						+"obligate4 text,"
						+"obligate5 text,"
						+"obligate6 text"+
					");";
			DebugLog.loge(history);
			db.execSQL(history);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public synchronized  void execSQL(String sql)
	{
		// Each call opens the helper's writable connection and closes it in finally, so statements
		// that must run inside a getMdb transaction cannot go through here. SQL errors are printed
		// and swallowed, and the caller gets no sign of failure.
		SQLiteDatabase db = getWritableDatabase();
		Log.i("execSQL", sql);
		System.out.println("execSQL: " + sql);

		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	/**
	 * 普通查询
	 *
	 * @param table
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return
	 */
	public synchronized  Cursor query(String table, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);

		String orderBy = null;
		// TextUtils.isEmpty treats both null and "" as empty. Either one leaves orderBy null, so
		// the query has no ORDER BY clause.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);
			// getCount makes the cursor run the query at this point rather than on the caller's
			// first move.
			DebugLog.logd("c.getCount()=" + c.getCount());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The connection stays open whenever a cursor is returned, because the cursor reads
			// from it, and the caller must close that cursor. The connection is closed only when
			// no cursor was made, and the method then returns null.
			if (c == null) {
				db.close();
			}
		}
		return c;
	}



	/**
	 * 插入数据
	 * @param table 表格名字
	 * @param initialValues ContentValues
	 * @return
     */
	public synchronized  long insert(String table, ContentValues initialValues) {
		ContentValues values;
		// A copy is inserted, so the caller's ContentValues is left unchanged, and null becomes an
		// empty set. With no columns and a null nullColumnHack, SQLiteDatabase.insert fails and
		// returns -1.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = getWritableDatabase();
		// Stays -1 both when insert reports failure and when it throws; otherwise it holds the new
		// row id.
		long rowId = -1;
		try {
			rowId = db.insert(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("rowId =" + rowId);
		return rowId;
	}

	/**
	 * 刪除数据
	 * @param table 表格名字
	 * @param selection 刪除條件
	 * @param selectionArgs where 替換值
     * @return
     */
	public synchronized int delete(String table, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// Stays -1 only if delete throws; otherwise it is the number of rows removed. A null
		// selection removes every row of the table.
		int count = -1;
		try {
			count = db.delete(table, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("count =" + count);
		return count;
	}

	/**
	 * 數據更新
	 * @param table 表格名字
	 * @param values ContentValues 更新內容
	 * @param selection 更新條件
	 * @param selectionArgs where 后替換值
     * @return
     */
	public synchronized int update(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// Stays -1 only if update throws; 0 means no row matched the selection.
		int count = -1;
		try {
			count = db.update(table, values, selection, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		DebugLog.logd("count =" + count);
		return count;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases fall through. From old versions 0 to 4 both the search history and the
		// schedule tables are created; from 5 only the schedule table is. Example: an install at
		// version 3 opened with version 6 runs creatUserSearchHistory, then createScheduleTable.
		// Any other old version changes nothing.
		if(newVersion > oldVersion){
			switch (oldVersion){
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					creatUserSearchHistory(db);
				case 5:
					createScheduleTable(db);
					break;
			}
		}
	}


	private void createFriendTable(SQLiteDatabase db) {
		// Same column list as new_user_friend. getFriendValues feeds both tables, so a column
		// change has to be made in both creators.
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS  ")
				.append(USER_FRIEND)
				.append("(")
				.append("friend_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("from_user_id").append(" varchar(30),")
				.append("user_nick_name").append(" varchar(30),")
				.append("user_area").append(" varchar(30),")
				.append("user_icon").append(" varchar(30),")
				.append("user_id").append(" varchar(30),")
				.append("user_mobile_phone").append(" varchar(30),")
				.append("user_name").append(" varchar(30),")
				.append("is_flag").append(" varchar(30),")
				.append("user_sex").append(" varchar(30),")
				.append("mina_id").append(" varchar(30),")
		.append("remark_name").append(" varchar(30),")
		.append("content").append(" varchar(30));");
		System.out.println(sb.toString());
		try {
			db.execSQL(sb.toString());
			
		} catch (SQLException e) {
			e.printStackTrace();
			DebugLog.logi(e.toString());
		} finally {
		}
	}

	private void createNewFriendTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS  ")
				.append(New_USER_FRIEND)
				.append("(")
				.append("friend_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("from_user_id").append(" varchar(30),")
				.append("user_nick_name").append(" varchar(30),")
				.append("user_area").append(" varchar(30),")
				.append("user_icon").append(" varchar(30),")
				.append("user_id").append(" varchar(30),")
				.append("user_mobile_phone").append(" varchar(30),")
				.append("user_name").append(" varchar(30),")
				.append("is_flag").append(" varchar(30),")
				.append("user_sex").append(" varchar(30),")
				.append("mina_id").append(" varchar(30),")
				.append("remark_name").append(" varchar(30),")
				.append("content").append(" varchar(30));");
		System.out.println(sb.toString());
		try {
			db.execSQL(sb.toString());
			
		} catch (SQLException e) {
			e.printStackTrace();
			DebugLog.logi(e.toString());
		} finally {
		}
	}

	/**
	 * Upsert keyed on user_id plus the current user's id from the "userid" preference.
	 * ifFriendExsit and updateFriend both use the preference rather than vo.getFromUserId, and
	 * getFriendValues stamps the same id, so the pair stays unique for rows written here.
	 */
	public void insertFriend(FriendModel vo) {
		if (ifFriendExsit(vo)) {
			updateFriend(vo);
		} else {
			getMdb().insert(USER_FRIEND, null, getFriendValues(vo));
		}
	}

	public void updateFriend(FriendModel vo) {
		System.out.println("执行了  updata------------");
		// Overwrites every column put by getFriendValues, including is_flag, which falls back to
		// ADD_YES when vo has none. remark_name is left as stored when vo has neither dept nor
		// job.
		getMdb().update(USER_FRIEND, getFriendValues(vo),
				"user_id" + " = ? and " + "from_user_id" + " = ? ",
				new String[] { vo.getUserid(),
						SharedPrefereceHelper.getString("userid", "") });
	}

	public void insertFriends(List<FriendModel> voList) {
		// An empty list does nothing. Each insertFriend call gets the cached connection from
		// getMdb, so all rows join one transaction and are committed together.
		if (voList.size() > 0) {
			getMdb().beginTransaction();

			for (FriendModel vo : voList) {
				insertFriend(vo);

			}
			getMdb().setTransactionSuccessful();
			getMdb().endTransaction();
		}
	}

	public List<FriendModel> selectFriendListIfNoWifi() {
		String fromUserId = SharedPrefereceHelper.getString("userid", "");
		List<FriendModel> list = new ArrayList<FriendModel>();
		
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		sb.append("select ").append(" * ").append(" from ")
				.append(USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? ");
		try {
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { fromUserId });
			// from_user_id is set from the preference rather than read from the row, since the
			// WHERE already fixes it. user_name and user_mobile_phone are not read into the model.
			while (cursor.moveToNext()) {
				FriendModel fm = new FriendModel();
				fm.setFromUserId(fromUserId);
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				fm.setUserSex(cursor.getString(cursor
						.getColumnIndex("user_sex")));
				fm.setUserArea(cursor.getString(cursor
						.getColumnIndex("user_area")));
				list.add(fm);
			}

		} catch (Exception e) {
			// Any error ends the loop and returns the rows read so far; the result is never null.
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public List<FriendModel> selectAddFriendListIfNoWifi() {
		String fromUserId = SharedPrefereceHelper.getString("userid", "");
		List<FriendModel> list = new ArrayList<FriendModel>();
		
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		// is_flag <> 'ADD_NO' keeps accepted contacts and any other non-null flag. Rows with a
		// NULL is_flag are excluded too, because a comparison with NULL is not true in SQL.
		sb.append("select ").append(" * ").append(" from ")
				.append(USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? and ")
				.append("is_flag").append(" <> ? ");
		try {
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { fromUserId, "ADD_NO" });
			// Unlike selectFriendListIfNoWifi, this maps user_name but not content, user_sex or
			// user_area.
			while (cursor.moveToNext()) {
				FriendModel fm = new FriendModel();
				fm.setFromUserId(fromUserId);
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				System.out.println("这是用户头像  "+fm.getUserIcon());
				fm.setUsername(cursor.getString(cursor
						.getColumnIndex("user_name")));
				list.add(fm);
			}

		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	public FriendModel getFriendModel(FriendModel vo) {
		Cursor cursor = null;
		FriendModel fm = null;
		// Keys on vo.getFromUserId, not the preference, and accepts only ADD_YES rows. Returns the
		// first match, or null when there is none or the query fails.
		String sql = "select * from " + USER_FRIEND + " where "
				+ "from_user_id" + " = ? and " + "user_id"
				+ " = ? and " + "is_flag" + " = ? ";
		try {
			cursor = getMdb().rawQuery(
					sql,
					new String[] { vo.getFromUserId(), vo.getUserid(),
							"ADD_YES" });
			if (cursor.moveToFirst()) {
				fm = new FriendModel();
				fm.setFromUserId(cursor.getString(cursor
						.getColumnIndex("from_user_id")));
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				System.out.println("这是用户头像  "+fm.getUserIcon());
				fm.setUsername(cursor.getString(cursor
						.getColumnIndex("user_name")));

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fm;
	}

	public void updateFriendInfo(UserVo vo) {

	}
	

	/**
	 * 通过user_friend表判断联系人数据是否加载 表中是否有数据
	 * @param vo
	 * @return true 为有 false为无 
	 */
	public boolean ifFriendExsit(FriendModel vo) {
		Cursor cursor = null;
		// Matches any is_flag, and any exception yields false. The owner id comes from the
		// preference, whereas ifNewFriendExsit and isFriendSu use vo.getFromUserId, so the checks
		// agree only when vo carries the current user's id.
		String sql = "select * from " + USER_FRIEND + " where "
				+ "from_user_id" + " = ? and " + "user_id"
				+ " = ? ";
		try {
			cursor = getMdb()
					.rawQuery(
							sql,
							new String[] {
									SharedPrefereceHelper.getString("userid",
											""), vo.getUserid() });
			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private ContentValues getFriendValues(FriendModel fm) {
		ContentValues values = new ContentValues();
		// from_user_id always comes from the preference; vo.getFromUserId is not used here.
		values.put("from_user_id",
				SharedPrefereceHelper.getString("userid", ""));
		values.put("user_nick_name", fm.getUserNickName());
		values.put("user_area", fm.getUserArea());
		System.out.println("getFriendValues 这是用户头像  "+fm.getUserIcon());
		values.put("user_icon", fm.getUserIcon());
		values.put("user_id", fm.getUserid());
		values.put("user_mobile_phone", fm.getUserMobilephone());
		// 部门或职位任一不为空时记录为“部门/职位”
		if (!Tool.isEmpty(fm.getDept()) || !Tool.isEmpty(fm.getJob())) {
			values.put("remark_name", (Tool.isEmpty(fm.getDept()) ? "" : fm.getDept()) + "/"
					+ (Tool.isEmpty(fm.getJob()) ? "" : fm.getJob()));
		}

		values.put("user_name", fm.getUsername());
		values.put("user_sex", fm.getUserSex());
		values.put("content", fm.getContent());
		// A null or empty flag defaults to ADD_YES, so a model without a flag is stored as an
		// accepted contact.
		if (fm.getIsFlag() != null && !"".equals(fm.getIsFlag())) {
			values.put("is_flag", fm.getIsFlag());
		} else {
			values.put("is_flag", "ADD_YES");
		}
		values.put("mina_id", fm.getMinaId());
		return values;
	}

	public void deleteFriend(FriendModel vo) {
		System.out.println("deleteFriend -------------");
		// Removes one contact of the current user only. The no-argument deleteFriend below clears
		// the table for every user.
		getMdb().delete(
				USER_FRIEND,
				"user_id" + " = ? and " + " " + "from_user_id"
						+ " = ? ",
				new String[] {
						vo.getUserid(),
						SharedPrefereceHelper.getString("userid", "") });
	}

	public void deleteFriend() {
		System.out.println("deleteFriend -------------");
		// A null selection deletes every row, whatever its from_user_id.
		getMdb().delete(USER_FRIEND, null, null);
	}

	/**
	 * Returns one cached writable connection for the friend methods. The generic execSQL, insert,
	 * delete and update close the helper's database in finally, and query does so when it fails.
	 * SQLiteOpenHelper hands out
	 * that same instance, so the cached handle may already be closed here. The isOpen check
	 * reopens it instead of returning a closed handle.
	 */
	public SQLiteDatabase getMdb() {
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				return mDatabase;
			} else {
				mDatabase = getWritableDatabase();
				return mDatabase;
			}
		} else {
			mDatabase = getWritableDatabase();
			return mDatabase;
		}

	}

	public void delete(FriendModel user) {
		// Goes through the generic delete, which closes the shared connection. It matches user_id
		// only, so the contact is removed for every owner.
		delete(DataBase.USER_FRIEND, "user_id = ?",
				new String[] { user.getUserid() });
	}

	public void deletes(List<FriendModel> voList,String userarea) {
		// Only each model's from_user_id is used. Models that share an owner repeat the same
		// delete, and every repeat after the first removes nothing. Each call opens and closes the
		// connection.
		for (int i = 0; i < voList.size(); i++) {
			FriendModel user = voList.get(i);
			delete(DataBase.USER_FRIEND, "from_user_id = ? and user_area = ?",
					new String[] { user.getFromUserId(),userarea });
		}
	}

	// 等待添加好友
	public void insertNewFriend(FriendModel vo) {
		// The existence check keys on vo.getFromUserId, while the update and the stored row use
		// the preference id, as described at ifFriendExsit.
		if (ifNewFriendExsit(vo)) {
			updateNewFriend(vo);
		} else {
			getMdb().insert(New_USER_FRIEND, null, getFriendValues(vo));
		}
	}

	public void updateNewFriend(FriendModel vo) {
		System.out.println("执行了  updata------------");
		getMdb().update(New_USER_FRIEND, getFriendValues(vo),
				"user_id" + " = ? and " + "from_user_id" + " = ? ",
				new String[] { vo.getUserid(),
						SharedPrefereceHelper.getString("userid", "") });
	}

	public void insertNewFriends(List<FriendModel> voList) {
		// An empty list does nothing; otherwise all inserts share one transaction on the getMdb
		// connection, as in insertFriends.
		if (voList.size() > 0) {
			getMdb().beginTransaction();

			for (FriendModel vo : voList) {
				insertNewFriend(vo);

			}
			getMdb().setTransactionSuccessful();
			getMdb().endTransaction();
		}
	}

	// 添加好友请求
	public void insertFriendApply(FriendModel vo) {
		// A contact already accepted (ADD_YES for vo's owner) goes to insertFriendSuccess instead.
		// Otherwise vo itself is switched to ADD_NO, which the caller will see, and the row is
		// added to each table that lacks it. Rows already present keep their flag.
		if (isFriend(vo)) {
			insertFriendSuccess(vo);
		} else {
			vo.setIsFlag("ADD_NO");
			ContentValues values = getFriendValues(vo);
			if (!ifFriendExsit(vo)) {
				getMdb().insert(USER_FRIEND, null, values);
			}
			if (!ifNewFriendExsit(vo)) {
				getMdb().insert(New_USER_FRIEND, null, values);
			}
		}
	}

	public List<FriendModel> selectNewFriendListIfNoWifi() {
		String fromUserId = SharedPrefereceHelper.getString("userid", "");
		List<FriendModel> list = new ArrayList<FriendModel>();
		
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		sb.append("select ").append(" * ").append(" from ")
				.append(New_USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? ");
		try {
			// Same mapping as selectFriendListIfNoWifi, read from new_user_friend; errors are also
			// written to the Android log.
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { fromUserId });
			while (cursor.moveToNext()) {
				FriendModel fm = new FriendModel();
				fm.setFromUserId(fromUserId);
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				fm.setUserSex(cursor.getString(cursor
						.getColumnIndex("user_sex")));
				fm.setUserArea(cursor.getString(cursor
						.getColumnIndex("user_area")));
				list.add(fm);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DataBase", "Exception========================"
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 判断 New_USER_FRIEND 表中是否存在好友记录
	 * @param vo
	 * @return
     */
	public boolean ifNewFriendExsit(FriendModel vo) {
		Cursor cursor = null;
		String sql = "select * from " + New_USER_FRIEND + " where "
				+ "from_user_id" + " = ? and " + "user_id"
				+ " = ? ";
		try {
			cursor = getMdb().rawQuery(sql,
					new String[] { vo.getFromUserId(), vo.getUserid() });
			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	public List<FriendModel> selectAddNewFriendListIfNoWifi() {
		String fromUserId = SharedPrefereceHelper.getString("userid", "");
		List<FriendModel> list = new ArrayList<FriendModel>();
		
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		sb.append("select ").append(" * ").append(" from ")
				.append(New_USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? and ")
				.append("is_flag").append(" <> ? ");
		try {
			// Same ADD_NO filter and mapping as selectAddFriendListIfNoWifi, applied to
			// new_user_friend.
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { fromUserId, "ADD_NO" });
			while (cursor.moveToNext()) {
				FriendModel fm = new FriendModel();
				fm.setFromUserId(fromUserId);
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				System.out.println("这是用户头像  "+fm.getUserIcon());
				fm.setUsername(cursor.getString(cursor
						.getColumnIndex("user_name")));
				list.add(fm);
			}

		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public void deleteNewFriend() {
		System.out.println("deleteFriend -------------");
		// Clears new_user_friend for every user, not just the current one.
		getMdb().delete(New_USER_FRIEND, null, null);
	}

	public FriendModel selectFriendByPhone(String phone) {
		Cursor cursor = null;
		FriendModel fm = null;
		StringBuffer sb = new StringBuffer();
		// The phone is compared with user_name, not user_mobile_phone. DISTINCT folds duplicate
		// rows, but only the first row is mapped. content, user_area, user_sex and
		// user_mobile_phone are selected but not put into the model, and the method returns null
		// when nothing matches.
		sb.append("select ").append("DISTINCT ").append("user_id")
				.append(",").append("from_user_id").append(",")
				.append("is_flag").append(",").append("mina_id")
				.append(",").append("remark_name").append(",")
				.append("user_area").append(",").append("content")
				.append(",").append("user_icon").append(",")
				.append("user_mobile_phone").append(",")
				.append("user_name").append(",")
				.append("user_nick_name").append(",")
				.append("user_sex").append(" from ")
				.append(USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? and ")
				.append("user_name").append(" = ? ");
		try {
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { SharedPrefereceHelper.getString("userid",
							""), phone });
			if (cursor.moveToFirst()) {
				fm = new FriendModel();
				fm.setFromUserId(cursor.getString(cursor
						.getColumnIndex("from_user_id")));
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				System.out.println("这是用户头像  "+fm.getUserIcon());
				fm.setUsername(cursor.getString(cursor
						.getColumnIndex("user_name")));

			}

		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return fm;
	}

	public boolean isFriend(FriendModel vo) {
		Cursor cursor = null;
		// Requires is_flag ADD_YES for vo's owner and user; isFriendSu below accepts any flag.
		String sql = "select * from " + USER_FRIEND + " where "
				+ "from_user_id" + " = ? and " + "user_id"
				+ " = ? and " + "is_flag" + " = ? ";
		try {
			cursor = getMdb().rawQuery(sql,
					new String[] { vo.getFromUserId(), vo.getUserid(), "ADD_YES" });
			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void insertFriendSuccess(FriendModel vo) {
		// If any row exists in user_friend, both tables are set to ADD_YES for the pair, keyed by
		// the preference id. A missing new_user_friend row is not added in this branch. Otherwise
		// vo's flag is set to ADD_YES and the row is inserted into each table that lacks it.
		if (isFriendSu(vo)) {
			StringBuffer sql = new StringBuffer();
			sql.append("update ")
					.append(USER_FRIEND)
					.append(" set ")
					.append("is_flag")
					.append(" = ")
					.append("'ADD_YES'")
					.append(" where ")
					.append("from_user_id")
					.append(" = ")
					.append("?").append(" and ").append("user_id")
					.append(" = ").append("?");
			Log.d("insertFriendSuccess ", sql.toString());
			// Runs with bind arguments on the getMdb connection, so it stays inside any
			// transaction open there.
			getMdb().execSQL(sql.toString(), new Object[] {
					SharedPrefereceHelper.getString("userid", ""), vo.getUserid() });

			StringBuffer sqlnew = new StringBuffer();
			sqlnew.append("update ")
					.append(New_USER_FRIEND)
					.append(" set ")
					.append("is_flag")
					.append(" = ")
					.append("'ADD_YES'")
					.append(" where ")
					.append("from_user_id")
					.append(" = ")
					.append("?").append(" and ").append("user_id")
					.append(" = ").append("?");
			Log.d("insertFriendSuccess2 ", sqlnew.toString());
			getMdb().execSQL(sqlnew.toString(), new Object[] {
					SharedPrefereceHelper.getString("userid", ""), vo.getUserid() });
		} else {
			vo.setIsFlag("ADD_YES");
			ContentValues values = getFriendValues(vo);
			if (!ifFriendExsit(vo)) {
				getMdb().insert(USER_FRIEND, null, values);
			}
			if (!ifNewFriendExsit(vo)) {
				getMdb().insert(New_USER_FRIEND, null, values);
			}
		}
	}

	public boolean isFriendSu(FriendModel vo) {
		Cursor cursor = null;
		// Any flag counts, and the key is vo.getFromUserId rather than the preference.
		String sql = "select * from " + USER_FRIEND + " where "
				+ "from_user_id" + " = ? and " + "user_id"
				+ " = ? ";
		try {
			cursor = getMdb()
					.rawQuery(sql, new String[] { vo.getFromUserId(), vo.getUserid() });
			if (cursor.moveToFirst()) {
				return true;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void insertVerficationprimary(SQLiteDatabase db,String tablename,String customerId,String createtime,String activitytime){
		// Writes through the caller's connection and table name instead of getMdb. json is left
		// NULL, and the row id from insert, -1 on failure, is dropped.
		ContentValues values = new ContentValues();
		values.put("customerId",customerId);
		values.put("createtime", createtime);
		values.put("activitytime", activitytime);
		db.insert(tablename, null, values);
	}

	/**
	 * 获取圈子列表创建最初的时候生成
	 * @return
     */
	public List<FriendModel> selectCircleList(){
		// Returns the current user's contacts whose user_area is the string "1". Errors stop the
		// loop and return the rows read so far.
		String fromUserId = SharedPrefereceHelper.getString("userid", "");
		List<FriendModel> list = new ArrayList<FriendModel>();
		StringBuffer sb = new StringBuffer();
		Cursor cursor = null;
		sb.append("select ").append(" * ").append(" from ")
				.append(USER_FRIEND).append(" where ")
				.append("from_user_id").append(" = ? ")
				.append("and ")
				.append("user_area")
				.append(" = ? ");
		try {
			cursor = getMdb().rawQuery(
					sb.toString(),
					new String[] { fromUserId, "1" });
			while (cursor.moveToNext()) {
				FriendModel fm = new FriendModel();
				fm.setFromUserId(fromUserId);
				fm.setUserNickName(cursor.getString(cursor
						.getColumnIndex("user_nick_name")));
				fm.setUserid(cursor.getString(cursor
						.getColumnIndex("user_id")));
				fm.setIsFlag(cursor.getString(cursor
						.getColumnIndex("is_flag")));
				fm.setMinaId(cursor.getString(cursor
						.getColumnIndex("mina_id")));
				fm.setRemarkName(cursor.getString(cursor
						.getColumnIndex("remark_name")));
				fm.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				fm.setUserIcon(cursor.getString(cursor
						.getColumnIndex("user_icon")));
				fm.setUserSex(cursor.getString(cursor
						.getColumnIndex("user_sex")));
				fm.setUserArea(cursor.getString(cursor
						.getColumnIndex("user_area")));
				list.add(fm);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DataBase", "Exception========================"
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
