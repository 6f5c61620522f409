/*
 * Keeps four text views of a list row so a recycled row can skip findViewById.
 */
package com.dorvonor.china.jstx.adapter;

import android.widget.TextView;

class Holder{
	TextView plan_list_name;
	TextView plan_list_time;
	TextView plan_list_text;
	TextView plan_list_clickcount;
}
