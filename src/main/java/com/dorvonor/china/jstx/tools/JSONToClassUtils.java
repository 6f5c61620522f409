/*
 * Turns org.json JSONObject payloads into the app's model objects, one static converter per model
 * type, by copying each key into the matching setter with optString or optInt, so an absent key
 * gives an empty string or 0 instead of an exception. A few converters build nested lists. The
 * visit-list converter runs the visit-record converter on each array element, and the share
 * converter runs the share-content converter, which in turn uses the file and reply converters.
 * The class has no fields, so converters can be called in any order. The only outside read is one
 * stored setting, used by the competitor converter.
 */
package com.dorvonor.china.jstx.tools;

import android.text.TextUtils;

import com.dorvonor.china.jstx.model.AreaInfoModel;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.EndCusDetaiContentModel;
import com.dorvonor.china.jstx.model.EndCustomerContentModel;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.ItemPromotionModel;
import com.dorvonor.china.jstx.model.KingDeeCloudModel;
import com.dorvonor.china.jstx.model.ManageBaseInfoModel;
import com.dorvonor.china.jstx.model.ManageOrderDetailInfo;
import com.dorvonor.china.jstx.model.ManageOrderInfo;
import com.dorvonor.china.jstx.model.MyVisitModel;
import com.dorvonor.china.jstx.model.NewCompetitorModel;
import com.dorvonor.china.jstx.model.NewProductModel;
import com.dorvonor.china.jstx.model.NewPromotionModel;
import com.dorvonor.china.jstx.model.OrderDetailOfCustomerModel;
import com.dorvonor.china.jstx.model.OrderOfCustomerModel;
import com.dorvonor.china.jstx.model.OrderPlaceModel;
import com.dorvonor.china.jstx.model.OrderSummaryInfoModel;
import com.dorvonor.china.jstx.model.ProductRankModel;
import com.dorvonor.china.jstx.model.ReturnGoodsModel;
import com.dorvonor.china.jstx.model.RouteModel;
import com.dorvonor.china.jstx.model.ScreentoneType;
import com.dorvonor.china.jstx.model.ShareContentModel;
import com.dorvonor.china.jstx.model.ShareFileModel;
import com.dorvonor.china.jstx.model.ShareModel;
import com.dorvonor.china.jstx.model.TypeItemBarcode;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.model.VisitContentModel;
import com.dorvonor.china.jstx.model.VisitPlanModel;
import com.dorvonor.china.jstx.model.VisitRecordModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：json对象转化为实体类
 */
public class JSONToClassUtils {
	
	/**
	 * @说明：Json对象转化成为VisitRecordModel类
	 */
	public static VisitRecordModel toConversionVistRecordModel(JSONObject obj){
		// Copies a single visit record. type and visit_status are read with optInt, so a missing
		// or non-numeric value becomes 0, and every other key is read as a string. The key names
		// mix snake_case and camelCase and must match the payload exactly.
		// toConversionMyVisitModel calls this once per element of its "list" array.
		VisitRecordModel submodel = new VisitRecordModel();
		submodel.setAddress(obj.optString("address"));
		submodel.setId(obj.optString("id"));
		submodel.setLeave_content(obj.optString("leave_content"));
		submodel.setName(obj.optString("name"));
		submodel.setSignTime(obj.optString("signTime"));
		submodel.setType(obj.optInt("type"));
		submodel.setTypeName(obj.optString("typeName"));
		submodel.setVisit_status(obj.optInt("visit_status"));
		submodel.setVisitTime(obj.optString("visitTime"));
		submodel.setVisitName(obj.optString("visitName"));
		submodel.setVisit_no(obj.optString("visit_no"));
		submodel.setVisitUserId(obj.optString("visitUserId"));
		submodel.setCreateUserId(obj.optString("createUserId"));
		return submodel;
	}
	
	/**
	 * @说明：json对象转化为MyVisitModel类
	 */
	public static MyVisitModel toConversionMyVisitModel(JSONObject obj){
		// Copies the name, userId and date strings first, then builds the record list, so those
		// three fields are already set even if the list step fails.
		MyVisitModel submodel = new MyVisitModel();
		try {
			submodel.setName(obj.optString("name"));
			submodel.setUserId(obj.optString("userId"));
			submodel.setDate(obj.optString("date"));
			// optJSONArray returns null when "list" is absent or is not an array, and then setList
			// is never called on the model.
			JSONArray listArray = obj.optJSONArray("list");
			if(listArray != null){
				ArrayList<VisitRecordModel> list = new ArrayList<VisitRecordModel>();
				int listLength = listArray.length();
				for(int i=0;i<listLength;i++){
					// Unlike the other list loops here, this uses getJSONObject, which throws
					// JSONException when an element is not an object. Control then jumps to the
					// catch, so setList is skipped and none of the records built so far are kept.
					JSONObject childObj = listArray.getJSONObject(i);
					VisitRecordModel visitRecordModel = toConversionVistRecordModel(childObj);
					list.add(visitRecordModel);
				}
				submodel.setList(list);
			}
		} catch (JSONException e) {
			// The exception is only printed, and the partly filled model is still returned to the
			// caller.
			e.printStackTrace();
		}
		return submodel;
	}
	
