/*
 * Holds one row of the visit-photo list and is Parcelable. writeToParcel writes eight strings and
 * then the int imageType, and the Parcel constructor reads them back in that same order, so both
 * must change together. CREATOR sends unparcelling to that constructor. The public no-argument
 * constructor lets list code build rows and fill them through setters.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 终端拜访图片: 一行分组标题 (imageType 1) 或一张图片 (imageType 2)。
 * 图片行经 Intent 交给 ImageDetailActivity, 所以可打包。
 */
public class ImageInfoModel implements Parcelable {
    private String id;
    private String screentoneNo;// 终端编号
    private String screentoneName;// 终端名称
    private String createTime;
    private String originalUrl;// 原图
    private String thumbnailUrl;// 缩略图
    private String typeNo;
    private String typeName;
    /**
     * Defaults to 0 on a new instance, which is neither the header value 1 nor the image value 2,
     * so set it before the row is shown.
     */
    private int imageType;

    public ImageInfoModel() {

    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected ImageInfoModel(Parcel in) {
        id = in.readString();
        screentoneNo = in.readString();
        screentoneName = in.readString();
        createTime = in.readString();
        originalUrl = in.readString();
        thumbnailUrl = in.readString();
        typeNo = in.readString();
        typeName = in.readString();
        imageType = in.readInt();
    }

    public static final Creator<ImageInfoModel> CREATOR = new Creator<ImageInfoModel>() {
        @Override
        public ImageInfoModel createFromParcel(Parcel in) {
            return new ImageInfoModel(in);
        }

        @Override
        public ImageInfoModel[] newArray(int size) {
            // Used by Parcel when it rebuilds an array of these.
            return new ImageInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(screentoneNo);
        dest.writeString(screentoneName);
        dest.writeString(createTime);
        dest.writeString(originalUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(typeNo);
        dest.writeString(typeName);
        // The int goes last, matching the final readInt in the Parcel constructor.
        dest.writeInt(imageType);
    }

    /**
     * id, screentoneNo and typeNo have setters but no getters, so outside this class they show up
     * only in the parcelled form.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setScreentoneNo(String screentoneNo) {
        this.screentoneNo = screentoneNo;
    }

    public String getScreentoneName() {
        return screentoneName;
    }

    public void setScreentoneName(String screentoneName) {
        this.screentoneName = screentoneName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
