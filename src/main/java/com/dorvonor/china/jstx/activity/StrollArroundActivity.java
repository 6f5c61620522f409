/*
 * Declares an activity that adds nothing to NBActivity's inherited behaviour.
 */
package com.dorvonor.china.jstx.activity;

public class StrollArroundActivity extends NBActivity {
}
