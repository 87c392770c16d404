/*
 * Mirrors the nesting of the banner reply. The banner list sits under data.banner, so callers go
 * through getData().getBanner().
 */
package com.calnetec.markets.bean.banner;

import java.util.ArrayList;

public class BannerBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private ArrayList<Banner> banner;

        public ArrayList<Banner> getBanner() {
            return banner;
        }
    }
}
