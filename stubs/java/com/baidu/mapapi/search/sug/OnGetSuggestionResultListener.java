/*
 * Stand-in for the Baidu map SDK (no registry serves it): receives input suggestions. The code
 * makes no suggestion search, so it is never called.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
