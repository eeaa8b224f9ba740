package com.talririo.DoubiPlus.bean;

/**
 * 银行信息bean，提现页面只声明了它
 *
 */
public class BankInfo {
}
