/*
 * Collects one competitor survey entry for upload: identifiers for the competitor, customer,
 * screentone, visit and the employees who created and updated it, descriptive text, an image name,
 * a price, and a list of promotion entries. Every value except the list is a string, including
 * price and produced_time, so no parsing or validation happens here. The class is Serializable, so
 * writing an instance also writes the promotion list and each element in it.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;

/*
* 竞争产品调查
*/
public class CompetitorUploadModel implements Serializable {

    /**
     * Same field name as competition_id in CompetitorPromotionModel.
     */
    private String competition_id;
    private String customer_id;
    private String screentone_no;
    private String visit_no;
    private String create_emp_id;
    private String update_emp_id;
    private String competition_name;
    private String trademark_name;
    private String produced_time;
    private String remark;
    private String imageName;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    private String price;
    /**
     * The list is stored and returned by reference, not copied, so a caller that adds to the list
     * from getPromotion changes this object; it stays null until setPromotion is called.
     * Serializing succeeds only if every element's class is itself Serializable.
     */
    private ArrayList<CompetitorPromotionUploadModel> promotion;


    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVisit_no() {
        return visit_no;
    }

    public void setVisit_no(String visit_no) {
        this.visit_no = visit_no;
    }

    public String getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(String competition_id) {
        this.competition_id = competition_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getScreentone_no() {
        return screentone_no;
    }

    public void setScreentone_no(String screentone_no) {
        this.screentone_no = screentone_no;
    }

    public String getCreate_emp_id() {
        return create_emp_id;
    }

    public void setCreate_emp_id(String create_emp_id) {
        this.create_emp_id = create_emp_id;
    }

    public String getUpdate_emp_id() {
        return update_emp_id;
    }

    public void setUpdate_emp_id(String update_emp_id) {
        this.update_emp_id = update_emp_id;
    }

    public String getCompetition_name() {
        return competition_name;
    }

    public void setCompetition_name(String competition_name) {
        this.competition_name = competition_name;
    }

    public String getTrademark_name() {
        return trademark_name;
    }

    public void setTrademark_name(String trademark_name) {
        this.trademark_name = trademark_name;
    }

    public String getProduced_time() {
        return produced_time;
    }

    public void setProduced_time(String produced_time) {
        this.produced_time = produced_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public ArrayList<CompetitorPromotionUploadModel> getPromotion() {
        return promotion;
    }

    public void setPromotion(ArrayList<CompetitorPromotionUploadModel> promotion) {
        this.promotion = promotion;
    }

}
