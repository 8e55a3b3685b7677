/*
 * Holds one contract record as strings, filled from a key/value map. The constructor copies the
 * map only when flag is 1. The two date getters pass the stored raw value through
 * CommonUtils.getDateToStr on each read, while the other getters return what was set.
 */
package com.calsatix.homer.bean;

import com.calsatix.homer.util.CommonUtils;

import java.util.Map;

public class ContactBean {
	
	private String conId;
	private String conCode;
	private String conBeginTime;
	private String conEndTime;
	private String houseId;
	private String conAccount;
	private String conDeposit;
	private String cusName;
	private String cusMobile;
	private String houseName;
	private String tariffRate;//电价
	private String waterRate;//水费单价
	private String manageFee;//物业管理费
	private String liveType;//租赁类型

	/**
	 * String.valueOf turns a missing key or a null value into the four-letter text "null", so with
	 * flag 1 the mapped fields hold that text rather than null. Any other flag leaves every field
	 * null. The tariff, water, fee and liveType fields are not read from the map and stay null
	 * until their setters are called.
	 */
	public ContactBean(Map<String, Object> info, int flag) {
		if(flag==1){
			setConId(String.valueOf(info.get("con_id")));
			setConCode(String.valueOf(info.get("con_code")));
			setConBeginTime(String.valueOf(info.get("con_begin_time")));
			setConEndTime(String.valueOf(info.get("con_end_time")));
			setHouseId(String.valueOf(info.get("house_id")));
			setConAccount(String.valueOf(info.get("con_account")));
			setConDeposit(String.valueOf(info.get("con_deposit")));
			setCusName(String.valueOf(info.get("cus_name")));
			setHouseName(String.valueOf(info.get("hou_name")));
			setCusMobile(String.valueOf(info.get("cus_mobile")));
		}
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getConId() {
		return conId;
	}

	public void setConId(String conId) {
		this.conId = conId;
	}

	public String getConCode() {
		return conCode;
	}

	public void setConCode(String conCode) {
		this.conCode = conCode;
	}

	public String getConBeginTime() {
		// The value is stored raw and formatted on read, so passing this result back to
		// setConBeginTime stores the formatted text, not the original value.
		return CommonUtils.getDateToStr(conBeginTime);
	}

	public void setConBeginTime(String conBeginTime) {
		this.conBeginTime = conBeginTime;
	}

	public String getConEndTime() {
		return CommonUtils.getDateToStr(conEndTime);
	}

	public void setConEndTime(String conEndTime) {
		this.conEndTime = conEndTime;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getConAccount() {
		return conAccount;
	}

	public void setConAccount(String conAccount) {
		this.conAccount = conAccount;
	}

	public String getConDeposit() {
		return conDeposit;
	}

	public void setConDeposit(String conDeposit) {
		this.conDeposit = conDeposit;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getCusMobile() {
		return cusMobile;
	}

	public void setCusMobile(String cusMobile) {
		this.cusMobile = cusMobile;
	}

	public String getTariffRate() {
		return tariffRate;
	}

	public void setTariffRate(String tariffRate) {
		this.tariffRate = tariffRate;
	}

	public String getWaterRate() {
		return waterRate;
	}

	public void setWaterRate(String waterRate) {
		this.waterRate = waterRate;
	}

	public String getManageFee() {
		return manageFee;
	}

	public void setManageFee(String manageFee) {
		this.manageFee = manageFee;
	}

	public String getLiveType() {
		return liveType;
	}

	public void setLiveType(String liveType) {
		this.liveType = liveType;
	}
}
