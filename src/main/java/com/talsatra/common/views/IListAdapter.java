package com.talsatra.common.views;

/**
 * A list adapter that can tell how many of its rows hold data (not headers or footers).
 */
public interface IListAdapter {

    int getDataItemsCount();
}
