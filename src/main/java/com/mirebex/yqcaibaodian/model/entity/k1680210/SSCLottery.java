/*
 * Holds one draw result in private fields that are read and written only through getters and
 * setters, with no logic between them. Implementing Serializable lets an instance pass through
 * Java serialization whole, so every field type here must itself be serializable, as String and
 * Integer are. The many Integer result fields are independent of one another and of the draw code:
 * setting one never updates another, so callers must fill them consistently.
 */
package com.mirebex.yqcaibaodian.model.entity.k1680210;

import java.io.Serializable;

public class SSCLottery implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable across compatible class changes; altering
	 * it makes previously serialized data fail on read with InvalidClassException.
	 */
	private static final long serialVersionUID = 5678793647846402413L;
	
	private String preDrawIssue;
	/**
	 * Stored as one string; nothing here splits or validates it, so callers parse it themselves.
	 */
	private String preDrawCode;
	private String groupCode;
	/**
	 * Kept as text rather than a date type, so sorting or comparing times needs parsing first.
	 */
	private String preDrawTime;
	/**
	 * Every numeric field is a boxed Integer that stays null until set; unboxing a null getter
	 * result into an int throws NullPointerException.
	 */
	private Integer sumNum;
	private Integer dragonTiger;
	private Integer sumBigSmall;
	private Integer sumSingleDouble;
	private Integer behindThree;
	private Integer betweenThree;
	private Integer fifthBigSmall;
	private Integer fifthSingleDouble;
	private Integer firstBigSmall;
	private Integer firstSingleDouble;
	private Integer fourthBigSmall;
	private Integer fourthSingleDouble;
	private Integer lastThree;
	private Integer secondBigSmall;
	private Integer secondSingleDouble;
	private Integer thirdBigSmall;
	private Integer thirdSingleDouble;
	/**
	 * Each accessor pair only reads or replaces its field, accepting null and copying nothing.
	 */
	public String getPreDrawIssue() {
		return preDrawIssue;
	}
	public void setPreDrawIssue(String preDrawIssue) {
		this.preDrawIssue = preDrawIssue;
	}
	public String getPreDrawCode() {
		return preDrawCode;
	}
	public void setPreDrawCode(String preDrawCode) {
		this.preDrawCode = preDrawCode;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}
	public String getPreDrawTime() {
		return preDrawTime;
	}
	public void setPreDrawTime(String preDrawTime) {
		this.preDrawTime = preDrawTime;
	}
	/**
	 * The sum is stored as given and is never recomputed from preDrawCode.
	 */
	public Integer getSumNum() {
		return sumNum;
	}
	public void setSumNum(Integer sumNum) {
		this.sumNum = sumNum;
	}
	public Integer getDragonTiger() {
		return dragonTiger;
	}
	public void setDragonTiger(Integer dragonTiger) {
		this.dragonTiger = dragonTiger;
	}
	public Integer getSumBigSmall() {
		return sumBigSmall;
	}
	public void setSumBigSmall(Integer sumBigSmall) {
		this.sumBigSmall = sumBigSmall;
	}
	public Integer getSumSingleDouble() {
		return sumSingleDouble;
	}
	public void setSumSingleDouble(Integer sumSingleDouble) {
		this.sumSingleDouble = sumSingleDouble;
	}
	public Integer getBehindThree() {
		return behindThree;
	}
	public void setBehindThree(Integer behindThree) {
		this.behindThree = behindThree;
	}
	public Integer getBetweenThree() {
		return betweenThree;
	}
	public void setBetweenThree(Integer betweenThree) {
		this.betweenThree = betweenThree;
	}
	public Integer getFifthBigSmall() {
		return fifthBigSmall;
	}
	public void setFifthBigSmall(Integer fifthBigSmall) {
		this.fifthBigSmall = fifthBigSmall;
	}
	public Integer getFifthSingleDouble() {
		return fifthSingleDouble;
	}
	public void setFifthSingleDouble(Integer fifthSingleDouble) {
		this.fifthSingleDouble = fifthSingleDouble;
	}
	public Integer getFirstBigSmall() {
		return firstBigSmall;
	}
	public void setFirstBigSmall(Integer firstBigSmall) {
		this.firstBigSmall = firstBigSmall;
	}
	public Integer getFirstSingleDouble() {
		return firstSingleDouble;
	}
	public void setFirstSingleDouble(Integer firstSingleDouble) {
		this.firstSingleDouble = firstSingleDouble;
	}
	public Integer getFourthBigSmall() {
		return fourthBigSmall;
	}
	public void setFourthBigSmall(Integer fourthBigSmall) {
		this.fourthBigSmall = fourthBigSmall;
	}
	public Integer getFourthSingleDouble() {
		return fourthSingleDouble;
	}
	public void setFourthSingleDouble(Integer fourthSingleDouble) {
		this.fourthSingleDouble = fourthSingleDouble;
	}
	public Integer getLastThree() {
		return lastThree;
	}
	public void setLastThree(Integer lastThree) {
		this.lastThree = lastThree;
	}
	public Integer getSecondBigSmall() {
		return secondBigSmall;
	}
	public void setSecondBigSmall(Integer secondBigSmall) {
		this.secondBigSmall = secondBigSmall;
	}
	public Integer getSecondSingleDouble() {
		return secondSingleDouble;
	}
	public void setSecondSingleDouble(Integer secondSingleDouble) {
		this.secondSingleDouble = secondSingleDouble;
	}
	public Integer getThirdBigSmall() {
		return thirdBigSmall;
	}
	public void setThirdBigSmall(Integer thirdBigSmall) {
		this.thirdBigSmall = thirdBigSmall;
	}
	public Integer getThirdSingleDouble() {
		return thirdSingleDouble;
	}
	public void setThirdSingleDouble(Integer thirdSingleDouble) {
		this.thirdSingleDouble = thirdSingleDouble;
	}
}
