/*
 * Plain mutable record for one module: an int module number, its name, an int sort position, an
 * enabled flag held as a string and a personnel number. Unlike most models beside it, it does not
 * implement Serializable, and it has only getters and setters.
 */
package com.dorvonor.china.jstx.model;

public class Work_First_Model {
    private int moduleNo;
    private String moduleName;
    /**
     * Sort key as an int; this class does no ordering itself, so callers compare it.
     */
    private int moduleSorting;
    private String enabled;
    private String personnelNo;

    public int getModuleNo() {
        return moduleNo;
    }

    public void setModuleNo(int moduleNo) {
        this.moduleNo = moduleNo;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleSorting() {
        return moduleSorting;
    }

    public void setModuleSorting(int moduleSorting) {
        this.moduleSorting = moduleSorting;
    }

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
}
