/*
 * Base response model holding a success flag, an error message and an optional user record; the
 * response classes in this package extend it with their own data.
 */
package com.elvero.ftit.elvero.model;

/**
 * 用户数据提交基类
 */
public class APIModel {

	private boolean isSuccessful;
	private String errMessage;
	private UserModel userdata;
	
	public boolean isSuccessful() {
		return isSuccessful;
	}
	public String getErrMessage() {
		return errMessage;
	}
	public void setSuccessful(boolean isSuccessful) {
		this.isSuccessful = isSuccessful;
	}
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
	public UserModel getUserData() {
		return userdata;
	}
	public void setUserData(UserModel userData) {
		this.userdata = userData;
	}

}
