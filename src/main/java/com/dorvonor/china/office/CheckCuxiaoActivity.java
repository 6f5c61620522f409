package com.dorvonor.china.office;

import com.dorvonor.china.jstx.CuXiaoActivity;

/**
 * The promotion (促销) entries of a visit already made, as the visit-record screens open it: the
 * promotion screen, which shows the recorded entries and, once the visit is left (inShopStatus
 * "0"), offers no editing.
 */
public class CheckCuxiaoActivity extends CuXiaoActivity {
}
