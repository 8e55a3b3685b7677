/*
 * Holds one house listing as strings built from a key/value map, with the flag choosing which set
 * of keys to read. Flag 1 reads one set (house_id, house_name, status, print, house_account), and
 * flag 2 reads another (community, address, image, account, household, remark, roomname). Any
 * other flag leaves every field null. Several fields are filled by neither branch and change only
 * through their setters. The create-time and check-in-time getters format the stored raw value
 * through CommonUtils.getDateToStr.
 */
package com.calsatix.homer.bean;

import com.calsatix.homer.util.CommonUtils;

import java.util.Map;

public class HouseBean {

	private String address; // 房源地址
	private String id; // 房源ID
	private String name; // 房源名
	private String houseNo;// 门牌号
	private String household;// 户型
	private String acreage; // 面积
	private String floor; // 楼层
	private String orientation;// 朝向
	private String payStyle;// 租赁形式/租赁类型
	private String houseNum; // 房间号
	private String remark; // 备注
	private String status; // 状态
	private String hireStatus;// 租赁状态
	/**
	 * Set only through its setter; getCheckinTime formats the stored value on each read.
	 */
	private String checkinTime;
	private String houseType;// 房类型，标识是整套 还是合租，独立... 2字
	private String tariffRate;// 电价
	private String waterRate;// 水费单价
	private String manageFee;// 物业管理费
	private String hireFee;// 房款
	private String houseProof; // 房产证
	private String print;
	private String createTime;//房源创建时间
	/**
	 * Neither constructor branch sets ownerId, hireStatus, houseProof or the three rate and fee
	 * fields.
	 */
	private String ownerId;// 业主
	private String villageName;// 小区名
	private String roomName;// 房间名

	/**
	 * Each String.valueOf call turns a missing key into the text "null", while fields only the
	 * other branch fills stay null. Example: flag 2 with no remark key gives getRemark() equal to
	 * "null" but getName() equal to null.
	 */
	public HouseBean(Map<String, Object> info, int flag) {
		if(flag==1){
			setId(String.valueOf(info.get("house_id")));
			setPrint(String.valueOf(info.get("print")));
			setName(String.valueOf(info.get("house_name")));
			// Flag 1 takes the rent from house_account, while flag 2 takes it from account.
			setHireFee(String.valueOf(info.get("house_account")));
			setHouseType(String.valueOf(info.get("house_type")));
			setCreateTime(String.valueOf(info.get("house_createTim")));
			setHouseNum(String.valueOf(info.get("houseNum")));
			setFloor(String.valueOf(info.get("floor")));
			setHouseNo(String.valueOf(info.get("houseNo")));
			setStatus(String.valueOf(info.get("status")));
		}else if(flag==2){
			// In flag 2 several keys differ from the field names: community fills villageName,
			// image fills print, houseInfo fills houseNo, payType fills payStyle and roomname
			// fills roomName.
			setVillageName(String.valueOf(info.get("community")));
			setPrint(String.valueOf(info.get("image")));
			setAcreage(String.valueOf(info.get("acreage")));
			setHouseNo(String.valueOf(info.get("houseInfo")));
			setPayStyle(String.valueOf(info.get("payType")));
			setHireFee(String.valueOf(info.get("account")));
			setOrientation(String.valueOf(info.get("orientation")));
			// house_createTim, houseNum and floor are read with the same key in both branches.
			setCreateTime(String.valueOf(info.get("house_createTim")));
			setHouseNum(String.valueOf(info.get("houseNum")));
			setAddress(String.valueOf(info.get("address")));
			setFloor(String.valueOf(info.get("floor")));
			setHouseType(String.valueOf(info.get("houseType")));
			setHousehold(String.valueOf(info.get("household")));
			setRemark(String.valueOf(info.get("remark")));
			setRoomName(String.valueOf(info.get("roomname")));
		}
		
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		// The value is stored raw and formatted on read, so passing this getter's result back to
		// the setter stores the formatted text.
		return CommonUtils.getDateToStr(createTime);
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHouseNo() {
		return houseNo;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public String getHousehold() {
		return household;
	}

	public void setHousehold(String household) {
		this.household = household;
	}

	public String getAcreage() {
		return acreage;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPayStyle() {
		return payStyle;
	}

	public void setPayStyle(String payStyle) {
		this.payStyle = payStyle;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHireStatus() {
		return hireStatus;
	}

	public void setHireStatus(String hireStatus) {
		this.hireStatus = hireStatus;
	}

	public String getCheckinTime() {
		return CommonUtils.getDateToStr(checkinTime);
	}
	
	public void setCheckinTime(String checkinTime) {
		this.checkinTime =  checkinTime;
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

	public String getHireFee() {
		return hireFee;
	}

	public void setHireFee(String hireFee) {
		this.hireFee = hireFee;
	}

	public String getHouseProof() {
		return houseProof;
	}

	public void setHouseProof(String houseProof) {
		this.houseProof = houseProof;
	}

	public String getPrint() {
		return print;
	}

	public void setPrint(String print) {
		this.print = print;
	}



	public String getVillageName() {
		return villageName;
	}



	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}



	public String getRoomName() {
		return roomName;
	}



	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}


}
