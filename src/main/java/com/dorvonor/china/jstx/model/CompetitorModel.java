/*
 * Holds one competitor product survey entry: id, competitor and brand names, price, product date,
 * remark, photo paths and promotion rows. It is Parcelable so a screen can keep it in a Bundle.
 * CREATOR rebuilds an instance by reading the fields in exactly the order writeToParcel writes
 * them: six strings, the string list, then the typed list. A field added to one side must be added
 * to the other at the same position, or every later read is misaligned.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
* 竞争产品调查（界面数据，旋转时保存在 Bundle 里）
*/
public class CompetitorModel implements Parcelable {

    public static final Creator<CompetitorModel> CREATOR = new Creator<CompetitorModel>() {

        @Override
        public CompetitorModel createFromParcel(Parcel source) {
            // Private fields can be set directly because CREATOR is nested inside the class.
            CompetitorModel m = new CompetitorModel();
            m.competition_id = source.readString();
            m.competitorName = source.readString();
            m.brandName = source.readString();
            m.price = source.readString();
            m.productDate = source.readString();
            m.remark = source.readString();
            // A list written as null comes back as null, not as an empty list, so readers must
            // null-check photoList.
            m.photoList = source.createStringArrayList();
            // Each promotion row is rebuilt by CompetitorPromotionModel.CREATOR, matching the
            // writeTypedList call on the write side.
            m.typeList = source.createTypedArrayList(CompetitorPromotionModel.CREATOR);
            return m;
        }

        @Override
        public CompetitorModel[] newArray(int size) {
            return new CompetitorModel[size];
        }
    };

    private String competition_id;
    private String competitorName;
    private String brandName;
    private String price;
    private String productDate;
    private String remark;
    private ArrayList<String> photoList;
    private ArrayList<CompetitorPromotionModel> typeList;

    public String getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(String competition_id) {
        this.competition_id = competition_id;
    }

    public String getCompetitorName() {
        return competitorName;
    }

    public void setCompetitorName(String competitorName) {
        this.competitorName = competitorName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductDate() {
        return productDate;
    }

    public void setProductDate(String productDate) {
        this.productDate = productDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<String> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<CompetitorPromotionModel> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<CompetitorPromotionModel> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(competition_id);
        dest.writeString(competitorName);
        dest.writeString(brandName);
        dest.writeString(price);
        dest.writeString(productDate);
        dest.writeString(remark);
        dest.writeStringList(photoList);
        // writeTypedList writes each element through that element's own writeToParcel.
        dest.writeTypedList(typeList);
    }
}
