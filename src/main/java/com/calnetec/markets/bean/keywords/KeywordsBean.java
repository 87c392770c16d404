package com.calnetec.markets.bean.keywords;

import java.util.List;

/**
 * /v2/search/hot: the most searched words
 */
public class KeywordsBean {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
