/*
 * Holds only static String constants naming server endpoints and file locations; nothing here
 * makes a request, and the class has no methods or mutable state. The values take three forms:
 * full URLs built by prefixing SysConstants.SERVER or SysConstants.SERVER1; relative paths under
 * "/app/" that start with a slash; and relative paths such as "friend/…" or "chat/…" that mostly
 * lack one. A caller has to join each relative path to a base, and that join must allow for
 * whether the path starts with "/". Several full URLs end in "/" or "=" so that a file name or id
 * can be appended. Some different names hold identical strings, so changing one leaves its twin
 * unchanged.
 */
package com.dorvonor.china.jstx.tools;

/**
 * 在这个类中定义具体的域名 example: 公告 ： 工作志 -》 访问路径 DOMIN / BaseFile 方法
 * 
 */
public class NetConstants {
	/**
	 * 指定域名
	 */
	public static final String DOMIN = ".ctl";
	/**
	 * BAIFANG and DOMIN record the two suffixes the endpoint strings end with: ".htk" on the
	 * "/app/…" paths and ".ctl" on the user, friend, chat, group and report paths. No field in
	 * this class is built from these suffix constants. Every path spells its suffix out in the
	 * literal, so changing this value alters no URL here; each path string would have to be edited
	 * separately. A few "/app/erp/…" and "/app/company/…" paths carry no suffix at all, so neither
	 * constant covers every endpoint.
	 */
	public static final String BAIFANG = ".htk";
	/**
	 * WENJIAN holds the same literal as BAIFANG. Java interns equal compile-time string constants,
	 * so the two compare equal even with ==, and a caller cannot tell from the value which name it
	 * was given. If one of them is later changed, code that relied on them matching will silently
	 * diverge. Callers that need the ".htk" suffix should pick one name consistently rather than
	 * mixing both.
	 */
	public static final String WENJIAN = ".htk";

	/**
	 * 落地的图片路径 路径为 图片名+ HEADERIMAGE +用户id+ .jpg
	 */
	public static final String IMG_DOWNLOAD_URL = SysConstants.SERVER
			+ "images/headImg/";// 头图图片路径
	/**
	 * Full URL prefix for circle images, built from SysConstants.SERVER and not SERVER1. Like the
	 * other SERVER-based prefixes, the appended part has no leading slash, so the separator must
	 * come from the end of SERVER itself. The value ends in "/", so a caller forms an image URL by
	 * appending the file name directly. For example, appending "a.jpg" yields SERVER followed by
	 * "images/circleImg/a.jpg". If SERVER is a compile-time constant, this concatenation is folded
	 * and copied into every class that reads the field, so changing SERVER requires recompiling
	 * those readers too.
	 */
	public static final String IMG_DOWNLOAD1_URL = SysConstants.SERVER
			+ "images/circleImg/";// 圈子图片路径
	/**
	 * The value equals IMG_DOWNLOAD1_URL followed by "source/". It repeats the SERVER expression
	 * and the "images/circleImg/" literal instead of referring to that field, so renaming the
	 * circle-image folder means editing both declarations to keep them in step. The result still
	 * ends with "/", so a file name is appended in the same way as for the plain circle path.
	 */
	public static final String IMG_DOWNlOD_ORIGINAL_URL = SysConstants.SERVER
			+ "images/circleImg/source/";// 圈子原图路径
	/**
	 * Built on SysConstants.SERVER1, and its suffix starts with "/", unlike the SERVER-based image
	 * prefixes above, which start without one. The two bases therefore follow different joining
	 * rules, and moving a path from one base to the other also means changing its leading slash.
	 * The trailing "/" lets a caller append a picture name directly. For example, appending
	 * "p1.jpg" gives SERVER1 followed by "/app/pic/p1.jpg".
	 */
	public static final String VISIT_IMG_DOWNLOAD_URL = SysConstants.SERVER1 + "/app/pic/";// 签到
	// 外勤
	// 市场
	// 其它
	// 图片
	// 下载

	public static final String FILE_DOWNlOD_URL = SysConstants.SERVER
			+ "datas/groupData/";// 圈子文件路径
	/**
	 * Uses the same SERVER "datas/" root as FILE_DOWNlOD_URL; only the last folder differs,
	 * "calendar/" instead of "groupData/". It ends in "/", so the caller appends the stored file
	 * name. Both constants repeat the "datas/" segment as a literal, so a change to that root has
	 * to be made in both places.
	 */
	public static final String FILE_DOWNlOD_URL_SCHEDULE = SysConstants.SERVER
			+ "datas/calendar/";// 日程文件路径
	/**
	 * Ends with "?storageFileId=", so the caller completes the URL by appending the id as the
	 * value of a query parameter. For example, appending "42" gives SERVER1 followed by
	 * "/app/formControl/getFile.htk?storageFileId=42". Because the value sits in a query string,
	 * an id containing characters such as "&", "=" or spaces must be percent-encoded first.
	 * Otherwise it would be read as extra parameters or break the URL. The same rule applies to
	 * the other constants here that end in "=".
	 */
	public static final String DYNAMIC_IMG_DOWNLOAD = SysConstants.SERVER1
			+ "/app/formControl/getFile.htk?storageFileId=";// 动态表格文件下载
	/**
	 * 聊天背景
	 */
	public static final String IMG_DOWNLOADBAC_URL = SysConstants.SERVER
			+ "images/bgImg/";

	/**
	 * 聊天上传下载
	 */
	public static final String VOS_UPLOAD_RUL = SysConstants.SERVER
			+ "chat/fileUpload.ctl";
	/**
	 * Paired with VOS_UPLOAD_RUL: both are full SERVER-based URLs, unlike the relative "chat/…"
	 * paths elsewhere, so they are used as they stand without joining them to a base. This value
	 * ends at the ".ctl" suffix rather than at "/" or "=". Any identifying parameter therefore has
	 * to be sent as a query string that begins with "?", or in the request itself, rather than
	 * concatenated directly onto it.
	 */
	public static final String VOS_DOWNLOAD_RUL = SysConstants.SERVER
			+ "chat/fileDownLoad.ctl";

	/**
	 * Derived from IMG_DOWNLOAD_URL, which already ends in "images/headImg/", so the result
	 * repeats the folder name: SERVER followed by "images/headImg/headImg/". Java rejects a static
	 * initializer that reads a static field declared later in the class by its simple name. This
	 * declaration must therefore stay below IMG_DOWNLOAD_URL. A change to IMG_DOWNLOAD_URL carries
	 * into this value as well.
	 */
	public static final String HEADERIMAGE = IMG_DOWNLOAD_URL + "headImg/";
	/**
	 * 访问签到保存图片信息
	 */
	public static final String VISIT_SAVE_IMAGE = SysConstants.SERVER1
			+ "/app/BaseVisitCreate/save_image.htk";
	
	/**
	 * 签到接口
	 */
	public static final String SIGN_IN = SysConstants.SERVER1
			+ "/app/BaseVisitInfo/staffSign.htk";
	/**
	 * 拜访图片文件
	 */
	public static final String GETbaifan = SysConstants.SERVER1
			+ "/app/baseVisitpic/getFile.htk?filePath=";
	/**
	 * 保存工作事项
	 */
	public static final String SAVE_MARKETING = SysConstants.SERVER1
			+ "/app/workItem/saveWorkItem.htk";
	/**
	 * 编辑工作事项
	 */
	public static final String EDIT_MARKETING = SysConstants.SERVER1
			+ "/app/workItem/updateWorkItemFieids.htk";
	
	/**
	 * 签到图片下载
	 */
	public static final String VISIT_IMAGE_DOWNLOAD = SysConstants.SERVER1
			+ "/app/BaseVisitInfo/getImage.htk?imageId=";

	/**
	 * 表单 ，动态表格发现tab
	 */
	public static final String DYNAMICMATTERS = "/app/formControl/getSelectForm.htk";
	/**
	 * 表单 上传------新的接口（动态表格和zhishou）
	 */
	public static final String UPLOAD_SHEET_NEW = SysConstants.SERVER1
			+ "/app/formControl/getFormSave.htk";

	/**
	 * 表单 上传------拜访详情 web
	 */
	public static final String UPLOAD_VISIT_CONTENT = SysConstants.SERVER1
			+ "/app/BaseVisitCreate/saveProductInfo.htk";

	/**
	 * 促销活动 上传------拜访详情 web
	 */
	public static final String UPLOAD_VISIT_CONTENT_PROMOTION = SysConstants.SERVER1
			+ "/app/BaseVisitCreate/savePromotion.htk";

