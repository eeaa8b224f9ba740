/*
 * Carries one evaluation as four strings: overall service level, whether extra fees were asked,
 * whether a contract was signed, and the user's advice. Each value is reachable as a public field
 * or through a getter and setter.
 */
package com.talririo.DoubiPlus.bean;

/**
 * 评价详情bean
 *
 */
public class evaluationInfo {
	public String getServiceLevel() {
		return serviceLevel;
	}
	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}
	public String getHasOtherCost() {
		return hasOtherCost;
	}
	public void setHasOtherCost(String hasOtherCost) {
		this.hasOtherCost = hasOtherCost;
	}
	public String getHasContract() {
		return hasContract;
	}
	public void setHasContract(String hasContract) {
		this.hasContract = hasContract;
	}
	public String getAdvice() {
		return advice;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
	/**
	 * Arguments follow the field order: service level, other cost, contract, advice. The
	 * no-argument constructor leaves every field null so it can be filled in later.
	 */
	public evaluationInfo(String serviceLevel, String hasOtherCost,
			String hasContract, String advice) {
		super();
		this.serviceLevel = serviceLevel;
		this.hasOtherCost = hasOtherCost;
		this.hasContract = hasContract;
		this.advice = advice;
	}
	public evaluationInfo() {
		super();
	}
	public String serviceLevel;//整体服务水平
	public String hasOtherCost;//是否要求另外费用
	public String hasContract;//是否签约
	public String advice;//用户建议
	
	
}
