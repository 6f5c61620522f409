/*
 * Serializable record, extending BaseBean, for one project entry. It carries an int module number,
 * the same kind of key Work_First_Model holds, plus project number, name, classification, mark,
 * directory number, two icon strings and an int sort position, along with the enabled flag and
 * personnel number. Every member is a private field with a getter and setter, and nothing is
 * computed or validated.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class Work_Second_Modle extends BaseBean implements Serializable {

    public String getProjectIconUn() {
        return projectIconUn;
    }

    public void setProjectIconUn(String projectIconUn) {
        this.projectIconUn = projectIconUn;
    }

    /**
     * A second icon string next to projectIcon; this class treats both alike and sets no rule
     * about which one is shown.
     */
    private String projectIconUn;


    public String getProjectClassifiation() {
        return projectClassifiation;
    }

    public void setProjectClassifiation(String projectClassifiation) {
        this.projectClassifiation = projectClassifiation;
    }

    private String projectClassifiation;

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    private String projectNo;


    private int moduleNo;

    public int getModuleNo() {
        return moduleNo;
    }

    public void setModuleNo(int moduleNo) {
        this.moduleNo = moduleNo;
    }


    /**
     * Enabled flag stored as a String rather than a boolean, so its accepted values are set by
     * whoever fills it and are not checked here.
     */
    private String enabled;

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getPersonnelNo() {
        return personnelNo;
    }

    public void setPersonnelNo(String personnelNo) {
        this.personnelNo = personnelNo;
    }

    private String personnelNo;
    private String projectName;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    private String directoryNo;
    private String projectIcon;

    public String getDirectoryNo() {
        return directoryNo;
    }

    public void setDirectoryNo(String directoryNo) {
        this.directoryNo = directoryNo;
    }

    public String getProjectIcon() {
        return projectIcon;
    }

    public void setProjectIcon(String projectIcon) {
        this.projectIcon = projectIcon;
    }

    /**
     * Defaults to 0 when never set, so all unset entries compare equal when sorted by this key.
     */
    private int projectSorting;

    public int getProjectSorting() {
        return projectSorting;
    }

    public void setProjectSorting(int projectSorting) {
        this.projectSorting = projectSorting;
    }


    public String getProjectMark() {
        return projectMark;
    }

    public void setProjectMark(String projectMark) {
        this.projectMark = projectMark;
    }

    private String projectMark;

}