	/**
	 * DATE 上传------拜访详情 web
	 */
	public static final String UPLOAD_VISIT_CONTENT_PRODUCTDATE = SysConstants.SERVER1
			+ "/app/BaseVisitCreate/saveGeneratedDate.htk";

	/**
	 * 表单 更新------web
	 */
	public static final String UPDATA_SHEET = SysConstants.SERVER1
			+ "/app/formControl/transactionUpdate.htk";
	/**
	 * 表单审核保存
	 */
	public static final String APPROVALSAVE = "/app/transaction/JudgeTransaction.htk";
	/**
	 * 表单审核
	 */
	public static final String AUDITSAVE = "/app/transaction/auditSave.htk";
	/**
	 * 表单评论保存
	 */
	public static final String COMMENTSAVE = "/app/transaction/commentSave.htk";
	/**
	 * 表单详情情的保存
	 */
	public static final String APPROVALTRANSACTION = "/app/formControl/JudgeTransaction.htk";
	/**
	 * 表单，动态表格拜访报告形成数据
	 */
	public static final String GET_DYNAMIC_DETAIL = "/app/formControl/transactionDetails.htk";
	/**
	 * 表单 填写------web
	 */
	public static final String GET_DYNAMIC_TRANSACTION = "/app/formControl/getFormFieIds.htk";

	/**
	 * 表单 动态表格历史数据------web
	 */
	public static final String TRANSACTION_HISTORY = "/app/formControl/getReason.htk";
	/**
	 * 显示工作事项
	 */
	public static final String GET_MARKETING = "/app/formControl/getWorkItemForm.htk";

	/**
	 * 获取工作事项字段
	 */
	public static final String GET_MARKETING_INFO = "/app/workItem/getWorkItemFieids.htk";
	/**
	 * 下属晚工作事项的统计
	 */
	public static final String GET_SUBORDINATE_MARKETING_LIST = "/app/workItem/selectUnderling.htk";
	/**
	 * 工作事项列表
	 */
	public static final String GET_MARKETING_LIST = "/app/workItem/getWorkInfo.htk";
	/**
	 * 动态表格数据接口
	 */
	public static final String GetSheetDatas = "/app/formControl/getFormType.htk";
	/**
	 * 删除.......app
	 */
	public static final String DELETETRANSACTION = "/app/formControl/transactionDelete.htk";
	/**
	 * 获取表单
	 */
	public static final String GETTRANSACTION = "/app/transaction/getTransaction.htk";
	/**
	 * 相关
	 */
	public static final String GETRELATED1 = "/app/transaction/getRelated1.htk";
	/**
	 * 保存表单含附件上传
	 */
	public static final String TRANSACTION = "/app/transaction/save.htk";

	/**
	 * 保存
	 */
	public static final String transaction = "/app/transaction/save.htk";
	/**
	 * 更新表单
	 */
	public static final String TRANUPDATE = "/app/transaction/update.htk";
	/**
	 * 获取协助表单
	 */
	public static final String GetAssistTransaction = "/app/transaction/getAssistTransaction.htk";
	/**
	 * 获取公告
	 */
	public static final String GETALL = "/app/notice/getAll.htk";
	/**
	 * 表单附件
	 */
	public static final String DETFILE2 = SysConstants.SERVER1
			+ "/app/transaction/getFile.htk?fileId=";
	/**
	 * 公告方面地址保存
	 */
	public static final String NOTICESAVE = "/app/notice/save.htk";
	/**
	 * 删除
	 */
	public static final String NOTIDELETE = "/app/notice/delete.htk";
	/**
	 * 删除推送
	 */
	public static final String PushDelete = "/app/push/delete.htk";
	/**
	 * 任务 --- 计划工作志
	 */
	public static final String GETALLS = "/app/planTask/getAll.htk";
	/**
	 * 任务 任务附件
	 */
	public static final String PLANTASK = SysConstants.SERVER1
			+ "/app/planTask/getFile.htk?fileId=";
	/**
	 * 获取计划任务
	 */
	public static final String GETPLANTASK = "/app/planTask/getPlanTask.htk";
	/**
	 * 获取上级任务
	 */
	public static final String GetParent = "/app/planTask/getParent.htk";
	/**
	 * 保存计划任务
	 */
	public static final String SAVEPLAN = "/app/planTask/save.htk";
	/**
	 * 存宜
	 */
	public static final String GETWORKS = "/app/BasePlanVO/getWorks.htk";
	/**
	 * 下属待处理列表
	 */
	public static final String GET_SUBORDINATE = "/app/VisitManage/getSubordinate.htk";
	/**
	 * 下属已处理列表
	 */
	public static final String GET_SUBORDINATE_SINGLEDAYVISIT = "/app/BaseVisitInfo/supervisVisitRecord.htk";
	/**
	 * 上级全部拜访详情列表
	 */
	public static final String GET_SUBORDINATE_ALLVISIT = "/app/BaseVisitInfo/supervisVisitRecordList.htk";
	/**
	 * 删除计划任务
	 */
	public static final String PLANDELETE = "/app/planTask/delete.htk";
	/**
	 * 工作志列表
	 */
	public static final String LOGSLIST = "/app/BasePlan/logsList.htk";
	/**
	 * 保存工作志
	 */
	public static final String SETSAVE = "/app/planTask/save.htk";
	/**
	 * 合作计划
	 */
	public static final String GETPARTNERPLAN = "/app/cooperatPlan/getPartnerPlan.htk";
	/**
	 * 合作计划
	 */
	public static final String GETwriting = "/app/cooperatPlan/getCooPlan.htk";
	/**
	 * 获取合作的供应商已审核计划
	 */
	public static final String GETCCPLAN = "/app/cooperatPlan/getCCPlan.htk";
	/**
	 * 获取部门
	 */
	public static final String GETDEPARTMENT = "chat/getDepartment.ctl";
	/**
	 * 浏览计划
	 */
	public static final String SCANPLAN = "/app/BasePlan/scanPlan.htk";
	/**
	 * 正在进行的计划
	 */
	public static final String GETUNDERWAY = "/app/BasePlan/getUnderWay.htk";
	/**
	 * 获取全部计划
	 */
	public static final String BASEPLAN = "/app/BasePlan/getAll.htk";
	/**
	 * 计划推送成功
	 */
	public static final String BasePlan = "/app/BasePlan/pushSussces.htk";
	/**
	 * 获取更新
	 */
	public static final String GETUPDATE = "/app/transaction/getUpdate.htk";
	/**
	 * 已完成计划
	 */
	public static final String GETFINISHED = "/app/BasePlan/getfinished.htk";

	/**
	 * 获取监管计划
	 */
	public static final String GETSUOERVISE = "/app/planControl/getSupervisAll.htk";
	/**
	 * 计划管理
	 */
	public static final String PLANCONTROL = "/app/planControl/getAll.htk";

