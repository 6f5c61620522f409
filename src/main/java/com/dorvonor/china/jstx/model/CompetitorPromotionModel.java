/*
 * Holds one competitor promotion record as five strings and lets Android carry it between
 * components through a Parcel. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in that same order into a new instance, so the two must stay aligned. If a field is
 * added to one and not the other, every later value shifts into the wrong field.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
* 竞争产品促销活动信息表
*/
public class CompetitorPromotionModel implements Parcelable {

    /**
     * Builds the object with the no-argument constructor and fills it with five readString calls;
     * a string written as null comes back as null.
     */
    public static final Creator<CompetitorPromotionModel> CREATOR = new Creator<CompetitorPromotionModel>() {

        @Override
        public CompetitorPromotionModel createFromParcel(Parcel source) {
            CompetitorPromotionModel p = new CompetitorPromotionModel();
            p.competition_id = source.readString();
            p.promotionPrice = source.readString();
            p.promotionEffect = source.readString();
            p.promotionType = source.readString();
            p.promotionInfoId = source.readString();
            return p;
        }

        @Override
        public CompetitorPromotionModel[] newArray(int size) {
            return new CompetitorPromotionModel[size];
        }
    };
    private String competition_id;
    private String promotionPrice;
    private String promotionEffect;
    private String promotionType;
    private String promotionInfoId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match createFromParcel exactly; flags is not consulted.
        dest.writeString(competition_id);
        dest.writeString(promotionPrice);
        dest.writeString(promotionEffect);
        dest.writeString(promotionType);
        dest.writeString(promotionInfoId);
    }

    @Override
    public int describeContents() {

        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getPromotionEffect() {
        return promotionEffect;
    }

    public void setPromotionEffect(String promotionEffect) {
        this.promotionEffect = promotionEffect;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getPromotionInfoId() {
        return promotionInfoId;
    }

    public void setPromotionInfoId(String promotionInfoId) {
        this.promotionInfoId = promotionInfoId;
    }

    public String getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(String competition_id) {
        this.competition_id = competition_id;
    }
}
