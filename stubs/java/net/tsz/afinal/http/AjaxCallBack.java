/*
 * Stand-in for afinal (net.tsz.afinal), which no registry serves: what a FinalHttp download
 * reports, on the main thread. Each report does nothing unless the caller overrides it.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** count is the whole size in bytes (-1 when the server does not say), current what has arrived. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