	/**
	 * 通知公告附件
	 */
	public static final String MEETNOTI = SysConstants.SERVER1
			+ "/app/notice/getFile.htk?fileId=";
	/**
	 * 保存日志
	 */
	public static final String SAVELOG = "/app/BasePlan/saveLog.htk";
	/**
	 * 更新计划
	 */
	public static final String UPDATE = "/app/BasePlan/update.htk";
	/**
	 * 延期计划
	 */
	public static final String GETDELAYED = "/app/BasePlan/getDelayed.htk";
	/**
	 * 获取协助
	 */
	public static final String GetAssist = "/app/planTask/getAssist.htk";
	/**
	 * 保存评论
	 */
	public static final String SAVECOMMENT = "/app/planTask/saveComment.htk";
	/**
	 * 组织结构
	 */
	public static final String TREEEMPCOMBOX = "/app/department/treeEmpCombox.htk";
	/**
	 * 表单搜索
	 */
	public static final String GETRELATED = "/app/transaction/getRelated.htk";
	/**
	 * 用户--计划
	 */
	public static final String NoticeTask = "/app/notice/getPlanTask.htk";
	/**
	 * 用户-辅助
	 */
	public static final String NoticeGetAssist = "/app/notice/getAssist.htk";
	/**
	 * 客户
	 */
	public static final String CUSTOMERGETALL = "/app/customer/getAll.htk";
	/**
	 * 删除
	 */
	public static final String GETDELETE = "/app/transaction/delete.htk";
	/**
	 * 拜访地点
	 */
	public static final String GETARENA = "/app/baseVisitArena/getArena.htk";
	/**
	 * 拜访内容
	 */
	public static final String GETCONTEND = "/app/baseVisitContend/getContend.htk";
	/**
	 * 拜访MBD
	 */
	public static final String BASEVISITMOD = "/app/BaseVisitMbd/getData.htk";
	/**
	 * 拜访完成
	 */
	public static final String BASE_VISITED = "/app/BaseVisitInfo/visited.htk";
	/**
	 * 拜访类型
	 */
	public static final String GET_CLIENTORDOTTYPE = "/app/BaseVisitInfo/getType.htk";
	/**
	 * 主题内容
	 */
	public static final String GETTYPE = "/app/transaction/getType.htk";
	/**
	 * 分销商
	 */
	public static final String GETSALES = "/app/baseVisitSales/getSales.htk";
	/**
	 * 展示
	 */
	public static final String GETEXHIBIT = "/app/baseVisitExhibit/getExhibit.htk";
	/**
	 * 库存
	 */
	public static final String GETREPERTORY = "/app/baseVisitRepertory/getRepertory.htk";
	/**
	 * 促销
	 */
	public static final String GETPROMOTION = "/app/baseVisitPromotion/getPromotion.htk";
	/**
	 * 促销类型
	 */
	public static final String GET_PROMOTIONTYPE = "/app/BaseVisitInfo/getPromotionType.htk";
	/**
	 * 巡查
	 */
	public static final String GETPATROL1 = "/app/baseVisitPatrol/getPatrol.htk";
	/**
	 * 客户区域与等级
	 */
	public static final String CUSTOMER_AREAINFO = "/app/customer/getAreaAndGradeData.htk";
	/**
	 * 巡查
	 */
	public static final String GETPATROL = "/app/baseVisitPatrol/getPatrol.htk";
	/**
	 * 拜访保存
	 */
	public static final String SAVEPATROL1 = "/app/baseVisitPatrol/savePatrol.htk";
	/**
	 * 拜访保存
	 */
	public static final String SAVEPATROL = "/app/baseVisitPatrol/savePatrol.htk";
	/**
	 * 客户保存
	 */
	public static final String SAVECUS = "/app/customer/saveCus.htk";
	/**
	 * 拜访MBD保存
	 */
	public static final String SAVERELEVANCE = "/app/BaseVisitMbd/saveRelevance.htk";
	/**
	 * 拜访地点保存
	 */
	public static final String SAVEARENA = "/app/baseVisitArena/saveArena.htk";
	/**
	 * 拜访内容保存
	 */
	public static final String SAVECONTEND = "/app/baseVisitContend/saveContend.htk";
	/**
	 * 分销商保存
	 */
	public static final String SAVESALES = "/app/baseVisitSales/saveSales.htk";
	/**
	 * 展示保存
	 */
	public static final String SAVEEXHIBIT = "/app/baseVisitExhibit/saveExhibit.htk";
	/**
	 * 库存保存
	 */
	public static final String SAVEREPERTORY = "/app/baseVisitRepertory/saveRepertory.htk";
	/**
	 * 促销保存
	 */
	public static final String SAVEPROMOTION = "/app/baseVisitPromotion/savePromotion.htk";
	/**
	 * 订单保存
	 */
	public static final String SAVEINDENT = "/app/baseVisitIndent/saveIndent.htk";
	/**
	 * 获取订单数据
	 */
	public static final String GETINDENT = "/app/baseVisitIndent/getIndent.htk";
	/**
	 * 拜访MBD获取数据
	 */
	public static final String BASEVISITGETRELEVANCE = "/app/BaseVisitMbd/getRelevance.htk";
	/**
	 * 拜访MBD获取数据
	 */
	public static final String GETPIC = "/app/BaseVisitMbd/getPic.htk";
	/**
	 * 拜访保存门店
	 */
	public static final String BASEVISITSAVESHOP = "/app/baseVisit/saveShop.htk";
	/**
	 * 拜访报告
	 */
	public static final String GETVISITREPORT = "/app/baseVisit/getVisitReport.htk";
	/**
	 * 文件文件夹
	 */
	public static final String BASEFILE = "/app/BaseFile/getAll.htk";
	/**
	 * 文件搜索
	 */
	public static final String FILESEARCH = "/app/BaseFile/fileSearch.htk";
	/**
	 * 文件已读
	 */
	public static final String READ = "/app/filebrowse/read.htk";
	/**
	 * Relative "/app/" path with a leading slash, so it is joined the same way as BASEFILE and the
	 * other file endpoints. Its controller segment is "BaseFileSecondary", which differs from
	 * BASEFILE's "BaseFile" only by that word, while the "getAll.htk" action is the same. The two
	 * strings must not be swapped even though their endings match.
	 */
	public static final String ADMINTITILCONTENT = "/app/BaseFileSecondary/getAll.htk";
	/**
	 * 好友
	 */
	public static final String GETUSERINFOFRIEND = "/user/getUserinfoFriend.ctl";
	/**
	 * 是否为合法对话
	 */
	public static final String ISLEGAL = "/user/isLegalDialogue.ctl";
	/**
	 * 获取全部 联系人
	 */
	public static final String GETALLCUSTOMERS = "friend/getAllCustomers.ctl";
	/**
	 * 获取好友分组
	 */
	public static final String GETGROUPS = "friend/getFriendsGroups.ctl";
	/**
	 * 是否默认分组
	 */
	public static final String ISDEGROP = "friend/isDefaultGroup.ctl";

