/*
 * Holds three revenue figures as strings (monthly revenue, balance and cumulative revenue),
 * reachable either as public fields or through getters and setters; the no-argument constructor
 * leaves all three null.
 */
package com.talririo.DoubiPlus.bean;

/**
 * 收益信息bean
 *
 */
public class RevenueInfo {
	public String getMonthlyRevenue() {
		return monthlyRevenue;
	}
	public void setMonthlyRevenue(String monthlyRevenue) {
		this.monthlyRevenue = monthlyRevenue;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getTotalRevenue() {
		return totalRevenue;
	}
	public void setTotalRevenue(String totalRevenue) {
		this.totalRevenue = totalRevenue;
	}
	/**
	 * Sets all three figures in one call, in the order monthly, balance, total.
	 */
	public RevenueInfo(String monthlyRevenue, String balance,
			String totalRevenue) {
		super();
		this.monthlyRevenue = monthlyRevenue;
		this.balance = balance;
		this.totalRevenue = totalRevenue;
	}
	public RevenueInfo() {
		super();
	}

	public String monthlyRevenue;//月收益
	public String balance;//余额
	public String totalRevenue;//累计收益
	
	
}
