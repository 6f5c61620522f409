/*
 * Declares an activity whose entire behaviour comes from NBActivity unchanged.
 */
package com.dorvonor.china.jstx.activity;

public class StrollArroundLivingSerciveActivity extends NBActivity {
}
