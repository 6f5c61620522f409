package com.dorvonor.china.jstx.db;

/**
 * One locally kept work report: its JSON text and the time it was sent (a row of the report tables
 * of {@link DBHelper}).
 */
public class Table {
	private String json;
	private long time;

	public Table() {
	}

	public Table(String json, long time) {
		this.json = json;
		this.time = time;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
