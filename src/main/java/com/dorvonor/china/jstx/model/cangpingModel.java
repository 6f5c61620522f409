/*
 * Serializable pair of strings, cpname and snNo, with an explicit empty constructor and plain
 * accessors; both fields stay null until set.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class cangpingModel implements Serializable {

    public cangpingModel(){

    }

    private String cpname;

    public String getCpname() {
        return cpname;
    }

    public void setCpname(String cpname) {
        this.cpname = cpname;
    }

    public String getSnNo() {
        return snNo;
    }

    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    private String snNo;

}
