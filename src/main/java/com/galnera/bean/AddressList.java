package com.galnera.bean;

import java.io.Serializable;

/**
 * A delivery address; defaultAddr "1" is the default one, deltype 1 marks it ticked in the list.
 */
public class AddressList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String areaCode;
	private String contactMan;
	private String contactTel;
	private String detailAddress;
	private String defaultAddr;
	private int type;
	private String addTime;
	private int deltype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getContactMan() {
		return contactMan;
	}

	public void setContactMan(String contactMan) {
		this.contactMan = contactMan;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getDefaultAddr() {
		return defaultAddr;
	}

	public void setDefaultAddr(String defaultAddr) {
		this.defaultAddr = defaultAddr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getDeltype() {
		return deltype;
	}

	public void setDeltype(int deltype) {
		this.deltype = deltype;
	}
}
