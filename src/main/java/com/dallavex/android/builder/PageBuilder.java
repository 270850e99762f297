/*
 * Reads pagination data into a Page: current_page, num_pages as the page count and limit_value,
 * each an int that is 0 when missing.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Page;

import org.json.JSONObject;

public class PageBuilder extends BaseBuilder<Page> {

    @Override
    protected Page onBuild(JSONObject jsonObject) {
        Page page = new Page();
        page.setCurrentPage(jsonObject.optInt("current_page"));
        page.setPageNumbers(jsonObject.optInt("num_pages"));
        page.setLimitValue(jsonObject.optInt("limit_value"));
        return page;
    }
}
