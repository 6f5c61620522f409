package com.dorvonor.china.jstx.activity;

/**
 * The day report header sent as JSON: the same fields as {@link CreatWeekTable}, under the name the
 * day and salesman-week screens use.
 */
public class CreatTable extends CreatWeekTable {
}
