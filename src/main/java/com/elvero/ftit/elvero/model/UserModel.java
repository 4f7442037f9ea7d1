/*
 * Plain holder for one user's profile and account fields, each with a getter and a setter and no
 * logic.
 */
package com.elvero.ftit.elvero.model;

/**
 * 用户数据Model类
 */
public class UserModel {
	private int userID;
	private String telephone;
	private String nickName;
	private String sex;
	/**
	 * Both password fields are plain strings holding whatever was set; this class neither
	 * transforms nor compares them.
	 */
	private String password;
	private String passwordOriginal;
	/**
	 * The upload screen copies this value from the server's reply into HSGlobal after a successful
	 * avatar upload.
	 */
	private String avatarURL;
	private int userType;
	private String createDate;
	/**
	 * Enabled is kept as a string and not a boolean, as are sex and createDate, and none of them
	 * is parsed.
	 */
	private String enabled;
	
	public int getUserID() {
		return userID;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getNickName() {
		return nickName;
	}
	public String getSex() {
		return sex;
	}
	public String getPassword() {
		return password;
	}
	public String getPasswordOriginal() {
		return passwordOriginal;
	}
	
	public String getAvatarURL() {
		return avatarURL;
	}
	
	public int getUserType() {
		return userType;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public String getEnabled() {
		return enabled;
	}
	
	public void setUserID(int userID) {
		this.userID = userID;
	}
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setPasswordOriginal(String passwordOriginal) {
		this.passwordOriginal = passwordOriginal;
	}
	
	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}
	
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
