/*
 * Keeps recent search queries for the search box's suggestions; the constructor registers the same
 * authority and mode that SearchQuran passes when it saves a query.
 */
package com.zaldanex.quran;

import android.content.SearchRecentSuggestionsProvider;

public class SearchQuranSuggestionProvider extends
    SearchRecentSuggestionsProvider {

  public final static String AUTHORITY = "com.zaldanex.quran";
  public final static int MODE = DATABASE_MODE_QUERIES;

  public SearchQuranSuggestionProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