	/**
	 * @说明：json对象转化为VisitCommonModel类
	 */
	public static VisitCommonModel toConversionVisitCommonModel(JSONObject obj){
		// Copies a visit target's fields. Most values stay strings, and only dataType goes through
		// optInt.
		VisitCommonModel comModel = new VisitCommonModel();
		comModel.setTypeNo(obj.optString("typeNo"));
		comModel.setScreentoneArea(obj.optString("screentoneArea"));
		comModel.setStatus(obj.optString("status"));
		comModel.setRemark(obj.optString("remark"));
		comModel.setLng(obj.optString("lng"));
		comModel.setFaxaphone(obj.optString("faxaphone"));
		//终端类型名称
		comModel.setTypeName(obj.optString("typeName"));
		comModel.setId(obj.optString("id"));
		comModel.setParentId(obj.optString("parentId"));
		comModel.setDataType(obj.optInt("dataType"));
		// The JSON key is "skuNo" while the setter is setSku_no, so a rename on either side must
		// keep this pairing.
		comModel.setSku_no(obj.optString("skuNo"));
		comModel.setVisit_no(obj.optString("visit_no"));
		comModel.setAddress(obj.optString("address"));
		comModel.setName(obj.optString("name"));
		comModel.setLat(obj.optString("lat"));
		comModel.setAreaName(obj.optString("areaName"));
		comModel.setParentName(obj.optString("parentName"));
		comModel.setSaleMode(obj.optString("saleMode"));
		comModel.setScreentoneMode(obj.optString("screentoneMode"));
		comModel.setDeptName(obj.optString("deptName"));
		comModel.setDeptNo(obj.optString("deptNo"));
		return comModel;
	}

	/**
	 * @说明：json对象转化为VisitPlanModel类
	 */
	public static VisitPlanModel toConversionVisitPlanModel(JSONObject obj){
		// Reads the same first seventeen keys as toConversionVisitCommonModel. It then reads
		// mss_province and the int routeScreetnoneStatus instead of the sale, screentone-mode and
		// dept keys, so a change to a shared key has to be made in both methods.
		VisitPlanModel comModel = new VisitPlanModel();
		comModel.setTypeNo(obj.optString("typeNo"));
		comModel.setScreentoneArea(obj.optString("screentoneArea"));
		comModel.setStatus(obj.optString("status"));
		comModel.setRemark(obj.optString("remark"));
		comModel.setLng(obj.optString("lng"));
		comModel.setFaxaphone(obj.optString("faxaphone"));
		//终端类型名称
		comModel.setTypeName(obj.optString("typeName"));
		comModel.setId(obj.optString("id"));
		comModel.setParentId(obj.optString("parentId"));
		comModel.setDataType(obj.optInt("dataType"));
		comModel.setSku_no(obj.optString("skuNo"));
		comModel.setVisit_no(obj.optString("visit_no"));
		comModel.setAddress(obj.optString("address"));
		comModel.setName(obj.optString("name"));
		comModel.setLat(obj.optString("lat"));
		comModel.setAreaName(obj.optString("areaName"));
		comModel.setParentName(obj.optString("parentName"));
		comModel.setMss_province(obj.optString("mss_province"));
		comModel.setRouteScreetnoneStatus(obj.optInt("routeScreetnoneStatus"));
		return comModel;
	}
	
	/**
	 * @说明：Json对象转化成为ItemPromotionModel类
	 */
	public static ItemPromotionModel toConverItemPromotionModel(JSONObject object){
		// All cost and price values are kept as strings, with no arithmetic. totalCosts is taken
		// as given and is not computed from staffCost and suppliesCost.
		ItemPromotionModel item = new ItemPromotionModel();
		//人力成本
		item.setStaffCost(object.optString("staffCost"));
		//物料成本
		item.setSuppliesCost(object.optString("suppliesCost"));
		item.setPromotionPrice(object.optString("promotionPrice"));
		item.setTotalCosts(object.optString("totalCosts"));
		item.setPromotion_db_id(object.optString("promotion_db_id"));
		item.setCost(object.optString("cost"));
		item.setPromotionType(object.optString("promotionType"));
		item.setPromotionTypeId(object.optString("promotionTypeId"));
		return item;
	}
	
