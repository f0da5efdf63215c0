/*
 * Overrides only loadData, so the rest of the parent's setup still runs, including registering the
 * search listener. No loading dialog is shown and no first search is made.
 */
package com.belritra.okmusi.view.search.online;

import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.router.IntentUtils;

import java.util.List;

/**
 * The batch screen for results already loaded by the opening screen: they come in
 * EXTRA_BATCH_LOAD_LIST, and EXTRA_BATCH_URL is their next page when EXTRA_BATCH_LOAD_MORE is set.
 */
public class SearchBatchActivity_New extends SearchBatchActivity {

    @Override
    protected void loadData() {
        List<SearchResultEntity> list = (List<SearchResultEntity>) getIntent().getSerializableExtra(IntentUtils.EXTRA_BATCH_LOAD_LIST);
        // When EXTRA_BATCH_LOAD_MORE is false, null is passed as nextUrl, so no more row is added
        // and only the given rows are listed.
        addResults(list, getIntent().getBooleanExtra(IntentUtils.EXTRA_BATCH_LOAD_MORE, false)
                ? getIntent().getStringExtra(IntentUtils.EXTRA_BATCH_URL) : null);
    }
}