	/**
	 * 创建分组
	 */
	public static final String GREATEGOLLECT_FANS = "friend/createFansGroup.ctl";
	/**
	 * Part of a set of create-group paths split by list type: fans, focus and friends. The path
	 * ends in "createFocusGroups.ctl" with a plural "Groups", while the fans and friends versions
	 * use the singular "Group". The names follow no uniform pattern, so each path must be copied
	 * exactly rather than built from a template. Like the other "friend/" paths, it has no leading
	 * slash.
	 */
	public static final String GREATEGOLLECT_FOCUS = "friend/createFocusGroups.ctl";
	/**
	 * Completes the create set. The three constants use the same "friend/" prefix and ".ctl"
	 * suffix and differ only in the action name, so a caller chooses among them by which list it
	 * is handling. In this path the list word is "Friends", plural, whereas the move path for the
	 * same list uses "moveFriend" in the singular. A helper that picks an endpoint by list type
	 * needs an explicit mapping for each operation.
	 */
	public static final String GREATEGOLLECT_FRIENDS = "friend/createFriendsGroup.ctl";
	/**
	 * 编辑分组
	 */
	public static final String EDITEGOLLECT_FANDS = "friend/editFansGroup.ctl";
	/**
	 * Edit counterpart for the focus list. Across the three edit paths the list word comes before
	 * "Group", and every edit path uses the singular "Group", including this one. By contrast, the
	 * create path for the same list ends in "Groups". The edit and create actions therefore cannot
	 * be derived from each other by swapping the verb alone.
	 */
	public static final String EDITEGOLLECT_FOCUS = "friend/editFocusGroup.ctl";
	/**
	 * Edit path for the friends list. It ends in "editFriendsGroup.ctl", which matches the create
	 * path for the same list except for the verb. It is relative with no leading slash, so it is
	 * joined to the same base, and in the same way, as the other "friend/" paths.
	 */
	public static final String EDITEGOLLECT_FRIENDS = "friend/editFriendsGroup.ctl";
	/**
	 * 删除分组
	 */
	public static final String DELETEGOLLECT_FANS = "friend/deleteFansGroup.ctl";
	/**
	 * Delete path for the focus list, in the singular "deleteFocusGroup" form. It sits in the same
	 * fans, focus and friends order as the create and edit sets, so a caller that indexes the
	 * three lists by position gets matching operations. That holds only while the declaration
	 * order is kept.
	 */
	public static final String DELETEGOLLECT_FOCUS = "friend/deleteFocusGroup.ctl";
	/**
	 * Delete path for the friends list. It is distinct from DELETE_FRIEND further down, which
	 * names "friend/deleteFriendsCircle.ctl": the two differ in the final word, "Group" versus
	 * "Circle". They therefore address separate actions and cannot replace each other.
	 */
	public static final String DELETEGOLLECT_FRIENDS = "friend/deleteFriendsGroup.ctl";
	/**
	 * 获取全部分组
	 */
	public static final String GETALLGOLLECT_FANS = "friend/getAllCollectedFans.ctl";
	/**
	 * Fetch-all path for the focus list. In this set the verb is followed by "Collected"
	 * ("getAllCollectedFocus"), a word the create, edit and delete paths do not have. A name built
	 * by just swapping the verb in a sibling path would therefore miss it.
	 */
	public static final String GETALLGOLLECT_FOCUS = "friend/getAllCollectedFocus.ctl";
	/**
	 * Fetch-all path for the friends list, ending in "getAllCollectedFriends.ctl". It is a
	 * separate endpoint from GET_FRIEND_LIST ("friend/getFriendsList.ctl") and from
	 * GETALLCUSTOMERS ("friend/getAllCustomers.ctl"). Choosing among them depends on which
	 * endpoint the caller means, because the three paths share no common pattern.
	 */
	public static final String GETALLGOLLECT_FRIENDS = "friend/getAllCollectedFriends.ctl";
	/**
	 * 移动到分组
	 */
	public static final String MOVEGOLLECT_FANS = "friend/moveFans.ctl";
	/**
	 * Move path for the focus list. The move set drops the word "Group" entirely ("moveFans",
	 * "moveFocus", "moveFriend"), unlike the create, edit and delete sets, which all include it.
	 * That leaves this set with the shortest action names in the group.
	 */
	public static final String MOVEGOLLECT_FOCUS = "friend/moveFocus.ctl";
	/**
	 * Move path for the friends list. The action is the singular "moveFriend", even though the
	 * constant's name ends in "FRIENDS" and the fans version keeps a plural "moveFans". The
	 * string, not the constant name, is what reaches the server, so it must be kept exactly as
	 * written.
	 */
	public static final String MOVEGOLLECT_FRIENDS = "friend/moveFriend.ctl";
	/**
	 * 移动分类
	 */
	public static final String MOVEFANSCATEGORY = "/friend/moveFansCategory.ctl";
	/**
	 * Category-move path for the focus list. Unlike the rest of this friend group, the three
	 * category-move paths start with "/friend/". A caller that joins relative paths by plain
	 * concatenation gets an extra or a missing slash depending on the base, so the join has to
	 * handle both forms.
	 */
	public static final String MOVEFOCUSCATEGORY = "/friend/moveFocusCategory.ctl";
	/**
	 * Category-move path for the friends list, also starting with "/". It uses the singular
	 * "Friend" ("moveFriendCategory"), in line with MOVEGOLLECT_FRIENDS but not with the fans
	 * version, which uses "moveFansCategory". As with the rest of the friend paths, the exact
	 * spelling decides which server action is reached.
	 */
	public static final String MOVEFRIENDCATEGORY = "/friend/moveFriendCategory.ctl";
	/**
	 * 移动到其他
	 */
	public static final String MoveToOther = "friend/moveToOther.ctl";
	/**
	 * 按id搜索好友
	 */
	public static final String SEARCHFRIENDBYID = "friend/searchFriendsListById.ctl";
	/**
	 * 搜索关注列表
	 */
	public static final String SEARCHFOCUSLIST = "/friend/searchFocusList.ctl";
	/**
	 * 添加多个好友
	 */
	public static final String AddFriends = "/friend/addFriends.ctl";

	/**
	 * 判断是否为好友
	 */
	public static final String JUDGEISFRIEND = "friend/isFriend.ctl";
	/**
	 * 通过手机号码发送添加好友申请
	 */
	public static final String DETAILS_SEND_MSG = "friend/addFriendApply.ctl";
	/**
	 * app重连登陆表示是否是多次登陆标记
	 */
	public static final String SWITCHRELOGINSTATUS = "chat/switchReloginStatus.ctl";
	/**
	 * 关注 发送添加申请
	 */
	public static final String DETAILS_FOCUSSEND_MSG = "friend/addFocusApply.ctl";
	/**
	 * 获取验证码
	 */
	public static final String GET_VERIFY_CODE = "user/getVerifyCode.ctl";
	/**
	 * 验证验证码后修改密码
	 */
	public static final String FIND_PWD = "user/modifyPassword.ctl";
	/**
	 * 记录用户异常退出
	 */
	public static final String EXCEPTION = "chat/signClientException.ctl";
	/**
	 * 获取用户信息通过手机号
	 */
	public static final String DETAILS_MSG = "user/getUserMsgByPhonenum.ctl";
	/**
	 * 获取聊天备份
	 */
	public static final String GetChatBackup = "/chat/getChatBackup.ctl";
	/**
	 * 获取聊天历史记录
	 */
	public static final String GETmsgHistory = "chat/getMsgHistory.ctl";
	/**
	 * 删除好友
	 */
	public static final String DELETE_FRIEND = "friend/deleteFriendsCircle.ctl";
	/**
	 * 通过QRcode 添加好友
	 */
	public static final String QR_DETAILS_MSG = "friend/getUserInfo.ctl";

	/**
	 * 添加好友
	 */
	public static final String ADD_FRIEND = "friend/addFriend.ctl";
	/**
	 * 切换用户状态
	 */
	public static final String ML = "friend/switchUserStatus.ctl";
	/**
	 * 联系人更改状态验证
	 */
	public static final String VerifyChange = "user/verifyChange.ctl";
	/**
	 * 更新用户位置
	 */
	public static final String UPDATEUSERLOACTION = "friend/updateUserLoaction.ctl";
	/**
	 * 添加关注
	 */
	public static final String ADD_FOCUS = "friend/addFocus.ctl";
	/**
	 * 更新消息
	 */
	public static final String UPDATEMESSAGE = "chat/updateMessage.ctl";
	/**
	 * 按条件获取商铺列表
	 */
	public static final String SHOP_GETSHOPLISTBYPARAMS = "shop/getShopListByParams.ctl";
	/**
	 * 按id获取商铺
	 */
	public static final String SHOP_GETSHOPBYID = "shop/getShopById.ctl";
	/**
	 * 关注商铺
	 */
	public static final String SHOP_fOCUSONSHOP = "shop/focusOnShop.ctl";
	/**
	 * 更改备注
	 */
	public static final String MODIFY_NAME = "friend/updateRemark.ctl";
	/**
	 * 上传背景图
	 */
	public static final String PARTNER_CIRCLE_UPLOAD_BACKGROUND = "user/uploadBackGroundImg.ctl";

	/**
	 * 获取圈子
	 */
	public static final String CIRCLE_QUERY = "group/getGroupByParams.ctl";
	/**
	 * 获取圈子详情
	 */
	public static final String CIRCLE_INFO = "group/getGroupDetails.ctl";
	/**
	 * 获取共同的群
	 */
	public static final String GETCOMMONGROUPS = "group/getCommonGroups.ctl";
	/**
	 * 圈子发布
	 */
	public static final String PublishCircle = "group/publishCircle.ctl";

	/**
	 * 创建群聊
	 */
	public static final String CREATE_GROUP_CHAT = "group/createGroupChat.ctl";

	/**
	 * 创建圈子接口
	 */
	public static final String CREATE_CIRCLE = "group/createCircle.ctl";

	/**
	 * 圈子申请接口
	 */
	public static final String CIRCLE_APPLYTOJOIN = "group/applyToJoin.ctl";

	/**
	 * 删除消息
	 */
	public static final String DelMsgById = "chat/delMsgById.ctl";

	/**
	 * 获取对话视图
	 */

	public static final String GETDIALOGUEVIEW = "chat/getDialogueView.ctl";
	/**
	 * 修改黑名单
	 */
	public static final String ChangeBlackList = "user/changeBlacklist.ctl";
	/**
	 * 黑名
	 */
	public static final String SetBlackList = "user/setBlacklist.ctl";
	/**
	 * 黑名单
	 */
	public static final String getBlackList = "user/getBlacklist.ctl";
	/**
	 * 忽略申请
	 */
	public static final String CIRCLE_REFUSE_RECOMMEND = "group/RefusedRecommend.ctl";

	/**
	 * 同意申请
	 */
	public static final String AGREE_APPLY = "group/agreeApply.ctl";
	/**
	 * 同意申请后回调
	 */
	public static final String NEW_FRIEND_CALLBACK = "friend/addFriendBack.ctl";

	/**
	 * 从圈子移除好友
	 */
	public static final String REMOVE_CIRCLE_MEMBER = "group/removeMember.ctl";
	/**
	 * 圈子邀请好友
	 */
	public static final String CIRCLE_ADD_FRIENDS = "group/inviteToJoin.ctl";

