/*
 * Holds the order list. Each entry has an id, a numeric status and a nested Customer with a name
 * and a mobile.
 */
package com.talririo.DoubiPlus.bean;

import java.util.List;

/**
 * 订单列表bean
 *
 */
public class Info {

	public List<ListUse> list;//订单列表

	public static class ListUse {
		public int getStatus() {
			return status;
		}
		public Customer getCustomer() {
			return customer;
		}

		public int id;//订单号
		public int status;//订单状态 1-6
		public Customer customer;//客户
	}

	public static class Customer {
		public String getMobile() {
			return mobile;
		}

		public String name;//客户姓名
		public String mobile;//客户手机号
	}
}
