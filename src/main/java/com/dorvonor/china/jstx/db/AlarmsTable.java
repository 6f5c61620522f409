/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorvonor.china.jstx.db;

public class AlarmsTable {
}