	/**
	 * 获取申请加入圈子的用户
	 */
	public static final String GET_CIRCLE_APPLY_LIST = "group/getJoinCircleUserList.ctl";

	/**
	 * 获取更新版本
	 */
	public static final String GETLASTVS = "version/getLastVersion.ctl";
	/**
	 * 获取最新安卓版本
	 */
	public static final String de = "version/castLatestAndroidVersion.ctl";
	/**
	 * 获取我的圈子
	 */
	public static final String GETALLCIRCLE = "circle/getAllMyCircle.ctl";
	/**
	 * 创建圈子
	 */
	public static final String CREATE_ASSOCIATION = "circle/createCircle.ctl";
	/**
	 * 编辑圈子
	 */
	public static final String CHANGE_ASSOCIATION_NAME = "circle/editCircle.ctl";

	/**
	 * 获取圈子成员
	 */
	public static final String GET_GROUPCIRCLE_INFO = "group/getGroupCircleInfo.ctl";
	/**
	 * 获取圈子详情
	 */
	public static final String GET_CIRCLE_DETAILS = "group/getGDetails.ctl";
	/**
	 * 获取圈子成员角色
	 */
	public static final String CIRCLE_GETALLMEMBERROLE = "/group/getAllMemberRole.ctl";
	
	/**
	 * 圈子回复内容
	 */
	public static final String CIRCLE_REPLY_CONTENT = "group/groupCommentMsg.ctl";

	/**
	 * 圈子更名
	 */
	public static final String CHANGE_CIRCLE_NAME = "group/updateGroupName.ctl";

	/**
	 * 圈子翻页
	 */
	public static final String GET_SHARE_BY_ID = "group/selectByIdGroupMsg.ctl";
	/**
	 * 圈子分享已读
	 */
	public static final String SWITCH_READ_CIRCLE_SHARE = "/chat/readGroupCircleMsg.ctl";

	/**
	 * 修改圈子简介
	 */
	public static final String CHANGE_CIRCLE_INTRODUCTION = "group/modifyGroupDesc.ctl";
	/**
	 * 设置为管理员
	 */
	public static final String CIRCLE_SET_ADMINISTRATOR = "/group/editMemberRole.ctl";
	/**
	 * 解散群
	 */
	public static final String DISSOLVE_CIRCLE = "group/dissolveGroup.ctl";
	/**
	 * 圈子所有人邀请好友
	 */
	public static final String CIRCLE_ALLOW_INVITE = "group/allowInvite.ctl";
	/**
	 * 圈子邀请好友
	 */
	public static final String CIRCLE_ADD_USERS = "group/inviteUsers.ctl";
	/**
	 * 删除分享内容
	 */
	public static final String CIRCLE_DELETE_SHARE_CONTENT = "group/deleteGroupCircleMsg.ctl";

	/**
	 * 获取新的好友列表
	 */
	public static final String NEW_FRIEND = "user/getAddFriendList.ctl";

	/**
	 * 获取他乡的好友的部门
	 */
	public static final String GetOtherFriend = "friend/getOtherFriend.ctl";

	/**
	 * 附近邀请
	 */
	public static final String NEARLY_INVITE = "user/findnearbyuser.ctl";

	/**
	 * 添加好友
	 */
	public static final String AddBlocFriends = "friend/addBlocFriends.ctl";
	/**
	 * 邀请好友
	 */
	public static final String ApplyToAddBlocFriends = "friend/applyToAddBlocFriends.ctl";
	/**
	 * 搜索好友
	 */
	public static final String SEARCH_FRIEND = "friend/searchFriendsList.ctl";
	/**
	 * 设置消息更新标记
	 */
	public static final String WHITCHMSGUPDATAFLAG = "chat/switchMsgUpdateFlag.ctl";
	/**
	 * 获取用户日报
	 */
	public static final String GETALLDay = "report/getDailyReportsByUser.ctl";
	/**
	 * 获取销售日报
	 */
	public static final String SALEMANALL = "report/getSaleDailyReportsByUser.ctl";
	/**
	 * 获取用户周报
	 */
	public static final String GETALLWEEKLY = "report/getWeeklyReportsByUser.ctl";

	/**
	 * 销售--获取周报
	 */
	public static final String GETALLWEEKLY2 = "report/getSaleWeeklyReportsById.ctl";
	/**
	 * 获取周报
	 */
	public static final String GETALLWEEKLYNEW = "report/getWeekReport.ctl";
	/**
	 * 添加日报
	 */
	public static final String ADDDAILYREPORT = "report/addDailyReport.ctl";
	/**
	 * 销售--添加日报
	 */
	public static final String ADDSALEDAILYREPORT = "report/addSaleDailyReport.ctl";
	/**
	 * 添加日报
	 */
	public static final String ADDDAYREPORT = "/report/addDayReport.ctl";
	/**
	 * 签到
	 */
	public static final String GET_SIGN_IN = "/app/SignIn/getSingInByDaily.htk";
	/**
	 * 获取签到
	 */
	public static final String GetSignIn = "/app/SignIn/getSignIn.htk";
	/**
	 * 保存签到
	 */
	public static final String SaveSignIn = "/app/SignIn/saveSignIn.htk";

