/*
 * Balance response holding total, used and earned amounts as three independent doubles; nothing
 * here keeps the total consistent with the other two.
 */
package com.elvero.ftit.elvero.model;

public class UMoneyModel extends APIModel {
	private double totalUMoney;
	private double usedUMoney;
	private double earnedUMoney;
	
	public double getTotalUMoney() {
		return totalUMoney;
	}
	
	public double getUsedUMoney() {
		return usedUMoney;
	}
	
	public double getEarnedUMoney() {
		return earnedUMoney;
	}
	
	public void setTotalUMoney(double totalUMoney) {
		this.totalUMoney = totalUMoney;
	}
	
	public void setEarnedUMoney(double earnedUMoney) {
		this.earnedUMoney = earnedUMoney;
	}
	
	public void setUsedUMoney(double usedUMoney) {
		this.usedUMoney = usedUMoney;
	}
}
