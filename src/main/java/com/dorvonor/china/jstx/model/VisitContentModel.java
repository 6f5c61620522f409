/*
 * Parcelable record of one store visit: status, sign-in data, visit ids, photo, product and
 * competitor counts, order amount, four filled-in flags, user ids, terminal name and code, a
 * remark and coordinates. writeToParcel and the Parcel constructor must move the fields in exactly
 * the same order and with the same types, because a Parcel is read back in sequence with no field
 * names. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitContentModel implements Parcelable {
    private int visitStatus;//(int) : 拜访状态 0  已完成  1 未完成
    private String signTime;//(String) : 签到时间
    private String signNo;//(String) : 签到编号
    private String visitName;//(String) : 拜访名称
    private String visitNo;//(String) : 拜访编号
    private int photoCount;//(int) : 拜访图片数
    private int productCount;//(int) : 新品上市
    private int competitorCount;//(int) : 竞品情报
    private String orderCost;//(String) : 订单金额
    private int checkIn;//(int) : 进店登记 0未填写 1已填写
    private int promotion;//(int) : 促销登记 0未填写 1已填写
    private int orderForm;//(int) : 订单登记 0未填写 1已填写
    private int stock;//(int) : 盘存登记 0未填写 1已填写
    private String visitUserId;//(String) : 拜访人ID
    private String createUserId;//(String) : 创建人ID
    private String screentoneName;//(String) : 终端名称
    private String screentoneNo;//(String) : 终端编码
    private String remark;//(String) : 备注
    private String lng;//(String) : 经度坐标
    private String lat;//(String) : 纬度坐标

    /**
     * Empty constructor for building a visit through setters; ints start at 0, which for
     * visitStatus means completed per its field note, and strings start null.
     */
    public VisitContentModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later value, and a type change must be mirrored too,
     * since an int read where a string was written misreads the data.
     */
    protected VisitContentModel(Parcel in) {
        visitStatus = in.readInt();
        signTime = in.readString();
        signNo = in.readString();
        visitName = in.readString();
        visitNo = in.readString();
        photoCount = in.readInt();
        productCount = in.readInt();
        competitorCount = in.readInt();
        orderCost = in.readString();
        checkIn = in.readInt();
        promotion = in.readInt();
        orderForm = in.readInt();
        stock = in.readInt();
        visitUserId = in.readString();
        createUserId = in.readString();
        screentoneName = in.readString();
        screentoneNo = in.readString();
        remark = in.readString();
        // lat is read before lng, the reverse of the field declarations, to match the write order;
        // swapping only one side would swap the coordinates.
        lat = in.readString();
        lng = in.readString();
    }

    /**
     * Android reads this public static CREATOR field to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the given size filled
     * with nulls.
     */
    public static final Creator<VisitContentModel> CREATOR = new Creator<VisitContentModel>() {
        @Override
        public VisitContentModel createFromParcel(Parcel in) {
            return new VisitContentModel(in);
        }

        @Override
        public VisitContentModel[] newArray(int size) {
            return new VisitContentModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors, which fits because
        // every field is an int or a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field in the fixed order that the Parcel constructor mirrors, and ignores
        // flags. Null strings are fine here, because Parcel.writeString accepts null and
        // readString gives null back.
        dest.writeInt(visitStatus);
        dest.writeString(signTime);
        dest.writeString(signNo);
        dest.writeString(visitName);
        dest.writeString(visitNo);
        dest.writeInt(photoCount);
        dest.writeInt(productCount);
        dest.writeInt(competitorCount);
        dest.writeString(orderCost);
        dest.writeInt(checkIn);
        dest.writeInt(promotion);
        dest.writeInt(orderForm);
        dest.writeInt(stock);
        dest.writeString(visitUserId);
        dest.writeString(createUserId);
        dest.writeString(screentoneName);
        dest.writeString(screentoneNo);
        dest.writeString(remark);
        // lat then lng, matching the read order in the Parcel constructor.
        dest.writeString(lat);
        dest.writeString(lng);
    }

    /**
     * Per the field note, 0 means completed and 1 means not completed, so a model whose status was
     * never set reads as completed.
     */
    public int getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getVisitName() {
        return visitName;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public String getVisitNo() {
        return visitNo;
    }

    public void setVisitNo(String visitNo) {
        this.visitNo = visitNo;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getCompetitorCount() {
        return competitorCount;
    }

    public void setCompetitorCount(int competitorCount) {
        this.competitorCount = competitorCount;
    }

    /**
     * Order amount is kept as text; parse it before arithmetic.
     */
    public String getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(String orderCost) {
        this.orderCost = orderCost;
    }

    /**
     * Each of the four registration flags uses 0 for not filled in and 1 for filled in, so a fresh
     * instance reads all four as not filled in.
     */
    public int getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(int checkIn) {
        this.checkIn = checkIn;
    }

    public int getPromotion() {
        return promotion;
    }

    public void setPromotion(int promotion) {
        this.promotion = promotion;
    }

    public int getOrderForm() {
        return orderForm;
    }

    public void setOrderForm(int orderForm) {
        this.orderForm = orderForm;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getVisitUserId() {
        return visitUserId;
    }

    public void setVisitUserId(String visitUserId) {
        this.visitUserId = visitUserId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getScreentoneName() {
        return screentoneName;
    }

    public void setScreentoneName(String screentoneName) {
        this.screentoneName = screentoneName;
    }

    public String getScreentoneNo() {
        return screentoneNo;
    }

    public void setScreentoneNo(String screentoneNo) {
        this.screentoneNo = screentoneNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Coordinates are strings; convert them to numbers before any numeric use.
     */
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }


}