	/**
	 * @说明：json对象转化成为NewPromotionModel类
	 */
	public static NewPromotionModel toConverNewPromotionModel(JSONObject obj){
		// Copies four id and name strings. Any key that is missing becomes an empty string.
		NewPromotionModel model = new NewPromotionModel();
		model.setBarcodeId(obj.optString("barcodeId"));
		model.setProductName(obj.optString("productName"));
		model.setInfoId(obj.optString("infoId"));
		model.setProductId(obj.optString("productId"));
		return model;
	}
	
	/**
	 * @说明：JsonObject转化成为ShareModel类
	 */
	public static ShareModel toConverShareModel(JSONObject obj){
		// Copies the group identity fields, then builds one ShareContentModel for each element of
		// the array.
		ShareModel model = new ShareModel();
		model.setGroupId(obj.optString("groupId"));
		model.setCreateUserId(obj.optString("createUserId"));
		model.setGroupNickName(obj.optString("groupNickName"));
		//数组
		JSONArray array = obj.optJSONArray("manufacture_date");
		if(array != null){
			int length = array.length();
			ArrayList<ShareContentModel> contentList = new ArrayList<ShareContentModel>();
			for(int i=0;i<length;i++){
				// optJSONObject gives null for an element that is not an object. Each element is
				// expected to be an object, because toConverShareContentModel reads fields from it
				// directly.
				JSONObject contentObject = array.optJSONObject(i);
				//分享内容
				ShareContentModel contentModel = toConverShareContentModel(contentObject);
				contentList.add(contentModel);
			}
			model.setShareContentList(contentList);
		}
		return model;
	}
	
	/**
	 * @说明：jsonObject转化为shareContentModel
	 */
	public static ShareContentModel toConverShareContentModel(JSONObject contentObj){
		// Builds one shared post. It copies the scalar fields, then fills three optional lists:
		// files from "fileUrls", images from the comma-separated "imageUrl" string, and replies
		// from "commentList". Each list is set only when its source is present.
		ShareContentModel shareContentModel = new ShareContentModel();
		shareContentModel.setContent(contentObj.optString("content"));
		shareContentModel.setCreateTime(contentObj.optString("createTime"));
		shareContentModel.setFmId(contentObj.optString("fmId"));
		shareContentModel.setPraiseUsers(contentObj.optString("praiseUsers"));
		shareContentModel.setUserId(contentObj.optString("userId"));
		shareContentModel.setTimeFlag(contentObj.optString("timeFlag"));
		shareContentModel.setUserIcon(contentObj.optString("userIcon"));
		shareContentModel.setUserNickName(contentObj.optString("userNickName"));
		shareContentModel.setPraiseStatus(contentObj.optInt("praiseStatus"));
		shareContentModel.setGroupName(contentObj.optString("groupName"));
		//文件fileUrls
		JSONArray fileArray = contentObj.optJSONArray("fileUrls");
		// A missing or non-array "fileUrls" leaves the file list unset. An empty array sets an
		// empty list.
		if(fileArray != null){
			int fileLength = fileArray.length();
			ArrayList<ShareFileModel> fileList = new ArrayList<ShareFileModel>();
			for(int i=0;i<fileLength;i++){
				JSONObject fileObject = fileArray.optJSONObject(i);
				ShareFileModel fileModel = toConverShareFileModel(fileObject);
				fileList.add(fileModel);
			}
			shareContentModel.setFileList(fileList);
		}
		String imageUrl = contentObj.optString("imageUrl");
		//图片地址
		if(!TextUtils.isEmpty(imageUrl.trim())){
			ArrayList<String> imageUrlList = new ArrayList<String>();
			// Splitting "a.jpg,b.jpg" gives two entries. String.split drops trailing empty
			// strings, so "a.jpg," gives just ["a.jpg"], while "a.jpg,,b.jpg" keeps an empty
			// middle entry.
			String[] imgUrl = imageUrl.split(",");
			for(int j=0;j<imgUrl.length;j++){
				imageUrlList.add(imgUrl[j]);
			}
			shareContentModel.setImgList(imageUrlList);
		}
		//评论集合
		JSONArray  commentArray = contentObj.optJSONArray("commentList");
		// A missing or non-array "commentList" leaves the comment list unset, and each element is
		// handed to toConverUserReplayModel.
		if(commentArray != null){
			int  length  = commentArray.length();
			ArrayList<UserReplayModel> commentList = new ArrayList<UserReplayModel>();
			for(int k=0;k<length;k++){
				JSONObject commentObject = commentArray.optJSONObject(k);
				UserReplayModel userReplayModel = toConverUserReplayModel(commentObject);
				commentList.add(userReplayModel);
			}
			shareContentModel.setCommentList(commentList);
		}
		return shareContentModel;
	}
	
