/*
 * Callbacks a list uses to ask for fresh data or the next page of data.
 */
package com.renravia.widget;

public interface OnRefreshListener {
	
	/**
	 * 刷新数据
	 */
	public void onRefresh();
	
	/**
	 * 加载更多数据
	 */
	public void onLoadMoreData();
}
