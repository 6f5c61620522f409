/*
 * Declares an activity based on NBActivity that adds no behaviour of its own.
 */
package com.dorvonor.china.jstx.activity;

public class ProvinceListActivity extends NBActivity {

}