	/**
	 * Converts one comment for toConverShareContentModel. It copies the id, content and parent id
	 * and swaps the user keys as the note below shows. It also builds an image list from the
	 * comma-separated "imgUrl".
	 */
	private static UserReplayModel toConverUserReplayModel(JSONObject commentObject) {
		UserReplayModel userReplayModel = new UserReplayModel();
		userReplayModel.setId(commentObject.optString("id"));
		userReplayModel.setContent(commentObject.optString("content"));
		userReplayModel.setpId(commentObject.optString("pId"));
		//publish fields take the reply* keys, reply fields take the user* keys
		userReplayModel.setPublishUserId(commentObject.optString("replyUserId"));
		userReplayModel.setPublishUserName(commentObject.optString("replyUserName"));
		userReplayModel.setReplyUserId(commentObject.optString("userId"));
		userReplayModel.setReplyUserName(commentObject.optString("userName"));
		String imgUrl = commentObject.optString("imgUrl");
		//地址
		if(!TextUtils.isEmpty(imgUrl.trim())){
			ArrayList<String> commentImageUrlList = new ArrayList<String>();
			// Follows the same split rule as the post images. For example, "x.png,y.png" gives two
			// entries and a trailing comma adds nothing, and a blank string leaves the list unset.
			String[] url = imgUrl.split(",");
			for(int j=0;j<url.length;j++){
				commentImageUrlList.add(url[j]);
			}
			userReplayModel.setReplayImgUrlList(commentImageUrlList);
		}
		return userReplayModel;
	}

	/**
	 * @说明：JSON对象转化为ShareFileModel类
	 */
	public static ShareFileModel toConverShareFileModel(JSONObject fileObject){
		// Copies one attached file's name, id, url and group-circle id as strings. Used for each
		// element of "fileUrls".
		ShareFileModel fileModel = new ShareFileModel();
		fileModel.setFileName(fileObject.optString("fileName"));
		fileModel.setId(fileObject.optString("id"));
		fileModel.setFileUrl(fileObject.optString("fileUrl"));
		fileModel.setGroupcircleId(fileObject.optString("groupcircleId"));
		return fileModel;
	}
	
	/**
	 * Reads snake_case keys such as product_name and final_price, whereas toConverItemBarcode
	 * reads camelCase keys for similar data. Prices are kept as strings.
	 */
	public static BarcodeContentModel toConverBarcode(JSONObject barCodeObj){
		BarcodeContentModel  barcodeModel = new BarcodeContentModel();
		barcodeModel.setProduct_name(barCodeObj.optString("product_name"));
		//条形码ID
		barcodeModel.setId(barCodeObj.optString("id"));
		//最终折扣价
		barcodeModel.setFinal_price(barCodeObj.optString("final_price"));
		barcodeModel.setInitial_price(barCodeObj.optString("initial_price"));
		return barcodeModel;
	}
	
	/**
	 * @说明：JSONObject 转化成 NewProductModel
	 */
	public static NewProductModel toConverNewProductModel(JSONObject  productObj,int status){
		// Copies the product and price fields for any status. Only status 2 also reads visitNo and
		// signNo, and any other value leaves them unset. The key "dateOfManufactuer" is spelled as
		// the payload sends it.
		NewProductModel model = new NewProductModel();
		model.setSalesCount(productObj.optString("salesCount"));
		model.setAmazingPrice(productObj.optString("amazingPrice"));
		model.setBargainPrice(productObj.optString("bargainPrice"));
		model.setDateOfManufactuer(productObj.optString("dateOfManufactuer"));
		model.setProductName(productObj.optString("productName"));
		model.setProductNo(productObj.optString("productNo"));
		model.setStock(productObj.optString("stock"));
		model.setTaste(productObj.optString("taste"));
		model.setTrademarkName(productObj.optString("trademarkName"));
		model.setUnitPrice(productObj.optString("unitPrice"));
		model.setCostTotal(productObj.optString("costTotal"));
		if(2 == status){
			model.setVisitNo(productObj.optString("visitNo"));
			model.setSignNo(productObj.optString("signNo"));
		}
		return model;
	}
	
