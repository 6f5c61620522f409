package com.dorvonor.china.office;

import com.dorvonor.china.jstx.ChenLieActivity;

/**
 * The display (陈列) entries of a visit already made, as the visit-record screens open it: the
 * display screen, which shows the recorded entries and, once the visit is left (inShopStatus
 * "0"), offers no editing.
 */
public class CheckChenlieActivity extends ChenLieActivity {
}
