/*
 * Reports an item click with the view, position, item data and an AppInfo list.
 */
package com.calnetec.markets.listener;

import android.view.View;

import com.calnetec.markets.Entity.AppInfo;

import java.util.List;

public interface OnItemClickListener<T>{

    void onItemClick(View view, int position, T data,List<AppInfo> appInfos);

}