	/**
	 * @说明：JSONObject 转化成为 NewCompetitorModel
	 */
	public static NewCompetitorModel toConverNewCompetitorModel(JSONObject competitorObj,int status){
		// Copies the competitor's name, trademark, spec, prices, stock and sales as strings, then
		// sets the id fields according to status.
		NewCompetitorModel newCompetitorModel = new NewCompetitorModel();
		newCompetitorModel.setCompetitionName(competitorObj.optString("competitionName"));
		//商标
		newCompetitorModel.setTrademarkName(competitorObj.optString("trademarkName"));
		newCompetitorModel.setSpec(competitorObj.optString("spec"));
		newCompetitorModel.setProducedTime(competitorObj.optString("producedTime"));
		//价格
		newCompetitorModel.setPrice(competitorObj.optString("price"));
		newCompetitorModel.setBargainPrice(competitorObj.optString("bargainPrice"));
		newCompetitorModel.setAmazingPrice(competitorObj.optString("amazingPrice"));
		newCompetitorModel.setStock(competitorObj.optString("stock"));
		newCompetitorModel.setSalesCount(competitorObj.optString("salesCount"));
		//status 2 reads the ids from the object, otherwise the creator is the current user
		if(2 == status){
			newCompetitorModel.setCreateUserId(competitorObj.optString("createUserId"));
			newCompetitorModel.setVisitNo(competitorObj.optString("visitNo"));
			newCompetitorModel.setCompetitionId(competitorObj.optString("competitionId"));
			newCompetitorModel.setSignNo(competitorObj.optString("signNo"));
		}else{
			// This is the only read outside the JSON. It takes the value stored under "oa_userid",
			// with an empty-string default. On this branch visitNo, competitionId and signNo are
			// left unset.
			newCompetitorModel.setCreateUserId(SharedPrefereceHelper.getString("oa_userid", ""));
		}
		
		return newCompetitorModel;
	}
	
	/**
	 * @说明：JsonObject 转化成OrderPlaceModel
	 */
	public static OrderPlaceModel toConverOrderPlaceModel(JSONObject orderObj){
		// Several keys map to differently named fields: "id" goes to productNo, "name" to
		// productName, and "initialPrice" to price. The payload must use these generic keys for
		// the mapping to work.
		OrderPlaceModel orderPlaceModel = new OrderPlaceModel();
		orderPlaceModel.setTrademarkName(orderObj.optString("trademarkName"));
		//口味
		orderPlaceModel.setTaste(orderObj.optString("taste"));
		orderPlaceModel.setProductNo(orderObj.optString("id"));
		orderPlaceModel.setProductName(orderObj.optString("name"));
		orderPlaceModel.setPrice(orderObj.optString("initialPrice"));
		orderPlaceModel.setPackingType(orderObj.optString("packingType"));
		//订货数量
		orderPlaceModel.setQuantity(orderObj.optString("quantity"));
		//订单ID
		orderPlaceModel.setOrderFormId(orderObj.optString("orderFormId"));
		orderPlaceModel.setOrderFormChildId(orderObj.optString("orderFormChildId"));
		//产品品类
		orderPlaceModel.setProductGrouping(orderObj.optString("productGrouping"));
		//退货数量
		orderPlaceModel.setReturnCount(orderObj.optString("returnCount"));
		return orderPlaceModel;
	}
	
	/**
	 * @说明：jsonobject转化为OrderSummaryInfoModel
	 */
	public static OrderSummaryInfoModel toOrderSummaryInfoModel(JSONObject summaryObj){
		// Copies totals, last-period costs and the link and periodic rates as strings, so they
		// keep whatever formatting the payload gives them. The key "sceentoneName" is spelled as
		// the payload sends it.
		OrderSummaryInfoModel summaryModel = new OrderSummaryInfoModel();
		//汇总的数量
		summaryModel.setQuantityTotal(summaryObj.optString("quantityTotal"));
		summaryModel.setCostOfLast(summaryObj.optString("costOfLast"));
		summaryModel.setCostOfLastYear(summaryObj.optString("costOfLastYear"));
		summaryModel.setOrderCostTotal(summaryObj.optString("orderCostTotal"));
		summaryModel.setLinkRate(summaryObj.optString("linkRate"));
		summaryModel.setScreentoneNo(summaryObj.optString("screentoneNo"));
		summaryModel.setSceentoneName(summaryObj.optString("sceentoneName"));
		summaryModel.setPeriodicRate(summaryObj.optString("periodicRate"));
		//汇总的产品数量
		summaryModel.setCountProductNo(summaryObj.optString("countProductNo"));
		return summaryModel;
	}
	
