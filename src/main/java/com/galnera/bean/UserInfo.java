/*
 * Signed-in user's account data. id and token are what MeActivity and ModifyPasswordActivity send
 * as userId and token; password holds the md5 value that ModifyPasswordActivity compares against
 * and replaces after a change. Profile fields have setters so edits can be written back through
 * UserInfoCache, while id, token, level, score, balance and invitorCode stay read-only.
 */
package com.galnera.bean;

/**
 * The signed-in user, as the server sends it and the UserInfoCache keeps it. sex is "0", "1" or "2".
 */
public class UserInfo {

	private String id;
	private String token;
	private String password;
	private String nickName;
	private String realName;
	private String tel;
	private String email;
	private String birthDay;
	private String sex;
	private String level;
	/**
	 * An int that MeActivity converts with String.valueOf for display, while balance is a String
	 * shown as it stands.
	 */
	private int score;
	private String balance;
	private String invitorCode;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public String getBalance() {
		return balance;
	}

	public String getInvitorCode() {
		return invitorCode;
	}
}