	/**
	 * 日程评论
	 */
	public static final String SCHEDULE_REPLY = "calendar/saveComments.ctl";
	/**
	 * 添加周报
	 */
	public static final String ADDWEEKREPORT = "/report/addWeekReport.ctl";
	/**
	 * 销售--添加日报
	 */
	public static final String ADDSALEDAYREPORT = "report/addSaleDayReport.ctl";
	/**
	 * 添加工作志
	 */
	public static final String ADDWEEKLYREPORT = "report/addWeeklyReport.ctl";
	/**
	 * 添加 销售--工作志
	 */
	public static final String ADDWEEKLYREPORT2 = "report/addSaleWeeklyReport.ctl";
	/**
	 * 销售--添加周报
	 */
	public static final String AddSaleWeekReport = "report/addSaleWeekReport.ctl";
	/**
	 * 销售--获取周报
	 */
	public static final String GetSaleWeekReport = "report/getSaleWeekReport.ctl";
	/**
	 * 获取修改过的报告
	 */
	public static final String GetModifiedReports = "report/getModifiedReports.ctl";
	/**
	 * 批量返回已读
	 */
	public static final String BatchSwitchReadFlag = "chat/batchSwitchReadFlag.ctl";
	/**
	 * 获取日报
	 */
	public static final String GETDAYTABLE = "report/getDayReport.ctl";
	/**
	 * 获取销售日报
	 */
	public static final String SALEDAYREPORT = "report/getSaleDayReport.ctl";
	/**
	 * 修改报告
	 */
	public static final String ModifyReport = "report/modifyReport.ctl";
	/**
	 * 客户轨迹
	 */
	public static final String TRAJECTORY = "/app/Trajectorys/insert.htk";
	/**
	 * 轨迹
	 */
	public static final String TRAJECTORY1 = "/app/Trajectory/insert.htk";
	/**
	 * 轨迹全部
	 */
	public static final String TRAJECTORYGETALL = "/app/Trajectorys/getAll.htk";
	/**
	 * 项目表
	 */
	public static final String PROJECTGETALL = "/app/Project/getAll.htk";
	/**
	 * 项目图标路径
	 */
	public static final String ProjectIcon = "/resources/projectIcon/images/";
	/**
	 * 分镜剧本
	 */
	public static final String STORYBOARDS = "/app/storyBoards/getAll.htk";
	/**
	 * 分镜剧本
	 */
	public static final String STORYRGETALL = "/app/storyBoards/getAll.htk";
	/**
	 * 获取当前分镜剧本的基本信息
	 */
	public static final String GETVISIT = "/app/BaseVisitMbd/getVisit.htk";
	/**
	 * 获取客户信息
	 */
	public static final String GET_CUSTOMERORDOT = "/app/BaseVisitCreate/getInfo.htk";
	/**
	 * 获取客户化点信息
	 */
	public static final String GET_CUSTOMERORDOTADD = "/app/BaseVisitCreate/getInfoData.htk";
	/**
	 * 查询产品表
	 */
	public static final String SELECT_SKU = "/app/VisitManage/selectSKU.htk";
	/**
	 * 查询SKU类型表
	 */
	public static final String SELECT_SKUTYPE = "/app/VisitManage/selectTypeBySkuNo.htk";
	/**
	 * 更新地址
	 */
	public static final String UPDATE_CLIENTORDOTADDRESS = "/app/VisitManage/updateAddress.htk";
	/**
	 * 更新客户
	 */
	public static final String UPDATE_CUSTOMER = "/app/VisitManage/updateCustomer.htk";
	/**
	 * 更新客化点
	 */
	public static final String UPDATE_SCREENTONE = "/app/VisitManage/updateScreentone.htk";
	/**
	 * 创建新客化点时选择门店
	 */
	public static final String SELECT_CUSTOMER = "/app/VisitManage/selectCustomer.htk";
	/**
	 * 创建新客化点时选择客户终端类型
	 */
	public static final String SELECT_DOTTYPE = "/app/VisitManage/selectScreentoneType.htk";
	/**
	 * 检查是否要录入条形码
	 */
	public static final String SELECT_BARCODE = "/app/VisitManage/selectBarcode.htk";
	/**
	 * 查询产品条形码
	 */
	public static final String SELECT_CLIENTORDOTBARCODE = "/app/BaseVisitInfo/selectProductdb.htk";
	/**
	 * 获取销售模式机构数据
	 */
	public static final String GET_OWN_DIRECT_LIST = "/app/VisitManage/get_saleModeDept_Details.htk";
	/**
	 * 保存路线信息
	 */
	public static final String SAVE_ROUTE_INFO = "/app/BaseVisitCreate/save_route_info.htk";
	/**
	 * 获取路线详情
	 */
	public static final String GET_ROUTE_DETAILS = "/app/BaseVisitInfo/get_route_details.htk";
	/**
	 * 读取单个订单数据
	 */
	public static final String LOAD_INFO = "/app/VisitManage/showSingleInfo.htk";
	/**
	 * 读取默认片区
	 */
	public static final String GET_PROVINCE_DEFALUT = "/app/VisitManage/get_user_provinceArea.htk";
	/**
	 * 删除路线
	 */
	public static final String DELETE_ROUTE = "/app/VisitManage/delect_route.htk";
	/**
	 * 修改路线名称
	 */
	public static final String CHANGE_ROUTE_NAME = "/app/VisitManage/update_route_info.htk";
	/**
	 * 删除一条订单记录
	 */
	public static final String DELETE_ORDER = "/app/BaseVisitInfo/update_order_status.htk";
	/**
	 * 获取订单列表
	 */
	public static final String GET_ORDER_LIST = "/app/BaseVisitInfo/get_orders.htk";
	/**
	 * 获取订单明细列表
	 */
	public static final String GET_ORDER_DETAIL_LIST = "/app/BaseVisitInfo/get_order_subset.htk";
	/**
	 * 获取路线列表
	 */
	public static final String GET_ROUTE_LIST = "/app/BaseVisitInfo/get_route_list.htk";
	/**
	 * 保存订单信息
	 */
	public static final String CREATE_ORDER_FORM = "/app/BaseVisitCreate/create_order_form.htk";
	/**
	 * 保存退货单信息
	 */
	public static final String RETURN_ORDER_FORM = "/app/BaseVisitCreate/create_salesReturn.htk";
	/**
	 * 获取退货单信息
	 */
	public static final String GET_SALES_RETURN_INFO = "/app/BaseVisitInfo/get_salesReturnInfo.htk";
	/**
	 * 上传竞品追加信息
	 */
	public static final String INSERT_COMPETITION = "/app/BaseVisitCreate/insert_competition.htk";
	/**
	 * 获取竞品上传信息
	 */
	public static final String GET_COMPETITIORINFO = "/app/BaseVisitInfo/getCompetitionInfo.htk";
	/**
	 * 获取竞品产品
	 */
	public static final String GET_COMPETITIORS = "/app/BaseVisitInfo/get_competitions.htk";
	/**
	 * 保存产品条形码信息
	 */
	public static final String SAVE_PRODUCT_BARCODE = "/app/BaseVisitCreate/save_productBarcode.htk";
	/**
	 * 获取产品条形码信息 get_barcodesNew
	 */
	public static final String GET_PRODUCT_BARCODES_NEW = "/app/BaseVisitInfo/get_barcodesNew.htk";
	/**
	 * 获取已创建好的产品条形码信息
	 */
	public static final String GET_PRODUCT_BARCODES = "/app/BaseVisitInfo/get_productBarcodes.htk";
	/**
	 * 用户登录
	 */
	public static final String USER_LOGIN = "user/login.ctl";
	/**
	 * 获取用户id
	 */
	public static final String GETUSERID = "user/getUserIdByAxnum.ctl";

	/**
	 * 根据手机号验证 用户是否被添加
	 */
	public static final String PHONE_ADDNUMBER = "user/verifyAppUser.ctl";

	/**
	 * 修改用户信息
	 */
	public static final String MODIFY_PERSON_INFO = "user/modify.ctl";
	/**
	 * 注册用户信息
	 */
	public static final String USER_REGISTER = "user/userRegister.ctl";

	/**
	 * 获取用户关注领域
	 */
	public static final String GET_USER_ATTENTION_AREA = "getUserEaList.ctl";
	/**
	 * 获取已有技术区域
	 */
	public static final String GET_USER_VO_TECHNOLOGY = "getUserVtList.ctl";
	/**
	 * 按条件获取活动列表
	 */
	public static final String GET_COMMON_ACTIVITYLIST = "getActivitiesListByParams.ctl";
	/**
	 * 获取活动关联
	 */
	public static final String USER_RELATIVE_ACTIVE = "getUserActRelation.ctl";
	/**
	 * 活动列表
	 */
	public static final String ACTIVITY_LIST = "getActivitiesList.ctl";
	/**
	 * 关注活动
	 */
	public static final String CARE_ACTIVE = "focusOnActivities.ctl";

	/**
	 * 申请加入社团
	 */
	public static final String APPLY_JOIN_COMMUNITY = "applyJoinAssociation.ctl";
	/**
	 * 申请加入活动
	 */
	public static final String APPLY_JOIN_ACTIVE = "applyJoinActivities.ctl";
	/**
	 * 获取圈子信息
	 */
	public static final String ASSOCIATION_INFO = "circle/getCircleDetail.ctl";
	/**
	 * 退出圈子
	 */
	public static final String QUIT_CIRCLE = "group/quitGroup.ctl";

	/**
	 * 推送离线消息
	 */
	public static final String PushChatLeaveMsg = "chat/pushChatLeaveMsg.ctl";
	/**
	 * 推送表单离线消息
	 */
	public static final String PushTranLeaveMsg = "/chat/pushTranLeaveMsg.ctl";

	/**
	 * 获取离线消息
	 */
	public static final String GETLEAVEMSG = "chat/getLeaveMsg.ctl";

	/**
	 * 我发出的新评论
	 */
	public static final String NEWCOMMENTSBYME = "chat/newCommentsByMe.ctl";

	/**
	 * 按用户获取社团列表
	 */
	public static final String GET_COMMUNITY_BYID = "getVaListByUserId.ctl";
	/**
	 * 获取选中消息的评论
	 */
	public static final String SELECTEDMSGCMTS = "chat/getSelectedMsgCmts.ctl";
	/**
	 * 收到评论
	 */
	public static final String NEWCOMMENTSTOME = "chat/newCommentsToMe.ctl";
	/**
	 * 删除圈子
	 */
	public static final String QUIT_ASSOCIATION = "circle/deleteCircle.ctl";
	/**
	 * 同意拉人申请
	 */
	public static final String AGR_MSG = "user/agreePullApply.ctl";

	/**
	 * 退出社团
	 */
	public static final String QUIT_COMMUNITY = "quitAssociation.ctl";
	/**
	 * 设置评论已读
	 */
	public static final String SWITCHCMTREAD = "chat/switchCmtRead.ctl";
	/**
	 * 开始活动
	 */
	public static final String GROUP_STARTACTIVITY = "/group/startActivity.ctl";
	/**
	 * 开始活动
	 */
	public static final String GROUP_START_ACTIVITY = "group/startActivity.ctl";

	/**
	 * 设置已读标记
	 */
	public static final String SWITCH_READ_FLAG = "chat/switchReadFlag.ctl";

	/**
	 * 清空圈子申请列表
	 */
	public static final String CLEAR_CIRCLE_APPLY_LIST = ".ctl";
	/**
	 * 更改聊天背景接口
	 */
	public static final String UpLoadUserChatBgImg = "user/uploadUserChatBgImg.ctl";