	/**
	 * @说明： json 转化为VisitContentModel
	 */
	public static VisitContentModel toConversionVisitContentModel(JSONObject jsonObject){
		// Counts and flags such as photoCount, checkIn and orderForm go through optInt, so an
		// absent key reads as 0. Names, ids, coordinates and orderCost stay strings.
		VisitContentModel contentModel = new VisitContentModel();
		contentModel.setVisitStatus(jsonObject.optInt("visitStatus"));
		contentModel.setSignTime(jsonObject.optString("signTime"));
		contentModel.setSignNo(jsonObject.optString("signNo"));
		contentModel.setVisitName(jsonObject.optString("visitName"));
		contentModel.setVisitNo(jsonObject.optString("visitNo"));
		contentModel.setVisitName(jsonObject.optString("visitName"));
		contentModel.setPhotoCount(jsonObject.optInt("photoCount"));
		contentModel.setProductCount(jsonObject.optInt("productCount"));
		contentModel.setCompetitorCount(jsonObject.optInt("competitorCount"));
		contentModel.setOrderCost(jsonObject.optString("orderCost"));
		contentModel.setCheckIn(jsonObject.optInt("checkIn"));
		contentModel.setPromotion(jsonObject.optInt("promotion"));
		contentModel.setOrderForm(jsonObject.optInt("orderForm"));
		contentModel.setStock(jsonObject.optInt("stock"));
		contentModel.setVisitUserId(jsonObject.optString("visitUserId"));
		contentModel.setCreateUserId(jsonObject.optString("createUserId"));
		contentModel.setScreentoneName(jsonObject.optString("screentoneName"));
		contentModel.setScreentoneNo(jsonObject.optString("screentoneNo"));
		//the remark comes in the "other" key
		contentModel.setRemark(jsonObject.optString("other"));
		contentModel.setLng(jsonObject.optString("lng"));
		contentModel.setLat(jsonObject.optString("lat"));
		return contentModel;
	}
	
	/**
	 * Sales figures are read as ints, while the volume figures are read as strings. A non-numeric
	 * sales value therefore becomes 0, but volumes pass through unchanged.
	 */
	public static ProductRankModel toConversionProductRankModel(JSONObject rankObj){
		ProductRankModel model = new ProductRankModel();
		model.setName(rankObj.optString("name"));
		model.setActualSales(rankObj.optInt("actualSales"));
		model.setAnSales(rankObj.optInt("anSales"));
		model.setPlanSales(rankObj.optInt("planSales"));
		model.setSaleVolume(rankObj.optString("saleVolume"));
		model.setMonSales(rankObj.optInt("monSales"));
		model.setPlanVolume(rankObj.optString("planVolume"));
		model.setAnVolume(rankObj.optString("anVolume"));
		model.setMonVolume(rankObj.optString("monVolume"));
		return model;
	}
	
	/**
	 * Every count here, such as salesman, customer and people counts, is kept as a string, unlike
	 * the int counts in other converters.
	 */
	public static ManageBaseInfoModel toConverBaseInfo(JSONObject baseObj){
		ManageBaseInfoModel baseModel = new ManageBaseInfoModel();
		baseModel.setAreaName(baseObj.optString("areaName"));
		baseModel.setAreaNo(baseObj.optString("areaNo"));
		baseModel.setSalemanCount(baseObj.optString("salemanCount"));
		baseModel.setCustomerCount(baseObj.optString("customerCount"));
		baseModel.setPeopleCount(baseObj.optString("peopleCount"));
		baseModel.setAreaLevel(baseObj.optString("areaLevel"));
		baseModel.setScreentoneCount(baseObj.optString("screentoneCount"));
		return baseModel;
	}
	
