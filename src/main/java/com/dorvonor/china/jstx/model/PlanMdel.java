package com.dorvonor.china.jstx.model;

/**
 * A new plan (task) as sent to the server in JSON: title, type, importance, content, date and the
 * comma-separated ids of its helpers.
 */
public class PlanMdel {
	private String taskTitle;
	private String taskType;
	private String taskImportance;
	private String taskContent;
	private String taskDate;
	private String assistUserId;

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void setTaskImportance(String taskImportance) {
		this.taskImportance = taskImportance;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public void setTaskDate(String taskDate) {
		this.taskDate = taskDate;
	}

	public void setAssistUserId(String assistUserId) {
		this.assistUserId = assistUserId;
	}
}
