/*
 * Single-method callback that hands back one string result through onOk.
 */
package com.dorvonor.china.jstx.listener;

public interface DefaultListener {
    void onOk(String text);
}
