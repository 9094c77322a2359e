package com.talsatra.baseclient.search;

import androidx.appcompat.widget.SearchView;

/**
 * A screen that takes the search bar's query. Its query can be captured when it is left and
 * shown again when it comes back.
 */
public interface ISearchableComponent extends SearchView.OnQueryTextListener {
    String getCapturedQuery();

    void onDismissCapturedQuery();

    void onCaptureQuery();
}
