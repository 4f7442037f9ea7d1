package com.elvero.ftit.elvero.model;

/**
 * 获取和更新用户数据类
 */
public class UserDataModel extends APIModel {
	/**
	 * This field hides APIModel's userdata. getUserdata and getUserData read different fields.
	 */
	private UserModel userdata;
	
	public UserModel getUserdata() {
		return userdata;
	}

	public void setUserdata(UserModel userdata) {
		this.userdata = userdata;
	}
}
