/*
 * Stand-in for the Baidu map SDK (no registry serves it): input suggestions. The code makes no
 * suggestion search, so none is ever made.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

    private final List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }

    public static class SuggestionInfo {
    }
}
