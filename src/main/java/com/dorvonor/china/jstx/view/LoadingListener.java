/*
 * Single-method callback interface; implementers supply the OnRetryClick behaviour.
 */
package com.dorvonor.china.jstx.view;

public interface LoadingListener
{
    public void OnRetryClick();
}
