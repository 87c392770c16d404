/*
 * Treats a null list and a list with no elements alike: both count as empty.
 */
package com.calnetec.markets.utils;

import java.util.List;

public class ListUtils {


    /**
     * 判断List为空
     */
    public static final boolean isEmpty(List<?> list) {

        if (list == null || list.size() <= 0) {

            return true;

        }

        return false;

    }

}