	/*
	 * -----------------------------------------------------------------------
	 * --------------------------------------------------------- 云之家数据接口
	 * =
	 * ----------------------------------------------------------------------
	 * ------------------------------------------------------------
	 */
	/**
	 * 云之家用户登录
	 */
	public static final String CLOUD_K3_LOGIN = "/app/yunzhijia/login.htk";
	/**
	 * 获取云之家-待审
	 */
	public static final String GET_KINGDEE_PENDDING = "/app/yunzhijia/todoList.htk";
	/**
	 * 获取云之家-已审
	 */
	public static final String GET_KINGDEE_APPROVAL = "/app/yunzhijia/doneList.htk";
	/**
	 * 获取云之家Json详情
	 */
	public static final String GET_KINGDEE_DETAIL = "/app/yunzhijia/getDocument.htk";
	/**
	 * 处理云之家单据
	 */
	public static final String GET_KINGDEE_HANDLE = "";
	/**
	 * 处理云之家单据
	 */
	public static final String KINGDEE_HANDLER = "/app/yunzhijia/dealDocument.htk";
	/**
	 * 获取区域信息
	 */
	public static final String GET_AREA_INFO = "/app/customer/getAreaInfo.htk";
	/**
	 * 获取好友列表
	 */
	public static final String GET_FRIEND_LIST = "friend/getFriendsList.ctl";

	/**
	 * 获取伙伴圈动态
	 */
	public static final String GET_PARTNER_CIRCLE_DATA = "partner/getFootprintMsgList.ctl";
	/**
	 * 发布纯文本或者数字信息
	 */
	public static final String PUBLISH_TEXT_IMAGE = "partner/publishNews.ctl";
	/**
	 * 发布信息
	 */
	public static final String PublishNew = "partner/publishNew.ctl";
	/**
	 * 圈子评论信息
	 */
	public static final String PARTNER_CIRCLE_REPLY_CONTENT = "partner/commentFootprintMsg.ctl";
	/**
	 * 删除圈子信息
	 */
	public static final String PARTNER_CIRCLE_DELETE_CONTENT = "partner/delFootprintMsg.ctl";
	/**
	 * 删除圈子评论
	 */
	public static final String PARTNER_CIRCLE_DELETE_REPLY = "partner/delComments.ctl";
	/**
	 * 点赞圈子信息
	 */
	public static final String PARTNER_CIRCLE_PRAISED_CONTENT = "partner/praiseFootprintMsg.ctl";
	/**
	 * 获取该用户的相簿信息
	 */
	public static final String PARTNER_CIRCLE_PERSONAL_ALBUM = "partner/getUserFlickr.ctl";

	/**
	 * 获取图片原图路径
	 */
	public static final String GETIMAGEPATH = "/app/fileAttachment/getIamagePath.htk?filePath=";

	/**
	 * 响应批量找我评论通知
	 */
	public static final String GET_COMMENT_WHIT_ME = "partner/getCommentsWithMe.ctl";
	/**
	 * 获取附件名称
	 */
	public static final String GETFILENAME = "/app/BaseFile/getAttachment.htk?fileNo=";
	/**
	 * 获取附件路径
	 */
	public static final String GETFILE = "/app/BaseFile/getfile.htk?fileNo=";
	/**
	 * 获取文件下载浏览路径
	 */
	public static final String GETBROWSINGPATH = "/app/BaseFile/getBrowser.htk";

	/**
	 * 获取Fm消息评论个数
	 */
	public static final String GetFmList = "partner/getFmList.ctl";
	/**
	 * 清空Fm消息评论
	 */
	public static final String Switch_Fm_Comment_Flag = "partner/switchFmCommentFlag.ctl";
	/**
	 * 查询是否有新的信息
	 */
	public static final String Get_New_FM_Comments = "partner/getNewFmComments.ctl";

	/**
	 * 取消订阅Fm
	 */
	public static final String SWITCH_FM_FLAG = "partner/switchFmFlag.ctl";

	/**
	 * 订货单详情
	 */
	public static final String GetOrder = "/app/erp/getOrder";
	/**
	 * 订货单流程
	 */
	public static final String GetOrderApprovalProcess = "/app/erp/getOrderApprovalProcess";
	/**
	 * 订货单明细
	 */
	public static final String GetOrderMaterialDetails = "/app/erp/getOrderMaterialDetails";
	/**
	 * 出货单详情
	 */
	public static final String GetOutBoundOrder = "/app/erp/getOutboundOrder";
	/**
	 * 出货单明细
	 */
	public static final String GetOutBoundDetails = "/app/erp/getOutboundDetails";
	/**
	 * 出货单流程
	 */
	public static final String GetOutBoundApprovalProcess = "/app/erp/getOutboundApprovalProcess";
	/**
	 * 最终客户 公司
	 */
	public static final String GetEndUserCompany = "/app/company/getEndUserCompany";
	/**
	 * 最终客户 生成条形码
	 */
	public static final String GetBarCodeId = "/app/cusomerBarcode/getCompanyBarcode.htk";
	/**
	 * 获取已拜访
	 */
	public static final String GetVisited = "/app/baseVisit/getVisited.htk";

	/**
	 * 拜访完成
	 */
	public static final String CHECKOUT = "/app/BaseVisitInfo/saveLeaveContent.htk";

	/**
	 * 培训
	 */
	public static final String GetAllVerficationByType = "/app/verification/getAllByType.htk";

	/**
	 * 培训
	 */
	public static final String GetAllVerificationType = "/app/verificationType/getAll.htk";

	/**
	 * 根据时间获取培训
	 */
	public static final String GetAllVerficationByDate = "/app/verification/getAll.htk";

	/**
	 * 保存培训
	 */
	public static final String SAVEVERFICATION = "/app/verification/saveVerification.htk";

	/**
	 * 获取验证
	 */
	public static final String GetVerify = "user/getVerify.ctl";
	
	/**
	 * 获取我的当日拜访
	 */
	public static final String GET_MYVISIT = "/app/BaseVisitInfo/itselfVisit.htk";

	/**
	 * 获取我的所有拜访
	 */
	public static final String GET_MYVISIT_ALL = "/app/BaseVisitInfo/planVisit.htk";

	/**
	 * 获取我的已拜访
	 */
	public static final String GET_MYVISIT_ALREADY = "/app/BaseVisitInfo/visited.htk";

	/**
	 * 开始拜访
	 */
	public static final String START_VISIT = "/app/BaseVisitCreate/startVisit.htk";

	/**
	 * 结束拜访
	 */
	public static final String END_CUSTOMER_CHECKOUT = "/app/BaseVisitCreate/save_leave_details.htk";

	/**
	 * 获取产品信息
	 */
	public static final String GET_PRODUCTINFO = "/app/BaseVisitInfo/getProductInfo.htk";

	/**
	 * 取消拜访
	 */
	public static final String CANCLE_PLAN_VISIT = "/app/VisitManage/closeVisit.htk";

	/**
	 * 创建拜访计划
	 */
	public static final String CREATE_VISIT_PLAN = "/app/BaseVisitCreate/create_visitPlan.htk";

	/**
	 * 获取拜访详情
	 */
	public static final String GET_VISITDETAIL = "/app/BaseVisitInfo/getVisitInfo.htk";

	/**
	 * 取消客化点
	 */
	public static final String CANCEL_SCREENTONE = "/app/VisitManage/cancel_creentone.htk";

	/**
	 * 获取签到产品信息
	 */
	public static final String GET_PRODUCTSIGNINFO = "/app/BaseVisitInfo/getSignProductInfo.htk";

	/**
	 * 获取最近拜访记录
	 */
	public static final String CLIENT_DOT_RECORD = "/app/BaseVisitInfo/visitRecord.htk";

	/**
	 * 上传订单打印状态
	 */
	public static final String ORDER_PRINT_STATUS_UPLOAD = "/app/VisitManage/orderForm_println.htk";

	/**
	 * 创建拜访计划
	 */
	public static final String CREATE_VISITPLAN = "/app/BaseVisitCreate/insertVisit.htk";

	/**
	 * 创建客户拜访
	 */
	public static final String CREATE_SCREENTONE = "/app/BaseVisitCreate/saveScreentone.htk";

	/**
	 * 创建客户
	 */
	public static final String CREATE_CUSTOMER = "/app/BaseVisitCreate/saveCustomer.htk";

	/**
	 * 客化点签到次数
	 */
	public static final String GET_VISIT_COUNT = "/app/BaseVisitInfo/get_screentone_sign_frequency.htk";

