/*
 * A read-only pair of end-user company name and number, with getters but no setters.
 */
package com.dorvonor.china.jstx.model;

/**
 * 终端客户 (/app/company/getEndUserCompany 的一项, 由 Gson 按字段名读出)。
 */
public class EndUserCompanyModel {
    private String companyName;
    private String companyNo;

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyNo() {
        return companyNo;
    }
}