	/**
	 * Builds the ScreentoneType entries inline rather than through a helper, reading "number" and
	 * "typeName" from each element. A missing or non-array "screentoneTypes" leaves the type list
	 * unset.
	 */
	public static OrderOfCustomerModel toConverOrderOfCustomerModel(JSONObject listObj){
		OrderOfCustomerModel model = new OrderOfCustomerModel();
		model.setCustomerId(listObj.optString("customerId"));
		model.setCustomerName(listObj.optString("customerName"));
		JSONArray array = listObj.optJSONArray("screentoneTypes");
		if(array != null){
			int length = array.length();
			ArrayList<ScreentoneType> screentoneTypes= new ArrayList<ScreentoneType>();
			for(int i=0;i<length;i++){
				// optJSONObject gives null for an element that is not an object. Each element is
				// expected to be an object, because its fields are read directly on the next
				// lines.
				JSONObject object = array.optJSONObject(i);
				ScreentoneType type = new ScreentoneType();
				type.setNumber(object.optString("number"));
				type.setTypeName(object.optString("typeName"));
				screentoneTypes.add(type);
			}
			model.setTypeList(screentoneTypes);
		}
		return model;
	}
	
	/**
	 * Reads the same sales key names as toConversionProductRankModel but keeps them as strings, so
	 * values such as "12.5" are preserved here.
	 */
	public static OrderDetailOfCustomerModel toConverOrderOfCustomerDetail(JSONObject detailObj){
		OrderDetailOfCustomerModel model = new OrderDetailOfCustomerModel();
		model.setActualSales(detailObj.optString("actualSales"));
		model.setAnSales(detailObj.optString("anSales"));
		model.setMonSales(detailObj.optString("monSales"));
		model.setProductName(detailObj.optString("productName"));
		model.setPlanSales(detailObj.optString("planSales"));
		return model;
	}
	
	/**
	 * @说明：Jsonobject 转换成为AreaInfoModel
	 */
	public static AreaInfoModel toConverAreaInfoModel(JSONObject areaObj){
		// Copies an area's ids, counts and owner user, all as strings.
		AreaInfoModel areaInfoModel = new AreaInfoModel();
		areaInfoModel.setAreaNo(areaObj.optString("areaNo"));
		areaInfoModel.setAreaName(areaObj.optString("areaName"));
		areaInfoModel.setCustomerCount(areaObj.optString("customerCount"));
		areaInfoModel.setActualSaleCount(areaObj.optString("actualSaleCount"));
		areaInfoModel.setPeopleCount(areaObj.optString("peopleCount"));
		areaInfoModel.setPlanSaleCount(areaObj.optString("planSaleCount"));
		areaInfoModel.setScreentoneCount(areaObj.optString("screentoneCount"));
		areaInfoModel.setUserName(areaObj.optString("userName"));
		areaInfoModel.setUserId(areaObj.optString("userId"));
		return areaInfoModel;
	}
	
	/**
	 * The generic keys "name" and "id" fill customerName and customerId. The two counts are read
	 * as ints that default to 0.
	 */
	public static EndCustomerContentModel toConverEndCustomerContent(JSONObject data){
		EndCustomerContentModel model = new EndCustomerContentModel();
		model.setCustomerName(data.optString("name"));
		model.setCustomerId(data.optString("id"));
		model.setProductNumber(data.optInt("productNumber"));
		model.setScreentoneNumber(data.optInt("screentoneNumber"));
		return model;
	}
	
	/**
	 * productNumber and countActivity are ints, and the cost, sales and name fields stay strings.
	 */
	public static EndCusDetaiContentModel toConverEndCusDetail(JSONObject data){
		EndCusDetaiContentModel model = new EndCusDetaiContentModel();
		model.setProductNumber(data.optInt("productNumber"));
		model.setCost(data.optString("cost"));
		model.setCountActivity(data.optInt("countActivity"));
		model.setSales(data.optString("sales"));
		model.setScreentoneArea(data.optString("screentoneArea"));
		model.setTotalSales(data.optString("totalSales"));
		model.setUserName(data.optString("userName"));
		model.setScreentoneName(data.optString("screentoneName"));
		return model;
	}
	
	public static ManageOrderInfo toConverOrderOfManage(JSONObject data){
		ManageOrderInfo model = new ManageOrderInfo();
		model.setAreaName(data.optString("areaName"));
		JSONArray array = data.optJSONArray("list");
		// An empty array is treated like a missing one, so the detail list stays unset. In the
		// share converters, by contrast, an empty array still sets an empty list.
		if(array != null && array.length() != 0){
			int length = array.length();
			ArrayList<ManageOrderDetailInfo> detailList = new ArrayList<ManageOrderDetailInfo>();
			for(int i=0;i<length;i++){
				JSONObject object = array.optJSONObject(i);
				ManageOrderDetailInfo manageOrderDetailInfo = toConverManageOrderDetail(object);
				detailList.add(manageOrderDetailInfo);
			}
			model.setDetailList(detailList);
		}
		return model;
	}

