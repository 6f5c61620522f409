/*
 * Bundles four TextView references for a list row, including meeting time.
 */
package com.dorvonor.china.jstx.adapter;

import android.widget.TextView;

class ViewHolder {
    TextView text_name;
    TextView text_date;
    TextView text_guoqi;
    /**
     * 会面时间
     */
    TextView tv_meetTime;
}
