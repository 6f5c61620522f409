/*
 * Holds one transaction record, with its people, times and attached lists, as a plain serializable
 * bean. Every field is private, starts as null and is read or replaced only through its getter and
 * setter, and no method checks or converts a value. Getters return the stored list itself, so
 * changes a caller makes to a returned list show up in this object.
 */
package com.dorvonor.china.jstx.db;

import com.dorvonor.china.jstx.model.ManagerReplayModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance serializes only if every list it holds, and every element in those lists, is
 * serializable too; otherwise writing it throws NotSerializableException.
 */
public class MoneTion implements Serializable {
    private String transactionTitle;
    private String userId;
    private String transactionCreateTime;
    /**
     * personnelNo and personalNo are two separate fields with separate accessors, so setting one
     * leaves the other unchanged.
     */
    private String personnelNo;
    private String transactionId;
    private String name;
    private String transactionContent;
    private String transactionType;
    private String transactionImpo;
    private String transactionStartTime;
    private String transactionEndTime;
    /**
     * Each list stays null until its setter runs, so readers must check for null before iterating.
     */
    private ArrayList<approvalslist> approvals;
    private ArrayList<auditslist> audits;
    private ArrayList<fileslist> files;
    /**
     * auditUserId and approvalUserId are single strings kept alongside the audits and approvals
     * lists, and nothing here keeps them in step.
     */
    private String auditUserId;
    private String approvalUserId;
    private String usersIcon;
    private String personalNo;
    private ArrayList<reviewlist> review;
    private ArrayList<handlinglist> handling;
    /**
     * ImgeUrl and ReplayModel start with a capital letter, so their setters assign them without
     * this, because the parameter names differ in case.
     */
    private ArrayList<String> ImgeUrl;
    /**
     * ReplayModel is typed as List rather than ArrayList, so any List implementation may be stored
     * here.
     */
    private List<ManagerReplayModel> ReplayModel;
    private ArrayList<resultlist> result;
    /**
     * The report list is read and written through getComment and setComment; there is no getReport
     * or setReport.
     */
    private ArrayList<reportlist> report;
    
    public ArrayList<resultlist> getResult() {
        return result;
    }
    public void setResult(ArrayList<resultlist> result) {
        this.result = result;
    }
    /**
     * Returns the report field, since no field named comment exists.
     */
    public ArrayList<reportlist> getComment() {
        return report;
    }
    public void setComment(ArrayList<reportlist> comment) {
        this.report = comment;
    }
    public List<ManagerReplayModel> getReplayModel() {
        return ReplayModel;
    }
    public void setReplayModel(List<ManagerReplayModel> replayModel) {
        ReplayModel = replayModel;
    }
    public ArrayList<String> getImgeUrl() {
        return ImgeUrl;
    }
    public void setImgeUrl(ArrayList<String> imgeUrl) {
        ImgeUrl = imgeUrl;
    }
    
    
    
    
    public ArrayList<handlinglist> getHandling() {
        return handling;
    }
    public void setHandling(ArrayList<handlinglist> handling) {
        this.handling = handling;
    }
    public ArrayList<reviewlist> getReview() {
        return review;
    }
    public void setReview(ArrayList<reviewlist> review) {
        this.review = review;
    }
    public String getPersonalNo() {
        return personalNo;
    }
    public void setPersonalNo(String personalNo) {
        this.personalNo = personalNo;
    }
    public String getTransactionTitle() {
        return transactionTitle;
    }
    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }
    public String getTransactionContent() {
        return transactionContent;
    }
    public void setTransactionContent(String transactionContent) {
        this.transactionContent = transactionContent;
    }
    public String getTransactionType() {
        return transactionType;
    }
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
    public String getTransactionImpo() {
        return transactionImpo;
    }
    public void setTransactionImpo(String transactionImpo) {
        this.transactionImpo = transactionImpo;
    }
    public String getTransactionStartTime() {
        return transactionStartTime;
    }
    public void setTransactionStartTime(String transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }
    public String getTransactionEndTime() {
        return transactionEndTime;
    }
    public void setTransactionEndTime(String transactionEndTime) {
        this.transactionEndTime = transactionEndTime;
    }
    public String getAuditUserId() {
        return auditUserId;
    }
    public void setAuditUserId(String auditUserId) {
        this.auditUserId = auditUserId;
    }
    public String getApprovalUserId() {
        return approvalUserId;
    }
    public void setApprovalUserId(String approvalUserId) {
        this.approvalUserId = approvalUserId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTransactionCreateTime() {
        return transactionCreateTime;
    }
    public void setTransactionCreateTime(String transactionCreateTime) {
        this.transactionCreateTime = transactionCreateTime;
    }
    public String getTransactionId() {
        return transactionId;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getPersonnelNo() {
        return personnelNo;
    }
    public void setPersonnelNo(String personnelNo) {
        this.personnelNo = personnelNo;
    }
    public String getUsersIcon() {
        return usersIcon;
    }
    public void setUsersIcon(String usersIcon) {
        this.usersIcon = usersIcon;
    }
    public ArrayList<approvalslist> getApprovals() {
        return approvals;
    }
    public void setApprovals(ArrayList<approvalslist> approvals) {
        this.approvals = approvals;
    }
    public ArrayList<auditslist> getAudits() {
        return audits;
    }
    public void setAudits(ArrayList<auditslist> audits) {
        this.audits = audits;
    }
    public ArrayList<fileslist> getFiles() {
        return files;
    }
    public void setFiles(ArrayList<fileslist> files) {
        this.files = files;
    }
    
    
    
    
}
