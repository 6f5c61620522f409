/*
 * Single-method callback that reports an integer id once a deletion has finished.
 */
package com.dorvonor.china.jstx.listener;

public interface DeleteListener {
    /*
     * 删除完成后的回调方法
     */
    void deleteOk(int vaId);
}
