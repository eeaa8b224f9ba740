/*
 * Holds the list of income and expense records. Each ListUse carries an income flag plus its note,
 * time, resulting balance and amount, all kept as strings.
 */
package com.talririo.DoubiPlus.bean;

import java.util.List;

/**
 * 收支明细bean
 *
 */
public class BalanceInfo {

	public List<ListUse> list;//收支记录

	public static class ListUse {
		public boolean getIsIncome() {
			return isIncome;
		}
		public String getAccount() {
			return account;
		}
		public String getTranctionTime() {
			return tranctionTime;
		}
		public String getBalance() {
			return balance;
		}
		public String getTranctionAmout() {
			return tranctionAmout;
		}

		public boolean isIncome;//是否收入
		public String account;//收支说明
		public String tranctionTime;//交易时间
		public String balance;//交易后余额
		public String tranctionAmout;//交易金额
	}
}
