/*
 * Holds one order's details: its business and requirement text, and a history of status changes.
 * History starts as an empty list rather than null, so a bean that never fills it can still be
 * iterated.
 */
package com.talririo.DoubiPlus.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情bean
 *
 */
public class OrderInfo {
	public String getBusiness() {
		return business;
	}
	public String getRequire() {
		return require;
	}

	public String business;//业务
	public String require;//需求
	public List<History> history = new ArrayList<>();//订单状态变化记录

	public static class History {
		public String getNewValue() {
			return newValue;
		}
		public String getFormatDate() {
			return formatDate;
		}
		public String getFormatTime() {
			return formatTime;
		}

		public String newValue;//变化后的状态 1-6
		public String formatDate;//日期
		public String formatTime;//时间
	}
}