	/**
	 * 最终客户-费用申请
	 */
	public static final String GET_END_COST_LISTS = "/app/erp/get_expense_details.htk";
	/**
	 * 最终客户费用
	 */
	public static final String GET_END_CUSTOMER_COST_LISTS = "/app/erp/get_expenseCustomer.htk";
	/**
	 * 搜索社团
	 */
	public static final String SEARCH_COMMUNITY = "getAssociationList.ctl";
	/**
	 * 获取客户
	 */
	public static final String GET_CUSTOMER = "/app/workItem/getCustomer.htk";
	/**
	 * 获取订单客户
	 */
	public static final String GET_ORDER_OF_CUSTOMER = "/app/erp/get_customer_orderForm.htk";

	/**
	 * 查询订单列表
	 */
	public static final String GET_ORDER_OF_CUSTOMER_DETAIL = "/app/erp/get_orderFormProduct_details.htk";

	/**
	 * 上传客户拜访竞品分析上传
	 */
	public static final String UPLOAD_COMPETITOR_CONTENT = SysConstants.SERVER1
+ "/app/BaseVisitCreate/saveCompetition.htk";

	/**
	 * 获取部门信息
	 */
	public static final String GETASYNCEMP = "/app/department/getAsyncEmp.htk";

	/**
	 * 获取日程列表
	 */
	public static final String GET_CALENDAR_LIST = "calendar/getCalendarList.ctl";
	/**
	 * 获取日程提醒时间
	 */
	public static final String GET_SCHEDULE_NOTICE = "/app/notice/get_remindTime.htk";
	/**
	 * 删除日程
	 */
	public static final String CANCLE_SCHEDULE = "calendar/cancelCalendar.ctl";
	/**
	 * 创建日程
	 */
	public static final String CREATE_NEW_SCHEDULE = "calendar/saveCalendarInfo.ctl";
	/**
	 * 编辑日程
	 */
	public static final String EDIT_SCHEDULE = "calendar/updateCalendar.ctl";
	
	/**
	 * 获取日程详情
	 */
	public static final String GET_SCHEDULE_DETAIL = "calendar/getCalendarInfo.ctl";

	/**
	 * 拜访查找
	 */
	public static final String GET_SUB_VISITED = "/app/BaseVisitInfo/get_sub_visited.htk";

	/**
	 * 获取日程类型
	 */
	public static final String GET_SCHEDULE_TYPE = "/app/notice/get_calendarType.htk";
	/**
	 * 源数据 第一次跳转
	 */
	public static final String GET_VISIT_INFO = "/app/BaseVisitInfo/get_visited_info.htk";
	/**
	 * 源数据 第二次跳转
	 */
	public static final String GET_SUB_VISITED_INFO = "/app/BaseVisitInfo/get_sub_visited_info.htk";
	/**
	 * 获取当日拜访
	 */
	public static final String GET_VISIT_INFO_SINGLE_DAY = "/app/BaseVisitInfo/get_intraday_visit.htk";
	/**
	 * 获取拜访计划列表
	 */
	public static final String GET_VISIT_PLAN_LIST = "/app/BaseVisitInfo/get_visit_planList.htk";
	/**
	 * 获取用户签到
	 */
	public static final String GET_VISIT_USER = "/app/VisitManage/get_user_sign.htk";
	/**
	 * 获取拜访图片列表
	 */
	public static final String GET_VISIT_IMAGE_LIST = "/app/BaseVisitInfo/getImages.htk";
	/**
	 * 获取连锁门店
	 */
	public static final String GET_CHAIN_STORES = "/app/BaseVisitInfo/get_chain_stores.htk";
	/**
	 * 终端客户拜访列表
	 */
	public static final String GET_VISIT_ENDCUSTOMER_LIST = "/app/BaseVisitInfo/screentone_mianInterface.htk";
	/**
	 * 终端客户拜访详情
	 */
	public static final String GET_VISIT_ENDCUSTOMER_DETAIL = "/app/BaseVisitInfo/screentone_mianInterface_details.htk";
	/**
	 * 订单汇总
	 */
	public static final String GET_ORDER_SUMMARY_LIST = "/app/BaseVisitInfo/get_order_summary.htk";
	/**
	 * 获取监管的员工列表
	 */
	public static final String GET_SUPERVIS = "/app/employee/getSupervis.htk";
	/**
	 * 获取全部监管的员工
	 */
	public static final String GetSupervisAll = "/app/employee/getSupervisAll.htk";
	
	/**
	 * 获取管理信息
	 */
	public static final String GET_INFO_OF_MANAGE = "/app/manage/getBasicProInfo.htk";

	/**
	 * 获取用户管理信息
	 */
	public static final String GET_DETAILINFO_OF_MANAGE = "/app/manage/getBasicUserInfo.htk";
	/**
	 * 给第三方发送已拜访
	 */
	public static final String BASE_VISIT_CREATE = "/app/BaseVisitCreate/visit_screentoneInfo.htk";
	/**
	 * 获取用户订单信息
	 */
	public static final String GET_ORDER_OF_MANAGE = "/app/manage/getUserOrderInfo.htk";
	/**
	 * 获取管理信息中的柱状图
	 */
	public static final String GET_ORDER_OF_MANAGE_CHART_DATA = "/app/manage/getOrderHistogramInfo.htk";

	/**
	 * 获取某个用户在管辖下的排名
	 */
	public static final String GETSALERANKING = "/app/erp/getSalePanking";
	/**
	 * 校验用户
	 */
	public static final String KingdeeInterfaceCheck = "/app/erp/checkUser";
	/**
	 * 获取客户等级
	 */
	public static final String GETCUSGRADE = "/app/customer/getCusGrade.htk";

	/**
	 * 获取客户类型
	 */
	public static final String GETCUSTOMERTYPE = "/app/customer/getCustomerType.htk";

	/**
	 * 状态
	 */
	public static final String GETSTATUS = "/app/customer/getStatus.htk";

	/**
	 * 客户终端
	 */
	public static final String GETSCREENTTYPE = "/app/customer/getScreentType.htk";
	/**
	 * 客户终端等级
	 */
	public static final String GETSCREENTGRADE = "/app/customer/getScreentGrade.htk";

	/**
	 * 客户编号
	 */
	public static final String GETCUSTOMCODE = "/app/baseBarcode/getcustomerCode.htk";

	/**
	 * 获取用户服务区域
	 */
	public static final String GETAREA = "/app/customer/getArea.htk";

	/**
	 * 保存最终用户
	 */
	public static final String CustomerSave = "/app/customer/save.htk";

	/**
	 * 更新最终用户
	 */
	public static final String CustomerUpdate = "/app/customer/update.htk";

	/**
	 * 获取员工信息
	 */
	public static final String GETEMP = "/app/employeeSam/getEmp.htk";

	/**
	 * 客户性质
	 */
	public static final String CustomerGetNature = "/app/customer/getCompanyType.htk";

	/**
	 * 客户类型
	 */
	public static final String CustomerGetType = "/app/customer/getType.htk";

	/**
	 * 客户号码
	 */
	public static final String BaseBarcode = "/app/baseBarcode/getAll.htk";

	/**
	 * 获取用户服务区域
	 */
	public static final String CustomerGetArea = "/app/customer/getArea.htk";

	/**
	 * 获取用户所属区域
	 */
	public static final String GETPERSONA = "/app/persona/applyPersona.htk";

	/**
	 * 获取集团
	 */
	public static final String GETBLOC = "/app/bloc/getBloc.htk";

	/**
	 * 图片报告保存
	 */
	public static final String PicReport = "/app/picreport/save.htk";
	/**
	 * 图片报告全部类型
	 */
	public static final String ReportAllType = "/app/picreport/allType.htk";
	/**
	 * 我的图片报告
	 */
	public static final String ReportDetail = "/app/picreport/myReport.htk";

	/**
	 * 查询客户
	 */
	public static final String SearchCustomer = "/app/erp/searchCustomer";
	/**
	 * 录入订单历史
	 */
	public static final String getOrderByCustomerid = "/app/erp/getOrderByCustomerid";

	/**
	 * 根据用户名搜索个人信息
	 */
	public static final String SEARCHPERSONNEL = "/app/erp/getName";

	/**
	 * 根据用户名搜索个人信息（获取下属信息）
	 */
	public static final String GETPERSONNEL = "/app/personnel/getPersonnel.htk";

	/**
	 * 获取员工个人信息
	 */
	public static final String GETPERSONALINFORMATION = "/app/erp/getPersonInformation";

}