	/**
	 * Helper for toConverOrderOfManage that converts one row. peopleCount and rowId are ints,
	 * while the sale counts and rates stay strings.
	 */
	private static ManageOrderDetailInfo toConverManageOrderDetail(JSONObject object) {
		ManageOrderDetailInfo model = new ManageOrderDetailInfo();
		model.setAreaName(object.optString("areaName"));
		model.setAreaNo(object.optString("areaNo"));
		model.setCompletionRate(object.optString("completionRate"));
		model.setLastSaleCount(object.optString("lastSaleCount"));
		model.setLinkRate(object.optString("linkRate"));
		model.setNowSaleCount(object.optString("nowSaleCount"));
		model.setPeopleCount(object.optInt("peopleCount"));
		model.setPeriodicRate(object.optString("periodicRate"));
		model.setUserId(object.optString("userId"));
		model.setUserName(object.optString("userName"));
		model.setRowId(object.optInt("rowId"));
		model.setLastYearSaleCount(object.optString("lastYearSaleCount"));
		model.setPlanSaleCount(object.optString("planSaleCount"));
		return model;
	}
	
	/**
	 * Reads only the "grouping" key.
	 */
	public static TypeItemBarcode toConverTypeItemBarcode(JSONObject object){
		TypeItemBarcode typeItemBarcode = new TypeItemBarcode();
		typeItemBarcode.setGrouping(object.optString("grouping"));
		return typeItemBarcode;
	}
	
	/**
	 * Uses camelCase keys such as finalPrice and initialPrice, unlike the snake_case keys in
	 * toConverBarcode.
	 */
	public static ItemBarcode toConverItemBarcode(JSONObject object){
		ItemBarcode itemBarcode = new ItemBarcode();
		itemBarcode.setFinalPrice(object.optString("finalPrice"));
		itemBarcode.setId(object.optString("id"));
		itemBarcode.setInitialPrice(object.optString("initialPrice"));
		itemBarcode.setProductGrouping(object.optString("productGrouping"));
		itemBarcode.setProductName(object.optString("productName"));
		itemBarcode.setProductNo(object.optString("productNo"));
		itemBarcode.setTaste(object.optString("taste"));
		return itemBarcode;
	}
	/**
	 * Copies a returned item's barcode, price, quantity, return ids, product fields and screentone
	 * number, all as strings.
	 */
	public static ReturnGoodsModel toConverReturnGoods(JSONObject object){
		ReturnGoodsModel model = new ReturnGoodsModel();
		model.setBarCodeId(object.optString("barCodeId"));
		model.setPrice(object.optString("price"));
		model.setQuantity(object.optString("quantity"));
		model.setSalesReturnId(object.optString("salesReturnId"));
		model.setReturnChildId(object.optString("returnChildId"));
		model.setProductGrouping(object.optString("productGrouping"));
		model.setProductName(object.optString("productName"));
		model.setScreentoneNo(object.optString("screentoneNo"));
		model.setProductNo(object.optString("productNo"));
		return model;
	}
	
	/**
	 * Copies a route's id, name, creator id and creation time as strings.
	 */
	public static RouteModel toConverRouteModel(JSONObject object){
		RouteModel model = new RouteModel();
		model.setRouteId(object.optString("routeId"));
		model.setRouteName(object.optString("routeName"));
		model.setCreateEmpId(object.optString("createEmpId"));
		model.setCreateTime(object.optString("createTime"));
		return model;
	}
	
	/**
	 * These keys start with a capital letter. JSON keys are case-sensitive, so "acctID" would not
	 * match and would give an empty string.
	 */
	public static KingDeeCloudModel toConverKingdeeCloudModel(JSONObject itemObj){
		KingDeeCloudModel model = new KingDeeCloudModel();
		model.setAcctID(itemObj.optString("AcctID"));
		model.setAcctName(itemObj.optString("AcctName"));
		model.setDocID(itemObj.optString("DocID"));
		model.setDocNo(itemObj.optString("DocNo"));
		model.setDocTypeID(itemObj.optString("DocTypeID"));
		model.setDocTypeName(itemObj.optString("DocTypeName"));
		model.setPrevDate(itemObj.optString("PrevDate"));
		model.setPrevPerson(itemObj.optString("PrevPerson"));
		model.setSubmitDate(itemObj.optString("SubmitDate"));
		model.setSubmitPerson(itemObj.optString("SubmitPerson"));
		model.setTitle(itemObj.optString("Title"));
		model.setWorkID(itemObj.optString("WorkID"));
		return model;
	}
}
